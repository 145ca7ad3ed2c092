package unnamed;

/**
 * An event handed to a screen's handleEvent.
 */
public final class ScreenEvent {
}
