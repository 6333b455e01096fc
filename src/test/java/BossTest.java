import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: each boss is fought and beaten through the hero's attacks (a JVM of its own: four stages load). */
public class BossTest extends GameHarness {

    /** A sturdy hero: 1000 HP, attack 100, defence 20. */
    static final int[] STRONG = {100, 20, 100, 20, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0};

    /** Frames a fight may take (about ten times what one takes: 180-450). */
    static final int FIGHT_FRAMES = 4000;

    @BeforeClass
    public static void setUp() throws Exception {
        startMidlet();
    }

    /** The kill pays the boss's merit, counted in over the next frames. */
    static void paid() {
        BattleTest.until("merit paid", 200, () -> BattleTest.w.hero.getGold() > 0);
    }

    /**
     * BattleTest.fight off the boss's row (the boss strikes along it), with the hero's HP kept
     * full each frame, so the boss's blows (480 in the second form) cost only time.
     */
    static void beat(String what, BooleanSupplier done, IntSupplier x, IntSupplier feetY, BooleanSupplier inReach) {
        BattleTest.fight(what, FIGHT_FRAMES, done, x, feetY, inReach, true,
                () -> BattleTest.w.hero.setHp(BattleTest.w.hero.getMaxHp()));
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
        BattleTest.until("second form", 600, () -> warlord.stillMode && !warlord.dead);
        assertEquals(50000, warlord.maxHealth);
        set(warlord, "health", 1);
        beat("BossEnemy2 again", () -> warlord.dead, () -> warlord.posX, () -> warlord.posY, () -> warlord.active);
    }
}
