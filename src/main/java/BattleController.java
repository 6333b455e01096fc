/*
 * Runs the hero of a side-scrolling battle stage. It turns key codes into walking, combo attacks,
 * rage dashes and skill casts, and each frame it drives the hero sprite's action number as a state
 * machine that decides when enemies held by the GameScreen take damage. Reach flags are written
 * into the enemies themselves, first from the hero's facing and then from a skill's area box, and
 * the damage helpers read them on trigger frames. Gold, potions and rage are mirrored into the
 * canvas stats array, HP and energy go to the GameScreen as percentages, and updateMovement
 * handles walking, scrolling and map triggers.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen and stage coordinates meet here. posX and posY are screen positions, while enemies,
 * soldiers and map entries keep stage positions that become screen positions by adding
 * hero.scrollX. Walking right past x 140 lowers scrollX toward hero.scrollOffset, and walking left
 * of x 60 raises it toward 0. Only when scrolling can go no further does the hero itself move on,
 * to the limits 230 and 10.
 */
public final class BattleController {
    // 战斗模式控制器：处理玩家移动、技能与战斗逻辑
    private GameCanvas world;
    /**
     * Holds the enemy groups, scroll offset, map data and HUD percentages that this class reads
     * and writes every frame.
     */
    private GameScreen hero;
    /**
     * The hero body. Its current action number is the state that renderFrame switches on, and its
     * direction (0 right, 2 left) drives the reach tests and the knock-back slide.
     */
    private Sprite playerSprite;
    /**
     * Glow played during action 8. Reaching its frame 13 ends the charge-up.
     */
    private Sprite lightSprite;
    /**
     * Hit flash overlay, played through frames 0 to 4 while needRedraw is set. takeHit turns it
     * according to the hit direction.
     */
    private Sprite hitEffectSprite;
    /**
     * Blood overlay, played through frames 0 to 6. takeHit restarts it at action 0.
     */
    private Sprite bloodEffectSprite;
    /**
     * The two cast-menu backdrop sprites exist only while the menu is open. Key 57 builds them,
     * and both closing and casting drop them.
     */
    private Sprite blastSprite;
    private Sprite blastEchoSprite;
    /**
     * Four sprites built from one tornado sprite for skill slot 4. They are placed around the hero
     * and dropped when the effect ends.
     */
    private Sprite[] tornadoSprites;
    // 玩家坐标
    private int posX;
    private int posY;
    // 走动的速度
    private int moveSpeed = 3;
    /**
     * Vertical step per frame for up and down walking, smaller than the horizontal moveSpeed.
     */
    private int climbSpeed = 2;
    /**
     * Set to ten times the hp argument, so an argument of 12 gives 120 HP, while stats[0] keeps
     * the unscaled argument.
     */
    private int maxHp;
    private int hp;
    /**
     * Five times the e argument, so an argument of 10 gives 50 energy.
     */
    private int maxEnergy;
    private int energy;
    public int[] stats = new int[4]; // 生命、内力、技能威力、技能等级
    private int attackPower;
    private int defense;
    /**
     * Rage bar from 0 to 100. renderFrame converts a full bar into one rageLevel step, and once
     * rageLevel is 3 it keeps the bar at 100.
     */
    private int rage;
    /**
     * Stored rage charges, 0 to 3, saved as stats[9]. A rage move in action 8 spends one level,
     * unless the bar is full at level 3, in which case it spends the bar instead.
     */
    private int rageLevel = 0;
    private boolean invulnerable; // 是否处于无敌状态
    public int invulnerableTimer = 0; // 硬直时间
    private int gold = 0; // 金钱
    private int pendingGold; // 待结算金钱
    /**
     * Loaded from stats[6] and raised by addStatPoints with no upper bound.
     */
    private int statPoints;
    private int weaponLevel = 0;
    private int armorLevel = 0;
    /**
     * Loaded from stats[13] and raised one step at a time by addRank.
     */
    private int rank = 0;
    private int skillCount = 0; // 可用技能栏数量
    // 药品
    private int hpRecoverTimer; // hp恢复计时器
    private int energyRecoverTimer; // energy恢复计时器
    private int[] itemCounts; // 生命药品、内力药品
    // 额外属性
    // Merit already poured into each camp upgrade bar, kept across saves as stats 14 to 17.
    public int rankProgress;
    public int weaponProgress;
    public int armorProgress;
    public int skillProgress;
    /**
     * Shared counter. The dash (action 9) uses it both as its step number and as the pixels moved
     * that frame. The rage combo states 10, 11 and 13 use it to count animation loops.
     */
    private int stepCounter;
    /**
     * Set by a late press of attack during combo states 2 to 6. When the current step ends, the
     * combo chains to the next step instead of returning to idle.
     */
    private boolean chargeReady;
    /**
     * Counts hit-stun frames in action 16. After six of them the hero leaves the stun.
     */
    private int flipCounter;
    /**
     * Counts repeated hits. takeHit knocks the hero down on the fifth, and getting up from the
     * knock-down resets the count to 0.
     */
    private int hitCount;
    /**
     * Either 0 or 1 pixel, added to the drawn x and flipped on each stun frame so the hero shakes
     * sideways.
     */
    private int flipPhase;
    /**
     * Tells renderFrame to draw the hit and blood overlays. Only states 16 and 17 set it, and they
     * do so on every frame.
     */
    private boolean needRedraw;
    public boolean castMenuOpen;
    /**
     * Knock-back slide distance in action 17, counted down by one per frame from 10. The first
     * slide step is therefore 9, and the whole slide covers at most 9 + 8 + ... + 0 = 45 pixels.
     * It is reset to 10 when the hero gets up.
     */
    private int decayStep = 10;
    /**
     * Set at the end of the death animation. From then on renderFrame stops advancing the hero's
     * animation, invulnerability countdown and potion recovery.
     */
    private boolean dying;
    /**
     * False while hit stun lasts, and reported by canAct().
     */
    private boolean canAct = true;
    private boolean knockedBack;
    /**
     * Results of a dash. hitting means the dash met an enemy or a blocking map entry, and
     * knockedBack means it was a map entry. Only an enemy contact leads on to the rage combo.
     */
    private boolean hitting;
    // 玩家移动方向1为上2为下3为左4为右
    private int moveDir = 0;
    private Image descImage;
    // 技能消耗
    private int[] energyCosts = {30, 40, 60, 100, 150};
    /**
     * Image drawn in front of the hero during a skill-2 dash, picked by facing. It is cleared when
     * the dash ends.
     */
    private Image projectileImage;
    /**
     * Effect sprite for skill slots 1, 3 and 5. Slot 3 replays it further ahead, and each slot
     * drops it when its effect ends.
     */
    private Sprite attackSprite;
    /**
     * 1-based skill choice in the cast menu, cycled within 1 to skillCount.
     */
    private int skillSlot = 1;
    private int iconX;
    /**
     * Cast-menu opening animation. panelHeight grows by 15 and iconX by 20 each frame until the
     * bars reach 90, so the portrait ends at x 120 after six frames.
     */
    private int panelHeight;
    /**
     * True from a skill cast until its effect finishes. It switches actions 3, 4, 6, 8 and 9 from
     * melee behaviour to skill behaviour, and it stops key 57 from reopening the cast menu.
     */
    public boolean busy = false;
    /**
     * Turned on by a wind-up frame of the skill animation, and read at the end of renderFrame to
     * run the effect for skillSlot.
     */
    private boolean skillActive;
    /**
     * Where the skill effect was placed. Skill 3 moves spawnX 25 pixels forward for each repeat.
     */
    private int spawnX;
    private int spawnY;
    /**
     * Frames or repeats the current skill effect has run. Each slot has its own limit and resets
     * this to 0 when done.
     */
    private int effectTick;

    /**
     * Builds the hero from base values and the saved canvas stats. maxHp is hp times 10 and
     * maxEnergy is e times 5, both starting full, while stats[0] to stats[3] keep the raw
     * arguments. The hero skin is chosen from weaponLevel, and the hit and blood overlays are
     * built from the two sprites passed in.
     */
    public BattleController(GameCanvas canvas, int hp, int e, int rage, int attackPower, int defense, int weaponLevel, int armorLevel, int actionFlag, int combatFlag, GameScreen screen, Sprite effectA, Sprite effectB) {
        this.world = canvas;
        this.hero = screen;
        this.maxHp = hp * 10;
        this.hp = this.maxHp;
        this.maxEnergy = e * 5;
        this.energy = this.maxEnergy;
        this.attackPower = attackPower;
        this.defense = defense;
        this.rage = rage;
        this.stats[0] = hp;
        this.stats[1] = e;
        this.stats[2] = attackPower;
        this.stats[3] = defense;
        this.weaponLevel = weaponLevel;
        this.armorLevel = armorLevel;
        // Every battle starts with the hero at screen point (30, 240), inside the vertical range
        // that updateMovement allows.
        this.posX = 30;
        this.posY = 240;
        this.dying = false;
        Sprite effectBCopy = effectB;
        Sprite effectACopy = effectA;
        BattleController self = this;
        // If the description image fails to load, descImage stays null and the error is ignored.
        try {
            self.descImage = Image.createImage("/word/miaoshu.png");
        } catch (IOException e3) {
        }
        // Restores saved progress from fixed stats slots: 6 holds stat points, 7 and 8 potions, 9
        // rage level, 11 gold, 12 skill count, 13 rank, and 14 to 17 upgrade progress. Slot 10
        // (rage) is written back by renderFrame and addRage.
        self.itemCounts = new int[2];
        self.statPoints = self.world.stats[6];
        self.itemCounts[0] = self.world.stats[7];
        self.itemCounts[1] = self.world.stats[8];
        self.rageLevel = self.world.stats[9];
        self.gold = self.world.stats[11];
        self.skillCount = self.world.stats[12];
        self.rank = self.world.stats[13];
        self.rankProgress = self.world.stats[14];
        self.weaponProgress = self.world.stats[15];
        self.armorProgress = self.world.stats[16];
        self.skillProgress = self.world.stats[17];
        BattleController self1 = self;
        // weaponLevel selects the hero skin. Any value outside 0 to 4 leaves playerSprite null, and
        // the next line would then fail.
        switch (self.weaponLevel) {
            case 0:
                self.playerSprite = new Sprite("/actPlayer/zhujiao.sprite", "/actPlayer/zhujiao.png");
                break;
            case 1:
            case 2:
                self.playerSprite = new Sprite("/actPlayer/zhujiao.sprite", "/actPlayer/zhujiao1.png");
                break;
            case 3:
            case 4:
                self.playerSprite = new Sprite("/actPlayer/zhujiao.sprite", "/actPlayer/zhujiao2.png");
                break;
        }
        self.playerSprite.setLoop(true);
        self.playerSprite.setAction(0);
        self.playerSprite.setPosition(self.posX, self.posY);
        // The glow and both overlays start at the hero's position, and renderFrame moves them back
        // onto the hero every frame.
        self.lightSprite = new Sprite("/action/guangmang.sprite", "/action/guangmang.png");
        self.lightSprite.setLoop(true);
        self.lightSprite.setAction(0);
        self.lightSprite.setPosition(self.posX, self.posY);
        self.hitEffectSprite = new Sprite(effectACopy);
        self.hitEffectSprite.setLoop(true);
        self.hitEffectSprite.setAction(0);
        self.hitEffectSprite.setPosition(self.posX, self.posY);
        self.bloodEffectSprite = new Sprite(effectBCopy);
        self.bloodEffectSprite.setLoop(true);
        self.bloodEffectSprite.setAction(0);
        self.bloodEffectSprite.setPosition(self.posX, self.posY);
        // Asks the VM to collect garbage after the image loads. System.gc is only a request.
        System.gc();
    }

    // 渲染主角动画、状态和附属效果。
    public final void renderFrame(Graphics g) {
        // flipPhase shakes the body sideways during stun and warningLevel shakes it vertically.
        // The other sprites use the plain position.
        this.playerSprite.setX(this.posX + this.flipPhase);
        this.playerSprite.setY(this.posY + this.hero.warningLevel);
        this.lightSprite.setX(this.posX);
        this.lightSprite.setY(this.posY);
        this.hitEffectSprite.setX(this.posX);
        this.hitEffectSprite.setY(this.posY);
        this.bloodEffectSprite.setX(this.posX);
        this.bloodEffectSprite.setY(this.posY);
        this.playerSprite.paint(g);
        // While inMenuAction is true the hero is still painted, but nothing advances: no
        // animation, timers, hits or gold payout.
        if (!this.world.inMenuAction) {
            if (!this.dying) {
                // Example: a timer of 3 keeps the hero invulnerable for three frames, and the flag
                // clears on the frame the timer reaches 0.
                if (this.invulnerableTimer > 0) {
                    this.invulnerableTimer--;
                    this.invulnerable = true;
                    if (this.invulnerableTimer <= 0) {
                        this.invulnerable = false;
                    }
                }
                this.playerSprite.nextFrame();
                // Potion healing is spread over frames. Each frame moves 5 from the timer into hp,
                // so a manual potion (+100) heals 100 over 20 frames and an automatic one (+300)
                // heals 300 over 60. Anything above maxHp is cut off while the timer keeps
                // draining.
                if (this.hpRecoverTimer > 0) {
                    this.hpRecoverTimer -= 5;
                    this.hp += 5;
                    if (this.hp > this.maxHp) {
                        this.hp = this.maxHp;
                    }
                    GameScreen gameScreen = this.hero;
                    int i = this.hp;
                    this.hero.getClass();
                    // The HUD value is a whole percentage stored in hero.maxHp, so hp 45 of 120
                    // gives 4500 / 120 = 37.
                    gameScreen.maxHp = (i * 100) / this.maxHp;
                }
                // Energy potions refill the same way, 5 per frame, so a manual one (+150) runs for
                // 30 frames.
                if (this.energyRecoverTimer > 0) {
                    this.energyRecoverTimer -= 5;
                    this.energy += 5;
                    if (this.energy > this.maxEnergy) {
                        this.energy = this.maxEnergy;
                    }
                    GameScreen gameScreen2 = this.hero;
                    int i2 = this.energy;
                    this.hero.getClass();
                    gameScreen2.maxMp = (i2 * 100) / this.maxEnergy;
                }
            }
            BattleController self = this;
            // At most one full bar is converted per frame: rage 100 with rageLevel 1 becomes level
            // 2 with rage 0. At level 3 the bar stays pinned at 100, which is the condition action
            // 8 checks in order to spend the bar instead of a level.
            if (self.rage >= 100 && self.rageLevel < 3) {
                self.rageLevel++;
                self.rage -= 100;
            } else if (self.rage >= 100) {
                self.rage = 100;
            }
            // Both values are mirrored into the stats array every frame, so it always holds the
            // current rage state.
            self.world.stats[9] = self.rageLevel;
            self.world.stats[10] = self.rage;
            Graphics gfx1 = g;
            BattleController self1 = this;
            // Frame and action are read once, after nextFrame. The switch below works on these
            // captured values even after it calls setAction.
            int frame = this.playerSprite.getFrame();
            int heroState = self1.playerSprite.getAction();
            BattleController self2 = self1;
            // Melee reach is recomputed here for every enemy group from the hero's facing. Skill
            // code later in the same frame may overwrite these flags with its own area through
            // checkHits before it deals damage.
            if (self1.hero.monsters != null) {
                for (int i3 = 0; i3 < self2.hero.monsters.length; i3++) {
                    if (self2.hero.monsters[i3] != null) {
                        Enemy2 monster;
                        Enemy2 monster2;
                        // Monsters add their hitY offset to the vertical test.
                        self2.hero.monsters[i3].visible = self2.isInRange((monster = self2.hero.monsters[i3]).posX, (monster2 = self2.hero.monsters[i3]).posY, self2.hero.monsters[i3].hitY);
                    }
                }
            }
            if (self2.hero.bandits != null) {
                for (int i4 = 0; i4 < self2.hero.bandits.length; i4++) {
                    if (self2.hero.bandits[i4] != null) {
                        Enemy enemy;
                        Enemy enemy2;
                        self2.hero.bandits[i4].active = self2.isInRange((enemy = self2.hero.bandits[i4]).posX, (enemy2 = self2.hero.bandits[i4]).posY, 0);
                    }
                }
            }
            // Soldiers use their own box, which ignores facing: within 40 pixels horizontally, and
            // within 7 vertically between the hero's feet line (posY + 12) and the soldier's y +
            // 4. Their active flag is what both damage helpers check.
            if (self2.hero.soldiers != null) {
                for (int i5 = 0; i5 < self2.hero.soldiers.length; i5++) {
                    Actor soldier = self2.hero.soldiers[i5];
                    Actor soldier2;
                    int c = (soldier2 = self2.hero.soldiers[i5]).x;
                    Actor soldier3;
                    int e = (soldier3 = self2.hero.soldiers[i5]).y;
                    int b = c;
                    BattleController self3 = self2;
                    soldier.setActive(Math.abs(self2.posX - (b + self3.hero.scrollX)) <= 40 && Math.abs(self3.posY + 12 - (e + 4)) <= 7);
                }
            }
            if (self2.hero.minion != null) {
                BossEnemy minion;
                BossEnemy minion2;
                self2.hero.minion.inReach = self2.isInRange((minion = self2.hero.minion).posX, (minion2 = self2.hero.minion).posY, 0);
            }
            if (self2.hero.guard != null) {
                Boss2 guard;
                Boss2 guard2;
                self2.hero.guard.visible = self2.isInRange((guard = self2.hero.guard).posX, (guard2 = self2.hero.guard).posY, 0);
            }
            if (self2.hero.officer != null) {
                Boss officer;
                Boss officer2;
                self2.hero.officer.visible = self2.isInRange((officer = self2.hero.officer).x, (officer2 = self2.hero.officer).y, 0);
            }
            if (self2.hero.warlord != null) {
                BossEnemy2 warlord;
                BossEnemy2 warlord2;
                self2.hero.warlord.active = self2.isInRange((warlord = self2.hero.warlord).posX, (warlord2 = self2.hero.warlord).posY, 0);
            }
            // Action numbers as this switch uses them: 2, 3, 5, 4 and 6 form the melee combo, 7 is
            // a knock-down attack, 8 the charge glow, 9 the dash, 10 to 15 the rage combo that
            // follows an enemy contact, 16 hit stun, and 17 knock-down or death.
            switch (heroState) {
                // Combo step 1 hits once on frame 6. On frame 10 it chains to state 3 if attack
                // was pressed late enough (chargeReady), and otherwise returns to idle. The full
                // chain is 2, 3, 5, 4, 6, with hits on frames 6, 10, 11, 11 and 8.
                case 2:
                    self1.hitTargetsOnFrame(frame, 6, 0, self1.attackPower);
                    if (frame == 10) {
                        // Each combo step that ends this way restarts hero.alertCount and sets
                        // hero.alertActive.
                        self1.hero.alertCount = 0;
                        self1.hero.alertActive = true;
                        if (self1.chargeReady) {
                            self1.playerSprite.setAction(3);
                            self1.chargeReady = false;
                        } else {
                            self1.playerSprite.setAction(0);
                            self1.chargeReady = false;
                        }
                    }
                    break;
                case 3:
                    // When busy, state 3 is the wind-up of skill slots 4 and 5. It lands no melee
                    // hit, and on frame 11 it starts the effect and returns to idle.
                    if (!self1.busy) {
                        self1.hitTargetsOnFrame(frame, 10, 0, self1.attackPower);
                        if (frame == 11) {
                            self1.hero.alertCount = 0;
                            self1.hero.alertActive = true;
                            if (self1.chargeReady) {
                                self1.playerSprite.setAction(5);
                                self1.chargeReady = false;
                            } else {
                                self1.playerSprite.setAction(0);
                                self1.chargeReady = false;
                            }
                        }
                    } else if (frame == 11) {
                        self1.skillActive = true;
                        self1.playerSprite.setAction(0);
                    }
                    break;
                case 4:
                    // When busy, state 4 is the wind-up of skill slot 1. The effect starts on
                    // frame 6 and the hero returns to idle on frame 20.
                    if (!self1.busy) {
                        self1.hitTargetsOnFrame(frame, 11, 0, self1.attackPower);
                        if (frame == 20) {
                            self1.hero.alertCount = 0;
                            self1.hero.alertActive = true;
                            if (self1.chargeReady) {
                                self1.playerSprite.setAction(6);
                                self1.chargeReady = false;
                            } else {
                                self1.playerSprite.setAction(0);
                                self1.chargeReady = false;
                            }
                        }
                    } else if (frame == 6) {
                        self1.skillActive = true;
                    } else if (frame == 20) {
                        self1.playerSprite.setAction(0);
                    }
                    break;
                case 5:
                    self1.hitTargetsOnFrame(frame, 11, 0, self1.attackPower);
                    if (frame == 18) {
                        self1.hero.alertCount = 0;
                        self1.hero.alertActive = true;
                        if (self1.chargeReady) {
                            self1.playerSprite.setAction(4);
                            self1.chargeReady = false;
                        } else {
                            self1.playerSprite.setAction(0);
                            self1.chargeReady = false;
                        }
                    }
                    break;
                case 6:
                    if (!self1.busy) {
                        // Combo finisher. It hits through knockDownTargetsOnFrame for double attackPower and
                        // knocks targets down.
                        self1.knockDownTargetsOnFrame(frame, 8, self1.attackPower << 1);
                        if (frame == 29) {
                            self1.hero.alertCount = 0;
                            self1.hero.alertActive = true;
                            self1.playerSprite.setAction(0);
                            self1.chargeReady = false;
                        }
                    } else {
                        // When busy, state 6 is the wind-up of skill slot 3. The effect starts on
                        // its first frame and the hero returns to idle on frame 29.
                        self1.skillActive = true;
                        if (frame == 29) {
                            self1.playerSprite.setAction(0);
                        }
                    }
                    break;
                case 7:
                    // Frame 1 jumps straight to 5, skipping frames 2 to 4. The knock-down hit
                    // lands on frame 6 for double attackPower, and the hero returns to idle on
                    // frame 36.
                    if (self1.playerSprite.getFrame() == 1) {
                        self1.playerSprite.setFrame(5);
                    }
                    self1.knockDownTargetsOnFrame(frame, 6, self1.attackPower << 1);
                    if (frame == 36) {
                        self1.hero.alertCount = 0;
                        self1.hero.alertActive = true;
                        self1.playerSprite.setAction(0);
                    }
                    break;
                case 8:
                    // Rage is spent once, on the glow's first frame, only for a rage move (not
                    // busy) and only when flagG is 0. A full bar at level 3 is spent as the bar,
                    // and otherwise one rageLevel is taken. Example: rageLevel 2 with rage 40
                    // leaves level 1 with rage 40.
                    if (!self1.busy && self1.lightSprite.getFrame() == 0 && self1.world.flagG == 0) {
                        if (self1.rage == 100 && self1.rageLevel == 3) {
                            self1.rage = 0;
                            self1.world.stats[10] = self1.rage;
                        } else {
                            self1.rageLevel--;
                            self1.world.stats[9] = self1.rageLevel;
                        }
                    }
                    // The glow runs with fogEnabled on, and it is switched off when the glow
                    // reaches frame 13.
                    self1.hero.fogEnabled = true;
                    self1.lightSprite.nextFrame();
                    self1.lightSprite.paint(gfx1);
                    // At glow frame 13, a rage move becomes an invulnerable dash (state 9). A
                    // skill cast instead jumps to its slot's wind-up: slot 1 to state 4, slot 2 to
                    // the dash, slot 3 to 6, and slots 4 and 5 to 3.
                    if (self1.lightSprite.getFrame() == 13) {
                        if (!self1.busy) {
                            self1.invulnerable = true;
                            self1.playerSprite.setAction(9);
                        } else {
                            self1.stepCounter = 0;
                            switch (self1.skillSlot) {
                                case 1:
                                    self1.playerSprite.setAction(4);
                                    break;
                                case 2:
                                    self1.playerSprite.setAction(9);
                                    break;
                                case 3:
                                    self1.playerSprite.setAction(6);
                                    break;
                                case 4:
                                    self1.playerSprite.setAction(3);
                                    break;
                                case 5:
                                    self1.playerSprite.setAction(3);
                                    break;
                            }
                        }
                        self1.hero.fogEnabled = false;
                    }
                    break;
                case 9:
                    // The dash ends once stepCounter is 12. Only contact with an enemy (hitting
                    // without knockedBack) leads into the rage combo at state 11. A finished run
                    // or a wall bump returns to idle and drops invulnerability. Clearing busy and
                    // skillActive here also ends a skill-2 cast.
                    if (self1.stepCounter == 12) {
                        if (self1.hitting && !self1.knockedBack) {
                            self1.playerSprite.setAction(11);
                        } else {
                            self1.playerSprite.setAction(0);
                            self1.invulnerable = false;
                        }
                        self1.stepCounter = 0;
                        self1.projectileImage = null;
                        self1.busy = false;
                        self1.skillActive = false;
                        self1.hitting = false;
                        self1.knockedBack = false;
                    } else {
                        // Each frame the step grows by one and the hero moves that many pixels, so
                        // a full dash covers 1 + 2 + ... + 12 = 78 pixels of screen or scroll.
                        self1.stepCounter++;
                        switch (self1.playerSprite.getDirection()) {
                            case 0:
                                if (!self1.hitting) {
                                    // Forward movement follows the walking rules in
                                    // updateMovement. Past x 140 the stage scrolls until
                                    // scrollOffset, and then the hero moves on up to 230.
                                    if (self1.posX >= 140) {
                                        if (self1.hero.scrollX > self1.hero.scrollOffset) {
                                            self1.hero.scrollX -= self1.stepCounter;
                                        } else if (self1.posX < 230) {
                                            self1.posX += self1.stepCounter;
                                        }
                                    } else {
                                        self1.posX += self1.stepCounter;
                                    }
                                } else {
                                    // After a contact, the hero recoils against the facing
                                    // direction by the current step.
                                    self1.posX -= self1.stepCounter;
                                }
                                break;
                            case 2:
                                if (!self1.hitting) {
                                    if (self1.posX > 60) {
                                        self1.posX -= self1.stepCounter;
                                    } else if (self1.hero.scrollX < 0) {
                                        self1.hero.scrollX += self1.stepCounter;
                                    } else if (self1.posX > 10) {
                                        self1.posX -= self1.stepCounter;
                                    }
                                } else {
                                    self1.posX += self1.stepCounter;
                                }
                                break;
                        }
                        // A contact forces the count to 12, so the dash ends on the next frame.
                        if (self1.hitting) {
                            self1.stepCounter = 12;
                        }
                        // A rage dash stops at the first enemy whose reach flag is set. A skill-2
                        // dash never checks for contact and keeps going.
                        if (!self1.busy) {
                            if (self1.hero.monsters != null) {
                                for (int i6 = 0; i6 < self1.hero.monsters.length; i6++) {
                                    if (self1.hero.monsters[i6] != null && self1.hero.monsters[i6].visible) {
                                        self1.stepCounter = 12;
                                        self1.hitting = true;
                                    }
                                }
                            }
                            if (self1.hero.bandits != null) {
                                for (int i7 = 0; i7 < self1.hero.bandits.length; i7++) {
                                    if (self1.hero.bandits[i7] != null && self1.hero.bandits[i7].active) {
                                        self1.stepCounter = 12;
                                        self1.hitting = true;
                                    }
                                }
                            }
                            if (self1.hero.minion != null && self1.hero.minion.inReach) {
                                self1.stepCounter = 12;
                                self1.hitting = true;
                            }
                            if (self1.hero.guard != null && self1.hero.guard.visible) {
                                self1.stepCounter = 12;
                                self1.hitting = true;
                            }
                            if (self1.hero.officer != null && self1.hero.officer.visible) {
                                self1.stepCounter = 12;
                                self1.hitting = true;
                            }
                            if (self1.hero.warlord != null && self1.hero.warlord.active) {
                                self1.stepCounter = 12;
                                self1.hitting = true;
                            }
                        } else {
                            // Skill-2 dash: the projectile image is drawn 25 pixels ahead. Enemies
                            // within 50 pixels horizontally and 15 vertically of the feet line
                            // become the reach set, and on captured frame 0 they are knocked down
                            // for attackPower + 100.
                            switch (self1.playerSprite.getDirection()) {
                                case 0:
                                    gfx1.drawImage(self1.projectileImage, self1.posX + 25, self1.posY, 3);
                                    break;
                                case 2:
                                    gfx1.drawImage(self1.projectileImage, self1.posX - 25, self1.posY, 3);
                                    break;
                            }
                            self1.checkHits(self1.posX, self1.posY + 12, 50, 15);
                            self1.knockDownTargetsOnFrame(frame, 0, self1.attackPower + 100);
                        }
                    }
                    break;
                case 10:
                    // States 10 to 15 switch fog off at the start of each frame, so a hit that
                    // turned it on shows it for a single frame.
                    if (self1.hero.fogEnabled) {
                        self1.hero.fogEnabled = false;
                    }
                    // Rage combo order: 11 loops three times, then 12, then 13, then back through
                    // 11 straight to 10, which loops twice, then 15, and finally the area burst
                    // 14. Every step except the burst deals double attackPower and flashes the
                    // fog.
                    self1.hitTargetsOnFrame(frame, 4, 1, self1.attackPower << 1);
                    // stepCounter counts passes through frame 7. After the second pass, the next
                    // frame moves on to state 15.
                    if (frame == 7) {
                        self1.stepCounter++;
                    } else if (self1.stepCounter == 2) {
                        self1.hero.alertCount = 0;
                        self1.hero.alertActive = true;
                        self1.playerSprite.setAction(15);
                        self1.stepCounter = 0;
                    }
                    break;
                case 11:
                    if (self1.hero.fogEnabled) {
                        self1.hero.fogEnabled = false;
                    }
                    self1.hitTargetsOnFrame(frame, 5, 1, self1.attackPower << 1);
                    // Entered from the dash with stepCounter 0, three passes through frame 5 lead
                    // to state 12. Entered from state 13 with stepCounter 5, the first frame goes
                    // straight to state 10.
                    if (frame == 5) {
                        self1.stepCounter++;
                    } else if (self1.stepCounter == 3) {
                        self1.hero.alertCount = 0;
                        self1.hero.alertActive = true;
                        self1.playerSprite.setAction(12);
                        self1.stepCounter = 0;
                    } else if (self1.stepCounter == 5) {
                        self1.hero.alertCount = 0;
                        self1.hero.alertActive = true;
                        self1.playerSprite.setAction(10);
                        self1.stepCounter = 0;
                    }
                    break;
                case 12:
                    if (self1.hero.fogEnabled) {
                        self1.hero.fogEnabled = false;
                    }
                    self1.hitTargetsOnFrame(frame, 4, 1, self1.attackPower << 1);
                    if (frame == 5) {
                        self1.hero.alertCount = 0;
                        self1.hero.alertActive = true;
                        self1.playerSprite.setAction(13);
                    }
                    break;
                case 13:
                    if (self1.hero.fogEnabled) {
                        self1.hero.fogEnabled = false;
                    }
                    self1.hitTargetsOnFrame(frame, 6, 1, self1.attackPower << 1);
                    if (frame == 10) {
                        self1.hero.alertCount = 0;
                        self1.hero.alertActive = true;
                        self1.playerSprite.setAction(11);
                        // Setting 5 makes state 11 hand over to state 10 instead of repeating its
                        // three loops.
                        self1.stepCounter = 5;
                    }
                    break;
                // State 14 is the area burst. Every in-range target takes quadruple attackPower,
                // with the screen flickering through fogEnabled and shaking through warningLevel
                // until frame 18.
                case 14:
                    // After frame 6, the fog flips on and off every frame.
                    if (frame > 6) {
                        self1.hero.fogEnabled = !self1.hero.fogEnabled;
                    }
                    int damage = self1.attackPower << 2;
                    int minFrame = 6;
                    int curFrame = frame;
                    BattleController self3 = self1;
                    // Monsters and bandits are tested on every frame from 6 onward while they stay
                    // in reach, but the minion, guard, officer and warlord only on frame 6. Kind-1
                    // monsters below body state 2 go to state 6, and kind-2 monsters go to state
                    // 5. Bandits are hit only while their state is below 2.
                    if (self1.hero.monsters != null) {
                        for (int idx = 0; idx < self3.hero.monsters.length; idx++) {
                            if (self3.hero.monsters[idx] != null && curFrame >= 6 && !self3.hero.monsters[idx].dead && self3.hero.monsters[idx].visible) {
                                self3.hero.monsters[idx].takeDamage(damage);
                                switch (self3.hero.monsters[idx].kind) {
                                    case 1:
                                        if (self3.hero.monsters[idx].getBodyState() < 2) {
                                            self3.hero.monsters[idx].setBodyState(6);
                                            break;
                                        } else {
                                            break;
                                        }
                                    case 2:
                                        if (self3.hero.monsters[idx].getBodyState() != 5) {
                                            self3.hero.monsters[idx].setBodyState(5);
                                            break;
                                        } else {
                                            break;
                                        }
                                }
                            }
                        }
                    }
                    if (self3.hero.bandits != null) {
                        for (int idx2 = 0; idx2 < self3.hero.bandits.length; idx2++) {
                            if (self3.hero.bandits[idx2] != null && curFrame >= 6 && !self3.hero.bandits[idx2].dead && self3.hero.bandits[idx2].active && self3.hero.bandits[idx2].getState() < 2) {
                                self3.hero.bandits[idx2].takeDamage(damage);
                                self3.hero.bandits[idx2].startDying(4);
                            }
                        }
                    }
                    if (self3.hero.minion != null && curFrame == 6 && !self3.hero.minion.dead && self3.hero.minion.inReach && self3.hero.minion.getState() != 5) {
                        self3.hero.minion.onHit(damage);
                        self3.hero.minion.startDying(6);
                    }
                    if (self3.hero.guard != null && curFrame == 6 && !self3.hero.guard.defeated && self3.hero.guard.visible) {
                        self3.hero.guard.hurt(damage);
                    }
                    if (self3.hero.officer != null && curFrame == 6 && !self3.hero.officer.dead && self3.hero.officer.visible && self3.hero.officer.getState() != 3) {
                        self3.hero.officer.takeHit(damage);
                        self3.hero.officer.die(6);
                    }
                    BossEnemy2 warlord3;
                    if (self3.hero.warlord != null && curFrame == 6 && !self3.hero.warlord.dead && self3.hero.warlord.active && (warlord3 = self3.hero.warlord).bodySprite.getAction() != 3) {
                        self3.hero.warlord.takeDamage(damage);
                    }
                    // Frame 18 ends the burst and clears fog, invulnerability and shake.
                    if (frame == 18) {
                        self1.hero.fogEnabled = false;
                        self1.invulnerable = false;
                        self1.hero.warningLevel = 0;
                        self1.playerSprite.setAction(0);
                    }
                    // Toggles the vertical shake between -2 and +2 each frame, as toggleShake does.
                    if (frame > 3) {
                        if (self1.hero.warningLevel != 0 && self1.hero.warningLevel != 2) {
                            self1.hero.warningLevel = 2;
                        } else {
                            self1.hero.warningLevel = -2;
                        }
                    }
                    break;
                case 15:
                    if (self1.hero.fogEnabled) {
                        self1.hero.fogEnabled = false;
                    }
                    self1.hitTargetsOnFrame(frame, 4, 1, self1.attackPower << 1);
                    if (frame == 18) {
                        self1.hero.alertCount = 0;
                        self1.hero.alertActive = true;
                        self1.playerSprite.setAction(14);
                    }
                    break;
                case 16:
                    // Hit stun blocks input and shakes the body one pixel sideways. After six
                    // frames the hero walks again if a direction is still held (moveDir set), and
                    // otherwise stands idle.
                    self1.canAct = false;
                    self1.needRedraw = true;
                    if (self1.flipPhase == 0) {
                        self1.flipPhase = 1;
                    } else {
                        self1.flipPhase = 0;
                    }
                    self1.flipCounter++;
                    if (self1.flipCounter > 5) {
                        if (self1.moveDir != 0) {
                            self1.playerSprite.setAction(1);
                        } else {
                            self1.playerSprite.setAction(0);
                        }
                        self1.flipCounter = 0;
                        self1.flipPhase = 0;
                        self1.canAct = true;
                    }
                    break;
                case 17:
                    // Knock-down: the overlays keep playing while, before frame 14, the hero
                    // slides against the facing direction at a speed that drops by one pixel each
                    // frame.
                    self1.needRedraw = true;
                    if (self1.decayStep > 0) {
                        self1.decayStep--;
                    }
                    if (self1.playerSprite.getFrame() < 14) {
                        if (self1.playerSprite.getDirection() == 0) {
                            // Facing right (0) slides left under the left-walk scroll rules, and
                            // facing left (2) slides right under the right-walk rules.
                            if (self1.posX > 60) {
                                self1.posX -= self1.decayStep;
                            } else if (self1.hero.scrollX < 0) {
                                self1.hero.scrollX += self1.decayStep;
                            } else if (self1.posX > 10) {
                                self1.posX -= self1.decayStep;
                            }
                        } else if (self1.playerSprite.getDirection() == 2) {
                            if (self1.posX < 140) {
                                self1.posX += self1.decayStep;
                            } else if (self1.hero.scrollX > self1.hero.scrollOffset) {
                                self1.hero.scrollX -= self1.decayStep;
                            } else if (self1.posX < 230) {
                                self1.posX += self1.decayStep;
                            }
                        }
                    }
                    // A blocking map entry (entry[7] is 0) whose screen x lies between -70 and 280
                    // and that covers the feet point (posX, posY + 14) pushes the hero back by the
                    // same step, cancelling that slide step.
                    if (self1.playerSprite.getFrame() < 14 && self1.hero.stageView.mapData != null) {
                        for (int idx3 = 0; idx3 < self1.hero.stageView.mapData.length; idx3++) {
                            if (self1.hero.stageView.mapData[idx3][7] == 0 && self1.hero.stageView.mapData[idx3][0] + self1.hero.scrollX > -70 && self1.hero.stageView.mapData[idx3][0] + self1.hero.scrollX < 280 && self1.hero.collidesWith(self1.hero.stageView.mapData[idx3], self1.posX, self1.posY + 14)) {
                                if (self1.playerSprite.getDirection() == 0) {
                                    self1.posX += self1.decayStep;
                                } else if (self1.playerSprite.getDirection() == 2) {
                                    self1.posX -= self1.decayStep;
                                }
                            }
                        }
                    }
                    // With no HP left, the animation slows to 8 fps unless flagE is 1. At frame 29
                    // the hero is marked dying, hero.playerControlEnabled is set and 30 fps is
                    // restored.
                    if (self1.hp <= 0) {
                        if (self1.world.flagE != 1) {
                            self1.world.fps = 8;
                        }
                        if (self1.playerSprite.getFrame() == 29) {
                            self1.dying = true;
                            self1.hero.playerControlEnabled = true;
                            self1.world.fps = 30;
                            break;
                        }
                    } else {
                        // A hero with HP left gets up at frame 32. The flags, slide speed and
                        // repeated-hit count are reset, and every monster and bandit timer is
                        // restarted with 0.
                        if (self1.playerSprite.getFrame() == 32) {
                            self1.invulnerable = false;
                            self1.skillActive = false;
                            self1.busy = false;
                            self1.canAct = true;
                            self1.decayStep = 10;
                            self1.hitCount = 0;
                            self1.playerSprite.setAction(0);
                            if (self1.hero.monsters != null) {
                                for (int idx4 = 0; idx4 < self1.hero.monsters.length; idx4++) {
                                    if (self1.hero.monsters[idx4] != null) {
                                        self1.hero.monsters[idx4].resetStateTimer(0);
                                    }
                                }
                            }
                            if (self1.hero.bandits != null) {
                                for (int idx5 = 0; idx5 < self1.hero.bandits.length; idx5++) {
                                    if (self1.hero.bandits[idx5] != null) {
                                        self1.hero.bandits[idx5].resetWait(0);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    break;
            }
            Graphics graphics = g;
            BattleController battleController = this;
            // Overlays run only while needRedraw is set: the hit flash up to frame 4 and the blood
            // up to frame 6. needRedraw is cleared on any frame where the blood is still playing,
            // so the overlays advance only on frames where states 16 or 17 set it again.
            if (this.needRedraw) {
                if (battleController.hitEffectSprite.getFrame() < 5) {
                    battleController.hitEffectSprite.nextFrame();
                    battleController.hitEffectSprite.paint(graphics);
                }
                if (battleController.bloodEffectSprite.getFrame() < 7) {
                    battleController.needRedraw = false;
                    battleController.bloodEffectSprite.nextFrame();
                    battleController.bloodEffectSprite.paint(graphics);
                }
            }
            // Any hero at 0 HP or less is forced into state 17, which then plays the death path
            // above. This also covers HP set through setHp.
            if (this.hp <= 0 && this.playerSprite.getAction() != 17) {
                this.playerSprite.setAction(17);
            }
            // Pending gold pays out over time: 5 per frame while more than 10 is pending, then 1
            // per frame. Example: 23 pending pays 5, 5, 5 (8 left) and then eight single coins, 11
            // frames in all. Once gold reaches 999999, the rest is dropped.
            if (this.pendingGold != 0 && this.gold < 999999) {
                if (this.pendingGold > 10) {
                    this.gold += 5;
                    this.pendingGold -= 5;
                } else {
                    this.gold++;
                    this.pendingGold--;
                }
                this.world.stats[11] = this.gold;
            } else {
                this.pendingGold = 0;
            }
            // The rest runs only while a skill effect is live, and skillActive is set by the
            // wind-up states above.
            if (!this.skillActive) {
                return;
            }
            Graphics g2 = g;
            BattleController self4 = this;
            switch (self4.skillSlot) {
                // Slot 1 is a 20-frame burst at the spawn point. Enemies within 100 pixels
                // horizontally and 150 vertically of the sprite are knocked down when its frame
                // reaches 2, for attackPower plus a tenth (50 gives 55). The hero shakes from
                // frame 4 on.
                case 1:
                    if (self4.attackSprite.getFrame() < 20) {
                        self4.checkHits(self4.attackSprite.getX(), self4.attackSprite.getY(), 100, 150);
                        self4.attackSprite.paint(g2);
                        self4.attackSprite.nextFrame();
                        self4.knockDownTargetsOnFrame(self4.attackSprite.getFrame(), 2, self4.attackPower + (self4.attackPower / 10));
                        if (self4.attackSprite.getFrame() > 3) {
                            self4.toggleShake();
                            return;
                        }
                        return;
                    }
                    self4.attackSprite = null;
                    self4.busy = false;
                    self4.skillActive = false;
                    self4.effectTick = 0;
                    return;
                // Slot 2 has no effect here, because the dash in state 9 carries it.
                case 2:
                    return;
                case 3:
                    // Slot 3 is a 7-frame blast with a reach of 32 by 10 around its feet line,
                    // knocking down for attackPower + 150 at frame 2. It then replays three more
                    // times, each 25 pixels further ahead, so there are four blasts before it
                    // ends.
                    if (self4.attackSprite.getFrame() < 7) {
                        self4.checkHits(self4.attackSprite.getX(), self4.attackSprite.getY() + 12, 32, 10);
                        self4.attackSprite.paint(g2);
                        self4.attackSprite.nextFrame();
                        self4.knockDownTargetsOnFrame(self4.attackSprite.getFrame(), 2, self4.attackPower + 150);
                        if (self4.attackSprite.getFrame() < 4) {
                            self4.toggleShake();
                            return;
                        }
                        return;
                    } else if (self4.effectTick < 3) {
                        self4.effectTick++;
                        switch (self4.attackSprite.getDirection()) {
                            case 0:
                                self4.spawnX += 25;
                                break;
                            case 2:
                                self4.spawnX -= 25;
                                break;
                        }
                        self4.attackSprite.setX(self4.spawnX);
                        self4.attackSprite.setFrame(0);
                        return;
                    } else {
                        self4.attackSprite = null;
                        self4.busy = false;
                        self4.skillActive = false;
                        self4.effectTick = 0;
                        return;
                    }
                case 4:
                    // Slot 4: for 25 frames, four tornadoes sit at fixed offsets around the hero
                    // and follow it. The reach is 50 by 30 around the hero. Each tornado whose own
                    // frame is 2 lands its own knock-down hit for attackPower + 150.
                    if (self4.effectTick < 25) {
                        self4.tornadoSprites[0].setX(self4.posX - 40);
                        self4.tornadoSprites[0].setY(self4.posY - 40);
                        self4.tornadoSprites[1].setX(self4.posX + 20);
                        self4.tornadoSprites[1].setY(self4.posY - 40);
                        self4.tornadoSprites[2].setX(self4.posX - 40);
                        self4.tornadoSprites[2].setY(self4.posY);
                        self4.tornadoSprites[3].setX(self4.posX + 20);
                        self4.tornadoSprites[3].setY(self4.posY);
                        self4.toggleShake();
                        self4.effectTick++;
                        self4.checkHits(self4.posX, self4.posY, 50, 30);
                        for (int i11 = 0; i11 < self4.tornadoSprites.length; i11++) {
                            self4.tornadoSprites[i11].paint(g2);
                            self4.tornadoSprites[i11].nextFrame();
                            self4.knockDownTargetsOnFrame(self4.tornadoSprites[i11].getFrame(), 2, self4.attackPower + 150);
                        }
                        return;
                    }
                    self4.tornadoSprites = null;
                    self4.busy = false;
                    self4.skillActive = false;
                    self4.effectTick = 0;
                    return;
                case 5:
                    // Slot 5 is the longest effect, 200 frames. The sprite follows the hero with a
                    // reach of 50 by 30 around its feet line, and knocks down for attackPower +
                    // 100 each time the sprite's frame is 1.
                    if (self4.effectTick < 200) {
                        self4.effectTick++;
                        self4.checkHits(self4.posX, self4.posY + 12, 50, 30);
                        self4.attackSprite.setX(self4.posX);
                        self4.attackSprite.setY(self4.posY);
                        self4.attackSprite.paint(g2);
                        self4.attackSprite.nextFrame();
                        self4.knockDownTargetsOnFrame(self4.attackSprite.getFrame(), 1, self4.attackPower + 100);
                        return;
                    }
                    self4.attackSprite = null;
                    self4.busy = false;
                    self4.skillActive = false;
                    self4.effectTick = 0;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Draws the cast menu over the frozen battle. Two black bars slide in from the top and bottom
     * while the portrait slides in from the left. Only once the bars are 90 tall does it show the
     * chosen skill's name, texts and arrows, or a notice when no skill has been learned. Skill
     * texts are indexed by skillSlot - 1.
     */
    public final void renderCastMenu(Graphics graphics) {
        this.blastSprite.nextFrame();
        this.blastSprite.paint(graphics);
        this.blastEchoSprite.nextFrame();
        this.blastEchoSprite.paint(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, this.panelHeight);
        graphics.fillRect(0, 320 - this.panelHeight, 240, this.panelHeight);
        // The portrait is loaded on first use and kept in hero.portraitImages. A failed load is
        // ignored.
        if (this.hero.portraitImages[0] == null) {
            try {
                this.hero.portraitImages[0] = Image.createImage("/playerIcon/touxiang1.png");
            } catch (IOException e2) {
            }
        }
        graphics.drawImage(this.hero.portraitImages[0], this.iconX, 230, 40);
        if (this.panelHeight < 90) {
            this.panelHeight += 15;
            this.iconX += 20;
        } else if (this.skillCount > 0) {
            this.world.drawArrows(graphics, 120, 260, 55, 0, this.hero.arrowImages);
            graphics.setColor(255, 240, 48);
            graphics.drawString(this.world.skillNames[this.skillSlot - 1], 120, 270, 33);
            graphics.setColor(45, 198, 255);
            graphics.drawString(this.world.skillDesc[1][this.skillSlot - 1], 120, 290, 33);
            graphics.setColor(-1);
            graphics.drawString(this.world.skillDesc[0][this.skillSlot - 1], 120, 60, 33);
        } else {
            graphics.setColor(255, 240, 48);
            graphics.drawString("尚未习得技能!", 120, 290, 33);
        }
        // Anchors 36 and 40 pin the buttons to the bottom-left and bottom-right corners. Buttons 0
        // and 2 share one corner, as do 1 and 3, and the later one is drawn on top.
        graphics.drawImage(this.hero.menuButtons[0], 0, 320, 36);
        graphics.drawImage(this.hero.menuButtons[1], 240, 320, 40);
        graphics.drawImage(this.hero.menuButtons[2], 0, 320, 36);
        graphics.drawImage(this.hero.menuButtons[3], 240, 320, 40);
    }

    /**
     * Handles keys while the cast menu is open. -7 closes it, -6, -5 and 53 cast the chosen skill,
     * -4 and 54 step forward through the slots, and -3 and 52 step back.
     */
    public final void handleCastMenuKey(int i) {
        switch (i) {
            case -7:
                // Closing resets the slide-in so the next opening animates again, and it unfreezes
                // play.
                this.panelHeight = 0;
                this.iconX = 0;
                this.world.inMenuAction = false;
                this.castMenuOpen = false;
                this.blastSprite = null;
                this.blastEchoSprite = null;
                return;
            case -6:
            case -5:
            case 53:
                BattleController self = this;
                // A cast needs at least one learned skill and enough energy for the slot.
                // Otherwise the key does nothing and the menu stays open. Example: slot 3 costs
                // 60, so 55 energy blocks it.
                if (self.skillCount > 0 && self.energy >= self.energyCosts[self.skillSlot - 1]) {
                    switch (self.skillSlot) {
                        case 1:
                            self.attackSprite = new Sprite("/action/baofa.sprite", "/action/baofa.png");
                            BattleController self4 = self;
                            switch (self.playerSprite.getDirection()) {
                                case 0:
                                    self.spawnX = self.posX + 50;
                                    self.spawnY = self.posY + 20;
                                    self.attackSprite.setX(self.spawnX);
                                    self.attackSprite.setY(self.spawnY);
                                    break;
                                case 2:
                                    self.spawnX = self.posX - 50;
                                    self.spawnY = self.posY + 20;
                                    self.attackSprite.setX(self.spawnX);
                                    self.attackSprite.setY(self.spawnY);
                                    break;
                            }
                            self.drainEnergy(self.energyCosts[0]);
                            self.playerSprite.setAction(8);
                            break;
                        case 2:
                            // The projectile image is picked by facing. A load error is ignored.
                            try {
                                BattleController self5 = self;
                                switch (self.playerSprite.getDirection()) {
                                    case 0:
                                        self.projectileImage = Image.createImage("/actPlayer/cir.png");
                                        break;
                                    case 2:
                                        self.projectileImage = Image.createImage("/actPlayer/cil.png");
                                        break;
                                }
                            } catch (IOException e2) {
                            }
                            self.drainEnergy(self.energyCosts[1]);
                            self.playerSprite.setAction(8);
                            break;
                        case 3:
                            self.attackSprite = new Sprite("/action/baohuo.sprite", "/action/baohuo.png");
                            BattleController self6 = self;
                            switch (self.playerSprite.getDirection()) {
                                case 0:
                                    self.attackSprite.setAction(0);
                                    self.attackSprite.setDirection(0);
                                    self.spawnX = self.posX + 20;
                                    self.spawnY = self.posY - 5;
                                    self.attackSprite.setX(self.spawnX);
                                    self.attackSprite.setY(self.spawnY);
                                    break;
                                case 2:
                                    self.attackSprite.setAction(0);
                                    self.attackSprite.setDirection(2);
                                    self.spawnX = self.posX - 20;
                                    self.spawnY = self.posY - 5;
                                    self.attackSprite.setX(self.spawnX);
                                    self.attackSprite.setY(self.spawnY);
                                    break;
                            }
                            self.drainEnergy(self.energyCosts[2]);
                            self.playerSprite.setAction(8);
                            break;
                        case 4:
                            // All four tornadoes are built from one source sprite. This starting
                            // square of plus or minus 20 is replaced by renderFrame's offsets on
                            // the first effect frame.
                            self.tornadoSprites = new Sprite[4];
                            self.tornadoSprites[0] = new Sprite("/action/longjuanfeng.sprite", "/action/longjuanfeng.png");
                            self.tornadoSprites[1] = new Sprite(self.tornadoSprites[0]);
                            self.tornadoSprites[2] = new Sprite(self.tornadoSprites[0]);
                            self.tornadoSprites[3] = new Sprite(self.tornadoSprites[0]);
                            BattleController self7 = self;
                            switch (self.playerSprite.getDirection()) {
                                case 0:
                                    self.spawnX = self.posX;
                                    self.spawnY = self.posY;
                                    for (int idx = 0; idx < self.tornadoSprites.length; idx++) {
                                        self.tornadoSprites[idx].setAction(0);
                                        self.tornadoSprites[idx].setDirection(0);
                                    }
                                    self.tornadoSprites[0].setX(self.spawnX - 20);
                                    self.tornadoSprites[0].setY(self.spawnY - 20);
                                    self.tornadoSprites[1].setX(self.spawnX + 20);
                                    self.tornadoSprites[1].setY(self.spawnY - 20);
                                    self.tornadoSprites[2].setX(self.spawnX - 20);
                                    self.tornadoSprites[2].setY(self.spawnY + 20);
                                    self.tornadoSprites[3].setX(self.spawnX + 20);
                                    self.tornadoSprites[3].setY(self.spawnY + 20);
                                    break;
                                case 2:
                                    self.spawnX = self.posX;
                                    self.spawnY = self.posY;
                                    for (int idx2 = 0; idx2 < self.tornadoSprites.length; idx2++) {
                                        self.tornadoSprites[idx2].setAction(0);
                                        self.tornadoSprites[idx2].setDirection(2);
                                    }
                                    self.tornadoSprites[0].setX(self.spawnX - 20);
                                    self.tornadoSprites[0].setY(self.spawnY - 20);
                                    self.tornadoSprites[1].setX(self.spawnX + 20);
                                    self.tornadoSprites[1].setY(self.spawnY - 20);
                                    self.tornadoSprites[2].setX(self.spawnX - 20);
                                    self.tornadoSprites[2].setY(self.spawnY + 20);
                                    self.tornadoSprites[3].setX(self.spawnX + 20);
                                    self.tornadoSprites[3].setY(self.spawnY + 20);
                                    break;
                            }
                            self.drainEnergy(self.energyCosts[3]);
                            self.playerSprite.setAction(8);
                            break;
                        case 5:
                            // The slot-5 sprite starts on the hero whichever way it faces, and
                            // renderFrame keeps it there.
                            self.attackSprite = new Sprite("/action/daojian.sprite", "/action/daojian.png");
                            BattleController self8 = self;
                            switch (self.playerSprite.getDirection()) {
                                case 0:
                                    self.attackSprite.setX(self.posX);
                                    self.attackSprite.setY(self.posY);
                                    break;
                                case 2:
                                    self.attackSprite.setX(self.posX);
                                    self.attackSprite.setY(self.posY);
                                    break;
                            }
                            self.drainEnergy(self.energyCosts[4]);
                            self.playerSprite.setAction(8);
                            break;
                    }
                    // stopAction only clears moveDir here, because action 8 is not an idle or walk
                    // action. busy then routes action 8 to the skill path, and the menu closes.
                    self.stopAction();
                    self.busy = true;
                    self.world.inMenuAction = false;
                    self.castMenuOpen = false;
                    self.blastSprite = null;
                    self.blastEchoSprite = null;
                    return;
                }
                return;
            case -4:
            case 54:
                // Next slot, wrapping from skillCount back to 1. With no skills it stays at 1.
                if (this.skillSlot < this.skillCount) {
                    this.skillSlot++;
                    return;
                }
                this.skillSlot = 1;
                return;
            case -3:
            case 52:
                // Previous slot, wrapping from 1 to skillCount. With no skills it stays where it
                // is.
                if (this.skillSlot > 1) {
                    this.skillSlot--;
                    return;
                } else if (this.skillCount != 0) {
                    this.skillSlot = this.skillCount;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Draws a skill page: every skill name down the left in 24-pixel steps, the icon of skill i in
     * a frame, and its description wrapped below. Skill i counts as learned when skillCount is
     * greater than i. With skillCount 2, only indexes 0 and 1 show their second text, and the
     * others show the not-learned notice.
     */
    public final void drawSkillInfo(Graphics g, Image[] icons, int i) {
        g.setColor(-1);
        for (int i2 = 0; i2 < this.world.skillNames.length; i2++) {
            g.drawString(this.world.skillNames[i2], 48, 160 + (i2 * 24), 33);
        }
        g.drawImage(this.hero.frameImages[2], 160, 160, 3);
        g.drawImage(icons[i], 160, 160, 3);
        g.drawImage(this.descImage, 160, 130, 3);
        g.setColor(45, 198, 255);
        if (this.skillCount > i) {
            g.drawString(this.world.skillDesc[1][i], 160, 205, 33);
        } else {
            g.setColor(255, 240, 48);
            g.drawString("尚未习得!", 160, 205, 33);
        }
        g.setColor(-1);
        this.world.drawWrappedText(g, 120, 120, 2, 210, 20, 210, g.getFont(), this.world.skillDesc[0][i]);
    }

    /**
     * Drops any running skill effect so that none carries over into a new stage. Hero stats,
     * position and action stay as they are.
     */
    public final void resetForStage() {
        this.attackSprite = null;
        this.tornadoSprites = null;
        this.busy = false;
        this.skillActive = false;
        this.effectTick = 0;
    }

    // 主角纵向抖动：偏移在 -2 与 2 之间来回切换
    private void toggleShake() {
        // From a still screen (0), the first toggle goes to -2.
        if (this.hero.warningLevel != 0 && this.hero.warningLevel != 2) {
            this.hero.warningLevel = 2;
        } else {
            this.hero.warningLevel = -2;
        }
    }

    /**
     * Gains are queued in pendingGold and paid out over several frames by renderFrame. They are
     * doubled when flagD is 1 and dropped when flagD is neither 0 nor 1, and at 999999 gold they
     * are ignored. Losses are taken at once and floored at 0. Example: 30 with flagD 1 queues 60,
     * and -50 with 20 gold leaves 0.
     */
    public final void addGoldWithRate(int i) {
        if (this.gold < 999999 && i >= 0) {
            if (this.world.flagD == 0) {
                this.pendingGold += i;
            } else if (this.world.flagD == 1) {
                this.pendingGold += i << 1;
            }
        } else if (i < 0) {
            this.gold += i;
            if (this.gold < 0) {
                this.gold = 0;
            }
        }
        this.world.stats[11] = this.gold;
    }

    /**
     * Adds at once and caps at 999999, so 999990 + 20 gives 999999. Negative amounts are ignored.
     */
    public final void addGold(int i) {
        if (this.gold < 999999 && i >= 0) {
            this.gold += i;
        }
        if (this.gold > 999999) {
            this.gold = 999999;
        }
        this.world.stats[11] = this.gold;
    }

    /**
     * Sets HP directly, with no clamping and no HUD update. A value of 0 or less sends the hero
     * into state 17 on the next frame.
     */
    public final void setHp(int i) {
        this.hp = i;
    }

    /**
     * Sets energy with no clamping and without refreshing the HUD percentage.
     */
    public final void setEnergy(int i) {
        this.energy = i;
    }

    public final int getMaxHp() {
        return this.maxHp;
    }

    public final int getMaxEnergy() {
        return this.maxEnergy;
    }

    public final int getRage() {
        return this.rage;
    }

    /**
     * Returns the array itself (index 0 HP potions, index 1 energy potions). Writes through it
     * change the counts but not stats[7] or stats[8].
     */
    public final int[] getItemCounts() {
        return this.itemCounts;
    }

    public final int getAttackPower() {
        return this.attackPower;
    }

    /**
     * op 0 adds n, op 1 sets the value to n, and any other op is ignored. changeDefense,
     * changeSkillCount, changeMaxHp and changeMaxEnergy use the same codes.
     */
    public final void changeAttackPower(int n, int op) {
        switch (op) {
            case 0:
                this.attackPower += n;
                return;
            case 1:
                this.attackPower = n;
                return;
            default:
                return;
        }
    }

    public final int getDefense() {
        return this.defense;
    }

    public final void changeDefense(int n, int op) {
        switch (op) {
            case 0:
                this.defense += n;
                return;
            case 1:
                this.defense = n;
                return;
            default:
                return;
        }
    }

    /**
     * Adds only while the count is under 99, then caps at 99: 97 + 5 gives 99, and nothing is
     * added at 99. The new count is saved to stats[7].
     */
    public final void addHpPotions(int i, int c) {
        if (this.itemCounts[0] < 99) {
            this.itemCounts[0] += i;
        }
        if (this.itemCounts[0] > 99) {
            this.itemCounts[0] = 99;
        }
        this.world.stats[7] = this.itemCounts[0];
    }

    /**
     * Same rule for energy potions, saved to stats[8].
     */
    public final void addEnergyPotions(int i, int c) {
        if (this.itemCounts[1] < 99) {
            this.itemCounts[1] += i;
        }
        if (this.itemCounts[1] > 99) {
            this.itemCounts[1] = 99;
        }
        this.world.stats[8] = this.itemCounts[1];
    }

    public final int getHpPotions() {
        return this.itemCounts[0];
    }

    public final int getEnergyPotions() {
        return this.itemCounts[1];
    }

    public final int getStatPoints() {
        return this.statPoints;
    }

    /**
     * No cap, and the count is not written back to stats[6] here.
     */
    public final void addStatPoints(int i, int c) {
        this.statPoints += i;
    }

    public final int getGold() {
        return this.gold;
    }

    public final int getWeaponLevel() {
        return this.weaponLevel;
    }

    public final int getArmorLevel() {
        return this.armorLevel;
    }

    public final int getSkillCount() {
        return this.skillCount;
    }

    public final int getRageLevel() {
        return this.rageLevel;
    }

    public final int getX() {
        return this.posX;
    }

    public final int getY() {
        return this.posY;
    }

    /**
     * Raises the level by one. The hero skin is chosen from weaponLevel only in the constructor,
     * so the image changes only through setBodyImage.
     */
    public final void addWeaponLevel(int c) {
        this.weaponLevel++;
    }

    public final void addArmorLevel(int c) {
        this.armorLevel++;
    }

    /**
     * Replaces the overlay with a new sprite built from the given one. Its action and direction
     * are set again by the next takeHit.
     */
    public final void setBloodEffect(Sprite sprite) {
        this.bloodEffectSprite = null;
        this.bloodEffectSprite = new Sprite(sprite);
    }

    public final void setHitEffect(Sprite sprite) {
        this.hitEffectSprite = null;
        this.hitEffectSprite = new Sprite(sprite);
    }

    public final void changeSkillCount(int n, int op) {
        switch (op) {
            case 0:
                this.skillCount += n;
                return;
            case 1:
                this.skillCount = n;
                return;
            default:
                return;
        }
    }

    public final void setBodyImage(Image image) {
        this.playerSprite.setImage(image);
    }

    public final void setX(int i) {
        this.posX = i;
    }

    public final void setY(int i) {
        this.posY = i;
    }

    /**
     * Deducts a skill's cost unless flagH is nonzero, and refreshes the HUD percentage. With flagE
     * 1, dropping to 30% or less uses an energy potion automatically and queues 300 energy to
     * refill over 60 frames. Example: with maxEnergy 50, energy 15 is 30% and uses a potion, while
     * energy 16 (32%) does not.
     */
    private void drainEnergy(int i) {
        if (this.world.flagH == 0) {
            this.energy -= i;
            GameScreen gameScreen = this.hero;
            int i2 = this.energy;
            this.hero.getClass();
            gameScreen.maxMp = (i2 * 100) / this.maxEnergy;
            if (this.world.flagE == 1) {
                int i3 = this.energy;
                this.hero.getClass();
                if ((i3 * 100) / this.maxEnergy <= 30 && this.itemCounts[1] > 0) {
                    this.itemCounts[1] = this.itemCounts[1] - 1;
                    this.world.stats[8] = this.itemCounts[1];
                    this.energyRecoverTimer += 300;
                }
            }
        }
    }

    /**
     * Applies an enemy hit unless the hero is already in state 17. A repeated hit adds 2 rage and
     * counts toward hitCount: the fifth one knocks the hero down, and earlier ones stun (state 16)
     * but deal damage only if the hero is not already stunned. A non-repeated hit always deals
     * damage and knocks down. Afterwards, with flagE 1, low HP triggers an HP potion.
     */
    public final void takeHit(int i, boolean repeated, int dir, int effectType) {
        if (this.playerSprite.getAction() != 17) {
            if (repeated) {
                addRage(2);
                this.hitCount++;
                if (this.hitCount >= 5) {
                    // Damage of 0 or less is raised to 1, so every landed hit costs HP unless
                    // flagH is nonzero.
                    if (i <= 0) {
                        i = 1;
                    }
                    if (this.world.flagH == 0) {
                        this.hp -= i;
                    }
                    GameScreen gameScreen = this.hero;
                    int i2b = this.hp;
                    this.hero.getClass();
                    gameScreen.maxHp = (i2b * 100) / this.maxHp;
                    this.playerSprite.setAction(17);
                    this.moveDir = 0;
                } else if (this.playerSprite.getAction() != 16) {
                    if (i <= 0) {
                        i = 1;
                    }
                    if (this.world.flagH == 0) {
                        this.hp -= i;
                    }
                    GameScreen gameScreen2 = this.hero;
                    int i3 = this.hp;
                    this.hero.getClass();
                    gameScreen2.maxHp = (i3 * 100) / this.maxHp;
                    this.playerSprite.setAction(16);
                }
                // The overlays are turned according to dir and effectType, and the blood restarts.
                setAnimStates(dir, effectType);
                this.bloodEffectSprite.setAction(0);
            } else {
                if (i <= 0) {
                    i = 1;
                }
                if (this.world.flagH == 0) {
                    this.hp -= i;
                }
                GameScreen gameScreen3 = this.hero;
                int i4 = this.hp;
                this.hero.getClass();
                gameScreen3.maxHp = (i4 * 100) / this.maxHp;
                this.playerSprite.setAction(17);
                this.moveDir = 0;
                setAnimStates(dir, effectType);
                this.bloodEffectSprite.setAction(0);
            }
        }
        if (this.world.flagE == 1) {
            int i5 = this.hp;
            this.hero.getClass();
            // The auto potion also needs queued healing below maxHp, so a second potion waits
            // until the 300 already queued drains under maxHp. With maxHp 120, hp 37 gives 3700 /
            // 120 = 30 and triggers it, while hp 38 gives 31 and does not.
            if ((i5 * 100) / this.maxHp <= 30 && this.itemCounts[0] > 0 && this.hpRecoverTimer < this.maxHp) {
                this.itemCounts[0] = this.itemCounts[0] - 1;
                this.world.stats[7] = this.itemCounts[0];
                this.hpRecoverTimer += 300;
            }
        }
    }

    /**
     * HP itself is not adjusted, only the percentage: raising maxHp from 120 to 150 with hp 120
     * shows 80.
     */
    public final void changeMaxHp(int n, int op) {
        switch (op) {
            case 0:
                this.maxHp += n;
                GameScreen hero = this.hero;
                int i = this.hp;
                this.hero.getClass();
                hero.maxHp = (i * 100) / this.maxHp;
                return;
            case 1:
                this.maxHp = n;
                GameScreen gameScreen = this.hero;
                int i2 = this.hp;
                this.hero.getClass();
                gameScreen.maxHp = (i2 * 100) / this.maxHp;
                return;
            default:
                return;
        }
    }

    /**
     * dir 0 gives both overlays direction 2, and dir 2 gives them direction 0, with the hit
     * effect's direction set under each of its actions in turn before it returns to action 0.
     * effectType 4 then picks hit action 2, and other types leave action 0. A dir other than 0 or
     * 2 leaves directions unchanged.
     */
    private void setAnimStates(int dir, int effectType) {
        switch (dir) {
            case 0:
                this.bloodEffectSprite.setAction(0);
                this.bloodEffectSprite.setDirection(2);
                for (int i = 0; i < this.hitEffectSprite.getActionCount(); i++) {
                    this.hitEffectSprite.setAction(i);
                    this.hitEffectSprite.setDirection(2);
                }
                this.hitEffectSprite.setAction(0);
                break;
            case 2:
                this.bloodEffectSprite.setAction(0);
                this.bloodEffectSprite.setDirection(0);
                for (int i2 = 0; i2 < this.hitEffectSprite.getActionCount(); i2++) {
                    this.hitEffectSprite.setAction(i2);
                    this.hitEffectSprite.setDirection(0);
                }
                this.hitEffectSprite.setAction(0);
                break;
        }
        switch (effectType) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                if (this.hitEffectSprite.getAction() != 2) {
                    this.hitEffectSprite.setAction(2);
                    return;
                }
                return;
            case 5:
                if (this.hitEffectSprite.getAction() != 0) {
                    this.hitEffectSprite.setAction(0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Uses the same op codes as changeMaxHp, with the same percentage refresh into hero.maxMp.
     */
    public final void changeMaxEnergy(int n, int op) {
        switch (op) {
            case 0:
                this.maxEnergy += n;
                GameScreen hero = this.hero;
                int i = this.energy;
                this.hero.getClass();
                hero.maxMp = (i * 100) / this.maxEnergy;
                return;
            case 1:
                this.maxEnergy = n;
                GameScreen gameScreen = this.hero;
                int i2 = this.energy;
                this.hero.getClass();
                gameScreen.maxMp = (i2 * 100) / this.maxEnergy;
                return;
            default:
                return;
        }
    }

    /**
     * Caps at 100. renderFrame then turns a full bar into a rage level.
     */
    public final void addRage(int i) {
        this.rage += i;
        if (this.rage >= 100) {
            this.rage = 100;
        }
        this.world.stats[10] = this.rage;
    }

    public final int getHeroState() {
        return this.playerSprite.getAction();
    }

    public final int getFrame() {
        return this.playerSprite.getFrame();
    }

    public final boolean isInvulnerable() {
        return this.invulnerable;
    }

    /**
     * Moves the hero without checking bounds or map collisions. updateMovement does those checks
     * around its calls.
     */
    public final void moveBy(int x, int y) {
        this.posX += x;
        this.posY += y;
    }

    private void setHeroDirection(int state) {
        this.playerSprite.setDirection(state);
    }

    public final void setHeroAction(int i) {
        this.playerSprite.setAction(i);
    }

    /**
     * Fills all three rage levels at once and saves them to stats[9].
     */
    public final void setRageMax(int c) {
        this.rageLevel = 3;
        this.world.stats[9] = this.rageLevel;
    }

    public final boolean isDying() {
        return this.dying;
    }

    public final void clearDying(boolean b) {
        this.dying = false;
    }

    public final boolean canAct() {
        return this.canAct;
    }

    public final void addRank(int c) {
        this.rank++;
    }

    public final int getRank() {
        return this.rank;
    }

    /**
     * Anchor 65 centres the text on its baseline at (x, y), showing for example 85/120.
     */
    public final void drawHp(Graphics g, int x, int y) {
        g.setColor(48, 255, 0);
        g.drawString(new StringBuffer(String.valueOf(this.hp)).append("/").append(this.maxHp).toString(), x, y, 65);
    }

    public final void drawEnergy(Graphics g, int x, int y) {
        g.setColor(45, 198, 255);
        g.drawString(new StringBuffer(String.valueOf(this.energy)).append("/").append(this.maxEnergy).toString(), x, y, 65);
    }

    /**
     * Attack and defense show a single value with the same anchor.
     */
    public final void drawAttack(Graphics g, int x, int y) {
        g.setColor(255, 240, 48);
        g.drawString(new StringBuffer(String.valueOf(this.attackPower)).toString(), x, y, 65);
    }

    public final void drawDefense(Graphics g, int x, int y) {
        g.setColor(205, 238, 234);
        g.drawString(new StringBuffer(String.valueOf(this.defense)).toString(), x, y, 65);
    }

    /**
     * Replaces every enemy group's reach flag with an area test. An enemy counts when its screen
     * position lies within rangeX horizontally and rangeY vertically of (spriteX, spriteY),
     * whichever way the hero faces. Soldiers keep the flags renderFrame set.
     */
    private void checkHits(int spriteX, int spriteY, int rangeX, int rangeY) {
        if (this.hero.monsters != null) {
            for (int idx = 0; idx < this.hero.monsters.length; idx++) {
                if (this.hero.monsters[idx] != null) {
                    Enemy2 monster;
                    Enemy2 monster2;
                    this.hero.monsters[idx].visible = isInRangeOf((monster = this.hero.monsters[idx]).posX, (monster2 = this.hero.monsters[idx]).posY, this.hero.monsters[idx].hitY, spriteX, spriteY, rangeX, rangeY);
                }
            }
        }
        if (this.hero.bandits != null) {
            for (int idx2 = 0; idx2 < this.hero.bandits.length; idx2++) {
                if (this.hero.bandits[idx2] != null) {
                    Enemy enemy;
                    Enemy enemy2;
                    this.hero.bandits[idx2].active = isInRangeOf((enemy = this.hero.bandits[idx2]).posX, (enemy2 = this.hero.bandits[idx2]).posY, 0, spriteX, spriteY, rangeX, rangeY);
                }
            }
        }
        if (this.hero.minion != null) {
            BossEnemy minion;
            BossEnemy minion2;
            this.hero.minion.inReach = isInRangeOf((minion = this.hero.minion).posX, (minion2 = this.hero.minion).posY, 0, spriteX, spriteY, rangeX, rangeY);
        }
        if (this.hero.guard != null) {
            Boss2 guard;
            Boss2 guard2;
            this.hero.guard.visible = isInRangeOf((guard = this.hero.guard).posX, (guard2 = this.hero.guard).posY, 0, spriteX, spriteY, rangeX, rangeY);
        }
        if (this.hero.officer != null) {
            Boss officer;
            Boss officer2;
            this.hero.officer.visible = isInRangeOf((officer = this.hero.officer).x, (officer2 = this.hero.officer).y, 0, spriteX, spriteY, rangeX, rangeY);
        }
        if (this.hero.warlord != null) {
            BossEnemy2 warlord;
            BossEnemy2 warlord2;
            this.hero.warlord.active = isInRangeOf((warlord = this.hero.warlord).posX, (warlord2 = this.hero.warlord).posY, 0, spriteX, spriteY, rangeX, rangeY);
        }
    }

    /**
     * Deals damage only on the frame equal to triggerFrame, once to each in-reach enemy that is
     * not dead or defeated. The minion is skipped in state 5, the officer in state 3, and the
     * warlord while its body action is 3. effectType 1 turns the fog on for each landed hit.
     */
    private void hitTargetsOnFrame(int frame, int triggerFrame, int effectType, int damage) {
        int trigger = triggerFrame;
        int type = effectType;
        if (this.hero.monsters != null) {
            for (int idx = 0; idx < this.hero.monsters.length; idx++) {
                if (this.hero.monsters[idx] != null && frame == trigger && !this.hero.monsters[idx].dead && this.hero.monsters[idx].visible) {
                    this.hero.monsters[idx].takeDamage(damage);
                    switch (type) {
                        case 1:
                            this.hero.fogEnabled = true;
                            break;
                    }
                }
            }
        }
        if (this.hero.bandits != null) {
            for (int idx2 = 0; idx2 < this.hero.bandits.length; idx2++) {
                if (this.hero.bandits[idx2] != null && frame == trigger && !this.hero.bandits[idx2].dead && this.hero.bandits[idx2].active) {
                    this.hero.bandits[idx2].takeDamage(damage);
                    switch (type) {
                        case 1:
                            this.hero.fogEnabled = true;
                            break;
                    }
                }
            }
        }
        if (this.hero.minion != null && frame == trigger && !this.hero.minion.dead && this.hero.minion.inReach && this.hero.minion.getState() != 5) {
            this.hero.minion.onHit(damage);
            switch (type) {
                case 1:
                    this.hero.fogEnabled = true;
                    break;
            }
        }
        if (this.hero.guard != null && frame == trigger && !this.hero.guard.defeated && this.hero.guard.visible) {
            this.hero.guard.hurt(damage);
            switch (type) {
                case 1:
                    this.hero.fogEnabled = true;
                    break;
            }
        }
        if (this.hero.officer != null && frame == trigger && !this.hero.officer.dead && this.hero.officer.visible && this.hero.officer.getState() != 3) {
            this.hero.officer.takeHit(damage);
            switch (type) {
                case 1:
                    this.hero.fogEnabled = true;
                    break;
            }
        }
        BossEnemy2 warlord;
        if (this.hero.warlord != null && frame == trigger && !this.hero.warlord.dead && this.hero.warlord.active && (warlord = this.hero.warlord).bodySprite.getAction() != 3) {
            this.hero.warlord.takeDamage(damage);
            switch (type) {
                case 1:
                    this.hero.fogEnabled = true;
                    break;
            }
        }
        if (this.hero.soldiers != null) {
            for (int idx3 = 0; idx3 < this.hero.soldiers.length; idx3++) {
                // Soldiers in reach take 1 only if they are in front of the hero. Facing right
                // (0), that means soldiers whose screen x is right of posX, and facing left, those
                // to the left.
                if (frame == trigger && this.hero.soldiers[idx3].isActive()) {
                    switch (this.playerSprite.getDirection()) {
                        case 0:
                            if (this.posX < this.hero.soldiers[idx3].x + this.hero.scrollX) {
                                this.hero.soldiers[idx3].onHit(1);
                            }
                            break;
                        case 2:
                            if (this.posX > this.hero.soldiers[idx3].x + this.hero.scrollX) {
                                this.hero.soldiers[idx3].onHit(1);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Same as hitTargetsOnFrame, but it also knocks the targets down: monsters enter a body state,
     * and bandits, the minion and the officer enter their dying states.
     */
    private void knockDownTargetsOnFrame(int frame, int triggerFrame, int damage) {
        int trigger = triggerFrame;
        if (this.hero.monsters != null) {
            for (int idx = 0; idx < this.hero.monsters.length; idx++) {
                if (this.hero.monsters[idx] != null && frame == trigger && !this.hero.monsters[idx].dead && this.hero.monsters[idx].visible) {
                    this.hero.monsters[idx].takeDamage(damage);
                    switch (this.hero.monsters[idx].kind) {
                        case 1:
                            if (this.hero.monsters[idx].getBodyState() < 2) {
                                this.hero.monsters[idx].setBodyState(6);
                                break;
                            }
                            break;
                        case 2:
                            if (this.hero.monsters[idx].getBodyState() != 5) {
                                this.hero.monsters[idx].setBodyState(5);
                                break;
                            }
                            break;
                    }
                }
            }
        }
        if (this.hero.bandits != null) {
            for (int idx2 = 0; idx2 < this.hero.bandits.length; idx2++) {
                // Bandits are only knocked down from states below 2.
                if (this.hero.bandits[idx2] != null && frame == trigger && !this.hero.bandits[idx2].dead && this.hero.bandits[idx2].active && this.hero.bandits[idx2].getState() < 2) {
                    this.hero.bandits[idx2].takeDamage(damage);
                    this.hero.bandits[idx2].startDying(4);
                }
            }
        }
        if (this.hero.soldiers != null) {
            for (int idx3 = 0; idx3 < this.hero.soldiers.length; idx3++) {
                if (frame == trigger && this.hero.soldiers[idx3].isActive()) {
                    switch (this.playerSprite.getDirection()) {
                        case 0:
                            if (this.posX < this.hero.soldiers[idx3].x + this.hero.scrollX) {
                                this.hero.soldiers[idx3].onHit(1);
                            }
                            break;
                        case 2:
                            if (this.posX > this.hero.soldiers[idx3].x + this.hero.scrollX) {
                                this.hero.soldiers[idx3].onHit(1);
                            }
                            break;
                    }
                }
            }
        }
        // The minion and officer enter their dying states with argument 6, and bandits with 4. The
        // guard and warlord only take damage.
        if (this.hero.minion != null && frame == trigger && !this.hero.minion.dead && this.hero.minion.inReach && this.hero.minion.getState() != 5) {
            this.hero.minion.onHit(damage);
            this.hero.minion.startDying(6);
        }
        if (this.hero.guard != null && frame == trigger && !this.hero.guard.defeated && this.hero.guard.visible) {
            this.hero.guard.hurt(damage);
        }
        if (this.hero.officer != null && frame == trigger && !this.hero.officer.dead && this.hero.officer.visible && this.hero.officer.getState() != 3) {
            this.hero.officer.takeHit(damage);
            this.hero.officer.die(6);
        }
        BossEnemy2 warlord;
        if (this.hero.warlord != null && frame == trigger && !this.hero.warlord.dead && this.hero.warlord.active && (warlord = this.hero.warlord).bodySprite.getAction() != 3) {
            this.hero.warlord.takeDamage(damage);
        }
    }

    /**
     * Melee reach: a point 20 pixels in front of the hero must be within 32 pixels of the enemy's
     * screen x, and the feet line posY + 12 within 6 of the enemy's y plus y2. Example: facing
     * right at posX 100 with scrollX -50, an enemy at stage x 180 sits at screen x 130, which is
     * 10 from 120, so it is in reach if the rows match. Any other direction gives false.
     */
    private boolean isInRange(int x, int y, int y2) {
        switch (this.playerSprite.getDirection()) {
            case 0:
                if (Math.abs((this.posX + 20) - (this.hero.scrollX + x)) <= 32 && Math.abs((this.posY + 12) - (y + y2)) <= 6) {
                    return true;
                }
                return false;
            case 2:
                if (Math.abs((this.posX - 20) - (this.hero.scrollX + x)) <= 32 && Math.abs((this.posY + 12) - (y + y2)) <= 6) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Area test used by checkHits. Both facings use the same box, and directions other than 0 or 2
     * give false.
     */
    private boolean isInRangeOf(int n, int y, int ya, int x, int x2, int y2, int y3) {
        switch (this.playerSprite.getDirection()) {
            case 0:
                if (Math.abs(x - (this.hero.scrollX + n)) <= y2 && Math.abs(x2 - (y + ya)) <= y3) {
                    return true;
                }
                return false;
            case 2:
                if (Math.abs(x - (this.hero.scrollX + n)) <= y2 && Math.abs(x2 - (y + ya)) <= y3) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * While the hero is idle or walking (action below 2), keys start movement, attacks, potions
     * and menus. In any other action only the attack keys matter, and they only queue the next
     * combo step.
     */
    public final void keyPressed(int i) {
        BattleController battleController = this;
        if (battleController.playerSprite.getAction() < 2) {
            switch (i) {
                // -7 opens the main menu at entry 0 and freezes battle updates.
                case -7:
                    battleController.world.menuIndex = 0;
                    battleController.world.inMenu = true;
                    battleController.world.inMenuAction = true;
                    return;
                // -6 toggles the freeze flag and resets hero.menuTab to 0.
                case -6:
                    battleController.world.inMenuAction = !battleController.world.inMenuAction;
                    battleController.hero.menuTab = 0;
                    return;
                // -5 and 53 start combo step 1 and stop walking.
                case -5:
                    BattleController self1 = battleController;
                    battleController.playerSprite.setAction(2);
                    self1.moveDir = 0;
                    return;
                // Horizontal keys turn the sprite before walking: -4 and 54 face right with
                // moveDir 4, and -3 and 52 face left with moveDir 3. Up and down (-1, 50, -2, 56)
                // only switch to the walk action.
                case -4:
                    battleController.faceRightAndWalk();
                    moveDir = 4;
                    return;
                case -3:
                    moveDir = 3;
                    BattleController self2 = battleController;
                    battleController.faceLeftAndWalk();
                    return;
                case -2:
                    moveDir = 2;
                    battleController.playerSprite.setAction(1);
                    return;
                case -1:
                    moveDir = 1;
                    battleController.playerSprite.setAction(1);
                    return;
                case 48:
                    BattleController self3 = battleController;
                    // Key 48 clears the dash results and starts action 8 when a rage level is
                    // stored or flagG is 1. Otherwise it only stops walking.
                    battleController.hitting = false;
                    battleController.knockedBack = false;
                    BattleController self4 = battleController;
                    if (battleController.rageLevel != 0 || battleController.world.flagG == 1) {
                        battleController.playerSprite.setAction(8);
                    }
                    moveDir = 0;
                    return;
                case 49:
                    // Key 49 uses an HP potion, queueing 100 HP at 5 per frame, and key 51 below
                    // uses an energy potion for 150. Both save the new count.
                    if (battleController.itemCounts[0] > 0) {
                        battleController.itemCounts[0] = battleController.itemCounts[0] - 1;
                        battleController.world.stats[7] = battleController.itemCounts[0];
                        battleController.hpRecoverTimer += 100;
                        return;
                    }
                    return;
                case 50:
                    moveDir = 1;
                    battleController.playerSprite.setAction(1);
                    return;
                case 51:
                    if (battleController.itemCounts[1] > 0) {
                        battleController.itemCounts[1] = battleController.itemCounts[1] - 1;
                        battleController.world.stats[8] = battleController.itemCounts[1];
                        battleController.energyRecoverTimer += 150;
                        return;
                    }
                    return;
                case 52:
                    moveDir = 3;
                    BattleController self5 = battleController;
                    battleController.faceLeftAndWalk();
                    return;
                case 53:
                    BattleController self6 = battleController;
                    battleController.playerSprite.setAction(2);
                    self6.moveDir = 0;
                    return;
                case 54:
                    moveDir = 4;
                    BattleController self7 = battleController;
                    battleController.faceRightAndWalk();
                    return;
                case 56:
                    moveDir = 2;
                    battleController.playerSprite.setAction(1);
                    break;
                case 57:
                    // Key 57 opens the cast menu unless a skill is still running. The two backdrop
                    // sprites sit at (120, 160) and (120, 180).
                    if (!battleController.busy) {
                        battleController.world.inMenuAction = true;
                        battleController.castMenuOpen = true;
                        battleController.blastSprite = new Sprite("/action/suduxian.sprite", "/action/suduxian.png");
                        battleController.blastEchoSprite = new Sprite(battleController.blastSprite);
                        battleController.blastSprite.setX(120);
                        battleController.blastSprite.setY(160);
                        battleController.blastEchoSprite.setX(120);
                        battleController.blastEchoSprite.setY(180);
                        BattleController self8 = battleController;
                        battleController.stopAction();
                        return;
                    }
                    return;
                default:
                    return;
            }
            return;
        }
        // A late attack press sets chargeReady once the current step is past its threshold frame:
        // frame 3 for step 2, frame 2 for steps 3 to 5, and frame 4 for step 6. Earlier presses
        // are ignored. Example: pressing during state 3 on frame 3 makes it chain to state 5 at
        // frame 11.
        switch (i) {
            case -5:
                BattleController self9 = battleController;
                switch (battleController.playerSprite.getAction()) {
                    case 2:
                        BattleController self10 = battleController;
                        if (battleController.playerSprite.getFrame() > 3) {
                            battleController.chargeReady = true;
                            return;
                        }
                        return;
                    case 3:
                        BattleController self11 = battleController;
                        if (battleController.playerSprite.getFrame() > 2) {
                            battleController.chargeReady = true;
                            return;
                        }
                        return;
                    case 4:
                        BattleController self12 = battleController;
                        if (battleController.playerSprite.getFrame() > 2) {
                            battleController.chargeReady = true;
                            return;
                        }
                        return;
                    case 5:
                        BattleController self13 = battleController;
                        if (battleController.playerSprite.getFrame() > 2) {
                            battleController.chargeReady = true;
                            return;
                        }
                        return;
                    case 6:
                        BattleController self14 = battleController;
                        if (battleController.playerSprite.getFrame() > 4) {
                            battleController.chargeReady = true;
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
        // Key 53 follows the same thresholds as -5. The first switch already returns for -5, so
        // only 53 reaches here.
        switch (i) {
            case 53:
                BattleController self15 = battleController;
                switch (battleController.playerSprite.getAction()) {
                    case 2:
                        BattleController self16 = battleController;
                        if (battleController.playerSprite.getFrame() > 3) {
                            battleController.chargeReady = true;
                            return;
                        }
                        return;
                    case 3:
                        BattleController self17 = battleController;
                        if (battleController.playerSprite.getFrame() > 2) {
                            battleController.chargeReady = true;
                            return;
                        }
                        return;
                    case 4:
                        BattleController self18 = battleController;
                        if (battleController.playerSprite.getFrame() > 2) {
                            battleController.chargeReady = true;
                            return;
                        }
                        return;
                    case 5:
                        BattleController self19 = battleController;
                        if (battleController.playerSprite.getFrame() > 2) {
                            battleController.chargeReady = true;
                            return;
                        }
                        return;
                    case 6:
                        BattleController self20 = battleController;
                        if (battleController.playerSprite.getFrame() > 4) {
                            battleController.chargeReady = true;
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Sets direction 2 on every action so the sprite faces left, then starts walking.
     * faceRightAndWalk does the same with 0 so the sprite faces right.
     */
    private void faceLeftAndWalk() {
        int idx = 0;
        while (true) {
            BattleController self = this;
            if (idx < self.playerSprite.getActionCount()) {
                self.setHeroAction(idx);
                self.setHeroDirection(2);
                idx++;
            } else {
                self.setHeroAction(1);
                return;
            }
        }
    }

    public final void faceRightAndWalk() {
        int idx = 0;
        while (true) {
            BattleController self = this;
            // Each action is made current in turn so that setDirection reaches all of them, and
            // then walk action 1 is selected.
            if (idx < self.playerSprite.getActionCount()) {
                self.setHeroAction(idx);
                self.setHeroDirection(0);
                idx++;
            } else {
                self.setHeroAction(1);
                return;
            }
        }
    }

    /**
     * Releasing any direction key, arrow or digit, stops walking. Attack, potion and menu keys do
     * nothing on release.
     */
    public final void keyReleased(int i) {
        switch (i) {
            case -4:
            case -3:
            case -2:
            case -1:
                BattleController self1 = this;
                stopAction();
                break;
        }
        switch (i) {
            case 50:
            case 52:
            case 54:
            case 56:
                BattleController self = this;
                stopAction();
                return;
            default:
                return;
        }
    }

    /**
     * Always clears moveDir, but resets to idle only from idle or walk, so releasing a key never
     * cuts an attack, stun or skill short.
     */
    public final void stopAction() {
        moveDir = 0;
        BattleController self = this;
        if (self.playerSprite.getAction() < 2) {
            self.setHeroAction(0);
        }
    }

    /**
     * Moves the hero one step in the held direction, then scans the map. Blocking entries undo the
     * step, and trigger entries start story scenes, exits, hazards or soldier item effects.
     */
    public final void updateMovement() {
        switch (moveDir) {
            case 1:
                BattleController self = this;
                // Up moves only while posY is above 173, and down only while it is below 300.
                if (self.posY > 173) {
                    self.moveBy(0, -self.climbSpeed);
                    break;
                }
                break;
            case 2:
                BattleController self2 = this;
                if (self2.posY < 300) {
                    self2.moveBy(0, self2.climbSpeed);
                    break;
                }
                break;
            case 3:
                BattleController self3 = this;
                // Left: walk down to x 60, then scroll the stage while scrollX is below 0, then
                // walk on to x 10. Right mirrors this with 140, scrollOffset and 230.
                if (self3.posX > 60) {
                    self3.moveBy(-self3.moveSpeed, 0);
                    break;
                } else if (self3.hero.scrollX < 0) {
                    self3.hero.scrollX += self3.moveSpeed;
                    break;
                } else {
                    BattleController self4 = this;
                    if (self4.posX > 10) {
                        self4.moveBy(-self4.moveSpeed, 0);
                        break;
                    }
                }
                break;
            case 4:
                BattleController self5 = this;
                if (self5.posX < 140) {
                    self5.moveBy(self5.moveSpeed, 0);
                    break;
                } else if (self5.hero.scrollX > self5.hero.scrollOffset) {
                    self5.hero.scrollX -= self5.moveSpeed;
                    break;
                } else {
                    BattleController self6 = this;
                    if (self6.posX < 230) {
                        self6.moveBy(self6.moveSpeed, 0);
                        break;
                    }
                }
                break;
        }
        // Map entries are int rows read as follows: [0] and [1] position, [2] type, [5] and [6]
        // extents, [7] state and [8] a soldier index.
        for (int i = 0; this.hero.stageView != null && i < this.hero.stageView.mapData.length; i++) {
            if (this.hero.stageView != null) {
                // Only blocking entries (state 0) whose screen x is between -120 and 280 are
                // tested against the feet point (posX, posY + 14). A hit moves the hero back one
                // step against moveDir and marks the dash as bumped, so a dash into a wall ends
                // without the rage combo.
                if (this.hero.stageView.mapData[i][7] == 0 && this.hero.stageView.mapData[i][0] + this.hero.scrollX > -120 && this.hero.stageView.mapData[i][0] + this.hero.scrollX < 280) {
                    GameScreen gameScreen = this.hero;
                    int[] iArr = this.hero.stageView.mapData[i];
                    BattleController self7 = this;
                    int i2 = self7.posX;
                    BattleController self8 = this;
                    if (gameScreen.collidesWith(iArr, i2, self8.posY + 14)) {
                        self8.hitting = true;
                        self8.knockedBack = true;
                        switch (self8.moveDir) {
                            case 1:
                                self8.moveBy(0, self8.climbSpeed);
                                break;
                            case 2:
                                self8.moveBy(0, -self8.climbSpeed);
                                break;
                            case 3:
                                self8.moveBy(self8.moveSpeed, 0);
                                break;
                            case 4:
                                self8.moveBy(-self8.moveSpeed, 0);
                                break;
                        }
                    }
                }
                // Types -100 to -109 are one-shot story triggers. Each fires when the hero touches
                // it while entry[7] is 1, then sets entry[7] to 2. Firing takes control away
                // (playerControlEnabled false), resets dialogueIndex and picks the storyIndex.
                switch (this.hero.stageView.mapData[i][2]) {
                    case -109:
                        // Most triggers also set hero.energy and stageComplete. Their break leads
                        // to the shared reset of moveDir, invulnerability and busy after the
                        // switch.
                        GameScreen gameScreen2 = this.hero;
                        int[] iArr2 = this.hero.stageView.mapData[i];
                        BattleController self9 = this;
                        int i3 = self9.posX;
                        BattleController self10 = this;
                        if (gameScreen2.collidesWith(iArr2, i3, self10.posY) && this.hero.stageView.mapData[i][7] == 1) {
                            this.hero.energy = 60;
                            this.hero.showingStageBanner = false;
                            this.hero.playerControlEnabled = false;
                            this.hero.stageComplete = true;
                            this.world.dialogueIndex = 0;
                            this.world.storyIndex = 23;
                            this.hero.stageView.mapData[i][7] = 2;
                            if (this.playerSprite.getAction() != 0) {
                                this.playerSprite.setAction(0);
                            }
                            this.moveDir = 0;
                            this.invulnerable = false;
                            this.busy = false;
                            break;
                        } else {
                            continue;
                        }
                    case -108:
                        GameScreen gameScreen3 = this.hero;
                        int[] iArr3 = this.hero.stageView.mapData[i];
                        BattleController self11 = this;
                        int i4 = self11.posX;
                        BattleController self12 = this;
                        if (gameScreen3.collidesWith(iArr3, i4, self12.posY) && this.hero.stageView.mapData[i][7] == 1) {
                            this.hero.energy = 40;
                            this.hero.showingStageBanner = false;
                            this.hero.playerControlEnabled = false;
                            this.hero.stageComplete = true;
                            this.world.dialogueIndex = 0;
                            this.world.storyIndex = 19;
                            this.hero.stageView.mapData[i][7] = 2;
                            if (this.playerSprite.getAction() != 0) {
                                this.playerSprite.setAction(0);
                            }
                            this.moveDir = 0;
                            this.invulnerable = false;
                            this.busy = false;
                            break;
                        } else {
                            continue;
                        }
                    case -107:
                        // Types -105 to -107 do nothing on a boss stage.
                        if (!this.hero.bossStage) {
                            GameScreen gameScreen4 = this.hero;
                            int[] iArr4 = this.hero.stageView.mapData[i];
                            BattleController self13 = this;
                            int i5 = self13.posX;
                            BattleController self14 = this;
                            if (gameScreen4.collidesWith(iArr4, i5, self14.posY) && this.hero.stageView.mapData[i][7] == 1) {
                                this.hero.energy = 40;
                                this.hero.showingStageBanner = false;
                                this.hero.playerControlEnabled = false;
                                this.hero.stageComplete = true;
                                this.world.dialogueIndex = 0;
                                this.world.storyIndex = 17;
                                this.hero.stageView.mapData[i][7] = 2;
                                if (this.playerSprite.getAction() != 0) {
                                    this.playerSprite.setAction(0);
                                }
                                this.moveDir = 0;
                                this.invulnerable = false;
                                this.busy = false;
                                break;
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    case -106:
                        if (!this.hero.bossStage) {
                            GameScreen gameScreen5 = this.hero;
                            int[] iArr5 = this.hero.stageView.mapData[i];
                            BattleController self15 = this;
                            int i6 = self15.posX;
                            BattleController self16 = this;
                            if (gameScreen5.collidesWith(iArr5, i6, self16.posY) && this.hero.stageView.mapData[i][7] == 1) {
                                this.hero.energy = 40;
                                this.hero.showingStageBanner = false;
                                this.hero.playerControlEnabled = false;
                                this.hero.stageComplete = true;
                                this.world.dialogueIndex = 0;
                                this.world.storyIndex = 13;
                                this.hero.stageView.mapData[i][7] = 2;
                                if (this.playerSprite.getAction() != 0) {
                                    this.playerSprite.setAction(0);
                                }
                                this.moveDir = 0;
                                this.invulnerable = false;
                                this.busy = false;
                                break;
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    case -105:
                        if (!this.hero.bossStage) {
                            GameScreen gameScreen6 = this.hero;
                            int[] iArr6 = this.hero.stageView.mapData[i];
                            BattleController self17 = this;
                            int i7 = self17.posX;
                            BattleController self18 = this;
                            if (gameScreen6.collidesWith(iArr6, i7, self18.posY) && this.hero.stageView.mapData[i][7] == 1) {
                                this.hero.energy = 40;
                                this.hero.showingStageBanner = false;
                                this.hero.playerControlEnabled = false;
                                this.hero.stageComplete = true;
                                this.world.dialogueIndex = 0;
                                this.world.storyIndex = 9;
                                this.hero.stageView.mapData[i][7] = 2;
                                if (this.playerSprite.getAction() != 0) {
                                    this.playerSprite.setAction(0);
                                }
                                this.moveDir = 0;
                                this.invulnerable = false;
                                this.busy = false;
                                break;
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    case -104:
                        GameScreen gameScreen7 = this.hero;
                        int[] iArr7 = this.hero.stageView.mapData[i];
                        BattleController self19 = this;
                        int i8 = self19.posX;
                        BattleController self20 = this;
                        if (gameScreen7.collidesWith(iArr7, i8, self20.posY) && this.hero.stageView.mapData[i][7] == 1) {
                            this.hero.energy = 40;
                            this.hero.showingStageBanner = false;
                            this.hero.playerControlEnabled = false;
                            this.hero.stageComplete = true;
                            this.world.dialogueIndex = 0;
                            this.world.storyIndex = 6;
                            this.hero.stageView.mapData[i][7] = 2;
                            if (this.playerSprite.getAction() != 0) {
                                this.playerSprite.setAction(0);
                            }
                            this.moveDir = 0;
                            this.invulnerable = false;
                            this.busy = false;
                            break;
                        } else {
                            continue;
                        }
                    case -103:
                        GameScreen gameScreen8 = this.hero;
                        int[] iArr8 = this.hero.stageView.mapData[i];
                        BattleController self21 = this;
                        int i9 = self21.posX;
                        BattleController self22 = this;
                        if (gameScreen8.collidesWith(iArr8, i9, self22.posY) && this.hero.stageView.mapData[i][7] == 1) {
                            // -103 also drops the guide sprite and the second portrait.
                            this.hero.stageView.guideSprite = null;
                            this.hero.portraitImages[1] = null;
                            this.hero.energy = 40;
                            this.hero.showingStageBanner = false;
                            this.hero.playerControlEnabled = false;
                            this.hero.stageComplete = true;
                            this.world.dialogueIndex = 0;
                            this.world.storyIndex = 5;
                            this.hero.stageView.mapData[i][7] = 2;
                            if (this.playerSprite.getAction() != 0) {
                                this.playerSprite.setAction(0);
                            }
                            this.moveDir = 0;
                            this.invulnerable = false;
                            this.busy = false;
                            break;
                        } else {
                            continue;
                        }
                    case -102:
                        GameScreen gameScreen9 = this.hero;
                        int[] iArr9 = this.hero.stageView.mapData[i];
                        BattleController self23 = this;
                        int i10 = self23.posX;
                        BattleController self24 = this;
                        // -102, -101 and -100 restart hero.frameCounter at 40 and place the guide
                        // sprite instead of marking the stage complete.
                        if (gameScreen9.collidesWith(iArr9, i10, self24.posY) && this.hero.stageView.mapData[i][7] == 1) {
                            this.hero.energy = 40;
                            this.hero.frameCounter = 40;
                            this.hero.showingStageBanner = false;
                            this.hero.playerControlEnabled = false;
                            this.hero.guideGone = false;
                            this.hero.stageView.guideSprite.setX(160);
                            this.hero.stageView.guideSprite.setY(230);
                            this.world.dialogueIndex = 0;
                            this.world.storyIndex = 3;
                            this.hero.stageView.mapData[i][7] = 2;
                            if (this.playerSprite.getAction() != 0) {
                                this.playerSprite.setAction(0);
                            }
                            this.hero.stageView.guideSprite.setAction(0);
                            break;
                        } else {
                            continue;
                        }
                    case -101:
                        GameScreen gameScreen10 = this.hero;
                        int[] iArr10 = this.hero.stageView.mapData[i];
                        BattleController self25 = this;
                        int i11 = self25.posX;
                        BattleController self26 = this;
                        if (gameScreen10.collidesWith(iArr10, i11, self26.posY) && this.hero.stageView.mapData[i][7] == 1) {
                            this.hero.frameCounter = 40;
                            this.hero.showingStageBanner = false;
                            this.hero.playerControlEnabled = false;
                            this.hero.guideGone = false;
                            this.hero.stageView.mapData[i][7] = 2;
                            this.hero.stageView.guideSprite.setX(220);
                            this.world.dialogueIndex = 0;
                            this.world.storyIndex = 2;
                            this.hero.guideImages[0] = null;
                            this.hero.guideImages[1] = null;
                            this.hero.guideImages[2] = null;
                            this.hero.guideImages[3] = null;
                            this.moveDir = 0;
                            this.invulnerable = false;
                            this.busy = false;
                            if (this.playerSprite.getAction() != 0) {
                                this.playerSprite.setAction(0);
                            }
                            this.hero.stageView.guideSprite.setAction(0);
                            break;
                        } else {
                            continue;
                        }
                    case -100:
                        GameScreen gameScreen11 = this.hero;
                        int[] iArr11 = this.hero.stageView.mapData[i];
                        BattleController self27 = this;
                        int i12 = self27.posX;
                        BattleController self28 = this;
                        if (gameScreen11.collidesWith(iArr11, i12, self28.posY) && this.hero.stageView.mapData[i][7] == 1) {
                            this.hero.frameCounter = 40;
                            this.hero.showingStageBanner = false;
                            this.hero.playerControlEnabled = false;
                            this.hero.guideGone = false;
                            this.hero.stageView.guideSprite.setX(140);
                            this.world.dialogueIndex = 0;
                            this.world.storyIndex = 1;
                            this.hero.stageView.mapData[i][7] = 2;
                            if (this.playerSprite.getAction() != 0) {
                                this.playerSprite.setAction(0);
                            }
                            this.hero.stageView.guideSprite.setAction(0);
                            break;
                        } else {
                            continue;
                        }
                    // -30 is an exit. Outside dialogue it calls exitLevel, which still needs the
                    // hero to touch it. Level 1 waits for hero.selectionCounter to reach 4, level
                    // 3 for the first monster slot to be empty, and level 14 for the guard's
                    // defeat.
                    case -30:
                        if (!this.world.inDialog) {
                            switch (this.world.level) {
                                case 1:
                                    if (this.hero.selectionCounter >= 4) {
                                        exitLevel(i);
                                    }
                                    break;
                                case 3:
                                    if (this.hero.monsters[0] == null) {
                                        exitLevel(i);
                                    }
                                    break;
                                case 14:
                                    if (this.hero.guard.defeated) {
                                        exitLevel(i);
                                    }
                                    break;
                                default:
                                    exitLevel(i);
                                    break;
                            }
                        }
                        continue;
                    // -4 is a hazard. Touching it with the feet point deals 50 through takeHit as
                    // a non-repeated hit with effect type 4, using the hero's own facing as the
                    // direction, and this knocks the hero down.
                    case -4:
                        if (this.playerSprite.getAction() != 17) {
                            GameScreen gameScreen12 = this.hero;
                            int[] iArr12 = this.hero.stageView.mapData[i];
                            BattleController self29 = this;
                            int i13 = self29.posX;
                            BattleController self30 = this;
                            if (gameScreen12.collidesWith(iArr12, i13, self30.posY + 14)) {
                                this.takeHit(50, false, this.playerSprite.getDirection(), 4);
                                this.playerSprite.setAction(17);
                                this.moveDir = 0;
                            }
                        }
                        continue;
                    case -3:
                        // -3 applies its effect to the soldier it links to only once that soldier
                        // is done, and only once, because hasItem is cleared.
                        if (this.hero.soldiers != null && this.hero.soldiers[this.hero.stageView.mapData[i][8]].hasItem && this.hero.soldiers[this.hero.stageView.mapData[i][8]].done) {
                            GameScreen gameScreen13 = this.hero;
                            int[] iArr13 = this.hero.stageView.mapData[i];
                            int i14 = this.posX;
                            BattleController self31 = this;
                            int i15 = self31.posY + 10;
                            if (Math.abs((i14 - self31.hero.scrollX) - iArr13[0]) < iArr13[5] + 10 && Math.abs(i15 - iArr13[1]) < iArr13[6] + 3) {
                                this.hero.soldiers[this.hero.stageView.mapData[i][8]].applyEffect();
                                this.hero.soldiers[this.hero.stageView.mapData[i][8]].kind = 2;
                                this.hero.soldiers[this.hero.stageView.mapData[i][8]].hasItem = false;
                            }
                        }
                        continue;
                    default:
                        continue;
                }
                // Reached only through a trigger's break, because each continue above skips it.
                this.moveDir = 0;
                this.invulnerable = false;
                this.busy = false;
            }
        }
    }

    /**
     * Moves to the next level when the hero's feet touch exit entry i. The music changes, all
     * enemies and stage sprites are dropped, scroll and hero position reset to (20, 240), and the
     * dialogue and battle flags are raised.
     */
    private void exitLevel(int i) {
        int entryIndex = i;
        GameScreen gameScreen = this.hero;
        int[] iArr = this.hero.stageView.mapData[entryIndex];
        BattleController self = this;
        int i2 = self.posX;
        BattleController self2 = this;
        if (gameScreen.collidesWith(iArr, i2, self2.posY + 14)) {
            this.world.stopMusic();
            this.world.level++;
            // Levels 4, 7, 11, 16, 19 and 23 get the boss track, and the others a random attack
            // track. Level 6 also starts story 8 unless it is a boss stage.
            switch (this.world.level) {
                case 4:
                    this.world.playMusic("sound/boss");
                    break;
                case 6:
                    if (!this.hero.bossStage) {
                        this.hero.showingStageBanner = false;
                        this.hero.playerControlEnabled = false;
                        this.hero.stageComplete = true;
                        this.world.dialogueIndex = 0;
                        this.world.storyIndex = 8;
                    }
                    // (nextInt() >>> 1) clears the sign bit, so the remainder is 0 to 2 and the
                    // track number is 1 to 3.
                    int checkNum2 = ((this.world.random.nextInt() >>> 1) % 3) + 1;
                    this.world.playMusic(new StringBuffer("sound/attack_").append(checkNum2).toString());
                    break;
                case 7:
                    this.world.playMusic("sound/boss");
                    break;
                case 11:
                    this.world.playMusic("sound/boss");
                    break;
                case 16:
                    this.world.playMusic("sound/boss");
                    break;
                case 19:
                    this.world.playMusic("sound/boss");
                    break;
                case 23:
                    this.world.playMusic("sound/boss");
                    break;
                default:
                    int checkNum = ((this.world.random.nextInt() >>> 1) % 3) + 1;
                    this.world.playMusic(new StringBuffer("sound/attack_").append(checkNum).toString());
                    break;
            }
            this.world.loadScreenImages();
            this.world.progress = 0;
            this.world.loadValue = 0;
            this.hero.itemIcons = null;
            this.hero.minion = null;
            this.hero.guard = null;
            this.hero.officer = null;
            this.hero.warlord = null;
            this.hero.deathSprites = null;
            this.hero.soldiers = null;
            this.hero.monsters = null;
            this.hero.bandits = null;
            this.hero.attackSprites = null;
            this.hero.hitSprites = null;
            // Scroll returns to 0, where leftward scrolling stops, and the state box is reset to
            // 20 by 20.
            this.hero.scrollX = 0;
            this.hero.state.boxWidth = 20;
            this.hero.state.boxHeight = 20;
            if (this.playerSprite.getAction() != 0) {
                this.playerSprite.setAction(0);
            }
            this.moveDir = 0;
            this.posX = 20;
            this.posY = 240;
            this.playerSprite.setX(this.posX);
            this.playerSprite.setY(this.posY);
            this.invulnerable = false;
            this.busy = false;
            this.world.inDialog = true;
            this.world.inBattle = true;
        }
    }
}
