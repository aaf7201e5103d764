import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator's MIDP implementation under the game (no window, records in
 * memory), and the phone's keys. Each test class runs in its own JVM, so each boots the game once.
 */
class Phone {
    /**
     * Negative codes stand for the arrows, centre and soft keys; SHOOT and CLEAR are the character
     * codes of the '5' and '#' keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int SHOOT = '5', CLEAR = '#';
    static GameMIDlet midlet;
    static GameCanvas game;
    static Image display;
    static Graphics screen = null;

    static void emulator() {
        // A set screen means the emulator is already up, so a second boot in the same class loader
        // reuses it.
        if (screen != null) {
            return;
        }
        if (MIDletBridge.getMicroEmulator() == null) {   // on a restart the phone and its records stay
            EmulatorContext context = new EmulatorContext() {
                final DisplayComponent component = new NoUiDisplayComponent();
                final InputMethod inputMethod = new J2SEInputMethod();
                final DeviceDisplay display = new J2SEDeviceDisplay(this);
                final FontManager fonts = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return component; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return display; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            // The manifest answers the MIDlet's getAppProperty, as the emulator's run command does.
            Common common = new Common(context) {
                {
                    try {
                        // The path is relative to the working directory, so the tests must run
                        // from the project root.
                        jad.read(new FileInputStream("manifest.mf"));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            // With --rms memory the record stores live only in this JVM, which lets a restart
            // within a test still see them.
            common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        }
        // Frames are painted into an off-screen image of the phone's 176x208 screen rather than
        // onto a display.
        display = Image.createImage(176, 208);
        screen = display.getGraphics();
    }

    /**
     * The phone switched off and on: the game's classes (and the tests') loaded afresh, so no field
     * keeps its value, in the same emulator with the same record stores; then a fresh test runs.
     */
    static void restart(Class<? extends Runnable> test) throws Exception {
        // The test classes and the game classes are loaded again from where they were found.
        URL[] classes = {test.getProtectionDomain().getCodeSource().getLocation(),
                GameCanvas.class.getProtectionDomain().getCodeSource().getLocation()};
        ClassLoader phone = new URLClassLoader(classes, test.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    // Only default-package and com.nokia classes are loaded child-first. The
                    // emulator and JUnit come from the parent, so the emulator and its record
                    // stores carry over.
                    if (c == null && (name.indexOf('.') < 0 || name.startsWith("com.nokia."))) {
                        c = findClass(name);
                    }
                    return c != null ? c : super.loadClass(name, resolve);
                }
            }
        };
        ((Runnable) phone.loadClass(test.getName()).getDeclaredConstructor().newInstance()).run();
    }

    /** The MIDlet and its canvas, stepped by the test instead of the game thread, up to the title. */
    static GameCanvas boot() {
        emulator();
        midlet = new GameMIDlet();
        game = new GameCanvas();
        // Menu 209 on screen 23 is the title; the 200 frames cover the logo and the loading.
        until("the title screen", () -> GameCanvas.screenId == 23 && GameCanvas.menuState == 209, 200);
        return game;
    }

    /** n frames of the game loop: the match clock runs 50 ms a frame in open play, then a paint. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // The test advances the clock itself, and only in open play on the match screen, so
            // stoppages and the pause menu leave it still.
            if (GameCanvas.state == 4 && GameCanvas.screenId == 30) {
                game.gameClock += 50;
            }
            game.paint(screen);
        }
    }

    interface Condition {
        boolean holds();
    }

    static void until(String what, Condition c, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (c.holds()) {
                return;
            }
            frames(1);
        }
        // This last check means a condition first met on the final frame still passes.
        if (!c.holds()) {
            throw new AssertionError("never reached " + what + " (screen " + GameCanvas.screenId + ", menu "
                    + GameCanvas.menuState + ", match state " + GameCanvas.state + ")");
        }
    }

    /** From the title: a friendly of 3 minutes, the first two teams, to the kick-off taken. */
    static void friendly(boolean extraTime) {
        frames(20);
        press(FIRE);
        friendlyFromMenu(extraTime);
    }

    static void friendlyFromMenu(boolean extraTime) {
        press(FIRE);
        if (!extraTime) {
            // Down twice and right turn extra time off on the options page.
            press(DOWN, 2);
            press(RIGHT);
        }
        // These presses go through the team picks, kits and squad up to the walk-out (state 33).
        press(FIRE, 5);
        press(FIRE);
        until("the walk-out", () -> GameCanvas.state == 33, 50);
        press(FIRE);
        kickOff();
    }

    static void kickOff() {
        until("the kick-off", () -> GameCanvas.state == 32, 200);
        // These frames let the kick-off settle before the taker can kick.
        frames(35);
        // Controller 0 is the human side; the phone's taker kicks by itself.
        if (GameCanvas.setPieceTaker.team.controller == 0) {
            press(FIRE);
        }
        until("open play", () -> GameCanvas.state == 4, 100);
    }

    static void press(int key) {
        // Every press costs two frames, one held and one released, and these count against the
        // frame limits given to until.
        game.keyPressed(key);
        frames(1);
        game.keyReleased(key);
        frames(1);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }
}
