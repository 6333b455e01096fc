import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * The camp, save and continue, paid items, the activation gate, and the
 * rules under them: the save records, auto-recovery. Each test brings the game where it needs
 * it itself (camp, stage), so their order does not matter.
 */
public class CampTest extends GameHarness {

    /** hp, energy, attack, defence, weapon, armour, points, potions, teas, rage level, rage, merit, skills. */
    static final int[] STATS = {30, 10, 20, 5, 0, 0, 0, 10, 10, 0, 0, 0, 1, 0, 0, 0, 0, 0};

    /**
     * One MIDlet serves every test here. Each test sets up its own camp or stage, so none depends
     * on what an earlier one left.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        startMidlet();
    }

    /**
     * Connections refuse again after each test, so messages accepted in one test cannot pass the
     * activation gate in the next.
     */
    @After
    public void refuseAgain() {
        Connection.setAccepting(false);
    }

    // ---- helpers ----

    /**
     * Enters the camp at the given level as "continue" does (scene 1, subScene 1, loading shown),
     * with a fresh hero built from stats, no flags and no purchase counted.
     */
    static GameScreen2 camp(int level, int[] stats) {
        // Only the first stats.length entries are overwritten; any later entries of game.stats
        // keep their previous values.
        System.arraycopy(stats, 0, game.stats, 0, stats.length);
        if (game.battleScreen != null) {
            // Dropping the hero makes the camp build a new one from stats instead of keeping the
            // previous test's hero.
            game.battleScreen.hero = null;
        }
        game.flagA = game.flagB = game.flagC = game.flagD = game.flagE = game.flagF = game.flagG = game.flagH = 0;
        game.counterA = game.counterB = game.counterC = 0;
        // This must come after the flags and counters are zeroed, or a later stage would read an
        // earlier test's flags back.
        game.saveRecord();                      // a stage spawn reads the flags back from record 2
        game.level = level;
        game.subScene = 1;
        game.loadScreenImages();
        game.progress = 0;
        game.inDialog = true;
        // inBattle true and cutscene null make sure the wait below passes only once this camp has
        // loaded, not on the previous camp's state.
        game.inBattle = true;
        if (game.battleScreen != null) {
            game.battleScreen.cutscene = null;
        }
        // scene is set last, after everything the run loop reads on entering the camp is in place.
        game.scene = 1;
        waitUntil("camp", () -> game.battleScreen != null && game.battleScreen.cutscene != null && !game.inBattle);
        finishLoading();
        return game.battleScreen.cutscene;
    }

    /** Stage play at the given level, the run loop loading it, until the hero takes keys. */
    static BattleController stage(int level) {
        camp(level, STATS);
        // Marks the activation as paid, so row 0 starts the stage instead of the gate.
        game.flagA = 1;
        press(-5);                              // main battle
        finishLoading();
        waitUntil("stage dialog paged", () -> {   // the stage's opening dialog, paged with 5
            press(53);
            return game.battleScreen.playerControlEnabled;
        });
        return game.battleScreen.hero;
    }

    /** The ints of a record of the game's store, read as the game reads them. */
    static int[] record(int id) throws Exception {
        // The store is not created here; saveRecord in camp has already written it.
        RecordStore rs = RecordStore.openRecordStore("sanguosave", false);
        byte[] data = rs.getRecord(id);
        rs.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // Each int is four big-endian bytes, as DataInputStream reads them.
        int[] ints = new int[data.length / 4];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = in.readInt();
        }
        return ints;
    }

    // ---- tests ----

    @Test
    public void activationGateHoldsWhileUnpaid() throws Exception {
        camp(2, STATS);
        int[] saved = record(2);
        for (int leave : new int[] {-5, -7}) {  // confirm (refused by the stand-in), then back
            press(-5);                          // row 0: main battle
            // While the activation dialog is up, GameCanvas.gameOver holds.
            assertTrue(GameCanvas.gameOver);
            assertEquals(11, game.menuIndex);
            assertNotNull(game.dialogLines);
            press(leave);
            press(-5);                          // any key leaves the notice
            assertFalse(GameCanvas.gameOver);
            assertFalse(game.inMenu);
            assertEquals(0, game.flagA);
            assertEquals(1, game.subScene);     // still in the camp: the stage did not start
            assertFalse(game.inBattle);
            assertEquals(2, game.level);
        }
        // A refused activation sends nothing and leaves record 2 as camp wrote it.
        assertEquals(0, Connection.getAcceptedCount());
        assertArrayEquals(saved, record(2));
    }

    @Test
    public void campRows() throws Exception {
        GameScreen2 c = camp(3, STATS);
        game.flagA = 1;
        // Rows run 0 to 6, and up from row 0 wraps to the last row.
        press(-1);                              // wraps to row 6: save
        press(-5);
        assertEquals(3, record(1)[0]);
        // Index 31 is the last of the 32 ints, the save flag.
        assertEquals(1, record(1)[31]);
        press(-1);
        press(-1);
        press(-1);                              // row 3: info
        press(-5);
        assertTrue((Boolean) get(c, "showInfo"));
        frames(3);
        press(-7);
        assertFalse((Boolean) get(c, "showInfo"));
        press(-1);                              // row 2: upgrades
        press(-5);
        // This is the cutscene's own inBattle field, not game.inBattle.
        assertTrue((Boolean) get(c, "inBattle"));
        frames(3);
        press(-7);
        assertFalse((Boolean) get(c, "inBattle"));
        press(-1);                              // row 1: side quest, the first one free
        press(-5);
        assertTrue((Boolean) get(c, "showQuest"));
        frame();
        press(-5);
        assertEquals(0, game.subScene);
        // savedLevel keeps the camp's level so the game can return to it after the side quest.
        assertEquals(3, game.savedLevel);
        assertTrue("side level " + game.level, game.level == 5 || game.level == 9 || game.level == 13);
        assertEquals(1, game.flagB);
        // Index 1 of record 2 is flagB.
        assertEquals(1, record(2)[1]);
        finishLoading();
        // The side quest changed the level, so the camp is entered again; this also clears flagB.
        camp(3, STATS);
        game.flagA = 1;
        press(-5);                              // row 0: main battle, unlocked
        assertEquals(0, game.subScene);
        assertEquals(3, game.level);
        finishLoading();
        assertNotNull(game.battleScreen.stageView.mapData);
    }

    /** Opens the shop (right soft key in play) and moves to an item with left or right presses. */
    static void shop(int key, int presses) {
        // The shop key is sent only once the hero is idle, with a state below 2.
        waitUntil("hero idle", () -> game.battleScreen.hero.getHeroState() < 2);
        press(-7);
        assertTrue(game.inMenu);
        for (int i = 0; i < presses; i++) {
            press(key);
        }
    }

    @Test
    public void paidItemAppliedOnceItsMessagesAreSent() throws Exception {
        BattleController h = stage(4);
        Connection.setAccepting(true);
        // The item list has ten entries (0 to 9), and left from 0 wraps to 9.
        shop(-3, 3);                                // 0 -> 9 -> 8 -> 7
        assertEquals(7, game.menuIndex);
        press(-5);
        assertNotNull(game.dialogLines);        // the item's text, drawn by the dialog
        int sends = 0;
        // At most 8 sends, so an item that never applies fails on the count below instead of
        // looping forever.
        while (game.flagF == 0 && sends < 8) {
            assertTrue(GameCanvas.gameOver);    // counted messages open the dialog again
            press(-5);
            sends++;
        }
        // counterA counts 0 -> 4 on the first four sends; the fifth applies the item.
        assertEquals(5, sends);
        assertEquals(5, Connection.getAcceptedCount());
        assertEquals("sms://10000", Connection.getLastAddress());
        assertEquals("TEST7", Connection.getLastText());
        assertFalse(GameCanvas.gameOver);
        // 9999 is what item 7 sets the maximum HP to.
        assertEquals(9999, h.getMaxHp());
        int[] saved = record(2);
        // Record 2 order is A, B, D, E, F, so flagF is at index 4 and counterA at index 8.
        assertEquals(1, saved[4]);              // flagF
        assertEquals(4, saved[8]);              // counterA
    }

    /** Every field of record 1 its own value: hp, energy, attack, defence, weapon, armour, ... */
    static final int[] SAVED = {25, 12, 17, 4, 2, 3, 6, 11, 13, 1, 40, 777, 3, 5, 21, 22, 23, 24};

    @Test
    public void saveAndContinue() throws Exception {
        camp(6, SAVED);
        game.storyIndex = 2;
        game.surnameIndex = 3;
        game.givenNameIndex = 5;
        game.secondGivenNameIndex = 2;
        Connection.setAccepting(true);
        // The first confirm opens the activation; the second sends it and is accepted.
        press(-5);                              // main battle: the activation, paid
        press(-5);
        assertEquals(1, game.flagA);
        press(-1);                              // row 6: save
        press(-5);
        press(-7);                              // exit prompt
        press(-6);                              // to the main menu
        awaitMenu();                            // its loading, then the menu's box intro
        // Leaving to the main menu clears the flags; "continue" reads them back from record 2.
        assertEquals(0, game.flagA);
        assertTrue(game.hasSave);
        game.difficulty = 7;                    // "continue", the 7th entry with a save
        press(-5);
        waitUntil("camp", () -> game.battleScreen != null && game.battleScreen.cutscene != null && !game.inBattle);
        finishLoading();
        assertEquals(6, game.level);
        assertEquals(2, game.storyIndex);
        assertArrayEquals(SAVED, game.stats);
        BattleController h = game.battleScreen.hero;
        // Max HP is 10 times the hp stat (25 gives 250); max energy is 5 times energy (12 gives
        // 60).
        assertEquals(250, h.getMaxHp());
        assertEquals(60, h.getMaxEnergy());
        // Gold comes from index 11 of the stats, the merit value.
        assertEquals(777, h.getGold());
        assertEquals(3, game.surnameIndex);
        assertEquals(5, game.givenNameIndex);
        assertEquals(2, game.secondGivenNameIndex);
        assertEquals(1, game.flagA);
        press(-5);                              // and the main battle is open
        assertEquals(0, game.subScene);
        finishLoading();
    }

    @Test
    public void saveRecordLayouts() throws Exception {
        camp(7, SAVED);
        game.storyIndex = 3;
        game.surnameIndex = 4;
        game.givenNameIndex = 6;
        game.secondGivenNameIndex = -1;
        // distinct values, so that a field written in another place shows
        game.flagA = 1; game.flagB = 2; game.flagD = 3; game.flagE = 4;
        game.flagF = 5; game.flagG = 6; game.flagH = 7; game.flagC = 8;
        game.counterA = 9; game.counterB = 10; game.counterC = 11; game.counterE = 12;
        // Record 2 is written here with the counters; camp row 6 then writes record 1.
        game.saveRecord();
        press(-1);
        press(-5);                              // camp row 6
        int[] r1 = record(1);
        // Record 1 holds 32 ints: level, story, max HP and max energy (not the stats), attack,
        // defence, rage, rage level, gold, further stats, the potion and tea counts, the three
        // name indices (-1 kept), the eight flags in record 2's order, and the save flag last.
        assertArrayEquals(new int[] {7, 3, 250, 60, 17, 4, 40, 1, 777, 6, 5, 2, 3, 3, 21, 22, 23, 24, 11, 13,
                4, 6, -1, 1, 2, 3, 4, 5, 6, 7, 8, 1}, r1);
        // record 2: flags A, B, D, E, F, G, H, C, then counters A to E (D starts at 1)
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 1, 12}, record(2));
    }

    @Test
    public void autoRecoveryAtThirtyPercentWhileOn() throws Exception {
        BattleController h = stage(4);
        // flagE is 1 for on and 2 for off.
        game.flagE = 1;                         // item 2 bought: on
        int[] items = h.getItemCounts();
        waitUntil("hero idle", () -> h.getHeroState() < 2);
        press(57);                              // the skill picker
        assertTrue(h.castMenuOpen);
        h.setEnergy(44);                        // max 50; skill 1 costs 30: 14 left, 28%
        press(-5);
        // Energy at 14 of 50 is 28%, at or below 30%, so one tea is used (10 becomes 9).
        assertEquals(9, items[1]);              // a tea taken
        press(-7);
        game.flagH = 1;                         // item 9: hits take no HP, so only setHp counts
        // 94 of 300 is 31%, above the threshold, so no potion is taken.
        h.setHp(94);                            // max 300: 31%
        h.takeHit(1, false, 0, 0);
        assertEquals(10, items[0]);
        // 90 of 300 is exactly 30%; the threshold is inclusive, so a potion is taken.
        h.setHp(90);                            // 30%
        h.takeHit(1, false, 0, 0);
        assertEquals(9, items[0]);
        // The potion count in stats falls together with the hero's item count.
        assertEquals(9, game.stats[7]);
        shop(-4, 2);                            // item 2 owned: the on/off question
        press(-5);
        assertFalse(GameCanvas.gameOver);
        frame();
        press(-6);
        assertEquals(2, game.flagE);            // off
        press(-4);                              // item 3: its own text, not the question's
        press(-5);
        assertTrue(GameCanvas.gameOver);
        // Item 3's text is wrapped to 230 pixels and broken at "~".
        assertEquals(GameCanvas.wrapText(GameCanvas.getAppProperty2("SMS-Intro3"), GameCanvas.font, 230, "~"), game.dialogLines);
        press(-7);
        press(-5);                              // back to play
        // 60 of 300 is 20%, but recovery is off, so the potion count stays at 9.
        h.setHp(60);
        h.takeHit(1, false, 0, 0);
        assertEquals(9, items[0]);
    }
}
