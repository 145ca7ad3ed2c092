package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.Injected;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.util.MIDletThread;
import org.microemu.app.util.MIDletTimer;
import org.microemu.app.util.MIDletTimerTask;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test host: MicroEmulator's own MIDP implementation, headless, as a 240x320 resizable device,
 * with an in-memory RecordStore that outlives MIDlet restarts. Classes and resources are loaded
 * by MicroEmulator's instrumenting MIDletClassLoader, as in the emulator (so
 * String.class.getResourceAsStream("/x") finds the MIDlet's resources).
 */
public final class Host {
    /**
     * Matches the --resizableDevice size given in boot. screen() copies exactly this area.
     */
    public static final int WIDTH = 240, HEIGHT = 320;
    /** MIDP key codes (MicroEmulator's device keys). */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            STAR = 42, POUND = 35;

    private static Common common;
    private static NoUiDisplayComponent screen;
    private static MemoryRecordStoreManager rms;
    private static MIDletClassLoader loader;
    private static File[] path;
    /**
     * Counted by the repaint listener; waitFrames waits on frameLock for it to grow.
     */
    private static int frames;
    private static final Object frameLock = new Object();
    /**
     * Filled from three sources and cleared at each launch. Every access locks on the list itself.
     */
    private static final List<String> errors = new ArrayList<String>();

    private Host() {
    }

    /** The game's compiled classes and resources: ${basedir}/target/classes. */
    public static File classesDir() {
        return new File(System.getProperty("basedir", "."), "target/classes");
    }

    /** Starts the emulator once per JVM (called by every other method). */
    public static synchronized void boot() {
        // Only the first call builds the emulator; later calls return at once.
        if (common != null) return;
        // Set before any AWT use, so no window or display server is needed.
        System.setProperty("java.awt.headless", "true");
        screen = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        // A one-element array because the context must hand out the display, and the display is
        // built from that same context below.
        final DeviceDisplay[] display = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display[0]; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                // Resources are found through the current MIDlet's class, and so through its
                // loader.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        display[0] = new J2SEDeviceDisplay(context);
        // Each repaint of the display counts one frame and wakes every waiter.
        screen.addDisplayRepaintListener(image -> {
            synchronized (frameLock) { frames++; frameLock.notifyAll(); }
        });
        // Exceptions on any thread land in errors, so a test can check that none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, t) -> {
            synchronized (errors) { errors.add("uncaught in " + thread.getName() + ": " + t); }
            t.printStackTrace();
        });
        // Errors logged at ERROR level, and anything logged with a throwable, count as errors too.
        Logger.addAppender(event -> {
            if (event.getLevel() == LoggingEvent.ERROR || event.getThrowable() != null)
                synchronized (errors) { errors.add(event.getMessage() + " " + event.getThrowable()); }
        });
        common = new Common(context);
        // Kept across load and start; only clearRms empties it.
        rms = new MemoryRecordStoreManager();
        common.setRecordStoreManager(rms);
        List<String> args = new ArrayList<String>();
        args.add("--resizableDevice"); args.add("" + WIDTH); args.add("" + HEIGHT);
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // The first loader is made here, so loader() returns one after boot.
        load(classesDir());
    }

    /**
     * A fresh MIDletClassLoader over the given class/resource directories or jars (default: target/classes):
     * fresh static state, as after a restart of the phone. The RecordStore is kept.
     */
    public static synchronized ClassLoader load(File... dirs) {
        boot();
        // The old MIDlet must be ended before its classes are replaced.
        destroy();
        try {
            path = dirs.length == 0 ? new File[] {classesDir()} : dirs;
            MIDletClassLoader l = new MIDletClassLoader(Host.class.getClassLoader());
            l.configure(new MIDletClassLoaderConfig(), true);
            for (File f : path) l.addURL(f.toURI().toURL());
            // last, for Idle only (the game never names test classes)
            l.addURL(Idle.class.getProtectionDomain().getCodeSource().getLocation());
            for (Class<?> c : new Class<?>[] {Injected.class, MIDletThread.class, MIDletTimer.class, MIDletTimerTask.class})
                l.disableClassPreporcessing(c);
            // JDK 9+ reflection, after 15 calls, defines accessors in this loader that extend these
            l.disableClassPreporcessing("jdk.internal.reflect.MethodAccessorImpl");
            l.disableClassPreporcessing("jdk.internal.reflect.ConstructorAccessorImpl");
            // Resources are looked up through the new loader as well.
            MIDletResourceLoader.classLoader = l;
            loader = l;
            // Idle becomes current so image and record store calls have a MIDlet before any game
            // starts.
            launch(Idle.class.getName());
            return l;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Current MIDlet while no game MIDlet runs, loaded by the MIDlet class loader: MicroEmulator resolves
     * Image.createImage(String) and RecordStore through the current MIDlet.
     */
    public static class Idle extends MIDlet {
        protected void startApp() {
            Display.getDisplay(this); // late paints of the last MIDlet find an empty display
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    public static ClassLoader loader() {
        boot();
        return loader;
    }

    /** A class of the MIDlet, through the MIDlet class loader (e.g. "unnamed.Utils"). */
    public static Class<?> cls(String name) {
        try {
            // true initializes the class, so its static blocks run inside the MIDlet loader.
            return Class.forName(name, true, loader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts a MIDlet class in a fresh class loader (a phone restart), as the emulator does; returns it. */
    public static synchronized MIDlet start(String midletClass) {
        // Reloading the same path gives fresh statics, as on a phone restart. The destroy after it
        // ends the Idle MIDlet that load just launched.
        load(path);
        destroy();
        return launch(midletClass);
    }

    private static MIDlet launch(String midletClass) {
        // Errors are counted from this start on.
        synchronized (errors) { errors.clear(); }
        MIDlet midlet = null;
        // a destroy still ending the previous MIDlet's threads can clear the current one late: try twice
        for (int attempt = 0; attempt < 2 && (midlet == null || !midlet.getClass().getName().equals(midletClass)); attempt++) {
            try {
                // startMidlet is private in Common, so it is reached by reflection. The
                // MIDletAccess argument is passed as null.
                Method m = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
                m.setAccessible(true);
                m.invoke(common, cls(midletClass), null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            midlet = MIDletBridge.getCurrentMIDlet();
            // Each attempt waits up to 20 x 50 ms = 1 s for the MIDlet to become current.
            for (int i = 0; i < 20 && (midlet == null || !midlet.getClass().getName().equals(midletClass)); i++) {
                try { Thread.sleep(50); } catch (InterruptedException e) { break; }
                midlet = MIDletBridge.getCurrentMIDlet();
            }
        }
        if (midlet == null || !midlet.getClass().getName().equals(midletClass)) {
            // The errors are taken before the Idle launch below clears them.
            List<String> e = errors();
            // Idle is restored unless Idle itself failed, so later calls still find a current
            // MIDlet.
            if (!midletClass.equals(Idle.class.getName())) launch(Idle.class.getName());
            throw new IllegalStateException("MIDlet did not start: " + e);
        }
        // Only a MIDlet that has a display is synced.
        if (MIDletBridge.getMIDletAccess().getDisplayAccess() != null) sync();
        return midlet;
    }

    /**
     * A new game, 5 pressed until GameMain shows its level screen; then the MIDlet's loop stops, so the
     * test runs the frames itself. Returns GameMain.
     */
    public static Object newGameInLevel() throws InterruptedException {
        load(classesDir());
        // With nothing saved, the game begins from a new game.
        clearRms();
        MIDlet midlet = start("cat.platform.j2me.MainLet");
        Object game = get("unnamed.GameMain", "instance");
        // At most 400 presses, each followed by a wait of up to 2 s for 2 frames. The states are
        // compared by reference.
        for (int i = 0; i < 400 && get(game, "currentState") != get(game, "gameplayScreen"); i++) {
            tap('5');
            waitFrames(2, 2000);
        }
        if (get(game, "currentState") != get(game, "gameplayScreen")) throw new AssertionError("level not reached " + errors());
        set(midlet, "running", Boolean.FALSE);
        Thread.sleep(300);
        return game;
    }

    /** Destroys the running MIDlet and ends its threads and timers; Idle becomes current (same loader). */
    public static synchronized void stop() {
        destroy();
        launch(Idle.class.getName());
    }

    private static void destroy() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // With no current MIDlet there is nothing to end.
        if (midlet == null) return;
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        try {
            // as the emulator: destroyApp, then the display and the context (threads, timers) go
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        } catch (Exception e) {
            // If destroyApp throws, the context is ended directly so its threads and timers still
            // stop.
            MIDletBridge.destroyMIDletContext(context);
        }
        // No MIDlet is current until the next launch.
        MIDletBridge.setCurrentMIDlet(null);
    }

    /** Errors since the last start: MicroEmulator's error log, exceptions thrown by MIDlet threads or the event thread. */
    public static List<String> errors() {
        // Returns a copy, so callers can read it while other threads add more.
        synchronized (errors) { return new ArrayList<String>(errors); }
    }

    /** Empties the RecordStore (a phone with nothing saved). */
    public static void clearRms() {
        boot();
        rms.deleteStores();
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess display() {
        MIDletAccess a = MIDletBridge.getMIDletAccess();
        // Throws when no MIDlet or no display is current, as between destroy and launch.
        if (a == null || a.getDisplayAccess() == null) throw new IllegalStateException("no MIDlet display");
        return a.getDisplayAccess();
    }

    /** The Displayable on screen (the game's Canvas). */
    public static Displayable current() {
        return display().getCurrent();
    }

    /**
     * Each key event is synced, so the game has handled it by the time this returns.
     */
    public static void press(int keyCode) { display().keyPressed(keyCode); sync(); }
    public static void release(int keyCode) { display().keyReleased(keyCode); sync(); }
    public static void tap(int keyCode) { press(keyCode); release(keyCode); }

    /** Waits until the display's event queue has handled everything sent before (callSerially). */
    public static void sync() {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        // Runs on the display thread after everything queued before it.
        display().getDisplay().callSerially(() -> {
            synchronized (done) { ran[0] = true; done.notifyAll(); }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            // Gives up after 5 s and throws, listing the errors so far.
            while (!ran[0] && System.currentTimeMillis() < end) {
                try { done.wait(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
        }
        if (!ran[0]) throw new IllegalStateException("display event queue stuck " + errors());
    }

    /** Number of frames painted to the screen so far. */
    public static int frames() {
        synchronized (frameLock) { return frames; }
    }

    /** Waits until n more frames were painted (false on timeout). */
    public static boolean waitFrames(int n, long timeoutMillis) {
        synchronized (frameLock) {
            // Counts from the frame total at call time, so frames painted earlier do not count.
            int target = frames + n;
            long end = System.currentTimeMillis() + timeoutMillis;
            while (frames < target) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                // Waits only the time left; spurious wakeups go round the loop again.
                try { frameLock.wait(left); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            return true;
        }
    }

    /** Asks the current Displayable to repaint now and returns a copy of the screen. */
    public static BufferedImage repaint() {
        display().repaint();
        // serviceRepaints makes the paint finish before the copy is taken.
        display().serviceRepaints();
        return screen();
    }

    /** A copy of the last painted screen (WIDTH x HEIGHT, TYPE_INT_RGB). */
    public static BufferedImage screen() {
        J2SEMutableImage image = (J2SEMutableImage) screen.getDisplayImage();
        // A separate copy, so later paints do not change it. It stays black if nothing has been
        // painted yet.
        BufferedImage copy = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        if (image != null) copy.getGraphics().drawImage(image.getImage(), 0, 0, null);
        return copy;
    }

    /** 0xRRGGBB of a screen pixel. */
    public static int pixel(int x, int y) {
        // The alpha byte is masked off.
        return screen().getRGB(x, y) & 0xFFFFFF;
    }

    // ---- reflection, through the MIDlet class loader; names are the game's own ----

    /** Calls a static method: call("unnamed.Utils", "openResource", "/x"). */
    public static Object call(String className, String method, Object... args) {
        return invoke(cls(className), null, method, args);
    }

    /** Calls an instance method (any visibility, inherited too). */
    public static Object call(Object target, String method, Object... args) {
        // Searches from the object's runtime class upward, so private methods of superclasses are
        // found too.
        return invoke(target.getClass(), target, method, args);
    }

    /** Creates an object: create("unnamed.Rect", 1, 2, 3, 4). */
    public static Object create(String className, Object... args) {
        for (Constructor<?> c : cls(className).getDeclaredConstructors()) {
            // The first constructor whose types fit is used. With overloads, the order from
            // getDeclaredConstructors decides which one.
            if (fits(c.getParameterTypes(), args)) {
                c.setAccessible(true);
                try {
                    return c.newInstance(args);
                } catch (InvocationTargetException e) {
                    // The constructor's own exception is rethrown unwrapped where possible.
                    throw rethrow(e.getCause());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("no constructor " + className + args.length);
    }

    /** Reads a field: of an object, or static when target is a class name String. */
    public static Object get(Object target, String field) {
        try {
            // A String target means a static field of that class, so the fields of a String object
            // cannot be read this way.
            return field(target, field).get(target instanceof String ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes a field: of an object, or static when target is a class name String. */
    public static void set(Object target, String field, Object value) {
        try {
            field(target, field).set(target instanceof String ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        for (Class<?> c = target instanceof String ? cls((String) target) : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields match only a class name, and instance fields only an object.
                if (f.getName().equals(name) && (target instanceof String) == Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    private static Object invoke(Class<?> cls, Object target, String name, Object[] args) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // A null target selects static methods. The first fitting one, searching from the
                // class upward, is called.
                if (m.getName().equals(name) && (target == null) == Modifier.isStatic(m.getModifiers())
                        && fits(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw rethrow(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + cls.getName() + "." + name + "/" + args.length);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (t.isPrimitive()) {
                // A primitive parameter needs a non-null value of exactly its boxed type; an
                // Integer does not fit a long.
                if (args[i] == null || !box(t).isInstance(args[i])) return false;
            } else if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> p) {
        // The last case covers double, the only primitive left for a parameter.
        return p == int.class ? Integer.class : p == boolean.class ? Boolean.class : p == long.class ? Long.class
                : p == byte.class ? Byte.class : p == short.class ? Short.class : p == char.class ? Character.class
                : p == float.class ? Float.class : Double.class;
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) return (RuntimeException) t;
        // Errors are thrown as they are, not wrapped.
        if (t instanceof Error) throw (Error) t;
        return new RuntimeException(t);
    }
}
