/*
 * Runs one boss enemy: it draws the boss and, in the same per-frame call, moves it, aims and
 * resolves claw swipes and shows its health bar with breaking ornaments. The constructor builds a
 * body, mouth, eye, claw and five bar-ornament sprites from the given templates, and sets the
 * spawn point as the home the boss patrols around. paint is called every frame and handles
 * drawing, animation, AI and the death check. takeDamage is called from outside on each hero hit.
 * It stores the amount and the boss x that paint uses for the floating numbers, and it advances
 * phase, which breaks ornaments, or in the last phase lowers barWidth, which paint reads for both
 * the bar and death.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossEnemy2 {
    public Sprite bodySprite;
    private Sprite mouthSprite;
    private Sprite eyeSprite;
    /**
     * Five ornaments around the health bar, in screen coordinates. Each one switches to action 3
     * and plays out once when its phase is reached.
     */
    private Sprite[] limbSprites;
    public Sprite clawSprite;
    private GameScreen game;
    private Image barCap;
    private Image barTile;
    /**
     * Added to the screen x of body, mouth and eye. It flips between 0 and 1 while the hit
     * animation runs, which makes the boss shake.
     */
    private int swayOffset;
    private int swayTimer;
    /**
     * World x without scroll; every draw and hero comparison uses posX + game.scrollX. posY is
     * used directly as a screen y.
     */
    public int posX;
    public int posY;
    /**
     * Spawn point. Boss returns here when out of range, and the patrol band is homeX ± sightRange.
     */
    private int homeX;
    private int homeY;
    private int rewardValue;
    /**
     * posX at the most recent hit; every floating damage number is anchored here, so numbers stay
     * put if the boss moves.
     */
    private int lastX;
    public int health;
    public int maxHealth;
    public int attackDamage;
    /**
     * Half-width of the patrol band around homeX; beyond it outOfRange is set.
     */
    private int sightRange;
    public int horizontalSpeed;
    public int verticalSpeed;
    /**
     * Movement command chosen each frame: 0 idle, 1 up, 2 down, 3 left, 4 right, as the switch in
     * paint shows.
     */
    private int action;
    private int idleTimer;
    /**
     * Counts active frames; random rerolls of action happen when it is a multiple of 10 (chasing)
     * or 150 (idle).
     */
    private int tick;
    /**
     * Frames the hero has stayed in line; a swipe may be rolled only once this exceeds
     * attackDelay.
     */
    private int attackTimer;
    private int attackDelay;
    private boolean beingHit;
    public boolean active;
    private boolean heroInLine;
    public boolean dead;
    public boolean defeatHandled;
    private boolean outOfRange;
    private boolean chasing;
    /**
     * Only the latest hit amount is kept, so all popups still on screen show this same value.
     */
    private int damageNumber;
    /**
     * Ring of 20 vertical offsets. A slot set to 0 starts a popup, every frame subtracts 2, and it
     * is drawn while above -15: 0, -2 … -14, so 8 frames. -200 means idle.
     */
    private int[] damagePopups;
    private int popupIndex = 0;
    /**
     * Screen y of the bar; starts at 20 and slides down 5 per frame to 120.
     */
    private int barY = 20;
    /**
     * 0 to 5. Damage fills phaseTimer until phase 5; only then does health drop.
     */
    private int phase;
    /**
     * Health bar width in pixels, 182 when full; it reaching 0 or less is the death test.
     */
    public int barWidth = 182;
    private int phaseTimer;
    /**
     * Orange lag bar; shrinks 1 pixel per frame toward barWidth so recent damage stays visible
     * briefly.
     */
    private int trailBarWidth = 182;
    /**
     * clawX is a world x (drawn at clawX + scrollX); clawY is a screen y fixed when the swipe
     * starts.
     */
    private int clawX;
    private int clawY;
    private boolean swipingLeft;
    private boolean swipingRight;
    /**
     * When set, facing changes and swipes leave body and claw actions alone, and the end sequence
     * waits for body frame 23.
     */
    public boolean stillMode;
    /**
     * Counts frames only after defeatHandled is set, since paint then skips all other logic.
     */
    public int frameCount;

    /**
     * Template sprites are passed to the Sprite constructor so each part has its own instance to
     * move and animate independently.
     */
    public BossEnemy2(GameScreen gameScreen, int spawnX, int spawnY, Sprite bossSprite, Sprite mouthTemplate, Sprite eyeTemplate, Sprite limbTemplate, Sprite supportSprite) {
        bodySprite = new Sprite(bossSprite);
        bodySprite.setAction(0);
        bodySprite.setX(spawnX);
        bodySprite.setY(spawnY);

        mouthSprite = new Sprite(mouthTemplate);
        mouthSprite.setAction(0);
        mouthSprite.setX(spawnX);
        mouthSprite.setY(spawnY);

        eyeSprite = new Sprite(eyeTemplate);
        eyeSprite.setAction(0);
        eyeSprite.setX(spawnX);
        eyeSprite.setY(spawnX);

        // Actions 1 and 2 pick ornament variants; the last one reuses action 0 with direction 2,
        // mirroring the first.
        limbSprites = new Sprite[5];
        limbSprites[0] = new Sprite(limbTemplate);
        limbSprites[1] = new Sprite(limbTemplate);
        limbSprites[1].setAction(1);
        limbSprites[2] = new Sprite(limbTemplate);
        limbSprites[2].setAction(2);
        limbSprites[3] = new Sprite(limbTemplate);
        limbSprites[3].setAction(1);
        limbSprites[4] = new Sprite(limbTemplate);
        limbSprites[4].setAction(0);
        limbSprites[4].setDirection(2);

        // Fixed screen x positions along the bar, which starts at x 25 and is 182 wide; paint
        // recomputes x and y each frame with jitter.
        limbSprites[0].setX(26);
        limbSprites[1].setX(59);
        limbSprites[2].setX(119);
        limbSprites[3].setX(179);
        limbSprites[4].setX(215);

        limbSprites[0].setY(barY - 12);
        limbSprites[1].setY(barY - 3);
        limbSprites[2].setY(barY - 2);
        limbSprites[3].setY(barY - 3);
        limbSprites[4].setY(barY - 12);

        // Claw rests 25 pixels above the spawn point until a swipe moves it.
        clawX = spawnX;
        clawY = spawnY - 25;
        clawSprite = new Sprite(supportSprite);
        clawSprite.setAction(0);
        clawSprite.setX(clawX);
        clawSprite.setY(clawY);

        // numeros
        damagePopups = new int[20];
        // Filled with -200 so no popup is drawn until takeDamage sets a slot to 0.
        for (int i = 0; i < damagePopups.length; i++) {
            damagePopups[i] = -200;
        }

        this.game = gameScreen;

        posX = spawnX;
        posY = spawnY;
        homeX = spawnX;
        homeY = spawnY;

        try {
            this.barCap = Image.createImage("/actBoss/bossxuetiao.png");
            this.barTile = Image.createImage("/actBoss/bossxuetiao2.png");
        } catch (IOException ignored) {
        }

        // Parametros base
        this.health = 5000;
        this.maxHealth = this.health;

        this.attackDamage = 80;
        this.sightRange = 140;

        this.horizontalSpeed = 3;
        this.verticalSpeed = 2;

        // The hero must stay in line for more than 45 frames in a row before each swipe roll.
        this.attackDelay = 45;
        this.idleTimer = 0;

        this.rewardValue = 5000;
    }

    /**
     * Called once per frame; draws the boss and, unless paused, frozen or defeated, also runs its
     * AI, so game speed equals frame rate.
     */
    public final void paint(Graphics g) {
        // Bar and ornaments are drawn only on level 23 and disappear once the stage is marked
        // complete.
        if (game.state.level == 23 && !game.stageComplete) {
            // animacion barra del boss entrando en pantalla
            if (this.barY < 120) {
                this.barY += 5;
            }

            // fondo rojo
            g.setColor(game.barPulseRed, 0, 0);
            // Full-width red backing, so the lost part of the bar shows red; its shade comes from
            // game.barPulseRed.
            g.fillRect(25, this.barY - 4, 182, 8);
            // cap
            g.drawImage(this.barCap, 25 + 91, this.barY, 3);

            // trail (naranja)
            g.setColor(255, 109, 21);
            // Example: barWidth drops from 182 to 150; the orange strip shrinks one pixel per
            // frame and catches up after 32 frames. If barWidth is larger, the else branch snaps
            // the trail to it at once.
            g.fillRect(25, this.barY - 4, this.trailBarWidth, 8);
            if (this.trailBarWidth > this.barWidth) {
                this.trailBarWidth--;
            } else {
                this.trailBarWidth = this.barWidth;
            }

            // barra principal
            for (int j = 0; j < this.barWidth; j++) {
                g.drawImage(this.barTile, 25 + j, this.barY, 3);
            }

            // warningLevel is added to some ornaments and subtracted from others, so during screen
            // shake they move in opposite directions.
            this.limbSprites[0].setY(this.barY - 15 + game.warningLevel);
            this.limbSprites[1].setY(this.barY - 3 - game.warningLevel);
            this.limbSprites[2].setY(this.barY - 2 - game.warningLevel);
            this.limbSprites[3].setY(this.barY - 3 + game.warningLevel);
            this.limbSprites[4].setY(this.barY - 15 - game.warningLevel);

            this.limbSprites[0].setX(26 - game.warningLevel);
            this.limbSprites[1].setX(59 + game.warningLevel);
            this.limbSprites[2].setX(119 - game.warningLevel);
            this.limbSprites[3].setX(179 + game.warningLevel);
            this.limbSprites[4].setX(215 - game.warningLevel);

            // cada fase rompe una pieza de la barra
            switch (this.phase) {
                case 1:
                    if (this.limbSprites[3].getAction() != 3) {
                        this.limbSprites[3].setAction(3);
                    }
                    break;
                case 2:
                    if (this.limbSprites[0].getAction() != 3) {
                        this.limbSprites[0].setAction(3);
                    }
                    break;
                case 3:
                    if (this.limbSprites[4].getAction() != 3) {
                        this.limbSprites[4].setAction(3);
                    }
                    break;
                case 4:
                    if (this.limbSprites[1].getAction() != 3) {
                        this.limbSprites[1].setAction(3);
                    }
                    break;
                case 5:
                    if (this.limbSprites[2].getAction() != 3) {
                        this.limbSprites[2].setAction(3);
                    }
                    break;
                default:
                    break;
            }

            // A broken ornament (action 3) plays until frame 11 and then is no longer drawn;
            // intact ones are drawn without advancing frames.
            switch (this.limbSprites[0].getAction()) {
                case 3:
                    if (this.limbSprites[0].getFrame() != 11) {
                        this.limbSprites[0].paint(g);
                        this.limbSprites[0].nextFrame();
                    }
                    break;
                default:
                    this.limbSprites[0].paint(g);
                    break;
            }

            switch (this.limbSprites[1].getAction()) {
                case 3:
                    if (this.limbSprites[1].getFrame() != 11) {
                        this.limbSprites[1].paint(g);
                        this.limbSprites[1].nextFrame();
                    }
                    break;
                default:
                    this.limbSprites[1].paint(g);
                    break;
            }

            switch (this.limbSprites[2].getAction()) {
                case 3:
                    if (this.limbSprites[2].getFrame() != 11) {
                        this.limbSprites[2].paint(g);
                        this.limbSprites[2].nextFrame();
                    }
                    break;
                default:
                    this.limbSprites[2].paint(g);
                    break;
            }

            switch (this.limbSprites[3].getAction()) {
                case 3:
                    if (this.limbSprites[3].getFrame() != 11) {
                        this.limbSprites[3].paint(g);
                        this.limbSprites[3].nextFrame();
                    }
                    break;
                default:
                    this.limbSprites[3].paint(g);
                    break;
            }

            switch (this.limbSprites[4].getAction()) {
                case 3:
                    if (this.limbSprites[4].getFrame() != 11) {
                        this.limbSprites[4].paint(g);
                        this.limbSprites[4].nextFrame();
                    }
                    break;
                default:
                    this.limbSprites[4].paint(g);
                    break;
            }
        }

        // Body, mouth and eye share one screen x; y follows game.warningLevel so the boss shakes
        // with the screen.
        this.bodySprite.setX(this.posX + game.scrollX + this.swayOffset);
        this.bodySprite.setY(this.posY + game.warningLevel);
        this.mouthSprite.setX(this.posX + game.scrollX + this.swayOffset);
        this.mouthSprite.setY(this.posY - 15 + game.warningLevel);
        this.eyeSprite.setX(this.posX + game.scrollX + this.swayOffset);
        this.eyeSprite.setY(this.posY - 15 + game.warningLevel);

        // The body is drawn every frame, even when the logic below is skipped for pause, hero
        // state 8, fog or defeat.
        this.bodySprite.paint(g);

        if (!this.defeatHandled) {
            if (!game.fogEnabled) {
                if (game.hero.getHeroState() == 8 || GameCanvas.paused) {
                    return;
                }
                // tick and the body frame advance only when the game is live, so AI timing freezes
                // with the pause.
                this.tick++;
                this.bodySprite.nextFrame();
                // numeros de danio flotantes
                for (int i = 0; i < this.damagePopups.length; i++) {

                    if (this.damagePopups[i] > -15) {
                        Image[] numImgs = game.state.digitImages;
                        int damageValue = this.damageNumber;
                        int xPos = this.lastX + game.scrollX + 3;
                        int yPos = (this.posY - 60) + game.warningLevel + this.damagePopups[i];

                        // desplazamiento segun la cantidad de digitos
                        int alignment = 0;

                        // Shift right so the number sits near the anchor: 2 digits +7, 3 digits
                        // +15, 4 or more digits 0.
                        if (damageValue >= 10) {
                            if (damageValue >= 10 && damageValue < 100) {
                                alignment = 7;
                            } else if (damageValue >= 100 && damageValue < 1000) {
                                alignment = 15;
                            }
                        }

                        // Example 250: j=1 draws 0 at xPos+15, j=10 draws 5 at xPos, j=100 draws 2
                        // at xPos-15.
                        if (damageValue != 0) {
                            int k = 0;
                            for (int j = 1; j <= damageValue; j *= 10) {
                                g.drawImage(numImgs[damageValue / j % 10], (xPos - k) + alignment, yPos, 3);
                                k += 15;
                            }
                        } else {
                            // Zero is drawn here because the digit loop does not run when j=1 is
                            // already greater than the value.
                            g.drawImage(numImgs[0], xPos, yPos, 3);
                        }
                    }

                    this.damagePopups[i] -= 2;
                }

                // All hit, swipe, death and movement logic runs only while the player has control.
                if (game.playerControlEnabled) {
                    // animacion de golpe recibido
                    if (this.beingHit) {
                        if (this.mouthSprite.getFrame() < 5) {
                            this.mouthSprite.nextFrame();
                            this.mouthSprite.paint(g);
                            if (this.swayOffset == 0) {
                                this.swayOffset = 1;
                            } else {
                                this.swayOffset = 0;
                            }
                            if (this.game.warningLevel == 0) {
                                this.game.warningLevel = -1;
                            } else {
                                this.game.warningLevel = 0;
                            }
                        }
                        if (this.eyeSprite.getFrame() < 11) {
                            this.eyeSprite.nextFrame();
                            this.eyeSprite.paint(g);
                        } else {
                            this.beingHit = false;
                            this.eyeSprite.setAction(0);
                        }
                    }

                    // revisar si se golpea al heroe con la garra
                    if (this.swipingLeft) {
                        // mover la garra hacia la izquierda
                        this.clawX -= 8;
                        this.clawSprite.setX(this.clawX + this.game.scrollX);
                        this.clawSprite.setY(this.clawY);
                        this.clawSprite.paint(g);
                        this.clawSprite.nextFrame();
                    }
                    if (this.swipingRight) {
                        // mover la garra hacia la derecha
                        this.clawX += 8;
                        this.clawSprite.setX(this.clawX + this.game.scrollX);
                        this.clawSprite.setY(this.clawY);
                        this.clawSprite.paint(g);
                        this.clawSprite.nextFrame();
                    }

                    // reiniciar posicion de la garra
                    if (!this.swipingRight && !this.swipingLeft) {
                        this.clawX = this.posX;
                    }

                    // A swipe hits when the claw is within 15 pixels horizontally and within 10
                    // pixels vertically of the hero's point 13 above his y. The hero must not
                    // already be in state 17 or busy. Damage is attackDamage minus the hero's
                    // defense. Both swipe flags are cleared, so one swipe hits at most once.
                    if ((this.swipingLeft || this.swipingRight) && !this.game.hero.isInvulnerable()) {
                        // revisar si se golpea la garra
                        if (Math.abs(this.game.hero.getX() - (this.clawX + this.game.scrollX)) <= 15
                                && Math.abs((this.game.hero.getY() - 13) - this.clawY) <= 10
                                && this.game.hero.getHeroState() != 17 && !this.game.hero.busy) {
                            // aplicar danio
                            this.game.hero.takeHit(this.attackDamage - this.game.hero.getDefense(), true,
                                    this.bodySprite.getDirection(), 5);
                            this.game.hero.setHeroAction(17);
                            this.game.hero.stopAction();
                            this.swipingLeft = false;
                            this.swipingRight = false;
                        }
                    }

                    // garra fuera de limites
                    if (this.clawX + this.game.scrollX < -10 || this.clawX + this.game.scrollX > 250) {
                        this.swipingLeft = false;
                        this.swipingRight = false;
                    }

                    // verificar que quede vida
                    if (this.barWidth <= 0 && !this.dead) {
                        this.game.hero.addGoldWithRate(this.rewardValue);
                        this.game.selectionCounter++;
                        this.dead = true;
                    }

                    // Hero counts as level with the boss when hero y + 12 is within 8 of posY; the
                    // boss then stops moving. heroInLine is not raised while a swipe is already
                    // out.
                    if (Math.abs(this.game.hero.getY() + 12 - this.posY) <= 8) {
                        // detenerse
                        this.action = 0;
                        // ataque horizontal
                        if (!this.swipingLeft && !this.swipingRight) {
                            this.heroInLine = true;
                        }
                    } else {
                        this.heroInLine = false;
                    }

                    // elegir accion aleatoria para el jefe
                    int randPct = ((this.game.state.random.nextInt() >>> 1) % 100);

                    // While level with the hero the boss only turns and counts toward a swipe;
                    // movement was already stopped above.
                    if (this.heroInLine) {
                        this.attackTimer++;
                        // rotarse para mirar al heroe
                        if (this.game.hero.getX() <= this.posX + this.game.scrollX) {
                            this.faceLeft();
                        } else {
                            this.faceRight();
                        }

                        // ataque aleatorio (con cooldown)
                        if (this.attackTimer > this.attackDelay) {
                            if (this.game.hero.getHeroState() != 17) {
                                int basePct = (this.game.state.random.nextInt() >>> 1) % 100;
                                if (basePct < 35) {
                                    // Random 0 or 1, used as the claw's animation action unless
                                    // stillMode is set.
                                    int bossQteState = (this.game.state.random.nextInt() >>> 1) % 2;

                                    // Direction 0 starts the claw 10 pixels left of posX,
                                    // direction 2 starts it 10 pixels right; other directions
                                    // launch nothing.
                                    switch (this.bodySprite.getDirection()) {
                                        case 0: // izquierda
                                            if (!this.swipingLeft) {
                                                this.swipingLeft = true;
                                                this.clawX = this.posX - 10;
                                                if (!this.stillMode) {
                                                    this.clawSprite.setAction(bossQteState);
                                                }
                                                this.clawSprite.setDirection(0);
                                            }
                                            break;
                                        case 2: // derecha
                                            if (!this.swipingRight) {
                                                this.swipingRight = true;
                                                this.clawX = this.posX + 10;
                                                if (!this.stillMode) {
                                                    this.clawSprite.setAction(bossQteState);
                                                }
                                                this.clawSprite.setDirection(2);
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    // Claw height is fixed for the whole swipe at 25 above the
                                    // boss, which is what the hit test compares against.
                                    this.clawY = this.posY - 25;
                                    // reset del cooldown
                                    this.attackTimer = 0;
                                }
                            }
                        }
                    } else {
                        // Leaving the line resets the timer, so the hero must stay level for 46
                        // consecutive frames to be attacked.
                        this.attackTimer = 0;
                        // perseguir al heroe
                        if (Math.abs(this.game.hero.getX() - (this.posX + this.game.scrollX)) < 220) {
                            if (this.game.hero.getX() <= this.posX + this.game.scrollX) {
                                this.faceLeft();
                            } else {
                                this.faceRight();
                            }
                            this.chasing = true;
                            if (this.tick % 10 == 0) {
                                this.action = ((this.game.state.random.nextInt() >>> 1) % 5);
                            }
                        } else {
                            // Far away it rerolls only every 150 ticks, and when randPct ≤ 50 (51
                            // of 100 values) it stays idle instead.
                            if (this.tick % 150 == 0) {
                                this.action = ((this.game.state.random.nextInt() >>> 1) % 5);
                                if (randPct <= 50) {
                                    // a veces quedarse quieto
                                    if (this.action != 0) {
                                        this.action = 0;
                                    }
                                }
                            }
                            this.chasing = false;
                        }
                    }

                    // regresar a la posicion inicial
                    if (this.outOfRange && !this.chasing) {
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

                    // ejecutar accion
                    switch (this.action) {
                        // Vertical moves are bounded: up only while posY > 193, down only while
                        // posY < 300.
                        case 1: // arriba
                            if (this.posY - 20 > 173) {
                                this.moveBy(0, -this.verticalSpeed);
                            }
                            break;
                        case 2: // abajo
                            if (this.posY - 20 < 280) {
                                this.moveBy(0, this.verticalSpeed);
                            }
                            break;
                        // Left stops at posX 0. Patrolling also stops at homeX - sightRange and
                        // turns the boss; chasing and returning move without that cap.
                        case 3: // izquierda
                            if (this.posX > 0) {
                                if (!this.outOfRange && !this.chasing) {
                                    this.faceLeft();
                                    // no salir del rango alrededor de la posicion inicial
                                    if (this.posX > this.homeX - this.sightRange) {
                                        this.moveBy(-this.horizontalSpeed, 0);
                                    }
                                } else if (this.chasing) {
                                    this.moveBy(-this.horizontalSpeed, 0);
                                } else if (this.outOfRange && !this.chasing) {
                                    this.moveBy(-this.horizontalSpeed, 0);
                                }
                            }
                            break;
                        // Right stops at posX 480, with the same patrol cap at homeX + sightRange.
                        case 4: // derecha
                            if (this.posX < 480) {
                                if (!this.outOfRange && !this.chasing) {
                                    this.faceRight();
                                    // no salir del rango alrededor de la posicion inicial
                                    if (this.posX < this.homeX + this.sightRange) {
                                        this.moveBy(this.horizontalSpeed, 0);
                                    }
                                } else if (this.chasing) {
                                    this.moveBy(this.horizontalSpeed, 0);
                                } else if (this.outOfRange && !this.chasing) {
                                    this.moveBy(this.horizontalSpeed, 0);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // revisar colisiones con bloques
                    for (int i = 0; i < this.game.stageView.mapData.length; i++) {
                        if (this.game.stageView.mapData[i][7] == 0
                                && this.game.collidesWith(this.game.stageView.mapData[i],
                                        this.posX + this.game.scrollX, this.posY)) {
                            // compensar para que se pueda mover, sino se queda trabado
                            switch (this.action) {
                                case 1:
                                    this.moveBy(0, this.verticalSpeed);
                                    break;
                                case 2:
                                    this.moveBy(0, -this.verticalSpeed);
                                    break;
                                case 3:
                                    this.moveBy(this.horizontalSpeed, 0);
                                    break;
                                case 4:
                                    this.moveBy(-this.horizontalSpeed, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // revisar rango horizontal
                    if (this.posX < this.homeX - this.sightRange || this.posX > this.homeX + this.sightRange) {
                        this.outOfRange = true;
                    } else if (this.posX > this.homeX - 3 && this.posX < this.homeX + 3) {
                        this.outOfRange = false;
                    }

                    // si no hay accion especial, limpiar animacion
                    if (game.hero.getHeroState() < 2) {
                        this.swayOffset = 0;
                        this.swayTimer = 0;
                    }

                    // secuencia final en modo quieto
                    if (this.stillMode) {
                        if (this.bodySprite.getAction() == 0 && this.bodySprite.getFrame() == 23) {
                            this.game.playerControlEnabled = false;
                            this.game.showingStageBanner = false;
                            this.game.stageComplete = true;
                            this.bodySprite.setAction(1);
                        }
                    }

                    // transicion para matar al boss
                    if (this.dead && !this.defeatHandled) {
                        this.defeatHandled = true;
                    }
                }
            }
        } else {
            this.frameCount++;
        }
    }

    /**
     * Moves in world coordinates without bounds checks; callers and the collision step enforce
     * limits.
     */
    private void moveBy(int dx, int dy) {
        this.posY += dy;
        this.posX += dx;
    }

    /**
     * Order matters: lastX, damageNumber and the fresh popup slot set here are what the next paint
     * draws. The first hit uses slot 1, and after slot 19 the ring wraps to 0.
     */
    public final void takeDamage(int amount) {
        this.lastX = this.posX;
        this.beingHit = true;
        // el heroe gana rage al pegarle al boss
        if (!game.hero.isInvulnerable()) {
            game.hero.addRage(1);
        }
        this.popupIndex++;
        if (this.popupIndex > this.damagePopups.length - 1) {
            this.popupIndex = 0;
        }

        this.damagePopups[this.popupIndex] = 0;
        this.damageNumber = amount;
        this.eyeSprite.setAction(0);

        // For hero states above 1 the mouth restarts at frame 0 and its action is chosen from a
        // per-state table. States 0 and 1 reset the sway instead, and other states keep the
        // current action.
        if (this.game.hero.getHeroState() > 1) {
            this.mouthSprite.setFrame(0);
            switch (this.game.hero.getHeroState()) {
                case 2:
                    if (this.mouthSprite.getActionCount() != 0) {
                        this.mouthSprite.setAction(0);
                    }
                    break;
                case 3:
                    if (this.mouthSprite.getActionCount() != 0) {
                        this.mouthSprite.setAction(0);
                    }
                    break;
                case 4:
                    if (this.mouthSprite.getActionCount() != 2) {
                        this.mouthSprite.setAction(2);
                    }
                    break;
                case 5:
                    if (this.mouthSprite.getActionCount() != 0) {
                        this.mouthSprite.setAction(0);
                    }
                    break;
                case 6:
                    if (this.mouthSprite.getActionCount() != 1) {
                        this.mouthSprite.setAction(1);
                    }
                    break;
                case 7:
                    if (this.mouthSprite.getActionCount() != 2) {
                        this.mouthSprite.setAction(2);
                    }
                    break;
                case 10:
                    if (this.mouthSprite.getActionCount() != 1) {
                        this.mouthSprite.setAction(1);
                    }
                    break;
                case 11:
                    if (this.mouthSprite.getActionCount() != 0) {
                        this.mouthSprite.setAction(0);
                    }
                    break;
                case 12:
                    if (this.mouthSprite.getActionCount() != 0) {
                        this.mouthSprite.setAction(0);
                    }
                    break;
                case 13:
                    if (this.mouthSprite.getActionCount() != 2) {
                        this.mouthSprite.setAction(2);
                    }
                    break;
                case 14:
                    if (this.mouthSprite.getActionCount() != 2) {
                        this.mouthSprite.setAction(2);
                    }
                    break;
                case 15:
                    if (this.mouthSprite.getActionCount() != 1) {
                        this.mouthSprite.setAction(1);
                    }
                    break;
                default:
                    break;
            }
        } else {
            this.swayOffset = 0;
            this.swayTimer = 0;
        }

        // solo en la ultima fase se pierde vida; antes el danio avanza la fase
        if (this.phase == 5) {
            // reducir vida
            this.health -= amount;
            // Integer math: 3750 health gives 3750 * 182 / 5000 = 136. Health can go below 0,
            // giving a negative bar, which still counts as death.
            this.barWidth = (this.health * 182) / this.maxHealth;
        } else {
            this.phaseTimer += amount;
            if (this.phaseTimer >= 100) {
                this.phaseTimer = 0;
                this.phase++;
            }
        }
    }

    /**
     * Only acts when direction differs. For body and mouth, direction 0 is set with each action
     * selected in turn, then action 0 is restored. In stillMode the body's action is left alone,
     * so only its current action is turned. The eye is reset to action 0.
     */
    private void faceLeft() {
        if (this.bodySprite.getDirection() != 0) {
            for (int i = 0; i < this.bodySprite.getActionCount(); i++) {
                if (!this.stillMode) {
                    this.bodySprite.setAction(i);
                }
                this.bodySprite.setDirection(0);
            }
            if (!this.stillMode) {
                this.bodySprite.setAction(0);
            }
        }
        if (this.eyeSprite.getDirection() != 0) {
            this.eyeSprite.setAction(0);
            this.eyeSprite.setDirection(0);
        }
        if (this.mouthSprite.getDirection() != 0) {
            for (int i = 0; i < this.mouthSprite.getActionCount(); i++) {
                this.mouthSprite.setAction(i);
                this.mouthSprite.setDirection(0);
            }
            this.mouthSprite.setAction(0);
        }
    }

    /**
     * Mirror of faceLeft using direction 2, with the same stillMode rule for the body.
     */
    private void faceRight() {
        if (this.bodySprite.getDirection() != 2) {
            for (int i = 0; i < this.bodySprite.getActionCount(); i++) {
                if (!this.stillMode) {
                    this.bodySprite.setAction(i);
                }
                this.bodySprite.setDirection(2);
            }
            if (!this.stillMode) {
                this.bodySprite.setAction(0);
            }
        }
        if (this.eyeSprite.getDirection() != 2) {
            this.eyeSprite.setAction(0);
            this.eyeSprite.setDirection(2);
        }
        if (this.mouthSprite.getDirection() != 2) {
            for (int i = 0; i < this.mouthSprite.getActionCount(); i++) {
                this.mouthSprite.setAction(i);
                this.mouthSprite.setDirection(2);
            }
            this.mouthSprite.setAction(0);
        }
    }
}
