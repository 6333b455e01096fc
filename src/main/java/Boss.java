import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss {

    public final void draw(Graphics g)
    {
        s2.setX(x + gc.scrollX + fs);
        s2.setY(y + gc.warningLevel);
        s5.setX(x + gc.scrollX + fs);
        s5.setY(y + -15 + gc.warningLevel);
        s6.setX(x + gc.scrollX + fs);
        s6.setY(y + -15 + gc.warningLevel);
        s2.paint(g);
        // Logic and animation run only when the game is not paused, the hero is not in state 8,
        // and the fogEnabled flag is clear. Drawing of s2 happens regardless.
        if (!gc.fogEnabled && gc.hero.getHeroState() != 8 && !gc.state.paused) {
            tick++;
            if (!tingzhi) {
                s2.nextFrame();
            } else {
                // While tingzhi is set, the main sprite no longer advances and counter counts
                // the frames since.
                counter++;
            }
            if (s2.getAction() != 6) {
                ac = x;
            }
            for (int j2 = 0; j2 < damageY.length; j2++) {
                if (damageY[j2] > -15) {
                    // draws the last damage value digit by digit, right to left
                    Image[] digits = gc.state.digitImages;
                    int value = attacksi;
                    int drawX = ac + gc.scrollX + 3;
                    int drawY = y - 34 + gc.warningLevel + damageY[j2];
                    int shift = 0;
                    int center = 0;
                    // The center offset shifts the multi-digit number back over drawX. With 254
                    // and center 15, the digits 4, 5 and 2 land at +15, 0 and -15.
                    if (value >= 10) {
                        if (value >= 10 && value < 100) {
                            center = 7;
                        } else if (value >= 100 && value < 1000) {
                            center = 15;
                        }
                    }
                    if (value != 0) {
                        // div walks 1, 10, 100 and so on while it does not exceed value, taking
                        // one digit per pass from least to most significant. Each digit sits 15
                        // pixels left of the previous one.
                        for (int div = 1; div <= value; div *= 10) {
                            g.drawImage(digits[value / div % 10], drawX - shift + center, drawY, 3);
                            shift += 15;
                        }
                    } else {
                        g.drawImage(digits[0], drawX, drawY, 3);
                    }
                }
                damageY[j2] -= 2;
            }

            if (gc.playerControlEnabled) {
                if (arrowLeft) {
                    arrowX -= 5;
                    heroJian.setX(arrowX + gc.scrollX);
                    heroJian.setY(arrowY);
                    heroJian.paint(g);
                    heroJian.nextFrame();
                }
                if (arrowRight) {
                    arrowX += 5;
                    heroJian.setX(arrowX + gc.scrollX);
                    heroJian.setY(arrowY);
                    heroJian.paint(g);
                    heroJian.nextFrame();
                }
                if (!arrowRight && !arrowLeft) {
                    arrowX = x;
                }
                // Screen-space hit box for the arrow: within 12 pixels horizontally and 8
                // vertically of the hero's point shifted up by 13. It is skipped while the hero is
                // invulnerable, already hurt, or in state 17.
                if ((arrowLeft || arrowRight) && !gc.hero.isInvulnerable()
                        && Math.abs(gc.hero.getX() - (arrowX + gc.scrollX)) <= 12
                        && Math.abs(gc.hero.getY() - 13 - arrowY) <= 8
                        && gc.hero.getHeroState() != 17 && !gc.hero.busy) {
                    gc.hero.takeHit(attackPower - gc.hero.getSkillLevel(), true, s2.getDirection(), 5);
                    gc.hero.setHeroAction(17);
                    gc.hero.stopAction();
                    arrowLeft = false;
                    arrowRight = false;
                }
                // Arrows leaving -10..250 on screen are cancelled so a new one can be fired.
                if (arrowX + gc.scrollX < -10 || arrowX + gc.scrollX > 250) {
                    arrowLeft = false;
                    arrowRight = false;
                }
                // ss latches after the first time the bar empties, so the gold reward is paid and
                // sequence 6 is forced only once.
                if (drawbloodq <= 0 && !ss) {
                    gc.hero.addGoldWithRate(rewardGold);
                    if (s2.getAction() != 6) {
                        s2.setAction(6);
                    }
                    ss = true;
                }
                // gotoSleep becomes true only while idle in sequence 0 and roughly level with the
                // hero (vertical gap under 10) with no arrow in flight. While it holds, qq counts
                // up toward the shot threshold gq.
                if (s2.getAction() == 0 && !ss) {
                    if (Math.abs(gc.hero.getY() + 14 - y) < 10) {
                        if (!gotoSleep && s2.getAction() != 0) {
                            s2.setAction(0);
                        }
                        if (!arrowLeft && !arrowRight) {
                            gotoSleep = true;
                        }
                    } else {
                        gotoSleep = false;
                    }
                } else {
                    gotoSleep = false;
                }
                if (!gotoSleep) {
                    if (s2.getAction() == 0) {
                        qq = 0;
                        if (gc.hero.getX() <= x + gc.scrollX) {
                            setRight();
                        } else {
                            setLeft1();
                        }
                        if (tick % 30 == 0) {
                            // The unsigned shift clears the sign bit so the remainder is 0..99.
                            // That gives a 40% chance of sequence 1 on every 30th tick.
                            int k = (gc.state.random.nextInt() >>> 1) % 100;
                            if (k < 40) {
                                s2.setAction(1);
                            }
                        }
                    }
                } else {
                    qq++;
                    // While waiting to shoot, the boss keeps turning toward the hero.
                    if (gc.hero.getX() <= x + gc.scrollX) {
                        setRight();
                    } else {
                        setLeft1();
                    }
                    // A shot starts only after qq passes gq (15 frames), from sequences 0 or 1,
                    // when the hero is not already in state 17 and no arrow exists.
                    if (qq > gq && s2.getAction() < 2 && gc.hero.getHeroState() != 17 && s2.getAction() != 3 && !arrowLeft && !arrowRight) {
                        s2.setAction(3);
                    }
                }
                qqq++;
                // hurv counts hits within a 30-frame window. Every 30 frames it is cleared, and
                // takeHit resets qqq so the window restarts on each hit.
                if (qqq > 30) {
                    hurv = 0;
                    qqq = 0;
                }
                if (gc.hero.getHeroState() < 2) {
                    fs = 0;
                    shakeY = 0;
                }

                if (s2.getAction() > 0) {
                    switch (s2.getAction()) {
                        case 1: // '\001'
                            if (s2.getFrame() == 11) {
                                // The new x is picked in screen space (80..229) and then converted
                                // to world space by removing the scroll. The new y is 175..314.
                                x = (gc.state.random.nextInt() >>> 1) % 150 + 80 - gc.scrollX;
                                y = (gc.state.random.nextInt() >>> 1) % 140 + 175;
                                s2.setAction(2);
                            }
                            break;

                        case 2: // '\002'
                            if (s2.getFrame() == 11) {
                                s2.setAction(0);
                            }
                            break;

                        case 3: // '\003'
                            // The arrow spawns from frame 4 on, 10 pixels ahead of the boss on the
                            // facing side. Because the arrow flags are checked, only one arrow
                            // exists at a time.
                            if (s2.getFrame() > 3) {
                                switch (s2.getDirection()) {
                                    case 0: // '\0'
                                        if (!arrowLeft) {
                                            arrowLeft = true;
                                            arrowX = x - 10;
                                            heroJian.setAction(0);
                                            heroJian.setDirection(0);
                                        }
                                        break;

                                    case 2: // '\002'
                                        if (!arrowRight) {
                                            arrowRight = true;
                                            arrowX = x + 10;
                                            heroJian.setAction(0);
                                            heroJian.setDirection(2);
                                        }
                                        break;
                                }
                                // arrowY is refreshed on every frame past 3, so it follows the
                                // boss's y until the sequence ends.
                                arrowY = y - 25;
                            }

                            if (s2.getFrame() == 35) {
                                s2.setAction(0);
                            }
                            break;

                        case 4: // '\004'
                            tingzhi = true;
                            break;

                        case 5: // '\005'
                            if (s5.getFrame() < 5) {
                                s5.nextFrame();
                                s5.paint(g);
                                // fs toggles between 0 and 1 on each shown frame, offsetting the
                                // drawn x by one pixel to give a shake effect.
                                if (fs == 0) {
                                    fs = 1;
                                } else {
                                    fs = 0;
                                }
                            }
                            if (fsq < 7) {
                                s6.nextFrame();
                                s6.paint(g);
                            } else {
                                s6.setAction(0);
                            }
                            fsq++;
                            // The stagger lasts 16 frames after the last hit, because takeHit
                            // resets fsq.
                            if (fsq > 15) {
                                qq = 0;
                                fsq = 0;
                                s2.setAction(0);
                            }
                            // Six counted hits inside the window break the stagger into sequence
                            // 6.
                            if (hurv == 6) {
                                if (s2.getAction() != 6) {
                                    s2.setAction(6);
                                }
                                fsq = 0;
                            }
                            break;

                        case 6: // '\006'
                            if (s5.getFrame() < 5) {
                                s5.nextFrame();
                                s5.paint(g);
                            }
                            if (s6.getFrame() < 7) {
                                s6.nextFrame();
                                s6.paint(g);
                            }
                            // dashSpeed decays by 1 per frame, so the dash slows down. It is
                            // re-rolled to 6..9 when the sequence ends.
                            if (dashSpeed > 0) {
                                dashSpeed--;
                            }
                            if (s2.getFrame() < 18) {
                                if (s2.getDirection() == 0) {
                                    x += dashSpeed;
                                } else if (s2.getDirection() == 2) {
                                    x -= dashSpeed;
                                }
                                // Only entries whose column 7 is 0 and that are near the screen
                                // (-70..280 after scroll) are tested. A collision undoes this
                                // frame's step.
                                for (int i = 0; i < gc.stageView.mapData.length; i++) {
                                    if (gc.stageView.mapData[i][7] == 0) {
                                        if (gc.stageView.mapData[i][0] + gc.scrollX > -70 && gc.stageView.mapData[i][0] + gc.scrollX < 280) {
                                            if (gc.collidesWith(
                                                    gc.stageView.mapData[i], x + gc.scrollX, y)) {
                                                if (s2.getDirection() == 0) {
                                                    x -= dashSpeed;
                                                } else if (s2.getDirection() == 2) {
                                                    x += dashSpeed;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The x position is pulled back by one step while it is beyond
                                // |move - 240|.
                                if (x > Math.abs(gc.scrollOffset - 240)) {
                                    x -= dashSpeed;
                                }
                            }
                            // Without ss the dash returns to idle at frame 20. With ss it goes to
                            // sequence 4, which sets tingzhi and stops animation from then on.
                            if (!ss && s2.getFrame() == 20) {
                                dashSpeed = (gc.state.random.nextInt() >>> 1) % 4 + 6;
                                s2.setAction(0);
                                hurv = 0;
                                qq = 0;
                            }
                            if (ss && s2.getFrame() == 20) {
                                s2.setAction(4);
                            }
                            break;
                    }
                }
            }

        }
        // The health bar is drawn only in story steps 17 and 19 until stageComplete is set.
        if ((gc.state.storyIndex == 17 || gc.state.storyIndex == 19) && !gc.stageComplete) {
            linexuy(g);
        }
    }

    public final void takeHit(int i) {
        if (!ss) {
            if (gc.hero.isInvulnerable() == false) {
                gc.hero.addRage(1);
            }
            fsq = 0;
            fshuDex++;
            // damageY is a ring of floating damage labels. The index wraps to 0 after the last
            // slot, so the oldest label is reused once twenty hits are live.
            if (fshuDex > damageY.length - 1) {
                fshuDex = 0;
            }
            // Resetting a slot to 0 starts a new label rising. draw() subtracts 2 per frame and
            // shows it only while it stays above -15, about eight frames.
            damageY[fshuDex] = 0;
            // Only the latest hit value is kept, so every visible label shows this number.
            attacksi = i;
            if (s2.getAction() != 5) {
                s2.setAction(5);
            }
            s6.setAction(0);
            if (gc.hero.getHeroState() > 1) {
                // The category is reset to 0 before the effect sequence is chosen from the hero's
                // current state. Hero states 0 and 1 skip the effect and clear the shake instead.
                s5.setFrame(0);
                switch (gc.hero.getHeroState()) {
                    case 12: // '\f'
                        if (s5.getActionCount() != 0) {
                            s5.setAction(0);
                        }
                        break;

                    case 4: // '\004'
                        if (s5.getActionCount() != 2) {
                            s5.setAction(2);
                        }
                        break;

                    case 7: // '\007'
                        if (s5.getActionCount() != 2) {
                            s5.setAction(2);
                        }
                        break;

                    case 14: // '\016'
                        if (s5.getActionCount() != 2) {
                            s5.setAction(2);
                        }
                        break;

                    case 15: // '\017'
                        if (s5.getActionCount() != 1) {
                            s5.setAction(1);
                        }
                        break;

                    case 11: // '\013'
                        if (s5.getActionCount() != 0) {
                            s5.setAction(0);
                        }
                        break;

                    case 5: // '\005'
                        if (s5.getActionCount() != 0) {
                            s5.setAction(0);
                        }
                        break;

                    case 2: // '\002'
                        if (s5.getActionCount() != 0) {
                            s5.setAction(0);
                        }
                        break;

                    case 3: // '\003'
                        if (s5.getActionCount() != 0) {
                            s5.setAction(0);
                        }
                        break;

                    case 13: // '\r'
                        if (s5.getActionCount() != 2) {
                            s5.setAction(2);
                        }
                        break;

                    case 6: // '\006'
                        if (s5.getActionCount() != 1) {
                            s5.setAction(1);
                        }
                        break;

                    case 10: // '\n'
                        if (s5.getActionCount() != 1) {
                            s5.setAction(1);
                        }
                        break;
                }
            } else {
                fs = 0;
                shakeY = 0;
            }
            hp -= i;
            // health bar width is 182 pixels at full health
            drawbloodq = hp * 182 / maxHp;

            if(!gc.hero.isInvulnerable()){
                hurv++;
            }
            qqq = 0;
        }
    }
    private Sprite s2;
    private Sprite s5;
    private Sprite s6;
    private Sprite heroJian;
    private GameScreen gc;
    private int fs;
    private int shakeY;
    public int x;
    public int y;
    private int rewardGold;
    private int ac;
    private int hp;
    private int maxHp;
    private int attackPower;
    private int dashSpeed;
    private int tick;
    private int hurv;
    private int fsq;
    private int qqq;
    private int qq;
    private int gq;
    public boolean visible;
    public boolean ss;
    private boolean tingzhi;
    public int counter;
    private boolean gotoSleep;
    private int attacksi;
    private int damageY[];
    private int fshuDex = 0;
    private boolean arrowLeft;
    private boolean arrowRight;
    private int arrowX;
    private int arrowY;
    private int g14 = 20;
    private int drawbloodq = 182;
    private int hh = 182;
    private Image back1;
    private Image back2;

    private void linexuy(Graphics g) {
        // The bar slides down 5 pixels per frame from 20 until it rests at 125.
        if (g14 < 120) {
            g14 = g14 + 5;
        }
        g.setColor(gc.flashAlpha, 0, 0);
        g.fillRect(25, g14 - 4, 182, 8);

        g.drawImage(back1,
                116, g14, 3);
        g.setColor(255, 109, 21);
        g.fillRect(25, g14 - 4, hh, 8);
        // hh trails the real bar by one pixel per frame, so the orange strip shows recent damage
        // shrinking. It snaps up at once if health rises.
        if (hh > drawbloodq) {
            hh--;
        } else {
            hh = drawbloodq;
        }
        // back2 is drawn once per filled pixel, so the cost grows with the remaining health.
        for (int p = 0; p < drawbloodq; p++) {
            g.drawImage(back2,
                    25 + p, g14, 3);
        }
    }

    public final int getState() {
        return s2.getAction();
    }

    public Boss(GameScreen gc, int x2, int y2, Sprite s11, Sprite s22, Sprite s33, Sprite s44) {
        s2 = new Sprite(s11);
        s2.setAction(0);
        s2.setX(x2);
        s2.setY(y2);
        s5 = new Sprite(s22);
        s5.setAction(0);
        s5.setX(x2);
        s5.setY(y2);
        s6 = new Sprite(s33);
        s6.setAction(0);
        s6.setX(x2);
        s6.setY(y2);
        damageY = new int[20];
        // -200 is far below the -15 cut-off, so no label shows until takeHit resets a slot.
        for (int i1 = 0; i1 < damageY.length; i1++) {
            damageY[i1] = -200;
        }
        this.gc = gc;
        x = x2;
        y = y2;
        arrowX = x2;
        arrowY = y2 - 25;
        heroJian = new Sprite(s44);
        heroJian.setAction(0);
        heroJian.setX(arrowX);
        heroJian.setY(arrowY);
        try {
            back1 = Image.createImage("/actBoss/bossxuetiao.png");
            back2 = Image.createImage("/actBoss/bossxuetiao2.png");
        } catch (IOException ioexception) {
        }
        switch (gc.state.level) {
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
        gq = 15;
        dashSpeed = (gc.state.random.nextInt() >>> 1) % 4 + 6;
        rewardGold = 1000;
    }

    private void setRight() {
        if (s2.getDirection() != 0) {
            // Every sequence is visited so that each one gets frame 0 before returning to sequence
            // 0.
            for (int i1 = 0; i1 < s2.getActionCount(); i1++) {
                s2.setAction(i1);
                s2.setDirection(0);
            }

            if (s2.getAction() != 0) {
                s2.setAction(0);
            }
        }
        if (s6.getDirection() != 0) {
            s6.setAction(0);
            s6.setDirection(0);

        }
        if (s5.getDirection() != 0) {
            for (int i1 = 0; i1 < s5.getActionCount(); i1++) {
                s5.setAction(i1);
                s5.setDirection(0);
            }
            s5.setAction(0);
        }
    }

    private void setLeft1() {
        if (s2.getDirection() != 2) {
            // Frame 2 is applied to every sequence, mirroring setRight, before returning to
            // sequence 0.
            for (int i1 = 0; i1 < s2.getActionCount(); i1++) {
                s2.setAction(i1);
                s2.setDirection(2);
            }
            if (s2.getAction() != 0) {
                s2.setAction(0);
            }
        }
        if (s6.getDirection() != 2) {
            s6.setAction(0);
            s6.setDirection(2);
        }
        if (s5.getDirection() != 2) {
            for (int i1 = 0; i1 < s5.getActionCount(); i1++) {
                s5.setAction(i1);
                s5.setDirection(2);
            }
            s5.setAction(0);
        }
    }

    public final void die(int i1) {
        s2.setAction(6);
    }
}
