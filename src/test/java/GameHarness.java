import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts SanguoMIDlet in MicroEmulator's headless context as org.microemu.app.Headless does
 * (memory record stores, the jad's properties), loading it through the test's own class loader so
 * that the tests see the game's objects. Each test class runs in a JVM of its own (pom).
 */
abstract class GameHarness {

    static SanguoMIDlet midlet;
    static GameCanvas game;
    static Image screen;

    static void startMidlet() throws Exception {
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common common = (Common) field.get(headless);
        List<String> args = new ArrayList<>();
        args.add("--rms");
        args.add("memory");
        args.add("--usesystemclassloader");
        args.add("--propertiesjad");
        args.add("src/main/jad/Sanguo.jad");
        args.add("SanguoMIDlet");
        common.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        midlet = (SanguoMIDlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.game;
        screen = Image.createImage(240, 320);
    }

    /** Sends one key press and release, then draws a frame. */
    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        frame();
    }

    /** Draws one frame to the offscreen screen, as the frame thread's repaint would. */
    static void frame() {
        game.paint(screen.getGraphics());
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }
}
