package Main;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Starts the real MIDlet once per test JVM in the headless MicroEmulator and reads what its
 * canvas shows. Each test class runs in a JVM of its own (see the Surefire settings).
 */
public class Emulator {

    static GameCanvas canvas;

    public static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "360", "640", "Main.MJ13MIDlet"});
            for (int i = 0; canvas == null && i < 100; i++) {
                Thread.sleep(50);
                if (MJ13MIDlet.instance != null) {
                    canvas = (GameCanvas) Display.getDisplay(MJ13MIDlet.instance).getCurrent();
                }
            }
        }
        return canvas;
    }

    /** Waits for the canvas's state field to reach the value, up to 15 s. */
    static void waitState(int state) throws Exception {
        waitFor("canvas state " + state, () -> state == (Integer) field(canvas, "state"));
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** What the emulator's screen shows now; the game's own loop paints it every tick. */
    static Image paint() {
        return ((org.microemu.device.j2se.J2SEDeviceDisplay) org.microemu.device.DeviceFactory.getDevice()
                .getDeviceDisplay()).getDisplayImage();
    }

    /** The colour at x, y after one paint, as 0xRRGGBB. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        paint().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Waits for the screen to show the colour at x, y. */
    static void waitPixel(int x, int y, int colour) throws Exception {
        waitFor(String.format("#%06x at %d,%d", colour, x, y), () -> pixel(x, y) == colour);
    }

    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /** Waits for the MIDlet to end: the emulator then runs its launcher instead. */
    static void waitExit() throws Exception {
        waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != MJ13MIDlet.instance);
    }

    /** The URLs the MIDlet asks the device to open. */
    static java.util.List<String> requests() {
        java.util.List<String> urls = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> urls.add(text));
        return urls;
    }

    /** Boots past the sound prompt (sound off) to the main menu. */
    static void toMenu() throws Exception {
        Table.boot(false);
    }

    /** Presses the key once the menu's slide has ended, as keys during a slide are dropped. */
    static void pressInMenu(int key) throws Exception {
        settle();
        press(key);
    }

    static void settle() throws Exception {
        Object table = field(canvas, "menu");
        waitFor("the slide to end", () -> field(table, "currentIndex").equals(field(table, "targetIndex")));
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
