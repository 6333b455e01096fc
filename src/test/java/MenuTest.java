import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The intro, the main menu, options/help/about, more games, pause. The tests run
 * in name order on one MIDlet (each leaves the game on the main menu). The exit screen quits the
 * MIDlet, so it has a JVM of its own (MenuExitTest).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

    /** What reached the emulator through MIDletBridge: "platformRequest URL" and "notifyDestroyed". */
    static final List<String> requests = new ArrayList<>();

    @BeforeClass
    public static void setUp() throws Exception {
        startMidlet();
        recordEmulatorCalls();
    }

    /** Puts a recording proxy between MIDletBridge and the emulator (MIDlet.platformRequest is final). */
    static void recordEmulatorCalls() {
        // Every call except notifyDestroyed is still passed to the real emulator.
        MicroEmulator real = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                MicroEmulator.class.getClassLoader(), new Class<?>[] {MicroEmulator.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "platformRequest":
                            requests.add("platformRequest " + args[0]);
                            // break falls through to the invoke, so the request is still carried
                            // out.
                            break;
                        case "notifyDestroyed":
                            requests.add("notifyDestroyed");
                            // Returning here means the emulator never learns of the quit, so the
                            // JVM keeps running.
                            return null;
                        default:
                    }
                    return method.invoke(real, args);
                }));
    }

    /** Draws frames until the condition holds; fails after 15 s. */
    static void until(String what, BooleanSupplier condition) {
        // Unlike waitUntil, this draws a frame on each try, for progress that only painting moves
        // on.
        waitUntil(what, 15000, () -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            frame();
            return false;
        });
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /** From the sound prompt (answered with promptKey) through the cover and loading to the menu. */
    static void answerPromptAndReachMenu(int promptKey) throws InterruptedException {
        // The logo fills black; the prompt fills 0x423331.
        until("sound prompt", () -> pixel(1, 1) == 0x423331);
        press(promptKey);
        reachMenu();
    }

    /** Waits out the cover, closes the loading screen once it shows 100 and lets the menu's boxes close. */
    static void reachMenu() throws InterruptedException {
        until("cover hands over to the menu", () -> game.scene == 0);
        assertNull(game.titleScreen);
        // The loader shows 100 just before the canvas holds the menu screen; a key closes it only then.
        until("menu loaded", () -> game.inDialog && game.loadValue == 100 && get(game, "menuScreen") != null);
        press(-5); // closes the loading screen
        assertFalse(game.inDialog);
        // The menu and the frame both shrink the boxes; the menu takes keys once its own step ends at 0 or below.
        until("menu boxes closed", () -> game.boxWidth < 0);
    }

    /** Moves the highlight with '8' to the entry and confirms it with the key. */
    static void choose(int entry, int key) {
        for (int i = 0; game.difficulty != entry; i++) {
            // There are at most seven entries, so seven presses reach any of them.
            assertTrue("entry " + entry + " not reached", i < 7);
            press(56);
        }
        press(key);
    }

    /** The highlighted entries after each of count presses of the key. */
    static List<Integer> walk(int key, int count) {
        List<Integer> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            press(key);
            entries.add(game.difficulty);
        }
        return entries;
    }

    /** A test that failed inside a page does not strand the next ones there. */
    @Before
    public void backToMenu() {
        // Scenes 2 to 5 are pages that the right soft key leaves.
        if (game.scene >= 2 && game.scene <= 5) {
            press(-7);
        }
    }

    @Test
    public void t1_startShowsLogoPromptCoverAndMenu() throws Exception {
        assertEquals(-1, game.scene);
        frame();
        assertEquals("the logo is up", 0, pixel(1, 1));
        press(-5); // the logo ignores keys
        assertFalse(game.musicOn);
        until("sound prompt", () -> pixel(1, 1) == 0x423331);
        frames(60); // the prompt waits for a key, unlike the timed screens
        press(53); // '5': music on, the prompt stays
        assertTrue(game.musicOn);
        // musicState is 3 with music on and 2 with it off.
        assertEquals(3, game.musicState);
        frames(60);
        press(-7); // right soft: music off, leaves the prompt
        assertFalse(game.musicOn);
        assertEquals(2, game.musicState);
        assertEquals(-1, game.scene); // the cover comes first
        until("loading", () -> game.scene == 0);
        assertTrue(game.loadValue < 100);
        press(-5); // the loading screen takes no key before 100
        assertTrue(game.inDialog);
        reachMenu();
        assertEquals(1, game.difficulty);
    }

    @Test
    public void t2_menuWrapsAndEntriesReachTheirScreens() throws Exception {
        // Without a save there are six entries, and '8' wraps from 6 to 1.
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 1), walk(56, 6));
        assertEquals(Arrays.asList(6, 5, 4, 3, 2, 1), walk(-1, 6));
        // A save in record 1 (its last int, saveFlag, set) adds entry 7, read again on return to the menu.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 31 zeros followed by a save flag of 1 make the 32 ints of record 1.
        for (int i = 0; i < 31; i++) {
            out.writeInt(0);
        }
        out.writeInt(1);
        RecordStore store = RecordStore.openRecordStore("sanguosave", true);
        // setRecord replaces record 1, which must already exist in the store.
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        // clearStage reads the store again and sets hasSave.
        game.clearStage();
        assertTrue(game.hasSave);
        // Down and '2' both move through entry 7 once a save exists.
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 1), walk(-2, 7));
        assertEquals(Arrays.asList(7, 6, 5, 4, 3, 2, 1), walk(50, 7));
        for (int entry = 4; entry <= 5; entry++) { // help, about
            choose(entry, -5);
            assertEquals(entry, game.scene);
            frames(3);
            press(-5); // only the right soft key leaves
            assertEquals(entry, game.scene);
            press(-7);
            assertEquals(0, game.scene);
        }
    }

    @Test
    public void t3_optionsToggleMusicAndBack() throws Exception {
        assertFalse(game.musicOn);
        choose(3, -5);
        assertEquals(3, game.scene);
        // The confirm that opened the page was its first; the next one toggles.
        assertFalse(game.musicOn);
        press(-5);
        assertTrue(game.musicOn);
        assertEquals(3, game.musicState);
        press(53);
        assertFalse(game.musicOn);
        assertEquals(2, game.musicState);
        press(-7);
        assertEquals(0, game.scene);
        assertEquals("back highlights options", 3, game.difficulty);
        press(-6); // re-entered with the left soft key, which arms again
        assertEquals(3, game.scene);
        assertFalse(game.musicOn);
        press(-6);
        assertTrue(game.musicOn);
        press(-7);
        assertEquals(0, game.scene);
    }

    @Test
    public void t4_moreGamesRequestsTheWapUrl() throws Exception {
        requests.clear();
        choose(2, 53);
        assertEquals(Arrays.asList("platformRequest http://localhost/more-games"), requests);
        assertEquals(0, game.scene);
    }

    @Test
    public void t5_pauseHoldsUntilTheNextKey() throws Exception {
        assertTrue(game.musicOn);
        for (int way = 0; way < 2; way++) {
            int entry = game.difficulty;
            if (way == 0) {
                // The game is paused two ways: once by hiding the canvas, once by pausing the
                // MIDlet through the bridge.
                game.hideNotify();
            } else {
                MIDletBridge.getMIDletAccess(midlet).pauseApp();
            }
            assertTrue(GameCanvas.paused);
            assertNotEquals(Player.STARTED, game.player.getState());
            frames(3);
            press(-2); // only resumes
            assertFalse(GameCanvas.paused);
            assertEquals(entry, game.difficulty);
            assertEquals(Player.STARTED, game.player.getState());
            // The second press moves the highlight again.
            press(-2);
            assertNotEquals(entry, game.difficulty);
        }
    }

    @Test
    public void t6_wrapTextBreaksOnWidthAndOnTheMarker() {
        Font font = GameCanvas.font;
        // The width of three characters splits seven characters into lines of 3, 3 and 1.
        int three = font.stringWidth("aaa");
        assertEquals(Arrays.asList("aaa", "aaa", "a"), GameCanvas.wrapText("aaaaaaa", font, three, ""));
        // The marker breaks the line and is dropped, also at the end of the text.
        assertEquals(Arrays.asList("ab", "cdef"), GameCanvas.wrapText("ab~cdef", font, 200, "~"));
        assertEquals(Arrays.asList("ab"), GameCanvas.wrapText("ab~", font, 200, "~"));
        // Without a marker a "~" is an ordinary character.
        assertEquals(Arrays.asList("a~b"), GameCanvas.wrapText("a~b", font, 200, ""));
    }
}
