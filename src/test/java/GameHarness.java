import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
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

    /** The lock MicroEmulator's event thread holds while it paints the canvas. */
    static Object paintLock;

    static void startMidlet() throws Exception {
        // Headless keeps its emulator in a private field, so it is read by reflection.
        Headless headless = new Headless();
        Common common = (Common) get(headless, "emulator");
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
        // Frames are drawn into this 240×320 image; pixel reads in the tests use its coordinates.
        screen = Image.createImage(240, 320);
        // The lock is taken from the display's event dispatcher by reflection, since the emulator
        // does not expose it.
        paintLock = get(get(Display.getDisplay(midlet), "eventDispatcher"), "serviceRepaintsLock");
    }

    // The frame thread's repaint makes the emulator's event thread paint too; a phone delivers
    // keys and paints one at a time, so keys and frames sent from a test hold that thread's lock.

    static void key(int keyCode, boolean down) {
        synchronized (paintLock) {
            if (down) {
                game.keyPressed(keyCode);
            } else {
                game.keyReleased(keyCode);
            }
        }
    }

    /** A key press and release as the phone sends them, drawing nothing: the game's frame thread draws. */
    static void key(int keyCode) {
        key(keyCode, true);
        // The release is sent too, so the game never sees the key as still held.
        key(keyCode, false);
    }

    /** Sends one key press and release, then draws a frame. */
    static void press(int keyCode) {
        key(keyCode);
        frame();
    }

    /** Holds a key down for some frames. */
    static void hold(int keyCode, int frameCount) {
        key(keyCode, true);
        frames(frameCount);
        key(keyCode, false);
    }

    /** Draws one frame to the offscreen screen, as the frame thread's repaint would. */
    static void frame() {
        synchronized (paintLock) {
            game.paint(screen.getGraphics());
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Polls until done holds (the game's threads load and play meanwhile); fails after 20 s. */
    static void waitUntil(String what, BooleanSupplier done) {
        waitUntil(what, 20000, done);
    }

    static void waitUntil(String what, long timeoutMillis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            // The condition is checked once more before each deadline check; a condition already
            // true returns without sleeping.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Reads a private field, for what the game shows but keeps to itself. */
    static Object get(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // The write happens under the paint lock, so no frame sees it halfway.
            synchronized (paintLock) {
                f.set(owner, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the frame thread's load, draws the bar to 100 and closes it with a key. */
    static void finishLoading() {
        // inBattle turning false means the frame thread has finished the load.
        waitUntil("loading", () -> !game.inBattle);
        if (game.inDialog) {
            // The bar gets at most 20 frames to reach 100.
            for (int i = 0; game.loadValue < 100; i++) {
                assertTrue("loading bar stuck at " + game.loadValue, i < 20);
                frame();
            }
            // The loading screen takes a key only at 100.
            press(-5);
        }
        assertFalse(game.inDialog);
    }

    /** The main menu after its loading screen and box intro. */
    static void awaitMenu() {
        assertEquals(0, game.scene);
        waitUntil("menu screen", () -> get(game, "menuScreen") != null);
        finishLoading();
        frames(12);
    }
}
