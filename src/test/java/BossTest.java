import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each boss is fought and beaten through the hero's attacks (a JVM of its own: four stages load). */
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
        // STRONG starts with merit 0, so any merit means the kill paid.
        BattleTest.until("merit paid", 200, () -> BattleTest.w.hero.getGold() > 0);
    }

    /**
     * BattleTest.fight off the boss's row (the boss strikes along it), with the hero's HP kept
     * full each frame, so the boss's blows (480 in the second form) cost only time.
     */
    static void beat(String what, BooleanSupplier done, IntSupplier x, IntSupplier feetY, BooleanSupplier inReach) {
        // offRow true, because bosses strike along their row.
        BattleTest.fight(what, FIGHT_FRAMES, done, x, feetY, inReach, true,
                () -> BattleTest.w.hero.setHp(BattleTest.w.hero.getMaxHp()));
    }

    @Test
    public void eachBossIsFoughtAndBeaten() throws Exception {
        // stage 4: BossEnemy (its health lowered to keep it short)
        BattleTest.startLevel(4, STRONG, false);
        BossEnemy minion = BattleTest.w.minion;
        set(minion, "health", 1);
        beat("BossEnemy", () -> minion.dead, () -> minion.posX, () -> minion.posY, () -> minion.inReach);
        paid();
        // stage 7: Boss2
        BattleTest.startLevel(7, STRONG, false);
        Boss2 guard = BattleTest.w.guard;
        set(guard, "maxHealth", 1); // its remaining health; 5 parts break first, 100 damage each
        beat("Boss2", () -> guard.defeated, () -> guard.posX, () -> guard.posY, () -> guard.visible);
        // fallen while it walked left, with the hero off its row: it walks no more and its death action plays out
        BattleTest.w.hero.moveBy(0, guard.posY > 250 ? -30 : 30);
        set(guard, "action", 3);
        BattleTest.until("Boss2's death action ends", 200, () -> (Boolean) get(guard, "finished"));
        // Its body ends on action 5.
        assertEquals(5, ((Sprite) get(guard, "body")).getAction());
        paid();
        // stage 16: Boss
        BattleTest.startLevel(16, STRONG, false);
        Boss officer = BattleTest.w.officer;
        int full = (Integer) get(officer, "hp");
        beat("a hit on Boss", () -> (Integer) get(officer, "hp") < full, () -> officer.x, () -> officer.y, () -> officer.visible);
        // a cut takes the hero's attack once, and the bar shows what is left
        assertEquals(full - 100, get(officer, "hp"));
        // The bar is 182 px full. With full 1000, 900 left is 900 * 182 / 1000 = 163 px.
        assertEquals((full - 100) * 182 / full, get(officer, "barWidth"));
        set(officer, "hp", 1);
        beat("Boss", () -> officer.dead, () -> officer.x, () -> officer.y, () -> officer.visible);
        paid();
        // stage 23: BossEnemy2, whose phases each take 100 damage before its health drops
        BattleTest.startLevel(23, STRONG, false);
        BossEnemy2 warlord = BattleTest.w.warlord;
        // Set through the field directly rather than by name.
        warlord.health = 1;
        beat("BossEnemy2", () -> warlord.dead, () -> warlord.posX, () -> warlord.posY, () -> warlord.active);
        paid();
        // it rises again in its second form with 50000 health (the fight pages the dialog after the rise)
        BattleTest.until("second form", 600, () -> warlord.stillMode && !warlord.dead);
        assertEquals(50000, warlord.maxHealth);
        set(warlord, "health", 1);
        beat("BossEnemy2 again", () -> warlord.dead, () -> warlord.posX, () -> warlord.posY, () -> warlord.active);
    }

    @Test
    public void skillBurstReachesTheWarlordBeyondTheBlade() throws Exception {
        BattleTest.startLevel(23, STRONG, false);
        GameScreen w = BattleTest.w;
        BossEnemy2 warlord = w.warlord;
        BattleController h = w.hero;
        BattleTest.idle();
        synchronized (paintLock) {
            hold(-4, 1); // facing right
            // 80 px left of it on its feet line: past the blade (20 +- 32 px), inside skill 1's
            // burst (50 px ahead, 100 px each way)
            h.moveBy(warlord.posX + w.scrollX - 80 - h.getX(), warlord.posY - 12 - h.getY());
            h.setEnergy(h.getMaxEnergy());
            key(57);
            key(-5);
            BattleTest.until("the burst hits", 300, () -> (Integer) get(warlord, "damageNumber") == 110);
        }
    }
}
