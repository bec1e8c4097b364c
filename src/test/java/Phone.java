import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The phone for the tests: MicroEmulator runs the MIDlet headless, as the README starts it, through
 * its own class loader. The tests press the phone's buttons, read the frames it paints and look at
 * the MIDlet's fields by reflection.
 */
final class Phone {

    static MIDlet midlet;
    static volatile int[] frame;
    static volatile int frames;

    /** Starts the MIDlet, with --rms memory unless the arguments say otherwise, and waits for the splash. */
    static void start(String... args) throws Exception {
        launch(args);
        if (!waitFor(7, 10000)) {
            throw new IllegalStateException("no splash");
        }
    }

    /**
     * Starts the MIDlet and waits until its loading screen counts down. MicroEmulator's timer can
     * miss the wake-up of a task scheduled just as its thread starts (about one start in thirty);
     * the loading screen then stands still, and the phone starts the MIDlet again, as its user would.
     */
    static void launch(String... args) throws Exception {
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "SkyScraper_N60";
        for (int attempt = 0; attempt < 3; attempt++) {
            frame = null;
            Headless.main(all);
            midlet = MIDletBridge.getCurrentMIDlet();
            EmulatorContext context = (EmulatorContext) get(DeviceFactory.getDevice().getDeviceDisplay(), "context");
            ((NoUiDisplayComponent) context.getDisplayComponent()).addDisplayRepaintListener(new DisplayRepaintListener() {
                public void repaintInvoked(MutableImage image) {
                    int[] pixels = new int[176 * 208];
                    image.getRGB(pixels, 0, 176, 0, 0, 176, 208);
                    frame = pixels;
                    frames++;
                }
            });
            if (until(2000, () -> frame != null && (Integer) get("SkyCanvas", "loadingProgress") <= 18)) {
                return;
            }
            stop();
        }
        throw new IllegalStateException("the loading screen stands still");
    }

    /**
     * Ends the MIDlet as the phone does when it closes it, and waits until its threads are gone, so
     * that the next start has the emulator to itself. A phone ends the game's board thread with its
     * VM; here GameView.endGame ends it.
     */
    static void stop() throws Exception {
        renderer().getClass().getMethod("endGame").invoke(renderer());
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
        until(10000, () -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("MIDletThread") && t.isAlive()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** From the splash through the menu's Start Game and the intro into play. */
    static void play() throws Exception {
        press("SELECT");
        press("SELECT");
        press("SELECT");
    }

    /** Drops the pieces until the game is over. */
    static void playToTheEnd() throws Exception {
        for (int i = 0; i < 60 && screen() == 11; i++) {
            hold("DOWN");
            Thread.sleep(300);
            release("DOWN");
        }
    }

    /** Presses and releases a button by its name in the device file: SELECT, UP, DOWN, LEFT, RIGHT, SOFT1, SOFT2. */
    static void press(String name) throws Exception {
        hold(name);
        release(name);
    }

    static void hold(String name) throws Exception {
        input().buttonPressed(button(name), '\0');
        settle();
    }

    static void release(String name) throws Exception {
        input().buttonReleased(button(name), '\0');
        settle();
    }

    private static J2SEInputMethod input() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    private static J2SEButton button(String name) {
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) b).getName().equals(name)) {
                return (J2SEButton) b;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Waits until the phone has handled every event before this call and, while the canvas shows, painted after them. */
    static void settle() throws InterruptedException {
        final boolean[] done = new boolean[1];
        long end = System.currentTimeMillis() + 3000;
        try {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    done[0] = true;
                }
            });
            while (!done[0] && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            int seen = frames;
            while (current() instanceof Canvas && frames < seen + 2 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        } catch (NullPointerException destroyed) {
            // the MIDlet has ended: the emulator no longer knows its display
        }
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static int screen() throws Exception {
        return (Integer) get("SkyCanvas", "screenState");
    }

    /** Waits up to ms for the canvas to show screen state. */
    static boolean waitFor(final int state, long ms) throws Exception {
        return until(ms, () -> screen() == state);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to ms until the condition holds, and says whether it does. */
    static boolean until(long ms, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        return condition.holds();
    }

    /** The MIDlet's SkyCanvas, its GameView and that one's FallingBlockGame. */
    static Object canvas() throws Exception {
        return midlet.getClass().getField("canvas").get(midlet);
    }

    static Object renderer() throws Exception {
        return get(canvas(), "renderer");
    }

    static Object board() throws Exception {
        return get(renderer(), "board");
    }

    /** A static field of one of the MIDlet's classes, as the MIDlet's class loader holds it. */
    static Object get(String className, String name) throws Exception {
        return field(midlet.getClass().getClassLoader().loadClass(className), name).get(null);
    }

    static void set(String className, String name, Object value) throws Exception {
        field(midlet.getClass().getClassLoader().loadClass(className), name).set(null, value);
    }

    static Object get(Object of, String name) throws Exception {
        return field(of.getClass(), name).get(of);
    }

    static void set(Object of, String name, Object value) throws Exception {
        field(of.getClass(), name).set(of, value);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The colour, as 0xRRGGBB, at x, y of the last frame painted. */
    static int pixel(int x, int y) {
        return frame[y * 176 + x] & 0xFFFFFF;
    }

    /** How many pixels of the colour lie in row y from x0 up to x1. */
    static int count(int colour, int y, int x0, int x1) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            if (pixel(x, y) == colour) {
                n++;
            }
        }
        return n;
    }
}
