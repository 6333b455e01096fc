/*
 * Runs one boss fight. render is called once per frame: it draws the boss, runs one AI tick, and
 * in story index 6 also draws the health bar and its five flames. onHit applies the hero's blows.
 * After the early exits for fog, pause and control, a tick animates the sprites, floats damage
 * numbers and picks a move. It then walks, reverses steps into solid map rows and advances a state
 * machine keyed on the body sprite's action number, which is the state every method shares. Blows
 * first burn out five bar stages of 100 damage each; only after that does health fall, and health
 * at or below zero starts the death action on a later render.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossEnemy {
	private Sprite bodySprite;
	private Sprite headSprite;
	private Sprite shadowSprite;
	private Sprite[] hazards; // 体力条上的火焰
	private GameScreen screen;
	private Image barImage; // 血条框
	private Image barFillImage; // 血条填充
	/**
	 * Added to every sprite's x. Each hurt frame toggles it between 0 and 1 to shake the boss by
	 * one pixel, and it returns to 0 when the hero's state drops below 2.
	 */
	private int animPhase; // 动画阶段（体位偏移）
	private int animPhaseAlt; // 动画阶段（另一种体位偏移）

	/**
	 * World x. The screen x is posX + screen.scrollX, and every hero comparison and collision test
	 * uses that form. posY is used without any scroll.
	 */
	public int posX; // X坐标
	public int posY; // Y坐标

	private int homeX; // 家乡X
	private int homeY; // 家乡Y
	private int reward; // 击败后的奖励
	/**
	 * Damage numbers are drawn at this x. It is frozen while knockback action 6 slides the body,
	 * so the numbers do not drift with it.
	 */
	private int lastX; // 上一个X

	private int health; // 生命值
	private int maxHealth; // 最大生命值
	private int attackDamage; // 攻击力
	/**
	 * Half-width of the leash: leaving homeX ± 140 sets outOfRange, and the left and right patrol
	 * steps are bounded by it.
	 */
	private int attackRange; // 离开家乡的最大距离

	private int stepX; // X轴步进
	private int stepY; // Y轴步进

	private int nextAction; // 下一个动作
	/**
	 * Pixels per tick of the knockback and death slide. It is rolled in 6..9 and drops by 1 before
	 * each step.
	 */
	private int dashSpeed; // 冲刺速度

	public int phase; // 当前阶段

	private int tickCount; // 帧计数
	/**
	 * Counts hits landed while the hero is not invulnerable. The sixth one during the hurt action
	 * starts knockback. It clears after 31 ticks without a hit, or when knockback ends.
	 */
	private int hitCounter; // 攻击计数器
	private int frameCounter; // 帧计时器
	private int idleCounter; // 待机计数器
	private int waitCounter; // 等待计时器
	/**
	 * With 10, the swing starts on the 11th consecutive tick in range.
	 */
	private int waitLimit; // 等待计时器上限
	public boolean inReach; // 在主角攻击范围内
	private boolean playerInRange; // 玩家在射程范围内
	/**
	 * Set when the wind-up action 4 starts and cleared on any tick whose action is neither 4 nor
	 * 5. While it is set, onHit ignores hits completely.
	 */
	private boolean staggered; // 硬直
	private int stateTimer; // 状态计时器
	public boolean dead; // 死亡
	private boolean finished; // 动作结束
	public int spinCounter; // 死亡动作结束后的计数
	/**
	 * Works as hysteresis: it is set outside homeX ± attackRange and cleared only within 2 px of
	 * homeX.
	 */
	private boolean outOfRange; // 超出范围
	private boolean chasing; // 追逐状态中

	private int damageNumber; // 伤害量数字
	/**
	 * Ring of 20 vertical offsets. A slot is drawn while its value is above -15.
	 */
	private int[] damageFloats; // 伤害漂浮值

	private int damageIndex = 0; // 伤害索引
	private int barY = 20; // 血条Y坐标
	/**
	 * Runs from 0 to 5. Each step puts out one flame, and only at 5 does damage reduce health.
	 */
	private int barStage; // 体力条状态
	private int barWidth = 182; // 血条宽度
	/**
	 * Damage collected toward the next bar stage; reaching 100 advances the stage.
	 */
	private int stageProgress; // 生命值阶段
	/**
	 * Trails barWidth by 1 px per frame, so the orange strip shows recent damage.
	 */
	private int displayBarWidth = 182; // 显示血条宽度

	public BossEnemy(final GameScreen gameScreen, final int startX, final int startY, final Sprite leftRight, final Sprite headMove, final Sprite shadow, final Sprite flames) {
		this.bodySprite = new Sprite(leftRight);
		this.bodySprite.setAction(0);
		this.bodySprite.setX(startX);
		this.bodySprite.setY(startY);
		this.headSprite = new Sprite(headMove);
		this.headSprite.setAction(0);
		this.headSprite.setX(startX);
		this.headSprite.setY(startY);
		this.shadowSprite = new Sprite(shadow);
		this.shadowSprite.setAction(0);
		this.shadowSprite.setX(startX);
		this.shadowSprite.setY(startX);
		// The five flames sit along the bar from x 26 to 215, with the last one mirrored by
		// direction 2. render resets their y every frame.
		this.hazards = new Sprite[5];
		this.hazards[0] = new Sprite(flames);
		this.hazards[1] = new Sprite(flames);
		this.hazards[1].setAction(1);
		this.hazards[2] = new Sprite(flames);
		this.hazards[2].setAction(2);
		this.hazards[3] = new Sprite(flames);
		this.hazards[3].setAction(1);
		this.hazards[4] = new Sprite(flames);
		this.hazards[4].setAction(0);
		this.hazards[4].setDirection(2);
		this.hazards[0].setX(26);
		this.hazards[1].setX(59);
		this.hazards[2].setX(119);
		this.hazards[3].setX(179);
		this.hazards[4].setX(215);
		this.hazards[0].setY(this.barY - 12);
		this.hazards[1].setY(this.barY - 3);
		this.hazards[2].setY(this.barY - 2);
		this.hazards[3].setY(this.barY - 3);
		this.hazards[4].setY(this.barY - 12);
		// -200 is well below the -15 draw cutoff, so no number shows until onHit sets a slot to 0.
		this.damageFloats = new int[20];
		for (int slot = 0; slot < this.damageFloats.length; slot++) {
			this.damageFloats[slot] = -200;
		}
		this.screen = gameScreen;
		this.posX = startX;
		this.posY = startY;
		this.homeX = startX;
		this.homeY = startY;
		try {
			this.barImage = Image.createImage("/actBoss/bossxuetiao.png");
			this.barFillImage = Image.createImage("/actBoss/bossxuetiao2.png");
		} catch (final IOException ignored) {
		}
		// 根据当前关卡 初始化相应属性
		switch (this.screen.state.level) {
			case 1:
			case 2:
			case 3:
			case 4:
				this.health = 500;
				this.maxHealth = this.health;
				this.attackDamage = 50;
				break;
			case 5:
			case 6:
			case 7:
				this.health = 2000;
				this.maxHealth = this.health;
				this.attackDamage = 60;
				break;
			case 9:
			case 10:
			case 11:
				this.health = 3000;
				this.maxHealth = this.health;
				this.attackDamage = 70;
				break;
			case 13:
			case 14:
			case 15:
			case 16:
				this.health = 4500;
				this.maxHealth = this.health;
				this.attackDamage = 80;
				break;
			case 17:
			case 18:
			case 19:
				this.health = 7000;
				this.maxHealth = this.health;
				this.attackDamage = 90;
				break;
			case 21:
			case 22:
			case 23:
				this.health = 14000;
				this.maxHealth = this.health;
				this.attackDamage = 100;
				break;
			// Levels not listed, such as 8, 12 and 20, and anything above 23, take this highest
			// tier.
			default:
				this.health = 14000;
				this.maxHealth = this.health;
				this.attackDamage = 100;
				break;
		}
		this.attackRange = 140;
		this.stepX = 3;
		this.stepY = 2;
		this.waitLimit = 10;
		// (nextInt() >>> 1) clears the sign bit, so % 4 gives 0..3 and dashSpeed starts at 6..9.
		// Every other random roll in this class uses the same idiom to stay non-negative.
		this.dashSpeed = (this.screen.state.random.nextInt() >>> 1) % 4 + 6;
		this.phase = 0;
		this.reward = 1000;
	}

	/**
	 * Painting and the AI tick share this one call, so the boss's logic advances only as often as
	 * render is called.
	 */
	public final void render(final Graphics graphics) 
	{
		// The bar appears only in story index 6 before the stage completes. It slides down from y
		// 20 by 5 px a frame and reaches 120 after 20 frames. This runs before the pause check, so
		// the slide continues while paused.
		if (this.screen.state.storyIndex == 6 && !this.screen.stageComplete) {
			if (this.barY < 120) {
				this.barY += 5;
			}
			// Drawing order is the pulsing red full-width background, then the frame image centred
			// at x 116 (anchor 3 is HCENTER with VCENTER), then the orange trailing width, then
			// the fill.
			graphics.setColor(this.screen.barPulseRed, 0, 0);
			graphics.fillRect(25, this.barY - 4, 182, 8);
			graphics.drawImage(this.barImage, 116, this.barY, 3);
			graphics.setColor(255, 109, 21);
			graphics.fillRect(25, this.barY - 4, this.displayBarWidth, 8);
			// The trail only eases downward. If barWidth is larger, it snaps to barWidth at once.
			if (this.displayBarWidth > this.barWidth) {
				this.displayBarWidth--;
			} else {
				this.displayBarWidth = this.barWidth;
			}
			// The fill is one fill-image column per filled pixel, so this makes barWidth draws per
			// frame.
			for (int px = 0; px < this.barWidth; px++) {
				graphics.drawImage(this.barFillImage, px + 25, this.barY, 3);
			}
			// Flames shake with screen.warningLevel, and neighbouring flames move in opposite
			// directions.
			this.hazards[0].setY(this.barY - 15 + this.screen.warningLevel);
			this.hazards[1].setY(this.barY - 3 - this.screen.warningLevel);
			this.hazards[2].setY(this.barY - 2 - this.screen.warningLevel);
			this.hazards[3].setY(this.barY - 3 + this.screen.warningLevel);
			this.hazards[4].setY(this.barY - 15 - this.screen.warningLevel);
			this.hazards[0].setX(26 - this.screen.warningLevel);
			this.hazards[1].setX(59 + this.screen.warningLevel);
			this.hazards[2].setX(119 - this.screen.warningLevel);
			this.hazards[3].setX(179 + this.screen.warningLevel);
			this.hazards[4].setX(215 - this.screen.warningLevel);
			final Graphics gfx = graphics;
			final BossEnemy self = this;
			// Each bar stage puts out one flame by switching it to action 3. The order is flame 3,
			// 0, 4, 1 and then 2 at stage 5.
			switch (self.barStage) {
				case 1:
					if (self.hazards[3].getAction() != 3) {
						self.hazards[3].setAction(3);
					}
					break;
				case 2:
					if (self.hazards[0].getAction() != 3) {
						self.hazards[0].setAction(3);
					}
					break;
				case 3:
					if (self.hazards[4].getAction() != 3) {
						self.hazards[4].setAction(3);
					}
					break;
				case 4:
					if (self.hazards[1].getAction() != 3) {
						self.hazards[1].setAction(3);
					}
					break;
				case 5:
					if (self.hazards[2].getAction() != 3) {
						self.hazards[2].setAction(3);
					}
					break;
				default:
					break;
			}
			// A flame in action 3 plays through once and stops being drawn at frame 11. Other
			// flames are painted but their frames are not advanced here.
			switch (self.hazards[0].getAction()) {
				case 3:
					if (self.hazards[0].getFrame() != 11) {
						self.hazards[0].paint(gfx);
						self.hazards[0].nextFrame();
					}
					break;
				default:
					self.hazards[0].paint(gfx);
					break;
			}
			switch (self.hazards[1].getAction()) {
				case 3:
					if (self.hazards[1].getFrame() != 11) {
						self.hazards[1].paint(gfx);
						self.hazards[1].nextFrame();
					}
					break;
				default:
					self.hazards[1].paint(gfx);
					break;
			}
			switch (self.hazards[2].getAction()) {
				case 3:
					if (self.hazards[2].getFrame() != 11) {
						self.hazards[2].paint(gfx);
						self.hazards[2].nextFrame();
					}
					break;
				default:
					self.hazards[2].paint(gfx);
					break;
			}
			switch (self.hazards[3].getAction()) {
				case 3:
					if (self.hazards[3].getFrame() != 11) {
						self.hazards[3].paint(gfx);
						self.hazards[3].nextFrame();
					}
					break;
				default:
					self.hazards[3].paint(gfx);
					break;
			}
			switch (self.hazards[4].getAction()) {
				case 3:
					if (self.hazards[4].getFrame() != 11) {
						self.hazards[4].paint(gfx);
						self.hazards[4].nextFrame();
					}
					break;
				default:
					self.hazards[4].paint(gfx);
					break;
			}
		}
		// Head and shadow follow the body's screen position, 15 px higher.
		this.bodySprite.setX(this.posX + this.screen.scrollX + this.animPhase);
		this.bodySprite.setY(this.posY + this.screen.warningLevel);
		this.headSprite.setX(this.posX + this.screen.scrollX + this.animPhase);
		this.headSprite.setY(this.posY - 15 + this.screen.warningLevel);
		this.shadowSprite.setX(this.posX + this.screen.scrollX + this.animPhase);
		this.shadowSprite.setY(this.posY - 15 + this.screen.warningLevel);
		// Only the body is painted here. Head and shadow are painted only by the hurt, knockback
		// and death cases further down.
		this.bodySprite.paint(graphics);
		// With fog, hero state 8 or pause, the boss is drawn but frozen: no tick count, animation,
		// damage float or AI runs.
		if (this.screen.fogEnabled || this.screen.hero.getHeroState() == 8 || this.screen.state.paused) {
			return;
		}
		this.tickCount++;
		// Once the death animation marks finished, the body stops animating and spinCounter counts
		// the frames since then.
		if (!this.finished) {
			this.bodySprite.nextFrame();
		} else {
			this.spinCounter++;
		}
		if (this.bodySprite.getAction() != 6) {
			this.lastX = this.posX;
		}
		// Each slot above -15 is drawn with the latest damageNumber, then every slot drops by 2. A
		// fresh slot at 0 is drawn 8 times (0 down to -14) and rises 14 px.
		for (int slot = 0; slot < this.damageFloats.length; slot++) {
			if (this.damageFloats[slot] > -15) {
				final Image[] digits = this.screen.state.digitImages;
				final int number = this.damageNumber;
				final int drawX = this.lastX + this.screen.scrollX + 3;
				final int drawY = this.posY - 60 + this.screen.warningLevel + this.damageFloats[slot];
				final Graphics gfx = graphics;
				int offset = 0;
				int shift = 0;
				// Centres the number: shift is 7 for two digits, 15 for three, and 0 otherwise.
				if (number >= 10) {
					if (number >= 10 && number < 100) {
						shift = 7;
					} else if (number >= 100 && number < 1000) {
						shift = 15;
					}
				}
				// Digits are drawn least significant first, each 15 px further left. For 250, the
				// 0 goes at drawX+15, the 5 at drawX and the 2 at drawX-15.
				if (number != 0) {
					for (int place = 1; place <= number; place *= 10) {
						gfx.drawImage(digits[number / place % 10], drawX - offset + shift, drawY, 3);
						offset += 15;
					}
				} else {
					gfx.drawImage(digits[0], drawX, drawY, 3);
				}
			}
			this.damageFloats[slot] -= 2;
		}
		// With player control off, the boss is drawn and animated but makes no decisions and takes
		// no damage checks.
		if (!this.screen.playerControlEnabled) {
			return;
		}
		BossEnemy self = this;
		// The dead flag makes the reward, death action 7 and the selectionCounter increment happen
		// only once.
		if (self.health <= 0 && !self.dead) {
            self.screen.hero.addGoldWithRate(self.reward);
            self.bodySprite.setAction(7);
            self.screen.selectionCounter++;
            self.dead = true;
        }

        self = this;
        // The reach box depends on facing. Facing left (0), hero x must be from 50 px left to 10
        // px right of the boss's screen x; facing right (2) mirrors this; hero y + 12 must be
        // within 8 of posY. Example: boss at screen x 100 facing left, hero at 60 gives |60 - 100
        // + 20| = 20 ≤ 30, so in range.
        switch(self.bodySprite.getDirection()) {
            case 0:
                if (!(Math.abs(self.screen.hero.getX() - (self.posX + self.screen.scrollX) + 20) > 30) && !(Math.abs(self.screen.hero.getY() + 12 - self.posY) > 8)) {
                    if (!self.staggered) {
                        self.nextAction = 0;
                        // Only on the tick the hero enters reach does a walking boss (action 1)
                        // drop to action 0.
                        if (!self.playerInRange && self.bodySprite.getAction() < 2 && self.bodySprite.getAction() != 0) {
                            self.bodySprite.setAction(0);
                        }
                    }

                    self.playerInRange = true;
                } else {
                    self.playerInRange = false;
                }
                break;
            case 2:
                if (!(Math.abs(self.screen.hero.getX() - (self.posX + self.screen.scrollX) - 20) > 30) && !(Math.abs(self.screen.hero.getY() + 12 - self.posY) > 8)) {
                    if (!self.staggered) {
                        self.nextAction = 0;
                        if (!self.playerInRange && self.bodySprite.getAction() < 2 && self.bodySprite.getAction() != 0) {
                            self.bodySprite.setAction(0);
                        }
                    }

                    self.playerInRange = true;
                } else {
                    self.playerInRange = false;
                }
                break;
            default:
                break;
        }

        self = this;
        // One 0..99 roll per tick, used below for the forced stop when the hero is far.
        int randomValue = (self.screen.state.random.nextInt() >>> 1) % 100;
		// Decisions are made only in actions 0 and 1. Busier actions run until the state machine
		// below returns them to 0.
		if (self.bodySprite.getAction() < 2) {
            if (!self.playerInRange) {
                if (self.bodySprite.getAction() != 2 && self.bodySprite.getAction() != 6) {
                    self.waitCounter = 0;
                    // Within 120 px horizontally the boss chases: it turns toward the hero and
                    // re-rolls its direction every 10 ticks.
                    if (Math.abs(self.screen.hero.getX() - (self.posX + self.screen.scrollX)) < 120) {
                        if (!self.staggered) {
                            if (self.screen.hero.getX() <= self.posX + self.screen.scrollX) {
                                self.faceLeft();
                            } else {
                                self.faceRight();
                            }

                            self.chasing = true;
                            if (self.tickCount % 10 == 0) {
                                // The move switch below treats 0..4 as stop, up, down, left,
                                // right. Rolls that lead away from the hero are rejected and leave
                                // nextAction unchanged. Example: hero left and above rejects 4 and
                                // 2. When the hero's x equals the boss's, no roll is taken.
                                int direction = (self.screen.state.random.nextInt() >>> 1) % 5;
                                if (self.screen.hero.getX() < self.posX + self.screen.scrollX && direction != 4) {
                                    if (self.screen.hero.getY() + 12 < self.posY && direction != 2) {
                                        self.nextAction = direction;
                                    } else if (direction != 1) {
                                        self.nextAction = direction;
                                    }
                                } else if (self.screen.hero.getX() > self.posX + self.screen.scrollX && direction != 3) {
                                    if (self.screen.hero.getY() + 12 < self.posY && direction != 2) {
                                        self.nextAction = direction;
                                    } else if (direction != 1) {
                                        self.nextAction = direction;
                                    }
                                }
                            }

                            // Within 8 px of the hero's height, there is a 10% chance each tick to
                            // start the charge wind-up, action 4.
                            if (!self.staggered && Math.abs(self.screen.hero.getY() + 12 - self.posY) < 8) {
                                int staggerRoll = (self.screen.state.random.nextInt() >>> 1) % 100 < 10 ? 1 : 2;
                                switch(staggerRoll) {
                                    case 1:
                                        self.staggered = true;
                                        self.bodySprite.setAction(4);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } else {
                        // Far from the hero, it re-rolls every 150 ticks. When randomValue is 50
                        // or less (51 of 100 values) it forces a stop instead.
                        if (self.tickCount % 150 == 0) {
                            self.nextAction = (self.screen.state.random.nextInt() >>> 1) % 5;
                            if (randomValue <= 50 && self.nextAction != 0) {
                                self.nextAction = 0;
                                self.bodySprite.setAction(0);
                            }
                        }

                        self.chasing = false;
                    }
                } else {
                    self.nextAction = 0;
                }
            } else if (!self.staggered) {
                // waitCounter is zeroed whenever the hero is out of reach, so the swing needs
                // waitLimit + 1 consecutive ticks in reach. The swing also needs the hero not to
                // be in state 17.
                self.waitCounter++;
                if (self.screen.hero.getX() <= self.posX + self.screen.scrollX) {
                    self.faceLeft();
                } else {
                    self.faceRight();
                }

                if (self.waitCounter > self.waitLimit && self.bodySprite.getAction() < 2 && self.screen.hero.getHeroState() != 17 && self.bodySprite.getAction() != 3) {
                    self.bodySprite.setAction(3);
                    self.waitCounter = 0;
                }
            }
        }

        // When leashed and not chasing, the boss walks home: vertically first, then horizontally
        // once posY equals homeY. scrollX cancels out in the x comparisons.
        if (self.outOfRange && !self.chasing) {
            if (self.homeY < self.posY) {
                self.nextAction = 1;
            } else if (self.homeY > self.posY) {
                self.nextAction = 2;
            } else if (self.homeX + self.screen.scrollX < self.posX + self.screen.scrollX) {
                self.nextAction = 3;
            } else if (self.homeX + self.screen.scrollX > self.posX + self.screen.scrollX) {
                self.nextAction = 4;
            }
        }

        // Actions 1 to 4 switch to the walk action and step by stepY (2) or stepX (3).
        switch(self.nextAction) {
            case 0:
                if (self.bodySprite.getAction() != 0 && self.bodySprite.getAction() < 2) {
                    self.bodySprite.setAction(0);
                }
                break;
            case 1:
                if (self.bodySprite.getAction() != 1) {
                    self.bodySprite.setAction(1);
                }

                // Up moves only while posY > 193 and down only while posY < 280, which keeps posY
                // in roughly 192..281.
                if (self.posY - 20 > 173) {
                    self.move(0, -self.stepY);
                }
                break;
            case 2:
                if (self.bodySprite.getAction() != 1) {
                    self.bodySprite.setAction(1);
                }

                if (self.posY < 280) {
                    self.move(0, self.stepY);
                }
                break;
            case 3:
                if (self.bodySprite.getAction() != 1) {
                    self.bodySprite.setAction(1);
                }

                // Patrolling left is bounded by homeX - attackRange. Chasing or walking home moves
                // left without that bound.
                if (!self.outOfRange && !self.chasing) {
                    self.faceLeft();
                    if (self.posX > self.homeX - self.attackRange) {
                        self.move(-self.stepX, 0);
                    }
                } else {
                    if (self.chasing) {
                        self.move(-self.stepX, 0);
                        break;
                    }

                    if (self.outOfRange && !self.chasing) {
                        self.move(-self.stepX, 0);
                    }
                }
                break;
            case 4:
                if (self.bodySprite.getAction() != 1) {
                    self.bodySprite.setAction(1);
                }

                // Patrolling right is bounded by homeX + attackRange. Like chasing and walking
                // home, it is also stopped once the body's screen x reaches |scrollOffset - 240| +
                // scrollX.
                if (!self.outOfRange && !self.chasing) {
                    self.faceRight();
                    if (self.posX < self.homeX + self.attackRange && self.bodySprite.getX() < Math.abs(self.screen.scrollOffset - 240) + self.screen.scrollX) {
                        self.move(self.stepX, 0);
                    }
                    break;
                }

                // This point is reached only when chasing or walking home. Either way, the boss
                // steps right only while its body is left of that edge.
                if (!self.chasing || self.bodySprite.getX() >= Math.abs(self.screen.scrollOffset - 240) + self.screen.scrollX) {
                    if (!self.outOfRange || self.chasing || self.bodySprite.getX() >= Math.abs(self.screen.scrollOffset - 240) + self.screen.scrollX) {
                        break;
                    }

                    self.move(self.stepX, 0);
                    break;
                }

                self.move(self.stepX, 0);
                break;
            default:
                break;
        }

        // 撞上障碍物时退回原位
        for (int obstacle = 0; obstacle < self.screen.stageView.mapData.length; obstacle++) {
            // Map rows whose column 7 is 0 are solid. Each one the boss's screen position overlaps
            // reverses the step that nextAction calls for.
            if (self.screen.stageView.mapData[obstacle][7] == 0 && self.screen.collidesWith(self.screen.stageView.mapData[obstacle], self.posX + self.screen.scrollX, self.posY)) {
                switch(self.nextAction) {
                    case 1:
                        self.move(0, self.stepY);
                        break;
                    case 2:
                        self.move(0, -self.stepY);
                        break;
                    case 3:
                        self.move(self.stepX, 0);
                        break;
                    case 4:
                        self.move(-self.stepX, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        self = this;
        // Example with home 300: x 441 sets outOfRange; it stays set at 400 and clears only at 302
        // or below, so a leashed boss walks all the way home.
        if (self.posX >= self.homeX - self.attackRange && self.posX <= self.homeX + self.attackRange) {
            if (self.posX > self.homeX - 3 && self.posX < self.homeX + 3) {
                self.outOfRange = false;
            }
        } else {
            self.outOfRange = true;
        }

        // After 31 ticks without onHit, hitCounter resets. Knockback therefore needs six counted
        // hits with gaps of at most 30 ticks.
        ++this.idleCounter;
        if (this.idleCounter > 30) {
            this.hitCounter = 0;
            this.idleCounter = 0;
        }

        Graphics gfx = graphics;
        self = this;
        // Hero states 0 and 1 cancel the shake offset.
        if (self.screen.hero.getHeroState() < 2) {
            self.animPhase = 0;
            self.animPhaseAlt = 0;
        }

        if (self.bodySprite.getAction() > 1) {
            switch(self.bodySprite.getAction()) {
                case 2:
                    // In the hurt action, the head effect runs to frame 5 while animPhase shakes
                    // the body. The shadow effect runs for 7 ticks. The boss returns to action 0
                    // after 13 ticks, and every onHit restarts that count.
                    if (self.headSprite.getFrame() < 5) {
                        self.headSprite.nextFrame();
                        self.headSprite.paint(gfx);
                        if (self.animPhase == 0) {
                            self.animPhase = 1;
                        } else {
                            self.animPhase = 0;
                        }
                    }

                    if (self.frameCounter < 7) {
                        self.shadowSprite.nextFrame();
                        self.shadowSprite.paint(gfx);
                    } else {
                        self.shadowSprite.setAction(0);
                    }

                    ++self.frameCounter;
                    if (self.frameCounter > 12) {
                        self.waitCounter = 0;
                        self.frameCounter = 0;
                        self.bodySprite.setAction(0);
                    }

                    // The sixth counted hit turns the hurt into knockback action 6.
                    if (self.hitCounter == 6) {
                        if (self.bodySprite.getAction() != 6) {
                            self.bodySprite.setAction(6);
                        }

                        self.frameCounter = 0;
                    }
                    break;
                case 3:
                    // The swing deals damage only on frame 6 and ends on frame 34. Damage is
                    // reduced by the hero's defense.
                    if (self.bodySprite.getFrame() == 34) {
                        self.bodySprite.setAction(0);
                        self.waitCounter = 0;
                    }

                    if (!self.playerInRange || self.screen.hero.isInvulnerable() || self.bodySprite.getFrame() != 6 || self.screen.hero.busy) {
                        break;
                    }

                    self.screen.hero.takeHit(self.attackDamage - self.screen.hero.getDefense(), self.playerInRange, self.bodySprite.getDirection(), 4);
                    self.screen.hero.setHeroAction(17);
                    self.screen.hero.stopAction();
                    break;
                case 4:
                    // The wind-up lasts 61 ticks, then the charge action 5 starts.
                    ++self.stateTimer;
                    if (self.stateTimer > 60) {
                        self.bodySprite.setAction(5);
                        self.stateTimer = 0;
                    }
                    break;
                case 5:
                    ++self.stateTimer;
                    // This alternates warningLevel between 2 and -2 each frame during the charge.
                    if (self.screen.warningLevel != 0 && self.screen.warningLevel != 2) {
                        self.screen.warningLevel = 2;
                    } else {
                        self.screen.warningLevel = -2;
                    }

                    // The charge moves 6 px per tick toward the facing side while the frame is
                    // below 14, for 25 ticks. The step is reversed for each solid row it overlaps
                    // whose screen x lies between -100 and 320.
                    if (self.stateTimer <= 25) {
                        if (self.bodySprite.getFrame() < 14) {
                            if (self.bodySprite.getDirection() == 0) {
                                self.posX -= 6;
                            } else if (self.bodySprite.getDirection() == 2) {
                                self.posX += 6;
                            }
                        }

                        for (int obstacle = 0; obstacle < self.screen.stageView.mapData.length; ++obstacle) {
                            if (self.screen.stageView.mapData[obstacle][7] == 0 && self.screen.stageView.mapData[obstacle][0] + self.screen.scrollX > -100 && self.screen.stageView.mapData[obstacle][0] + self.screen.scrollX < 320 && self.screen.collidesWith(self.screen.stageView.mapData[obstacle], self.posX + self.screen.scrollX, self.posY)) {
                                if (self.bodySprite.getDirection() == 0) {
                                    self.posX += 6;
                                } else if (self.bodySprite.getDirection() == 2) {
                                    self.posX -= 6;
                                }
                            }
                        }
                    } else {
                        self.bodySprite.setAction(0);
                        self.stateTimer = 0;
                        self.waitCounter = 0;
                    }

                    // Unlike the swing, contact damage is checked on every charge tick. It is
                    // skipped while the hero is invulnerable, busy or in state 17. Damage is
                    // attackDamage minus defense, e.g. 100 - 30 = 70.
                    if (!self.playerInRange || self.screen.hero.isInvulnerable() || self.screen.hero.getHeroState() == 17 || self.screen.hero.busy) {
                        break;
                    }

                    self.screen.hero.takeHit(self.attackDamage - self.screen.hero.getDefense(), self.playerInRange, self.bodySprite.getDirection(), 4);
                    self.screen.hero.setHeroAction(17);
                    self.screen.hero.stopAction();
                    break;
                case 6:
                    // Knockback slides the boss away from the side it faces. For example,
                    // dashSpeed 8 steps 7, 6, … 0 for 28 px, moving only on frames below 14.
                    if (self.headSprite.getFrame() < 5) {
                        self.headSprite.nextFrame();
                        self.headSprite.paint(gfx);
                    }

                    if (self.shadowSprite.getFrame() < 7) {
                        self.shadowSprite.nextFrame();
                        self.shadowSprite.paint(gfx);
                    }

                    if (self.dashSpeed > 0) {
                        --self.dashSpeed;
                    }

                    if (self.bodySprite.getFrame() < 14) {
                        if (self.bodySprite.getDirection() == 0) {
                            self.posX += self.dashSpeed;
                        } else if (self.bodySprite.getDirection() == 2) {
                            self.posX -= self.dashSpeed;
                        }
                    }

                    if (self.bodySprite.getFrame() < 14) {
                        for (int obstacle = 0; obstacle < self.screen.stageView.mapData.length; ++obstacle) {
                            if (self.screen.stageView.mapData[obstacle][7] == 0 && self.screen.stageView.mapData[obstacle][0] + self.screen.scrollX > -100 && self.screen.stageView.mapData[obstacle][0] + self.screen.scrollX < 320 && self.screen.collidesWith(self.screen.stageView.mapData[obstacle], self.posX + self.screen.scrollX, self.posY)) {
                                if (self.bodySprite.getDirection() == 0) {
                                    self.posX -= self.dashSpeed;
                                } else if (self.bodySprite.getDirection() == 2) {
                                    self.posX += self.dashSpeed;
                                }
                            }
                        }
                    }

                    // At frame 20, dashSpeed is re-rolled and hitCounter cleared, so another
                    // knockback needs six new hits.
                    if (!self.dead && self.bodySprite.getFrame() == 20) {
                        self.dashSpeed = (self.screen.state.random.nextInt() >>> 1) % 4 + 6;
                        self.bodySprite.setAction(0);
                        self.hitCounter = 0;
                        self.waitCounter = 0;
                    }
                    break;
                case 7:
                    // The death slide repeats the knockback movement but has no exit. The check
                    // below marks it finished at frame 23.
                    if (self.headSprite.getFrame() < 5) {
                        self.headSprite.nextFrame();
                        self.headSprite.paint(gfx);
                    }

                    if (self.shadowSprite.getFrame() < 7) {
                        self.shadowSprite.nextFrame();
                        self.shadowSprite.paint(gfx);
                    }

                    if (self.dashSpeed > 0) {
                        --self.dashSpeed;
                    }

                    if (self.bodySprite.getFrame() < 14) {
                        if (self.bodySprite.getDirection() == 0) {
                            self.posX += self.dashSpeed;
                        } else if (self.bodySprite.getDirection() == 2) {
                            self.posX -= self.dashSpeed;
                        }
                    }

                    if (self.bodySprite.getFrame() < 14) {
                        for (int obstacle = 0; obstacle < self.screen.stageView.mapData.length; ++obstacle) {
                            if (self.screen.stageView.mapData[obstacle][7] == 0 && self.screen.stageView.mapData[obstacle][0] + self.screen.scrollX > -100 && self.screen.stageView.mapData[obstacle][0] + self.screen.scrollX < 320 && self.screen.collidesWith(self.screen.stageView.mapData[obstacle], self.posX + self.screen.scrollX, self.posY)) {
                                if (self.bodySprite.getDirection() == 0) {
                                    self.posX -= self.dashSpeed;
                                } else if (self.bodySprite.getDirection() == 2) {
                                    self.posX += self.dashSpeed;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        if (self.dead && self.bodySprite.getFrame() == 23 && !self.finished) {
            self.finished = true;
        }

        // Any action other than wind-up and charge clears staggered, which lets onHit take hits
        // again.
        if (self.bodySprite.getAction() != 4 && self.bodySprite.getAction() != 5) {
            self.staggered = false;
		}
	}
	/**
	 * Applies a raw offset. Callers do the bounds and obstacle checks.
	 */
	private void move(final int dx, final int dy) {
		this.posY += dy;
		this.posX += dx;
	}

	/**
	 * Unless staggered, each hit spawns a damage float and forces the hurt action 2. It also picks
	 * a head hit effect from the hero's state and adds the damage to the bar.
	 */
	public final void onHit(final int damage) {
		if (this.staggered) {
			return;
		}
		if (!this.screen.hero.isInvulnerable()) {
			this.screen.hero.addRage(1);
		}
		this.frameCounter = 0;
		// The index is incremented before use, so the first hit uses slot 1, and after slot 19 it
		// wraps to 0. At most 20 numbers float at once, and all show the latest damage.
		this.damageIndex++;
	    if (this.damageIndex > this.damageFloats.length - 1) {
	        this.damageIndex = 0;
	    }
		this.damageFloats[damageIndex] = 0;
		this.damageNumber = damage;
		if (this.bodySprite.getAction() != 2) {
			this.bodySprite.setAction(2);
		}
		this.shadowSprite.setAction(0);
		// For hero states above 1, a listed state picks head action 0, 1 or 2, restarted from
		// frame 0. States not listed keep the current head action.
		if (this.screen.hero.getHeroState() > 1) {
			BossEnemy self = this;
			self.headSprite.setFrame(0);
			switch (self.screen.hero.getHeroState()) {
				case 2:
					if (self.headSprite.getActionCount() != 0) {
						self.headSprite.setAction(0);
					}
					break;
				case 3:
					if (self.headSprite.getActionCount() != 0) {
						self.headSprite.setAction(0);
					}
					break;
				case 4:
					if (self.headSprite.getActionCount() != 2) {
						self.headSprite.setAction(2);
					}
					break;
				case 5:
					if (self.headSprite.getActionCount() != 0) {
						self.headSprite.setAction(0);
					}
					break;
				case 6:
					if (self.headSprite.getActionCount() != 1) {
						self.headSprite.setAction(1);
					}
					break;
				case 7:
					if (self.headSprite.getActionCount() != 2) {
						self.headSprite.setAction(2);
					}
					break;
				case 10:
					if (self.headSprite.getActionCount() != 1) {
						self.headSprite.setAction(1);
					}
					break;
				case 11:
					if (self.headSprite.getActionCount() != 0) {
						self.headSprite.setAction(0);
					}
					break;
				case 12:
					if (self.headSprite.getActionCount() != 0) {
						self.headSprite.setAction(0);
					}
					break;
				case 13:
					if (self.headSprite.getActionCount() != 2) {
						self.headSprite.setAction(2);
					}
					break;
				case 14:
					if (self.headSprite.getActionCount() != 2) {
						self.headSprite.setAction(2);
					}
					break;
				case 15:
					if (self.headSprite.getActionCount() != 1) {
						self.headSprite.setAction(1);
					}
					break;
				default:
					break;
			}
		} else {
			this.animPhase = 0;
			this.animPhaseAlt = 0;
		}
	    // Hits during hero invulnerability still show and count as damage. They add no rage and do
	    // not count toward knockback.
	    if (!this.screen.hero.isInvulnerable()) {
	        this.hitCounter++;
	    }
		this.idleCounter = 0;
		// Once at stage 5, barWidth = health * 182 / maxHealth, e.g. 13300 * 182 / 14000 = 172 px.
		if (this.barStage == 5) {
			this.health -= damage;
			this.barWidth = health * 182 / this.maxHealth;
			return;
		}
		// Each hit advances at most one stage, and progress restarts at 0. A 150 hit therefore
		// counts as 100, so at least 500 damage goes to the stages before health can fall.
		this.stageProgress += damage;
		if (this.stageProgress >= 100) {
			this.stageProgress = 0;
			this.barStage++;
		}
	}

	/**
	 * Each body and head action is selected in turn and given direction 0, then action 0 is
	 * selected, so a turn leaves both in action 0. The shadow only has its action reset. Nothing
	 * changes for a sprite that already faces left.
	 */
	private void faceLeft() {
		if (this.bodySprite.getDirection() != 0) {
			for (int slot = 0; slot < this.bodySprite.getActionCount(); slot++) {
				this.bodySprite.setAction(slot);
				this.bodySprite.setDirection(0);
			}
			this.bodySprite.setAction(0);
		}
		if (this.shadowSprite.getDirection() != 0) {
			this.shadowSprite.setAction(0);
			this.shadowSprite.setDirection(0);
		}
		if (this.headSprite.getDirection() != 0) {
			for (int slot = 0; slot < this.headSprite.getActionCount(); slot++) {
				this.headSprite.setAction(slot);
				this.headSprite.setDirection(0);
			}
			this.headSprite.setAction(0);
		}
	}

	/**
	 * Mirrors faceLeft for direction 2.
	 */
	private void faceRight() {
		if (this.bodySprite.getDirection() != 2) {
			for (int slot = 0; slot < this.bodySprite.getActionCount(); slot++) {
				this.bodySprite.setAction(slot);
				this.bodySprite.setDirection(2);
			}
			this.bodySprite.setAction(0);
		}
		if (this.shadowSprite.getDirection() != 2) {
			this.shadowSprite.setAction(0);
			this.shadowSprite.setDirection(2);
		}
		if (this.headSprite.getDirection() != 2) {
			for (int slot = 0; slot < this.headSprite.getActionCount(); slot++) {
				this.headSprite.setAction(slot);
				this.headSprite.setDirection(2);
			}
			this.headSprite.setAction(0);
		}
	}
	/**
	 * Starts knockback action 6 directly, with the slide and reset handled by render.
	 */
	public final void startDying(final int damage) {
		this.bodySprite.setAction(6);
	}

	/**
	 * The body's action number is the boss's state as callers see it.
	 */
	public final int getState() {
		return this.bodySprite.getAction();
	}

	public final int getFrame() {
		return this.bodySprite.getFrame();
	}
}
