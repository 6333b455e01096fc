/*
 * Runs a seven-row menu screen outside battle. The screen shows the hero's status panel and can
 * open one of four overlay panels: character info, skill list, stage chooser and an upgrade panel.
 * From the menu it also toggles music, saves progress to a record store and launches battles. The
 * constructor loads images, creating the ones shared on GameScreen only once, and builds the hero
 * if none exists. After that, paint and keyPressed read and change this object's flags together
 * with fields on GameCanvas and GameScreen. keyPressed picks its branch from whichever overlay
 * flag is set and paint draws from the same flags, so a key handled in one call shows on the next
 * paint.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * At most one of showInfo, showSkills, showQuest and inBattle is true at a time: keyPressed sets
 * one of them only from the all-false main menu state, and each overlay branch toggles only its
 * own flag.
 */
public final class GameScreen2 {
    private GameCanvas game;
    private GameScreen state;

    /**
     * Selected row. It runs 0 to 6 in the main menu and 0 to 4 in the skill overlay, wrapping at
     * both ends through advanceCursor and retreatCursor.
     */
    private int cursor;
    private boolean showInfo;
    private boolean showSkills;
    private boolean showQuest;
    /**
     * Set while the upgrade overlay is open; it is a separate flag from game.inBattle, which this
     * class sets when handing control to a battle or leaving the game.
     */
    private boolean inBattle;
    private boolean showExitPrompt;
    private Image sidebarImage;
    private Image[] labelImages;
    /**
     * Current height and width of the save notice panel; paint grows them one step per paint while
     * saving and shrinks them afterward.
     */
    private int saveBarHeight;
    private int saveBarWidth;
    /**
     * Counts paints spent showing the finished notice; saving ends once this passes 20, and paint
     * resets it to 0 on every paint while not saving.
     */
    private int saveFrames;
    private boolean saving;

    /**
     * loadImages must run first because it creates state.hero when absent, and the following lines
     * dereference it. The hero is refilled to full HP and energy and placed at (60, 260), which
     * overrides the (30, 240) passed when loadImages builds a new one.
     */
    public GameScreen2(GameCanvas game1, GameScreen state1) {
        this.game = game1;
        this.state = state1;
        this.loadImages();
        state1.hero.setHp(state1.hero.getMaxHp());
        state1.hero.setEnergy(state1.hero.getMaxEnergy());
        // Fixed values that paint passes to drawBar for the first and second status bars.
        state1.maxHp = 100;
        state1.maxMp = 100;
        state1.hero.faceRightAndWalk();
        state1.hero.setHeroAction(0);
        state1.hero.setX(60);
        state1.hero.setY(260);
    }

    /**
     * Images belonging to this object (sidebar and three labels) are loaded on every construction.
     * An IOException from any createImage abandons the rest of the try block, leaving that slot
     * and every later one null, and construction carries on.
     */
    private void loadImages() {
        this.labelImages = new Image[3];
        try {
            this.sidebarImage = Image.createImage("/logo/junying.png");
            this.labelImages[0] = Image.createImage("/word/zhuzhanyi.png");
            this.labelImages[1] = Image.createImage("/word/zhixian.png");
            this.labelImages[2] = Image.createImage("/word/jindubaocun.png");
            // Shared images live on state and are loaded only while state.avatarImage is null, so
            // later instances of this screen reuse them.
            if (this.state.avatarImage == null) {
                this.state.gemImages = new Image[2];
                this.state.numberImages = new Image[10];
                this.state.barBackgrounds = new Image[4];
                this.state.menuButtons = new Image[6];
                this.state.menuIcons = new Image[8];
                this.state.tierImages = new Image[2];
                this.state.skillImages = new Image[5];
                this.state.statusPanel = Image.createImage("/system/zhuangtai.png");
                this.state.avatarImage = Image.createImage("/playerIcon/touxiang.png");
                this.state.gemImages[0] = Image.createImage("/prop/hong.png");
                this.state.gemImages[1] = Image.createImage("/prop/lan.png");
                this.state.titleBadge = Image.createImage("/system/chenghao.png");
                this.state.hpBarImage = Image.createImage("/system/xuetiao4.png");
                this.state.mpBarImage = Image.createImage("/system/xuetiao5.png");
                this.state.expBarImage = Image.createImage("/system/xuetiao6.png");
                this.state.frameImage = Image.createImage("/system/kuangzi.png");
                this.state.menuButtons[0] = Image.createImage("/system/anjian1.png");
                this.state.menuButtons[1] = Image.createImage("/system/anjian2.png");
                this.state.menuButtons[2] = Image.createImage("/word/wenzi2.png");
                this.state.menuButtons[3] = Image.createImage("/word/wenzi5.png");
                this.state.menuButtons[4] = Image.createImage("/word/wenzi3.png");
                this.state.menuButtons[5] = Image.createImage("/word/wenzi4.png");
                this.state.menuIcons[0] = Image.createImage("/item/kuaijiecaidan.png");
                this.state.menuIcons[1] = Image.createImage("/item/jixuyouxi.png");
                this.state.menuIcons[2] = Image.createImage("/item/renwumubiao.png");
                this.state.menuIcons[3] = Image.createImage("/item/jinsheng.png");
                this.state.menuIcons[4] = Image.createImage("/item/jiaosezhuangtai.png");
                this.state.menuIcons[5] = Image.createImage("/word/wujiangji.png");
                this.state.menuIcons[6] = Image.createImage("/item/shengyin.png");
                this.state.menuIcons[7] = Image.createImage("/item/fanhuizhucaidan.png");
                this.state.tierImages[1] = Image.createImage("/item/lvdian.png");
                this.state.tierImages[0] = Image.createImage("/item/hongdian.png");
                // numberImages[i] holds file n(i+1): index 0 is n1.png and index 9 is n10.png.
                for (int i = 0; i < 10; ++i) {
                    this.state.numberImages[i] = Image.createImage(new StringBuffer().append("/number/n").append(i + 1).append(".png").toString());
                }
                // These two loops are sized by array length, giving kuang1 to kuang4 and /skill/1
                // to /skill/5.
                for (int i = 0; i < this.state.barBackgrounds.length; ++i) {
                    this.state.barBackgrounds[i] = Image.createImage(new StringBuffer().append("/system/kuang").append(i + 1).append(".png").toString());
                }
                for (int i = 0; i < this.state.skillImages.length; ++i) {
                    this.state.skillImages[i] = Image.createImage(new StringBuffer().append("/skill/").append(i + 1).append(".png").toString());
                }
            }
        }
        catch (IOException ex) {
        }
        // A new hero is built from game.stats entries 0, 1, 10, 2, 3, 4 and 5 in that order, with
        // start point (30, 240). An existing hero is reused with its current values.
        if (this.state.hero == null) {
            Sprite hitSprite = new Sprite("/action/jizhong.sprite", "/action/jizhong.png");
            Sprite bloodSprite = new Sprite("/action/xue.sprite", "/action/xue.png");
            this.state.hero = new BattleController(game, game.stats[0], game.stats[1], game.stats[10], game.stats[2], game.stats[3], game.stats[4], game.stats[5], 30, 240, state, hitSprite, bloodSprite);
        }
        // Advances game.progress by 12, one step every 30 ms, blocking the calling thread for
        // about 360 ms; an interrupt only cuts that step's wait short.
        for (int i = 0; i < 12; ++i) {
            try {
                Thread.sleep(30L);
            }
            catch (InterruptedException ex2) {
            }
            ++game.progress;
        }
        // Cleared only after the images, the hero and the progress steps are done.
        game.inBattle = false;
    }

    /**
     * Draws back to front: background, status panel, bars and menu rows, then the open overlay,
     * then the exit prompt and the save notice, and last the soft-key images. Anchors are Graphics
     * constants: 20 is TOP|LEFT, 3 is HCENTER|VCENTER, 6 is VCENTER|LEFT, 36 is BOTTOM|LEFT, 40 is
     * BOTTOM|RIGHT and 65 is BASELINE|HCENTER.
     */
    public final void paint(Graphics g) {
        // Picks the arrow row. Main-menu rows are 20 px apart from 90, so cursor 6 gives 210, the
        // last row. Skill rows are 24 px apart from 153. The upgrade panel uses state.subMenuIndex
        // and the stat step uses state.selectedStat. The quest panel keeps the main-menu formula.
        if (!this.showSkills && !this.inBattle && !this.state.subStateFlag) {
            this.game.cursorY = 90 + this.cursor * 20;
        } else if (!this.inBattle && !this.state.subStateFlag) {
            this.game.cursorY = 153 + this.cursor * 24;
        } else if (!this.state.subStateFlag) {
            this.game.cursorY = 165 + this.state.subMenuIndex * 20;
        } else {
            this.game.cursorY = 150 + this.state.selectedStat * 20;
        }
        g.setColor(66, 51, 49);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.state.statusPanel, 0, 0, 20);
        g.drawImage(this.state.avatarImage, 4, 4, 20);
        g.drawImage(this.state.gemImages[0], 165, 4, 20);
        g.drawImage(this.state.gemImages[1], 204, 4, 20);
        g.drawImage(this.state.titleBadge, 176, 31, 3);
        // Each badge is followed by the hero's count of item 0 or item 1 beside it; gold is drawn
        // left-aligned below.
        GameScreen.drawItemCount(g, this.state.numberImages, this.state.hero.getItemCounts()[0], 192, 30);
        g.drawImage(this.state.titleBadge, 215, 31, 3);
        GameScreen.drawItemCount(g, this.state.numberImages, this.state.hero.getItemCounts()[1], 231, 30);
        GameScreen.drawNumberLeft(g, this.state.numberImages, this.state.hero.getGold(), 86, 43, 7);
        g.drawImage(this.sidebarImage, 0, 160, 6);
        // Seven copies of the same row background, 20 px apart from y 80, lie behind the seven
        // menu rows drawn from y 90.
        g.drawImage(this.state.barBackgrounds[1], 0, 80, 20);
        g.drawImage(this.state.barBackgrounds[1], 0, 100, 20);
        g.drawImage(this.state.barBackgrounds[1], 0, 120, 20);
        g.drawImage(this.state.barBackgrounds[1], 0, 140, 20);
        g.drawImage(this.state.barBackgrounds[1], 0, 160, 20);
        g.drawImage(this.state.barBackgrounds[1], 0, 180, 20);
        g.drawImage(this.state.barBackgrounds[1], 0, 200, 20);
        GameScreen.drawBar(g, this.state.hpBarImage, this.state.maxHp, 4);
        GameScreen.drawBar(g, this.state.mpBarImage, this.state.maxMp, 14);
        GameScreen.drawBar(g, this.state.expBarImage, this.state.hero.getRage(), 24);
        // When a third image is present, three are laid out 14 px apart from x 10. Otherwise two
        // are placed at 17 and 31, keeping the same centre at 24. Nothing is drawn when the first
        // image is null.
        if (this.state.selectedGeneralImage3 != null) {
            g.drawImage(this.state.selectedGeneralImage, 10, 49, 3);
            g.drawImage(this.state.selectedGeneralImage2, 24, 49, 3);
            g.drawImage(this.state.selectedGeneralImage3, 38, 49, 3);
        } else if (this.state.selectedGeneralImage != null) {
            g.drawImage(this.state.selectedGeneralImage, 17, 49, 3);
            g.drawImage(this.state.selectedGeneralImage2, 31, 49, 3);
        }
        this.game.drawArrows(g, 90, this.game.cursorY, 0, 2, this.game.arrowImages);
        // Row order matches the cursor values keyPressed acts on: 0 at y 90 starts a battle or the
        // purchase screen, 1 opens the stage chooser, 2 the upgrade panel, 3 the info panel, 4
        // skills, 5 toggles music and 6 saves.
        g.drawImage(this.labelImages[0], 32, 90, 3);
        g.drawImage(this.labelImages[1], 32, 110, 3);
        g.drawImage(this.state.menuIcons[3], 32, 130, 3);
        g.drawImage(this.state.menuIcons[4], 32, 150, 3);
        g.drawImage(this.state.menuIcons[5], 32, 170, 3);
        g.drawImage(this.state.menuIcons[6], 25, 190, 3);
        g.drawImage(this.labelImages[2], 32, 210, 3);
        // game.musicState must be 2 or 3, which selects tierImages[0] or tierImages[1]; any other
        // value falls outside the two-element array.
        g.drawImage(this.state.tierImages[this.game.musicState - 2], 50, 190, 3);
        if (this.showInfo) {
            g.drawImage(this.state.frameImage, 120, 180, 3);
            g.drawImage(this.state.titleImages[2], 60, 83, 3);
            g.drawImage(this.state.categoryIcons[0], 60, 123, 3);
            g.setColor(255, 240, 48);
            g.drawString(this.game.rankNames[this.state.hero.getRank()], 60, 145, 65);
            g.drawImage(this.state.barBackgrounds[2], 116, 192, 3);
            g.drawImage(this.state.categoryIcons[1], 60, 183, 3);
            // Level 0 has no level image, so only levels 1 and up index weaponLevelImages, at
            // level minus one. The name array is indexed by the raw level, including 0.
            if (this.state.hero.getWeaponLevel() - 1 >= 0) {
                g.drawImage(this.state.weaponLevelImages[this.state.hero.getWeaponLevel() - 1], 116, 192, 3);
            }
            g.setColor(-1);
            g.drawString(this.game.weaponNames[this.state.hero.getWeaponLevel()], 60, 208, 65);
            g.drawImage(this.state.barBackgrounds[2], 116, 242, 3);
            g.drawImage(this.state.categoryIcons[2], 60, 233, 3);
            // Armor follows the weapon rule, with armorBackground drawn under the level image only
            // when a level image exists.
            if (this.state.hero.getArmorLevel() - 1 >= 0) {
                g.drawImage(this.state.armorBackground, 116, 242, 3);
                g.drawImage(this.state.armorLevelImages[this.state.hero.getArmorLevel() - 1], 116, 242, 3);
            }
            g.drawString(this.game.armorNames[this.state.hero.getArmorLevel()], 60, 258, 65);
            g.drawImage(this.state.attributeIcons[0], 180, 123, 3);
            this.state.hero.drawHp(g, 180, 145);
            g.drawImage(this.state.attributeIcons[1], 180, 163, 3);
            this.state.hero.drawEnergy(g, 180, 185);
            g.drawImage(this.state.attributeIcons[2], 180, 203, 3);
            this.state.hero.drawAttack(g, 180, 225);
            g.drawImage(this.state.attributeIcons[3], 180, 243, 3);
            this.state.hero.drawDefense(g, 180, 265);
            g.drawImage(this.state.menuButtons[1], 240, 320, 40);
            g.drawImage(this.state.menuButtons[3], 240, 320, 40);
        }
        if (this.showSkills) {
            g.drawImage(this.state.frameImage, 120, 180, 3);
            g.drawImage(this.state.titleImages[3], 60, 83, 3);
            this.state.hero.drawSkillInfo(g, this.state.skillImages, this.cursor);
            this.game.drawArrows(g, 45, this.game.cursorY - 3, 60, 2, this.game.arrowImages);
            g.drawImage(this.state.menuButtons[1], 240, 320, 40);
            g.drawImage(this.state.menuButtons[3], 240, 320, 40);
        }
        if (this.showQuest) {
            g.drawImage(this.state.frameImage, 120, 180, 3);
            g.drawImage(this.state.titleImages[0], 60, 83, 3);
            // questType is kept in 0..3 by the left and right keys. Each case draws a heading, a
            // label, a reward line and wrapped text; any other value draws only the frame and
            // title.
            switch (this.state.questType) {
                case 0: {
                    g.setColor(177, 254, 54);
                    g.drawString("\u527f\u706d\u5c71\u8d3c\u636e\u70b9", 120, 135, 65);
                    g.setColor(254, 234, 51);
                    g.drawString("\u6218\u5229\u54c1", 120, 160, 65);
                    g.setColor(-1);
                    g.drawString("\u4ed9\u4e39x6", 120, 180, 65);
                    this.game.drawWrappedText(g, 45, 45, 5, 190, 18, 210, GameCanvas.font, "\u6700\u8fd1\u6211\u56fd\u9644\u8fd1\u7ecf\u5e38\u6709\u5c71\u8d3c\u51fa\u6ca1\uff0c\u5f88\u662f\u70e6\u4eba\uff0c\u5c06\u519b\u662f\u5426\u53ef\u524d\u53bb\u6e05\u7406\u5c71\u8d3c\u5934\u76ee\uff1f ");
                    break;
                }
                case 1: {
                    g.setColor(177, 254, 54);
                    g.drawString("\u8ba8\u4f10\u4fb5\u7565\u8005", 120, 135, 65);
                    g.setColor(254, 234, 51);
                    g.drawString("\u6218\u5229\u54c1", 120, 160, 65);
                    g.setColor(-1);
                    g.drawString("\u8336\u53f6x6", 120, 180, 65);
                    this.game.drawWrappedText(g, 45, 45, 5, 190, 18, 210, GameCanvas.font, "\u9b4f\u519b\u5728\u6211\u56fd\u8fb9\u7f18\u70e7\u6740\u62a2\u63a0\uff0c\u5c06\u519b\u662f\u5426\u80fd\u66ff\u6211\u5206\u62c5\u5fe7\u6101\uff0c\u524d\u53bb\u8ba8\u4f10\u5462\uff1f ");
                    break;
                }
                case 2: {
                    g.setColor(177, 254, 54);
                    g.drawString("\u9a9a\u6270\u9b4f\u519b", 120, 135, 65);
                    g.setColor(254, 234, 51);
                    g.drawString("\u6218\u5229\u54c1", 120, 160, 65);
                    g.setColor(-1);
                    g.drawString("\u5929\u4e66x1", 120, 180, 65);
                    this.game.drawWrappedText(g, 45, 45, 5, 190, 18, 210, GameCanvas.font, "\u5c06\u519b\u6562\u53bb\u9b4f\u519b\u5927\u8425\u524d\u8fdb\u884c\u9a9a\u6270\u5417\uff1f ");
                    break;
                }
                case 3: {
                    g.setColor(177, 254, 54);
                    g.drawString("\u6311\u6218\u864e\u7262\u5173", 120, 135, 65);
                    g.setColor(254, 234, 51);
                    g.drawString("\u6218\u5229\u54c1", 120, 160, 65);
                    g.setColor(-1);
                    g.drawString("\u5929\u4e66x5", 120, 180, 65);
                    this.game.drawWrappedText(g, 45, 45, 5, 190, 18, 210, GameCanvas.font, "\u5c06\u519b\u6562\u53bb\u864e\u7262\u5173\u8fdb\u884c\u6311\u6218\u5417\uff1f ");
                    break;
                }
            }
            this.game.drawArrows(g, 120, 130, 65, 0, this.state.arrowImages);
        }
        if (this.inBattle) {
            g.drawImage(this.state.frameImage, 120, 180, 3);
            g.drawImage(this.state.titleImages[1], 60, 83, 3);
            // blinkOn flips on every frame count divisible by 10.
            if (this.game.frameCount % 10 == 0) {
                this.state.blinkOn = !this.state.blinkOn;
            }
            // With the menu closed, the panel shows the upgrade list plus both soft-key pairs.
            // With it open, costs are recomputed on every paint before the detail is drawn, and
            // the popup is added once skillDone is set.
            if (!this.state.menuOpen) {
                this.state.drawUpgradeMenu(g);
                g.drawImage(this.state.menuButtons[1], 240, 320, 40);
                g.drawImage(this.state.menuButtons[3], 240, 320, 40);
                g.drawImage(this.state.menuButtons[0], 0, 320, 36);
                g.drawImage(this.state.menuButtons[2], 0, 320, 36);
            } else {
                this.state.computeUpgradeCosts();
                this.state.drawUpgradeDetail(g);
                if (this.state.skillDone) {
                    this.state.drawUpgradePopup(g);
                }
            }
        }
        if (this.showExitPrompt) {
            this.state.drawExitPrompt(g);
        }
        // Starting from zero, width grows 0 to 70 in steps of 10 and height grows 0 to 40 in steps
        // of 5. The text first appears on the eighth paint, and saving clears on the paint where
        // saveFrames reaches 21, the 28th since the start.
        if (this.saving) {
            this.state.drawFramedPanel(g, 120, 160, this.saveBarWidth, this.saveBarHeight);
            if (this.saveBarHeight < 40) {
                this.saveBarHeight += 5;
            }
            if (this.saveBarWidth < 70) {
                this.saveBarWidth += 10;
            } else {
                g.setColor(255, 240, 48);
                g.drawString("\u4fdd\u5b58\u6210\u529f", 120, 165, 65);
                ++this.saveFrames;
                if (this.saveFrames > 20) {
                    this.saving = false;
                }
            }
        } else {
            // Shrinking reverses the steps and stops drawing once width reaches 0. Height is
            // decremented before the draw, so the first shrinking frame is already 5 px shorter.
            if (this.saveBarHeight > 0) {
                this.saveBarHeight -= 5;
            }
            if (this.saveBarWidth > 0) {
                this.state.drawFramedPanel(g, 120, 160, this.saveBarWidth, this.saveBarHeight);
                this.saveBarWidth -= 10;
            }
            // Reset on each non-saving paint so the next save counts its 20 frames from zero.
            this.saveFrames = 0;
        }
        // Drawn last so that no overlay panel covers the soft-key images.
        g.drawImage(this.state.menuButtons[0], 0, 320, 36);
        g.drawImage(this.state.menuButtons[1], 240, 320, 40);
        g.drawImage(this.state.menuButtons[2], 0, 320, 36);
        g.drawImage(this.state.menuButtons[3], 240, 320, 40);
    }

    /**
     * Dispatches in the order of the flags: main menu (with or without the exit prompt), then
     * info, skills, stage chooser, and the upgrade panel's three sub-steps. Key 53 is
     * Canvas.KEY_NUM5 and acts like -5 and -6. 50 (KEY_NUM2) mirrors -1, 56 (KEY_NUM8) mirrors -2,
     * and in the chooser 52 and 54 (KEY_NUM4, KEY_NUM6) mirror -3 and -4.
     */
    public final void keyPressed(int keyCode) {
        if (!this.showInfo && !this.showSkills && !this.showQuest && !this.inBattle) {
            if (!this.showExitPrompt) {
                switch (keyCode) {
                    // Only opens the exit prompt; the next key is handled by the prompt branch.
                    case -7:
                        this.showExitPrompt = true;
                        return;
                    case -6:
                    case -5:
                    case 53:
                        switch (this.cursor) {
                            case 6:
                                // saveFlag is set before serialize runs, so the last int of the
                                // record is 1. setRecord only overwrites, so record 1 must already
                                // exist in the store. Any RecordStoreException, including a
                                // missing record or a full store, is dropped, and the notice
                                // animation started here runs either way.
                                this.saving = true;
                                GameCanvas.saveFlag = 1;
                                try {
                                    this.game.recordStore = RecordStore.openRecordStore("sanguosave", true);
                                    this.game.recordStore.setRecord(1, this.serialize(), 0, this.serialize().length);
                                    this.game.recordStore.closeRecordStore();
                                }
                                catch (RecordStoreNotOpenException ex) {}
                                catch (RecordStoreFullException ex2) {}
                                catch (RecordStoreException ex3) {}
                                break;
                            case 2:
                                // Zeroed on entry; closing the panel later sets it to 2 so the
                                // arrow returns to this row.
                                this.cursor = 0;
                                this.inBattle = !this.inBattle;
                                break;
                            case 3:
                                this.showInfo = !this.showInfo;
                                break;
                            case 0:
                                // Set before the unlock check so that the purchase text is looked
                                // up under the key SMS-Intro11.
                                this.game.menuIndex = 11;
                                // Not unlocked yet: open the SMS purchase screen
                                if (this.game.flagA == 0) {
                                    this.game.checkBillingCode();
                                    if (this.game.dialogBox == null) {
                                        this.game.dialogBox = new ActivationCanvas(GameCanvas.midlet);
                                    }
                                    if (this.game.dialogLines == null) {
                                        this.game.dialogLines = GameCanvas.wrapText(GameCanvas.getAppProperty2(new StringBuffer().append("SMS-Intro").append(this.game.menuIndex).toString()), GameCanvas.font, 230, "~");
                                    }
                                    this.game.inMenu = true;
                                    GameCanvas.gameOver = true;
                                    break;
                                }
                                // Unlocked path: shared stage flags are reset for a fresh stage,
                                // attack music is chosen, and control passes through game.inDialog
                                // and game.inBattle.
                                this.game.loadScreenImages();
                                this.game.battleScreen.scrollX = 0;
                                this.game.subScene = 0;
                                this.state.bossStage = false;
                                this.state.stageComplete = true;
                                this.state.showingStageBanner = false;
                                this.state.playerControlEnabled = false;
                                this.state.menuOpen = false;
                                this.state.subStateFlag = false;
                                this.state.skillMenuOpen = false;
                                this.state.skillDone = false;
                                this.game.inMenuAction = false;
                                this.state.panelY = 320;
                                this.game.stopMusic();
                                // (nextInt() >>> 1) is never negative, so % 3 + 1 yields 1, 2 or 3
                                // and the track is attack_1 to attack_3.
                                this.game.playMusic(new StringBuffer().append("sound/attack_").append((this.game.random.nextInt() >>> 1) % 3 + 1).toString());
                                this.game.inDialog = true;
                                this.game.inBattle = true;
                                // This screen's own images are released here, so it must not be
                                // painted again after a battle start, because paint dereferences
                                // labelImages.
                                this.sidebarImage = null;
                                this.labelImages = null;
                                this.state.cutscene = null;
                                break;
                            case 1:
                                this.showQuest = !this.showQuest;
                                break;
                            case 5:
                                this.game.toggleMusic();
                                break;
                            case 4:
                                this.cursor = 0;
                                this.showSkills = !this.showSkills;
                                break;
                        }
                        return;
                    case -2:
                        // Up and down move over rows 0..6 with wrap; 50 and 56 do the same as -1
                        // and -2.
                        this.advanceCursor(6);
                        return;
                    case -1:
                        this.retreatCursor(6);
                        return;
                    case 50:
                        this.retreatCursor(6);
                        return;
                    case 56:
                        this.advanceCursor(6);
                        return;
                }
                return;
            }
            if (this.showExitPrompt) {
                switch (keyCode) {
                    // Confirm clears the hero, enemies, sprites and battle screen, zeroes every
                    // flag and counter, returns level to 1 and starts menu music.
                    case -6:
                        this.game.inDialog = true;
                        this.game.inBattle = true;
                        this.game.loadScreenImages();
                        this.game.clearStage();
                        this.game.scene = 0;
                        this.game.cursorY = 160;
                        this.state.hero = null;
                        this.state.monsters = null;
                        this.state.itemIcons = null;
                        this.state.soldiers = null;
                        this.state.minion = null;
                        this.state.guard = null;
                        this.state.officer = null;
                        this.state.warlord = null;
                        this.state.attackSprites = null;
                        this.state.hitSprites = null;
                        this.state.stageView = null;
                        this.game.storyIndex = 0;
                        this.game.dialogueIndex = 0;
                        this.game.progress = 0;
                        this.game.loadValue = 0;
                        this.game.battleScreen = null;
                        this.state.portraitImages = null;
                        this.game.subScene = -2;
                        this.state.panelWidth = 0;
                        this.state.panelHeight = 0;
                        this.game.flagA = 0;
                        this.game.flagB = 0;
                        this.game.flagE = 0;
                        this.game.flagD = 0;
                        this.game.flagC = 0;
                        this.game.flagF = 0;
                        this.game.flagG = 0;
                        this.game.flagH = 0;
                        this.game.level = 1;
                        this.game.stopMusic();
                        this.game.playMusic("sound/menu");
                        return;
                    case -7:
                        // Cancel zeroes the shared panel size, as the confirm path also does.
                        this.showExitPrompt = false;
                        this.state.panelWidth = 0;
                        this.state.panelHeight = 0;
                        break;
                }
                return;
            }
        } else if (!this.showSkills && !this.showQuest && !this.inBattle) {
            // Only -7 closes the info panel; every other key is ignored.
            switch (keyCode) {
                case -7:
                    this.showInfo = !this.showInfo;
                    break;
            }
            return;
        } else if (!this.showQuest && !this.inBattle) {
            // -7 closes the list and puts the cursor on 4, the skills row of the main menu. Up and
            // down move within 0..4, and the second switch makes 50 and 56 act like -1 and -2.
            switch (keyCode) {
                case -7:
                    this.showSkills = !this.showSkills;
                    this.cursor = 4;
                    break;
                case -2:
                    this.advanceCursor(4);
                    break;
                case -1:
                    this.retreatCursor(4);
                    break;
            }
            switch (keyCode) {
                case 50:
                    this.retreatCursor(4);
                    return;
                case 56:
                    this.advanceCursor(4);
                    return;
            }
            return;
        } else if (!this.inBattle) {
            // -7 closes the chooser; select launches the current questType, and left or right
            // changes it.
            switch (keyCode) {
                case -7:
                    this.showQuest = !this.showQuest;
                    return;
                case -6:
                case -5:
                case 53:
                    // Types 0 to 2 share the side-battle path gated by flagB; type 3 has its own
                    // check on flagC.
                    if (this.state.questType != 3) {
                        // Already used up: open the SMS purchase screen
                        if (this.game.flagB != 0 && this.game.flagB != 2) {
                            this.game.menuIndex = 12;
                            this.game.checkBillingCode();
                            if (this.game.dialogBox == null) {
                                this.game.dialogBox = new ActivationCanvas(GameCanvas.midlet);
                            }
                            if (this.game.dialogLines == null) {
                                this.game.dialogLines = GameCanvas.wrapText(GameCanvas.getAppProperty2(new StringBuffer().append("SMS-Intro").append(this.game.menuIndex).toString()), GameCanvas.font, 230, "~");
                            }
                            this.game.inMenu = true;
                            GameCanvas.gameOver = true;
                            return;
                        }
                        // savedLevel is kept so the game can return to the main story level
                        // after the side stage.
                        this.game.savedLevel = this.game.level;
                        // Pick one of three side-battle stages at random
                        switch ((this.game.random.nextInt() >>> 1) % 3) {
                            // Remainder 0 gives level 5, 1 gives level 9 and 2 gives level 13.
                            case 0:
                                this.game.level = 5;
                                break;
                            case 2:
                                this.game.level = 13;
                                break;
                            case 1:
                                this.game.level = 9;
                                break;
                        }
                        this.state.bossStage = true;
                        this.state.playerControlEnabled = true;
                        this.state.menuOpen = false;
                        this.state.subStateFlag = false;
                        this.state.stageComplete = false;
                        this.state.skillMenuOpen = false;
                        this.state.skillDone = false;
                        this.game.inMenuAction = false;
                        this.game.loadScreenImages();
                        this.game.battleScreen.scrollX = 0;
                        this.game.subScene = 0;
                        this.game.stopMusic();
                        this.game.playMusic(new StringBuffer().append("sound/attack_").append((this.game.random.nextInt() >>> 1) % 3 + 1).toString());
                        this.sidebarImage = null;
                        this.labelImages = null;
                        this.state.cutscene = null;
                        // The first launch moves flagB from 0 to 1, so the next launch takes the
                        // purchase path above unless flagB has become 2. saveRecord persists the
                        // change before the battle starts.
                        if (this.game.flagB == 0) {
                            ++this.game.flagB;
                        }
                        this.game.saveRecord();
                        this.game.inDialog = true;
                        this.game.inBattle = true;
                        return;
                    }
                    // Type 3 runs only when flagC is exactly 1, at level 20, and this path neither
                    // changes flagB nor calls saveRecord.
                    if (this.game.flagC == 1) {
                        this.game.savedLevel = this.game.level;
                        this.game.level = 20;
                        this.state.bossStage = true;
                        this.state.playerControlEnabled = true;
                        this.state.menuOpen = false;
                        this.state.subStateFlag = false;
                        this.state.stageComplete = false;
                        this.state.skillMenuOpen = false;
                        this.state.skillDone = false;
                        this.game.inMenuAction = false;
                        this.game.loadScreenImages();
                        this.game.battleScreen.scrollX = 0;
                        this.game.subScene = 0;
                        this.game.stopMusic();
                        this.game.playMusic(new StringBuffer().append("sound/attack_").append((this.game.random.nextInt() >>> 1) % 3 + 1).toString());
                        this.game.inDialog = true;
                        this.game.inBattle = true;
                        this.sidebarImage = null;
                        this.labelImages = null;
                        this.state.cutscene = null;
                        return;
                    }
                    // Otherwise the purchase screen opens under menuIndex 13; dialogLines is left
                    // as it is on this path.
                    this.game.menuIndex = 13;
                    this.game.checkBillingCode();
                    if (this.game.dialogBox == null) {
                        this.game.dialogBox = new ActivationCanvas(GameCanvas.midlet);
                    }
                    this.game.inMenu = true;
                    GameCanvas.gameOver = true;
                    return;
                case -4:
                case 54:
                    // Right wraps 3 to 0 and left wraps 0 to 3, keeping questType inside the four
                    // cases paint draws.
                    if (this.state.questType < 3) {
                        ++this.state.questType;
                        return;
                    }
                    this.state.questType = 0;
                    break;
                case -3:
                case 52:
                    if (this.state.questType > 0) {
                        --this.state.questType;
                        return;
                    }
                    this.state.questType = 3;
                    return;
            }
            return;
        } else if (!this.state.menuOpen) {
            // -7 closes the panel and restores cursor 2, yet the same key is still passed to
            // upgradeMenuKeyPressed.
            if (keyCode == -7) {
                this.inBattle = !this.inBattle;
                this.cursor = 2;
            }
            this.state.upgradeMenuKeyPressed(keyCode);
            return;
        } else if (!this.state.skillDone) {
            // With the menu open, keys go to the upgrade step or, when subStateFlag is set, to the
            // stat adjust step. Once skillDone is set, any key closes the popup.
            if (!this.state.subStateFlag) {
                this.state.upgradeKeyPressed(keyCode);
                return;
            }
            this.state.statAdjustKeyPressed(keyCode);
            return;
        } else {
            this.state.closeUpgradePopup();
            return;
        }
    }

    /**
     * Writes 32 big-endian ints (128 bytes) in a fixed order that is the record layout: level and
     * story position, hero stats and progress, potions, three name indices, flags in the order A,
     * B, D, E, F, G, H, C, and saveFlag last. Anything reading the record must use the same order.
     * On IOException the result stays null.
     */
    private byte[] serialize() {
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(this.game.level);
            dos.writeInt(this.game.storyIndex);
            dos.writeInt(this.state.hero.getMaxHp());
            dos.writeInt(this.state.hero.getMaxEnergy());
            dos.writeInt(this.state.hero.getAttackPower());
            dos.writeInt(this.state.hero.getDefense());
            dos.writeInt(this.state.hero.getRage());
            dos.writeInt(this.state.hero.getRageLevel());
            dos.writeInt(this.state.hero.getGold());
            dos.writeInt(this.state.hero.getStatPoints());
            dos.writeInt(this.state.hero.getRank());
            dos.writeInt(this.state.hero.getWeaponLevel());
            dos.writeInt(this.state.hero.getArmorLevel());
            dos.writeInt(this.state.hero.getSkillCount());
            dos.writeInt(this.state.hero.rankProgress);
            dos.writeInt(this.state.hero.weaponProgress);
            dos.writeInt(this.state.hero.armorProgress);
            dos.writeInt(this.state.hero.skillProgress);
            dos.writeInt(this.state.hero.getHpPotions());
            dos.writeInt(this.state.hero.getEnergyPotions());
            dos.writeInt(this.game.surnameIndex);
            dos.writeInt(this.game.givenNameIndex);
            dos.writeInt(this.game.secondGivenNameIndex);
            dos.writeInt(this.game.flagA);
            dos.writeInt(this.game.flagB);
            dos.writeInt(this.game.flagD);
            dos.writeInt(this.game.flagE);
            dos.writeInt(this.game.flagF);
            dos.writeInt(this.game.flagG);
            dos.writeInt(this.game.flagH);
            dos.writeInt(this.game.flagC);
            dos.writeInt(GameCanvas.saveFlag);
            result = baos.toByteArray();
        }
        catch (IOException ex) {
        }
        finally {
            // A failed close is ignored and does not discard the array already taken.
            try {
                dos.close();
                baos.close();
            }
            catch (IOException ex2) {
            }
        }
        return result;
    }

    /**
     * Wraps over 0..max inclusive: with max 6, cursor 6 goes to 0.
     */
    private void advanceCursor(int max) {
        if (this.cursor < max) {
            ++this.cursor;
        } else {
            this.cursor = 0;
        }
    }

    /**
     * Mirror of advanceCursor: cursor 0 goes to max, so with max 4 the arrow jumps from the first
     * skill row to the fifth.
     */
    private void retreatCursor(int max) {
        if (this.cursor > 0) {
            --this.cursor;
        } else {
            this.cursor = max;
        }
    }
}
