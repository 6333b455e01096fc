/*
 * Runs one boss enemy that fires arrows at the hero, teleports, staggers when hit and is knocked
 * back, and draws its own health bar. The constructor copies four sprite templates and sets hp and
 * attack from screen.state.level. After that, the game calls draw every frame, and draw both
 * paints the boss and steps its behaviour. The current body sprite sequence (0 to 6) acts as the
 * state of that behaviour. takeHit is called from outside when the hero lands a blow. It feeds
 * damage, hit counts and timers back into the state that the next draw reads. x and arrowX are
 * level coordinates, and draw adds screen.scrollX to turn them into screen positions.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss {

    /**
     * Sets the sprite positions, paints the body, then runs the per-frame logic, which may paint
     * hit, blood, arrow and damage digits on top. The health bar is painted last, so it covers
     * everything else.
     */
    public final void draw(Graphics g)
    {
        bodySprite.setX(x + screen.scrollX + shakeX);
        bodySprite.setY(y + screen.warningLevel);
        hitSprite.setX(x + screen.scrollX + shakeX);
        // The hit and blood effects sit 15 pixels above the body's anchor. All three sprites share
        // shakeX, so the whole boss jitters together.
        hitSprite.setY(y + -15 + screen.warningLevel);
        bloodSprite.setX(x + screen.scrollX + shakeX);
        bloodSprite.setY(y + -15 + screen.warningLevel);
        bodySprite.paint(g);
        // Logic and animation run only when the game is not paused, the hero is not in state 8,
        // and the fogEnabled flag is clear. Drawing of bodySprite happens regardless.
        if (!screen.fogEnabled && screen.hero.getHeroState() != 8 && !screen.state.paused) {
            tick++;
            if (!finished) {
                bodySprite.nextFrame();
            } else {
                // While finished is set, the main sprite no longer advances and counter counts
                // the frames since.
                counter++;
            }
            // lastX stops following x while the body is in sequence 6. Damage numbers are drawn
            // from lastX, so they stay where the boss stood while the knockback moves x.
            if (bodySprite.getAction() != 6) {
                lastX = x;
            }
            // Each of the 20 slots is the vertical offset of one rising damage number. takeHit
            // sets a slot to 0, and a slot shows while above -15. At 2 pixels per frame that is 8
            // frames (0, -2 ... -14). Every visible slot shows the same latest damageNumber.
            for (int slot = 0; slot < damageY.length; slot++) {
                if (damageY[slot] > -15) {
                    // draws the last damage value digit by digit, right to left
                    Image[] digits = screen.state.digitImages;
                    int value = damageNumber;
                    int drawX = lastX + screen.scrollX + 3;
                    int drawY = y - 34 + screen.warningLevel + damageY[slot];
                    int shift = 0;
                    int center = 0;
                    // center shifts the digits right so the number sits roughly centered. For
                    // example, 57 gets 7, 345 gets 15, and values of 1000 or more get 0.
                    if (value >= 10) {
                        if (value >= 10 && value < 100) {
                            center = 7;
                        } else if (value >= 100 && value < 1000) {
                            center = 15;
                        }
                    }
                    if (value != 0) {
                        // Digits are drawn from least significant leftward, 15 pixels apart. For
                        // 57, div=1 draws 7 at drawX+7, div=10 draws 5 at drawX-8, and div=100
                        // exceeds 57 and stops. Anchor 3 is HCENTER|VCENTER in MIDP Graphics.
                        for (int div = 1; div <= value; div *= 10) {
                            g.drawImage(digits[value / div % 10], drawX - shift + center, drawY, 3);
                            shift += 15;
                        }
                    } else {
                        // Zero needs its own branch because the loop test 1 <= 0 fails at once and
                        // would draw nothing.
                        g.drawImage(digits[0], drawX, drawY, 3);
                    }
                }
                // The offset drops for every slot each frame, active or not, so a slot moves
                // further below -15 once it has faded.
                damageY[slot] -= 2;
            }

            // All movement, attacks and the state machine run only while
            // screen.playerControlEnabled is set. Otherwise only drawing and the frame advance
            // above happen.
            if (screen.playerControlEnabled) {
                // The arrow moves 5 level pixels per frame in its flight direction and is painted
                // at its screen position.
                if (arrowLeft) {
                    arrowX -= 5;
                    arrowSprite.setX(arrowX + screen.scrollX);
                    arrowSprite.setY(arrowY);
                    arrowSprite.paint(g);
                    arrowSprite.nextFrame();
                }
                if (arrowRight) {
                    arrowX += 5;
                    arrowSprite.setX(arrowX + screen.scrollX);
                    arrowSprite.setY(arrowY);
                    arrowSprite.paint(g);
                    arrowSprite.nextFrame();
                }
                // With no arrow in flight, arrowX rests on the body's x.
                if (!arrowRight && !arrowLeft) {
                    arrowX = x;
                }
                // The arrow hits when its screen x is within 12 of the hero's x and arrowY is
                // within 8 of hero y minus 13. The damage passed is attackPower minus the hero's
                // defense, for example 80 - 30 = 50. Clearing both flags ends the arrow, so it
                // hits at most once.
                if ((arrowLeft || arrowRight) && !screen.hero.isInvulnerable()
                        && Math.abs(screen.hero.getX() - (arrowX + screen.scrollX)) <= 12
                        && Math.abs(screen.hero.getY() - 13 - arrowY) <= 8
                        && screen.hero.getHeroState() != 17 && !screen.hero.busy) {
                    screen.hero.takeHit(attackPower - screen.hero.getDefense(), true, bodySprite.getDirection(), 5);
                    screen.hero.setHeroAction(17);
                    screen.hero.stopAction();
                    arrowLeft = false;
                    arrowRight = false;
                }
                // An arrow whose screen x leaves the range -10 to 250 is dropped without hitting.
                if (arrowX + screen.scrollX < -10 || arrowX + screen.scrollX > 250) {
                    arrowLeft = false;
                    arrowRight = false;
                }
                // dead latches after the first time the bar empties, so the gold reward is paid and
                // sequence 6 is forced only once.
                if (barWidth <= 0 && !dead) {
                    // rewardGold is 1000, set in the constructor.
                    screen.hero.addGoldWithRate(rewardGold);
                    if (bodySprite.getAction() != 6) {
                        bodySprite.setAction(6);
                    }
                    dead = true;
                }
                // aiming becomes true only while idle in sequence 0 and roughly level with the
                // hero (vertical gap under 10) with no arrow in flight. While it holds, aimTimer counts
                // up toward the shot threshold aimDelay.
                if (bodySprite.getAction() == 0 && !dead) {
                    if (Math.abs(screen.hero.getY() + 14 - y) < 10) {
                        if (!aiming && bodySprite.getAction() != 0) {
                            bodySprite.setAction(0);
                        }
                        if (!arrowLeft && !arrowRight) {
                            aiming = true;
                        }
                    } else {
                        aiming = false;
                    }
                } else {
                    aiming = false;
                }
                // When not aiming and idle, aimTimer is reset and the boss turns to the hero.
                // Every 30th tick it may start sequence 1.
                if (!aiming) {
                    if (bodySprite.getAction() == 0) {
                        aimTimer = 0;
                        if (screen.hero.getX() <= x + screen.scrollX) {
                            faceLeft();
                        } else {
                            faceRight();
                        }
                        if (tick % 30 == 0) {
                            // The unsigned shift clears the sign bit, so k falls in 0..99, and k <
                            // 40 gives sequence 1 on 40 of the 100 values.
                            int k = (screen.state.random.nextInt() >>> 1) % 100;
                            if (k < 40) {
                                bodySprite.setAction(1);
                            }
                        }
                    }
                } else {
                    // aimTimer keeps counting while aiming holds, and falls back to 0 only through
                    // the idle branch, the stagger end or the knockback end.
                    aimTimer++;
                    if (screen.hero.getX() <= x + screen.scrollX) {
                        faceLeft();
                    } else {
                        faceRight();
                    }
                    // A shot starts only after aimTimer passes aimDelay (15 frames), from sequences 0 or 1,
                    // when the hero is not already in state 17 and no arrow exists.
                    if (aimTimer > aimDelay && bodySprite.getAction() < 2 && screen.hero.getHeroState() != 17 && bodySprite.getAction() != 3 && !arrowLeft && !arrowRight) {
                        bodySprite.setAction(3);
                    }
                }
                framesSinceHit++;
                // hitCounter counts hits within a 30-frame window. Every 30 frames it is cleared, and
                // takeHit resets framesSinceHit so the window restarts on each hit.
                if (framesSinceHit > 30) {
                    hitCounter = 0;
                    framesSinceHit = 0;
                }
                // While the hero is in state 0 or 1, any leftover shake is cleared.
                if (screen.hero.getHeroState() < 2) {
                    shakeX = 0;
                    shakeY = 0;
                }

                // Sequence 0 is handled above, and each case below moves the body to its next
                // sequence at a fixed frame.
                if (bodySprite.getAction() > 0) {
                    switch (bodySprite.getAction()) {
                        case 1:
                            if (bodySprite.getFrame() == 11) {
                                // At frame 11 the boss jumps to a random spot. Its screen x is
                                // 80..229 (0..149 plus 80), and subtracting scrollX stores it as a
                                // level x. Its y is 175..314. It then plays sequence 2.
                                x = (screen.state.random.nextInt() >>> 1) % 150 + 80 - screen.scrollX;
                                y = (screen.state.random.nextInt() >>> 1) % 140 + 175;
                                bodySprite.setAction(2);
                            }
                            break;

                        case 2:
                            if (bodySprite.getFrame() == 11) {
                                // Sequence 2 ends on frame 11 and hands control back to idle.
                                bodySprite.setAction(0);
                            }
                            break;

                        case 3:
                            // From frame 4 onward, an arrow is launched 10 pixels ahead of the
                            // body in its facing. Direction 0 is left and direction 2 is right.
                            // The flag test stops a second launch on later frames, while arrowY is
                            // refreshed each frame to 25 above the body.
                            if (bodySprite.getFrame() > 3) {
                                switch (bodySprite.getDirection()) {
                                    case 0:
                                        if (!arrowLeft) {
                                            arrowLeft = true;
                                            arrowX = x - 10;
                                            arrowSprite.setAction(0);
                                            arrowSprite.setDirection(0);
                                        }
                                        break;

                                    case 2:
                                        if (!arrowRight) {
                                            arrowRight = true;
                                            arrowX = x + 10;
                                            arrowSprite.setAction(0);
                                            arrowSprite.setDirection(2);
                                        }
                                        break;
                                }
                                arrowY = y - 25;
                            }

                            // The shooting sequence returns to idle at frame 35.
                            if (bodySprite.getFrame() == 35) {
                                bodySprite.setAction(0);
                            }
                            break;

                        case 4:
                            // Sequence 4 only sets finished. From the next draw the body sprite
                            // stops advancing, so it holds its current frame while counter counts
                            // up.
                            finished = true;
                            break;

                        case 5:
                            // The hit spark plays until its frame 5, and the blood plays for the
                            // first 7 frames of hurtTimer and is then reset to sequence 0.
                            if (hitSprite.getFrame() < 5) {
                                hitSprite.nextFrame();
                                hitSprite.paint(g);
                                // shakeX toggles between 0 and 1 on each shown frame, offsetting the
                                // drawn x by one pixel to give a shake effect.
                                if (shakeX == 0) {
                                    shakeX = 1;
                                } else {
                                    shakeX = 0;
                                }
                            }
                            if (hurtTimer < 7) {
                                bloodSprite.nextFrame();
                                bloodSprite.paint(g);
                            } else {
                                bloodSprite.setAction(0);
                            }
                            hurtTimer++;
                            // The stagger lasts 16 frames after the last hit, because takeHit
                            // resets hurtTimer.
                            if (hurtTimer > 15) {
                                aimTimer = 0;
                                hurtTimer = 0;
                                bodySprite.setAction(0);
                            }
                            // A sixth counted hit inside the 30-frame window turns the stagger
                            // into knockback sequence 6.
                            if (hitCounter == 6) {
                                if (bodySprite.getAction() != 6) {
                                    bodySprite.setAction(6);
                                }
                                hurtTimer = 0;
                            }
                            break;

                        case 6:
                            if (hitSprite.getFrame() < 5) {
                                hitSprite.nextFrame();
                                hitSprite.paint(g);
                            }
                            if (bloodSprite.getFrame() < 7) {
                                bloodSprite.nextFrame();
                                bloodSprite.paint(g);
                            }
                            // dashSpeed starts at 6..9 and drops by 1 each frame to 0, so the
                            // knockback slows down.
                            if (dashSpeed > 0) {
                                dashSpeed--;
                            }
                            if (bodySprite.getFrame() < 18) {
                                // The body is pushed against its facing. Facing left (0) adds to
                                // x, and facing right (2) subtracts.
                                if (bodySprite.getDirection() == 0) {
                                    x += dashSpeed;
                                } else if (bodySprite.getDirection() == 2) {
                                    x -= dashSpeed;
                                }
                                // Only map entries with column 7 equal to 0 whose screen x lies
                                // between -70 and 280 are tested. A collision undoes that frame's
                                // step.
                                for (int i = 0; i < screen.stageView.mapData.length; i++) {
                                    if (screen.stageView.mapData[i][7] == 0) {
                                        if (screen.stageView.mapData[i][0] + screen.scrollX > -70 && screen.stageView.mapData[i][0] + screen.scrollX < 280) {
                                            if (screen.collidesWith(
                                                    screen.stageView.mapData[i], x + screen.scrollX, y)) {
                                                if (bodySprite.getDirection() == 0) {
                                                    x -= dashSpeed;
                                                } else if (bodySprite.getDirection() == 2) {
                                                    x += dashSpeed;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The x position is pulled back by one step while it is beyond
                                // |scrollOffset - 240|.
                                if (x > Math.abs(screen.scrollOffset - 240)) {
                                    x -= dashSpeed;
                                }
                            }
                            // Without dead the dash returns to idle at frame 20. With dead it goes to
                            // sequence 4, which sets finished and stops animation from then on.
                            if (!dead && bodySprite.getFrame() == 20) {
                                // A fresh knockback speed of 6..9 is rolled for the next
                                // knockback. The hit and aim counters restart so the boss does not
                                // re-enter sequence 6 or shoot at once.
                                dashSpeed = (screen.state.random.nextInt() >>> 1) % 4 + 6;
                                bodySprite.setAction(0);
                                hitCounter = 0;
                                aimTimer = 0;
                            }
                            if (dead && bodySprite.getFrame() == 20) {
                                bodySprite.setAction(4);
                            }
                            break;
                    }
                }
            }

        }
        // The health bar is drawn only in story steps 17 and 19 until stageComplete is set.
        if ((screen.state.storyIndex == 17 || screen.state.storyIndex == 19) && !screen.stageComplete) {
            drawHealthBar(g);
        }
    }

    /**
     * Applies one hit of i damage unless dead is set. It restarts the stagger, starts a new damage
     * number, picks the spark sequence from the hero's state and recomputes the bar width.
     */
    public final void takeHit(int i) {
        if (!dead) {
            if (screen.hero.isInvulnerable() == false) {
                screen.hero.addRage(1);
            }
            hurtTimer = 0;
            // damageIndex is incremented before use, so the slots form a ring of 20 that wraps
            // from 19 to 0. The very first hit lands in slot 1.
            damageIndex++;
            if (damageIndex > damageY.length - 1) {
                damageIndex = 0;
            }
            damageY[damageIndex] = 0;
            damageNumber = i;
            if (bodySprite.getAction() != 5) {
                bodySprite.setAction(5);
            }
            bloodSprite.setAction(0);
            if (screen.hero.getHeroState() > 1) {
                // The frame is reset to 0 before the effect sequence is chosen from the hero's
                // current state. Hero states 0 and 1 skip the effect and clear the shake instead.
                hitSprite.setFrame(0);
                switch (screen.hero.getHeroState()) {
                    case 12:
                        if (hitSprite.getActionCount() != 0) {
                            hitSprite.setAction(0);
                        }
                        break;

                    case 4:
                        if (hitSprite.getActionCount() != 2) {
                            hitSprite.setAction(2);
                        }
                        break;

                    case 7:
                        if (hitSprite.getActionCount() != 2) {
                            hitSprite.setAction(2);
                        }
                        break;

                    case 14:
                        if (hitSprite.getActionCount() != 2) {
                            hitSprite.setAction(2);
                        }
                        break;

                    case 15:
                        if (hitSprite.getActionCount() != 1) {
                            hitSprite.setAction(1);
                        }
                        break;

                    case 11:
                        if (hitSprite.getActionCount() != 0) {
                            hitSprite.setAction(0);
                        }
                        break;

                    case 5:
                        if (hitSprite.getActionCount() != 0) {
                            hitSprite.setAction(0);
                        }
                        break;

                    case 2:
                        if (hitSprite.getActionCount() != 0) {
                            hitSprite.setAction(0);
                        }
                        break;

                    case 3:
                        if (hitSprite.getActionCount() != 0) {
                            hitSprite.setAction(0);
                        }
                        break;

                    case 13:
                        if (hitSprite.getActionCount() != 2) {
                            hitSprite.setAction(2);
                        }
                        break;

                    case 6:
                        if (hitSprite.getActionCount() != 1) {
                            hitSprite.setAction(1);
                        }
                        break;

                    case 10:
                        if (hitSprite.getActionCount() != 1) {
                            hitSprite.setAction(1);
                        }
                        break;
                }
            } else {
                shakeX = 0;
                shakeY = 0;
            }
            // hp is not clamped, so it can go below zero, and barWidth then goes negative, which
            // the draw loop treats as empty.
            hp -= i;
            // health bar width is 182 pixels at full health
            barWidth = hp * 182 / maxHp;

            // Hits while the hero is invulnerable still reset framesSinceHit but do not count
            // toward the six-hit knockback.
            if(!screen.hero.isInvulnerable()){
                hitCounter++;
            }
            framesSinceHit = 0;
        }
    }
    /**
     * Its current sequence number is the boss's behaviour state, read by draw and returned by
     * getState.
     */
    private Sprite bodySprite;
    private Sprite hitSprite;
    private Sprite bloodSprite;
    private Sprite arrowSprite;
    private GameScreen screen;
    /**
     * shakeX is added to every drawn x and toggles between 0 and 1 during a stagger.
     */
    private int shakeX;
    private int shakeY;
    /**
     * x is in level coordinates, and draw adds screen.scrollX to place it on screen.
     */
    public int x;
    public int y;
    private int rewardGold;
    /**
     * lastX is the x at which damage numbers are drawn, copied from x except during sequence 6.
     */
    private int lastX;
    private int hp;
    private int maxHp;
    private int attackPower;
    private int dashSpeed;
    private int tick;
    /**
     * hitCounter counts hits within the current window, reaching 6 forces knockback, and it is
     * cleared after 30 frames without a hit.
     */
    private int hitCounter;
    /**
     * hurtTimer counts frames since the last hit and drives the blood effect and the end of the
     * stagger.
     */
    private int hurtTimer;
    private int framesSinceHit;
    private int aimTimer;
    /**
     * aimDelay is the number of frames aimTimer must exceed before a shot starts, and it is set to
     * 15.
     */
    private int aimDelay;
    public boolean visible;
    public boolean dead;
    private boolean finished;
    /**
     * counter counts the frames drawn after finished is set.
     */
    public int counter;
    private boolean aiming;
    private int damageNumber;
    /**
     * damageY holds one vertical offset per floating damage number. Values at or below -15 mean
     * the slot is hidden.
     */
    private int damageY[];
    private int damageIndex = 0;
    private boolean arrowLeft;
    private boolean arrowRight;
    private int arrowX;
    private int arrowY;
    /**
     * barY is the health bar's vertical position, and it starts at 20.
     */
    private int barY = 20;
    private int barWidth = 182;
    /**
     * trailBarWidth is the width of the orange strip that lags behind barWidth.
     */
    private int trailBarWidth = 182;
    private Image barImage;
    private Image barFillImage;

    /**
     * Paint order matters here, since each layer covers the ones before it. The layers are a
     * full-width 182-pixel background in the pulsing red of screen.barPulseRed, the frame image,
     * the orange trail, and then the filled part.
     */
    private void drawHealthBar(Graphics g) {
        // The bar slides down 5 pixels per frame from 20 until it rests at 120.
        if (barY < 120) {
            barY = barY + 5;
        }
        g.setColor(screen.barPulseRed, 0, 0);
        g.fillRect(25, barY - 4, 182, 8);

        // 116 is the bar's center, because the left edge is 25 and 25 + 182/2 = 116, and anchor 3
        // centers the image there.
        g.drawImage(barImage,
                116, barY, 3);
        g.setColor(255, 109, 21);
        g.fillRect(25, barY - 4, trailBarWidth, 8);
        // trailBarWidth trails the real bar by one pixel per frame, so the orange strip shows recent
        // damage shrinking. It snaps up at once if health rises.
        if (trailBarWidth > barWidth) {
            trailBarWidth--;
        } else {
            trailBarWidth = barWidth;
        }
        // barFillImage is drawn once per filled pixel, so the cost grows with the remaining health.
        for (int p = 0; p < barWidth; p++) {
            g.drawImage(barFillImage,
                    25 + p, barY, 3);
        }
    }

    /**
     * Returns the body's current sequence number, which is the boss's state.
     */
    public final int getState() {
        return bodySprite.getAction();
    }

    /**
     * Each template is copied into a new Sprite, so the boss animates on its own. All sprites
     * start in sequence 0 at the start position.
     */
    public Boss(GameScreen screen, int startX, int startY, Sprite bodyTemplate, Sprite hitTemplate, Sprite bloodTemplate, Sprite arrowTemplate) {
        bodySprite = new Sprite(bodyTemplate);
        bodySprite.setAction(0);
        bodySprite.setX(startX);
        bodySprite.setY(startY);
        hitSprite = new Sprite(hitTemplate);
        hitSprite.setAction(0);
        hitSprite.setX(startX);
        hitSprite.setY(startY);
        bloodSprite = new Sprite(bloodTemplate);
        bloodSprite.setAction(0);
        bloodSprite.setX(startX);
        bloodSprite.setY(startY);
        damageY = new int[20];
        // -200 is far below the -15 visibility threshold, so every damage slot starts hidden.
        for (int i = 0; i < damageY.length; i++) {
            damageY[i] = -200;
        }
        this.screen = screen;
        x = startX;
        y = startY;
        arrowX = startX;
        arrowY = startY - 25;
        arrowSprite = new Sprite(arrowTemplate);
        arrowSprite.setAction(0);
        arrowSprite.setX(arrowX);
        arrowSprite.setY(arrowY);
        try {
            barImage = Image.createImage("/actBoss/bossxuetiao.png");
            barFillImage = Image.createImage("/actBoss/bossxuetiao2.png");
        } catch (IOException ioexception) {
        }
        // For levels 1 to 7 and 9 to 11 the switch sets nothing, so hp, maxHp and attackPower keep
        // their default of zero. Every other level, including the default, gets hp 9000 or 14000.
        switch (screen.state.level) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
                break;

            case 13:
            case 14:
            case 15:
            case 16:
                hp = 9000;
                maxHp = hp;
                attackPower = 80;
                break;

            case 17:
            case 18:
            case 19:
                hp = 14000;
                maxHp = hp;
                attackPower = 135;
                break;

            case 21:
            case 22:
            case 23:
                hp = 14000;
                maxHp = hp;
                attackPower = 135;
                break;

            default:
                hp = 14000;
                maxHp = hp;
                attackPower = 100;
                break;
        }
        aimDelay = 15;
        // The first knockback speed is 6..9, the same range that is re-rolled after each
        // knockback.
        dashSpeed = (screen.state.random.nextInt() >>> 1) % 4 + 6;
        rewardGold = 1000;
    }

    /**
     * Turns the body, blood and hit sprites to direction 0. Each sprite is changed only if it is
     * not already facing that way, so repeated calls cost little. The body ends in sequence 0,
     * which is why draw calls it only while idle or aiming.
     */
    private void faceLeft() {
        if (bodySprite.getDirection() != 0) {
            // Every sequence is visited so that each one faces left before returning to sequence
            // 0.
            for (int i = 0; i < bodySprite.getActionCount(); i++) {
                bodySprite.setAction(i);
                bodySprite.setDirection(0);
            }

            if (bodySprite.getAction() != 0) {
                bodySprite.setAction(0);
            }
        }
        // Only the blood sprite's sequence 0 is turned, because that is the sequence takeHit and
        // the stagger reset it to.
        if (bloodSprite.getDirection() != 0) {
            bloodSprite.setAction(0);
            bloodSprite.setDirection(0);

        }
        if (hitSprite.getDirection() != 0) {
            for (int i = 0; i < hitSprite.getActionCount(); i++) {
                hitSprite.setAction(i);
                hitSprite.setDirection(0);
            }
            hitSprite.setAction(0);
        }
    }

    /**
     * Does the same as faceLeft but with direction 2, so the body and hit sprites again end in
     * sequence 0.
     */
    private void faceRight() {
        if (bodySprite.getDirection() != 2) {
            // Every sequence is turned to face right, mirroring faceLeft, before returning to
            // sequence 0.
            for (int i = 0; i < bodySprite.getActionCount(); i++) {
                bodySprite.setAction(i);
                bodySprite.setDirection(2);
            }
            if (bodySprite.getAction() != 0) {
                bodySprite.setAction(0);
            }
        }
        if (bloodSprite.getDirection() != 2) {
            bloodSprite.setAction(0);
            bloodSprite.setDirection(2);
        }
        if (hitSprite.getDirection() != 2) {
            for (int i = 0; i < hitSprite.getActionCount(); i++) {
                hitSprite.setAction(i);
                hitSprite.setDirection(2);
            }
            hitSprite.setAction(0);
        }
    }

    /**
     * Forces the body straight into knockback sequence 6. It changes neither hp nor dead, so
     * unless dead is already set, the knockback returns to idle at frame 20.
     */
    public final void die(int i) {
        bodySprite.setAction(6);
    }
}
