package unnamed;

/**
 * Marks what draws a map cell; only MapScreen2 implements it.
 */
public interface Renderable {
}
