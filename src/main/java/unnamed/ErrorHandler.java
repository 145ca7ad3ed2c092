package unnamed;

public final class ErrorHandler {
    /**
     * Called when a scene file cannot be read; what was read so far stays in place.
     */
    public static final void handle() {
        // The message prints only with Config.debug set; Hooks.onError runs either way.
        if (Config.debug) {
            System.out.println("scene not loaded");
        }
        Hooks.onError();
    }
}
