/*
 * Controls one ground enemy that patrols near a home point, chases and shoots at the hero, reacts
 * to hits and dies. It is built with the stage, three template sprites and two shot images. The
 * stage then calls draw on every frame, and draw both paints the enemy and advances all of its
 * logic: shots, AI, movement, map collision, hurt, knockback and death. takeDamage is the entry
 * point for hits from the hero; it switches the body into its hurt action, which draw then plays
 * out. Positions are kept in world coordinates and shifted by stage.scrollX only for drawing and
 * for comparisons with the hero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy {
	/**
	 * Body animation. Its current action is the enemy's state as read by getState: 0 idle, 1
	 * walking, 2 shooting, 3 hurt, 4 knocked down or dying.
	 */
	private Sprite bodyAnim;
	/**
	 * Hit-effect overlay painted while the enemy is hurt; takeDamage picks its row from the hero's
	 * state.
	 */
	Sprite attackAnim;
	/**
	 * Second overlay, played for the first 7 ticks of a hurt action.
	 */
	private Sprite hurtAnim;
	private GameScreen stage;
	/**
	 * Horizontal jitter of 0 or 1 pixel added to all three sprites. It is toggled on each hurt
	 * tick to shake the enemy.
	 */
	private int frameOffset;
	private int extraOffset;
	public int posX;
	public int posY;
	/**
	 * Home point in world coordinates that the leash logic measures against; the constructor fixes
	 * it at (20, 240).
	 */
	public int targetX;
	public int targetY;
	private int goldReward;
	private int damageNumX;
	public int health;
	private int maxHealth;
	/**
	 * Base damage of a shot before the hero's defense is subtracted.
	 */
	private int shotPower;
	/**
	 * Half-width of the leash zone around targetX.
	 */
	private int chaseMargin;
	private int sightRange;
	private int moveSpeed;
	private int stepSize;
	/**
	 * Movement mode read by the switch in draw: 0 stand, 1 up, 2 down, 3 left, 4 right.
	 */
	private int aiMode;
	/**
	 * Knockback speed of 10 to 13 pixels, which shrinks by 1 on each knockdown tick.
	 */
	private int stepDistance;
	private int tickCount;
	private int hitStreak;
	private int animFrame;
	private int idleTimer;
	private int waitTimer;
	private int waitLimit;
	public boolean active;
	public boolean dead;
	public boolean dying;
	public int deathTicks;
	private boolean blinkOff;
	/**
	 * Leash flag with hysteresis: it is set beyond chaseMargin from targetX and cleared only
	 * within 3 pixels of it.
	 */
	private boolean targetFar;
	public boolean chasing;
	/**
	 * True while the enemy is lined up vertically with the hero and holds still to shoot.
	 */
	private boolean waiting;
	private int lastDamage;
	/**
	 * Ring of 20 vertical offsets for floating damage numbers. A slot is shown while its offset is
	 * above -15, and -200 keeps it hidden.
	 */
	private int[] damagePopups;
	private int popupIndex = 0;
	private boolean attackingLeft;
	private boolean attackingRight;
	private int attackX;
	private int attackY;
	private Image attackLeftImage;
	private Image attackRightImage;
	/**
	 * Green part of the health bar in pixels, equal to health*30/maxHealth and recomputed on each
	 * hit.
	 */
	public int barWidth = 30;
	/**
	 * Places all three animations at the spawn point, hides every damage popup and takes health
	 * and shot power from the stage level. Levels 1–7 give 50 health and 30 power, 8–12 and 20
	 * give 75/40, 13–16 give 120/50, 17–19 give 220/60, and 21–22 give 320/70. Any other level
	 * takes the default branch and sets none of them.
	 */
	public Enemy(final GameScreen stage, final int posX, final int posY, final Sprite sprite, final Sprite sprite2, final Sprite sprite3, final int n, final Image attackLeftImage, final Image attackRightImage) {
		this.bodyAnim = new Sprite(sprite);
		this.bodyAnim.setAction(0);
		this.bodyAnim.setX(posX);
		this.bodyAnim.setY(posY);
		this.attackAnim = new Sprite(sprite2);
		this.attackAnim.setAction(0);
		this.attackAnim.setX(posX);
		this.attackAnim.setY(posY);
		this.hurtAnim = new Sprite(sprite3);
		this.hurtAnim.setAction(0);
		this.hurtAnim.setX(posX);
		this.hurtAnim.setY(posY);
		this.damagePopups = new int[20];
		for (int i = 0; i < this.damagePopups.length; ++i) {
			this.damagePopups[i] = -200;
		}
		this.attackLeftImage = attackLeftImage;
		this.attackRightImage = attackRightImage;
		this.stage = stage;
		this.posX = posX;
		this.posY = posY;
		this.targetX = 20;
		this.targetY = 240;
		this.sightRange = 200;
		this.attackX = this.posX;
		this.attackY = this.posY - 25;
		final Enemy enemy = this;
		switch (this.stage.state.level) {
		default: {
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4: {
			this.health = 50;
			this.maxHealth = this.health;
			this.shotPower = 30;
			break;
		}
		case 5:
		case 6:
		case 7: {
			this.health = 50;
			this.maxHealth = this.health;
			this.shotPower = 30;
			break;
		}
		case 8:
		case 12:
		case 20: {
			this.health = 75;
			this.maxHealth = this.health;
			this.shotPower = 40;
			break;
		}
		case 9:
		case 10:
		case 11: {
			this.health = 75;
			this.maxHealth = this.health;
			this.shotPower = 40;
			break;
		}
		case 13:
		case 14:
		case 15:
		case 16: {
			this.health = 120;
			this.maxHealth = this.health;
			this.shotPower = 50;
			break;
		}
		case 17:
		case 18:
		case 19: {
			this.health = 220;
			this.maxHealth = this.health;
			this.shotPower = 60;
			break;
		}
		case 21:
		case 22: {
			this.health = 320;
			this.maxHealth = this.health;
			this.shotPower = 70;
			break;
		}
		}
		enemy.chaseMargin = 100;
		this.moveSpeed = 2;
		this.stepSize = 1;
		this.waitLimit = 20;
		// Shifting the random int right by one clears the sign bit, so the remainder is 0 to 3 and
		// stepDistance starts at 10 to 13.
		this.stepDistance = (this.stage.state.random.nextInt() >>> 1) % 4 + 10;
		this.goldReward = 25;
	}
	
	/**
	 * Positions the sprites, then draws the health bar and the body. After that it advances one
	 * game tick, but only when stage.fogEnabled is false, the hero is not in state 8 and no menu
	 * action runs. Popups and the frame advance need nothing more. Shots, AI, collision, leash,
	 * the death check and the hurt and knockback actions also need stage.playerControlEnabled.
	 */
	public final void draw(final Graphics graphics) {
		this.bodyAnim.setX(this.posX + this.stage.scrollX + this.frameOffset);
		// stage.warningLevel shifts every vertical draw position, and the overlays sit 15 pixels
		// above the body.
		this.bodyAnim.setY(this.posY + this.stage.warningLevel);
		this.attackAnim.setX(this.posX + this.stage.scrollX + this.frameOffset);
		this.attackAnim.setY(this.posY - 15 + this.stage.warningLevel);
		this.hurtAnim.setX(this.posX + this.stage.scrollX + this.frameOffset);
		this.hurtAnim.setY(this.posY - 15 + this.stage.warningLevel);
		final Graphics barGraphics = graphics;
		final Enemy enemy = this;
		barGraphics.setColor(60, 95, 75);
		// Health bar 45 pixels above posY: a 31 by 5 outline, a 30-pixel red base and a green part
		// barWidth wide. At 20 damage out of 50, for example, the green part covers 18 of the 30
		// pixels.
		barGraphics.drawRect(enemy.posX - 15 + enemy.stage.scrollX, enemy.posY - 45 - 1 + enemy.stage.warningLevel, 31, 5);
		barGraphics.setColor(249, 61, 61);
		barGraphics.fillRect(enemy.posX - 14 + enemy.stage.scrollX, enemy.posY - 45 + enemy.stage.warningLevel, 30, 4);
		barGraphics.setColor(127, 215, 110);
		barGraphics.fillRect(enemy.posX - 14 + enemy.stage.scrollX, enemy.posY - 45 + enemy.stage.warningLevel, enemy.barWidth, 4);
		// blinkOff can stay on only while health is at or below zero, so the death blink cannot
		// hide a living enemy.
		if (this.health > 0) {
			this.blinkOff = false;
		}
		if (!this.blinkOff) {
			this.bodyAnim.paint(graphics);
		}
		if (!this.stage.fogEnabled && this.stage.hero.getHeroState() != 8 && !this.stage.state.inMenuAction) {
			++this.tickCount;
			// Once dying, the body stops on its current frame and only blinks.
			if (!this.dying) {
				this.bodyAnim.nextFrame();
			}
			// damageNumX follows the enemy except in body action 6, which leaves the numbers where
			// they were.
			if (this.bodyAnim.getAction() != 6) {
				this.damageNumX = this.posX;
			}
			// floating damage numbers, drawn digit by digit from the right
			for (int i = 0; i < this.damagePopups.length; ++i) {
				// Each popup shows lastDamage, the most recent hit, not the damage of its own hit.
				// A slot reset to 0 is drawn at 0, -2 … -14 and then hidden, so a number rises 14
				// pixels over 8 ticks.
				if (this.damagePopups[i] > -15) {
					final Image[] digitImages = this.stage.state.digitImages;
					final int baseDrawY = this.lastDamage;
					final int baseDrawX = this.damageNumX + this.stage.scrollX + 3;
					final int digitY = this.posY - 34 + this.stage.warningLevel + this.damagePopups[i];
					final Image[] digits = digitImages;
					final Graphics digitGraphics = graphics;
					int digitOffset = 0;
					int alignShift = 0;
					// Digits are drawn right to left, 15 pixels apart, and alignShift moves the
					// group right to centre it. For 42, the 2 lands at x+7 and the 4 at x-8.
					// Values of 1000 or more get no shift, and anchor 3 is HCENTER|VCENTER.
					if (baseDrawY >= 10) {
						if (baseDrawY >= 10 && baseDrawY < 100) {
							alignShift = 7;
						}
						else if (baseDrawY >= 100 && baseDrawY < 1000) {
							alignShift = 15;
						}
					}
					if (baseDrawY != 0) {
						for (int place = 1; place <= baseDrawY; place *= 10) {
							digitGraphics.drawImage(digits[baseDrawY / place % 10], baseDrawX - digitOffset + alignShift, digitY, 3);
							digitOffset += 15;
						}
					}
					else {
						// The place loop draws nothing for 0, so zero gets its own single digit.
						digitGraphics.drawImage(digits[0], baseDrawX, digitY, 3);
					}
				}
				// The countdown keeps running on hidden slots; takeDamage sets a slot back to 0 to
				// show it again.
				this.damagePopups[i] -= 2;
			}
			if (this.stage.playerControlEnabled) {
				if (!this.dead) {
					// projectiles fired to the left or right
					final Graphics shotGraphics = graphics;
					final Enemy shooter = this;
					if (shooter.attackingLeft) {
						// Shots move 5 pixels per tick in world X.
						shooter.attackX -= 5;
						shotGraphics.drawImage(shooter.attackLeftImage, shooter.attackX + shooter.stage.scrollX, shooter.attackY, 3);
					}
					if (shooter.attackingRight) {
						shooter.attackX += 5;
						shotGraphics.drawImage(shooter.attackRightImage, shooter.attackX + shooter.stage.scrollX, shooter.attackY, 3);
					}
					if (!shooter.attackingRight && !shooter.attackingLeft) {
						// With no shot in flight, the shot X tracks the enemy.
						shooter.attackX = shooter.posX;
					}
					// A shot hits only within 12 pixels horizontally and 5 vertically of the
					// hero's body point (hero Y minus 13), and not while the hero is invulnerable,
					// busy or already in hit state 17. Damage is shotPower minus the hero's
					// defense, which goes negative if the defense exceeds the power.
					if ((shooter.attackingLeft || shooter.attackingRight) && !shooter.stage.hero.isInvulnerable() && Math.abs(shooter.stage.hero.getX() - (shooter.attackX + shooter.stage.scrollX)) <= 12 && Math.abs(shooter.stage.hero.getY() - 13 - shooter.attackY) <= 5 && shooter.stage.hero.getHeroState() != 17 && !shooter.stage.hero.busy) {
						// The hit direction passed is the enemy's facing. State 17 and stopAction
						// both interrupt the hero, and clearing both flags removes the shot.
						shooter.stage.hero.takeHit(shooter.shotPower - shooter.stage.hero.getDefense(), true, shooter.bodyAnim.getDirection(), 5);
						shooter.stage.hero.setHeroAction(17);
						shooter.stage.hero.stopAction();
						shooter.attackingLeft = false;
						shooter.attackingRight = false;
					}
					// A shot is dropped once its screen X leaves the range -10 to 250.
					if (shooter.attackX + shooter.stage.scrollX < -10 || shooter.attackX + shooter.stage.scrollX > 250) {
						shooter.attackingLeft = false;
						shooter.attackingRight = false;
					}
					final Enemy brain = this;
					// roll is 0 to 99; only the out-of-sight reroll below uses it.
					final int roll = (this.stage.state.random.nextInt() >>> 1) % 100;
					if (!brain.waiting) {
						final int chance = roll;
						final Enemy idleBrain = brain;
						// While the enemy is hurt or knocked down (actions 3 and 4), this branch
						// does nothing, so hits interrupt chasing.
						if (idleBrain.bodyAnim.getAction() != 3 && idleBrain.bodyAnim.getAction() != 4) {
							idleBrain.waitTimer = 0;
							// Within sightRange, 200 pixels horizontally, the enemy faces the hero
							// and chases him. It re-picks aiMode 0 to 4 every 20 ticks, and modes
							// 3 and 4 then walk without the leash limit.
							if (Math.abs(idleBrain.stage.hero.getX() - (idleBrain.posX + idleBrain.stage.scrollX)) < idleBrain.sightRange) {
								if (idleBrain.stage.hero.getX() <= idleBrain.posX + idleBrain.stage.scrollX) {
									idleBrain.turnLeft();
								}
								else {
									idleBrain.turnRight();
								}
								idleBrain.chasing = true;
								if (idleBrain.tickCount % 20 == 0) {
									idleBrain.aiMode = (idleBrain.stage.state.random.nextInt() >>> 1) % 5;
								}
							}
							else {
								// Out of sight, the enemy re-picks aiMode every 30 ticks. A roll
								// of 50 or less (51 of 100) forces it to stand still.
								if (idleBrain.tickCount % 30 == 0) {
									idleBrain.aiMode = (idleBrain.stage.state.random.nextInt() >>> 1) % 5;
									if (chance <= 50 && idleBrain.aiMode != 0) {
										idleBrain.aiMode = 0;
										if (idleBrain.bodyAnim.getAction() != 0) {
											idleBrain.bodyAnim.setAction(0);
										}
									}
								}
								idleBrain.chasing = false;
							}
						}
						else if (idleBrain.bodyAnim.getAction() != 3 && idleBrain.bodyAnim.getAction() != 4) {
							idleBrain.aiMode = 0;
						}
					}
					else {
						// When lined up with the hero, the enemy keeps facing him. After more than
						// waitLimit (20) ticks it starts the shooting action, but only from idle
						// or walking, when the hero is not already hit (state 17) and no shot is
						// in flight.
						++brain.waitTimer;
						if (brain.stage.hero.getX() <= brain.posX + brain.stage.scrollX) {
							brain.turnLeft();
						}
						else {
							brain.turnRight();
						}
						if (brain.waitTimer > brain.waitLimit && brain.bodyAnim.getAction() < 2 && brain.stage.hero.getHeroState() != 17 && brain.bodyAnim.getAction() != 2 && !brain.attackingLeft && !brain.attackingRight) {
							brain.bodyAnim.setAction(2);
						}
					}
					// walk back toward the home point when too far away
					if (brain.targetFar && !brain.chasing) {
						// The vertical offset is corrected before the horizontal one, so the enemy
						// first reaches targetY and then walks to targetX.
						if (brain.targetY < brain.posY) {
							brain.aiMode = 1;
						}
						else if (brain.targetY > brain.posY) {
							brain.aiMode = 2;
						}
						else if (brain.targetX + brain.stage.scrollX < brain.posX + brain.stage.scrollX) {
							brain.aiMode = 3;
						}
						else if (brain.targetX + brain.stage.scrollX > brain.posX + brain.stage.scrollX) {
							brain.aiMode = 4;
						}
					}
					// Modes 1 and 2 keep posY between 193 and 310. Modes 3 and 4 walk moveSpeed
					// pixels. When the enemy is neither leashed nor chasing, these modes also face
					// the way it walks and stop at the leash edge, targetX ± chaseMargin.
					switch (brain.aiMode) {
					case 1: {
						if (brain.bodyAnim.getAction() != 1) {
							brain.bodyAnim.setAction(1);
						}
						if (brain.posY > 193) {
							brain.move(0, -brain.stepSize);
							break;
						}
						break;
					}
					case 2: {
						if (brain.bodyAnim.getAction() != 1) {
							brain.bodyAnim.setAction(1);
						}
						if (brain.posY < 310) {
							brain.move(0, brain.stepSize);
							break;
						}
						break;
					}
					case 3: {
						if (brain.bodyAnim.getAction() != 1) {
							brain.bodyAnim.setAction(1);
						}
						if (!brain.targetFar && !brain.chasing) {
							brain.turnLeft();
							if (brain.posX > brain.targetX - brain.chaseMargin) {
								brain.move(-brain.moveSpeed, 0);
								break;
							}
							break;
						}
						else {
							if (brain.chasing) {
								brain.move(-brain.moveSpeed, 0);
								break;
							}
							if (brain.targetFar && !brain.chasing) {
								brain.move(-brain.moveSpeed, 0);
								break;
							}
							break;
						}
					}
					case 4: {
						if (brain.bodyAnim.getAction() != 1) {
							brain.bodyAnim.setAction(1);
						}
						if (!brain.targetFar && !brain.chasing) {
							brain.turnRight();
							if (brain.posX < brain.targetX + brain.chaseMargin) {
								brain.move(brain.moveSpeed, 0);
								break;
							}
							break;
						}
						else {
							if (brain.chasing) {
								brain.move(brain.moveSpeed, 0);
								break;
							}
							if (brain.targetFar && !brain.chasing) {
								brain.move(brain.moveSpeed, 0);
								break;
							}
							break;
						}
					}
					case 0: {
						// Actions 2 and above are left alone, so standing still does not cut a
						// shot, hurt or knockdown short.
						if (brain.bodyAnim.getAction() != 0 && brain.bodyAnim.getAction() < 2) {
							brain.bodyAnim.setAction(0);
							break;
						}
						break;
					}
					}
					// undo the step when it runs into a blocking map tile
					for (int j = 0; j < brain.stage.stageView.mapData.length; ++j) {
						// Map rows whose column 7 is 0 block movement. On contact, the step of the
						// current aiMode is reversed, once for each blocking row the enemy
						// touches.
						if (brain.stage.stageView.mapData[j][7] == 0 && brain.stage.collidesWith(brain.stage.stageView.mapData[j], brain.posX + brain.stage.scrollX, brain.posY)) {
							switch (brain.aiMode) {
							case 1: {
								brain.move(0, brain.stepSize);
								break;
							}
							case 2: {
								brain.move(0, -brain.stepSize);
								break;
							}
							case 3: {
								brain.move(brain.moveSpeed, 0);
								break;
							}
							case 4: {
								brain.move(-brain.moveSpeed, 0);
								break;
							}
							}
						}
					}
					final Enemy leashed = this;
					// With targetX 20 and chaseMargin 100, a posX below -80 or above 120 sets
					// targetFar. It stays set until posX is 18 to 22, which sends the enemy all
					// the way home.
					if (posX < leashed.targetX - leashed.chaseMargin || this.posX > leashed.targetX + leashed.chaseMargin) {
						leashed.targetFar = true;
					}
					else if (leashed.posX > leashed.targetX - 3 && leashed.posX < leashed.targetX + 3) {
						leashed.targetFar = false;
					}
					final Enemy aligned = this;
					// Lining up means the hero's Y plus 14 is within 3 pixels of posY. The enemy
					// then stops (aiMode 0) and, unless a shot is still flying, starts waiting.
					if (aligned.dead || Math.abs(aligned.stage.hero.getY() + 14 - aligned.posY) >= 4) {
						aligned.waiting = false;
					}
					else {
						aligned.aiMode = 0;
						if (!aligned.waiting && aligned.bodyAnim.getAction() != 0) {
							aligned.bodyAnim.setAction(0);
						}
						if (!aligned.attackingLeft && !aligned.attackingRight) {
							aligned.waiting = true;
						}
					}
					final Enemy doomed = this;
					// Runs once per enemy because dead is set here; the reward passed is
					// goldReward (25).
					if (doomed.health <= 0 && !doomed.dead) {
						doomed.stage.hero.addGoldWithRate(doomed.goldReward);
						doomed.bodyAnim.setAction(4);
						doomed.dead = true;
					}
				}
				++this.idleTimer;
				if (this.idleTimer > 30) {
					this.hitStreak = 0;
					this.idleTimer = 0;
				}
				// Hero states 0 and 1 clear the shake offsets.
				if (this.stage.hero.getHeroState() < 2) {
					this.frameOffset = 0;
					this.extraOffset = 0;
				}
				// Actions above 1 are timed by sprite frame; shooting launches the shot on frame 5
				// and ends on frame 19.
				if (this.bodyAnim.getAction() > 1) {
					switch (this.bodyAnim.getAction()) {
					case 2: {
						if (this.bodyAnim.getFrame() == 5) {
							switch (this.bodyAnim.getDirection()) {
							case 0: {
								// Direction 0 is left and 2 is right. The shot starts 10 pixels
								// ahead of the enemy and 25 above posY.
								if (!this.attackingLeft) {
									this.attackingLeft = true;
									this.attackX = this.posX - 10;
									break;
								}
								break;
							}
							case 2: {
								if (!this.attackingRight) {
									this.attackingRight = true;
									this.attackX = this.posX + 10;
									break;
								}
								break;
							}
							}
							this.attackY = this.posY - 25;
						}
						if (this.bodyAnim.getFrame() == 19) {
							this.bodyAnim.setAction(0);
							break;
						}
						break;
					}
					case 3: {
						// The hit effect plays its first 5 frames and hurtAnim plays for 7 ticks.
						// After 16 ticks the hurt action ends and the wait before shooting
						// restarts.
						if (this.attackAnim.getFrame() < 5) {
							this.attackAnim.nextFrame();
							this.attackAnim.paint(graphics);
							if (this.frameOffset == 0) {
								this.frameOffset = 1;
							}
							else {
								this.frameOffset = 0;
							}
						}
						if (this.animFrame < 7) {
							this.hurtAnim.nextFrame();
							this.hurtAnim.paint(graphics);
						}
						else {
							this.hurtAnim.setAction(0);
						}
						++this.animFrame;
						if (this.animFrame > 15) {
							this.waitTimer = 0;
							this.animFrame = 0;
							this.bodyAnim.setAction(0);
						}
						// The sixth hit counted by hitStreak turns the hurt animation into the
						// knockdown (4); idleTimer resets hitStreak after 30 ticks without a hit,
						// so hits must land close together.
						if (this.hitStreak == 6) {
							if (this.bodyAnim.getAction() != 4) {
								this.bodyAnim.setAction(4);
							}
							this.animFrame = 0;
							break;
						}
						break;
					}
					case 4: {
						if (this.attackAnim.getFrame() < 5) {
							this.attackAnim.nextFrame();
							this.attackAnim.paint(graphics);
						}
						if (this.hurtAnim.getFrame() < 7) {
							this.hurtAnim.nextFrame();
							this.hurtAnim.paint(graphics);
						}
						// stepDistance shrinks before it is applied, so a start of 12 gives pushes
						// of 11, 10, 9 and so on, stopping at 0.
						if (this.stepDistance > 0) {
							--this.stepDistance;
						}
						// knockback, stopped by blocking tiles near the screen
						if (this.bodyAnim.getFrame() < 18) {
							// Facing left (direction 0), the enemy is pushed right, away from
							// where it faces.
							if (this.bodyAnim.getDirection() == 0) {
								this.posX += this.stepDistance;
							}
							else if (this.bodyAnim.getDirection() == 2) {
								this.posX -= this.stepDistance;
							}
							for (int k = 0; k < this.stage.stageView.mapData.length; ++k) {
								// Only blocking rows whose screen X lies between -70 and 280 are
								// tested; a hit reverses this tick's push.
								if (this.stage.stageView.mapData[k][7] == 0 && this.stage.stageView.mapData[k][0] + this.stage.scrollX > -70 && this.stage.stageView.mapData[k][0] + this.stage.scrollX < 280 && this.stage.collidesWith(this.stage.stageView.mapData[k], this.posX + this.stage.scrollX, this.posY)) {
									if (this.bodyAnim.getDirection() == 0) {
										this.posX -= this.stepDistance;
									}
									else if (this.bodyAnim.getDirection() == 2) {
										this.posX += this.stepDistance;
									}
								}
							}
						}
						// A living enemy stands up at frame 32 with a fresh knockback distance and
						// a cleared hit streak and wait.
						if (!this.dead && this.bodyAnim.getFrame() == 32) {
							this.stepDistance = (this.stage.state.random.nextInt() >>> 1) % 4 + 10;
							this.bodyAnim.setAction(0);
							this.hitStreak = 0;
							this.waitTimer = 0;
							break;
						}
						break;
					}
					}
				}
				// A dead enemy freezes at frame 23 of action 4. From then on deathTicks counts up
				// and the body toggles visibility every second tick.
				if (this.dead) {
					if (this.bodyAnim.getFrame() == 23 && !this.dying) {
						this.stepDistance = (this.stage.state.random.nextInt() >>> 1) % 4 + 10;
						this.dying = true;
					}
					if (this.dying) {
						++this.deathTicks;
						if (this.deathTicks % 2 == 0) {
							this.blinkOff = !this.blinkOff;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only the AI steps go through move; knockback changes posX directly.
	 */
	private void move(final int dx, final int dy) {
		this.posY += dy;
		this.posX += dx;
	}
	
	/**
	 * Ignored once the enemy is dead. Restarts the hurt timing, shows the damage in the next popup
	 * slot, switches to the hurt action and lowers health and the bar. Hits while the hero is
	 * invulnerable give no rage and do not count toward the knockdown streak.
	 */
	public final void takeDamage(final int lastDamage) {
		if (!this.dead) {
			if (!this.stage.hero.isInvulnerable()) {
				this.stage.hero.addRage(1);
			}
			this.animFrame = 0;
			// The index moves before the write, so the first hit fills slot 1; slot 0 is used only
			// after wrapping from 19.
			++this.popupIndex;
			if (this.popupIndex > this.damagePopups.length - 1) {
				this.popupIndex = 0;
			}
			this.damagePopups[this.popupIndex] = 0;
			this.lastDamage = lastDamage;
			if (this.bodyAnim.getAction() != 3) {
				this.bodyAnim.setAction(3);
			}
			this.hurtAnim.setAction(0);
			// For hero states above 1, the effect restarts at frame 0 and its row follows the
			// state: 0 for states 2, 3, 5, 11 and 12, 1 for 6, 10 and 15, and 2 for 4, 7, 13 and
			// 14. The row is not set when getActionCount already equals it, and other states keep
			// the current row.
			if (this.stage.hero.getHeroState() > 1) {
				final Enemy enemy = this;
				enemy.attackAnim.setFrame(0);
				final int heroState = enemy.stage.hero.getHeroState();
				switch (heroState) {
				case 11: {
					if (enemy.attackAnim.getActionCount() != 0) {
						enemy.attackAnim.setAction(0);
						break;
					}
					break;
				}
				case 12: {
					if (enemy.attackAnim.getActionCount() != 0) {
						enemy.attackAnim.setAction(0);
						break;
					}
					break;
				}
				case 13: {
					if (enemy.attackAnim.getActionCount() != 2) {
						enemy.attackAnim.setAction(2);
						break;
					}
					break;
				}
				case 14: {
					if (enemy.attackAnim.getActionCount() != 2) {
						enemy.attackAnim.setAction(2);
						break;
					}
					break;
				}
				case 15: {
					if (enemy.attackAnim.getActionCount() != 1) {
						enemy.attackAnim.setAction(1);
						break;
					}
					break;
				}
				case 2: {
					if (enemy.attackAnim.getActionCount() != 0) {
						enemy.attackAnim.setAction(0);
						break;
					}
					break;
				}
				case 3: {
					if (enemy.attackAnim.getActionCount() != 0) {
						enemy.attackAnim.setAction(0);
						break;
					}
					break;
				}
				case 4: {
					if (enemy.attackAnim.getActionCount() != 2) {
						enemy.attackAnim.setAction(2);
						break;
					}
					break;
				}
				case 5: {
					if (enemy.attackAnim.getActionCount() != 0) {
						enemy.attackAnim.setAction(0);
						break;
					}
					break;
				}
				case 10: {
					if (enemy.attackAnim.getActionCount() != 1) {
						enemy.attackAnim.setAction(1);
						break;
					}
					break;
				}
				case 6: {
					if (enemy.attackAnim.getActionCount() != 1) {
						enemy.attackAnim.setAction(1);
						break;
					}
					break;
				}
				case 7: {
					if (enemy.attackAnim.getActionCount() != 2) {
						enemy.attackAnim.setAction(2);
						break;
					}
					break;
				}
				}
			}
			else {
				this.frameOffset = 0;
				this.extraOffset = 0;
			}
			if (!this.stage.hero.isInvulnerable()) {
				++this.hitStreak;
			}
			this.idleTimer = 0;
			this.health -= lastDamage;
			// At 50 max health, for example, 35 health gives 35*30/50 = 21 pixels.
			this.barWidth = this.health * 30 / this.maxHealth;
		}
	}
	
	/**
	 * Selects each body and effect action in turn to set direction 0 on it, then returns both
	 * sprites to action 0. Turning therefore cancels a shooting action in progress, and a sprite
	 * that already faces left is left untouched.
	 */
	private void turnLeft() {
		if (this.bodyAnim.getDirection() != 0) {
			for (int i = 0; i < this.bodyAnim.getActionCount(); ++i) {
				this.bodyAnim.setAction(i);
				this.bodyAnim.setDirection(0);
			}
			if (this.bodyAnim.getAction() != 0) {
				this.bodyAnim.setAction(0);
			}
		}
		if (this.hurtAnim.getDirection() != 0) {
			this.hurtAnim.setAction(0);
			this.hurtAnim.setDirection(0);
		}
		if (this.attackAnim.getDirection() != 0) {
			for (int j = 0; j < this.attackAnim.getActionCount(); ++j) {
				this.attackAnim.setAction(j);
				this.attackAnim.setDirection(0);
			}
			this.attackAnim.setAction(0);
		}
	}
	
	/**
	 * Mirror of turnLeft, using direction 2.
	 */
	private void turnRight() {
		if (this.bodyAnim.getDirection() != 2) {
			for (int i = 0; i < this.bodyAnim.getActionCount(); ++i) {
				this.bodyAnim.setAction(i);
				this.bodyAnim.setDirection(2);
			}
			if (this.bodyAnim.getAction() != 0) {
				this.bodyAnim.setAction(0);
			}
		}
		if (this.hurtAnim.getDirection() != 2) {
			this.hurtAnim.setAction(0);
			this.hurtAnim.setDirection(2);
		}
		if (this.attackAnim.getDirection() != 2) {
			for (int j = 0; j < this.attackAnim.getActionCount(); ++j) {
				this.attackAnim.setAction(j);
				this.attackAnim.setDirection(2);
			}
			this.attackAnim.setAction(0);
		}
	}
	
	/**
	 * Forces body action 4 regardless of health; the argument is not read.
	 */
	public final void startDying(final int n) {
		this.bodyAnim.setAction(4);
	}
	
	/**
	 * Returns the body action, so callers see 3 while the enemy is hurt and 4 while it is knocked
	 * down or dying.
	 */
	public final int getState() {
		return this.bodyAnim.getAction();
	}
	
	/**
	 * Restarts the count toward the next shot; the argument is not read.
	 */
	public final void resetWait(final int n) {
		this.waitTimer = 0;
	}
}
