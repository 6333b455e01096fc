/*
 * Runs one boss enemy. The constructor builds its sprites, a five-part health bar and health and
 * damage values chosen by game level. paint(), called once per frame, draws the bar, the body and
 * the floating damage numbers. When play is running it also plays hit feedback, checks the hero's
 * range, picks a movement action, pulls the boss back toward home, undoes moves into obstacles,
 * times its attacks on the hero and detects death. hurt(), called from outside for each hit, first
 * breaks the bar parts one per 100 damage and only then lowers health and barWidth, which paint()
 * reads to detect defeat. Within one paint() call, flags such as inRange, inAttack, outOfBounds
 * and charging are set by early steps and read by later ones.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss2 {

    private Sprite body; // 本体动画
    private Sprite wing; // 受击动画
    private Sprite effect; // 效果动画
    /**
     * Bar parts break in the order 3, 0, 4, 1, 2 as phase goes from 1 to 5; see the phase switch
     * in paint().
     */
    private Sprite[] parts; // 血条上的五个部件
    private GameScreen game;

    private Image barImage; // 血条
    private Image barFillImage; // 血条填满
    /**
     * While the hit animation plays, paint() flips this between 0 and 1 each frame. It is reset to
     * 0 whenever the hero state is below 2.
     */
    private int dodgeOffset; // 受击时的横向抖动偏移

    private int phaseCounter;

    public int posX;
    public int posY; // 坐标

    private int homeX;
    private int homeY; // 默认坐标,用于移动范围

    private int rewardScore; // 杀死敌人奖励的分数

    private int lastX; // 伤害数字显示用的x坐标,动作6时不更新

    private int maxHealth;
    /**
     * Careful: hurt() subtracts from maxHealth and divides by health, so maxHealth acts as the
     * remaining health and health as the starting total.
     */
    private int health; // 当前血量(递减), 初始血量

    private int damage; // 攻击伤害

    private int attackRange; // 移动范围
    private int fastStep;
    /**
     * Both steps are 1, so the boss moves one pixel per frame. fastStep is used for horizontal
     * moves and step for vertical ones.
     */
    private int step; // 每次移动的X,Y距离

    private int action; // 动作
    private int unused;

    private int frameCount; // 帧计数

    /**
     * Counts frames while the hero is in range. An attack can start only after it passes
     * chaseDelay. It is reset when the hero leaves range and when a normal attack starts.
     */
    private int idleTicks;
    private int chaseDelay; // 英雄在攻击范围内的计数器,出手前的等待帧数

    private boolean hitFlag; // 是否在被打

    public boolean visible;
    private boolean inRange; // 是否在攻击范围内
    private boolean charging; // 是否在释放特殊攻击
    public boolean defeated; // 是否死亡
    private boolean finished; // 死亡动画是否播放完毕

    public int deathFrames; // 死亡动画结束后的帧计数
    private boolean outOfBounds; // 是否超出移动范围
    private boolean inAttack; // 是否在追踪英雄

    // 头顶的伤害数字
    private int hitDamage; // 伤害
    /**
     * Each slot holds the vertical offset of one floating number. hurt() sets a slot to 0, and
     * paint() lowers every slot by 2 per frame. A number is drawn while its slot is above -15, so
     * it shows for 8 frames (0, -2, ..., -14).
     */
    private int[] damageNumbers; // 数字坐标管理数组

    /**
     * Ring index into damageNumbers. hurt() increments it before use, so the first hit writes slot
     * 1 and index 19 wraps to 0.
     */
    private int numberIndex = 0; // 当前伤害数字下标
    /**
     * paint() moves this down by 5 per frame while it is below 120, so the bar slides from 20 to
     * 120 in 20 frames.
     */
    private int barY = 20; // 血条y坐标,从20下移到120
    private int barWidth = 182; // 血条长度
    /**
     * Example: hits of 60 then 50 raise phaseProgress to 60, then 110, which resets it to 0 and
     * sets phase to 1. The extra 10 is not carried over.
     */
    private int phase; // 已打碎的部件数,到5后开始掉血
    private int phaseProgress; // 累计伤害,每满100进入下一阶段
    /**
     * Draws an orange trail behind the remaining health. It shrinks by 1 per frame until it
     * reaches barWidth.
     */
    private int barFill = 182; // 血条底色长度,逐帧缩到血条长度

    // 构造函数: 游戏, 坐标, 本体/受击/效果/血条部件动画
    public Boss2(GameScreen game, int startX, int startY, Sprite bodySprite, Sprite wingSprite, Sprite effectSprite, Sprite partSprite) {
        // 先赋值图片
        this.body = new Sprite(bodySprite);
        this.body.setAction(0);
        this.body.setX(startX);
        this.body.setY(startY);

        this.wing = new Sprite(wingSprite);
        this.wing.setAction(0);
        this.wing.setX(startX);
        this.wing.setY(startY);

        this.effect = new Sprite(effectSprite);
        this.effect.setAction(0);
        this.effect.setX(startX);
        this.effect.setY(startX);

        // 血条部件
        this.parts = new Sprite[5];
        // Parts 0 and 4 share action 0, and part 4 is mirrored with direction 2. Parts 1 and 3
        // share action 1, and part 2 uses action 2.
        this.parts[0] = new Sprite(partSprite);
        this.parts[1] = new Sprite(partSprite);
        this.parts[1].setAction(1);
        this.parts[2] = new Sprite(partSprite);
        this.parts[2].setAction(2);
        this.parts[3] = new Sprite(partSprite);
        this.parts[3].setAction(1);
        this.parts[4] = new Sprite(partSprite);
        this.parts[4].setAction(0);
        this.parts[4].setDirection(2);
        this.parts[0].setX(26);
        this.parts[1].setX(59);
        this.parts[2].setX(119);
        this.parts[3].setX(179);
        this.parts[4].setX(215);
        this.parts[0].setY(this.barY - 12);
        this.parts[1].setY(this.barY - 3);
        this.parts[2].setY(this.barY - 2);
        this.parts[3].setY(this.barY - 3);
        this.parts[4].setY(this.barY - 12);
        // Up to 20 numbers can be in flight at once. A 21st hit reuses the oldest slot.
        this.damageNumbers = new int[20]; // 20个数字管理
        for (int i = 0; i < this.damageNumbers.length; ++i) {
            // -200 is below the -15 draw threshold, so every slot starts hidden.
            this.damageNumbers[i] = -200;
        }

        this.game = game;

        this.posX = startX;
        this.posY = startY;
        this.homeX = startX;
        this.homeY = startY;
        Boss2 boss = this;

        try {
            // If loading throws IOException, the catch block does nothing and the image field
            // keeps its default null.
            boss.barImage = Image.createImage("/actBoss/bossxuetiao.png");
            boss.barFillImage = Image.createImage("/actBoss/bossxuetiao2.png");
        } catch (IOException e) {
        }

        // Levels fall into groups of four that share health and damage. Example: level 6 gives
        // 2000 health and 60 damage. Levels 21 to 23 and any value outside 1 to 23 use 14000 and
        // 100.
        switch (boss.game.state.level) {
            case 1:
            case 2:
            case 3:
            case 4:
                boss.maxHealth = 500;
                boss.health = boss.maxHealth;
                boss.damage = 50;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                boss.maxHealth = 2000;
                boss.health = boss.maxHealth;
                boss.damage = 60;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                boss.maxHealth = 3000;
                boss.health = boss.maxHealth;
                boss.damage = 70;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                boss.maxHealth = 4500;
                boss.health = boss.maxHealth;
                boss.damage = 80;
                break;
            case 17:
            case 18:
            case 19:
            case 20:
                boss.maxHealth = 7000;
                boss.health = boss.maxHealth;
                boss.damage = 90;
                break;
            case 21:
            case 22:
            case 23:
                boss.maxHealth = 14000;
                boss.health = boss.maxHealth;
                boss.damage = 100;
                break;
            default:
                boss.maxHealth = 14000;
                boss.health = boss.maxHealth;
                boss.damage = 100;
        }

        // attackRange is the leash: how far posX may stray from homeX, 140 on either side.
        // chaseDelay is the wait of 35 frames in range before an attack.
        boss.attackRange = 140;
        boss.fastStep = 1;
        boss.step = 1;
        boss.chaseDelay = 35;
        boss.unused = 0;
        boss.rewardScore = 1000;
    }

    // 绘制并更新
    public final void paint(Graphics graphics) {
        int i;
        // The bar is drawn only for story indexes 9 and 13 while the stage is not complete. Body
        // drawing and the boss logic below run either way.
        if ((this.game.state.storyIndex == 9 || this.game.state.storyIndex == 13) && !this.game.stageComplete) {
            if (this.barY < 120) {
                this.barY += 5;
            }

            // The layers are drawn in order: a pulsing red back of the full 182 width, the orange
            // trail of barFill width, then barFillImage drawn once per pixel column across
            // barWidth. Example: barWidth 91 draws the image at x 25 through 115.
            graphics.setColor(this.game.barPulseRed, 0, 0);
            graphics.fillRect(25, this.barY - 4, 182, 8);
            graphics.drawImage(this.barImage, 116, this.barY, 3);
            graphics.setColor(255, 109, 21);
            graphics.fillRect(25, this.barY - 4, this.barFill, 8);
            if (this.barFill > this.barWidth) {
                --this.barFill;
            } else {
                this.barFill = this.barWidth;
            }

            for (i = 0; i < this.barWidth; ++i) {
                graphics.drawImage(this.barFillImage, i + 25, this.barY, 3);
            }

            // Neighbouring parts get opposite offsets from warningLevel, so the parts jitter apart
            // when the hit shake toggles warningLevel.
            this.parts[0].setY(this.barY - 15 + this.game.warningLevel);
            this.parts[1].setY(this.barY - 3 - this.game.warningLevel);
            this.parts[2].setY(this.barY - 2 - this.game.warningLevel);
            this.parts[3].setY(this.barY - 3 + this.game.warningLevel);
            this.parts[4].setY(this.barY - 15 - this.game.warningLevel);
            this.parts[0].setX(26 - this.game.warningLevel);
            this.parts[1].setX(59 + this.game.warningLevel);
            this.parts[2].setX(119 - this.game.warningLevel);
            this.parts[3].setX(179 + this.game.warningLevel);
            this.parts[4].setX(215 - this.game.warningLevel);
            Graphics target = graphics;
            Boss2 boss = this;
            // Action 3 is set only when a part is not already in it, so its break animation is not
            // restarted every frame. Parts broken in earlier phases keep action 3, because nothing
            // here sets them back.
            switch (this.phase) {
                case 1:
                    if (boss.parts[3].getAction() != 3) {
                        boss.parts[3].setAction(3);
                    }
                    break;
                case 2:
                    if (boss.parts[0].getAction() != 3) {
                        boss.parts[0].setAction(3);
                    }
                    break;
                case 3:
                    if (boss.parts[4].getAction() != 3) {
                        boss.parts[4].setAction(3);
                    }
                    break;
                case 4:
                    if (boss.parts[1].getAction() != 3) {
                        boss.parts[1].setAction(3);
                    }
                    break;
                case 5:
                    if (boss.parts[2].getAction() != 3) {
                        boss.parts[2].setAction(3);
                    }
                default:
                    break;
            }

            // A part in action 3 animates until frame 11 and is then no longer drawn, so a broken
            // part disappears from the bar. The same logic repeats for each of the five parts.
            switch (boss.parts[0].getAction()) {
                case 3:
                    if (boss.parts[0].getFrame() != 11) {
                        boss.parts[0].paint(target);
                        boss.parts[0].nextFrame();
                    }
                    break;
                default:
                    boss.parts[0].paint(target);
                    break;
            }

            switch (boss.parts[1].getAction()) {
                case 3:
                    if (boss.parts[1].getFrame() != 11) {
                        boss.parts[1].paint(target);
                        boss.parts[1].nextFrame();
                    }
                    break;
                default:
                    boss.parts[1].paint(target);
                    break;
            }

            switch (boss.parts[2].getAction()) {
                case 3:
                    if (boss.parts[2].getFrame() != 11) {
                        boss.parts[2].paint(target);
                        boss.parts[2].nextFrame();
                    }
                    break;
                default:
                    boss.parts[2].paint(target);
                    break;
            }

            switch (boss.parts[3].getAction()) {
                case 3:
                    if (boss.parts[3].getFrame() != 11) {
                        boss.parts[3].paint(target);
                        boss.parts[3].nextFrame();
                    }
                    break;
                default:
                    boss.parts[3].paint(target);
                    break;
            }

            switch (boss.parts[4].getAction()) {
                case 3:
                    if (boss.parts[4].getFrame() != 11) {
                        boss.parts[4].paint(target);
                        boss.parts[4].nextFrame();
                    }
                    break;
                default:
                    boss.parts[4].paint(target);
                    break;
            }
        }

        // posX and posY are world coordinates. The screen position adds scrollX, the dodge jitter
        // and the shared warningLevel shake. Wing and effect sit 15 pixels above the body.
        this.body.setX(this.posX + this.game.scrollX + this.dodgeOffset);
        this.body.setY(this.posY + this.game.warningLevel);
        this.wing.setX(this.posX + this.game.scrollX + this.dodgeOffset);
        this.wing.setY(this.posY - 15 + this.game.warningLevel);
        this.effect.setX(this.posX + this.game.scrollX + this.dodgeOffset);
        this.effect.setY(this.posY - 15 + this.game.warningLevel);
        this.body.paint(graphics);
        // When fog is on, the hero state is 8, or the game is paused, the body is drawn but
        // nothing below runs: no counters, animation, AI or movement.
        if (!this.game.fogEnabled && this.game.hero.getHeroState() != 8 && !this.game.state.paused) {
            ++this.frameCount;
            // After the death animation ends, the body stops animating and deathFrames counts the
            // frames that follow.
            if (!this.finished) {
                this.body.nextFrame();
            } else {
                ++this.deathFrames;
            }

            // While the body is in action 6, lastX keeps its old value, so damage numbers stay
            // where they were instead of following the boss.
            if (body.getAction() != 6) {
                lastX = posX; // 记录坐标
            }

            // Every visible number draws the latest hitDamage, so a new hit changes the value of
            // numbers already floating. Digits are drawn from least significant, each 15 pixels
            // further left, with shift centring them: 7 for two digits, 15 for three, 0 for four
            // or more. Example: 47 draws 7 at x+7 and 4 at x-8.
            for (i = 0; i < this.damageNumbers.length; ++i) {
                if (this.damageNumbers[i] > -15) {
                    Image[] images = this.game.state.digitImages;
                    int hitValue = this.hitDamage;
                    int numberX = this.lastX + this.game.scrollX + 3;
                    int numberY = this.posY - 60 + this.game.warningLevel + this.damageNumbers[i];
                    Graphics canvas = graphics;
                    int offset = 0;
                    int x = numberX;
                    int value = hitValue;
                    Image[] digits = images;
                    Graphics target = canvas;
                    int shift = 0;
                    if (value >= 10) {
                        if (value >= 10 && value < 100) {
                            shift = 7;
                        } else if (value >= 100 && value < 1000) {
                            shift = 15;
                        }
                    }

                    // The digit loop runs while place <= value, so a value of 0 would draw
                    // nothing. This branch draws that single 0.
                    if (value != 0) {
                        for (int place = 1; place <= value; place *= 10) {
                            target.drawImage(digits[value / place % 10], x - offset + shift, numberY, 3);
                            offset += 15;
                        }
                    } else {
                        target.drawImage(digits[0], x, numberY, 3);
                    }
                }

                // Every slot is lowered each frame, hidden ones too, so a slot set to 0 by hurt()
                // always rises and fades on the same schedule.
                this.damageNumbers[i] -= 2;
            }

            if (this.game.playerControlEnabled) {
                // The hit effect plays the wing for its first 5 frames, toggling dodgeOffset and
                // game.warningLevel between 0 and -1 to shake the screen. It then plays the effect
                // up to frame 11. When the effect passes frame 11, hitFlag is cleared and the
                // effect is set back to action 0.
                if (this.hitFlag) {
                    Graphics target = graphics;
                    Boss2 boss = this;
                    if (boss.wing.getFrame() < 5) {
                        boss.wing.nextFrame();
                        boss.wing.paint(target);
                        if (boss.dodgeOffset == 0) {
                            boss.dodgeOffset = 1;
                        } else {
                            boss.dodgeOffset = 0;
                        }

                        if (boss.game.warningLevel == 0) {
                            boss.game.warningLevel = -1;
                        } else {
                            boss.game.warningLevel = 0;
                        }
                    }

                    if (boss.effect.getFrame() < 11) {
                        boss.effect.nextFrame();
                        boss.effect.paint(target);
                    } else {
                        boss.hitFlag = false;
                        boss.effect.setAction(0);
                    }
                }

                Boss2 boss = this;
                // barWidth drops to 0 only after all five parts break. The defeated flag makes the
                // gold reward, death action 5 and selectionCounter increment happen once.
                if (this.barWidth <= 0 && !boss.defeated) {
                    boss.game.hero.addGoldWithRate(boss.rewardScore);
                    boss.body.setAction(5);
                    ++boss.game.selectionCounter;
                    boss.defeated = true;
                }

                boss = this;
                int roll;
                // With direction 0, the hero is in range when hero x lies from 55 left to 15 right
                // of the boss's screen x. With direction 2, it is from 15 left to 55 right. In
                // both cases the hero's y plus 12 must be within 8 of posY. Entering range outside
                // a charge resets action to 0 and sets a moving body back to action 0. Any other
                // direction leaves inRange unchanged.
                switch (boss.body.getDirection()) {
                    case 0:
                        if (Math.abs((boss.game.hero.getX() - (boss.posX + boss.game.scrollX)) + 20) <= 35 && Math.abs(boss.game.hero.getY() + 12 - boss.posY) <= 8) {
                            if (!boss.charging) {
                                boss.action = 0;
                                if (!boss.inRange && boss.body.getAction() < 2 && boss.body.getAction() != 0) {
                                    boss.body.setAction(0);
                                }
                            }

                            boss.inRange = true;
                        } else {
                            boss.inRange = false;
                        }
                        break;
                    case 2:
                        if (Math.abs((boss.game.hero.getX() - (boss.posX + boss.game.scrollX)) - 20) <= 35 && Math.abs(boss.game.hero.getY() + 12 - boss.posY) <= 8) {
                            if (!boss.charging) {
                                boss.action = 0;
                                if (!boss.inRange && boss.body.getAction() < 2 && boss.body.getAction() != 0) {
                                    boss.body.setAction(0);
                                }
                            }

                            boss.inRange = true;
                        } else {
                            boss.inRange = false;
                        }
                }

                boss = this;
                // The unsigned shift clears the sign bit, so roll is always between 0 and 99.
                roll = (boss.game.state.random.nextInt() >>> 1) % 100;
                // New decisions are made only while the body is idle or moving (action 0 or 1). An
                // attack, charge or death animation is left to play out.
                if (boss.body.getAction() < 2) {
                    if (!boss.inRange) {
                        int chance = roll;
                        Boss2 self = boss;
                        if (boss.body.getAction() != 2 && self.body.getAction() != 6) {
                            self.idleTicks = 0;
                            // Within 120 pixels horizontally, the boss turns toward the hero and
                            // chases. Every 10 frames it draws a choice from 0 to 4 and rejects
                            // moves away from the hero: 4 when the hero is left, 3 when the hero
                            // is right, 2 when the hero is above, otherwise 1. A rejected choice
                            // keeps the previous action. When the hero's x equals the boss's
                            // screen x, neither branch runs.
                            if (Math.abs(self.game.hero.getX() - (self.posX + self.game.scrollX)) < 120) {
                                if (self.game.hero.getX() <= self.posX + self.game.scrollX) {
                                    self.faceLeft();
                                } else {
                                    self.faceRight();
                                }

                                self.inAttack = true;
                                if (self.frameCount % 10 == 0) {
                                    int choice = (self.game.state.random.nextInt() >>> 1) % 5;
                                    if (self.game.hero.getX() < self.posX + self.game.scrollX && choice != 4) {
                                        if (self.game.hero.getY() + 12 < self.posY && choice != 2) {
                                            self.action = choice;
                                        } else if (choice != 1) {
                                            self.action = choice;
                                        }
                                    } else if (self.game.hero.getX() > self.posX + self.game.scrollX && choice != 3) {
                                        if (self.game.hero.getY() + 12 < self.posY && choice != 2) {
                                            self.action = choice;
                                        } else if (choice != 1) {
                                            self.action = choice;
                                        }
                                    }
                                }
                            } else {
                                // Far from the hero, a random action is drawn every 150 frames. A
                                // roll of 50 or less forces idle, so about half of the drawn moves
                                // become idle.
                                if (self.frameCount % 150 == 0) {
                                    self.action = (self.game.state.random.nextInt() >>> 1) % 5;
                                    if (chance <= 50 && self.action != 0) {
                                        self.action = 0;
                                        self.body.setAction(0);
                                    }
                                }

                                self.inAttack = false;
                            }
                        } else {
                            self.action = 0;
                        }
                    } else {
                        // In range, the boss faces the hero and counts frames. After more than 35
                        // frames, unless the hero state is 17, there is a 35% chance to start a
                        // charge (body action 3); otherwise it does a normal attack (action 2) and
                        // resets the count. A charge resets the count later, at frame 79.
                        ++boss.idleTicks;
                        if (boss.game.hero.getX() <= boss.posX + boss.game.scrollX) {
                            boss.faceLeft();
                        } else {
                            boss.faceRight();
                        }

                        Boss2 self = boss;
                        if (boss.idleTicks > self.chaseDelay && self.body.getAction() < 2 && self.game.hero.getHeroState() != 17) {
                            if (!self.charging && (self.game.state.random.nextInt() >>> 1) % 100 < 35) {
                                self.charging = true;
                                self.body.setAction(3);
                            } else if (!self.charging && self.body.getAction() != 3) {
                                self.body.setAction(2);
                                self.idleTicks = 0;
                            }
                        }
                    }
                }

                // When out of bounds and not chasing, this overrides action to head home:
                // vertically first, then horizontally. scrollX is added on both sides of the
                // horizontal test, so in effect homeX is compared with posX.
                if (this.outOfBounds && !this.inAttack) {
                    if (this.homeY < this.posY) {
                        this.action = 1;
                    } else if (this.homeY > this.posY) {
                        this.action = 2;
                    } else if (this.homeX + this.game.scrollX < this.posX + this.game.scrollX) {
                        this.action = 3;
                    } else if (this.homeX + this.game.scrollX > this.posX + this.game.scrollX) {
                        this.action = 4;
                    }
                }

                boss = this;
                // action values: 0 idle, 1 up, 2 down, 3 left, 4 right. Any movement plays body
                // action 1. A defeated boss stands still, so its death action plays out.
                switch (boss.defeated ? 0 : boss.action) {
                    // Vertical moves are clamped: up only while posY is above 193, down only while
                    // posY is below 300.
                    case 0:
                        if (boss.body.getAction() != 0 && boss.body.getAction() < 2) {
                            boss.body.setAction(0);
                        }
                        break;
                    case 1:
                        if (boss.body.getAction() != 1) {
                            boss.body.setAction(1);
                        }

                        if (boss.posY - 20 > 173) {
                            boss.move(0, -boss.step);
                        }
                        break;
                    case 2:
                        if (boss.body.getAction() != 1) {
                            boss.body.setAction(1);
                        }

                        if (boss.posY - 20 < 280) {
                            boss.move(0, boss.step);
                        }
                        break;
                    case 3:
                        if (boss.body.getAction() != 1) {
                            boss.body.setAction(1);
                        }

                        // When neither returning nor chasing, the boss faces left and stops at
                        // homeX minus attackRange. When returning or chasing, it moves left with
                        // no leash check, so it can get home or reach the hero.
                        if (!boss.outOfBounds && !boss.inAttack) {
                            boss.faceLeft();
                            if (boss.posX > boss.homeX - boss.attackRange) {
                                boss.move(-boss.fastStep, 0);
                            }

                            break;
                        }

                        if (boss.inAttack) {
                            boss.move(-boss.fastStep, 0);
                        } else if (boss.outOfBounds && !boss.inAttack) {
                            boss.move(-boss.fastStep, 0);
                        }
                        break;
                    case 4:
                        if (boss.body.getAction() != 1) {
                            boss.body.setAction(1);
                        }

                        if (!boss.outOfBounds && !boss.inAttack) {
                            boss.faceRight();
                            // Moving right is also capped by a screen bound computed from
                            // scrollOffset and scrollX. Body x is checked against it in every
                            // branch.
                            if (boss.posX < boss.homeX + boss.attackRange && boss.body.getX() < Math.abs(boss.game.scrollOffset - 240) + boss.game.scrollX) {
                                boss.move(boss.fastStep, 0);
                            }

                            break;
                        }

                        if (boss.inAttack && boss.body.getX() < Math.abs(boss.game.scrollOffset - 240) + boss.game.scrollX) {
                            boss.move(boss.fastStep, 0);
                        } else if (boss.outOfBounds && !boss.inAttack && boss.body.getX() < Math.abs(boss.game.scrollOffset - 240) + boss.game.scrollX) {
                            boss.move(boss.fastStep, 0);
                        }
                    default:
                }

                // 撞到障碍物时退回
                for (int index = 0; index < this.game.stageView.mapData.length; ++index) {
                    if (this.game.stageView.mapData[index][7] == 0 && this.game.collidesWith(this.game.stageView.mapData[index], this.posX + this.game.scrollX, this.posY)) {
                        switch (this.action) {
                            case 1:
                                this.move(0, this.step);
                                break;
                            case 2:
                                this.move(0, -this.step);
                                break;
                            case 3:
                                this.move(this.fastStep, 0);
                                break;
                            case 4:
                                this.move(-this.fastStep, 0);
                            default:
                        }
                    }
                }

                boss = this;
                // Hysteresis: the flag is set beyond 140 from home and cleared only within 2
                // pixels of homeX. Example with homeX 300: posX 441 sets it, and it stays set
                // until posX is between 298 and 302.
                if (posX < boss.homeX - boss.attackRange || boss.posX > boss.homeX + boss.attackRange) {
                    boss.outOfBounds = true;
                }

                if (posX > boss.homeX - 3 && boss.posX < boss.homeX + 3) {
                    boss.outOfBounds = false;
                }

                boss = this;
                if (boss.game.hero.getHeroState() < 2) {
                    boss.dodgeOffset = 0;
                    boss.phaseCounter = 0;
                }

                // Attack timelines: a normal attack (2) hits at frame 10 if the hero is in range
                // and returns to idle at frame 25. A charge (3) hits at frame 60 anywhere within
                // 75 horizontally and 22 vertically, whichever way the boss faces, then moves to
                // action 4 at frame 79. Action 4 ends at frame 119 and clears charging. A hit is
                // skipped if the hero is invulnerable or busy, and it deals damage minus the
                // hero's defense.
                if (boss.body.getAction() > 1) {
                    switch (boss.body.getAction()) {
                        case 2:
                            if (boss.body.getFrame() == 25) {
                                boss.body.setAction(0);
                                boss.idleTicks = 0;
                            }

                            if (boss.inRange && !boss.game.hero.isInvulnerable() && boss.body.getFrame() == 10 && !boss.game.hero.busy) {
                                boss.game.hero.takeHit(boss.damage - boss.game.hero.getDefense(), boss.inRange, boss.body.getDirection(), 4);
                                boss.game.hero.setHeroAction(17);
                                boss.game.hero.stopAction();
                            }
                            break;
                        case 3:
                            if (boss.body.getFrame() == 79) {
                                boss.body.setAction(4);
                                boss.idleTicks = 0;
                            }

                            if (Math.abs(boss.game.hero.getX() - (boss.posX + boss.game.scrollX)) <= 75 && Math.abs(boss.game.hero.getY() + 12 - boss.posY) <= 22 && !boss.game.hero.isInvulnerable() && boss.body.getFrame() == 60 && !boss.game.hero.busy) {
                                boss.game.hero.takeHit(boss.damage - boss.game.hero.getDefense(), true, boss.body.getDirection(), 4);
                                boss.game.hero.setHeroAction(17);
                                boss.game.hero.stopAction();
                            }
                            break;
                        case 4:
                            if (boss.body.getFrame() == 119) {
                                boss.body.setAction(0);
                                boss.charging = false;
                            }
                    }
                }

                boss = this;
                // Once death action 5 reaches frame 27, finished stops the body's animation and
                // deathFrames starts counting. deathFrames is public.
                if (boss.defeated && boss.body.getFrame() == 27 && !boss.finished) {
                    boss.finished = true;
                }

            }
        }
    }

    // 移动
    private void move(int dx, int dy) {
        // No bounds are checked here. Each caller applies its own limits, and collisions are
        // undone afterwards in paint().
        this.posY += dy;
        this.posX += dx;
    }

    /**
     * Called once per hit with the damage dealt. It starts the hit effect and a new floating
     * number, and chooses a wing hit animation from the hero state. Before all parts break, it
     * only adds the damage to phaseProgress; after that, it lowers health.
     */
    public final void hurt(int amount) {
        this.hitFlag = true;
        if (!this.game.hero.isInvulnerable()) {
            // Rage is granted only while the hero is not invulnerable. The hit still counts either
            // way.
            this.game.hero.addRage(1);
        }
        ++this.numberIndex;
        if (this.numberIndex > this.damageNumbers.length - 1) {
            this.numberIndex = 0;
        }

        this.damageNumbers[this.numberIndex] = 0;
        this.hitDamage = amount;
        this.effect.setAction(0);
        if (this.game.hero.getHeroState() > 1) {
            Boss2 boss = this;
            // Resetting the wing to frame 0 replays the 5-frame shake in paint() on every hit.
            // Hero states 2 to 15 pick wing action 0, 1 or 2. Other states keep the current
            // action.
            wing.setFrame(0);
            switch (boss.game.hero.getHeroState()) {
                case 2:
                    if (boss.wing.getActionCount() != 0) {
                        boss.wing.setAction(0);
                    }
                    break;
                case 3:
                    if (boss.wing.getActionCount() != 0) {
                        boss.wing.setAction(0);
                    }
                    break;
                case 4:
                    if (boss.wing.getActionCount() != 2) {
                        boss.wing.setAction(2);
                    }
                    break;
                case 5:
                    if (boss.wing.getActionCount() != 0) {
                        boss.wing.setAction(0);
                    }
                    break;
                case 6:
                    if (boss.wing.getActionCount() != 1) {
                        boss.wing.setAction(1);
                    }
                    break;
                case 7:
                    if (boss.wing.getActionCount() != 2) {
                        boss.wing.setAction(2);
                    }
                    break;
                case 10:
                    if (boss.wing.getActionCount() != 1) {
                        boss.wing.setAction(1);
                    }
                    break;
                case 11:
                    if (boss.wing.getActionCount() != 0) {
                        boss.wing.setAction(0);
                    }
                    break;
                case 12:
                    if (boss.wing.getActionCount() != 0) {
                        boss.wing.setAction(0);
                    }
                    break;
                case 13:
                    if (boss.wing.getActionCount() != 2) {
                        boss.wing.setAction(2);
                    }
                    break;
                case 14:
                    if (boss.wing.getActionCount() != 2) {
                        boss.wing.setAction(2);
                    }
                    break;
                case 15:
                    if (boss.wing.getActionCount() != 1) {
                        boss.wing.setAction(1);
                    }
            }
        } else {
            this.dodgeOffset = 0;
            this.phaseCounter = 0;
        }

        // 五个部件打碎前只累计伤害,之后才扣血
        if (this.phase == 5) {
            // Example with a starting total of 500: after 250 damage, 250 * 182 / 500 gives a bar
            // width of 91. Integer division reaches 0 before health does: with 2 left, 364 / 500
            // is 0, so paint() counts the boss as defeated.
            this.maxHealth -= amount;
            this.barWidth = this.maxHealth * 182 / this.health;
        } else {
            phaseProgress += amount;
            if (phaseProgress >= 100) {
                phaseProgress = 0;
                phase += 1;
            }
        }
    }

    // 朝向左边
    private void faceLeft() {
        // The loop selects each body action in turn and sets direction 0 on it, then returns to
        // action 0. Turning therefore always leaves the body in action 0. Only the effect's action
        // 0 is turned.
        if (body.getDirection() != 0) {
            for (int i = 0; i < body.getActionCount(); ++i) {
                body.setAction(i);
                body.setDirection(0);
            }

            body.setAction(0);
        }

        if (effect.getDirection() != 0) {
            effect.setAction(0);
            effect.setDirection(0);
        }

        if (wing.getDirection() != 0) {
            for (int i = 0; i < wing.getActionCount(); ++i) {
                wing.setAction(i);
                wing.setDirection(0);
            }

            wing.setAction(0);
        }

    }

    // 朝向右边
    private void faceRight() {
        // Mirror of faceLeft(), using direction 2. It also leaves body and wing in action 0 after
        // a turn.
        if (body.getDirection() != 2) {
            for (int i = 0; i < body.getActionCount(); ++i) {
                body.setAction(i);
                body.setDirection(2);
            }

            body.setAction(0);
        }

        if (effect.getDirection() != 2) {
            effect.setAction(0);
            effect.setDirection(2);
        }

        if (wing.getDirection() != 2) {
            for (int i = 0; i < wing.getActionCount(); ++i) {
                wing.setAction(i);
                wing.setDirection(2);
            }

            wing.setAction(0);
        }

    }

    /**
     * Returns the body's animation action, for example 2 or 3 during attacks and 5 once defeated.
     */
    public final int getState() {
        return body.getAction();
    }
}
