import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** Stage play, death and the hero's rules, on stage 4 driven by the game's threads. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends GameHarness {

    /**
     * The battle screen of the stage last started; BossTest reads it too.
     */
    static GameScreen w;

    @BeforeClass
    public static void setUp() throws Exception {
        startMidlet();
    }

    // ---- helpers shared by BattleTest and BossTest ----

    /** Frames a soldier fight may take: the 90 s it once had, at 0.25 ms a frame (one takes 20-200). */
    static final int FIGHT_FRAMES = 400000;

    /**
     * Holds a key until the condition holds (pressed again when a hit stopped the walk). The test
     * draws the frames itself while it holds the paint lock, so the game moves on only frame by
     * frame and each frame is checked: no wall clock, no frame missed under load.
     */
    static void hold(int code, String what, BooleanSupplier c) {
        synchronized (paintLock) {
            try {
                for (int i = 0; !c.getAsBoolean(); i++) {
                    assertTrue("timed out: " + what, i < 1000);
                    // The key is pressed again only while the hero stands (state 0), so a walk
                    // already under way is not restarted.
                    if (w.hero.getHeroState() == 0) {
                        key(code, true);
                    }
                    frame();
                }
            } finally {
                // Released even when an assertion fails, so the next test does not start with the
                // key held.
                key(code, false);
            }
        }
    }

    /** Draws frames (the game's own paint waits meanwhile) until the condition holds, at most max. */
    static void until(String what, int max, BooleanSupplier c) {
        synchronized (paintLock) {
            for (int i = 0; !c.getAsBoolean(); i++) {
                assertTrue("timed out waiting for " + what, i < max);
                frame();
            }
        }
    }

    /** The map row of the given kind and slot (rows are re-sorted by depth while drawing). */
    static int[] row(int kind, int slot) {
        // Rows are found by kind and slot, not by position, because drawing reorders them.
        for (int[] r : w.stageView.mapData) {
            if (r[2] == kind && r[8] == slot) {
                return r;
            }
        }
        throw new AssertionError("no row " + kind);
    }

    /** Moves start only from standing or walking (hero action below 2). */
    static void idle() {
        until("hero idle", 300, () -> w.hero.getHeroState() < 2);
    }

    /**
     * Plays the hero against one target as a player would: step towards the target's feet line
     * and side, and attack with 5 (again in time chains the combo) while it stands in reach.
     * offRow: close in off the target's row, and step onto it only to strike (bosses strike along
     * their row). The test draws the frames itself under the paint lock (the game's paint waits),
     * so done and tick (what the caller keeps up) see every frame and no wall clock decides;
     * fails after maxFrames frames, or after 120 s as a net in case frames crawl.
     */
    static void fight(String what, int maxFrames, BooleanSupplier done, IntSupplier x, IntSupplier feetY,
            BooleanSupplier inReach, boolean offRow, Runnable tick) {
        long end = System.currentTimeMillis() + 120000;
        synchronized (paintLock) {
            tick.run(); // kept up from the start
            int n = 0;
            while (!done.getAsBoolean()) {
                assertTrue(what + " beaten in time", n < maxFrames && System.currentTimeMillis() < end);
                BattleController h = w.hero;
                int step = 0;
                // While a dialog holds the hero, 5 pages it; in reach, 5 strikes.
                if (!w.playerControlEnabled || inReach.getAsBoolean()) {
                    key(53); // pages a story dialog on the way, or strikes
                } else if (h.getHeroState() < 2) {
                    // The target's x is shifted by scrollX into the hero's coordinates.
                    int dx = x.getAsInt() + w.scrollX - h.getX();
                    // The hero's feet lie 12 px below his y. For hero y 200 and target feet 230,
                    // dy is 18 and the hero steps down.
                    int dy = feetY.getAsInt() - (h.getY() + 12);
                    // 8-36 px apart on x is close enough to strike without standing on the target.
                    boolean placed = Math.abs(dx) <= 36 && Math.abs(dx) >= 8;
                    if (!placed && offRow && Math.abs(dy) <= 12) {
                        // off its row while closing in: away from it where the walk area (feet 185-312)
                        // leaves room to get 13 px away, else across it (deciding from the hero's own
                        // y made him sway at the bottom edge under a target low on the ground)
                        int feet = feetY.getAsInt();
                        boolean up = dy > 0 ? feet >= 200 : feet > 296;
                        step = up ? -1 : -2;
                    } else if (placed || !offRow && Math.abs(dy) > 4) {
                        // Key codes: -1 up, -2 down, -3 left, -4 right.
                        step = Math.abs(dy) > 4 ? (dy < 0 ? -1 : -2) : (dx < 0 ? -3 : -4); // onto its row, turned to it
                    } else {
                        step = dx < 0 ? -3 : -4;
                    }
                }
                if (step != 0) {
                    key(step, true);
                }
                // Two frames per decision, each checked by tick. n counts frames for maxFrames.
                for (int i = 0; i < 2 && !done.getAsBoolean(); i++, n++) {
                    frame();
                    tick.run();
                }
                if (step != 0) {
                    // Released after each decision, so the next decision presses afresh.
                    key(step, false);
                }
            }
        }
    }

    static int hp() { return (Integer) get(w.hero, "hp"); }

    static int energy() { return (Integer) get(w.hero, "energy"); }

    /**
     * Enters stage play at the given level the way the camp's main battle does: the battle
     * screen is built, then the run loop loads the level while the loading screen shows; a key
     * closes it at 100%. stats as the character creation leaves them (hp, energy, attack, defence).
     */
    static void startLevel(int level, int[] stats) throws InterruptedException {
        startLevel(level, stats, true);
    }

    /** opening false: straight into play, as the battle screen starts a level above 1. */
    static void startLevel(int level, int[] stats, boolean opening) throws InterruptedException {
        synchronized (paintLock) { // not while the event thread paints the stage
            game.loadScreenImages();
            game.progress = 0;
            game.inDialog = true; // the stage is no longer drawn
        }
        Thread.sleep(100);
        synchronized (paintLock) {
            if (game.battleScreen != null) {
                game.battleScreen.hero = null; // a fresh hero from game.stats
            }
            System.arraycopy(stats, 0, game.stats, 0, stats.length);
            // plainStage compares by reference, so only the PLAIN array itself counts as plain.
            loaded = stats;
            game.level = level;
            game.subScene = 0;
            game.inBattle = true;
            game.scene = 1;
        }
        // the run thread loads: generous limits, as safety nets only
        waitUntil("battle screen", 60000, () -> game.battleScreen != null && game.battleScreen.stageView != null && !game.inBattle);
        w = game.battleScreen;
        // as the camp's main battle leaves it: the stage opens with its dialog
        synchronized (paintLock) {
            w.scrollX = 0;
            w.bossStage = false;
            // opening true leaves the stage's opening dialog to run; false gives control at once.
            w.stageComplete = opening;
            w.showingStageBanner = false;
            w.playerControlEnabled = !opening;
            w.panelY = 320;
        }
        // An existing screen whose hero was cleared above loads the level again to build the new
        // hero.
        if (w.hero == null) {
            game.progress = 0;
            game.inBattle = true;
            waitUntil("level " + level, 60000, () -> !game.inBattle && w.hero != null);
        }
        waitUntil("100%", 60000, () -> game.loadValue >= 100);
        // -5 closes the loading screen at 100%.
        key(-5);
        assertFalse(game.inDialog);
        skipDialog();
    }

    /** Pages a stage dialog with 5 until the hero may move again. */
    static void skipDialog() {
        synchronized (paintLock) {
            // At most 500 pages, two frames each.
            for (int i = 0; !w.playerControlEnabled; i++) {
                assertTrue("dialog ends", i < 500);
                key(53);
                frame();
                frame();
            }
        }
    }

    /** hp, energy, attack, defence, weapon, armour, points, potions, teas, rage level, rage, merit, skills. */
    static final int[] STATS = {30, 10, 50, 5, 0, 0, 0, 10, 10, 1, 0, 0, 1, 0, 0, 0, 0, 0};

    /** Defence 0, attack 10, no rage level: the rule tests share one stage 4. */
    static final int[] PLAIN = {30, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0};

    /** The stats of the stage last started. */
    static int[] loaded;

    static void plainStage() throws InterruptedException {
        // Restarts when other stats were loaded, the hero is gone, or a death left gameOver set.
        if (loaded != PLAIN || w.hero == null || GameCanvas.gameOver) {
            startLevel(4, PLAIN);
        }
        idle();
    }

    /** The soldier that guards the stage 4 start walks up once the hero comes within 100 px. */
    static Enemy2 nearSoldier() throws InterruptedException {
        plainStage();
        // The soldier killed by an earlier test means a fresh stage.
        if (w.monsters[0] == null || w.monsters[0].dead) {
            startLevel(4, PLAIN);
        }
        Enemy2 soldier = w.monsters[0];
        // Screen x 165 brings the soldier's 100 px sight onto the hero.
        hold(-4, "in the soldier's sight", () -> w.hero.getX() - w.scrollX >= 165);
        skipDialog();
        return soldier;
    }

    /**
     * Stands the hero in the soldier's reach (its feet on the soldier's hit row, posY + hitY, and
     * within 32 px) without striking, until one of its blows lands; returns the HP that blow took.
     * The hero never steps below y 240, so the trap (feet 262-278 at x 218-262) cannot hit it
     * (a knockdown only slides it sideways): a soldier below that row is waited for, and a hero
     * below it leaves the trap's columns before it walks up. Frames are drawn here, one at a
     * time, so a chained second blow is never added to the first.
     */
    static int struck(Enemy2 soldier) {
        BattleController h = w.hero;
        int[] trap = row(-4, 0);
        synchronized (paintLock) {
            int before = hp();
            for (int i = 0; hp() == before; i++) {
                assertTrue("a soldier's hit in time", i < 10000);
                if (!w.playerControlEnabled) { // a story dialog on the way: page it with 5
                    key(53);
                    frame();
                    continue;
                }
                int dx = soldier.posX + w.scrollX - h.getX();
                // Aims the hero's feet (y + 12) at the soldier's hit row, with y capped at 240.
                int dy = Math.min(soldier.posY + soldier.hitY - 12, 240) - h.getY();
                int step = 0;
                int trapDx = h.getX() - w.scrollX - trap[0];
                if (h.getHeroState() < 2) {
                    // Below 240 and within 30 px of the trap's x, the hero first walks sideways
                    // out of its columns.
                    if (h.getY() > 240 && Math.abs(trapDx) < 30) {
                        step = trapDx < 0 ? -3 : -4;
                    } else if (Math.abs(dy) > 1) {
                        step = dy < 0 ? -1 : -2;
                    } else if (Math.abs(dx) > 24) {
                        step = dx < 0 ? -3 : -4;
                    }
                }
                if (step != 0) {
                    key(step, true);
                }
                frame();
                if (step != 0) {
                    key(step, false);
                }
                // y + 14 is the point the trap tests.
                assertFalse("on the trap", w.collidesWith(trap, h.getX(), h.getY() + 14));
            }
            return before - hp();
        }
    }

    @Test
    public void heroCComboChainsOnTimeAndFinishesDouble() throws Exception {
        plainStage();
        BattleController h = w.hero;
        StringBuilder seen = new StringBuilder();
        synchronized (paintLock) { // the frames are drawn here: each key lands on the frame meant
            // 5 again within the first frames of the cut is ignored: no chain
            key(53);
            // State 2 is the first cut.
            assertEquals(2, h.getHeroState());
            key(53);
            until("cut ends", 300, () -> h.getHeroState() != 2);
            assertEquals(0, h.getHeroState());
            // pressed after the early frames each stage chains on: 2 3 5 4 6, then back to standing
            idle();
            key(53);
            // Indexed by state: 5 chains once the frame passes this value. In state 2, a press
            // from frame 4 on chains to 3.
            int[] thresholds = {0, 0, 3, 2, 2, 2, 4};
            int state = 2;
            while (state != 0) {
                seen.append(state);
                int s0 = state;
                until("late in " + s0, 300, () -> h.getHeroState() != s0 || h.getFrame() > thresholds[s0]);
                key(53);
                until("next stage", 300, () -> h.getHeroState() != s0);
                state = h.getHeroState();
            }
        }
        assertEquals("23546", seen.toString());
        // hits of the cuts deal the attack, the finisher twice the attack
        Enemy2 soldier = nearSoldier();
        // Held in an array so the tick lambda can update it.
        int[] last = {soldier.health};
        boolean[] hit = new boolean[2];
        fight("combo hits", FIGHT_FRAMES, () -> hit[0] && hit[1] || soldier.dead, () -> soldier.posX,
                () -> soldier.posY + soldier.hitY, () -> soldier.visible, false, () -> {
                    h.setHp(h.getMaxHp()); // not about HP: its blows must not end the fight
                    if (soldier.health < last[0]) {
                        boolean finisher = h.getHeroState() == 6;
                        // PLAIN gives attack 10, so a cut takes 10 and the finisher 20.
                        assertEquals(finisher ? 20 : 10, last[0] - soldier.health);
                        hit[finisher ? 1 : 0] = true;
                        last[0] = soldier.health;
                    }
                }); // every frame seen: two cuts are never taken for one
        assertTrue(hit[0] && hit[1]);
    }

    @Test
    public void heroAStatsChangeWithinCaps() throws Exception {
        plainStage();
        BattleController h = w.hero;
        // merit: paid at once up to 999999, negatives ignored; the rated way pays over frames
        // and takes a loss at once, never below 0
        synchronized (paintLock) { // no frame pays merit in between
            h.addGold(999990);
            // 999990 + 100 is capped at 999999.
            h.addGold(100);
            assertEquals(999999, h.getGold());
            h.addGold(-5);
            assertEquals(999999, h.getGold());
            // A loss through the rated way applies at once and stops at 0.
            h.addGoldWithRate(-2000000);
            assertEquals(0, h.getGold());
            h.addGoldWithRate(23);
            assertEquals(0, h.getGold());
        }
        // The rated 23 is counted in over the following frames.
        until("merit counted in", 100, () -> h.getGold() == 23);
        assertEquals(23, game.stats[11]);
        // potions stop at 99
        h.addHpPotions(200, 0);
        assertEquals(99, h.getHpPotions());
        assertEquals(99, game.stats[7]);
        // a bigger maximum lowers the HP bar's share
        h.changeMaxHp(100, 0);
        // PLAIN's HP stat 30 gives 300 max HP, and 100 more makes 400.
        assertEquals(400, h.getMaxHp());
        assertEquals(75, w.maxHp);
        // no tea left: 3 does nothing; too little energy: the skill is not cast
        synchronized (paintLock) {
            h.setEnergy(10);
            // 3 (code 51) drinks tea, 9 (code 57) opens the skill picker, and -5 confirms. With 10
            // energy the skill is refused and the picker stays open.
            key(51);
            key(57);
            key(-5);
            assertTrue(game.inMenuAction);
            assertTrue(h.getHeroState() < 2);
            // -7 closes the picker.
            key(-7);
            assertFalse(game.inMenuAction);
            frames(10);
        }
        assertEquals(10, energy());
        assertEquals(0, h.getEnergyPotions());
    }

    @Test
    public void heroBRageBecomesLevelsUpToThree() throws Exception {
        plainStage();
        BattleController h = w.hero;
        // 0 with no rage level does nothing
        synchronized (paintLock) { // the frames are drawn here: the bar is read before one converts it
            // 0 (code 48) is the rage special.
            key(48);
            frames(5);
            assertTrue(h.getHeroState() < 2);
            // rage stops at 100, and each full bar becomes a level
            h.addRage(150);
            assertEquals(100, h.getRage());
            until("level 1", 60, () -> h.getRageLevel() == 1 && h.getRage() == 0);
            h.addRage(100);
            until("level 2", 60, () -> h.getRageLevel() == 2);
            h.addRage(100);
            until("level 3", 60, () -> h.getRageLevel() == 3);
            // at level 3 a full bar stays as a fourth charge, and the special spends it first
            h.addRage(100);
            frames(5);
            assertEquals(3, h.getRageLevel());
            assertEquals(100, h.getRage());
            assertEquals(100, game.stats[10]);
            key(-3); // dash away from the story spot
            key(48);
            until("dash", 100, () -> h.getHeroState() == 9);
            assertEquals(0, h.getRage());
            assertEquals(3, h.getRageLevel());
            idle();
            key(-3);
            key(48);
            until("dash", 100, () -> h.getHeroState() == 9);
        }
        // The first special spent the fourth charge and the second a level, so 3 became 2.
        assertEquals(2, h.getRageLevel());
        assertEquals(2, game.stats[9]);
        idle();
    }

    @Test
    public void heroDDamageTakenIsPowerLessDefenceAtLeastOne() throws Exception {
        loaded = null; // a fresh stage: the combo test leaves the hero anywhere, the trap included
        Enemy2 soldier = nearSoldier();
        BattleController h = w.hero;
        assertEquals(20, get(soldier, "shotPower"));
        h.changeDefense(5, 1); // defence 5
        h.setHp(h.getMaxHp()); // a blow must not kill (earlier tests' blows are not counted)
        // the hero only walks up to the soldier and lets it strike, away from the trap
        assertEquals(15, struck(soldier));
        h.changeDefense(500, 1); // defence above the power still costs 1
        assertEquals(1, struck(soldier));
    }

    @Test
    public void playsAStage() throws Exception {
        startLevel(4, STATS);
        BattleController h = w.hero;
        // The HP stat 30 gives 300 max HP.
        assertEquals(300, h.getMaxHp());
        // moving: up to the row of the first crate, then right towards it (x 150, y 200)
        int y0 = h.getY();
        hold(-1, "walk up", () -> h.getY() <= 190);
        assertTrue(h.getY() < y0);
        hold(-4, "walk right", () -> h.getX() >= 112);
        // a box: three hits break it and it drops its pick-up (item 0, a potion)
        Actor crate = w.soldiers[0];
        // -5 strikes on every frame until the crate has no hits left.
        until("crate broken", 1000, () -> { key(-5); return crate.getHitsLeft() <= 0; });
        until("pick-up shown", 300, () -> crate.done);
        // Column 7 of a crate's row is 1 once it no longer blocks.
        assertEquals(1, row(-3, 0)[7]); // no longer blocks
        hold(-4, "pick up", () -> !crate.hasItem);
        // 10 potions from STATS plus the one picked up.
        assertEquals(11, h.getHpPotions());
        // item 1: a potion heals 100 over 20 frames
        synchronized (paintLock) { // the frames are drawn here
            h.setHp(100);
            idle();
            key(49);
            assertEquals(10, h.getHpPotions());
            // HP 100 plus 100 healed.
            until("healed", 100, () -> hp() == 200);
            // 9: the general skill picker; 5 casts skill 1 for 30 energy
            key(57);
            assertTrue(game.inMenuAction);
            key(-5);
            // Energy stat 10 gives 50 energy, and the skill costs 30, leaving 20.
            assertEquals(20, energy());
            assertFalse(game.inMenuAction);
            until("skill played", 1000, () -> !h.busy && h.getHeroState() < 2);
            // item 3: tea restores energy up to the maximum
            key(51);
            assertEquals(9, h.getEnergyPotions());
            until("energy back", 100, () -> energy() == 50);
            // 0: the rage special spends a rage level on a glow and a dash
            key(-3);
            key(48);
            until("rage dash", 100, () -> h.getHeroState() == 9);
        }
        assertEquals(0, h.getRageLevel());
        idle();
        // past x 200 the stage's story dialog stops the hero; 5 pages through it
        hold(-4, "story trigger", () -> !w.playerControlEnabled);
        skipDialog();
        // a soldier: the combo damages it until it dies and pays 10 merit
        Enemy2 soldier = w.monsters[0];
        int full = soldier.health;
        int[] least = {hp()};
        fight("soldier", FIGHT_FRAMES, () -> soldier.dead, () -> soldier.posX, () -> soldier.posY + soldier.hitY,
                () -> soldier.visible, false, () -> h.setHp(least[0])); // its blows must not end the fight
        assertTrue(soldier.health < full);
        // This soldier pays 10 merit.
        until("merit paid", 100, () -> h.getGold() == 10);
        // a trap (x 240, y 270) knocks the hero down for 50
        int before = hp();
        // Brings the feet into the trap's row (y 252-260).
        if (h.getY() < 252) {
            hold(-2, "down to the trap's row", () -> h.getY() >= 252);
        } else if (h.getY() > 260) {
            hold(-1, "up to the trap's row", () -> h.getY() <= 260);
        }
        // State 17 is the knockdown.
        hold(h.getX() - w.scrollX < 240 ? -4 : -3, "onto the trap", () -> h.getHeroState() == 17);
        assertTrue(before - hp() >= 50); // (walking onto it from above may already have hit once)
    }

    /** Lets a soldier's blow kill the hero, then waits for the bars to close on the revive offer. */
    static void killed(Enemy2 soldier) {
        // 1 HP, so the next blow kills.
        w.hero.setHp(1);
        struck(soldier); // a soldier's blow, away from the trap
        until("hero killed", 300, () -> w.hero.isDying());
        assertTrue(hp() <= 0);
        until("revive offer", 300, () -> GameCanvas.gameOver && game.inMenu);
        // Item 10 is the revive.
        assertEquals(10, game.menuIndex);
    }

    @Test
    public void reviveOfferedOnDeathAndARefusalEndsTheRun() throws Exception {
        Enemy2 soldier = nearSoldier();
        BattleController h = w.hero;
        // The emulated SMS connection accepts sends, so confirming pays for the revive.
        Connection.setAccepting(true); // paid: the hero stands up in place
        try {
            killed(soldier);
            int x = h.getX();
            key(-5);
            assertFalse(h.isDying());
            assertEquals(h.getMaxHp(), hp());
            assertEquals(x, h.getX());
            assertSame(w, game.battleScreen);
            assertFalse(GameCanvas.gameOver);
        } finally {
            // Restored to refusing so later sends fail again.
            Connection.setAccepting(false);
        }
        killed(soldier);
        int potions = h.getHpPotions();
        key(-5); // buy: the billing stand-in refuses
        assertTrue(h.isDying());
        assertEquals(potions, h.getHpPotions());
        Object music = game.player;
        // The closing notice with item 10 makes ActivationCanvas return to the main menu.
        key(-5); // the refusal notice closes, and the run ends at the main menu
        assertEquals(0, game.scene);
        assertEquals(-2, game.subScene);
        assertNull(game.battleScreen);
        assertNull(w.hero);
        assertNull(w.stageView);
        // The main menu starts a new music player.
        assertNotSame(music, game.player);
        assertFalse(GameCanvas.gameOver);
        GameScreen s = StageTest.newGame(); // and a new game plays from there
        assertEquals(1, game.level);
        assertFalse(s.hero.isDying());
    }
}
