import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: each boss is fought and beaten through the hero's attacks (a JVM of its own: four stages load). */
public class BossTest extends GameHarness {

    /** A sturdy hero: 1000 HP, attack 100, defence 20. */
    static final int[] STRONG = {100, 20, 100, 20, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0};

    @BeforeClass
    public static void setUp() throws Exception {
        startMidlet();
    }

    /** The kill pays the boss's merit, counted in over the next frames. */
    static void paid() throws InterruptedException {
        waitUntil("merit paid", 3000, () -> BattleTest.w.hero.getGold() > 0);
    }

    @Test
    public void job08EachBossIsFoughtAndBeaten() throws Exception {
        // stage 4: BossEnemy (its health lowered to keep it short)
        BattleTest.startLevel(4, STRONG, false);
        BossEnemy minion = BattleTest.w.minion;
        set(minion, "health", 1);
        BattleTest.fight("BossEnemy", () -> minion.dead, () -> minion.posX, () -> minion.posY, () -> minion.defeated, true, () -> { });
        paid();
        // stage 7: Boss2
        BattleTest.startLevel(7, STRONG, false);
        Boss2 guard = BattleTest.w.guard;
        set(guard, "maxHealth", 1); // its remaining health; 5 parts break first, 100 damage each
        BattleTest.fight("Boss2", () -> guard.defeated, () -> guard.posX, () -> guard.posY, () -> guard.visible, true, () -> { });
        paid();
        // stage 16: Boss
        BattleTest.startLevel(16, STRONG, false);
        Boss officer = BattleTest.w.officer;
        set(officer, "hp", 1);
        BattleTest.fight("Boss", () -> officer.ss, () -> officer.x, () -> officer.y, () -> officer.visible, true, () -> { });
        paid();
        // stage 23: BossEnemy2, whose phases each take 100 damage before its health drops
        BattleTest.startLevel(23, STRONG, false);
        BossEnemy2 warlord = BattleTest.w.warlord;
        warlord.health = 1;
        BattleTest.fight("BossEnemy2", () -> warlord.dead, () -> warlord.posX, () -> warlord.posY, () -> warlord.active, true, () -> { });
        paid();
        // it rises again in its second form with 50000 health
        waitUntil("second form", 10000, () -> warlord.stillMode && !warlord.dead);
        assertEquals(50000, warlord.maxHealth);
        warlord.health = 1;
        BattleTest.fight("BossEnemy2 again", () -> warlord.dead, () -> warlord.posX, () -> warlord.posY, () -> warlord.active, true, () -> { });
    }
}
