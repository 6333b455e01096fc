import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every level loads from its map and can end. The whole game is played through in one
 * run with StageTest's helpers: exit levels end at their exit row once what it waits for is
 * killed, boss levels when the boss dies, timed levels when their timer (set to 1) runs out;
 * after a camp the next level starts as the camp's main battle starts it.
 */
public class LevelsTest extends GameHarness {

    @BeforeClass
    public static void setUp() throws Exception {
        startMidlet();
    }

    private static final int[] BOSS_LEVELS = {4, 7, 11, 16, 19};
    private static final int[] TIMED_LEVELS = {8, 12, 20};

    private static boolean in(int level, int[] levels) {
        for (int l : levels) {
            if (l == level) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls the boss into view and empties the field its update reads for its health; the boss
     * then finds itself dead.
     */
    private static void kill(GameScreen s, Object boss) {
        // Setting scrollX to scrollOffset brings the boss into view.
        s.scrollX = s.scrollOffset;
        set(boss, boss instanceof BossEnemy ? "health" : "barWidth", 0);
    }

    /** Kills a soldier where the hero can see it, so that its death plays. */
    private static void kill(GameScreen s, Enemy2 m) {
        synchronized (paintLock) {
            // Both fields change under the paint lock, so no frame sees the soldier moved but
            // still alive.
            m.posX = 120 - s.scrollX;
            m.health = 0;
        }
    }

    @Test
    public void everyLevelLoadsFromItsMapAndEnds() throws Exception {
        GameScreen s = StageTest.newGame();
        // Level 23 ends the game and returns from inside the loop.
        for (int level = 1; level <= 23; level++) {
            final int current = level;
            String at = "level " + level;
            assertEquals(at, level, game.level);
            assertEquals(at, 0, game.subScene);
            assertTrue(at + ": no map", s.stageView.mapData.length > 0);
            StageTest.row(s, -1);       // the hero's row
            StageTest.takeControl(s);
            s.hero.setHp(s.hero.getMaxHp());    // the soldiers have hit it on the way
            if (level == 1) {
                for (Enemy2 m : s.monsters) {
                    kill(s, m);
                }
                // Level 1 ends on its fourth kill, counted in selectionCounter.
                StageTest.runUntil("four kills", s, 300, () -> s.selectionCounter >= 4);
            } else if (level == 3) {
                kill(s, s.monsters[0]);
                StageTest.runUntil(at + ": soldier 0 gone", s, 300, () -> s.monsters[0] == null);
            } else if (level == 14) {
                kill(s, s.guard);
                StageTest.runUntil(at + ": guard beaten", s, 300, () -> s.guard.defeated);
            } else if (level == 23) {
                kill(s, s.warlord);
                // The warlord has to be killed twice: the first kill switches it to stillMode.
                StageTest.runUntil(at + ": second form", s, 600, () -> s.warlord.stillMode);
                kill(s, s.warlord);
                StageTest.runUntil(at + ": ending", s, 1000, () -> game.scene == 0);
                // After the ending, subScene is -2 and level goes back to 1.
                assertEquals(-2, game.subScene);
                assertEquals(1, game.level);
                awaitMenu();
                return;
            } else if (in(level, BOSS_LEVELS)) {
                // Level 4's boss is minion; 7 and 11 use guard; 16 and 19 use officer.
                kill(s, level == 4 ? s.minion : level < 16 ? s.guard : s.officer);
            } else if (in(level, TIMED_LEVELS)) {
                StageTest.endTimer(s);
            }
            if (in(level, BOSS_LEVELS) || in(level, TIMED_LEVELS)) {
                // the closing story (a key skips a chapter's) and then the camp
                for (int i = 0; game.subScene == 0; i++) {
                    assertTrue(at + ": no camp", i < 1500);
                    // A chapter transit is skipped with the right soft key; a stage banner is
                    // paged with '5'.
                    if (!s.playerControlEnabled && (Boolean) get(s, "chapterTransit")) {
                        press(-7);
                    } else if (!s.playerControlEnabled && s.showingStageBanner) {
                        press(53);
                    } else {
                        frame();
                    }
                }
                assertEquals(at, level + 1, game.level);
                StageTest.awaitCamp(s);
                StageTest.load(s, level + 1);
            } else {
                StageTest.toExit(s);
                StageTest.runUntil(at + ": exit", s, 5, () -> game.level == current + 1);
                // The next stage's loading screen is up.
                assertTrue(game.inDialog);
                StageTest.finishStageLoad();
            }
        }
    }
}
