/*
 * Draws and runs a title menu. The constructor loads the images and help lines while it advances
 * the shared game.progress counter. paint plays an opening box wipe, then a three-row carousel of
 * menu items, and the other paint methods draw fixed sub-screens. The selection is kept on the
 * GameCanvas, not here: game.difficulty holds the 1-based highlighted item, and handleKey,
 * handleCommand, paint and both selectItem methods read or change it. game.hasSave sets the item
 * count to six or seven, which fixes the wrap-around point for both key handling and the carousel.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    private GameCanvas game;

    /**
     * -1 plays the opening wipe and 0 is the interactive menu. With any other value paint draws
     * nothing and handleKey ignores keys.
     */
    public int state = -1;

    /**
     * Two copies of the cover background sit 344 px apart and scroll left one pixel per paint, so
     * the strip never shows a gap.
     */
    private int scrollX;
    private int scrollX2 = 344;
    /**
     * Vertical offset of the title image. bounceDown picks the direction, and paint keeps the
     * offset between -1 and 5.
     */
    private int bounceOffset;
    private boolean bounceDown;

    private Image menuBackground;
    private Image menuFrame;
    private Image coverBackground;
    private Image titleImage;
    private Image[] optionIcons;
    private Image aboutTitle;
    private Image creditsImage;
    private Image helpTitle;
    private Image[] buttonImages;
    private Image[] menuItemImages;
    private String[] helpTexts;
    private Image playerIcon;

    public MenuScreen(GameCanvas game) {
        this.game = game;
        loadResources();
    }

    private void loadResources() {
        optionIcons = new Image[4];
        buttonImages = new Image[4];
        menuItemImages = new Image[7];
        helpTexts = new String[10];
        // Eleven pauses of 30 ms each bump game.progress. Together with the bump after loading,
        // this constructor raises progress by 12 in all.
        for (int i = 0; i < 0x0b; i++) {
            try {
                Thread.sleep(0x1e);
            } catch (InterruptedException e) {
            }
            game.progress++;
        }
        // If one createImage throws, the catch skips every load after it, so those images stay
        // null.
        try {
            playerIcon = Image.createImage("/playerIcon/touxiang1.png");
            menuBackground = Image.createImage("/menu/caidanxiangbeijing.png");
            menuFrame = Image.createImage("/menu/caidanbeijing.png");
            titleImage = Image.createImage("/menu/dabiaoti.png");
            coverBackground = Image.createImage("/menu/fengmianbeijing.png");
            optionIcons[0] = Image.createImage("/menu/xuanxiang.png");
            optionIcons[1] = Image.createImage("/item/shengyin.png");
            optionIcons[2] = Image.createImage("/item/hongdian.png");
            optionIcons[3] = Image.createImage("/item/lvdian.png");
            buttonImages[0] = Image.createImage("/system/anjian1.png");
            buttonImages[1] = Image.createImage("/system/anjian2.png");
            buttonImages[2] = Image.createImage("/word/wenzi2.png");
            buttonImages[3] = Image.createImage("/word/wenzi5.png");
            aboutTitle = Image.createImage("/menu/guanyu.png");
            helpTitle = Image.createImage("/menu/bangzhu.png");
            creditsImage = Image.createImage("/menu/gy.png");
            // Slot j loads file number j+1. Slot 1 is skipped here and filled with a different
            // file just below.
            for (int j = 0; j < menuItemImages.length; j++) {
                if (j != 1) {
                    menuItemImages[j] = Image.createImage(
                        new StringBuffer("/menu/caidan")
                            .append(j + 1).append(".png").toString());
                }
            }
            menuItemImages[1] = Image.createImage("/menu/caidan_freewap.png");
        } catch (IOException e) {
        }
        // Ten lines, painted top to bottom in this order by paintHelp.
        helpTexts[0] = "\u6570\u5b57\u952e1\uff1a\u4f7f\u7528\u7269\u54c1";
        helpTexts[1] = "\u6570\u5b57\u952e3\uff1a\u4f7f\u7528\u7269\u54c1";
        helpTexts[2] = "\u6570\u5b57\u952e2\uff1a\u5411\u4e0a\u79fb\u52a8";
        helpTexts[3] = "\u6570\u5b57\u952e4\uff1a\u5411\u5de6\u79fb\u52a8";
        helpTexts[4] = "\u6570\u5b57\u952e6\uff1a\u5411\u53f3\u79fb\u52a8";
        helpTexts[5] = "\u6570\u5b57\u952e8\uff1a\u5411\u4e0b\u79fb\u52a8";
        helpTexts[6] = "\u6570\u5b57\u952e5\uff1a\u786e\u8ba4/\u653b\u51fb";
        helpTexts[7] = "\u6570\u5b57\u952e0\uff1a\u8d85\u7ea7\u5fc5\u6740\u6280";
        helpTexts[8] = "9\u952e\uff1a\u6b66\u5c06\u6280";
        helpTexts[9] = "\u5de6\u8f6f\u952e\uff1a\u4ee4\u724c";
        game.progress++;
        game.inBattle = false;
        System.gc();
    }

    public final void paint(Graphics g) {
        switch (state) {
        case -1:
            g.setColor(66, 51, 49);
            // A grid of 16 rows by 12 columns on a 20 px pitch, with each box centred on its grid
            // point. The boxes shrink 2 px per paint, so from the size 20 set by handleCommand(-7)
            // the wipe lasts 10 paints before state becomes 0.
            for (int i = 0; i < 0x10; i++) {
                for (int j = 0; j < 0x0c; j++) {
                    g.fillRect(j * 0x14 - game.boxWidth / 2,
                               i * 0x14 - game.boxHeight / 2,
                               game.boxWidth, game.boxHeight);
                }
            }
            game.boxWidth -= 2;
            game.boxHeight -= 2;
            if (game.boxWidth <= 0) {
                state = 0;
            }
            break;
        // States -1 and 0 both leave the switch and go on to draw the menu. Any other state
        // returns without drawing.
        case 0:
            break;
        default:
            return;
        }
        // Anchor 0x14 is TOP|LEFT. Anchor 3, used below, is HCENTER|VCENTER.
        g.drawImage(coverBackground, scrollX, 0x57, 0x14);
        g.drawImage(coverBackground, scrollX2, 0x57, 0x14);
        g.drawImage(menuFrame, 0, 0, 0x14);
        g.drawImage(playerIcon, 0x6a, 0x68, 0x14);
        g.drawImage(titleImage, 0x78, 0x4b + bounceOffset, 3);
        // The rows at y 263, 278 and 293 show the previous, current and next items, wrapping at
        // the ends. With no save and selection 1 they show slots 5, 0 and 1. With selection 6 they
        // show slots 4, 5 and 0.
        if (!game.hasSave) {
            if (game.difficulty == 1) {
                g.drawImage(menuItemImages[5], 0x78, 0x107, 3);
            } else {
                g.drawImage(menuItemImages[game.difficulty - 2], 0x78, 0x107, 3);
            }
            g.drawImage(menuItemImages[game.difficulty - 1], 0x78, 0x116, 3);
            if (game.difficulty == 6) {
                g.drawImage(menuItemImages[0], 0x78, 0x125, 3);
            } else {
                g.drawImage(menuItemImages[game.difficulty], 0x78, 0x125, 3);
            }
        } else {
            // With a save there are seven items. Selection 1 shows slots 6, 0 and 1, and selection
            // 7 shows slots 5, 6 and 0.
            if (game.difficulty == 1) {
                g.drawImage(menuItemImages[6], 0x78, 0x107, 3);
            } else {
                g.drawImage(menuItemImages[game.difficulty - 2], 0x78, 0x107, 3);
            }
            g.drawImage(menuItemImages[game.difficulty - 1], 0x78, 0x116, 3);
            if (game.difficulty == 7) {
                g.drawImage(menuItemImages[0], 0x78, 0x125, 3);
            } else {
                g.drawImage(menuItemImages[game.difficulty], 0x78, 0x125, 3);
            }
        }
        // Trace from 0 going up: the offset rises to 5, then flips direction and falls. At -1 it
        // flips again, so the title moves over the range -1 to 5.
        if (4 < bounceOffset) {
            bounceDown = !bounceDown;
        } else if (!bounceDown) {
            bounceOffset++;
        }
        if (bounceOffset < 0) {
            bounceDown = !bounceDown;
        } else if (bounceDown) {
            bounceOffset--;
        }
        scrollX--;
        scrollX2--;
        // A copy that has scrolled fully off the left edge jumps to x=344, behind the other copy.
        if (scrollX <= -344) {
            scrollX = 344;
        }
        if (scrollX2 <= -344) {
            scrollX2 = 344;
        }
    }

    public final void paintCover(Graphics g) {
        g.setColor(255, 240, 48);
        g.drawImage(menuBackground, 0, 0, 0x14);
        // Both button images use anchor 0x28, BOTTOM|RIGHT, at (240, 320), so the second is drawn
        // over the first.
        g.drawImage(buttonImages[1], 0xf0, 0x140, 0x28);
        g.drawImage(buttonImages[3], 0xf0, 0x140, 0x28);
    }

    public final void paintOptions(Graphics g) {
        g.drawImage(menuBackground, 0, 0, 0x14);
        g.drawImage(optionIcons[0], 0x78, 0x1c, 3);
        g.drawImage(optionIcons[1], 0x78, 0xa0, 0x0a);
        // game.musicState indexes optionIcons directly, so it must stay within 0..3.
        g.drawImage(optionIcons[game.musicState], 0x87, 0xa0, 3);
        // Anchor 36 is BOTTOM|LEFT, which puts these at the lower-left corner.
        g.drawImage(buttonImages[0], 0, 0x140, 36);
        g.drawImage(buttonImages[1], 0xf0, 0x140, 0x28);
        g.drawImage(buttonImages[2], 0, 0x140, 36);
        g.drawImage(buttonImages[3], 0xf0, 0x140, 0x28);
    }

    public final void paintHelp(Graphics g) {
        g.drawImage(menuBackground, 0, 0, 0x14);
        g.drawImage(helpTitle, 0x78, 0x1c, 3);
        g.drawImage(buttonImages[1], 0xf0, 0x140, 0x28);
        g.drawImage(buttonImages[3], 0xf0, 0x140, 0x28);
        g.setColor(0xffffff);
        // Anchor 0x41 is BASELINE|HCENTER. Line i sits at y = 80 + 20i, so the tenth line lands at
        // 260.
        for (int i = 0; i < helpTexts.length; i++) {
            g.drawString(helpTexts[i], 0x78, 0x50 + i * 20, 0x41);
        }
    }

    public final void paintAbout(Graphics g) {
        g.drawImage(menuBackground, 0, 0, 0x14);
        g.drawImage(aboutTitle, 0x78, 0x1c, 3);
        g.drawImage(buttonImages[1], 0xf0, 0x140, 0x28);
        g.drawImage(buttonImages[3], 0xf0, 0x140, 0x28);
        g.drawImage(creditsImage, 0x78, 0xa0, 3);
    }

    public final void handleKey(int key) {
        switch (state) {
        // In the wipe, any key skips straight to the interactive menu.
        case -1:
            state++;
            break;
        case 0:
            // The wrap limit matches the item count that paint uses for the carousel.
            int maxIndex;
            if (!game.hasSave) {
                maxIndex = 6;
            } else {
                maxIndex = 7;
            }
            // Codes -1 and -2 step the selection with wrap-around. With no save and selection 1,
            // code -1 gives 6.
            switch (key) {
            case -1:
                game.difficulty--;
                if (game.difficulty < 1) {
                    game.difficulty = maxIndex;
                }
                break;
            case -2:
                game.difficulty++;
                if (game.difficulty > maxIndex) {
                    game.difficulty = 1;
                }
            }
            // The digit keys '2' and '8' repeat the same stepping. One key value can match at most
            // one of the two switches, so a press moves the selection once.
            switch (key) {
            case 50: // '2'
                game.difficulty--;
                if (game.difficulty < 1) {
                    game.difficulty = maxIndex;
                }
                break;
            case 56: // '8'
                game.difficulty++;
                if (game.difficulty > maxIndex) {
                    game.difficulty = 1;
                }
                break;
            }
            break;
        }
    }

    public final void handleCommand(int command) {
        switch (command) {
        // Resets shared values: scene 0, confirm disarmed, cursorY 200, selection 3 and wipe box
        // size 20. The state field is not changed here.
        case -7:
            game.scene = 0;
            game.confirmArmed = false;
            game.cursorY = 200;
            game.difficulty = 3;
            game.boxWidth = 20;
            game.boxHeight = 20;
            break;
        case -6:
        case -5:
        case 53: // '5'
            // first press arms the selection, the second one acts on it
            switch (game.difficulty) {
            // Only selection 1 reacts to these commands. For other selections this method does
            // nothing.
            case 1:
                if (game.confirmArmed) {
                    game.toggleMusic();
                } else {
                    game.confirmArmed = true;
                }
                break;
            }
            break;
        }
    }

    /**
     * Returns a code for the selected item when there is no save: 1 to 6, or 0 for item 2 and any
     * value out of range. Item 1 also loads images, switches music to "sound/pangbai" and sets the
     * dialog and battle flags.
     */
    public final int selectItem() {
        int result = 0;
        switch (game.difficulty) {
        case 1:
            game.loadScreenImages();
            game.stopMusic();
            game.playMusic("sound/pangbai");
            game.inDialog = true;
            game.inBattle = true;
            result = 1;
            break;
        case 2:
            // Asks the platform to open the URL in the app property "WAPURL". If no connection is
            // found, the exception is dropped; music resumes either way and the code stays 0.
            try {
                GameCanvas.midlet.platformRequest(GameCanvas.getAppProperty2("WAPURL"));
            } catch (ConnectionNotFoundException e) {
            }
            GameCanvas.midlet.resumeMusic();
            break;
        case 3:
            result = 3;
            // Item 3 sets cursorY to 160 and resets the selection to 1 before returning 3.
            game.cursorY = 0xa0;
            game.difficulty = 1;
            break;
        case 4:
            result = 4;
            break;
        case 5:
            result = 5;
            break;
        case 6:
            result = 6;
            break;
        }
        return result;
    }

    /**
     * Same mapping as selectItem, plus item 7 returns 7, which fits the seven-item menu shown when
     * a save exists.
     */
    public final int selectItemExtended() {
        int result = 0;
        switch (game.difficulty) {
        case 1:
            game.loadScreenImages();
            game.stopMusic();
            game.playMusic("sound/pangbai");
            game.inDialog = true;
            game.inBattle = true;
            result = 1;
            break;
        case 2:
            try {
                GameCanvas.midlet.platformRequest(GameCanvas.getAppProperty2("WAPURL"));
            } catch (ConnectionNotFoundException e) {
            }
            GameCanvas.midlet.resumeMusic();
            break;
        case 3:
            result = 3;
            game.cursorY = 0xa0;
            game.difficulty = 1;
            break;
        case 4:
            result = 4;
            break;
        case 5:
            result = 5;
            break;
        case 6:
            result = 6;
            break;
        case 7:
            result = 7;
            break;
        }
        return result;
    }
}
