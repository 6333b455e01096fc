import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * New game, stage ends, the in-game menu and the rules under them. Each test
 * first brings the game where it needs it (toMenu, newGame, play), so their order does not
 * matter. LevelsTest uses the same helpers.
 */
public class StageTest extends GameHarness {

    @BeforeClass
    public static void setUp() throws Exception {
        startMidlet();
    }

    // ---- helpers ----

    /** Draws frames, paging a stage dialog with '5', until done; at most max frames. */
    static void runUntil(String what, GameScreen s, int max, BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Checked before every step, so at most max frames or presses are spent; a condition
            // already true costs none.
            assertTrue("timed out: " + what, i < max);
            // The stage banner is paged with '5' only while the hero is not yet under control, the
            // stage is running and no dialog is open; any other state just draws a frame.
            if (s != null && s.showingStageBanner && !s.playerControlEnabled && game.subScene == 0 && !game.inDialog) {
                press(53);
            } else {
                frame();
            }
        }
    }

    /**
     * A level load sleeps 6 x 400 ms, loads its images, then sleeps 6 x 100 ms. To keep tests
     * fast the frame thread is interrupted (its sleeps swallow it) only while one more sleep of
     * the same loop lies ahead, never next to the image loading.
     */
    static void finishStageLoad() {
        Thread loader = (Thread) get(game, "gameThread");
        long end = System.currentTimeMillis() + 20000;
        // inBattle stays set for the whole level load, so this spins until the load is over.
        while (game.inBattle) {
            assertTrue("stage load timed out", System.currentTimeMillis() < end);
            int p = game.progress;
            // Progress 0 to 4 and 7 to 10 are where, per the method comment, one more sleep of the
            // same loop follows; at other values the thread runs on its own, so the image loading
            // is never cut short.
            if (game.subScene == 0 && (p <= 4 || (p >= 7 && p <= 10))) {
                loader.interrupt();
            }
            // Lets the frame thread move progress on between checks.
            Thread.yield();
        }
        finishLoading();
    }

    /** From wherever the game stands back to the main menu, through the game's own exits. */
    static void toMenu() {
        if (game.scene == -1) {
            frames(45);                 // logo
            press(-7);                  // sound prompt: off
            runUntil("menu", null, 100, () -> game.scene == 0);
        } else if (game.scene == 1) {
            GameScreen s = game.battleScreen;
            // The story is skipped first, which leaves hero creation (subScene -1) for the next
            // branch.
            if (game.subScene == -2) {
                press(-7);
                frame();
            }
            // Both overlays are cleared so that -7 does not stop at one of them.
            if (game.subScene == -1) {
                set(s, "statusScreenOpen", false);
                set(s, "nameEntryOpen", false);
                press(-7);
            } else if (game.subScene == 0) {
                closeMenus(s);
                s.playerControlEnabled = true;
                game.inMenuAction = true;   // the in-game menu, on its last row
                s.menuTab = 6;
                press(-5);
            } else {
                awaitCamp(s);
                press(-7);
            }
            // The exit prompt is answered only if the game has not already left the game screen.
            if (game.scene == 1) {
                press(-6);              // yes to the exit prompt
            }
        }
        awaitMenu();
    }

    /** New game from the main menu: the game screen, at the story. */
    static GameScreen startNewGame() {
        toMenu();
        game.difficulty = 1;
        press(-5);
        waitUntil("game screen", () -> game.battleScreen != null);
        finishLoading();
        return game.battleScreen;
    }

    /** A new game played into stage 1 with the game's keys. */
    static GameScreen newGame() {
        GameScreen s = startNewGame();
        press(-7);                      // skips the story
        frame();
        for (int key : new int[] {-5, -5, -7, -5, -7, -2}) {
            press(key);                 // a name, then the hp row
        }
        // All 30 creation points go to hp; '0' below starts the prologue only once none are left.
        for (int i = 0; i < 30; i++) {
            press(-3);
        }
        press(48);                      // the prologue, skipped
        frame();
        press(-7);
        frame();
        finishStageLoad();
        return s;
    }

    static void closeMenus(GameScreen s) {
        // The flags change together, under the same lock as the other state changes here.
        synchronized (paintLock) {
            s.skillMenuOpen = false;
            s.menuOpen = false;
            s.subStateFlag = false;
            s.skillDone = false;
            game.inMenu = false;
            game.inMenuAction = false;
            GameCanvas.gameOver = false;
        }
    }

    static void takeControl(GameScreen s) {
        runUntil("control after the stage dialog", s, 800, () -> s.playerControlEnabled);
    }

    /** A running stage under control (stage 1 if asked), through a new game if needed. */
    static GameScreen play(boolean stage1) {
        // The running stage is reused only if it is at play, has a hero, shows no dialog and is on
        // stage 1 when that is asked; otherwise a new game starts.
        if (game.scene != 1 || game.subScene != 0 || game.battleScreen == null
                || game.battleScreen.hero == null || game.inDialog || (stage1 && game.level != 1)) {
            newGame();
        }
        GameScreen s = game.battleScreen;
        closeMenus(s);
        takeControl(s);
        return s;
    }

    /** Starts a level as the camp's main battle does (GameScreen2, row 0), minus its gate. */
    static void load(GameScreen s, int level) {
        synchronized (paintLock) {
            game.level = level;
            game.loadScreenImages();
            s.scrollX = 0;
            s.bossStage = false;
            s.stageComplete = true;
            s.playerControlEnabled = false;
            s.frameCounter = 0;
            s.panelY = 320;
            s.cutscene = null;
            game.inMenuAction = false;
            game.progress = 0;
            game.subScene = 0;
            game.inDialog = true;
            // Setting inBattle with progress 0 starts the level load, which finishStageLoad waits
            // out.
            game.inBattle = true;
        }
        finishStageLoad();
    }

    static void awaitCamp(GameScreen s) {
        assertEquals(1, game.subScene);
        waitUntil("camp screen", () -> s.cutscene != null);
        finishLoading();
    }

    /**
     * Rows are matched on their third field; the first match wins.
     */
    static int[] row(GameScreen s, int kind) {
        for (int[] r : s.stageView.mapData) {
            if (r[2] == kind) {
                return r;
            }
        }
        throw new AssertionError("no map row of kind " + kind);
    }

    /** Puts the hero's feet on the level's exit row, the view scrolled to the end. */
    static void toExit(GameScreen s) {
        int[] exit = row(s, -30);
        synchronized (paintLock) {
            s.scrollX = s.scrollOffset;
            s.hero.setX(exit[0] + exit[3] + s.scrollX);
            // The hero's feet lie 14 below getY, so they land on the exit row's bottom edge.
            s.hero.setY(exit[1] + exit[4] - 14);
        }
    }

    /**
     * Sets a timed level's countdown to its last tick; it ticks every 20 of the frame thread's
     * frames, so frames are drawn in real time until the level is finished.
     */
    static void endTimer(GameScreen s) throws InterruptedException {
        set(s.stageView, "timer", 1);
        long end = System.currentTimeMillis() + 5000;
        while (!s.stageView.levelFinished) {
            assertTrue("the timer does not run out", System.currentTimeMillis() < end);
            frame();
            // The short sleep gives the frame thread real time to reach its next tick.
            Thread.sleep(1);
        }
    }

    // ---- tests ----

    @Test
    public void newGameTellsTheStoryCreatesTheHeroAndLoadsStage1() {
        GameScreen s = startNewGame();
        assertEquals(-2, game.subScene);
        runUntil("the story ends by itself", s, 300, () -> game.subScene == -1);
        // surname: column 2, row 2 of the 7 x 4 grid; given name: the first two of the 7 x 5 grid
        for (int key : new int[] {-5, -4, -2, -5, -7, -5, -4, -5, -7}) {
            press(key);
        }
        // Grid index = (row - 1) x 7 + (column - 1): (2 - 1) x 7 + (2 - 1) = 8.
        assertEquals(8, game.surnameIndex);
        assertEquals(0, game.givenNameIndex);
        assertEquals(1, game.secondGivenNameIndex);
        // 29 of the 30 points, one left for the reminder check.
        int[] spend = {10, 5, 10, 4};
        for (int row = 0; row < 4; row++) {
            press(-2);
            for (int i = 0; i < spend[row]; i++) {
                press(-3);
            }
        }
        press(48);                      // one point left: the reminder, no prologue
        frames(5);
        assertFalse((Boolean) get(s, "prologueStarted"));
        // -5 closes the reminder; -3 then puts the last point on defence, the row still selected.
        press(-5);
        press(-3);
        press(48);
        frames(20);
        assertTrue((Boolean) get(s, "prologueStarted"));
        press(-7);                      // skips the prologue
        frame();
        assertEquals(0, game.subScene);
        // Bases 10, 10, 10 and 0 plus the points: 20, 15, 20 and 4 + 1 = 5.
        assertArrayEquals(new int[] {20, 15, 20, 5, 0, 0, 0}, java.util.Arrays.copyOf(game.stats, 7));
        finishStageLoad();
        assertEquals(1, game.level);
        // 200 = 20 x 10 hp and 75 = 15 x 5 energy, as asserted.
        assertEquals(200, s.hero.getMaxHp());
        assertEquals(75, s.hero.getMaxEnergy());
        assertEquals(20, s.hero.getAttackPower());
        assertEquals(5, s.hero.getDefense());
        for (Enemy2 m : s.monsters) {
            assertNotNull(m);           // stage 1's five soldiers
        }
        frames(10);
    }

    @Test
    public void aStageEndLeadsToTheNextStageOrTheCamp() throws Exception {
        GameScreen s = play(false);
        game.storyIndex = 7;            // as the camp leaves it before chapter 1
        load(s, 5);
        takeControl(s);
        toExit(s);                      // the exit row within a chapter: the next stage
        frame();
        assertEquals(6, game.level);
        finishStageLoad();
        // Moving on to the next stage within a chapter raised storyIndex by one.
        assertEquals(8, game.storyIndex);
        assertNotNull(s.monsters[0]);
        game.storyIndex = 10;
        load(s, 8);                     // a timed stage: closing text, then the camp
        takeControl(s);
        endTimer(s);
        runUntil("camp", s, 1500, () -> game.subScene == 1);
        // The timed stage's end moves level 8 to 9 and storyIndex 10 to 12.
        assertEquals(9, game.level);
        assertEquals(12, game.storyIndex);
        awaitCamp(s);
        frames(3);
    }

    @Test
    public void inGameMenuReachesEveryPageAndReturnsToTheMainMenu() {
        GameScreen s = play(false);
        press(-6);
        assertTrue(game.inMenuAction);
        assertEquals(0, s.menuTab);
        press(-5);                      // continue
        assertFalse(game.inMenuAction);
        press(-6);
        for (int row = 1; row <= 4; row++) {
            press(-2);                  // objectives, promotion, status, general skills
            press(-5);
            assertEquals(row, s.menuTab);
            assertTrue(s.skillMenuOpen);
            frames(2);
            // Only the promotion page (row 2) has sub-entries, five of them.
            for (int entry = 0; row == 2 && entry < 5; entry++) {
                assertEquals(entry, s.subMenuIndex);    // rank, weapon, armour, skill, points
                press(-5);
                assertTrue(s.menuOpen);
                frames(2);
                press(-7);
                assertFalse(s.menuOpen);
                press(-2);
            }
            press(-7);
            assertFalse(s.skillMenuOpen);
        }
        press(-2);                      // sound
        int sound = game.musicState;
        press(-5);
        // The two sound values always add up to 5, so one press toggles them and a second restores
        // the first.
        assertEquals(5 - sound, game.musicState);
        press(-5);
        assertEquals(sound, game.musicState);
        press(-2);                      // back to the main menu
        press(-5);
        // Leaving drops the game screen entirely.
        assertEquals(0, game.scene);
        assertEquals(-2, game.subScene);
        assertNull(game.battleScreen);
        awaitMenu();
    }

    // ---- rules ----

    @Test
    public void creationKeepsStatsWithinTheirBoundsAndThirtyPoints() {
        GameScreen s = startNewGame();
        press(-7);
        frame();
        int[] stat = (int[]) get(s, "statValues");
        press(-2);                      // hp at its base 10 gives no point back
        press(-4);
        assertEquals(10, stat[0]);
        assertEquals(30, get(s, "remainingPoints"));
        press(-1);                      // up past the name row to defence, at 0 neither
        press(-1);
        press(-4);
        assertEquals(0, stat[3]);
        for (int i = 0; i < 31; i++) {  // one more than there is
            press(-3);
        }
        assertEquals(30, stat[3]);
        assertEquals(0, get(s, "remainingPoints"));
        press(-1);
        press(-3);                      // nothing left for attack
        // Attack stays at its base 10 when no points are left.
        assertEquals(10, stat[2]);
        press(-2);
        press(-4);                      // a point given back is there again
        assertEquals(29, stat[3]);
        assertEquals(1, get(s, "remainingPoints"));
    }

    @Test
    public void stage1ExitOpensAfterFourKills() {
        GameScreen s = play(true);
        // Three kills: standing on the exit does nothing and opens no dialog.
        s.selectionCounter = 3;
        toExit(s);
        frames(3);
        assertEquals(1, game.level);
        assertFalse(game.inDialog);
        s.selectionCounter = 4;
        frame();
        assertEquals(2, game.level);
        finishStageLoad();
    }

    @Test
    public void aBoxBlocksUntilItIsBroken() {
        GameScreen s = play(true);
        // With no soldiers, nothing interrupts the walk or the attacks.
        java.util.Arrays.fill(s.monsters, null);
        int[] b = null;
        for (int[] r : s.stageView.mapData) {
            // Field 7 is 0 for an unbroken box and becomes 1 once broken.
            if (b == null && r[2] == -3 && r[0] > 400 && r[1] > 250 && r[7] == 0) {
                b = r;                  // a crate away from the story triggers and fences
            }
        }
        int[] box = b;
        // Puts the box's left edge at x 100.
        s.scrollX = 100 - box[0];
        // soldiers ask in world x: inside the widened box, and just outside it
        assertTrue(s.collidesWith(box, box[0] + s.scrollX, box[1]));
        assertFalse(s.collidesWith(box, box[0] + s.scrollX - 10 - box[5], box[1]));
        // Starts 16 further left than the box's widened left edge.
        int start = 100 - 10 - box[5] - 16;
        s.hero.setX(start);
        s.hero.setY(box[1] - 14);
        hold(-4, 15);
        assertTrue(s.hero.getX() > start);
        assertFalse("walked into the box", s.collidesWith(box, s.hero.getX(), s.hero.getY() + 14));
        runUntil("box broken", s, 400, () -> {
            // '5' is pressed only when no combo is running, so every press starts a new attack.
            if (s.hero.getHeroState() < 2) {
                press(-5);
            }
            return box[7] == 1;
        });
        runUntil("combo over", s, 100, () -> s.hero.getHeroState() < 2);
        hold(-4, 20);
        // Getting past x 100, the box's left edge, shows that the broken box no longer blocks.
        assertTrue("the broken box still blocks", s.hero.getX() > 100);
    }

    @Test
    public void promotionIsPaidWithMerit() {
        GameScreen s = play(false);
        BattleController h = s.hero;
        // Merit is the hero's gold; this empties it.
        h.addGoldWithRate(-h.getGold());
        for (int key : new int[] {-6, -2, -2, -5, -5}) {
            press(key);                 // menu, promotion, rank
        }
        hold(53, 30);                   // no merit: nothing moves
        assertEquals(0, h.rankProgress);
        h.addGold(600);
        hold(53, 60);                   // too little: all of it goes in, no rank
        assertEquals(0, h.getGold());
        assertEquals(600, h.rankProgress);
        assertEquals(0, h.getRank());
        // 600 already put in and 1000 more: rank 1 takes 400 of the new 1000, so 600 comes back.
        h.addGold(1000);
        key(53, true);
        runUntil("rank 1 for 1000 merit", s, 300, () -> h.getRank() == 1);
        key(53, false);
        assertEquals(600, h.getGold());  // the rest is paid back
        int points = h.getStatPoints();
        press(-5);                      // closing the popup grants 20 stat points
        assertEquals(points + 20, h.getStatPoints());
        for (int key : new int[] {-7, -2, -2, -2, -2, -5}) {
            press(key);                 // the stat points page
        }
        int hp = h.getMaxHp();
        // One stat point gives 10 max hp.
        press(-3);
        assertEquals(hp + 10, h.getMaxHp());
        assertEquals(points + 19, h.getStatPoints());
        press(-7);                      // confirmed: it cannot be taken back
        press(-5);
        press(-4);
        assertEquals(hp + 10, h.getMaxHp());
    }
}
