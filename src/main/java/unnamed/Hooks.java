/*
 * Two empty static hooks; the image loaders call onError after failures.
 */
package unnamed;

public final class Hooks {
    public static final void onError() {
    }

    public static final void onIdle() {
    }
}
