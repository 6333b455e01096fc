/*
 * An enemy with two kinds, 1 and 2, whose behaviour lives almost entirely in draw. The constructor
 * sets health, attack power, speeds and reward from the kind and the current game level. Each
 * frame, draw places the three sprites, paints the health bar and body, then runs the AI: it picks
 * an action, moves, undoes moves into solid blocks, updates the range flags, starts attacks and
 * handles death. It then plays out the kind's hurt, attack and knockback animations. takeDamage is
 * called from outside; it resets the counters that draw reads and starts the hurt animation and
 * the floating damage number.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy2 {
	private Sprite bodyAnim;
	Sprite headAnim;
	private Sprite effectAnim;
	private GameScreen game;
	/**
	 * Extra x offset, 0 or 1, added to every sprite position; toggling it each frame during a hurt
	 * animation makes the enemy jitter sideways.
	 */
	private int flip;
	private int animPhase;
	public int posX;
	public int posY;
	public int targetX;
	public int targetY;
	/**
	 * Gold handed to hero.addGoldWithRate once, when the death branch in draw first sees health at
	 * or below zero: 10 for kind 1, 50 for kind 2.
	 */
	private int goldReward;
	/**
	 * posX captured at the last hit, so floating damage numbers stay where the hit landed even if
	 * the enemy moves afterwards.
	 */
	private int hitX;
	public int kind;
	public int health;
	private int maxHealth;
	private int shotPower;
	/**
	 * Half-width of the patrol band around targetX; wandering stops at its edges, and leaving it
	 * sets outOfRange.
	 */
	private int chaseRange;
	private int speedX;
	private int speedY;
	private int action;
	/**
	 * Knockback distance seed, drawn from 10..13 for kind 1 and 9..12 for kind 2; it is
	 * decremented before each knockback step, so the push slows to a stop.
	 */
	private int moveStep;
	/**
	 * Vertical offset from posY to the point used for block collisions and, for kind 1, for the
	 * reach test against the hero.
	 */
	public int hitY;
	private int tickCount;
	/**
	 * Horizontal distance in pixels under which the enemy turns toward the hero and starts
	 * chasing; fixed at 100.
	 */
	private int detectRange;
	/**
	 * Hits landed while the hero was not invulnerable; reaching exactly 6 during the hurt
	 * animation triggers a knockback. Cleared after 30 frames without a hit.
	 */
	private int hitStreak;
	/**
	 * Frames spent in the current hurt animation; takeDamage zeroes it, so repeated hits extend
	 * the stagger.
	 */
	private int animCounter;
	/**
	 * Frames since the last hit; takeDamage zeroes it, and draw clears hitStreak once it passes
	 * 30.
	 */
	private int thinkCounter;
	/**
	 * Frames the enemy has spent in reach of the hero; an attack starts only after it exceeds
	 * decisionDelay.
	 */
	private int stateTimer;
	/**
	 * Frames to wait in reach before attacking: 20 for kind 1, 5 for kind 2.
	 */
	private int decisionDelay;
	public boolean visible;
	/**
	 * True while the hero stands inside this enemy's melee box. It is recomputed each AI frame
	 * after movement, and attacks only deal damage while it holds.
	 */
	private boolean inRange;
	/**
	 * Set with 15% chance when a kind 1 attack starts; when that attack ends, the other attack
	 * follows instead of returning to idle.
	 */
	private boolean pendingSwitch;
	public boolean dead;
	public boolean finished;
	public int blinkCounter;
	/**
	 * When true the body is not painted. The death blink toggles it, and draw clears it while
	 * health is positive.
	 */
	private boolean blinkOff;
	/**
	 * Set when posX leaves targetX ± chaseRange and cleared only near targetX, so a strayed enemy
	 * walks all the way home.
	 */
	private boolean outOfRange;
	public boolean chasing;
	private int damageAmount;
	/**
	 * Twenty vertical offsets for floating damage numbers; -200 marks an idle slot. A hit writes 0
	 * into the next slot, and each frame lowers every slot by 2.
	 */
	private int[] textOffsets;
	private int textIndex = 0;
	/**
	 * Green bar width in pixels out of 30, recomputed from health/maxHealth in takeDamage.
	 */
	public int healthBarWidth = 30;
	
	/**
	 * Builds the enemy at world (x, y), which also becomes its home point; stats come from kind
	 * and game.state.level.
	 */
	public Enemy2(GameScreen game, int type, int x, int y, 
			Sprite bodySprite, Sprite headSprite, Sprite effectSprite, int displayLayer) {
		this.bodyAnim = new Sprite(bodySprite);
		this.bodyAnim.setAction(0);
		this.bodyAnim.setX(x);
		this.bodyAnim.setY(y);
		this.headAnim = new Sprite(headSprite);
		this.headAnim.setAction(0);
		this.headAnim.setX(x);
		this.headAnim.setY(y);
		this.effectAnim = new Sprite(effectSprite);
		this.effectAnim.setAction(0);
		this.effectAnim.setX(x);
		this.effectAnim.setY(y);
		// Every slot starts at -200, far below the -15 display threshold, so no number shows
		// before the first hit.
		this.textOffsets = new int[20];
		for (int j = 0; j < this.textOffsets.length; j++) {
			this.textOffsets[j] = -200;
		}
		this.game = game;
		this.kind = type;
		this.posX = x;
		this.posY = y;
		// The spawn point is the home position that patrol limits and the walk-home logic measure
		// from.
		this.targetX = x;
		this.targetY = y;
		this.detectRange = 100;
		switch (this.kind) {
			case 1:
				// Levels map to tiers of health and shotPower; maxHealth is stored separately so
				// the health bar can scale against it.
				switch (this.game.state.level) {
					case 1:
					case 2:
					case 3:
					case 4:
						this.health = 150;
						this.maxHealth = this.health;
						this.shotPower = 20;
						break;
					case 5:
					case 6:
					case 7:
						this.health = 300;
						this.maxHealth = this.health;
						this.shotPower = 30;
						break;
					case 8:
					case 12:
					case 20:
						this.health = 450;
						this.maxHealth = this.health;
						this.shotPower = 40;
						break;
					case 9:
					case 10:
					case 11:
						this.health = 450;
						this.maxHealth = this.health;
						this.shotPower = 40;
						break;
					case 13:
					case 14:
					case 15:
					case 16:
						this.health = 700;
						this.maxHealth = this.health;
						this.shotPower = 50;
						break;
					case 17:
					case 18:
					case 19:
						this.health = 1100;
						this.maxHealth = this.health;
						this.shotPower = 60;
						break;
					case 21:
					case 22:
						this.health = 1600;
						this.maxHealth = this.health;
						this.shotPower = 70;
						break;
				}
				this.chaseRange = 150;
				this.speedX = 2;
				this.speedY = 1;
				this.decisionDelay = 20;
				// (nextInt() >>> 1) clears the sign bit, so % 4 yields 0..3 and moveStep is
				// 10..13.
				this.moveStep = ((this.game.state.random.nextInt() >>> 1) % 4) + 10;
				this.hitY = 12;
				this.goldReward = 10;
				break;
			case 2:
				switch (this.game.state.level) {
					case 1:
					case 2:
					case 3:
					case 4:
						this.health = 600;
						this.maxHealth = this.health;
						this.shotPower = 40;
						break;
					case 5:
					case 6:
					case 7:
						this.health = 800;
						this.maxHealth = this.health;
						this.shotPower = 50;
						break;
					case 8:
					case 12:
					case 20:
						this.health = 1200;
						this.maxHealth = this.health;
						this.shotPower = 60;
						break;
					case 9:
					case 10:
					case 11:
						this.health = 1200;
						this.maxHealth = this.health;
						this.shotPower = 60;
						break;
					case 13:
					case 14:
					case 15:
					case 16:
						this.health = 1800;
						this.maxHealth = this.health;
						this.shotPower = 70;
						break;
					case 17:
					case 18:
					case 19:
						this.health = 2400;
						this.maxHealth = this.health;
						this.shotPower = 80;
						break;
					case 21:
					case 22:
						this.health = 3000;
						this.maxHealth = this.health;
						this.shotPower = 90;
						break;
				}
				this.chaseRange = 180;
				this.speedX = 1;
				this.speedY = 1;
				this.decisionDelay = 5;
				this.hitY = 0;
				this.moveStep = ((this.game.state.random.nextInt() >>> 1) % 4) + 9;
				this.goldReward = 50;
				break;
		}
	}
	
	/**
	 * Renders the enemy and, unless the game is in fog, paused or hero state 8, advances its
	 * animation, floating numbers and AI by one frame. It must be called once per frame, because
	 * all timers count frames.
	 */
	public final void draw(Graphics g) {
		// Screen x is world posX plus scrollX; y adds warningLevel, which the kind 2 slam
		// oscillates to shake everything drawn this way.
		this.bodyAnim.setX(this.posX + this.game.scrollX + this.flip);
		this.bodyAnim.setY(this.posY + this.game.warningLevel);
		switch (this.kind) {
			case 1:
				this.headAnim.setX(this.posX + this.game.scrollX + this.flip);
				this.headAnim.setY(this.posY + this.game.warningLevel);
				this.effectAnim.setX(this.posX + this.game.scrollX + this.flip);
				this.effectAnim.setY(this.posY + this.game.warningLevel);
				break;
			case 2:
				this.headAnim.setX(this.posX + this.game.scrollX + this.flip);
				// Kind 2 draws its head and effect sprites 15 pixels above the body anchor.
				this.headAnim.setY(this.posY - 15 + this.game.warningLevel);
				this.effectAnim.setX(this.posX + this.game.scrollX + this.flip);
				this.effectAnim.setY(this.posY - 15 + this.game.warningLevel);
				break;
		}
		if (this.health > 0) {
			this.blinkOff = false;
		}
		Graphics pen = g;
		Enemy2 e = this;
		// Health bar height above posY: 32 for kind 1 and 60 for kind 2, the same heights damage
		// numbers use.
		int b = 0;
		switch (e.kind) {
			case 1:
				b = 32;
				break;
			case 2:
				b = 60;
				break;
		}
		// Bar layout: a 31x5 outline, a 30x4 red background, then green at healthBarWidth. At
		// 110/150 health the green part is 22 wide.
		pen.setColor(60, 95, 75);
		pen.drawRect(e.posX - 15 + e.game.scrollX, e.posY - b - 1 + e.game.warningLevel, 31, 5);
		pen.setColor(249, 61, 61);
		pen.fillRect(e.posX - 14 + e.game.scrollX, e.posY - b + e.game.warningLevel, 30, 4);
		pen.setColor(127, 215, 110);
		pen.fillRect(e.posX - 14 + e.game.scrollX, e.posY - b + e.game.warningLevel, e.healthBarWidth, 4);
		if (!this.blinkOff) {
			this.bodyAnim.paint(g);
		}
		
		// Everything below changes state, so returning here freezes animation and AI while the
		// frame is still drawn.
		if (this.game.fogEnabled || this.game.hero.getHeroState() == 8 || this.game.state.paused) {
			return;
		}
		this.tickCount++;
		// Once the death animation is finished, the body stops advancing and stays on its last
		// frame while blinking.
		if (!this.finished) {
			this.bodyAnim.nextFrame();
		}
		// Damage numbers float upward above the enemy
		for (int i = 0; i < this.textOffsets.length; i++) {
			// A slot is shown while its offset is 0..-14, which is 8 frames at -2 per frame. Every
			// shown slot uses the latest damageAmount.
			if (this.textOffsets[i] > -15) {
				switch (this.kind) {
					case 1:
						drawNumber(g, this.game.state.digitImages, this.damageAmount, this.hitX + this.game.scrollX + 3, this.posY - 34 + this.game.warningLevel + this.textOffsets[i]);
						break;
					case 2:
						drawNumber(g, this.game.state.digitImages, this.damageAmount, this.hitX + this.game.scrollX + 3, this.posY - 60 + this.game.warningLevel + this.textOffsets[i]);
						break;
				}
			}
			this.textOffsets[i] -= 2;
		}
		// AI and animation logic run only while playerControlEnabled is set; otherwise the enemy
		// just draws.
		if (this.game.playerControlEnabled) {
			int dx;
			Graphics drawer;
			if (!this.dead) {
				Enemy2 brain = this;
				// dx is a roll of 0..99 that the wandering branch uses to decide whether to idle.
				dx = (brain.game.state.random.nextInt() >>> 1) % 100;
				if (!brain.inRange) {
					switch (brain.kind) {
						case 1:
							int gp = dx;
							Enemy2 mech = brain;
							// During hurt (2) or knockback/death (6) the enemy takes no new
							// walking action.
							if (brain.bodyAnim.getAction() == 2 || mech.bodyAnim.getAction() == 6) {
								mech.action = 0;
							} else {
								mech.stateTimer = 0;
								// Hero x is in screen space, so it is compared with posX +
								// scrollX.
								if (Math.abs(mech.game.hero.getX() - (mech.posX + mech.game.scrollX)) < mech.detectRange) {
									if (mech.game.hero.getX() <= mech.posX + mech.game.scrollX) {
										mech.faceLeft();
									} else {
										mech.faceRight();
									}
									mech.chasing = true;
									// Every 10th frame a random action 0..4 is rolled; walking
									// right (4) is rejected when the hero is left, and walking
									// left (3) when the hero is right. If x is equal, the old
									// action stays.
									if (mech.tickCount % 10 == 0) {
										int selected = (mech.game.state.random.nextInt() >>> 1) % 5;
										if (mech.game.hero.getX() < mech.posX + mech.game.scrollX && selected != 4) {
											mech.action = selected;
										} else if (mech.game.hero.getX() > mech.posX + mech.game.scrollX && selected != 3) {
											mech.action = selected;
										}
									}
								} else {
									// Every 15th frame it rolls a new action, then overrides it to
									// idle when dx is 50 or less, so about half the rolls stand
									// still.
									if (mech.tickCount % 15 == 0) {
										mech.action = (mech.game.state.random.nextInt() >>> 1) % 5;
										if (gp <= 50 && mech.action != 0) {
											mech.action = 0;
											mech.bodyAnim.setAction(0);
										}
									}
									mech.chasing = false;
								}
							}
							break;
						case 2:
							int ss = dx;
							Enemy2 trooper = brain;
							// Kind 2 also holds still while slamming (2), hurt (4) or knocked back
							// (5).
							if (brain.bodyAnim.getAction() == 2 || trooper.bodyAnim.getAction() == 4 || trooper.bodyAnim.getAction() == 5) {
								trooper.action = 0;
							} else {
								trooper.stateTimer = 0;
								if (Math.abs(trooper.game.hero.getX() - (trooper.posX + trooper.game.scrollX)) < trooper.detectRange) {
									if (trooper.game.hero.getX() <= trooper.posX + trooper.game.scrollX) {
										trooper.faceLeft();
									} else {
										trooper.faceRight();
									}
									trooper.chasing = true;
									if (trooper.tickCount % 10 == 0) {
										int selected = (trooper.game.state.random.nextInt() >>> 1) % 5;
										if (trooper.game.hero.getX() < trooper.posX + trooper.game.scrollX && selected != 4) {
											trooper.action = selected;
										} else if (trooper.game.hero.getX() > trooper.posX + trooper.game.scrollX && selected != 3) {
											trooper.action = selected;
										}
									}
								} else {
									if (trooper.tickCount % 15 == 0) {
										trooper.action = (trooper.game.state.random.nextInt() >>> 1) % 5;
										if (ss <= 50 && trooper.action != 0) {
											trooper.action = 0;
											trooper.bodyAnim.setAction(0);
										}
									}
									trooper.chasing = false;
								}
							}
							break;
					}
				} else {
					// In reach: count frames toward decisionDelay and keep facing the hero.
					brain.stateTimer++;
					if (brain.game.hero.getX() <= brain.posX + brain.game.scrollX) {
						brain.faceLeft();
					} else {
						brain.faceRight();
					}
					switch (brain.kind) {
						case 1:
							Enemy2 mech = brain;
							// Attacks start only from idle or walk (body action below 2).
							if (brain.stateTimer > mech.decisionDelay && mech.bodyAnim.getAction() < 2 && mech.game.hero.getHeroState() != 17) {
								// Rolls above 49 out of 0..99 pick attack 1 (body action 4); the
								// rest pick body action 5, an even split.
								int attack = (mech.game.state.random.nextInt() >>> 1) % 100 > 49 ? 1 : 2;
								// Rolls 0..14 chain a second attack, so 15% of attacks are combos.
								int combo = (mech.game.state.random.nextInt() >>> 1) % 100 < 15 ? 1 : 2;
								switch (attack) {
									case 2:
										if (mech.bodyAnim.getAction() != 5) {
											mech.bodyAnim.setAction(5);
											mech.stateTimer = 0;
										}
										break;
									default:
										if (mech.bodyAnim.getAction() != 4) {
											mech.bodyAnim.setAction(4);
											mech.stateTimer = 0;
										}
										break;
								}
								// A combo chains into the other attack when the current one ends
								switch (combo) {
									case 1:
										mech.pendingSwitch = true;
										break;
									case 2:
										mech.pendingSwitch = false;
										break;
								}
							}
							break;
						case 2:
							Enemy2 trooper = brain;
							// Kind 2 has one attack, the slam (body action 2), started once
							// stateTimer passes 5.
							if (brain.stateTimer > trooper.decisionDelay && trooper.bodyAnim.getAction() < 2 && trooper.game.hero.getHeroState() != 17 && trooper.bodyAnim.getAction() != 2) {
								trooper.bodyAnim.setAction(2);
								trooper.stateTimer = 0;
							}
							break;
					}
				}
				// Walk back toward the home position when too far away
				if (brain.outOfRange && !brain.chasing) {
					// Vertical distance is closed first; horizontal walking only starts once posY
					// equals targetY.
					if (brain.targetY < brain.posY) {
						brain.action = 1;
					} else if (brain.targetY > brain.posY) {
						brain.action = 2;
					} else if (brain.targetX + brain.game.scrollX < brain.posX + brain.game.scrollX) {
						brain.action = 3;
					} else if (brain.targetX + brain.game.scrollX > brain.posX + brain.game.scrollX) {
						brain.action = 4;
					}
				}
				// Executes the chosen action. Action 0 drops to idle only from walk, so attack and
				// hurt animations are never cut short here.
				switch (brain.action) {
					case 0:
						if (brain.bodyAnim.getAction() != 0 && brain.bodyAnim.getAction() < 2) {
							brain.bodyAnim.setAction(0);
						}
						break;
					case 1:
						if (brain.bodyAnim.getAction() != 1) {
							brain.bodyAnim.setAction(1);
						}
						// Vertical walking is clamped to the band 173..300.
						if (brain.posY > 173) {
							brain.move(0, -brain.speedY);
						}
						break;
					case 2:
						if (brain.bodyAnim.getAction() != 1) {
							brain.bodyAnim.setAction(1);
						}
						if (brain.posY < 300) {
							brain.move(0, brain.speedY);
						}
						break;
					case 3:
						if (brain.bodyAnim.getAction() != 1) {
							brain.bodyAnim.setAction(1);
						}
						// While wandering, leftward steps stop at targetX - chaseRange; with
						// targetX 200 and chaseRange 150 that is x 50. Chasing and walking home
						// ignore the limit.
						if (!brain.outOfRange && !brain.chasing) {
							brain.faceLeft();
							if (brain.posX > brain.targetX - brain.chaseRange) {
								brain.move(-brain.speedX, 0);
							}
						} else if (brain.chasing) {
							brain.move(-brain.speedX, 0);
						} else if (brain.outOfRange && !brain.chasing) {
							brain.move(-brain.speedX, 0);
						}
						break;
					case 4:
						if (brain.bodyAnim.getAction() != 1) {
							brain.bodyAnim.setAction(1);
						}
						if (!brain.outOfRange && !brain.chasing) {
							brain.faceRight();
							if (brain.posX < brain.targetX + brain.chaseRange) {
								brain.move(brain.speedX, 0);
							}
						} else if (brain.chasing) {
							brain.move(brain.speedX, 0);
						} else if (brain.outOfRange && !brain.chasing) {
							brain.move(brain.speedX, 0);
						}
						break;
				}
				// Undo the step when it runs into a solid block
				for (int i = 0; i < brain.game.stageView.mapData.length; i++) {
					// Only map entries whose column 7 is 0 block movement; the test uses the
					// collision point posY + hitY, and the undo matches the action just applied.
					if (brain.game.stageView.mapData[i][7] == 0 && brain.game.collidesWith(brain.game.stageView.mapData[i], brain.posX + brain.game.scrollX, brain.posY + brain.hitY)) {
						switch (brain.action) {
							case 1:
								brain.move(0, brain.speedY);
								break;
							case 2:
								brain.move(0, -brain.speedY);
								break;
							case 3:
								brain.move(brain.speedX, 0);
								break;
							case 4:
								brain.move(-brain.speedX, 0);
								break;
						}
					}
				}
				brain = this;
				// Hysteresis: with targetX 200, going past 350 sets outOfRange, and it clears only
				// once posX is 198..202.
				if (posX < brain.targetX - brain.chaseRange || brain.posX > brain.targetX + brain.chaseRange) {
					brain.outOfRange = true;
				} else if (brain.posX > brain.targetX - 3 && brain.posX < brain.targetX + 3) {
					brain.outOfRange = false;
				}
				brain = this;
				switch (kind) {
					case 1:
						Enemy2 mech = brain;
						// Kind 1 reach: hero within 32 pixels horizontally, and hero y + 12 within
						// 4 pixels of the collision point.
						if (Math.abs(brain.game.hero.getX() - (mech.posX + mech.game.scrollX)) <= 32 && Math.abs(mech.game.hero.getY() + 12 - (mech.posY + mech.hitY)) <= 4) {
							mech.action = 0;
							if (!mech.inRange && mech.bodyAnim.getAction() != 0) {
								mech.bodyAnim.setAction(0);
							}
							mech.inRange = true;
						} else {
							mech.inRange = false;
						}
						break;
					case 2:
						Enemy2 trooper = brain;
						// Kind 2 reach is a 50-pixel box shifted 20 pixels to the side it faces.
						// Direction 0 covers hero x from screen x - 45 to + 5; direction 2 covers
						// - 5 to + 45. Vertical tolerance is 8.
						switch (trooper.bodyAnim.getDirection()) {
							case 0:
								if (Math.abs(trooper.game.hero.getX() - (trooper.posX + trooper.game.scrollX) + 20) <= 25 && Math.abs(trooper.game.hero.getY() + 12 - trooper.posY) <= 8) {
									trooper.action = 0;
									if (!trooper.inRange && trooper.bodyAnim.getAction() < 2 && trooper.bodyAnim.getAction() != 0) {
										trooper.bodyAnim.setAction(0);
									}
									trooper.inRange = true;
								} else {
									trooper.inRange = false;
								}
								break;
							case 2:
								if (Math.abs(trooper.game.hero.getX() - (trooper.posX + trooper.game.scrollX) - 20) <= 25 && Math.abs(trooper.game.hero.getY() + 12 - trooper.posY) <= 8) {
									trooper.action = 0;
									if (!trooper.inRange && trooper.bodyAnim.getAction() < 2 && trooper.bodyAnim.getAction() != 0) {
										trooper.bodyAnim.setAction(0);
									}
									trooper.inRange = true;
								} else {
									trooper.inRange = false;
								}
								break;
						}
						break;
				}
				// Runs once per death: dead gates it, and it starts the death animation (kind 1:
				// 6, kind 2: 3).
				if (brain.health <= 0 && !brain.dead) {
					switch (brain.kind) {
						case 1:
							brain.game.hero.addGoldWithRate(brain.goldReward);
							brain.bodyAnim.setAction(6);
							break;
						case 2:
							brain.game.hero.addGoldWithRate(brain.goldReward);
							brain.bodyAnim.setAction(3);
							break;
					}
					// selectionCounter on the game is bumped once for each enemy killed.
					brain.game.selectionCounter++;
					brain.dead = true;
				}
			}
			// Clears the hit streak after 30 frames without a hit, so only quick successive hits
			// cause knockback.
			this.thinkCounter++;
			if (this.thinkCounter > 30) {
				this.hitStreak = 0;
				this.thinkCounter = 0;
			}
			Enemy2 e2;
			switch (this.kind) {
				case 1:
					drawer = g;
					e2 = this;
					// Hero states below 2 cancel the hurt jitter offset.
					if (this.game.hero.getHeroState() < 2) {
						e2.flip = 0;
						e2.animPhase = 0;
					}
					if (e2.bodyAnim.getAction() > 1) {
						switch (e2.bodyAnim.getAction()) {
							case 2:
								// Hurt: the head overlay plays up to frame 5 while flip toggles
								// for jitter, and the effect plays 7 frames. After 16 frames the
								// body returns to idle.
								if (e2.headAnim.getFrame() < 5) {
									e2.headAnim.nextFrame();
									e2.headAnim.paint(drawer);
									if (e2.flip == 0) {
										e2.flip = 1;
									} else {
										e2.flip = 0;
									}
								}
								if (e2.animCounter < 7) {
									e2.effectAnim.nextFrame();
									e2.effectAnim.paint(drawer);
								} else {
									e2.effectAnim.setAction(0);
								}
								e2.animCounter++;
								if (e2.animCounter > 15) {
									e2.stateTimer = 0;
									e2.animCounter = 0;
									e2.bodyAnim.setAction(0);
								}
								// The 6th hit of a streak turns the stagger into a knockback.
								if (e2.hitStreak != 6) {
									break;
								}
								if (e2.bodyAnim.getAction() != 6) {
									e2.bodyAnim.setAction(6);
								}
								e2.animCounter = 0;
								break;
							case 4:
								// Attack 1 ends on frame 13, either to idle or chained into attack
								// 2 when a combo is pending.
								if (!e2.pendingSwitch) {
									if (e2.bodyAnim.getFrame() == 13) {
										e2.bodyAnim.setAction(0);
									}
								} else if (e2.bodyAnim.getFrame() == 13) {
									e2.bodyAnim.setAction(5);
									e2.pendingSwitch = false;
								}
								// Damage lands only on frame 3 of the swing. It is reduced by the
								// hero's defense and needs the hero to be in reach, not
								// invulnerable and not busy.
								if (e2.inRange && !e2.game.hero.isInvulnerable() && e2.bodyAnim.getFrame() == 3 && !e2.game.hero.busy) {
									e2.game.hero.takeHit(e2.shotPower - e2.game.hero.getDefense(), e2.inRange, e2.bodyAnim.getDirection(), 4);
								}
								break;
							case 5:
								if (!e2.pendingSwitch) {
									if (e2.bodyAnim.getFrame() == 12) {
										e2.bodyAnim.setAction(0);
									}
								} else if (e2.bodyAnim.getFrame() == 12) {
									e2.bodyAnim.setAction(4);
									e2.pendingSwitch = false;
								}
								if (e2.inRange && !e2.game.hero.isInvulnerable() && e2.bodyAnim.getFrame() == 3 && !e2.game.hero.busy) {
									e2.game.hero.takeHit(e2.shotPower - e2.game.hero.getDefense(), e2.inRange, e2.bodyAnim.getDirection(), 5);
								}
								break;
							case 6:
								if (e2.headAnim.getFrame() < 5) {
									e2.headAnim.nextFrame();
									e2.headAnim.paint(drawer);
								}
								if (e2.effectAnim.getFrame() < 7) {
									e2.effectAnim.nextFrame();
									e2.effectAnim.paint(drawer);
								}
								// Knockback: while body frame is below 14, posX moves by the
								// shrinking moveStep away from the facing direction. A start of 12
								// gives 11+10+…, capped at 13 steps.
								if (e2.moveStep > 0) {
									e2.moveStep--;
								}
								if (e2.bodyAnim.getFrame() < 14) {
									if (e2.bodyAnim.getDirection() == 0) {
										e2.posX += e2.moveStep;
									} else if (e2.bodyAnim.getDirection() == 2) {
										e2.posX -= e2.moveStep;
									}
								}
								if (e2.bodyAnim.getFrame() < 14) {
									// Only blocks whose screen x is between -70 and 280 are
									// checked, and a collision reverses this frame's push.
									for (int i = 0; i < e2.game.stageView.mapData.length; i++) {
										if (e2.game.stageView.mapData[i][7] != 0 || 
												e2.game.stageView.mapData[i][0] + e2.game.scrollX <= -70 || 
												e2.game.stageView.mapData[i][0] + e2.game.scrollX >= 280) {
											continue;
										}
										if (e2.game.collidesWith(e2.game.stageView.mapData[i], e2.posX + e2.game.scrollX, e2.posY + e2.hitY)) {
											if (e2.bodyAnim.getDirection() == 0) {
												e2.posX -= e2.moveStep;
											} else if (e2.bodyAnim.getDirection() == 2) {
												e2.posX += e2.moveStep;
											}
										}
									}
								}
								// Knockback and death share action 6; only a living enemy recovers
								// at frame 29, with a fresh moveStep and a cleared streak.
								if (!e2.dead && e2.bodyAnim.getFrame() == 29) {
									e2.moveStep = ((e2.game.state.random.nextInt() >>> 1) % 4) + 10;
									e2.bodyAnim.setAction(0);
									e2.hitStreak = 0;
									e2.stateTimer = 0;
								}
								break;
						}
					}
					if (e2.dead) {
						// Frame 23 of the death animation marks it finished, which stops body
						// frames advancing.
						if (e2.bodyAnim.getFrame() == 23 && !e2.finished) {
							e2.moveStep = ((e2.game.state.random.nextInt() >>> 1) % 4) + 10;
							e2.finished = true;
						}
						if (e2.finished) {
							e2.blinkCounter++;
							// blinkOff flips every second frame, so the corpse blinks with a
							// four-frame period.
							if (e2.blinkCounter % 2 == 0) {
								e2.blinkOff = !e2.blinkOff;
							}
						}
					} else {
						return;
					}
					return;
				case 2:
					drawer = g;
					e2 = this;
					if (this.game.hero.getHeroState() < 2) {
						e2.flip = 0;
						e2.animPhase = 0;
					}
					if (e2.bodyAnim.getAction() > 1) {
						switch (e2.bodyAnim.getAction()) {
							case 2:
								// The slam lasts until frame 117, then returns to idle.
								if (e2.bodyAnim.getFrame() == 117) {
									e2.bodyAnim.setAction(0);
								}
								// Shake the screen during the ground slam
								if (e2.bodyAnim.getFrame() > 22 && e2.bodyAnim.getFrame() < 39) {
									// warningLevel toggles between -2 and 2 each frame during
									// frames 23..38, and every y offset in this class adds it,
									// producing the shake.
									if (e2.game.warningLevel == 0 || e2.game.warningLevel == 2) {
										e2.game.warningLevel = -2;
									} else {
										e2.game.warningLevel = 2;
									}
								}
								// Slam damage lands only on frame 22, and the hero is then put
								// into action 17 and stopped.
								if (e2.inRange && !e2.game.hero.isInvulnerable() && e2.bodyAnim.getFrame() == 22 && !e2.game.hero.busy) {
									e2.game.hero.takeHit(e2.shotPower - e2.game.hero.getDefense(), e2.inRange, e2.bodyAnim.getDirection(), 5);
									e2.game.hero.setHeroAction(17);
									e2.game.hero.stopAction();
								}
								break;
							case 3:
								if (e2.headAnim.getFrame() < 5) {
									e2.headAnim.nextFrame();
									e2.headAnim.paint(drawer);
									if (e2.flip == 0) {
										e2.flip = 1;
									} else {
										e2.flip = 0;
									}
								}
								if (e2.effectAnim.getFrame() < 7) {
									e2.effectAnim.nextFrame();
									e2.effectAnim.paint(drawer);
								}
								break;
							case 4:
								// Kind 2 keeps turning toward the hero while hurt.
								if (e2.game.hero.getX() <= e2.posX + e2.game.scrollX) {
									e2.faceLeft();
								} else {
									e2.faceRight();
								}
								if (e2.headAnim.getFrame() < 5) {
									e2.headAnim.nextFrame();
									e2.headAnim.paint(drawer);
									if (e2.flip == 0) {
										e2.flip = 1;
									} else {
										e2.flip = 0;
									}
								}
								if (e2.animCounter < 7) {
									e2.effectAnim.nextFrame();
									e2.effectAnim.paint(drawer);
								} else {
									e2.effectAnim.setAction(0);
								}
								e2.animCounter++;
								if (e2.animCounter > 15) {
									e2.stateTimer = 0;
									e2.animCounter = 0;
									e2.bodyAnim.setAction(0);
								}
								// As for kind 1, the 6th quick hit switches to knockback, which is
								// body action 5 for this kind.
								if (e2.hitStreak != 6) {
									break;
								}
								if (e2.bodyAnim.getAction() != 5) {
									e2.bodyAnim.setAction(5);
								}
								e2.animCounter = 0;
								break;
							case 5:
								if (e2.headAnim.getFrame() < 5) {
									e2.headAnim.nextFrame();
									e2.headAnim.paint(drawer);
								}
								if (e2.effectAnim.getFrame() < 7) {
									e2.effectAnim.nextFrame();
									e2.effectAnim.paint(drawer);
								}
								if (e2.moveStep > 0) {
									e2.moveStep--;
								}
								if (e2.bodyAnim.getFrame() < 14) {
									if (e2.bodyAnim.getDirection() == 0) {
										e2.posX += e2.moveStep;
									} else if (e2.bodyAnim.getDirection() == 2) {
										e2.posX -= e2.moveStep;
									}
								}
								// Collision undo runs while frame is below 23, longer than the
								// push itself (frame below 14).
								if (e2.bodyAnim.getFrame() < 23) {
									for (int i = 0; i < e2.game.stageView.mapData.length; i++) {
										if (e2.game.stageView.mapData[i][7] != 0 ||
												e2.game.stageView.mapData[i][0] + e2.game.scrollX <= -70 ||
												e2.game.stageView.mapData[i][0] + e2.game.scrollX >= 280) {
											continue;
										}
										if (e2.game.collidesWith(e2.game.stageView.mapData[i], e2.posX + e2.game.scrollX, e2.posY + e2.hitY)) {
											if (e2.bodyAnim.getDirection() == 0) {
												e2.posX -= e2.moveStep;
											} else if (e2.bodyAnim.getDirection() == 2) {
												e2.posX += e2.moveStep;
											}
										}
									}
								}
								// Recovery from knockback at frame 23 rerolls moveStep in 9..12,
								// matching the constructor for kind 2.
								if (!e2.dead && e2.bodyAnim.getFrame() == 23) {
									e2.bodyAnim.setAction(0);
									e2.hitStreak = 0;
									e2.stateTimer = 0;
									e2.moveStep = ((e2.game.state.random.nextInt() >>> 1) % 4) + 9;
								}
								break;
						}
					}
					// Once death is finished, the corpse blinks; until then nothing more happens
					// this frame.
					if (e2.dead) {
						if (e2.bodyAnim.getFrame() == 23 && !e2.finished) {
							e2.moveStep = ((e2.game.state.random.nextInt() >>> 1) % 4) + 10;
							e2.finished = true;
						}
						if (e2.finished) {
							e2.blinkCounter++;
							if (e2.blinkCounter % 2 == 0) {
								e2.blinkOff = !e2.blinkOff;
							}
						} else {
							return;
						}
					} else {
						return;
					}
					return;
			}
		}
	}
	
	/**
	 * Shifts the world position; the AI calls it with the kind's speedX or speedY and the
	 * collision loop calls it with the opposite sign to undo a step.
	 */
	private void move(int xInput, int yInput) {
		this.posY += yInput;
		this.posX += xInput;
	}
	
	/**
	 * Applies one hit of amount, ignored once dead. It records the hit position, starts a floating
	 * number and the hurt animation, counts the streak, then lowers health and rescales the bar.
	 */
	public final void takeDamage(int amount) {
		if (this.dead) {
			return;
		}
		this.hitX = this.posX;
		if (!this.game.hero.isInvulnerable()) {
			this.game.hero.addRage(1);
		}
		this.animCounter = 0;
		// The index advances before writing, so the first hit uses slot 1, and after slot 19 it
		// wraps to slot 0; with 20 slots, 20 quick hits reuse the oldest.
		this.textIndex++;
		if (this.textIndex > this.textOffsets.length - 1) {
			this.textIndex = 0;
		}
		this.textOffsets[this.textIndex] = 0;
		this.damageAmount = amount;
		switch (this.kind) {
			case 1:
				if (this.bodyAnim.getAction() != 2) {
					this.bodyAnim.setAction(2);
				}
				break;
			case 2:
				if (this.bodyAnim.getAction() != 4) {
					this.bodyAnim.setAction(4);
				}
				break;
		}
		this.effectAnim.setAction(0);
		// For hero states above 1, the head overlay restarts at frame 0 with an action chosen by
		// state. States 2, 3, 5, 11 and 12 select action 0; 6, 10 and 15 select 1; 4, 7, 13 and 14
		// select 2. Each is applied only when getActionCount differs from that number.
		if (this.game.hero.getHeroState() > 1) {
			Enemy2 e = this;
			this.headAnim.setFrame(0);
			switch (e.game.hero.getHeroState()) {
				case 2:
					if (e.headAnim.getActionCount() != 0) {
						e.headAnim.setAction(0);
					}
					break;
				case 3:
					if (e.headAnim.getActionCount() != 0) {
						e.headAnim.setAction(0);
					}
					break;
				case 4:
					if (e.headAnim.getActionCount() != 2) {
						e.headAnim.setAction(2);
					}
					break;
				case 5:
					if (e.headAnim.getActionCount() != 0) {
						e.headAnim.setAction(0);
					}
					break;
				case 6:
					if (e.headAnim.getActionCount() != 1) {
						e.headAnim.setAction(1);
					}
					break;
				case 7:
					if (e.headAnim.getActionCount() != 2) {
						e.headAnim.setAction(2);
					}
					break;
				case 10:
					if (e.headAnim.getActionCount() != 1) {
						e.headAnim.setAction(1);
					}
					break;
				case 11:
					if (e.headAnim.getActionCount() != 0) {
						e.headAnim.setAction(0);
					}
					break;
				case 12:
					if (e.headAnim.getActionCount() != 0) {
						e.headAnim.setAction(0);
					}
					break;
				case 13:
					if (e.headAnim.getActionCount() != 2) {
						e.headAnim.setAction(2);
					}
					break;
				case 14:
					if (e.headAnim.getActionCount() != 2) {
						e.headAnim.setAction(2);
					}
					break;
				case 15:
					if (e.headAnim.getActionCount() != 1) {
						e.headAnim.setAction(1);
					}
					break;
			}
		} else {
			this.flip = 0;
			this.animPhase = 0;
		}
		// Hits on an invulnerable hero's turn add neither rage nor streak.
		if (!this.game.hero.isInvulnerable()) {
			this.hitStreak++;
		}
		this.thinkCounter = 0;
		this.health -= amount;
		// Integer scaling to 30 pixels: 150 max health after a 40-point hit gives 110 * 30 / 150 =
		// 22.
		this.healthBarWidth = this.health * 30 / this.maxHealth;
	}
	
	/**
	 * Turns to direction 0, used when the hero is at or left of the enemy. Direction is set on
	 * every body and head action by selecting each in turn, then action 0 is reselected, so
	 * turning cancels the current body animation.
	 */
	private void faceLeft() {
		if (this.bodyAnim.getDirection() != 0) {
			for (int j = 0; j < this.bodyAnim.getActionCount(); j++) {
				this.bodyAnim.setAction(j);
				this.bodyAnim.setDirection(0);
			}
			this.bodyAnim.setAction(0);
		}
		if (this.effectAnim.getDirection() != 0) {
			this.effectAnim.setAction(0);
			this.effectAnim.setDirection(0);
		}
		if (this.headAnim.getDirection() != 0) {
			for (int j = 0; j < this.headAnim.getActionCount(); j++) {
				this.headAnim.setAction(j);
				this.headAnim.setDirection(0);
			}
			this.headAnim.setAction(0);
			return;
		}
	}
	
	/**
	 * Mirror of faceLeft for direction 2, used when the hero is to the right.
	 */
	private void faceRight() {
		if (this.bodyAnim.getDirection() != 2) {
			for (int j = 0; j < this.bodyAnim.getActionCount(); j++) {
				this.bodyAnim.setAction(j);
				this.bodyAnim.setDirection(2);
			}
			this.bodyAnim.setAction(0);
		}
		if (this.effectAnim.getDirection() != 2) {
			this.effectAnim.setAction(0);
			this.effectAnim.setDirection(2);
		}
		if (this.headAnim.getDirection() != 2) {
			for (int j = 0; j < this.headAnim.getActionCount(); j++) {
				this.headAnim.setAction(j);
				this.headAnim.setDirection(2);
			}
			this.headAnim.setAction(0);
			return;
		}
	}
	
	/**
	 * Draws num with digit images, centered by anchor 3 (HCENTER | VCENTER). Negative values draw
	 * nothing, and zero draws a single 0.
	 */
	private static void drawNumber(Graphics g, Image[] img, int num, int x, int y) {
		int spacing = 0;
		int centerOffset = 0;
		// Shifts multi-digit numbers right to keep them roughly centered: 7 for two digits, 15 for
		// three, none otherwise.
		if (num >= 10) {
			if (num >= 10 && num < 100) {
				centerOffset = 7;
			} else if (num >= 100 && num < 1000) {
				centerOffset = 15;
			}
		}
		if (num != 0) {
			// Digits are drawn from the lowest place leftward
			for (int place = 1; place <= num; place *= 10) {
				// Digits go from the ones place leftward, 15 pixels apart. For 47, the 7 lands at
				// x + 7 and the 4 at x - 8.
				g.drawImage(img[num / place % 10], (x - spacing) + centerOffset, y, 3);
				spacing += 15;
			}
		} else {
			g.drawImage(img[0], x, y, 3);
		}
	}
	
	/**
	 * Sets the body action directly, bypassing the AI.
	 */
	public final void setBodyState(int state) {
		this.bodyAnim.setAction(state);
	}
	
	public final int getBodyState() {
		return this.bodyAnim.getAction();
	}
	
	/**
	 * Zeroes stateTimer, which restarts the in-reach wait before the next attack.
	 */
	public final void resetStateTimer(int step) {
		this.stateTimer = 0;
	}
	
	public final int getFrame() {
		return this.bodyAnim.getFrame();
	}
}
