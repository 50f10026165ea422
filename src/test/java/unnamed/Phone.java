package unnamed;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: runs a MIDlet in MicroEmulator's headless device (240x320, memory RMS, system class
 * loader) and presses its keys. Each test class runs in a JVM of its own.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** URLs handed to the platform. */
    public static final List<String> requests = new ArrayList<String>();

    private static final NoUiDisplayComponent display = new NoUiDisplayComponent();

    /** How many times the screen has been painted. */
    private static volatile int paints = 0;

    static {
        display.addDisplayRepaintListener(image -> paints++);
    }

    public static void start(String midletClass) {
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public org.microemu.DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requests.add(url);
                return false;
            }
        };
        Common emulator = new Common(context);
        List<String> params = new ArrayList<String>();
        String[] args = {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", midletClass};
        for (String arg : args) {
            params.add(arg);
        }
        emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        if (!waitFor(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null)) {
            throw new IllegalStateException(midletClass + " shows nothing");
        }
    }

    /** Presses and releases a key, then waits until the frame that took it has been painted. */
    public static void press(int keyCode) {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
        frames(3);
    }

    /** Waits until the screen has been painted n more times, or the game has ended. */
    public static void frames(int n) {
        int target = paints + n;
        waitFor(() -> paints >= target || GameCanvas.midlet == null);
    }

    /** Holds a key down until a condition holds, at most thirty seconds. */
    public static boolean hold(int keyCode, Condition condition) {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        access.keyPressed(keyCode);
        boolean held = waitFor(condition) || waitFor(condition) || waitFor(condition);
        access.keyReleased(keyCode);
        return held;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits up to ten seconds for a condition. */
    public static boolean waitFor(Condition condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.holds()) {
                return true;
            }
            sleep(50);
        }
        return condition.holds();
    }

    /** The MIDlet that the emulator runs now: the launcher once the game has quit. */
    public static Object currentMidlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Sets a help text longer than the help screen holds. */
    public static void setLongHelp() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 30; i++) {
            text.append("line ").append(i).append('\n');
        }
        GameConfig.getInstance().setHelpText(text.toString());
    }

    /**
     * On the help screen: the down arrow (xx.png) shows while text lies below, the up arrow
     * (ss.png) once it is scrolled down, and up scrolls back.
     */
    public static void checkHelpScrolls() {
        frames(2);
        org.junit.Assert.assertEquals(0xfafa00, pixel(110, 315));
        org.junit.Assert.assertNotEquals(0x00fafa, pixel(130, 315));
        for (int i = 0; i < 20; i++) {
            press(DOWN);
        }
        org.junit.Assert.assertNotEquals(0xfafa00, pixel(110, 315));
        org.junit.Assert.assertEquals(0x00fafa, pixel(130, 315));
        press(UP);
        org.junit.Assert.assertEquals(0xfafa00, pixel(110, 315));
    }

    /** True once no thread runs the canvas's frame loop. */
    public static boolean canvasStopped() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(GameCanvas.class.getName()) && frame.getMethodName().equals("run")) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The RGB colour shown at a point of the screen. */
    public static int pixel(int x, int y) {
        return ((java.awt.image.BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage()).getRGB(x, y) & 0xffffff;
    }

    /** Reads a field that the game keeps to itself. */
    public static Object field(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets a field that the game keeps to itself. */
    public static void setField(Object owner, String name, Object value) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner instanceof Class ? null : owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void screenshot(String file) throws Exception {
        ImageIO.write((java.awt.image.RenderedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage(), "png", new File(file));
    }
}
