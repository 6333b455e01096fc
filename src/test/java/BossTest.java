import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: each boss is fought and beaten through the hero's attacks (a JVM of its own: four stages load). */
public class BossTest extends GameHarness {

    /** A sturdy hero: 1000 HP, attack 100, defence 20. */
    static final int[] STRONG = {100, 20, 100, 20, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0};

    /** Frames a fight may take (about ten times what one takes: 180-450), and a wall-clock net in case frames stop. */
    static final int FIGHT_FRAMES = 4000;
    static final long FIGHT_MILLIS = 120000;

    @BeforeClass
    public static void setUp() throws Exception {
        startMidlet();
    }

    /**
     * Draws frames (the game's own thread draws too) until done holds; fails after the given
     * number of frames drawn here, so a loaded machine only makes it slower, not failing.
     */
    static void framesUntil(String what, int maxFrames, BooleanSupplier done) {
        long end = System.currentTimeMillis() + FIGHT_MILLIS;
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out waiting for " + what, i < maxFrames && System.currentTimeMillis() < end);
            frame();
        }
    }

    /** The kill pays the boss's merit, counted in over the next frames. */
    static void paid() {
        framesUntil("merit paid", 200, () -> BattleTest.w.hero.getGold() > 0);
    }

    /**
     * BattleTest.fight paced by frames instead of the wall clock: the hero closes in off the
     * boss's row, steps onto it only to strike, and attacks with 5 while the boss is in reach.
     * Its HP is kept full, so the boss's blows (480 in the second form) cost only time.
     */
    static void beat(String what, BooleanSupplier done, IntSupplier x, IntSupplier feetY, BooleanSupplier inReach) {
        long end = System.currentTimeMillis() + FIGHT_MILLIS;
        for (int n = 0; !done.getAsBoolean(); n += 2) {
            assertTrue(what + " beaten in time", n < FIGHT_FRAMES && System.currentTimeMillis() < end);
            GameScreen w = BattleTest.w;
            BattleController h = w.hero;
            synchronized (paintLock) {
                h.setHp(h.getMaxHp());
            }
            if (!w.playerControlEnabled) { // a story dialog on the way: page it with 5
                key(53);
                frames(2);
                continue;
            }
            int dx = x.getAsInt() + w.scrollX - h.getX();
            int dy = feetY.getAsInt() - (h.getY() + 12);
            int step = 0;
            if (inReach.getAsBoolean()) {
                key(53);
            } else if (h.getHeroState() < 2) {
                boolean placed = Math.abs(dx) <= 36 && Math.abs(dx) >= 8;
                if (!placed && Math.abs(dy) <= 12) {
                    // off its row while closing in: away from it where the walk area (feet 185-312)
                    // leaves room to get 13 px away, else across it (checking the hero's own y
                    // instead made him sway at the bottom edge under a boss low on the ground)
                    int feet = feetY.getAsInt();
                    boolean up = dy > 0 ? feet >= 200 : feet > 296;
                    step = up ? -1 : -2;
                } else if (placed) {
                    step = Math.abs(dy) > 4 ? (dy < 0 ? -1 : -2) : (dx < 0 ? -3 : -4); // onto its row, turned to it
                } else {
                    step = dx < 0 ? -3 : -4;
                }
            }
            if (step != 0) {
                key(step, true);
            }
            frames(2);
            if (step != 0) {
                key(step, false);
            }
        }
    }

    @Test
    public void job08EachBossIsFoughtAndBeaten() throws Exception {
        // stage 4: BossEnemy (its health lowered to keep it short)
        BattleTest.startLevel(4, STRONG, false);
        BossEnemy minion = BattleTest.w.minion;
        set(minion, "health", 1);
        beat("BossEnemy", () -> minion.dead, () -> minion.posX, () -> minion.posY, () -> minion.defeated);
        paid();
        // stage 7: Boss2
        BattleTest.startLevel(7, STRONG, false);
        Boss2 guard = BattleTest.w.guard;
        set(guard, "maxHealth", 1); // its remaining health; 5 parts break first, 100 damage each
        beat("Boss2", () -> guard.defeated, () -> guard.posX, () -> guard.posY, () -> guard.visible);
        paid();
        // stage 16: Boss
        BattleTest.startLevel(16, STRONG, false);
        Boss officer = BattleTest.w.officer;
        set(officer, "hp", 1);
        beat("Boss", () -> officer.ss, () -> officer.x, () -> officer.y, () -> officer.visible);
        paid();
        // stage 23: BossEnemy2, whose phases each take 100 damage before its health drops
        BattleTest.startLevel(23, STRONG, false);
        BossEnemy2 warlord = BattleTest.w.warlord;
        warlord.health = 1;
        beat("BossEnemy2", () -> warlord.dead, () -> warlord.posX, () -> warlord.posY, () -> warlord.active);
        paid();
        // it rises again in its second form with 50000 health (the fight pages the dialog after the rise)
        framesUntil("second form", 600, () -> warlord.stillMode && !warlord.dead);
        assertEquals(50000, warlord.maxHealth);
        set(warlord, "health", 1);
        beat("BossEnemy2 again", () -> warlord.dead, () -> warlord.posX, () -> warlord.posY, () -> warlord.active);
    }
}
