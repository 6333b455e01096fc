/*
 * Runs the main play screen, and which part runs depends on state.subScene: -2 is the intro story
 * scroll, -1 is character creation followed by the prologue, 0 is a stage, and 1 hands drawing and
 * keys to a GameScreen2 cutscene. paint draws one frame and advances almost every animation
 * through counters such as panelY, textScrollY, chapterWidth, blackBarHeight and letterboxHeight.
 * handleKeyPress and handleKeyRelease mostly set flags and indices, such as exitRequested,
 * holdPressed, the repeat timers, menuTab and the selector position, and the next paint acts on
 * them. Game state is shared both ways with GameCanvas (level, storyIndex, stats, purchase flags)
 * and with the StageController built at the end of loadImages. Finishing a stage or the run nulls
 * the actor references and asks for a garbage collection.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	/**
	 * References to the hero, the enemy groups, the four boss kinds and the effect sprites. paint,
	 * updateHitShake and the per-level boss-end checks read them. This file only ever sets them to
	 * null, which drawStageClear, drawEnding and returnToMainMenu do when a stage or the run ends.
	 */
	GameCanvas state; GameScreen2 cutscene; BattleController hero; Enemy2[] monsters; Enemy[] bandits;
	BossEnemy minion; Boss2 guard; Boss officer; BossEnemy2 warlord; Actor[] soldiers;
	Sprite[] attackSprites; Sprite[] hitSprites; Sprite[] deathSprites; StageController stageView;
	/**
	 * selectorSprite marks the grid cell under the cursor on the name screen. selectorGlow marks
	 * the name slot the next pick fills: 98,121 for the surname, 146,121 for the first given
	 * character and 160,121 for the second. selectorX and selectorY hold the cell centre, and
	 * pickSurname and pickGivenName decode them into an index.
	 */
	private Sprite selectorSprite, selectorGlow; private Sprite fairySprite; private int selectorX, selectorY;
	/**
	 * updateHitShake flips warningLevel between 0 and a negative value. scrollOffset is subtracted
	 * in every go-arrow x. exitRequested is a one-shot request set by keys or timers; whichever
	 * paint branch is active acts on it and clears it.
	 */
	public int warningLevel, scrollOffset; public boolean exitRequested;
	/**
	 * textScrollY counts story-scroll frames: it falls 2 per frame in the intro, prologue and
	 * ending, and 1 per frame in drawStageClear. panelY is the moving edge of the story or dialog
	 * band. menuTab is the creation-screen row (0 for the name, 1 to 4 for the stats) and, in a
	 * stage, the pause-menu entry 0 to 6.
	 */
	public int textScrollY = 270; public int panelY; public int menuTab = 0; public int subMenuIndex = 0;
	/**
	 * menuState says which upgrade the detail page, popup and reward refer to: 1 rank, 2 weapon, 3
	 * armor, 4 skill, 5 stat adjust. maxHp and maxMp are HUD bar lengths in pixels; drawBar draws
	 * each as that many one-pixel columns from x 45.
	 */
	private int menuState = 0; public boolean menuOpen = false; private boolean skillChoiceMade; public int maxHp = 100; public int maxMp = 100;
	/**
	 * remainingPoints is the creation budget of 30 free points. computeUpgradeCosts refills the
	 * four cost fields on every frame the upgrade detail page is open. holdPressed stays true
	 * while the confirm key is held, and drawUpgradeDetail spends merit only while it is set.
	 */
	private int remainingPoints = 30; private int costLevel, costWeapon, costArmor, costSkill; private boolean holdPressed;
	/**
	 * optionIndex selects one of the five rows on the skill page and wraps over 0 to 4.
	 * cursorIndex is the row inside the page openSkillDetail opens.
	 */
	private int optionIndex = 0; private int cursorIndex = 0; private Image arrowImage;
	/**
	 * statFlagsA and statFlagsB hold 0 or 1 per stat and index plusIcons and minusIcons. A held
	 * plus or minus key therefore shows its pressed image until clearStatFlags runs on release.
	 */
	private boolean skillOptionSelected; private boolean subMenuOpen; private int[] statFlagsA = new int[4], statFlagsB = new int[4];
	/**
	 * These are the creation stats for the rows menuTab 1 to 4. decreaseStat keeps the first three
	 * at 10 or more and the last at 0 or more, so only points added above 10, 10, 10, 0 can be
	 * moved back.
	 */
	private int[] statValues = { 10, 10, 10, 0 };
	public Image divider; private Image enterGameImage, createCharImage, remainPointsImage, adjustLabelImage, nameLabelImage;
	public Image backgroundImage; public Image[] attributeIcons;
	public Image statusPanel, hpBarImage, mpBarImage, expBarImage, titleBadge;
	private Image[] armorImages; public Image[] numberImages, menuButtons; private Image[] plusIcons, minusIcons;
	public Image[] arrowImages; private Image costLabelImage; public Image frameImage; private Image textImage;
	public Image[] menuIcons, guideImages; public Image spareImage; public Image[] itemIcons, gemImages;
	private Image[] equipIcons; private Image nameImage; public Image[] tierImages;
	public Image selectedGeneralImage, selectedGeneralImage2, selectedGeneralImage3;
	public Image[] frameImages; private Image lvLabel1, lvLabel2; public Image[] categoryIcons, barBackgrounds;
	private Image boxImage, addMeritImage; public Image armorBackground; public Image[] weaponLevelImages, armorLevelImages, skillImages;
	private Image[] soundIcons; private Image helmetImage, confirmImage, shopImage; private Image[] bigFrameImages; public Image skipImage;
	/**
	 * levelAnimX and levelAnimY are the growing half sizes of the upgrade popup panel.
	 * selectedStat is the row, 0 to 3, on the stat-adjust page.
	 */
	private int levelAnimX, levelAnimY; public boolean subStateFlag; public int selectedStat;
	/**
	 * This is the orange trail drawn under the HP bar. When maxHp drops, the trail shrinks one
	 * pixel per frame to catch up. When maxHp rises, it snaps to the new length at once.
	 */
	private int hpBarWidth;
	/**
	 * Story texts drawn by the intro and prologue screens and, for levels 4, 7, 11, 16 and 19, by
	 * drawStageClear. releaseImages drops introStory together with the creation images.
	 */
	private String introStory = "\u6545\u4e8b\u53d1\u751f\u5728\u6218\u4e71\u7684\u4e09\u56fd\u65f6\u671f\uff0c\u5df2\u7ecf\u6709\u4e86\u8700\u56fd\u57fa\u4e1a\u7684\u5218\u5907\uff0c\u6b64\u65f6\u52b1\u7cbe\u56fe\u6cbb\uff0c\u6b63\u6253\u7b97\u5411\u4e1c\u5ddd\u800c\u53bb\uff0c\u53ea\u6709\u6253\u4e0b\u4e86\u6c49\u4e2d\uff0c\u624d\u53ef\u4ee5\u8fdb\u519b\u4e2d\u539f\uff0c\u5149\u590d\u6c49\u5ba4\u3002\u800c\u6211\u4eec\u7684\u6545\u4e8b\uff0c\u5c31\u4ece\u8fd9\u91cc\u5f00\u59cb\u4e86`````";
	private String prologueStory = "\u7ecf\u8fc7\u4e86\u65e0\u6570\u6b21\u7684\u5931\u8d25\u4e4b\u540e\uff0c\u5218\u5907\u7ec8\u4e8e\u6709\u4e86\u81ea\u5df1\u7684\u7acb\u8db3\u4e4b\u5730\u3002\u4e3a\u4e86\u5b8c\u6210\u5149\u590d\u6c49\u5ba4\u7684\u4f7f\u547d\uff0c\u5218\u5907\u4e0e\u519b\u5e08\u8bf8\u845b\u4eae\u8ba1\u5212\u5411\u6c49\u4e2d\u8fdb\u53d1\u3002\u6b64\u65f6\uff0c\u653b\u6253\u6c49\u4e2d\u7684\u6d88\u606f\u88ab\u53d1\u5f80\u5404\u5904\uff0c\u6025\u901f\u662d\u56de\u90a3\u4e9b\u82f1\u52c7\u7684\u6b66\u5c06\u4eec``````";
	private String stageFourStory = "\u5728\u5218\u5907\u7684\u53ec\u5524\u4e0b\uff0c\u5404\u8def\u4eba\u9a6c\u7eb7\u7eb7\u5230\u6765\uff0c\u4e00\u5207\u90fd\u5df2\u51c6\u5907\u5c31\u7eea\uff0c\u5927\u6218\u4e5f\u5373\u5c06\u62c9\u5f00````";
	private String stageSevenStory = "\u5f53\u5218\u5907\u519b\u6b63\u5728\u5e86\u795d\u74e6\u53e3\u5173\u4e4b\u6218\u83b7\u5f97\u80dc\u5229\u7684\u65f6\u5019\uff0c\u6b64\u65f6\uff0c\u95fb\u8baf\u9b4f\u519b\u5341\u4e07\u5927\u519b\u6b63\u5728\u5411\u846d\u840c\u5173\u8fdb\u53d1``````` ";
	private String stageElevenStory = "\u6c49\u4e2d\u4e4b\u6218\u7ec8\u4e8e\u843d\u5e55\uff0c\u6700\u7ec8\u5218\u5907\u83b7\u5f97\u4e86\u6c49\u4e2d\u4e89\u593a\u6218\u7684\u5168\u9762\u80dc\u5229\uff01\u5728\u4f17\u4eba\u7684\u63a8\u4e3e\u4e4b\u4e0b\uff0c\u5218\u5907\u81ea\u7acb\u6c49\u4e2d\u738b\uff0c\u58eb\u6c14\u5927\u632f\uff01\u66f9\u64cd\u95fb\u4e4b\uff0c\u5927\u6012\u3002\u5927\u519b\u518d\u6b21\u6740\u5230\u9633\u5e73\u5173\u4e0b````` ";
	private String stageSixteenStory = "\u5218\u5907\u519b\u4e00\u8def\u52bf\u5982\u7834\u7af9\uff0c\u6574\u4e2a\u4e2d\u56fd\u897f\u90e8\u5df2\u5168\u90e8\u843d\u5165\u5218\u5907\u4e4b\u624b\u3002\u800c\u6b64\u65f6\u7684\u66f9\u64cd\u4e00\u8d25\u518d\u8d25\uff0c\u6218\u52bf\u5df2\u5230\u8fbe\u4e86\u5173\u952e\u70b9\u3002\u5982\u679c\u5218\u5907\u80fd\u7a81\u7834\u957f\u5b89\uff0c\u90a3\u4e48\u514b\u590d\u4e2d\u539f\uff0c\u91cd\u5174\u6c49\u5ba4\u7684\u613f\u671b\u5c31\u6709\u53ef\u80fd\u5b9e\u73b0``````` ";
	private String stageNineteenStory = "\u5218\u5907\u5728\u5360\u9886\u4e86\u957f\u5b89\u4e4b\u540e\uff0c\u4e00\u8def\u8ffd\u6740\u5230\u6f7c\u5173\uff0c\u7ecf\u8fc71\u4e2a\u6708\u7684\u4ea4\u6218\uff0c\u7ec8\u4e8e\u62ff\u4e0b\u4e86\u6f7c\u5173\u8fd9\u4e2a\u9669\u8981\u4e4b\u5730\u3002 ";
	public boolean skillDone;
	private Image[] menuTitleImages;
	/**
	 * selectionCounter is only read as a threshold here: at 4 or more the go arrow shows on level
	 * 1. drawTutorialDialog sets guardReached at story step 2, and that starts the scripted dash
	 * in paint.
	 */
	public int selectionCounter; private boolean guardReached;
	/**
	 * energy counts walk-in frames: walkIn moves the hero only while it stays above 0, and several
	 * levels open their dialog only once it reaches 0. dashFrames and dashWaitFrames time the
	 * level 1 dash, and dashFlag marks that the left run has ended.
	 */
	public int energy; private int dashFrames, dashWaitFrames;
	private boolean dashFlag;
	/**
	 * frameCounter counts frames since the stage began. Chapter titles show while it is below 40,
	 * and stage dialogs wait until it reaches 40. drawStageClear sets it back to 0 for the next
	 * stage.
	 */
	public int frameCounter;
	/**
	 * showingStageBanner is true while a dialog band is up, and it sends keys to dialog paging
	 * instead of the hero. playerControlEnabled gates hero input, the fairy sprite, the shop label
	 * and the confirm hint.
	 */
	public boolean showingStageBanner, playerControlEnabled;
	/**
	 * guideGone is set once the guide sprite's exit animation ends, after which it is no longer
	 * painted. stageComplete asks drawStageDialog to raise the dialog band, and it is cleared when
	 * the band has been dismissed.
	 */
	public boolean guideGone, stageComplete;
	public Image panelImage, unknownFaceImage; private Image[] faceImages; public Image[] portraitImages;
	/**
	 * bannerDismissing makes the dialog band slide back down. exitPromptOpen shows the
	 * creation-screen confirmation, whose -6 answer leaves for the main menu.
	 */
	private boolean bannerDismissing, exitPromptOpen;
	/**
	 * letterboxHeight is the height of each brown bar in the death fade: it grows 5 px per frame
	 * while dying and otherwise opens 10 px per frame. weaponBonus is only displayed, as the
	 * +value on the weapon page, indexed by the next weapon level.
	 */
	private int letterboxHeight; private int[] weaponBonus = { 0, 10, 20, 35, 50 };
	/**
	 * armorBonus is displayed the same way on the armor page, indexed by the current armor level.
	 * pointsPerLevel is the count shown in the rank text and popup; closeUpgradePopup raises it at
	 * ranks 3, 6 and 9.
	 */
	private int[] armorBonus = { 5, 10, 15, 20, 25, 30, 40, 50 }; private int pointsPerLevel = 20;
	public Image[] titleImages; private Image[] skillIcons;
	/**
	 * statusScreenOpen shows the name grid: the surname grid first, then the given-name grid once
	 * showingRoster is set. equipConfirmed records that the first given character is chosen, so
	 * later picks fill the second slot.
	 */
	private boolean statusScreenOpen, equipConfirmed, showingRoster; private Image[] generalNameX, generalNameY;
	/**
	 * selectedGeneral is the grid index decoded from the selector, row * 7 + column. holdCounter
	 * counts frames the confirm key is held on a merit page. barPulseRed bounces between 90 and
	 * 255 in steps of 15 and colours the empty part of the HUD bars.
	 */
	private int selectedGeneral; private int holdCounter; public int barPulseRed; private boolean pulseFalling;
	/**
	 * Hold-to-repeat state shared by the creation screen and the stat-adjust page. timerStarted
	 * marks a held plus key and secondaryTimer a held minus key. idleTimer counts the frames held,
	 * and timeoutReached turns the repeat on after 10 frames.
	 */
	private int idleTimer; private boolean timeoutReached, timerStarted, secondaryTimer;
	/**
	 * blinkPhase is the swing direction of the rage flag animation. blinkOn toggles every 14
	 * frames on the creation screen and every 10 in a stage, and flashes labels. fogEnabled fills
	 * the screen white except in hero state 8.
	 */
	public boolean skillMenuOpen; private boolean blinkPhase; public boolean blinkOn; public boolean fogEnabled;
	/**
	 * scrollX is the world scroll in pixels and is kept at 0 or below. fogFrames counts the frames
	 * an enemy-attack shake has lasted. chapterTransit marks a beaten boss whose stage clear is
	 * pending, so -7 can skip it. nameEntryOpen shows the name prompt.
	 */
	public int scrollX; public boolean hitShaking; public int fogFrames; public Image avatarImage; private boolean chapterTransit, nameEntryOpen;
	/** The stage backdrop StageController loads for each level and draws scrolled with scrollX. */
	public Image bannerImage;
	/** The hero raises alertActive and zeroes alertCount each time a combo step chains on. */
	public boolean alertActive; public int alertCount;
	/**
	 * bossStage selects the side-quest variant of a stage. In that variant drawStageClear shows a
	 * reward chosen by questType 0, 1 or 2, and returns to state.savedLevel instead of advancing
	 * the level.
	 */
	public boolean bossStage; public int questType;
	/**
	 * cutsceneCounter and bossRemoved drive the final boss revival on level 23. panelWidth and
	 * panelHeight are the half sizes of the prompt panels on the creation screen, and each starts
	 * from 0 whenever a prompt opens.
	 */
	private boolean prologueStarted; private int cutsceneCounter; private boolean bossRemoved; public int panelWidth, panelHeight;
	/**
	 * blackBarHeight is the height of each closing bar in drawStageClear and drawEnding; at 160
	 * the two bars cover the 320 px screen. The shop arrays are indexed by state.menuIndex 0 to 9.
	 * chapterWidth and chapterHeight are the half sizes of the chapter title panel.
	 */
	public int blackBarHeight; private String[] shopItemNames, shopItemDescriptions; private int chapterWidth, chapterHeight;

	/**
	 * Sets up the screen for state.level. Level 1 keeps control off for the tutorial and keeps
	 * energy 40 and dashFrames 75 for the scripted walk-in and dash. Other levels start with
	 * control on and both counters at 0, so walkIn moves nothing and dialogs that wait for the
	 * walk-in open at once.
	 */
	public GameScreen(GameCanvas canvas) {
		energy = 40; dashFrames = 75; idleTimer = 0; timeoutReached = timerStarted = secondaryTimer = false; skillMenuOpen = false; blinkPhase = false;
		fogEnabled = false; scrollX = 0; cutsceneCounter = 0;
		shopItemNames = new String[] { "\u83b7\u5f974000\u70b9\u6218\u52cb", "\u83b7\u5f97\u53cc\u500d\u6218\u52cb",
				"\u81ea\u52a8\u8865\u8840\u8865\u9b54", "\u83b7\u5f97\u4ed9\u4e39\u548c\u8336\u53f6",
				"\u83b7\u5f97\u80fd\u529b\u503c40\u70b9", "\u91cd\u65b0\u5206\u914d\u4e3b\u89d2\u80fd\u529b",
				"\u6fc0\u6d3b\u5168\u90e8\u6b66\u5c06\u6280", "\u4e09\u56fd\u9b42", "\u6218\u795e", "\u6597\u795e" };
		shopItemDescriptions = new String[] { "\u83b7\u5f974000\u70b9\u6218\u52cb\u503c,\u589e\u5f3a\u6b66\u5c06\u6218\u529b ",
				"\u83b7\u5f97\u6218\u52cb\u7684\u901f\u5ea6\u53d8\u4e3a\u4e24\u500d ",
				"\u5f53\u751f\u547d\u503c\u4e0e\u6cd5\u672f\u503c\u4f4e\u4e8e30%\u65f6\uff0c\u81ea\u52a8\u4f7f\u7528\u8eab\u4e0a\u7684\u836f\u7269\u8fdb\u884c\u8865\u5145. ",
				"\u83b7\u5f9715\u4e2a\u4ed9\u4e39\u548c15\u4e2a\u8336\u53f6\uff0c\u8bf7\u6ce8\u610f\u4ed9\u4e39\u4e0e\u8336\u53f6\u7684\u4e0a\u9650\u5404\u4e3a99\u4e2a\uff0c\u5f53\u5230\u8fbe\u4e0a\u9650\u540e\u7269\u54c1\u6570\u91cf\u4e0d\u518d\u589e\u957f ",
				"\u76f4\u63a5\u83b7\u5f97\u4eba\u7269\u7684\u5c5e\u6027\u503c40\u70b9\uff0c\u589e\u52a0\u4eba\u7269\u7684\u5c5e\u6027\u503c40\u70b9 ",
				"\u4f7f\u7528\u6b64\u529f\u80fd\uff0c\u91cd\u65b0\u5206\u914d\u6b66\u5c06\u7684\u80fd\u529b\u503c ",
				"\u76f4\u63a5\u6fc0\u6d3b\u5168\u90e8\u6b66\u5c06\u6280 ",
				"\u83b7\u5f97\u8d85\u5f3a\u65e0\u654c\u7684\u4eba\u7269\u5c5e\u6027\uff0c\u4f53\u9a8c\u8d85\u5feb\u611f\u4e00\u9a91\u5f53\u5343\u7684\u611f\u89c9 ",
				"\u5f00\u542f\u6218\u795e\u6a21\u5f0f\uff0c\u63090\u952e\u53ef\u4ee5\u65e0\u9650\u4f7f\u7528\u65e0\u53cc\u6b66\u5c06\u6280 ",
				"\u5f00\u542f\u6597\u795e\u6a21\u5f0f\uff0c\u53d7\u5230\u653b\u51fb\u65f6\u751f\u547d\u4e0d\u51cf\uff0c\u65e0\u9650\u4f7f\u7528\u666e\u901a\u6b66\u6280 " };
		state = canvas;
		canvas.inMenuAction = false;
		if (canvas.level == 1) {
			playerControlEnabled = false;
		} else {energy = 0; dashFrames = 0; playerControlEnabled = true; }
		loadImages();
		// When a save is resumed directly into a cutscene, the saved indices pick the name images
		// again. A secondGivenNameIndex of -1 means the name has only one given character, so slot
		// three stays empty.
		if (canvas.hasSave && canvas.subScene == 1) {
			selectedGeneralImage = generalNameX[canvas.surnameIndex];
			selectedGeneralImage2 = generalNameY[canvas.givenNameIndex];
			if( canvas.secondGivenNameIndex != -1)
			selectedGeneralImage3 = generalNameY[canvas.secondGivenNameIndex];
		}
	}

	/**
	 * Loads every image this screen uses and bumps state.progress 12 times along the way, in
	 * groups of 7, 3 and 2, each after a short sleep. state.inBattle is true only for the duration
	 * of the load. All loads share one try, so an IOException skips every remaining load and
	 * leaves those fields null; StageController is still created afterwards.
	 */
	private void loadImages(){
		state.inDialog = true;
		state.inBattle = true; 
		// The HP trail starts at full bar length, so no trail shows on the first frame.
		hpBarWidth = maxHp;
		selectorSprite = new Sprite("/action/xuanzekuang.sprite", "/action/xuanzekuang.png");
		// This second selector is built from selectorSprite and marks the name slot being filled,
		// not the grid cell.
		selectorGlow = new Sprite(selectorSprite);
		// The fairy sprite sits bottom-left and is painted only while the player has control and
		// no menu is up.
		fairySprite = new Sprite("/action/ling.sprite", "/action/ling.png"); fairySprite.setX(16); fairySprite.setY(306);
		gemImages = new Image[2];
		numberImages = new Image[10];
		menuButtons = new Image[6];
		plusIcons = new Image[2];
		minusIcons = new Image[2];
		arrowImages = new Image[4];
		attributeIcons = new Image[4];
		menuIcons = new Image[8];
		guideImages = new Image[5];
		generalNameX = new Image[28];
		generalNameY = new Image[35];
		frameImages = new Image[6];
		titleImages = new Image[4];
		armorImages = new Image[8];
		categoryIcons = new Image[3];
		barBackgrounds = new Image[4];
		skillIcons = new Image[4];
		weaponLevelImages = new Image[4];
		armorLevelImages = new Image[8];
		skillImages = new Image[5];
		menuTitleImages = new Image[6];
		equipIcons = new Image[3];
		tierImages = new Image[2];
		soundIcons = new Image[2];
		faceImages = new Image[8];
		portraitImages = new Image[7];
		bigFrameImages = new Image[6];
		try {
			shopImage = Image.createImage("/word/shangcheng.png");
			portraitImages[0] = Image.createImage("/playerIcon/touxiang1.png");
			portraitImages[1] = Image.createImage("/playerIcon/zhidao.png");
			faceImages[0] = Image.createImage("/fame/biaohan.png");
			faceImages[1] = Image.createImage("/fame/zhuling.png");
			faceImages[2] = Image.createImage("/fame/xuchu.png");
			faceImages[3] = Image.createImage("/fame/shibing.png");
			faceImages[4] = Image.createImage("/fame/xiahouyuan.png");
			faceImages[5] = Image.createImage("/fame/wanglang.png");
			faceImages[6] = Image.createImage("/fame/simayi.png");
			faceImages[7] = Image.createImage("/fame/caocao.png");
			tierImages[1] = Image.createImage("/item/lvdian.png");
			tierImages[0] = Image.createImage("/item/hongdian.png");
			skipImage = Image.createImage("/word/tiaoguo.png");
			backgroundImage = Image.createImage("/logo/dabeijing.png");
			addMeritImage = Image.createImage("/word/zengjiagongxun.png");
			enterGameImage = Image.createImage("/word/jinruwenzi.png");
			statusPanel = Image.createImage("/system/zhuangtai.png");
			hpBarImage = Image.createImage("/system/xuetiao4.png");
			mpBarImage = Image.createImage("/system/xuetiao5.png");
			expBarImage = Image.createImage("/system/xuetiao6.png");
			titleBadge = Image.createImage("/system/chenghao.png");
			createCharImage = Image.createImage("/word/chuangjianjiaose.png");
			remainPointsImage = Image.createImage("/word/shengyudianshu.png");
			nameLabelImage = Image.createImage("/word/jiaosemingcheng.png");
			adjustLabelImage = Image.createImage("/word/nenglitiaozheng.png");
			textImage = Image.createImage("/word/wenzi1.png");
			costLabelImage = Image.createImage("/word/suoxugongxun.png");
			boxImage = Image.createImage("/system/xiaokuang.png");
			equipIcons[0] = Image.createImage("/word/zhuangbeilan1.png");
			equipIcons[1] = Image.createImage("/word/zhuangbeilan2.png");
			equipIcons[2] = Image.createImage("/word/shuji.png");
			gemImages[0] = Image.createImage("/prop/hong.png");
			gemImages[1] = Image.createImage("/prop/lan.png");
			soundIcons[0] = Image.createImage("/logo/shengyin3.png");
			soundIcons[1] = Image.createImage("/logo/shengyin4.png");
			divider = Image.createImage("/system/changtiao.png");
			confirmImage = Image.createImage("/word/ji.png");
			// Each progress tick follows a 2 ms pause. An interrupt is swallowed, so the count
			// always advances by the full 7.
			for (int idx = 0; idx < 7; idx++) {
				try {
					Thread.sleep(2L);
				} catch (InterruptedException ex) {}
				state.progress++;
			}
			menuIcons[0] = Image.createImage("/item/kuaijiecaidan.png");
			menuIcons[1] = Image.createImage("/item/jixuyouxi.png");
			menuIcons[2] = Image.createImage("/item/renwumubiao.png");
			menuIcons[3] = Image.createImage("/item/jinsheng.png");
			menuIcons[4] = Image.createImage("/item/jiaosezhuangtai.png");
			menuIcons[5] = Image.createImage("/word/wujiangji.png");
			menuIcons[6] = Image.createImage("/item/shengyin.png");
			menuIcons[7] = Image.createImage("/item/fanhuizhucaidan.png");
			attributeIcons[0] = Image.createImage("/word/tili.png");
			attributeIcons[1] = Image.createImage("/word/jili.png");
			attributeIcons[2] = Image.createImage("/word/gongjili.png");
			attributeIcons[3] = Image.createImage("/word/fangyuli.png");
			titleImages[0] = Image.createImage("/word/renwu.png");
			titleImages[1] = Image.createImage("/word/shengji.png");
			titleImages[2] = Image.createImage("/word/zhuangtai.png");
			titleImages[3] = Image.createImage("/word/wujiangjida.png");
			skillIcons[0] = Image.createImage("/word/tishengguanzhi.png");
			skillIcons[1] = Image.createImage("/word/wuqishengji.png");
			skillIcons[2] = Image.createImage("/word/zhanjiashengji.png");
			skillIcons[3] = Image.createImage("/word/xuexijineng.png");
			lvLabel1 = Image.createImage("/word/changzi1.png");
			lvLabel2 = Image.createImage("/word/changzi2.png");
			nameImage = Image.createImage("/system/xingming.png");
			avatarImage = Image.createImage("/playerIcon/touxiang.png");
			for (int idx = 0; idx < 3; idx++) {
				try {
					Thread.sleep(20L);
				} catch (InterruptedException ex) {}
				state.progress++;
			}
			// Surname images xing_1 to xing_28 fill indices 0 to 27, and given-name images ming_1
			// to ming_35 fill 0 to 34. The grids drawn by drawFramedPanel and the decoders
			// pickSurname and pickGivenName depend on these sizes: 4 and 5 rows of 7.
			for (int idx = 0; idx < generalNameX.length; idx++) {
				generalNameX[idx] = Image.createImage(new StringBuffer("/name/xing_").append(idx + 1).append(".png").toString());
			}
			for (int idx = 0; idx < generalNameY.length; idx++) {
				generalNameY[idx] = Image.createImage(new StringBuffer("/name/ming_").append(idx + 1).append(".png").toString());
			}
			// numberImages[i] is the picture drawn for digit i by the number helpers, so file n1
			// sits at index 0.
			for (int idx = 0; idx < 10; idx++) {
				numberImages[idx] = Image.createImage(new StringBuffer("/number/n").append(idx + 1).append(".png").toString());
			}
			for (int idx = 0; idx < 5; idx++) {
				guideImages[idx] = Image.createImage(new StringBuffer("/guide/daohang").append(idx + 1).append(".png").toString());
			}
			for (int idx = 0; idx < frameImages.length; idx++) {
				frameImages[idx] = Image.createImage(new StringBuffer("/lingjian/jiao").append(idx + 1).append(".png").toString());
			}
			for (int idx = 0; idx < armorImages.length; idx++) {
				armorImages[idx] = Image.createImage(new StringBuffer("/armor/kuijia").append(idx + 1).append(".png").toString());
			}
			for (int idx = 0; idx < barBackgrounds.length; idx++) {
				barBackgrounds[idx] = Image.createImage(new StringBuffer("/system/kuang").append(idx + 1).append(".png").toString());
			}
			for (int idx = 0; idx < weaponLevelImages.length; idx++) {
				weaponLevelImages[idx] = Image.createImage(new StringBuffer("/weapons/lv").append(idx + 1).append(".png").toString());
			}
			for (int idx = 0; idx < armorLevelImages.length; idx++) {
				armorLevelImages[idx] = Image.createImage(new StringBuffer("/armor/kuijia").append(idx + 1).append(".png").toString());
			}
			for (int idx = 0; idx < skillImages.length; idx++) {
				skillImages[idx] = Image.createImage(new StringBuffer("/skill/").append(idx + 1).append(".png").toString());
			}
			for (int idx = 0; idx < bigFrameImages.length; idx++) {
				bigFrameImages[idx] = Image.createImage(new StringBuffer("/system/dakuang").append(idx + 1).append(".png").toString());
			}
			arrowImage = Image.createImage("/guide/jinru.png");
			helmetImage = Image.createImage("/fame/toukui.png");
			armorBackground = Image.createImage("/armor/kuijiabeijing.png");
			menuTitleImages[0] = Image.createImage("/word/muqianguanzhi.png");
			menuTitleImages[1] = Image.createImage("/word/xinrenguanzhi.png");
			menuTitleImages[2] = Image.createImage("/word/muqianwuqi.png");
			menuTitleImages[3] = Image.createImage("/word/shengjiwuqi.png");
			menuTitleImages[4] = Image.createImage("/word/muqiankaijia.png");
			menuTitleImages[5] = Image.createImage("/word/shengjikaijia.png");
			menuButtons[0] = Image.createImage("/system/anjian1.png");
			menuButtons[1] = Image.createImage("/system/anjian2.png");
			menuButtons[2] = Image.createImage("/word/wenzi2.png");
			menuButtons[3] = Image.createImage("/word/wenzi5.png");
			menuButtons[4] = Image.createImage("/word/wenzi3.png");
			menuButtons[5] = Image.createImage("/word/wenzi4.png");
			plusIcons[0] = Image.createImage("/system/fuhao1.png");
			plusIcons[1] = Image.createImage("/system/fuhao2.png");
			minusIcons[0] = Image.createImage("/system/fuhao3.png");
			minusIcons[1] = Image.createImage("/system/fuhao4.png");
			arrowImages[0] = Image.createImage("/system/jiantou1.png");
			arrowImages[1] = Image.createImage("/system/jiantou2.png");
			arrowImages[2] = Image.createImage("/system/jiantou3.png");
			arrowImages[3] = Image.createImage("/system/jiantou4.png");
			frameImage = Image.createImage("/system/kuangzi.png");
			categoryIcons[0] = Image.createImage("/word/guanzhi.png");
			categoryIcons[1] = Image.createImage("/word/wuqi.png");
			categoryIcons[2] = Image.createImage("/word/zhanjia.png");
			panelImage = Image.createImage("/fame/zhujiaokuang.png");
		} catch (IOException iOException) {}
		// The stage controller is created after every load above, receiving both the canvas and
		// this screen.
		stageView = new StageController(state, this);
		for (int idx = 0; idx < 2; idx++) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException ex) {}
			state.progress++;
		}
		// Loading is over: inBattle drops back to false and a collection is requested to reclaim
		// load-time garbage.
		state.inBattle = false;
		System.gc();
	}

	/**
	 * Draws one frame for the current subScene and advances its animations. Most state changes
	 * happen here rather than in the key handlers, which only set flags. Image anchors are MIDP
	 * Graphics constants: 20 top-left, 3 centred, 36 bottom-left, 40 bottom-right, 24 top-right,
	 * 33 bottom-centre, 65 baseline-centre, 68 baseline-left and 10 right-centre.
	 */
	public final void paint(Graphics graphics) {
		switch (state.subScene) {
		case -2:
			// panelY climbs to 80 in 5 px steps. textScrollY is not passed to the text here and
			// only times the scene. Falling 2 per frame from 270, it passes -240 on frame 256 (270
			// - 2 * 256 = -242), and the intro then ends by itself.
			if (panelY < 80) {
				panelY += 5;
			}
			textScrollY -= 2;
			graphics.drawImage(backgroundImage, 0, 0, 20);
			// A brown band from y 80 to 240 holds the text, clipped to the band. The clip is reset
			// to the full 240 x 320 screen before the dividers and the skip label are drawn.
			graphics.setColor(66, 51, 49);
			graphics.fillRect(0, 80, 240, 160);
			graphics.setColor(-1);
			graphics.setClip(0, 80, 240, 160);
			state.drawWrappedText(graphics, 30, 10, 2, 90, 18, 230, graphics.getFont(), introStory);
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(divider, 0, 80, 36);
			graphics.drawImage(divider, 0, 240, 20);
			graphics.drawImage(skipImage, 240, 320, 40);
			if (textScrollY < -240) {
				exitRequested = true;
			}
			// Leaving the intro, whether by timer or by -7, goes to character creation on subScene
			// -1 with menu music. panelY 320 parks the band below the screen for the next story.
			if (exitRequested) {
				state.boxWidth = 20;
				state.boxHeight = 20;
				panelY = 320;
				exitRequested = false;
				menuTab = 0;
				state.subScene = -1;
				state.stopMusic();
				state.playMusic("sound/menu");
				if (state.musicOn) {
					state.resumeMusic();
					return;
				}
			}
			break;
		case -1:
			// On the creation screen everything is redrawn each frame from remainingPoints,
			// statValues, the chosen name images and the prompt flags.
			if (!prologueStarted) {
				graphics.drawImage(backgroundImage, 0, 0, 20);
				// This moves state.cursorY to the row of menuTab: 121 for the name row, then 170,
				// 190, 210 and 230 for the four stats.
				updateCursor(state.subScene);
				graphics.drawImage(frameImage, 120, 160, 3);
				graphics.drawImage(createCharImage, 60, 62, 3);
				graphics.drawImage(remainPointsImage, 120, 260, 3);
				drawNumberRight(graphics, numberImages, remainingPoints, 155, 262, 7);

				// Soft-key labels: buttons 2 and 3 on the main view. With the grid open, button 5
				// goes on the left, and the right shows 4 once the grid in use already holds a
				// pick, else 3.
				if (!statusScreenOpen) {
					graphics.drawImage(menuButtons[0], 0, 320, 36);
					graphics.drawImage(menuButtons[1], 240, 320, 40);
					graphics.drawImage(menuButtons[2], 0, 320, 36);
					graphics.drawImage(menuButtons[3], 240, 320, 40);
				} else {
					graphics.drawImage(menuButtons[0], 0, 320, 36);
					graphics.drawImage(menuButtons[1], 240, 320, 40);
					graphics.drawImage(menuButtons[5], 0, 320, 36);
					if (showingRoster || selectedGeneralImage == null) {
						if (!showingRoster) {
							graphics.drawImage(menuButtons[3], 240, 320, 40);
						} else if (selectedGeneralImage2 == null) {
							graphics.drawImage(menuButtons[3], 240, 320, 40);
						} else {
							graphics.drawImage(menuButtons[4], 240, 320, 40);
						}
					} else {
						graphics.drawImage(menuButtons[4], 240, 320, 40);
					}
				}

				graphics.drawImage(nameLabelImage, 120, 105, 3);
				graphics.drawImage(nameImage, 120, 121, 3);
				if (selectedGeneralImage != null)
					graphics.drawImage(selectedGeneralImage, 98, 121, 3);
				if (selectedGeneralImage2 != null)
					graphics.drawImage(selectedGeneralImage2, 146, 121, 3);
				if (selectedGeneralImage3 != null)
					graphics.drawImage(selectedGeneralImage3, 160, 121, 3);
				// With the grid open, the stat rows are replaced by a framed panel, and
				// drawFramedPanel draws the name grid inside it.
				if (statusScreenOpen) {
					drawFramedPanel(graphics, 120, 198, 73, 65);
				} else {
					graphics.drawImage(adjustLabelImage, 120, 153, 3);
					graphics.drawImage(barBackgrounds[0], 120, 170, 3);
					// Each stat row draws the icon right-aligned at x 112, the plus icon, the
					// value right-aligned at x 145 and the minus icon. statFlags pick the pressed
					// variant of each icon.
					graphics.drawImage(attributeIcons[0], 112, 170, 10);
					graphics.drawImage(plusIcons[statFlagsA[0]], 120, 170, 3);
					graphics.drawImage(minusIcons[statFlagsB[0]], 160, 170, 3);
					drawNumberRight(graphics, numberImages, statValues[0], 145, 171, 7);
					graphics.drawImage(barBackgrounds[0], 120, 190, 3);
					graphics.drawImage(attributeIcons[1], 112, 190, 10);
					graphics.drawImage(plusIcons[statFlagsA[1]], 120, 190, 3);
					graphics.drawImage(minusIcons[statFlagsB[1]], 160, 190, 3);
					drawNumberRight(graphics, numberImages, statValues[1], 145, 191, 7);
					graphics.drawImage(barBackgrounds[0], 120, 210, 3);
					graphics.drawImage(attributeIcons[2], 112, 210, 10);
					graphics.drawImage(plusIcons[statFlagsA[2]], 120, 210, 3);
					graphics.drawImage(minusIcons[statFlagsB[2]], 160, 210, 3);
					drawNumberRight(graphics, numberImages, statValues[2], 145, 211, 7);
					graphics.drawImage(barBackgrounds[0], 120, 230, 3);
					graphics.drawImage(attributeIcons[3], 112, 230, 10);
					graphics.drawImage(plusIcons[statFlagsA[3]], 120, 230, 3);
					graphics.drawImage(minusIcons[statFlagsB[3]], 160, 230, 3);
					drawNumberRight(graphics, numberImages, statValues[3], 145, 231, 7);
				}

				// blinkOn flips every 14 frames, and the enter-game label is drawn only while it
				// is off.
				if (state.frameCount % 14 == 0) {
					blinkOn = !blinkOn;
				}
				if (!blinkOn) {
					graphics.drawImage(enterGameImage, 120, 295, 3);
				}
				state.drawArrows(graphics, state.cursorX, state.cursorY, 70, 0, state.arrowImages);
				graphics.setColor(16777215);
				// The name prompt grows its half height by 10 to 50 and its half width by 15 to
				// 90. Its text first shows on the 7th frame, when the width reaches 90. Any key
				// then closes the prompt and zeroes both sizes.
				if (nameEntryOpen) {
					drawFramedPanel(graphics, 120, 160, panelWidth, panelHeight);
					if (panelHeight < 50) {
						panelHeight += 10;
					}
					if (panelWidth < 90) {
						panelWidth += 15;
					} else {
						graphics.setColor(255, 240, 48);
						graphics.drawString("\u8bf7\u8f93\u5165\u60a8\u7684\u59d3\u540d!", 120, 150, 65);
						graphics.drawString("\u8bf7\u5c06\u5269\u4f59\u70b9\u6570\u589e\u52a0\u5b8c\u6bd5!", 120, 180, 65);
					}
				}
				if (exitPromptOpen) {
					drawExitPrompt(graphics);
				}
				// holding a key repeats the stat change after a short delay
				if (timerStarted || secondaryTimer) {
					idleTimer++;
				}
				// After more than 10 frames held the change repeats every frame until handleKeyRelease
				// clears the timers.
				if (idleTimer > 10) {
					timeoutReached = true;
				}
				if (timeoutReached && timerStarted) {
					increaseStat();
				} else if (timeoutReached && secondaryTimer) {
					decreaseStat(10);
				}
				return;
			}

			// The prologue runs after creation is confirmed. It has the same layout and timing as
			// the intro, but ending it starts the first stage.
			if (panelY < 80) {
				panelY += 5;
			}
			textScrollY -= 2;
			graphics.drawImage(backgroundImage, 0, 0, 20);
			graphics.setColor(66, 51, 49);
			graphics.fillRect(0, 80, 240, 160);
			graphics.setColor(-1);
			graphics.setClip(0, 80, 240, 160);
			state.drawWrappedText(graphics, 30, 10, 2, 90, 18, 230, graphics.getFont(), prologueStory);
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(divider, 0, 80, 36);
			graphics.drawImage(divider, 0, 240, 20);
			graphics.drawImage(skipImage, 240, 320, 40);
			if (textScrollY < -240) {
				exitRequested = true;
			}
			if (exitRequested) {
				exitRequested = false;
				state.subScene = 0;
				panelY = 320;
				state.stopMusic();
				// The unsigned shift clears the sign bit, so % 3 + 1 always picks track 1, 2 or 3.
				// For example, a raw value of -7 shifts to 2147483644, and 2147483644 % 3 + 1 = 2.
				int pick = (state.random.nextInt() >>> 1) % 3 + 1;
				state.playMusic(new StringBuffer("sound/attack_").append(pick).toString());
				// The creation results go into state.stats: the four stats, 0 in slots 4 and 5
				// (slots that statAdjustKeyPressed later fills with weapon and armor level) and
				// the leftover points in slot 6. Slot 6 is 0 here, because the prologue can only
				// start with no points left. Slots 7 to 12 get fixed starting values.
				state.stats[0] = statValues[0];
				state.stats[1] = statValues[1];
				state.stats[2] = statValues[2];
				state.stats[3] = statValues[3];
				state.stats[4] = 0;
				state.stats[5] = 0;
				state.stats[6] = remainingPoints;
				state.stats[7] = 10;
				state.stats[8] = 10;
				state.stats[9] = 0;
				state.stats[10] = 0;
				state.stats[11] = 0;
				state.stats[12] = 1;
				// The creation images are dropped before the stage images load, and inDialog and
				// inBattle are raised again for that load.
				releaseImages();
				state.loadScreenImages();
				state.inDialog = true;
				state.inBattle = true;
				return;
			}
			break;
		case 0:
			// While a pause sub-page is open, this keeps the page flags on for tabs 2 and 4, so
			// updateCursor picks that page's row layout.
			if (skillMenuOpen) {
				switch (menuTab) {
				case 2:
					skillChoiceMade = true;
					break;
				case 4:
					skillOptionSelected = true;
					break;
				default:
					break;
				}
			}

			// Stage drawing is skipped while state.inDialog is set. The HUD further down is drawn
			// either way.
			if (!state.inDialog) {
				switch (state.level) {
				case 1:
					stageView.drawStage1(graphics);
					state.drawBackground(graphics);
					// The level 1 tutorial follows state.storyIndex. Step 0 shows the intro dialog
					// with four direction hints around the hero, step 1 the walk-in with one hint
					// above him, and step 2 the scripted dash once guardReached is set.
					switch (state.storyIndex) {
					case 0:
						drawTutorialDialog(graphics);
						if (playerControlEnabled) {
							// The four hints bob with state.shakeOffset, with opposite hints
							// moving in opposite directions.
							graphics.drawImage(guideImages[0], hero.getX() - 40 + state.shakeOffset, hero.getY(), 3);
							graphics.drawImage(guideImages[1], hero.getX() + 40 - state.shakeOffset, hero.getY(), 3);
							graphics.drawImage(guideImages[2], hero.getX(), hero.getY() - 40 + state.shakeOffset, 3);
							graphics.drawImage(guideImages[3], hero.getX(), hero.getY() + 40 - state.shakeOffset, 3);
						}
						break;
					case 1:
						walkIn();
						if (energy <= 0) {
							drawTutorialDialog(graphics);
						}
						if (playerControlEnabled) {
							graphics.drawImage(guideImages[4], hero.getX(), hero.getY() - 40 + state.shakeOffset, 3);
						}
						break;
					case 2:
						if (guardReached) {
							// The dash moves 4 px left per frame while dashFrames counts down from
							// 75, covering 300 px. It then waits 40 frames, and then moves 4 px
							// right until dashFrames climbs back to 60, covering 240 px. scrollX
							// moves with the hero and ends 60 px lower. Control is then handed to
							// the player.
							if (dashFrames > 0 && !dashFlag) {
								dashFrames--;
								hero.moveBy(-4, 0);
								scrollX -= 4;
							} else if (dashWaitFrames < 40) {
								dashWaitFrames++;
								dashFlag = true;
							} else if (dashFrames < 60) {
								dashFrames++;
								hero.moveBy(4, 0);
								scrollX += 4;
							} else {
								playerControlEnabled = true;
							}
						}
						drawTutorialDialog(graphics);
						break;
					default:
						break;
					}
					// The go arrow follows the scrolled world; scrollX is never positive, so
					// the arrow drifts right as the view scrolls.
					if (selectionCounter >= 4) {
						graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					}
					break;
				case 2:
					stageView.drawStage2(graphics);
					walkIn();
					if (energy <= 0) {
						drawTutorialDialog(graphics);
					}
					graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					break;
				case 3:
					stageView.drawStage3(graphics);
					state.drawBackground(graphics);
					walkIn();
					// Levels 3, 4, 7, 11, 16, 19 and 23 wait for the walk-in to end (energy at or
					// below 0) and for stageComplete before raising the dialog band.
					if (energy <= 0 && stageComplete) {
						drawStageDialog(graphics);
					}
					// On level 3 the go arrow shows only once the first monster slot has been
					// emptied.
					if (monsters[0] == null) {
						graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					}
					break;
				case 4:
					stageView.drawStage4(graphics);
					state.drawBackground(graphics);
					walkIn();
					if (energy <= 0 && stageComplete) {
						drawStageDialog(graphics);
					}
					break;
				case 5:
					stageView.drawStage5(graphics);
					// The chapter title shows for levels 5, 8, 9, 12, 13, 17, 20 and 21; in a boss
					// stage it is skipped on 5, 9, 13 and 20. For 40 frames the panel grows its
					// half width by 10 to 70 and its half height by 5 to 40, and the title appears
					// on the 8th frame. The panel then shrinks, and the stage dialog may open.
					if (!bossStage) {
						frameCounter++;
						if (frameCounter < 40) {
							drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
							if (chapterHeight < 40) {
								chapterHeight += 5;
							}
							if (chapterWidth < 70) {
								chapterWidth += 10;
							} else {
								graphics.setColor(255, 240, 48);
								graphics.drawString("\u7b2c\u4e00\u7ae0", 120, 150, 65);
								graphics.drawString("\u52c7\u593a\u74e6\u53e3\u5173", 120, 175, 65);
							}
						} else {
							// While shrinking, the panel is drawn only while its half width is
							// above 0. It therefore disappears after 7 frames, one frame before
							// its half height reaches 0.
							if (chapterHeight > 0) {
								chapterHeight -= 5;
							}
							if (chapterWidth > 0) {
								drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
								chapterWidth -= 10;
							}
						}
						if (stageComplete && frameCounter >= 40) {
							drawStageDialog(graphics);
						}
					}
					graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					break;
				case 6:
					stageView.drawStage6(graphics);
					if (stageComplete) {
						drawStageDialog(graphics);
					}
					graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					break;
				case 7:
					walkIn();
					stageView.drawStage7(graphics);
					if (energy <= 0 && stageComplete) {
						drawStageDialog(graphics);
					}
					break;
				case 8:
					stageView.drawStage8(graphics);
					frameCounter++;
					if (frameCounter < 40) {
						drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
						if (chapterHeight < 40) {
							chapterHeight += 5;
						}
						if (chapterWidth < 70) {
							chapterWidth += 10;
						} else {
							graphics.setColor(255, 240, 48);
							graphics.drawString("\u7b2c\u4e8c\u7ae0", 120, 150, 65);
							graphics.drawString("\u6b7b\u5b88\u846d\u840c\u5173", 120, 175, 65);
						}
					} else {
						if (chapterHeight > 0) {
							chapterHeight -= 5;
						}
						if (chapterWidth > 0) {
							drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
							chapterWidth -= 10;
						}
					}
					if (stageComplete && frameCounter >= 40) {
						drawStageDialog(graphics);
					}
					break;
				case 9:
					stageView.drawStage9(graphics);
					if (!bossStage) {
						frameCounter++;
						if (frameCounter < 40) {
							drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
							if (chapterHeight < 40) {
								chapterHeight += 5;
							}
							if (chapterWidth < 70) {
								chapterWidth += 10;
							} else {
								graphics.setColor(255, 240, 48);
								graphics.drawString("\u7b2c\u4e09\u7ae0", 120, 150, 65);
								graphics.drawString("\u6c49\u4e2d\u4e89\u593a\u6218", 120, 175, 65);
							}
						} else {
							if (chapterHeight > 0) {
								chapterHeight -= 5;
							}
							if (chapterWidth > 0) {
								drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
								chapterWidth -= 10;
							}
						}
						if (stageComplete && frameCounter >= 40) {
							drawStageDialog(graphics);
						}
					}
					graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					break;
				case 10:
					stageView.drawStage10(graphics);
					graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					break;
				case 11:
					walkIn();
					stageView.drawStage11(graphics);
					if (energy <= 0 && stageComplete) {
						drawStageDialog(graphics);
					}
					break;
				case 12:
					stageView.drawStage12(graphics);
					frameCounter++;
					if (frameCounter < 40) {
						drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
						if (chapterHeight < 40) {
							chapterHeight += 5;
						}
						if (chapterWidth < 70) {
							chapterWidth += 10;
						} else {
							graphics.setColor(255, 240, 48);
							graphics.drawString("\u7b2c\u56db\u7ae0", 120, 150, 65);
							graphics.drawString("\u575a\u5b88\u9633\u5e73\u5173", 120, 175, 65);
						}
					} else {
						if (chapterHeight > 0) {
							chapterHeight -= 5;
						}
						if (chapterWidth > 0) {
							drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
							chapterWidth -= 10;
						}
					}
					if (stageComplete && frameCounter >= 40) {
						drawStageDialog(graphics);
					}
					break;
				case 13:
					stageView.drawStage13(graphics);
					if (!bossStage) {
						frameCounter++;
						if (frameCounter < 40) {
							drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
							if (chapterHeight < 40) {
								chapterHeight += 5;
							}
							if (chapterWidth < 70) {
								chapterWidth += 10;
							} else {
								graphics.setColor(255, 240, 48);
								graphics.drawString("\u7b2c\u4e94\u7ae0", 120, 150, 65);
								graphics.drawString("\u594b\u6218\u5929\u6c34", 120, 175, 65);
							}
						} else {
							if (chapterHeight > 0) {
								chapterHeight -= 5;
							}
							if (chapterWidth > 0) {
								drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
								chapterWidth -= 10;
							}
						}
						if (stageComplete && frameCounter >= 40) {
							drawStageDialog(graphics);
						}
					}
					graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					break;
				case 14:
					stageView.drawStage14(graphics);
					// Level 14 shows the go arrow only after the guard boss is beaten.
					if (guard.defeated) {
						graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					}
					break;
				case 15:
					stageView.drawStage15(graphics);
					graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					break;
				case 16:
					walkIn();
					stageView.drawStage16(graphics);
					if (energy <= 0 && stageComplete) {
						drawStageDialog(graphics);
					}
					break;
				case 17:
					stageView.drawStage17(graphics);
					frameCounter++;
					if (frameCounter < 40) {
						drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
						if (chapterHeight < 40) {
							chapterHeight += 5;
						}
						if (chapterWidth < 70) {
							chapterWidth += 10;
						} else {
							graphics.setColor(255, 240, 48);
							graphics.drawString("\u7b2c\u516d\u7ae0", 120, 150, 65);
							graphics.drawString("\u93d6\u6218\u957f\u5b89", 120, 175, 65);
						}
					} else {
						if (chapterHeight > 0) {
							chapterHeight -= 5;
						}
						if (chapterWidth > 0) {
							drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
							chapterWidth -= 10;
						}
					}
					if (stageComplete && frameCounter >= 40) {
						drawStageDialog(graphics);
					}
					graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					break;
				case 18:
					stageView.drawStage18(graphics);
					graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					break;
				case 19:
					walkIn();
					stageView.drawStage19(graphics);
					if (energy <= 0 && stageComplete) {
						drawStageDialog(graphics);
					}
					break;
				case 20:
					stageView.drawStage20(graphics);
					if (!bossStage) {
						frameCounter++;
						if (frameCounter < 40) {
							drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
							if (chapterHeight < 40) {
								chapterHeight += 5;
							}
							if (chapterWidth < 70) {
								chapterWidth += 10;
							} else {
								graphics.setColor(255, 240, 48);
								graphics.drawString("\u7b2c\u4e03\u7ae0", 120, 150, 65);
								graphics.drawString("\u6f7c\u5173\u751f\u6b7b\u6218", 120, 175, 65);
							}
						} else {
							if (chapterHeight > 0) {
								chapterHeight -= 5;
							}
							if (chapterWidth > 0) {
								drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
								chapterWidth -= 10;
							}
						}
						if (stageComplete && frameCounter >= 40) {
							drawStageDialog(graphics);
						}
					}
					break;
				case 21:
					stageView.drawStage21(graphics);
					frameCounter++;
					if (frameCounter < 40) {
						drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
						if (chapterHeight < 40) {
							chapterHeight += 5;
						}
						if (chapterWidth < 70) {
							chapterWidth += 10;
						} else {
							graphics.setColor(255, 240, 48);
							graphics.drawString("\u7b2c\u516b\u7ae0", 120, 150, 65);
							graphics.drawString("\u6d1b\u9633\u51b3\u6218", 120, 175, 65);
						}
					} else {
						if (chapterHeight > 0) {
							chapterHeight -= 5;
						}
						if (chapterWidth > 0) {
							drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
							chapterWidth -= 10;
						}
					}
					if (stageComplete && frameCounter >= 40) {
						drawStageDialog(graphics);
					}
					graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					break;
				case 22:
					stageView.drawStage22(graphics);
					graphics.drawImage(arrowImage, -scrollOffset + scrollX + 210 + state.shakeOffset, 160, 3);
					break;
				case 23:
					walkIn();
					stageView.drawStage23(graphics);
					if (energy <= 0 && stageComplete) {
						drawStageDialog(graphics);
					}
					break;
				default:
					break;
				}
				// A full white fill hides the stage while fog is on, unless the hero is in state
				// 8.
				if (fogEnabled && hero.getHeroState() != 8) {
					graphics.setColor(-1);
					graphics.fillRect(0, 0, 240, 320);
				}
			}

			// The enemy-attack shake is updated before the hero moves. Hero movement is skipped
			// while the pause menu is up or while the hero cannot act.
			updateHitShake();
			if (!state.inMenuAction && hero.canAct()) {
				hero.updateMovement();
			}
			// scrollX is clamped to at most 0 so the view never scrolls past the stage start.
			if (scrollX > 0) {
				scrollX = 0;
			}
			// HUD: the status panel, the avatar, two item gems whose counts come from
			// drawItemCount, and the gold amount left-aligned from x 86.
			graphics.drawImage(statusPanel, 0, 0, 20);
			graphics.drawImage(avatarImage, 4, 4, 20);
			graphics.drawImage(gemImages[0], 165, 4, 20);
			graphics.drawImage(gemImages[1], 204, 4, 20);
			graphics.drawImage(titleBadge, 176, 31, 3);
			drawItemCount(graphics, numberImages, hero.getItemCounts()[0], 192, 30);
			graphics.drawImage(titleBadge, 215, 31, 3);
			drawItemCount(graphics, numberImages, hero.getItemCounts()[1], 231, 30);
			drawNumberLeft(graphics, numberImages, hero.getGold(), 86, 43, 7);
			// The red of the empty bars climbs 15 per frame from 90 and then falls back, clamped
			// at each end. From 90 it takes 11 steps to reach exactly 255; the 12th step gives
			// 270, which clamps to 255 and turns the pulse down.
			if (!pulseFalling) {
				barPulseRed += 15;
				if (barPulseRed > 255) {
					pulseFalling = !pulseFalling;
					barPulseRed = 255;
				}
			} else {
				barPulseRed -= 15;
				if (barPulseRed < 90) {
					pulseFalling = !pulseFalling;
					barPulseRed = 90;
				}
			}

			// Three 100 px bar backgrounds start at x 45 on y 4, 14 and 24, under the HP, MP and
			// rage bars.
			graphics.setColor(barPulseRed, 0, 0);
			graphics.fillRect(45, 4, 100, 6);
			graphics.fillRect(45, 14, 100, 6);
			graphics.fillRect(45, 24, 100, 6);
			graphics.setColor(255, 109, 21);
			// The orange trail is drawn first and the HP bar over it. After a 100 px bar drops to
			// a maxHp of 80, 20 px of trail show and shrink one pixel per frame for 20 frames.
			graphics.fillRect(45, 4, hpBarWidth, 6);
			if (hpBarWidth > maxHp) {
				hpBarWidth--;
			} else {
				hpBarWidth = maxHp;
			}
			drawBar(graphics, hpBarImage, maxHp, 4);
			drawBar(graphics, mpBarImage, maxMp, 14);
			// The third bar uses hero.getRage() directly as its length in pixels.
			drawBar(graphics, expBarImage, hero.getRage(), 24);

			// The player's name comes from the chosen character images: three across at x 10, 24
			// and 38 when a second given character exists, else two at x 17 and 31.
			if (selectedGeneralImage3 != null) {
				graphics.drawImage(selectedGeneralImage, 10, 49, 3);
				graphics.drawImage(selectedGeneralImage2, 24, 49, 3);
				graphics.drawImage(selectedGeneralImage3, 38, 49, 3);
			} else if (selectedGeneralImage != null) {
				graphics.drawImage(selectedGeneralImage, 17, 49, 3);
				graphics.drawImage(selectedGeneralImage2, 31, 49, 3);
			}

			// textImage flashes while the hero has any rage level. Here blinkOn flips every 10
			// frames.
			if (!blinkOn && hero.getRageLevel() != 0) {
				graphics.drawImage(textImage, 105, 62, 3);
			}
			if (playerControlEnabled) {
				graphics.drawImage(confirmImage, 120, 320, 33);
			}
			if (state.frameCount % 10 == 0) {
				blinkOn = !blinkOn;
			}
			// The cases fall through, so rage level 3 draws flags at y 27, 17 and 7, level 2 at y
			// 17 and 7, and level 1 only at y 7.
			switch (hero.getRageLevel()) {
			case 3:
				graphics.drawImage(state.flagImages[state.flagFrame], 155, 27, 3);
			case 2:
				graphics.drawImage(state.flagImages[state.flagFrame], 155, 17, 3);
			case 1:
				graphics.drawImage(state.flagImages[state.flagFrame], 155, 7, 3);
				break;
			default:
				break;
			}

			// In the pause menu, state.inMenu swaps in the shop page. With no sub-page open, the
			// entries are listed, and the arrow follows state.cursorY = 142 + menuTab * 20, so tab
			// 0 sits on the entry at y 143 and tab 6 on the one at y 263.
			if (state.inMenuAction && !hero.castMenuOpen) {
				if (!state.inMenu) {
					updateCursor(state.subScene);
					if (!skillMenuOpen) {
						graphics.drawImage(menuIcons[0], 120, 185, 3);
						graphics.drawImage(menuIcons[1], 120, 143, 3);
						graphics.drawImage(menuIcons[2], 120, 163, 3);
						graphics.drawImage(menuIcons[3], 120, 183, 3);
						graphics.drawImage(menuIcons[4], 120, 203, 3);
						graphics.drawImage(menuIcons[5], 120, 223, 3);
						graphics.drawImage(menuIcons[6], 110, 243, 3);
						// state.musicState minus 2 indexes a two-element array, so musicState is
						// expected to be 2 or 3 here.
						graphics.drawImage(tierImages[state.musicState - 2], 135, 243, 3);
						graphics.drawImage(menuIcons[7], 120, 263, 3);
						graphics.drawImage(menuButtons[0], 0, 320, 36);
						graphics.drawImage(menuButtons[1], 240, 320, 40);
						graphics.drawImage(menuButtons[2], 0, 320, 36);
						graphics.drawImage(menuButtons[3], 240, 320, 40);
						state.drawArrows(graphics, state.cursorX, state.cursorY, 60, 0, state.arrowImages);
					} else {
						graphics.drawImage(frameImage, 120, 180, 3);
						graphics.setColor(-1);
						// Sub-pages by menuTab: 1 the objective, 2 the upgrades (the list, or once
						// menuOpen is set the detail page and its popup), 3 the status and 4 the
						// skills.
						switch (menuTab) {
						case 1:
							graphics.drawImage(titleImages[0], 60, 83, 3);
							graphics.drawImage(menuButtons[1], 240, 320, 40);
							graphics.drawImage(menuButtons[3], 240, 320, 40);
							drawObjective(graphics);
							break;
						case 2:
							if (!menuOpen) {
								drawUpgradeMenu(graphics);
								graphics.drawImage(menuButtons[1], 240, 320, 40);
								graphics.drawImage(menuButtons[3], 240, 320, 40);
								graphics.drawImage(menuButtons[0], 0, 320, 36);
								graphics.drawImage(menuButtons[2], 0, 320, 36);
							} else {
								// Costs are recomputed every frame from the hero's current levels,
								// so a finished upgrade shows its next price at once.
								computeUpgradeCosts();
								drawUpgradeDetail(graphics);
								if (skillDone) {
									drawUpgradePopup(graphics);
								}
							}
							graphics.drawImage(titleImages[1], 60, 83, 3);
							break;
						case 3:
							graphics.drawImage(titleImages[2], 60, 83, 3);
							graphics.drawImage(categoryIcons[0], 60, 123, 3);
							graphics.setColor(255, 240, 48);
							graphics.drawString(state.rankNames[hero.getRank()], 60, 150, 65);
							graphics.drawImage(barBackgrounds[2], 116, 192, 3);
							graphics.drawImage(categoryIcons[1], 60, 183, 3);
							// Level 0 has no weapon or armor picture, so only levels 1 and up
							// index the image arrays, at level - 1.
							if (hero.getWeaponLevel() - 1 >= 0) {
								graphics.drawImage(weaponLevelImages[hero.getWeaponLevel() - 1], 116, 192, 3);
							}
							graphics.setColor(-1);
							graphics.drawString(state.weaponNames[hero.getWeaponLevel()], 60, 208, 65);
							graphics.drawImage(barBackgrounds[2], 116, 242, 3);
							graphics.drawImage(categoryIcons[2], 60, 233, 3);
							if (hero.getArmorLevel() - 1 >= 0) {
								graphics.drawImage(armorBackground, 116, 242, 3);
								graphics.drawImage(armorLevelImages[hero.getArmorLevel() - 1], 116, 242, 3);
							}
							graphics.drawString(state.armorNames[hero.getArmorLevel()], 60, 258, 65);
							graphics.drawImage(attributeIcons[0], 180, 123, 3);
							hero.drawHp(graphics, 180, 145);
							graphics.drawImage(attributeIcons[1], 180, 163, 3);
							hero.drawEnergy(graphics, 180, 185);
							graphics.drawImage(attributeIcons[2], 180, 203, 3);
							hero.drawAttack(graphics, 180, 225);
							graphics.drawImage(attributeIcons[3], 180, 243, 3);
							hero.drawDefense(graphics, 180, 265);
							graphics.drawImage(menuButtons[1], 240, 320, 40);
							graphics.drawImage(menuButtons[3], 240, 320, 40);
							break;
						case 4:
							graphics.drawImage(titleImages[3], 60, 83, 3);
							hero.drawSkillInfo(graphics, skillImages, optionIndex);
							state.drawArrows(graphics, 45, state.cursorY - 3, 60, 2, state.arrowImages);
							graphics.drawImage(menuButtons[1], 240, 320, 40);
							graphics.drawImage(menuButtons[3], 240, 320, 40);
							break;
						default:
							break;
						}
						// The tab arrows beside the title show only while no detail page is open.
						if (!menuOpen) {
							state.drawArrows(graphics, 58, 83, 35, 0, arrowImages);
						}
					}
				} else {
					drawShopPanel(graphics);
				}
			} else if (hero.castMenuOpen) {
				hero.renderCastMenu(graphics);
			} else {
				// the rage flag swings between its three frames
				if (state.flagFrame <= 0) {
					blinkPhase = !blinkPhase;
				} else if (blinkPhase && state.frameCount % 3 == 0) {
					state.flagFrame--;
				}
				if (state.flagFrame >= 2) {
					blinkPhase = !blinkPhase;
				} else if (!blinkPhase && state.frameCount % 3 == 0) {
					state.flagFrame++;
				}
			}
			// While the player has control and no menu is up, the fairy animates bottom-left and
			// the shop label sits bottom-right.
			if (!state.inMenuAction && playerControlEnabled) {
				fairySprite.paint(graphics);
				fairySprite.nextFrame();
				graphics.drawImage(shopImage, 240, 320, 40);
			}

			stageView.drawEndingScreen(graphics);
			// While the hero is dying, drawDeathFade closes the bars. Otherwise any leftover bars
			// open by 10 px per frame until they are gone.
			if (hero != null) {
				if (hero.isDying()) {
					drawDeathFade(graphics);
				} else if (letterboxHeight > 0) {
					letterboxHeight -= 10;
					graphics.setColor(66, 51, 49);
					graphics.fillRect(0, 0, 240, letterboxHeight);
					graphics.fillRect(0, 320 - letterboxHeight, 240, letterboxHeight);
				}
			}

			// Boss-end checks by level. Once the boss is down, chapterTransit is raised so -7 can
			// skip. After more than 15 of the boss's death frames, control is removed and
			// drawStageClear runs each frame until it finishes the stage.
			switch (state.level) {
			case 4:
				// Level 4 checks in another order: the stage clear starts once the minion's
				// spinCounter passes 15, and the frame ends here until an exit is requested.
				if (minion != null && minion.dead) {
					if (minion.spinCounter > 15) {
						playerControlEnabled = false;
						drawStageClear(graphics);
					}
					if (!exitRequested) {
						chapterTransit = true;
						return;
					}
				}
				break;
			case 7:
				if (guard != null && guard.defeated) {
					if (!exitRequested) {
						chapterTransit = true;
					}
					if (guard.deathFrames > 15) {
						playerControlEnabled = false;
						drawStageClear(graphics);
						return;
					}
				}
				break;
			case 11:
				if (guard != null && guard.defeated) {
					if (!exitRequested) {
						chapterTransit = true;
					}
					if (guard.deathFrames > 15) {
						playerControlEnabled = false;
						drawStageClear(graphics);
						return;
					}
				}
				break;
			case 16:
				if (officer != null && officer.dead) {
					if (!exitRequested) {
						chapterTransit = true;
					}
					if (officer.counter > 15) {
						playerControlEnabled = false;
						drawStageClear(graphics);
						return;
					}
				}
				break;
			case 19:
				if (officer != null && officer.dead) {
					if (!exitRequested) {
						chapterTransit = true;
					}
					if (officer.counter > 15) {
						playerControlEnabled = false;
						drawStageClear(graphics);
						return;
					}
				}
				break;
			case 23:
				if (warlord != null) {
					// the final boss rises again in its last form after a fade
					if (warlord.dead && !warlord.stillMode) {
						// The revival runs in three phases. First, the bars close 5 px per frame
						// up to 160 (32 frames). Next, the other bosses are dropped and the bars
						// open 10 px per frame (16 frames). Last, the boss gets new stats and
						// sprites, stillMode is set so this block never runs again, and story 24
						// begins.
						graphics.setColor(66, 51, 49);
						graphics.fillRect(0, 0, 240, cutsceneCounter);
						graphics.fillRect(0, 320 - cutsceneCounter, 240, cutsceneCounter);
						if (cutsceneCounter < 160 && !bossRemoved) {
							cutsceneCounter += 5;
							return;
						}
						if (cutsceneCounter > 0) {
							minion = null;
							guard = null;
							officer = null;
							bossRemoved = true;
							cutsceneCounter -= 10;
							return;
						}
						hero.setY(20);
						hero.setX(220);
						warlord.bodySprite.setX(220);
						warlord.bodySprite.setY(200);
						warlord.health = 50000;
						warlord.maxHealth = warlord.health;
						warlord.attackDamage = 500;
						warlord.horizontalSpeed = 4;
						warlord.verticalSpeed = 3;
						warlord.barWidth = 182;
						warlord.dead = false;
						warlord.defeatHandled = false;
						warlord.stillMode = true;
						warlord.bodySprite = null;
						warlord.bodySprite = new Sprite("/actBoss/zuizhongboss.sprite", "/actBoss/zuizhongboss.png");
						warlord.clawSprite = null;
						warlord.clawSprite = new Sprite("/actBoss/dianqiu.sprite", "/actBoss/dianqiu.png");
						if (warlord.bodySprite.getAction() != 0) {
							warlord.bodySprite.setAction(0);
						}
						state.storyIndex = 24;
						state.dialogueIndex = 0;
						return;
					}
					// The ending starts once the revived boss is dead again and more than 15 of
					// its frames have passed.
					if (warlord.dead && warlord.dead && warlord.frameCount > 15) {
						playerControlEnabled = false;
						drawEnding(graphics);
					}
				}
				break;
			default:
				break;
			}
			return;
		case 1:
			// In the cutscene subScene, GameScreen2 draws. Creation images still held are released
			// here once; releaseImages nulls backgroundImage, so this test fails afterwards.
			if (cutscene != null) {
				cutscene.paint(graphics);
			}
			if (backgroundImage != null) {
				releaseImages();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * This uses the same growing panel as the name prompt, and the question appears once the half
	 * width reaches 90.
	 */
	public final void drawExitPrompt(Graphics graphics) {
		drawFramedPanel(graphics, 120, 160, panelWidth, panelHeight);
		if (panelHeight < 50) {
			panelHeight += 10;
		}
		if (panelWidth < 90) {
			panelWidth += 15;
			return;
		}
		graphics.setColor(255, 240, 48);
		graphics.drawString("\u60a8\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417?", 120, 160, 65);
	}

	/**
	 * The final ending. The bars close 5 px per frame for 32 frames, while panelY and textScrollY
	 * are held at 80 and 280. After that, textScrollY falls 2 per frame but is not passed to the
	 * text, so it only times the scene: 221 frames later it reaches -162 (280 - 2 * 221), passes
	 * -160 and leaves for the main menu.
	 */
	private void drawEnding(Graphics graphics) {
		graphics.setColor(66, 51, 49);
		graphics.fillRect(0, 0, 240, blackBarHeight);
		graphics.fillRect(0, 320 - blackBarHeight, 240, blackBarHeight);
		if (blackBarHeight < 160) {
			blackBarHeight += 5;
			panelY = 80;
			textScrollY = 280;
			return;
		}
		if (panelY < 80) {
			panelY += 5;
		}
		textScrollY -= 2;
		graphics.setColor(-1);
		state.drawWrappedText(graphics, 2, 2, 2, 0, 18, 240, graphics.getFont(),
				"\u60e8\u70c8\u7684\u6700\u7ec8\u51b3\u6218\u5df2\u7ecf\u544a\u7ec8\uff0c\u7ecf\u8fc7\u4e86\u6570\u5341\u51e0\u5e74\u7684\u5f81\u6218\u540e\uff0c\u6700\u7ec8\u5218\u5907\u527f\u706d\u4e86\u66f9\u64cd\u3002\u968f\u540e\uff0c\u6c5f\u4e1c\u7684\u5b59\u6743\u5411\u5218\u5907\u79f0\u81e3\uff0c\u5168\u56fd\u518d\u6b21\u7edf\u4e00\uff0c\u5218\u5907\u4e5f\u5b9e\u73b0\u4e86\u7edf\u4e00\u5927\u4e1a\u7684\u5919\u613f\u3002\u800c\u5728\u8fd9\u6f2b\u957f\u7684\u7edf\u4e00\u4e4b\u8def\u4e2d\uff0c\u4e0d\u77e5\u591a\u5c11\u4eba\u4e3a\u6b64\u4ed8\u51fa\u4e86\u6c89\u91cd\u7684\u4ee3\u4ef7\uff0c\u5f53\u7136\uff0c\u6ca1\u6709\u8fd9\u4e9b\u4eba\u7684\u4ed8\u51fa\uff0c\u4e5f\u5c31\u6ca1\u6709\u8fd9\u4e00\u523b\u8f89\u714c\u7684\u7bc7\u7ae0\u3002\u65e0\u8bba\u600e\u6837\uff0c\u7edf\u4e00\u5927\u4e1a\u7684\u6210\u529f\u662f\u548c\u60a8\u5206\u4e0d\u5f00\u7684\uff0c\u60a8\u624d\u662f\u771f\u6b63\u7684\u4e07\u4eba\u654c\uff01\u771f\u6b63\u7684\u9a81\u9a91\u6218\u5c06\uff01 ");
		if (textScrollY < -160) {
			exitRequested = true;
		}
		// References are dropped and state.battleScreen cleared so this screen and its stage can be
		// reclaimed.
		if (exitRequested) {
			state.loadScreenImages();
			state.inDialog = true;
			state.inBattle = true;
			exitRequested = false;
			state.scene = 0;
			state.level = 1;
			state.cursorY = 160;
			hero = null;
			monsters = null;
			itemIcons = null;
			soldiers = null;
			attackSprites = null;
			hitSprites = null;
			minion = null;
			guard = null;
			officer = null;
			warlord = null;
			stageView = null;
			state.storyIndex = 0;
			state.dialogueIndex = 0;
			state.progress = 0;
			state.loadValue = 0;
			state.battleScreen = null;
			portraitImages = null;
			state.subScene = -2;
			state.stopMusic();
			state.playMusic("sound/menu");
			System.gc();
		}
	}

	/**
	 * Stage clear. The bars close 5 px per frame to 160. A story band then opens from the middle
	 * as panelY rises to 80, with height 320 - 2 * panelY (160 at 80). textScrollY falls 1 per
	 * frame and is passed as the text y, so the story scrolls up and ends by itself once it drops
	 * below -30. A boss stage shows a reward line instead and waits for the skip key.
	 */
	private void drawStageClear(Graphics graphics) {
		graphics.setColor(66, 51, 49);
		graphics.fillRect(0, 0, 240, blackBarHeight);
		graphics.fillRect(0, 320 - blackBarHeight, 240, blackBarHeight);
		if (blackBarHeight < 160) {
			blackBarHeight += 5;
			panelY = 0;
			textScrollY = 280;
			return;
		}
		if (panelY < 80) {
			panelY += 5;
		}
		textScrollY--;
		if (!bossStage) {
			// releaseImages dropped the background, so it is reloaded on first need, and that one
			// frame draws without it.
			if (backgroundImage != null) {
				graphics.drawImage(backgroundImage, 0, 0, 20);
			} else {
				try {
					backgroundImage = Image.createImage("/logo/dabeijing.png");
				} catch (IOException e) {}
			}
			graphics.setColor(66, 51, 49);
			graphics.fillRect(0, panelY, 240, 320 - (panelY << 1));
			graphics.setColor(-1);
			graphics.setClip(0, 80, 240, 160);
			switch (state.level) {
			case 4:
				state.drawWrappedText(graphics, 54, 25, 2, textScrollY, 18, 230, graphics.getFont(), stageFourStory);
				break;
			case 7:
				state.drawWrappedText(graphics, 54, 25, 2, textScrollY, 18, 230, graphics.getFont(), stageSevenStory);
				break;
			case 11:
				state.drawWrappedText(graphics, 54, 25, 2, textScrollY, 18, 230, graphics.getFont(), stageElevenStory);
				break;
			case 16:
				state.drawWrappedText(graphics, 54, 25, 2, textScrollY, 18, 230, graphics.getFont(), stageSixteenStory);
				break;
			case 19:
				state.drawWrappedText(graphics, 54, 25, 2, textScrollY, 18, 230, graphics.getFont(), stageNineteenStory);
				break;
			default:
				break;
			}
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(divider, 0, panelY, 36);
			graphics.drawImage(divider, 0, 320 - panelY, 20);
			if (textScrollY < -30) {
				exitRequested = true;
			}
		} else {
			switch (questType) {
			case 0:
				graphics.setColor(255, 216, 0);
				graphics.drawString("\u83b7\u5f97\u4ed9\u4e39x6", 120, 160, 65);
				break;
			case 1:
				graphics.setColor(255, 216, 0);
				graphics.drawString("\u83b7\u5f97\u8336\u53f6x6", 120, 160, 65);
				break;
			case 2:
				graphics.setColor(255, 216, 0);
				graphics.drawString("\u83b7\u5f97\u5929\u4e66x1", 120, 160 - GameCanvas.font.getHeight(), 65);
				graphics.drawString("10\u80fd\u529b\u70b9\u4ee5\u52a0\u5165\u664b\u5347\u83dc\u5355", 120,
						160 + GameCanvas.font.getHeight(), 65);
				break;
			default:
				break;
			}
		}
		graphics.drawImage(skipImage, 240, 320, 40);
		// Leaving resets the scroll, bars and story counters. A normal stage then picks the story
		// index for the finished level and moves to the next level; for example, finishing level 7
		// gives storyIndex 10 and level 8. A boss stage grants its reward and returns to
		// state.savedLevel. Both go to cutscene subScene 1 and drop the stage's actors.
		if (exitRequested) {
			levelAnimX = 0;
			levelAnimY = 0;
			state.inDialog = true;
			state.inBattle = true;
			state.loadScreenImages();
			exitRequested = false;
			scrollX = 0;
			blackBarHeight = 0;
			state.dialogueIndex = 0;
			panelY = 320;
			textScrollY = 280;
			frameCounter = 0;
			if (!bossStage) {
				switch (state.level) {
				case 4:
					state.storyIndex = 7;
					break;
				case 7:
					state.storyIndex = 10;
					break;
				case 11:
					state.storyIndex = 14;
					break;
				case 16:
					state.storyIndex = 18;
					break;
				case 19:
					state.storyIndex = 20;
					break;
				default:
					break;
				}
				state.level++;
			} else {
				switch (questType) {
				case 0:
					hero.addHpPotions(6, 0);
					break;
				case 1:
					hero.addEnergyPotions(6, 0);
					break;
				case 2:
					hero.addStatPoints(10, 0);
					break;
				default:
					break;
				}
				state.level = state.savedLevel;
			}
			state.subScene = 1;
			state.stopMusic();
			state.playMusic("sound/dating");
			hero.resetForStage();
			monsters = null;
			bandits = null;
			deathSprites = null;
			attackSprites = null;
			hitSprites = null;
			soldiers = null;
			itemIcons = null;
			minion = null;
			guard = null;
			officer = null;
			warlord = null;
			backgroundImage = null;
		}
	}

	/**
	 * Game over. This sets menuIndex to 10 and closes the bars 5 px per frame to 160. Then the
	 * ActivationCanvas dialog is created once, and its text comes from the application property
	 * SMS-Intro10, wrapped to 230 px with ~ passed to wrapText. inMenu and GameCanvas.gameOver are
	 * then set on each frame.
	 */
	private void drawDeathFade(Graphics graphics) {
		state.menuIndex = 10;
		graphics.setColor(66, 51, 49);
		graphics.fillRect(0, 0, 240, letterboxHeight);
		graphics.fillRect(0, 320 - letterboxHeight, 240, letterboxHeight);
		if (letterboxHeight < 160) {
			letterboxHeight += 5;
			return;
		}
		state.checkBillingCode();
		if (state.dialogBox == null) {
			state.dialogBox = new ActivationCanvas(GameCanvas.midlet);
		}
		if (state.dialogLines == null) {
			state.dialogLines = GameCanvas.wrapText(GameCanvas.getAppProperty2(new StringBuffer("SMS-Intro").append(state.menuIndex).toString()), GameCanvas.font, 230, "~");
		}
		state.inMenu = true;
		GameCanvas.gameOver = true;
	}

	/** Drops the stage and the run, clears purchase state and returns to the main menu with its music. */
	public final void returnToMainMenu() {
		state.inDialog = true;
		state.inBattle = true;
		state.loadScreenImages();
		state.clearStage();
		state.scene = 0;
		state.level = 1;
		state.cursorY = 160;
		hero = null;
		monsters = null;
		itemIcons = null;
		soldiers = null;
		attackSprites = null;
		hitSprites = null;
		minion = null;
		guard = null;
		officer = null;
		warlord = null;
		stageView = null;
		state.storyIndex = 0;
		state.dialogueIndex = 0;
		state.progress = 0;
		state.loadValue = 0;
		// All eight flags are zeroed; drawShopPanel reads flagD to flagH to colour the shop
		// entries.
		state.flagA = 0;
		state.flagB = 0;
		state.flagE = 0;
		state.flagD = 0;
		state.flagC = 0;
		state.flagF = 0;
		state.flagG = 0;
		state.flagH = 0;
		state.battleScreen = null;
		portraitImages = null;
		state.subScene = -2;
		state.stopMusic();
		state.playMusic("sound/menu");
		System.gc();
	}

	/**
	 * Routes a key by state.subScene and only sets flags or indices, leaving paint to act on them.
	 * Codes 48 to 57 are the MIDP digit keys. In this code the negative codes pair with them: -1
	 * with 2, -2 with 8, -3 with 4, -4 with 6 and -5 with 5. -6 and -7 act as the two command
	 * keys, with -7 mostly meaning back or skip.
	 */
	public final void handleKeyPress(int key) {
		switch (state.subScene) {
		case -2:
			switch (key) {
			case -7:
				exitRequested = true;
				break;
			default:
				break;
			}
			return;
		case -1:
			// On the creation screen, keys go to the main view or the grid only while neither
			// prompt is open; an open prompt takes the key instead.
			if (!nameEntryOpen && !exitPromptOpen) {
				if (!statusScreenOpen) {
					switch (key) {
					case 48:
						// Key 0 starts the prologue once a given name is chosen and no points are
						// left; the band and scroll are reset only the first time. Otherwise key 0
						// opens the name prompt.
						if (selectedGeneralImage2 != null && remainingPoints == 0) {
							if (!prologueStarted) {
								panelY = 0;
								textScrollY = 270;
							}
							prologueStarted = true;
							break;
						}
						nameEntryOpen = true;
						break;
					case 50:
						previousMenuTab(4);
						break;
					case 52:
						increaseStat();
						timerStarted = true;
						break;
					case 53:
						// Key 5, like -5 and -6 below, opens the surname grid, but only from the
						// name row. The selector starts on the top-left cell 63,174 and the slot
						// marker on the surname slot.
						if (menuTab == 0) {
							statusScreenOpen = true;
							showingRoster = false;
							selectorX = 63;
							selectorY = 174;
							selectorSprite.setX(selectorX);
							selectorSprite.setY(selectorY);
							selectorGlow.setX(98);
							selectorGlow.setY(121);
						}
						break;
					case 54:
						decreaseStat(10);
						secondaryTimer = true;
						break;
					case 56:
						nextMenuTab(4);
						break;
					default:
						break;
					}
					// The negative codes are tested in a second switch on the same key, so a digit
					// key never matches anything here.
					switch (key) {
					case -7:
						// -7 opens the exit prompt on the creation view. Once the prologue is
						// running, -7 skips the prologue instead.
						if (!prologueStarted) {
							exitPromptOpen = true;
							break;
						}
						exitRequested = true;
						break;
					case -6:
						if (menuTab == 0) {
							statusScreenOpen = true;
							showingRoster = false;
							selectorX = 63;
							selectorY = 174;
							selectorSprite.setX(selectorX);
							selectorSprite.setY(selectorY);
							selectorGlow.setX(98);
							selectorGlow.setY(121);
						}
						break;
					case -5:
						if (menuTab == 0) {
							statusScreenOpen = true;
							showingRoster = false;
							selectorX = 63;
							selectorY = 174;
							selectorSprite.setX(selectorX);
							selectorSprite.setY(selectorY);
							selectorGlow.setX(98);
							selectorGlow.setY(121);
						}
						break;
					case -4:
						decreaseStat(10);
						secondaryTimer = true;
						break;
					case -3:
						increaseStat();
						timerStarted = true;
						break;
					case -2:
						nextMenuTab(4);
						break;
					case -1:
						previousMenuTab(4);
						break;
					default:
						break;
					}
				} else if (!showingRoster) {
					// choosing the surname from a 7 x 4 grid
					switch (key) {
					case 50:
						// The selector steps 19 px across from 63 to 177 and 20 px down from 174
						// to 234. Moving past an edge wraps to the opposite side.
						selectorY -= 20;
						if (selectorY < 174) {
							selectorY = 234;
						}
						break;
					case 52:
						selectorX -= 19;
						if (selectorX < 63) {
							selectorX = 177;
						}
						break;
					case 53:
						pickSurname();
						state.surnameIndex = selectedGeneral;
						selectedGeneralImage = generalNameX[selectedGeneral];
						break;
					case 54:
						selectorX += 19;
						if (selectorX > 177) {
							selectorX = 63;
						}
						break;
					case 56:
						selectorY += 20;
						if (selectorY > 234) {
							selectorY = 174;
						}
						break;
					default:
						break;
					}
					switch (key) {
					// -7 closes the grid if no surname is chosen yet. Otherwise it switches to the
					// given-name grid at 63,163 and marks the first given slot at 146,121.
					case -7:
						if (selectedGeneralImage == null) {
							statusScreenOpen = false;
							break;
						}
						pickSurname();
						showingRoster = true;
						equipConfirmed = false;
						selectorX = 63;
						selectorY = 163;
						selectorSprite.setX(selectorX);
						selectorSprite.setY(selectorY);
						selectorGlow.setX(146);
						selectorGlow.setY(121);
						break;
					case -6:
						// -6 clears the surname, so a following -7 closes the grid.
						selectedGeneralImage = null;
						break;
					case -5:
						pickSurname();
						state.surnameIndex = selectedGeneral;
						selectedGeneralImage = generalNameX[selectedGeneral];
						break;
					case -4:
						selectorX += 19;
						if (selectorX > 177) {
							selectorX = 63;
						}
						break;
					case -3:
						selectorX -= 19;
						if (selectorX < 63) {
							selectorX = 177;
						}
						break;
					case -2:
						selectorY += 20;
						if (selectorY > 234) {
							selectorY = 174;
						}
						break;
					case -1:
						selectorY -= 20;
						if (selectorY < 174) {
							selectorY = 234;
						}
						break;
					default:
						break;
					}
				} else {
					// choosing up to two given-name characters from a 7 x 5 grid
					switch (key) {
					case 50:
						selectorY -= 20;
						if (selectorY < 163) {
							selectorY = 243;
						}
						break;
					case 52:
						selectorX -= 19;
						if (selectorX < 63) {
							selectorX = 177;
						}
						break;
					// The first pick fills the first given character and moves the slot marker to
					// 160,121. Every later pick replaces the second character.
					case 53:
						pickGivenName();
						if (!equipConfirmed) {
							state.givenNameIndex = selectedGeneral;
							selectedGeneralImage2 = generalNameY[selectedGeneral];
							equipConfirmed = true;
							selectorGlow.setX(160);
							selectorGlow.setY(121);
							break;
						}
						state.secondGivenNameIndex = selectedGeneral;
						selectedGeneralImage3 = generalNameY[selectedGeneral];
						break;
					case 54:
						selectorX += 19;
						if (selectorX > 177) {
							selectorX = 63;
						}
						break;
					case 56:
						selectorY += 20;
						if (selectorY > 243) {
							selectorY = 163;
						}
						break;
					default:
						break;
					}
					switch (key) {
					// -7 closes the grid once a given character exists. With none, it returns to
					// the surname grid with the selector and marker reset.
					case -7:
						if (equipConfirmed) {
							statusScreenOpen = false;
							break;
						}
						if (selectedGeneralImage2 != null) {
							statusScreenOpen = false;
							break;
						}
						selectorX = 63;
						selectorY = 174;
						selectorSprite.setX(selectorX);
						selectorSprite.setY(selectorY);
						selectorGlow.setX(98);
						selectorGlow.setY(121);
						showingRoster = false;
						break;
					// -6 removes the second given character if there is one, else removes the
					// first and re-marks the first slot.
					case -6:
						if (selectedGeneralImage3 != null) {
							selectedGeneralImage3 = null;
							break;
						}
						selectorGlow.setX(146);
						selectorGlow.setY(121);
						equipConfirmed = false;
						selectedGeneralImage2 = null;
						break;
					case -5:
						pickGivenName();
						if (!equipConfirmed) {
							state.givenNameIndex = selectedGeneral;
							selectedGeneralImage2 = generalNameY[selectedGeneral];
							equipConfirmed = true;
							selectorGlow.setX(160);
							selectorGlow.setY(121);
							break;
						}
						state.secondGivenNameIndex = selectedGeneral;
						selectedGeneralImage3 = generalNameY[selectedGeneral];
						break;
					case -4:
						selectorX += 19;
						if (selectorX > 177) {
							selectorX = 63;
						}
						break;
					case -3:
						selectorX -= 19;
						if (selectorX < 63) {
							selectorX = 177;
						}
						break;
					case -2:
						selectorY += 20;
						if (selectorY > 243) {
							selectorY = 163;
						}
						break;
					case -1:
						selectorY -= 20;
						if (selectorY < 163) {
							selectorY = 243;
						}
						break;
					default:
						break;
					}
				}
				return;
			}
			// In the exit prompt, -7 cancels, and -6 clears the stage and goes to the main menu
			// with its music. Other keys are ignored.
			if (exitPromptOpen) {
				switch (key) {
				case -7:
					exitPromptOpen = false;
					panelWidth = 0;
					panelHeight = 0;
					break;
				case -6:
					state.inDialog = true;
					state.inBattle = true;
					state.loadScreenImages();
					state.clearStage();
					state.cursorY = 160;
					state.battleScreen = null;
					state.scene = 0;
					state.subScene = -2;
					state.stopMusic();
					state.playMusic("sound/menu");
					exitPromptOpen = false;
					panelWidth = 0;
					panelHeight = 0;
					return;
				default:
					break;
				}
				return;
			}
			// Any key closes the name prompt and zeroes its size, so it grows again the next time
			// it opens.
			nameEntryOpen = false;
			panelWidth = 0;
			panelHeight = 0;
			return;
		case 0:
			// In a stage, keys reach the hero only while playerControlEnabled is set. Once
			// StageController marks the level finished, any key requests the exit instead.
			if (playerControlEnabled) {
				if (!state.inMenuAction) {
					if (!stageView.levelFinished) {
						hero.keyPressed(key);
						break;
					}
					exitRequested = true;
					break;
				}
				// While the cast menu is open, it takes every key.
				if (hero.castMenuOpen) {
					hero.handleCastMenuKey(key);
					break;
				}
				// At the top of the pause menu, -7 stops the hero and toggles the menu. Confirm
				// acts on menuTab 0 to 6: resume, the four sub-pages, the music toggle or the main
				// menu. Up and down wrap over the seven entries.
				if (!skillMenuOpen) {
					switch (key) {
					case -7:
						hero.stopAction();
						state.inMenuAction = !state.inMenuAction;
						break;
					case -6:
					case -5:
					case 53:
						switch (menuTab) {
						case 0:
							hero.stopAction();
							state.inMenuAction = false;
							break;
						case 1:
							skillMenuOpen = true;
							break;
						case 2:
							skillMenuOpen = true;
							skillChoiceMade = true;
							subMenuIndex = 0;
							break;
						case 3:
							skillMenuOpen = true;
							break;
						case 4:
							skillMenuOpen = true;
							skillOptionSelected = true;
							optionIndex = 0;
							break;
						case 5:
							state.toggleMusic();
							break;
						case 6:
							returnToMainMenu();
							break;
						default:
							break;
						}
						break;
					case -2:
					case 56:
						nextMenuTab(6);
						break;
					case -1:
					case 50:
						previousMenuTab(6);
						break;
					default:
						break;
					}
				} else if (!menuOpen && !subMenuOpen) {
					// On a sub-page, -3 and -4 cycle the tab over 1 to 4 and -7 closes the page.
					// Tab 2 is handled by upgradeMenuKeyPressed, and tab 4 moves optionIndex over
					// five rows and opens a detail page.
					switch (menuTab) {
					case 2:
						upgradeMenuKeyPressed(key);
						break;
					case 4:
						switch (key) {
						case -7:
							skillMenuOpen = !skillMenuOpen;
							skillOptionSelected = false;
							break;
						case -6:
							openSkillDetail();
							break;
						case -5:
							openSkillDetail();
							break;
						case -4:
							menuTab++;
							if (menuTab > 4) {
								menuTab = 1;
							}
							skillOptionSelected = false;
							break;
						case -3:
							menuTab--;
							if (menuTab < 1) {
								menuTab = 4;
							}
							skillOptionSelected = false;
							break;
						case -2:
							nextOption(4);
							break;
						case -1:
							previousOption(4);
							break;
						default:
							break;
						}
						switch (key) {
						case 50:
							previousOption(4);
							break;
						case 53:
							openSkillDetail();
							break;
						case 56:
							nextOption(4);
							break;
						default:
							break;
						}
						break;
					default:
						switch (key) {
						case -7:
							skillMenuOpen = !skillMenuOpen;
							skillChoiceMade = false;
							skillOptionSelected = false;
							break;
						case -4:
							menuTab++;
							if (menuTab > 4) {
								menuTab = 1;
							}
							break;
						case -3:
							menuTab--;
							if (menuTab < 1) {
								menuTab = 4;
							}
							break;
						default:
							break;
						}
						break;
					}
				} else {
					// On detail pages, while a finished upgrade's popup is showing, any key closes
					// it and applies its reward. Otherwise keys go to the merit page, or to the
					// stat-adjust page when subStateFlag is set.
					if (!subMenuOpen) {
						if (!skillDone) {
							if (!subStateFlag) {
								upgradeKeyPressed(key);
								break;
							}
							statAdjustKeyPressed(key);
							break;
						}
						closeUpgradePopup();
						break;
					}
					// Inside a skill detail page, cursorIndex wraps over 0 to 8 for option 2 and
					// over 0 to 4 for the other options.
					switch (key) {
					case 50:
						if (optionIndex == 2) {
							cursorIndex--;
							if (cursorIndex < 0) {
								cursorIndex = 8;
							}
							break;
						}
						cursorIndex--;
						if (cursorIndex < 0) {
							cursorIndex = 4;
						}
						break;
					case 56:
						if (optionIndex == 2) {
							cursorIndex++;
							if (cursorIndex > 8) {
								cursorIndex = 0;
							}
							break;
						}
						cursorIndex++;
						if (cursorIndex > 4) {
							cursorIndex = 0;
						}
						break;
					default:
						break;
					}
					switch (key) {
					case -7:
						subMenuOpen = false;
						cursorIndex = 0;
						break;
					case -2:
						if (optionIndex == 2) {
							cursorIndex++;
							if (cursorIndex > 8) {
								cursorIndex = 0;
							}
							break;
						}
						cursorIndex++;
						if (cursorIndex > 4) {
							cursorIndex = 0;
						}
						break;
					case -1:
						if (optionIndex == 2) {
							cursorIndex--;
							if (cursorIndex < 0) {
								cursorIndex = 8;
							}
							break;
						}
						cursorIndex--;
						if (cursorIndex < 0) {
							cursorIndex = 4;
						}
						break;
					default:
						break;
					}
				}
				return;
			}
			// Keys on the dialog band. -7 skips to the exit once the band is fully open (panelY at
			// least 80). Confirm pages the dialogue only while the band rests at 245.
			if (showingStageBanner) {
				switch (key) {
				case -7:
					if (panelY >= 80) {
						exitRequested = true;
						chapterTransit = false;
					}
					break;
				case -5:
				case 53:
					if (state.dialogueIndex < state.dialogueLines[state.storyIndex].length - 1) {
						if (panelY == 245) {
							state.dialogueIndex++;
							return;
						}
						break;
					}
					// On the last line, story 4 hands over to story 5. If the guide sprite is
					// still on screen, its exit animation starts and story 3 moves to 4 from that
					// story's first line. The band then slides away.
					if (state.storyIndex == 4) {
						state.storyIndex = 5;
					}
					if (stageView.guideSprite != null && stageView.guideSprite.getAction() != 1) {
						stageView.guideSprite.setAction(1);
						if (state.storyIndex == 3) {
							state.storyIndex = 4;
							state.dialogueIndex = 0;
						}
					}
					bannerDismissing = true;
					return;
				default:
					break;
				}
				return;
			}
			// After a boss falls, only -7 acts, and it requests the stage-clear exit.
			if (chapterTransit) {
				switch (key) {
				case -7:
					exitRequested = true;
					break;
				default:
					break;
				}
				return;
			}
			break;
		case 1:
			if (cutscene != null) {
				cutscene.keyPressed(key);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Ends hold-to-repeat on release. On the creation screen, releasing 4 or -3 ends the plus
	 * repeat and releasing 6 or -4 ends the minus repeat. In a stage or cutscene, releases go to
	 * the hero when no detail page and no menu is up. On a merit page, releasing 5 or -5 stops
	 * spending; on the stat page, any release stops the repeat.
	 */
	public final void handleKeyRelease(int key) {
		switch (state.subScene) {
		case -1:
			switch (key) {
			case -4:
				timeoutReached = false;
				secondaryTimer = false;
				idleTimer = 0;
				clearStatFlags();
				break;
			case -3:
				timeoutReached = false;
				timerStarted = false;
				idleTimer = 0;
				clearStatFlags();
				break;
			default:
				break;
			}
			switch (key) {
			case 52:
				timeoutReached = false;
				timerStarted = false;
				idleTimer = 0;
				clearStatFlags();
				return;
			case 54:
				timeoutReached = false;
				secondaryTimer = false;
				idleTimer = 0;
				clearStatFlags();
				break;
			default:
				break;
			}
			return;
		case 0:
			if (!menuOpen) {
				if (!state.inMenuAction && hero != null) {
					hero.keyReleased(key);
					return;
				}
				break;
			}
			if (!subStateFlag) {
				switch (key) {
				case -5:
					holdPressed = false;
					holdCounter = 0;
					break;
				default:
					break;
				}
				switch (key) {
				case 53:
					holdPressed = false;
					holdCounter = 0;
					break;
				default:
					break;
				}
				return;
			}
			stopRepeat();
			return;
		case 1:
			if (!menuOpen) {
				if (!state.inMenuAction && hero != null) {
					hero.keyReleased(key);
					return;
				}
				break;
			}
			if (!subStateFlag) {
				switch (key) {
				case -5:
					holdPressed = false;
					holdCounter = 0;
					break;
				default:
					break;
				}
				switch (key) {
				case 53:
					holdPressed = false;
					holdCounter = 0;
					break;
				default:
					break;
				}
				return;
			}
			stopRepeat();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws length copies of a one-pixel column image from x 45, so the bar is length pixels long;
	 * a length of 0 or less draws nothing.
	 */
	public static void drawBar(Graphics graphics, Image image, int length, int y) {
		for (int idx = 0; idx < length; idx++) {
			graphics.drawImage(image, idx + 45, y, 20);
		}
	}

	/** Draws an item count with at least two digits, right-aligned at x. */
	public static void drawItemCount(Graphics graphics, Image[] digits, int value, int x, int unused) {
		int offset = 0;
		// Digits go right to left, 8 px apart at y 30, with the least significant digit at x. For
		// example, 123 at x 192 puts 3 at 192, 2 at 184 and 1 at 176. A single digit gets a
		// padding 0 at x - 8, and 0 itself draws two zeros.
		if (value != 0) {
			for (int divisor = 1; divisor <= value; divisor *= 10) {
				graphics.drawImage(digits[value / divisor % 10], x - offset, 30, 3);
				offset += 8;
			}
			if (value < 10) {
				graphics.drawImage(digits[0], x - 8, 30, 3);
				return;
			}
			return;
		}
		graphics.drawImage(digits[0], x, 30, 3);
		graphics.drawImage(digits[0], x - 8, 30, 3);
	}

	/**
	 * Right-aligned digits: the least significant sits at x and each next one goes spacing px
	 * further left. For example, 305 at x 155 with spacing 7 puts 5 at 155, 0 at 148 and 3 at 141.
	 * Zero is drawn apart, because the loop draws nothing for it.
	 */
	public static void drawNumberRight(Graphics graphics, Image[] digits, int value, int x, int y, int spacing) {
		int offset = 0;
		if (value != 0) {
			for (int divisor = 1; divisor <= value; divisor *= 10) {
				graphics.drawImage(digits[value / divisor % 10], x - offset, y, 3);
				offset += spacing;
			}
			return;
		}
		graphics.drawImage(digits[0], x, y, 3);
	}

	/**
	 * Left-aligned digits going right from x, 7 px apart. The first loop finds the first power of
	 * ten above value, and the second walks back down through the places. For example, 4200 gives
	 * divisor 10000 and draws 4, 2, 0 and 0 at x, x+7, x+14 and x+21.
	 */
	public static void drawNumberLeft(Graphics graphics, Image[] digits, int value, int x, int y, int spacing) {
		int offset = 0;
		if (value != 0) {
			int divisor;
			for (divisor = 1; divisor <= value; divisor *= 10) {}
			for (int place = divisor / 10; place >= 1; place /= 10) {
				graphics.drawImage(digits[value / place % 10], x + offset, y, 3);
				offset += 7;
			}
			return;
		}
		graphics.drawImage(digits[0], x, y, 3);
	}

	/**
	 * Sets state.cursorY from the current menu position. On the creation screen it maps menuTab to
	 * fixed rows. In a stage it picks the layout of the open page: the pause list (142 + menuTab *
	 * 20), the upgrade list (165 + subMenuIndex * 20, matching drawUpgradeMenu's rows), the skill
	 * list (154 + optionIndex * 24) or the stat-adjust rows (150 + selectedStat * 20).
	 */
	private void updateCursor(int scene) {
		switch (scene) {
		case -1:
			switch (menuTab) {
			case 0:
				state.cursorY = 121;
				return;
			case 1:
				state.cursorY = 170;
				return;
			case 2:
				state.cursorY = 190;
				return;
			case 3:
				state.cursorY = 210;
				return;
			case 4:
				state.cursorY = 230;
				return;
			case 5:
				state.cursorY = 250;
				break;
			default:
				break;
			}
			return;
		case 0:
			if (!skillChoiceMade && !skillOptionSelected) {
				state.cursorY = 142 + menuTab * 20;
				return;
			}
			if (!skillOptionSelected && !subStateFlag) {
				state.cursorY = 165 + subMenuIndex * 20;
				return;
			}
			if (!subStateFlag) {
				state.cursorY = 154 + optionIndex * 24;
				return;
			}
			state.cursorY = 150 + selectedStat * 20;
			break;
		default:
			break;
		}
	}

	/**
	 * Moves one creation point into the stat for menuTab 1 to 4. With no points left, only the
	 * pressed flag is set, so the icon still reacts. The name row, menuTab 0, does nothing.
	 */
	private void increaseStat() {
		switch (menuTab) {
		case 1:
			if (remainingPoints != 0) {
				statValues[0]++;
				remainingPoints--;
			}
			statFlagsA[0] = 1;
			return;
		case 2:
			if (remainingPoints != 0) {
				statValues[1]++;
				remainingPoints--;
			}
			statFlagsA[1] = 1;
			return;
		case 3:
			if (remainingPoints != 0) {
				statValues[2]++;
				remainingPoints--;
			}
			statFlagsA[2] = 1;
			return;
		case 4:
			if (remainingPoints != 0) {
				statValues[3]++;
				remainingPoints--;
			}
			statFlagsA[3] = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns one point from the stat for menuTab 1 to 4 while that stat is above its floor: 10
	 * for the first three and 0 for the last. This keeps a new character at or above 10, 10, 10,
	 * 0.
	 */
	private void decreaseStat(int unused) {
		switch (menuTab) {
		case 1:
			if (statValues[0] != 0 && statValues[0] > 10) {
				statValues[0]--;
				remainingPoints++;
			}
			statFlagsB[0] = 1;
			return;
		case 2:
			if (statValues[1] != 0 && statValues[1] > 10) {
				statValues[1]--;
				remainingPoints++;
			}
			statFlagsB[1] = 1;
			return;
		case 3:
			if (statValues[2] != 0 && statValues[2] > 10) {
				statValues[2]--;
				remainingPoints++;
			}
			statFlagsB[2] = 1;
			return;
		case 4:
			if (statValues[3] != 0 && statValues[3] > 0) {
				statValues[3]--;
				remainingPoints++;
			}
			statFlagsB[3] = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Spends one hero stat point on the selected stat: +10 max HP, +5 max energy, +1 attack or +1
	 * defense. Each is one unit of the value the page shows (max HP / 10, max energy / 5). With no
	 * points left, only the pressed flag is set.
	 */
	private void increaseHeroStat() {
		switch (selectedStat) {
		case 0:
			if (hero.getStatPoints() != 0) {
				hero.changeMaxHp(10, 0);
				hero.addStatPoints(-1, 0);
			}
			statFlagsA[0] = 1;
			return;
		case 1:
			if (hero.getStatPoints() != 0) {
				hero.changeMaxEnergy(5, 0);
				hero.addStatPoints(-1, 0);
			}
			statFlagsA[1] = 1;
			return;
		case 2:
			if (hero.getStatPoints() != 0) {
				hero.changeAttackPower(1, 0);
				hero.addStatPoints(-1, 0);
			}
			statFlagsA[2] = 1;
			return;
		case 3:
			if (hero.getStatPoints() != 0) {
				hero.changeDefense(1, 0);
				hero.addStatPoints(-1, 0);
			}
			statFlagsA[3] = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * minimums are hero.stats in the same units as the display: hp / 10 and energy / 5, so
	 * points granted before the last confirm cannot be taken back.
	 */
	private void decreaseHeroStat(int[] minimums) {
		switch (selectedStat) {
		case 0:
			// For example, with hero.stats[0] = 15 and max HP 170 (shown as 17), HP can be lowered
			// twice to 150. At 150 the test 15 > 15 fails.
			if (hero.getMaxHp() / 10 > minimums[0]) {
				hero.changeMaxHp(-10, 0);
				hero.addStatPoints(1, 0);
			}
			statFlagsB[0] = 1;
			return;
		case 1:
			if (hero.getMaxEnergy() / 5 > minimums[1]) {
				hero.changeMaxEnergy(-5, 0);
				hero.addStatPoints(1, 0);
			}
			statFlagsB[1] = 1;
			return;
		case 2:
			if (hero.getAttackPower() > minimums[2]) {
				hero.changeAttackPower(-1, 0);
				hero.addStatPoints(1, 0);
			}
			statFlagsB[2] = 1;
			return;
		case 3:
			if (hero.getDefense() > minimums[3]) {
				hero.changeDefense(-1, 0);
				hero.addStatPoints(1, 0);
			}
			statFlagsB[3] = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * These are cyclic moves over 0 to max. nextMenuTab(6) from 6 wraps to 0, and
	 * previousMenuTab(6) from 0 wraps to 6.
	 */
	private void nextMenuTab(int max) {
		if (menuTab < max) {
			menuTab++;
			return;
		}
		menuTab = 0;
	}

	private void previousMenuTab(int max) {
		if (this.menuTab > 0) {
			this.menuTab--;
			return;
		}
		this.menuTab = max;
	}

	/**
	 * The sub-menu and option moves wrap over 0 to 4, the five rows of the upgrade list and of the
	 * skill list.
	 */
	private void nextSubMenu(int unused) {
		if (subMenuIndex < 4) {
			subMenuIndex++;
			return;
		}
		subMenuIndex = 0;
	}

	private void previousSubMenu(int unused) {
		if (subMenuIndex > 0) {
			subMenuIndex--;
			return;
		}
		subMenuIndex = 4;
	}

	private void nextOption(int unused) {
		if (optionIndex < 4) {
			optionIndex++;
			return;
		}
		optionIndex = 0;
	}

	private void previousOption(int unused) {
		if (optionIndex > 0) {
			optionIndex--;
			return;
		}
		optionIndex = 4;
	}

	/**
	 * Closes the popup shown after an upgrade completes and applies the grant for the hero's new
	 * level. It also zeroes the popup size, so the next popup grows again from nothing.
	 */
	public final void closeUpgradePopup() {
		switch (menuState) {
		case 1:
			skillDone = false;
			levelAnimX = 0;
			levelAnimY = 0;
			// Rank grants: new ranks 1 to 3 give 20 points, 4 to 6 give 25, 7 to 9 give 30 and 10
			// gives 40. pointsPerLevel is raised at ranks 3, 6 and 9, so the next rank's text
			// already shows its grant; for example, reaching rank 6 gives 25 and sets 30 for rank
			// 7.
			switch (hero.getRank()) {
			case 1:
				hero.addStatPoints(20, 0);
				return;
			case 2:
				hero.addStatPoints(20, 0);
				return;
			case 3:
				hero.addStatPoints(20, 0);
				pointsPerLevel = 25;
				return;
			case 4:
				hero.addStatPoints(25, 0);
				return;
			case 5:
				hero.addStatPoints(25, 0);
				return;
			case 6:
				hero.addStatPoints(25, 0);
				pointsPerLevel = 30;
				return;
			case 7:
				hero.addStatPoints(30, 0);
				return;
			case 8:
				hero.addStatPoints(30, 0);
				return;
			case 9:
				hero.addStatPoints(30, 0);
				pointsPerLevel = 40;
				return;
			case 10:
				hero.addStatPoints(40, 0);
				break;
			default:
				break;
			}
			return;
		case 2:
			skillDone = false;
			levelAnimX = 0;
			levelAnimY = 0;
			// Weapon levels below 3 add 10 attack and higher levels add 15. hero.stats[2] follows,
			// so the stat-adjust page cannot take the bonus back. Weapon levels 1 and 3 also
			// change the hero's body image, and a failed load passes null.
			if (hero.getWeaponLevel() < 3) {
				hero.changeAttackPower(10, 0);
			} else {
				hero.changeAttackPower(15, 0);
			}
			hero.stats[2] = hero.getAttackPower();
			switch (hero.getWeaponLevel()) {
			case 1:
				{
					Image image = null;
					try {
						image = Image.createImage("/actPlayer/zhujiao1.png");
					} catch (IOException e) {}
					hero.setBodyImage(image);
					return;
				}
			case 3:
				{
					Image image = null;
					try {
						image = Image.createImage("/actPlayer/zhujiao2.png");
					} catch (IOException e) {}
					hero.setBodyImage(image);
					break;
				}
			default:
				break;
			}
			return;
		case 3:
			skillDone = false;
			levelAnimX = 0;
			levelAnimY = 0;
			// Armor levels below 7 add 5 defense and levels 7 and up add 10. The floor in
			// hero.stats[3] follows.
			if (hero.getArmorLevel() < 7) {
				hero.changeDefense(5, 0);
			} else {
				hero.changeDefense(10, 0);
			}
			hero.stats[3] = hero.getDefense();
			return;
		case 4:
			skillDone = false;
			levelAnimX = 0;
			levelAnimY = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Merit page keys: 5 or -5 starts pouring merit into the bar, unless the hero is dying, until
	 * handleKeyRelease clears holdPressed. -7 closes the page.
	 */
	public final void upgradeKeyPressed(int key) {
		switch (key) {
		case 53:
			if (!hero.isDying()) {
				holdPressed = true;
			}
			break;
		default:
			break;
		}
		switch (key) {
		case -7:
			menuOpen = !menuOpen;
			return;
		case -5:
			if (!hero.isDying()) {
				holdPressed = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stat-adjust keys. -7 closes the page and commits: the current values in display units go
	 * into hero.stats, which become the floors for decreaseHeroStat, and are saved into
	 * state.stats with weapon level, armor level and free points. Plus and minus apply once and
	 * arm the repeat; up and down move selectedStat over 0 to 3 with wrap.
	 */
	public final void statAdjustKeyPressed(int key) {
		switch (key) {
		case -7:
			menuOpen = !menuOpen;
			subStateFlag = false;
			timeoutReached = false;
			timerStarted = false;
			secondaryTimer = false;
			idleTimer = 0;
			hero.stats[0] = hero.getMaxHp() / 10;
			hero.stats[1] = hero.getMaxEnergy() / 5;
			hero.stats[2] = hero.getAttackPower();
			hero.stats[3] = hero.getDefense();
			state.stats[0] = hero.getMaxHp() / 10;
			state.stats[1] = hero.getMaxEnergy() / 5;
			state.stats[2] = hero.getAttackPower();
			state.stats[3] = hero.getDefense();
			state.stats[4] = hero.getWeaponLevel();
			state.stats[5] = hero.getArmorLevel();
			state.stats[6] = hero.getStatPoints();
			return;
		case -4:
		case 54:
			secondaryTimer = true;
			decreaseHeroStat(hero.stats);
			return;
		case -3:
		case 52:
			timerStarted = true;
			increaseHeroStat();
			return;
		case -2:
		case 56:
			if (selectedStat < 3) {
				selectedStat++;
				return;
			}
			selectedStat = 0;
			break;
		case -1:
		case 50:
			if (selectedStat > 0) {
				selectedStat--;
				break;
			}
			selectedStat = 3;
			return;
		default:
			break;
		}
	}

	/**
	 * Clears the hold-to-repeat timers and the pressed icons. It is the same reset the creation
	 * screen does per released key.
	 */
	private void stopRepeat() {
		timeoutReached = false;
		timerStarted = false;
		secondaryTimer = false;
		idleTimer = 0;
		clearStatFlags();
	}

	/**
	 * Upgrade list keys. -7 closes the sub-page, and -5, -6 or 5 open the entry at subMenuIndex.
	 * 4, 6, -3 and -4 change the tab over 1 to 4 and leave the list. Up and down move
	 * subMenuIndex.
	 */
	public final void upgradeMenuKeyPressed(int key) {
		switch (key) {
		case -7:
			skillMenuOpen = !skillMenuOpen;
			skillChoiceMade = false;
			break;
		case -6:
			selectUpgrade(subMenuIndex);
			break;
		case -5:
			selectUpgrade(subMenuIndex);
			break;
		case -4:
			menuTab++;
			if (menuTab > 4) {
				menuTab = 1;
			}
			skillChoiceMade = false;
			break;
		case -3:
			menuTab--;
			if (menuTab < 1) {
				menuTab = 4;
			}
			skillChoiceMade = false;
			break;
		case -2:
			nextSubMenu(4);
			break;
		case -1:
			previousSubMenu(4);
			break;
		default:
			break;
		}
		switch (key) {
		case 50:
			previousSubMenu(4);
			return;
		case 52:
			menuTab--;
			if (menuTab < 1) {
				menuTab = 4;
			}
			skillChoiceMade = false;
			return;
		case 53:
			selectUpgrade(subMenuIndex);
			return;
		case 54:
			menuTab++;
			if (menuTab > 4) {
				menuTab = 1;
			}
			skillChoiceMade = false;
			return;
		case 56:
			nextSubMenu(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Only skill rows 0 to 2 open a detail page; rows 3 and 4 do nothing here.
	 */
	private void openSkillDetail() {
		switch (optionIndex) {
		case 0:
			subMenuOpen = true;
			return;
		case 1:
			subMenuOpen = true;
			return;
		case 2:
			subMenuOpen = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Maps list rows 0 to 4 to menuState 1 to 5 and opens the detail page. Row 4 also sets
	 * subStateFlag, which sends both key presses and releases to the stat-adjust logic.
	 */
	private void selectUpgrade(int index) {
		switch (index) {
		case 0:
			menuState = 1;
			menuOpen = true;
			return;
		case 1:
			menuState = 2;
			menuOpen = true;
			return;
		case 2:
			menuState = 3;
			menuOpen = true;
			return;
		case 3:
			menuState = 4;
			menuOpen = true;
			return;
		case 4:
			menuState = 5;
			subStateFlag = true;
			menuOpen = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Resets both pressed-icon arrays; they share the length of 4.
	 */
	private void clearStatFlags() {
		for (int idx = 0; idx < statFlagsB.length; idx++) {
			statFlagsA[idx] = 0;
			statFlagsB[idx] = 0;
		}
	}

	/** Tests whether the point lies inside the box given as {x, y, ?, offsetX, offsetY, halfWidth, halfHeight}. */
	public final boolean collidesWith(int[] box, int x, int y) {
		// box[0..1] is the origin and box[3..4] the centre offset; x is shifted by scrollX
		// into world space and the box is widened 10 px in x and 3 px in y.
		if (Math.abs(x - scrollX - box[0] - box[3]) < 10 + box[5] && Math.abs(y - box[1] - box[4]) < 3 + box[6]) {
			// For example, box {100, 50, _, 0, 0, 20, 10} with scrollX -40 and point (70, 55)
			// gives |70 + 40 - 100| = 10 < 30 and |55 - 50| = 5 < 13, so the point hits.
			return true;
		}
		return false;
	}

	// shakes the screen while an attack that hits the hero is playing
	private void updateHitShake() {
		// Index of the attacking enemy in each group. It stays 0 when none is attacking.
		int monsterIndex = 0;
		int banditIndex = 0;
		if (bandits != null) {
			for (int idx = 0; idx < bandits.length; idx++) {
				// A bandit counts as attacking while it is chasing in state 3 or 4, and the first
				// one found is tracked.
				if (bandits[idx] != null && bandits[idx].chasing && (bandits[idx].getState() == 3 || bandits[idx].getState() == 4)) {
					hitShaking = true;
					banditIndex = idx;
					break;
				}
			}
			// When no bandit is attacking, index 0 is checked; frame 5 ends the shake and resets
			// fogFrames.
			if (bandits[banditIndex] != null) {
				if (bandits[banditIndex].attackAnim.getFrame() == 5) {
					hitShaking = false;
					if (bandits[banditIndex].getState() != 2) {
						fogFrames = 0;
					}
				} else if (hitShaking) {
					switch (bandits[banditIndex].getState()) {
					case 3:
						if (warningLevel == 0) {
							warningLevel = -1;
							break;
						}
						warningLevel = 0;
						break;
					case 4:
						if (hero.getHeroState() != 14) {
							if (warningLevel == 0) {
								warningLevel = -1;
								break;
							}
							warningLevel = 0;
						}
						break;
					default:
						break;
					}
					fogFrames++;
				}
			}
		}
		// Monsters follow the same pattern with their own states: body state 2 or 6 starts the
		// shake and headAnim frame 5 ends it. The flip rules depend on kind; kind 2 in states 3
		// and 5 flips only on frames below 8, and not while the hero is in state 14.
		if (monsters != null) {
			for (int idx = 0; idx < monsters.length; idx++) {
				if (monsters[idx] != null && monsters[idx].chasing && (monsters[idx].getBodyState() == 2 || monsters[idx].getBodyState() == 6)) {
					hitShaking = true;
					monsterIndex = idx;
					break;
				}
			}
			if (monsters[monsterIndex] != null) {
				if (monsters[monsterIndex].headAnim.getFrame() == 5) {
					hitShaking = false;
					if (monsters[monsterIndex].getBodyState() != 2) {
						fogFrames = 0;
					}
				} else if (hitShaking) {
					int monsterState = monsters[monsterIndex].getBodyState();
					switch (monsters[monsterIndex].kind) {
					case 1:
						switch (monsterState) {
						case 2:
							if (warningLevel == 0) {
								warningLevel = -1;
								break;
							}
							warningLevel = 0;
							break;
						case 6:
							if (hero.getHeroState() != 14) {
								if (warningLevel == 0) {
									warningLevel = -1;
								} else {
									warningLevel = 0;
								}
							}
							break;
						default:
							break;
						}
						break;
					case 2:
						switch (monsterState) {
						case 3:
							if (hero.getHeroState() != 14 && monsters[monsterIndex].getFrame() < 8) {
								if (warningLevel == 0) {
									warningLevel = -1;
								} else {
									warningLevel = 0;
								}
							}
							break;
						case 4:
							if (warningLevel == 0) {
								warningLevel = -1;
								break;
							}
							warningLevel = 0;
							break;
						case 5:
							if (hero.getHeroState() != 14 && monsters[monsterIndex].getFrame() < 8) {
								if (warningLevel == 0) {
									warningLevel = -1;
								} else {
									warningLevel = 0;
								}
							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					fogFrames++;
				}
			}
		}
		// Bosses flip warningLevel straight from their state, without hitShaking: the minion in
		// states 2, 6 and 7, the guard in state 3 with a larger swing of -3, and the officer in
		// state 5.
		if (minion != null) {
			switch (minion.getState()) {
			case 2:
				if (warningLevel == 0) {
					warningLevel = -1;
					break;
				}
				warningLevel = 0;
				break;
			case 6:
				if (hero.getHeroState() != 14 && minion.getFrame() < 8) {
					if (warningLevel == 0) {
						warningLevel = -1;
						break;
					}
					warningLevel = 0;
				}
				break;
			case 7:
				if (hero.getHeroState() != 14 && minion.getFrame() < 8) {
					if (warningLevel == 0) {
						warningLevel = -1;
						break;
					}
					warningLevel = 0;
				}
				break;
			default:
				break;
			}
		}
		if (guard != null) {
			switch (guard.getState()) {
			case 3:
				if (warningLevel == 0) {
					warningLevel = -3;
					break;
				}
				warningLevel = 0;
				break;
			default:
				break;
			}
		}
		if (officer != null) {
			switch (officer.getState()) {
			case 5:
				if (warningLevel == 0) {
					warningLevel = -1;
					break;
				}
				warningLevel = 0;
				break;
			default:
				break;
			}
		}
		// Hero states 16 and 17 flip it as well, state 17 only on frames below 8.
		if (hero != null) {
			switch (hero.getHeroState()) {
			case 16:
				if (warningLevel == 0) {
					warningLevel = -1;
					return;
				}
				warningLevel = 0;
				return;
			case 17:
				if (hero.getFrame() < 8) {
					if (warningLevel == 0) {
						warningLevel = -1;
						return;
					}
					warningLevel = 0;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws a brown box 2 * halfWidth by 2 * halfHeight, centred on x 120 and on y. Its edges are
	 * one-pixel tiles, frameImages[5] along the top and bottom and [4] along the sides, with
	 * corners [0] top-left, [1] bottom-left, [2] bottom-right and [3] top-right. While
	 * statusScreenOpen is set, it also draws the name grid and the selectors, so any panel drawn
	 * then carries the grid.
	 */
	public final void drawFramedPanel(Graphics graphics, int x, int y, int halfWidth, int halfHeight) {
		graphics.setColor(93, 44, 44);
		graphics.fillRect(120 - halfWidth, y - halfHeight, halfWidth << 1, halfHeight << 1);
		for (int idx = 0; idx < halfWidth << 1; idx++) {
			graphics.drawImage(frameImages[5], idx + 120 - halfWidth, y - 1 - halfHeight, 3);
			graphics.drawImage(frameImages[5], idx + 120 - halfWidth, y + 1 + halfHeight, 3);
		}
		for (int idx = 0; idx < halfHeight << 1; idx++) {
			graphics.drawImage(frameImages[4], 119 - halfWidth, y + idx - halfHeight, 3);
			graphics.drawImage(frameImages[4], halfWidth + 121, y + idx - halfHeight, 3);
		}
		graphics.drawImage(frameImages[0], 120 - halfWidth, y - halfHeight, 3);
		graphics.drawImage(frameImages[1], 120 - halfWidth, y + halfHeight, 3);
		graphics.drawImage(frameImages[2], halfWidth + 120, y + halfHeight, 3);
		graphics.drawImage(frameImages[3], halfWidth + 120, y - halfHeight, 3);
		// The selectors are painted before being moved to selectorX and selectorY, so a cursor
		// move shows on the next frame.
		if (statusScreenOpen) {
			selectorSprite.paint(graphics);
			selectorSprite.nextFrame();
			selectorGlow.paint(graphics);
			selectorGlow.nextFrame();
			selectorSprite.setX(selectorX);
			selectorSprite.setY(selectorY);
			if (!showingRoster) {
				graphics.drawImage(lvLabel1, 120, 149, 3);
				int row = 0;
				int column = 0;
				// Cells are laid out as index = row * 7 + column at 63 + column * 19, 174 + row *
				// 20. These are the positions the key handlers step through and pickSurname
				// decodes.
				for (int idx = 0; idx < generalNameX.length; idx++) {
					if (idx != 0 && idx % 7 == 0) {
						row++;
						column = 0;
					}
					graphics.drawImage(generalNameX[idx], 63 + column * 19, 174 + row * 20, 3);
					column++;
				}
			} else {
				graphics.drawImage(lvLabel2, 120, 144, 3);
				int row = 0;
				int column = 0;
				for (int idx = 0; idx < generalNameY.length; idx++) {
					if (idx != 0 && idx % 7 == 0) {
						row++;
						column = 0;
					}
					graphics.drawImage(generalNameY[idx], 63 + column * 19, 163 + row * 20, 3);
					column++;
				}
			}
		}
		graphics.setColor(-1);
	}

	/**
	 * Decodes the selector position into a surname index, row * 7 + column. For example, selectorX
	 * 120 and selectorY 194 are column 3 of row 1, giving index 10. A position off the grid leaves
	 * selectedGeneral unchanged.
	 */
	private void pickSurname() {
		switch (selectorY) {
		case 174:
			switch (selectorX) {
			case 63:
				selectedGeneral = 0;
				return;
			case 82:
				selectedGeneral = 1;
				return;
			case 101:
				selectedGeneral = 2;
				return;
			case 120:
				selectedGeneral = 3;
				return;
			case 139:
				selectedGeneral = 4;
				return;
			case 158:
				selectedGeneral = 5;
				return;
			case 177:
				selectedGeneral = 6;
				break;
			default:
				break;
			}
			return;
		case 194:
			switch (selectorX) {
			case 63:
				selectedGeneral = 7;
				return;
			case 82:
				selectedGeneral = 8;
				return;
			case 101:
				selectedGeneral = 9;
				return;
			case 120:
				selectedGeneral = 10;
				return;
			case 139:
				selectedGeneral = 11;
				return;
			case 158:
				selectedGeneral = 12;
				return;
			case 177:
				selectedGeneral = 13;
				break;
			default:
				break;
			}
			return;
		case 214:
			switch (selectorX) {
			case 63:
				selectedGeneral = 14;
				return;
			case 82:
				selectedGeneral = 15;
				return;
			case 101:
				selectedGeneral = 16;
				return;
			case 120:
				selectedGeneral = 17;
				return;
			case 139:
				selectedGeneral = 18;
				return;
			case 158:
				selectedGeneral = 19;
				return;
			case 177:
				selectedGeneral = 20;
				break;
			default:
				break;
			}
			return;
		case 234:
			switch (selectorX) {
			case 63:
				selectedGeneral = 21;
				return;
			case 82:
				selectedGeneral = 22;
				return;
			case 101:
				selectedGeneral = 23;
				return;
			case 120:
				selectedGeneral = 24;
				return;
			case 139:
				selectedGeneral = 25;
				return;
			case 158:
				selectedGeneral = 26;
				return;
			case 177:
				selectedGeneral = 27;
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Does the same decoding for the five-row given-name grid, which starts at y 163 and covers
	 * indices 0 to 34. For example, 177,243 gives 4 * 7 + 6 = 34.
	 */
	private void pickGivenName() {
		switch (selectorY) {
		case 163:
			switch (selectorX) {
			case 63:
				selectedGeneral = 0;
				return;
			case 82:
				selectedGeneral = 1;
				return;
			case 101:
				selectedGeneral = 2;
				return;
			case 120:
				selectedGeneral = 3;
				return;
			case 139:
				selectedGeneral = 4;
				return;
			case 158:
				selectedGeneral = 5;
				return;
			case 177:
				selectedGeneral = 6;
				break;
			default:
				break;
			}
			return;
		case 183:
			switch (selectorX) {
			case 63:
				selectedGeneral = 7;
				return;
			case 82:
				selectedGeneral = 8;
				return;
			case 101:
				selectedGeneral = 9;
				return;
			case 120:
				selectedGeneral = 10;
				return;
			case 139:
				selectedGeneral = 11;
				return;
			case 158:
				selectedGeneral = 12;
				return;
			case 177:
				selectedGeneral = 13;
				break;
			default:
				break;
			}
			return;
		case 203:
			switch (selectorX) {
			case 63:
				selectedGeneral = 14;
				return;
			case 82:
				selectedGeneral = 15;
				return;
			case 101:
				selectedGeneral = 16;
				return;
			case 120:
				selectedGeneral = 17;
				return;
			case 139:
				selectedGeneral = 18;
				return;
			case 158:
				selectedGeneral = 19;
				return;
			case 177:
				selectedGeneral = 20;
				break;
			default:
				break;
			}
			return;
		case 223:
			switch (selectorX) {
			case 63:
				selectedGeneral = 21;
				return;
			case 82:
				selectedGeneral = 22;
				return;
			case 101:
				selectedGeneral = 23;
				return;
			case 120:
				selectedGeneral = 24;
				return;
			case 139:
				selectedGeneral = 25;
				return;
			case 158:
				selectedGeneral = 26;
				return;
			case 177:
				selectedGeneral = 27;
				break;
			default:
				break;
			}
			return;
		case 243:
			switch (selectorX) {
			case 63:
				selectedGeneral = 28;
				return;
			case 82:
				selectedGeneral = 29;
				return;
			case 101:
				selectedGeneral = 30;
				return;
			case 120:
				selectedGeneral = 31;
				return;
			case 139:
				selectedGeneral = 32;
				return;
			case 158:
				selectedGeneral = 33;
				return;
			case 177:
				selectedGeneral = 34;
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Shop page for state.menuIndex, indexing shopItemNames and shopItemDescriptions.
	 */
	private void drawShopPanel(Graphics graphics) {
		graphics.drawImage(menuButtons[0], 0, 320, 36);
		graphics.drawImage(menuButtons[1], 240, 320, 40);
		graphics.drawImage(menuButtons[2], 0, 320, 36);
		graphics.drawImage(menuButtons[3], 240, 320, 40);
		// The frame uses 19 vertical tiles every 10 px down both sides from y 85 and 16 horizontal
		// tiles across the top and bottom from x 40. The four corners and a brown fill complete
		// it.
		for (int idx = 0; idx < 19; idx++) {
			graphics.drawImage(bigFrameImages[4], 20, 85 + idx * 10, 20);
			graphics.drawImage(bigFrameImages[4], 220, 85 + idx * 10, 24);
		}
		for (int idx = 0; idx < 16; idx++) {
			graphics.drawImage(bigFrameImages[5], 40 + idx * 10, 65, 20);
			graphics.drawImage(bigFrameImages[5], 40 + idx * 10, 295, 36);
		}
		graphics.drawImage(bigFrameImages[0], 20, 65, 20);
		graphics.drawImage(bigFrameImages[1], 20, 295, 36);
		graphics.drawImage(bigFrameImages[2], 220, 295, 40);
		graphics.drawImage(bigFrameImages[3], 220, 65, 24);
		graphics.setColor(95, 48, 34);
		graphics.fillRect(26, 71, 190, 220);
		graphics.setColor(-1);
		// purchased items are shown in green, a failed order in red
		if (state.menuIndex == 1 && state.flagD == 1) {
			graphics.setColor(0, 255, 0);
		}
		if (state.menuIndex == 2 && state.flagE == 1) {
			graphics.setColor(0, 255, 0);
		} else if (state.menuIndex == 2 && state.flagE == 2) {
			graphics.setColor(255, 0, 0);
		}
		if (state.menuIndex == 6 && hero.getSkillCount() == 5) {
			graphics.setColor(0, 255, 0);
		}
		if (state.menuIndex == 7 && state.flagF == 1) {
			graphics.setColor(0, 255, 0);
		}
		if (state.menuIndex == 8 && state.flagG == 1) {
			graphics.setColor(0, 255, 0);
		}
		if (state.menuIndex == 9 && state.flagH == 1) {
			graphics.setColor(0, 255, 0);
		}
		// state.menuIndex must lie in 0 to 9, the size of both shop arrays.
		graphics.drawString(shopItemNames[state.menuIndex], 120, 100, 65);
		graphics.setColor(-1);
		state.drawWrappedText(graphics, 50, 50, 5, 110, GameCanvas.font.getHeight(), 210, GameCanvas.font, shopItemDescriptions[state.menuIndex]);
		state.drawArrows(graphics, 120, 95, 75, 0, arrowImages);
	}

	/**
	 * Writes the chapter heading and goal for the current level group, bottom-centred. On levels 5
	 * to 7, 9 to 11, 13 to 16 and 20, a boss stage shows only a single goal line.
	 */
	private void drawObjective(Graphics graphics) {
		switch (state.level) {
		case 1:
		case 2:
		case 3:
		case 4:
			graphics.setColor(255, 240, 48);
			graphics.drawString("\u5e8f\u7ae0", 120, 150, 33);
			graphics.drawString("\u76d6\u4e16\u82f1\u96c4", 120, 170, 33);
			graphics.setColor(-1);
			graphics.drawString("\u51fb\u8d25\u9b4f\u56fd\u5927\u5c06\u6731\u7075", 120, 200, 33);
			return;
		case 5:
		case 6:
		case 7:
			if (!bossStage) {
				graphics.setColor(255, 240, 48);
				graphics.drawString("\u7b2c\u4e00\u7ae0", 120, 150, 33);
				graphics.drawString("\u52c7\u593a\u74e6\u53e3\u5173", 120, 170, 33);
				graphics.setColor(-1);
				graphics.drawString("\u51fb\u8d25\u5b88\u5c06\u8bb8\u891a", 120, 200, 33);
				return;
			}
			graphics.setColor(-1);
			graphics.drawString("\u51fb\u8d25\u672c\u5173\u5927\u5c06", 120, 200, 33);
			return;
		case 8:
			graphics.setColor(255, 240, 48);
			graphics.drawString("\u7b2c\u4e8c\u7ae0", 120, 150, 33);
			graphics.drawString("\u6b7b\u5b88\u846d\u840c\u5173", 120, 170, 33);
			graphics.setColor(-1);
			graphics.drawString("\u5b88\u536b\u5173\u9698", 120, 200, 33);
			return;
		case 9:
		case 10:
		case 11:
			if (!bossStage) {
				graphics.setColor(255, 240, 48);
				graphics.drawString("\u7b2c\u4e09\u7ae0", 120, 150, 33);
				graphics.drawString("\u6c49\u4e2d\u4e89\u593a\u6218", 120, 170, 33);
				graphics.setColor(-1);
				graphics.drawString("\u51fb\u8d25\u5b88\u5c06\u590f\u4faf\u6e0a", 120, 200, 33);
				return;
			}
			graphics.setColor(-1);
			graphics.drawString("\u51fb\u8d25\u672c\u5173\u5927\u5c06", 120, 200, 33);
			return;
		case 12:
			graphics.setColor(255, 240, 48);
			graphics.drawString("\u7b2c\u56db\u7ae0", 120, 150, 33);
			graphics.drawString("\u575a\u5b88\u9633\u5e73\u5173", 120, 170, 33);
			graphics.setColor(-1);
			graphics.drawString("\u5b88\u536b\u5173\u9698", 120, 200, 33);
			return;
		case 13:
		case 14:
		case 15:
		case 16:
			if (!bossStage) {
				graphics.setColor(255, 240, 48);
				graphics.drawString("\u7b2c\u4e94\u7ae0", 120, 150, 33);
				graphics.drawString("\u594b\u6218\u5929\u6c34", 120, 170, 33);
				graphics.setColor(-1);
				graphics.drawString("\u51fb\u8d25\u5b88\u5c06\u738b\u6717", 120, 200, 33);
				return;
			}
			graphics.setColor(-1);
			graphics.drawString("\u51fb\u8d25\u672c\u5173\u5927\u5c06", 120, 200, 33);
			return;
		case 17:
		case 18:
		case 19:
			graphics.setColor(255, 240, 48);
			graphics.drawString("\u7b2c\u516d\u7ae0", 120, 150, 33);
			graphics.drawString("\u93d6\u6218\u957f\u5b89", 120, 170, 33);
			graphics.setColor(-1);
			graphics.drawString("\u51fb\u8d25\u5b88\u5c06\u53f8\u9a6c\u61ff", 120, 200, 33);
			return;
		case 20:
			if (!bossStage) {
				graphics.setColor(255, 240, 48);
				graphics.drawString("\u7b2c\u4e03\u7ae0", 120, 150, 33);
				graphics.drawString("\u6f7c\u5173\u751f\u6b7b\u6218", 120, 170, 33);
				graphics.setColor(-1);
				graphics.drawString("\u5b88\u536b\u5173\u9698", 120, 200, 33);
				return;
			}
			graphics.setColor(-1);
			graphics.drawString("\u6311\u6218\u864e\u7262\u5173", 120, 200, 33);
			return;
		case 21:
		case 22:
		case 23:
			graphics.setColor(255, 240, 48);
			graphics.drawString("\u7b2c\u516b\u7ae0", 120, 150, 33);
			graphics.drawString("\u6d1b\u9633\u51b3\u6218", 120, 170, 33);
			graphics.setColor(-1);
			graphics.drawString("\u51fb\u8d25\u66f9\u64cd", 120, 200, 33);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws five rows at y 165 to 245, 20 px apart, with the last one labelled by the adjust
	 * image. The arrow follows state.cursorY from updateCursor.
	 */
	public final void drawUpgradeMenu(Graphics graphics) {
		graphics.drawImage(barBackgrounds[0], 120, 165, 3);
		graphics.drawImage(barBackgrounds[0], 120, 185, 3);
		graphics.drawImage(barBackgrounds[0], 120, 205, 3);
		graphics.drawImage(barBackgrounds[0], 120, 225, 3);
		graphics.drawImage(barBackgrounds[0], 120, 245, 3);
		graphics.drawImage(skillIcons[0], 120, 165, 3);
		graphics.drawImage(skillIcons[1], 120, 185, 3);
		graphics.drawImage(skillIcons[2], 120, 205, 3);
		graphics.drawImage(skillIcons[3], 120, 225, 3);
		graphics.drawImage(adjustLabelImage, 120, 245, 3);
		state.drawArrows(graphics, state.cursorX, state.cursorY, 70, 0, state.arrowImages);
	}

	/**
	 * Draws the page for menuState. While the key is held, it pours merit into that upgrade's
	 * progress: 2 per frame, then 20 per frame after 20 held frames, never more than the hero has.
	 * The bar is progress * 79 / cost pixels, so 600 of a 1500 cost gives 31 px. At the top level
	 * the bar is drawn full and nothing is spent.
	 */
	public final void drawUpgradeDetail(Graphics graphics) {
		int step = 2;
		switch (menuState) {
		case 1:
			{
				graphics.drawImage(barBackgrounds[2], 83, 190, 3);
				graphics.drawImage(helmetImage, 83, 190, 3);
				drawNumberLeft(graphics, numberImages, costLevel, 163, 179, 7);
				graphics.drawImage(costLabelImage, 130, 177, 3);
				graphics.drawImage(boxImage, 145, 192, 3);
				graphics.drawImage(skillIcons[0], 115, 120, 3);
				graphics.drawImage(menuTitleImages[0], 90, 145, 3);
				graphics.drawImage(menuTitleImages[1], 90, 160, 3);
				graphics.setColor(255, 216, 0);
				graphics.drawString(state.rankNames[hero.getRank()], 123, 150, 68);
				graphics.setColor(48, 255, 0);
				if (hero.getRank() + 1 < state.rankNames.length) {
					graphics.drawString(state.rankNames[hero.getRank() + 1], 123, 168, 68);
				}
				graphics.setColor(-1);
				graphics.drawString(new StringBuffer("\u589e\u52a0").append(pointsPerLevel)
						.append("\u70b9\u80fd\u529b\u70b9\u6570").toString(), 120, 245, 65);
				int barLength;
				if (hero.getRank() < state.rankNames.length - 1 && !skillDone) {
					// holding the key pours merit into the progress bar, faster after a while
					if (holdPressed) {
						holdCounter++;
						if (holdCounter > 20) {
							step = 20;
						}
						if (hero.getGold() - step < 0) {
							step = hero.getGold();
						}
						if (hero.getGold() > 0) {
							hero.rankProgress += step;
							hero.addGoldWithRate(-step);
						}
					}
					// For example, a cost of 1500 with 1495 progress and a held step of 20 reaches
					// 1515. 1515 * 79 / 1500 = 79, the rank rises, the surplus of 15 goes back
					// through addGold, and skillDone opens the popup.
					barLength = hero.rankProgress * 79 / costLevel;
					if (hero.rankProgress >= costLevel) {
						int progress = hero.rankProgress;
						hero.addGold(progress - costLevel);
						hero.rankProgress = 0;
						hero.addRank(1);
						skillDone = true;
					}
					if (barLength > 79) {
						barLength = 79;
					}
				} else {
					barLength = 79;
				}
				for (int idx = 0; idx < barLength; idx++) {
					graphics.drawImage(expBarImage, idx + 106, 192, 3);
				}
				if (!blinkOn && menuState != 5) {
					graphics.drawImage(addMeritImage, 120, 275, 3);
				}
				graphics.drawImage(menuButtons[1], 240, 320, 40);
				graphics.drawImage(menuButtons[3], 240, 320, 40);
				return;
			}
		case 2:
			{
				graphics.drawImage(barBackgrounds[2], 83, 190, 3);
				if (hero.getWeaponLevel() - 1 >= 0) {
					graphics.drawImage(weaponLevelImages[hero.getWeaponLevel() - 1], 83, 190, 3);
				}
				drawNumberLeft(graphics, numberImages, costWeapon, 163, 179, 7);
				graphics.drawImage(costLabelImage, 130, 177, 3);
				graphics.drawImage(boxImage, 145, 192, 3);
				graphics.drawImage(skillIcons[1], 115, 120, 3);
				graphics.drawImage(menuTitleImages[2], 90, 145, 3);
				graphics.drawImage(menuTitleImages[3], 90, 160, 3);
				graphics.setColor(255, 216, 0);
				graphics.drawString(state.weaponNames[hero.getWeaponLevel()], 123, 150, 68);
				graphics.drawImage(attributeIcons[2], 104, 198, 20);
				graphics.setColor(48, 255, 0);
				if (hero.getWeaponLevel() < state.weaponNames.length - 1) {
					graphics.drawString(state.weaponNames[hero.getWeaponLevel() + 1], 123, 168, 68);
					graphics.drawString(new StringBuffer("+").append(weaponBonus[hero.getWeaponLevel() + 1]).toString(), 142, 196, 20);
				}
				if (hero.getWeaponLevel() < state.weaponDescriptions.length) {
					graphics.drawString(state.weaponDescriptions[hero.getWeaponLevel()], 120, 240, 65);
				}
				int barLength;
				if (hero.getWeaponLevel() < state.weaponNames.length - 1 && !skillDone) {
					if (holdPressed) {
						holdCounter++;
						if (holdCounter > 20) {
							step = 20;
						}
						if (hero.getGold() - step < 0) {
							step = hero.getGold();
						}
						if (hero.getGold() > 0) {
							hero.weaponProgress += step;
							hero.addGoldWithRate(-step);
						}
					}
					barLength = hero.weaponProgress * 79 / costWeapon;
					if (hero.weaponProgress >= costWeapon) {
						int progress = hero.weaponProgress;
						hero.addGold(progress - costWeapon);
						hero.weaponProgress = 0;
						hero.addWeaponLevel(1);
						skillDone = true;
					}
					if (barLength > 79) {
						barLength = 79;
					}
				} else {
					barLength = 79;
				}
				for (int idx = 0; idx < barLength; idx++) {
					graphics.drawImage(expBarImage, idx + 106, 192, 3);
				}
				if (!blinkOn && menuState != 5) {
					graphics.drawImage(addMeritImage, 120, 275, 3);
				}
				graphics.drawImage(menuButtons[1], 240, 320, 40);
				graphics.drawImage(menuButtons[3], 240, 320, 40);
				return;
			}
		case 3:
			{
				graphics.drawImage(barBackgrounds[2], 83, 190, 3);
				if (hero.getArmorLevel() - 1 >= 0) {
					graphics.drawImage(armorBackground, 83, 190, 3);
					graphics.drawImage(armorLevelImages[hero.getArmorLevel() - 1], 83, 190, 3);
				}
				drawNumberLeft(graphics, numberImages, costArmor, 163, 179, 7);
				graphics.drawImage(costLabelImage, 130, 177, 3);
				graphics.drawImage(boxImage, 145, 192, 3);
				graphics.drawImage(skillIcons[2], 115, 120, 3);
				graphics.drawImage(menuTitleImages[4], 90, 145, 3);
				graphics.drawImage(menuTitleImages[5], 90, 160, 3);
				graphics.setColor(255, 216, 0);
				graphics.drawString(state.armorNames[hero.getArmorLevel()], 123, 150, 68);
				graphics.drawImage(attributeIcons[3], 104, 198, 20);
				graphics.setColor(48, 255, 0);
				if (hero.getArmorLevel() < state.armorNames.length - 1) {
					graphics.drawString(state.armorNames[hero.getArmorLevel() + 1], 123, 168, 68);
					graphics.drawString(new StringBuffer("+").append(armorBonus[hero.getArmorLevel()]).toString(), 142, 196, 20);
				}
				if (hero.getArmorLevel() < state.armorDescriptions.length) {
					graphics.drawString(state.armorDescriptions[hero.getArmorLevel()], 120, 240, 65);
				}
				int barLength;
				if (hero.getArmorLevel() < state.armorNames.length - 1 && !skillDone) {
					if (holdPressed) {
						holdCounter++;
						if (holdCounter > 20) {
							step = 20;
						}
						if (hero.getGold() - step < 0) {
							step = hero.getGold();
						}
						if (hero.getGold() > 0) {
							hero.armorProgress += step;
							hero.addGoldWithRate(-step);
						}
					}
					barLength = hero.armorProgress * 79 / costArmor;
					if (hero.armorProgress >= costArmor) {
						int progress = hero.armorProgress;
						hero.addGold(progress - costArmor);
						hero.armorProgress = 0;
						hero.addArmorLevel(1);
						skillDone = true;
					}
					if (barLength > 79) {
						barLength = 79;
					}
				} else {
					barLength = 79;
				}
				for (int idx = 0; idx < barLength; idx++) {
					graphics.drawImage(expBarImage, idx + 106, 192, 3);
				}
				if (!blinkOn && menuState != 5) {
					graphics.drawImage(addMeritImage, 120, 275, 3);
				}
				graphics.drawImage(menuButtons[1], 240, 320, 40);
				graphics.drawImage(menuButtons[3], 240, 320, 40);
				return;
			}
		case 4:
			{
				// The next skill's name, description and picture show while the hero has fewer
				// skills than state.skillNames lists. The price comes from costSkill for the
				// current skill count.
				if (hero.getSkillCount() < state.skillNames.length) {
					graphics.setColor(48, 255, 0);
					graphics.drawString(state.skillNames[hero.getSkillCount()], 67, 168, 36);
					state.drawWrappedText(graphics, 55, 55, 2, 217, 20, 200, graphics.getFont(), state.skillDesc[0][hero.getSkillCount()]);
				}
				graphics.drawImage(barBackgrounds[2], 83, 190, 3);
				if (hero.getSkillCount() < state.skillNames.length) {
					graphics.drawImage(skillImages[hero.getSkillCount()], 83, 190, 3);
				}
				drawNumberLeft(graphics, numberImages, costSkill, 163, 179, 7);
				graphics.drawImage(costLabelImage, 130, 177, 3);
				graphics.drawImage(boxImage, 145, 192, 3);
				graphics.drawImage(skillIcons[3], 115, 120, 3);
				if (!blinkOn && menuState != 5) {
					graphics.drawImage(addMeritImage, 120, 275, 3);
				}
				int barLength;
				if (hero.getSkillCount() < state.skillNames.length && !skillDone) {
					if (holdPressed) {
						holdCounter++;
						if (holdCounter > 20) {
							step = 20;
						}
						if (hero.getGold() - step < 0) {
							step = hero.getGold();
						}
						if (hero.getGold() > 0) {
							hero.skillProgress += step;
							hero.addGoldWithRate(-step);
						}
					}
					barLength = hero.skillProgress * 79 / costSkill;
					if (hero.skillProgress >= costSkill) {
						int progress = hero.skillProgress;
						hero.addGold(progress - costSkill);
						hero.skillProgress = 0;
						hero.changeSkillCount(1, 0);
						skillDone = true;
					}
					if (barLength > 79) {
						barLength = 79;
					}
				} else {
					barLength = 79;
				}
				for (int idx = 0; idx < barLength; idx++) {
					graphics.drawImage(expBarImage, idx + 106, 192, 3);
				}
				graphics.drawImage(menuButtons[1], 240, 320, 40);
				graphics.drawImage(menuButtons[3], 240, 320, 40);
				return;
			}
		case 5:
			{
				// This page uses the same hold-to-repeat as the creation screen: after 10 held
				// frames the change repeats every frame. hero.stats holds the floors in display
				// units, so a minus icon shows only for stats raised since the last commit.
				if (timerStarted || secondaryTimer) {
					idleTimer++;
				}
				if (idleTimer > 10) {
					timeoutReached = true;
				}
				if (timeoutReached && timerStarted) {
					increaseHeroStat();
				} else if (timeoutReached && secondaryTimer) {
					decreaseHeroStat(hero.stats);
				}
				graphics.drawImage(adjustLabelImage, 120, 126, 33);
				graphics.drawImage(barBackgrounds[0], 120, 150, 3);
				graphics.drawImage(barBackgrounds[0], 120, 170, 3);
				graphics.drawImage(barBackgrounds[0], 120, 190, 3);
				graphics.drawImage(barBackgrounds[0], 120, 210, 3);
				graphics.drawImage(attributeIcons[0], 45, 246, 33);
				graphics.drawImage(attributeIcons[1], 45, 260, 33);
				graphics.drawImage(attributeIcons[2], 154, 246, 33);
				graphics.drawImage(attributeIcons[3], 154, 260, 33);
				graphics.drawImage(remainPointsImage, 120, 290, 33);
				drawNumberRight(graphics, numberImages, hero.getStatPoints(), 155, 281, 7);
				graphics.drawImage(attributeIcons[0], 112, 157, 40);
				graphics.drawImage(plusIcons[statFlagsA[0]], 120, 150, 3);
				if (hero.getMaxHp() / 10 != hero.stats[0]) {
					graphics.drawImage(minusIcons[statFlagsB[0]], 160, 150, 3);
				}
				hero.drawHp(graphics, 95, 245);
				drawNumberRight(graphics, numberImages, hero.getMaxHp() / 10, 147, 151, 7);
				graphics.drawImage(attributeIcons[1], 112, 177, 40);
				graphics.drawImage(plusIcons[statFlagsA[1]], 120, 170, 3);
				if (hero.getMaxEnergy() / 5 != hero.stats[1]) {
					graphics.drawImage(minusIcons[statFlagsB[1]], 160, 170, 3);
				}
				hero.drawEnergy(graphics, 95, 259);
				drawNumberRight(graphics, numberImages, hero.getMaxEnergy() / 5, 147, 171, 7);
				graphics.drawImage(attributeIcons[2], 112, 197, 40);
				graphics.drawImage(plusIcons[statFlagsA[2]], 120, 190, 3);
				if (hero.getAttackPower() != hero.stats[2]) {
					graphics.drawImage(minusIcons[statFlagsB[2]], 160, 190, 3);
				}
				hero.drawAttack(graphics, 204, 245);
				drawNumberRight(graphics, numberImages, hero.getAttackPower(), 147, 191, 7);
				graphics.drawImage(attributeIcons[3], 112, 217, 40);
				graphics.drawImage(plusIcons[statFlagsA[3]], 120, 210, 3);
				if (hero.getDefense() != hero.stats[3]) {
					graphics.drawImage(minusIcons[statFlagsB[3]], 160, 210, 3);
				}
				hero.drawDefense(graphics, 204, 259);
				drawNumberRight(graphics, numberImages, hero.getDefense(), 147, 211, 7);
				state.drawArrows(graphics, 120, state.cursorY, 70, 0, state.arrowImages);
				graphics.drawImage(menuButtons[1], 240, 320, 40);
				graphics.drawImage(menuButtons[4], 240, 320, 40);
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Popup for a finished upgrade. The panel first widens its half width by 10 per frame (to 80
	 * for a rank, 70 otherwise), then deepens its half height by 5 per frame to 40, and only then
	 * shows its text. The rank text quotes pointsPerLevel. closeUpgradePopup zeroes the sizes.
	 */
	public final void drawUpgradePopup(Graphics graphics) {
		switch (menuState) {
		case 1:
			drawFramedPanel(graphics, 120, 200, levelAnimX, levelAnimY);
			if (levelAnimX < 75) {
				levelAnimX += 10;
				return;
			}
			if (levelAnimY < 40) {
				levelAnimY += 5;
				return;
			}
			graphics.setColor(255, 216, 0);
			graphics.drawString("\u606d\u559c\u60a8!\u5347\u7ea7\u5566!", 120, 185, 65);
			graphics.drawString(new StringBuffer(String.valueOf(pointsPerLevel))
					.append("\u4e2a\u80fd\u529b\u70b9\u5df2\u7ecf\u7d2f\u8ba1").toString(), 120, 205, 65);
			graphics.drawString("\u5728\u80fd\u529b\u8c03\u6574\u83dc\u5355\u4e2d!", 120, 225, 65);
			return;
		case 2:
			drawFramedPanel(graphics, 120, 200, levelAnimX, levelAnimY);
			if (levelAnimX < 70) {
				levelAnimX += 10;
				return;
			}
			if (levelAnimY < 40) {
				levelAnimY += 5;
				return;
			}
			graphics.setColor(255, 216, 0);
			graphics.drawString("\u606d\u559c\u60a8!", 120, 190, 65);
			graphics.drawString("\u60a8\u7684\u6b66\u5668\u5df2\u5347\u7ea7!", 120, 210, 65);
			return;
		case 3:
			drawFramedPanel(graphics, 120, 200, levelAnimX, levelAnimY);
			if (levelAnimX < 70) {
				levelAnimX += 10;
				return;
			}
			if (levelAnimY < 40) {
				levelAnimY += 5;
				return;
			}
			graphics.setColor(255, 216, 0);
			graphics.drawString("\u606d\u559c\u60a8!", 120, 190, 65);
			graphics.drawString("\u60a8\u7684\u94e0\u7532\u5df2\u5347\u7ea7!", 120, 210, 65);
			return;
		case 4:
			drawFramedPanel(graphics, 120, 200, levelAnimX, levelAnimY);
			if (levelAnimX < 70) {
				levelAnimX += 10;
				return;
			}
			if (levelAnimY < 40) {
				levelAnimY += 5;
				return;
			}
			graphics.setColor(255, 216, 0);
			graphics.drawString("\u606d\u559c\u60a8!", 120, 190, 65);
			graphics.drawString("\u60a8\u5df2\u4e60\u5f97\u6280\u80fd!", 120, 210, 65);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the merit price of the next rank, weapon, armor and skill from the hero's current
	 * levels. The top level of each (armor 8, weapon 4, rank 10, skill 5) costs 0. A level outside
	 * a table keeps the previous price.
	 */
	public final void computeUpgradeCosts() {
		switch (hero.getArmorLevel()) {
		case 0:
			costArmor = 1000;
			break;
		case 1:
			costArmor = 1500;
			break;
		case 2:
			costArmor = 2000;
			break;
		case 3:
			costArmor = 2500;
			break;
		case 4:
			costArmor = 3000;
			break;
		case 5:
			costArmor = 3500;
			break;
		case 6:
			costArmor = 4000;
			break;
		case 7:
			costArmor = 5000;
			break;
		case 8:
			costArmor = 0;
			break;
		default:
			break;
		}
		switch (hero.getWeaponLevel()) {
		case 0:
			costWeapon = 1000;
			break;
		case 1:
			costWeapon = 2000;
			break;
		case 2:
			costWeapon = 3000;
			break;
		case 3:
			costWeapon = 4000;
			break;
		case 4:
			costWeapon = 0;
			break;
		default:
			break;
		}
		switch (hero.getRank()) {
		case 0:
			costLevel = 1000;
			break;
		case 1:
			costLevel = 1500;
			break;
		case 2:
			costLevel = 2000;
			break;
		case 3:
			costLevel = 2500;
			break;
		case 4:
			costLevel = 3000;
			break;
		case 5:
			costLevel = 3500;
			break;
		case 6:
			costLevel = 4000;
			break;
		case 7:
			costLevel = 4500;
			break;
		case 8:
			costLevel = 5000;
			break;
		case 9:
			costLevel = 6000;
			break;
		case 10:
			costLevel = 0;
			break;
		default:
			break;
		}
		switch (hero.getSkillCount()) {
		case 0:
			costSkill = 1200;
			return;
		case 1:
			costSkill = 2400;
			return;
		case 2:
			costSkill = 3800;
			return;
		case 3:
			costSkill = 4200;
			return;
		case 4:
			costSkill = 5000;
			return;
		case 5:
			costSkill = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Scripted walk: energy drops by one per call, and while it stays positive the hero and the
	 * view move 2 px left. Starting from 40, the hero moves on 39 calls (78 px); after that energy
	 * stays at or below 0 and the waiting dialogs may open.
	 */
	private void walkIn() {
		energy--;
		if (energy > 0) {
			hero.moveBy(-2, 0);
			scrollX -= 2;
		}
	}

	/**
	 * Dialog band for stage story. The band slides up from panelY to rest at 245. It then shows
	 * the current line with the speaker's portrait, speaker 0 on the left and the others on the
	 * right, plus a face chosen by storyIndex beside the name plate. Once bannerDismissing is set,
	 * the band slides back down and the stage resumes.
	 */
	private void drawStageDialog(Graphics graphics) {
		graphics.setColor(66, 51, 49);
		graphics.fillRect(0, panelY, 240, 320 - panelY);
		graphics.drawImage(divider, 0, panelY, 36);
		if (stageComplete) {
			showingStageBanner = true;
		}
		if (showingStageBanner && !bannerDismissing) {
			graphics.drawImage(divider, 0, panelY, 36);
			// The band rises 5 px per frame, and the text and portrait appear only once it has
			// come to rest.
			if (panelY > 245) {
				panelY -= 5;
			} else {
				graphics.setColor(-1);
				state.drawWrappedText(graphics, 10, 10, 2, 245, 20, 240, graphics.getFont(), state.dialogueLines[state.storyIndex][state.dialogueIndex]);
				// portraits are loaded on first use and drawn from the next frame on
				switch (state.dialogueSpeakers[state.storyIndex][state.dialogueIndex]) {
				case 0:
					if (portraitImages[0] == null) {
						try {
							portraitImages[0] = Image.createImage("/playerIcon/touxiang1.png");
						} catch (IOException e) {}
						break;
					}
					graphics.drawImage(portraitImages[0], 0, 239, 36);
					break;
				case 4:
					if (portraitImages[2] == null) {
						try {
							portraitImages[2] = Image.createImage("/playerIcon/boss.png");
						} catch (IOException e) {}
						break;
					}
					graphics.drawImage(portraitImages[2], 240, 239, 40);
					break;
				case 5:
					if (portraitImages[3] == null) {
						try {
							portraitImages[3] = Image.createImage("/playerIcon/pangzi.png");
						} catch (IOException e) {}
						break;
					}
					graphics.drawImage(portraitImages[3], 240, 239, 40);
					break;
				case 6:
					if (portraitImages[4] == null) {
						try {
							portraitImages[4] = Image.createImage("/playerIcon/boss3.png");
						} catch (IOException e) {}
						break;
					}
					graphics.drawImage(portraitImages[4], 240, 239, 40);
					break;
				case 7:
					if (portraitImages[5] == null) {
						try {
							portraitImages[5] = Image.createImage("/playerIcon/caocao.png");
						} catch (IOException e) {}
						break;
					}
					graphics.drawImage(portraitImages[5], 240, 239, 40);
					break;
				case 8:
					if (portraitImages[6] == null) {
						try {
							portraitImages[6] = Image.createImage("/playerIcon/caocaobianshen.png");
						} catch (IOException e) {}
						break;
					}
					graphics.drawImage(portraitImages[6], 240, 239, 40);
					break;
				default:
					break;
				}
				graphics.drawImage(guideImages[4], 120, 220 + state.shakeOffset, 3);
			}
			// The name plate rides on the band edge, with the player's name images drawn on it.
			graphics.drawImage(panelImage, 0, panelY - 6, 36);
			if (selectedGeneralImage3 != null) {
				graphics.drawImage(selectedGeneralImage, 10, panelY - 11, 33);
				graphics.drawImage(selectedGeneralImage2, 23, panelY - 11, 33);
				graphics.drawImage(selectedGeneralImage3, 35, panelY - 11, 33);
			} else if (selectedGeneralImage != null) {
				graphics.drawImage(selectedGeneralImage, 15, panelY - 11, 33);
				graphics.drawImage(selectedGeneralImage2, 30, panelY - 11, 33);
			}
			switch (state.storyIndex) {
			case 5:
				graphics.drawImage(faceImages[0], 240, panelY - 6, 40);
				break;
			case 6:
				graphics.drawImage(faceImages[1], 240, panelY - 6, 40);
				break;
			case 7:
				graphics.drawImage(faceImages[3], 240, panelY - 6, 40);
				break;
			case 8:
				graphics.drawImage(faceImages[3], 240, panelY - 6, 40);
				break;
			case 9:
				graphics.drawImage(faceImages[2], 240, panelY - 6, 40);
				break;
			case 10:
				graphics.drawImage(faceImages[3], 240, panelY - 6, 40);
				break;
			case 11:
				graphics.drawImage(faceImages[3], 240, panelY - 6, 40);
				break;
			case 12:
				graphics.drawImage(faceImages[3], 240, panelY - 6, 40);
				break;
			case 13:
				graphics.drawImage(faceImages[4], 240, panelY - 6, 40);
				break;
			case 14:
				graphics.drawImage(faceImages[3], 240, panelY - 6, 40);
				break;
			case 15:
				graphics.drawImage(faceImages[3], 240, panelY - 6, 40);
				break;
			case 16:
				graphics.drawImage(faceImages[3], 240, panelY - 6, 40);
				break;
			case 17:
				graphics.drawImage(faceImages[5], 240, panelY - 6, 40);
				break;
			case 19:
				graphics.drawImage(faceImages[6], 240, panelY - 6, 40);
				break;
			case 21:
				graphics.drawImage(faceImages[3], 240, panelY - 6, 40);
				break;
			case 22:
			case 23:
			case 24:
				graphics.drawImage(faceImages[7], 240, panelY - 6, 40);
				break;
			default:
				break;
			}
		}
		// On dismissal, showingStageBanner drops at once so keys stop paging, and the band sinks 5
		// px per frame to 330. Then control returns and portraits 0 to 5 are dropped, to be loaded
		// again on next use.
		if (bannerDismissing) {
			if (panelY < 330) {
				showingStageBanner = false;
				panelY += 5;
				return;
			}
			bannerDismissing = false;
			stageComplete = false;
			playerControlEnabled = true;
			portraitImages[0] = null;
			portraitImages[1] = null;
			portraitImages[2] = null;
			portraitImages[3] = null;
			portraitImages[4] = null;
			portraitImages[5] = null;
		}
	}

	/**
	 * Tutorial dialog for levels 1 and 2, led by the guide sprite. On level 1 it shows the chapter
	 * title for 40 frames, then opens the banner while control is still off. Guide action 0 plays
	 * to frame 11 and then the band rises with the line and portrait. Action 1, set by confirm on
	 * the last line, plays the guide out to frame 11 and then ends the step.
	 */
	private void drawTutorialDialog(Graphics graphics) {
		frameCounter++;
		if (state.level == 1 && !showingStageBanner && frameCounter < 40) {
			drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
			if (chapterHeight < 40) {
				chapterHeight += 5;
			}
			if (chapterWidth < 70) {
				chapterWidth += 10;
			} else {
				graphics.setColor(255, 240, 48);
				graphics.drawString("\u5e8f\u7ae0", 120, 150, 65);
				graphics.drawString("\u76d6\u4e16\u82f1\u96c4", 120, 175, 65);
			}
		} else {
			if (chapterHeight > 0) {
				chapterHeight -= 5;
			}
			if (chapterWidth > 0) {
				drawFramedPanel(graphics, 120, 160, chapterWidth, chapterHeight);
				chapterWidth -= 10;
			}
		}
		// Past 40 frames the banner opens by itself, as long as the player has no control yet.
		if (frameCounter > 40 && !showingStageBanner && !playerControlEnabled) {
			showingStageBanner = true;
		}
		if (showingStageBanner) {
			if (!guideGone) {
				stageView.guideSprite.paint(graphics);
			}
			switch (stageView.guideSprite.getAction()) {
			case 0:
				if (stageView.guideSprite.getFrame() != 11) {
					stageView.guideSprite.nextFrame();
					return;
				}
				graphics.setColor(66, 51, 49);
				graphics.fillRect(0, panelY, 240, 320 - panelY);
				graphics.drawImage(divider, 0, panelY, 36);
				if (panelY > 245) {
					panelY -= 5;
				} else {
					graphics.setColor(-1);
					state.drawWrappedText(graphics, 10, 10, 2, 245, 20, 240, graphics.getFont(), state.dialogueLines[state.storyIndex][state.dialogueIndex]);
					switch (state.dialogueSpeakers[state.storyIndex][state.dialogueIndex]) {
					case 0:
						graphics.drawImage(portraitImages[0], 0, 239, 36);
						break;
					case 1:
						graphics.drawImage(portraitImages[1], 240, 239, 40);
						break;
					default:
						break;
					}
					graphics.drawImage(guideImages[4], 120, 220 + state.shakeOffset, 3);
				}
				graphics.drawImage(panelImage, 0, panelY - 6, 36);
				if (selectedGeneralImage3 != null) {
					graphics.drawImage(selectedGeneralImage, 10, panelY - 11, 33);
					graphics.drawImage(selectedGeneralImage2, 23, panelY - 11, 33);
					graphics.drawImage(selectedGeneralImage3, 35, panelY - 11, 33);
				} else if (selectedGeneralImage != null) {
					graphics.drawImage(selectedGeneralImage, 15, panelY - 11, 33);
					graphics.drawImage(selectedGeneralImage2, 30, panelY - 11, 33);
				}
				graphics.drawImage(unknownFaceImage, 240, panelY - 6, 40);
				return;
			case 1:
				graphics.fillRect(0, panelY, 240, 320 - panelY);
				graphics.drawImage(divider, 0, panelY, 36);
				if (stageView.guideSprite.getFrame() != 11) {
					stageView.guideSprite.nextFrame();
					return;
				}
				guideGone = true;
				if (state.storyIndex == 4) {
					graphics.drawImage(portraitImages[0], 0, 239, 36);
					graphics.drawImage(panelImage, 0, panelY - 6, 36);
					if (selectedGeneralImage3 != null) {
						graphics.drawImage(selectedGeneralImage, 10, panelY - 11, 33);
						graphics.drawImage(selectedGeneralImage2, 23, panelY - 11, 33);
						graphics.drawImage(selectedGeneralImage3, 35, panelY - 11, 33);
					} else if (selectedGeneralImage != null) {
						graphics.drawImage(selectedGeneralImage, 15, panelY - 11, 33);
						graphics.drawImage(selectedGeneralImage2, 30, panelY - 11, 33);
					}
					graphics.setColor(-1);
					state.drawWrappedText(graphics, 10, 10, 2, 245, 20, 240, graphics.getFont(), state.dialogueLines[state.storyIndex][state.dialogueIndex]);
					graphics.drawImage(guideImages[4], 120, 220 + state.shakeOffset, 3);
					return;
				}
				// Once the guide is gone, story 4 stays on screen. Other steps slide the band down
				// to 330, after which story 2 sets guardReached for the dash, and any other step
				// gives control to the player.
				if (panelY < 330) {
					showingStageBanner = false;
					panelY += 5;
					return;
				}
				if (state.storyIndex == 2) {
					guardReached = true;
					return;
				}
				bannerDismissing = false;
				playerControlEnabled = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Drops the creation-screen images, name tables, intro text, background and selectors. A null
	 * backgroundImage afterwards stops paint's cutscene branch from calling this again, and
	 * drawStageClear reloads the background when it needs it.
	 */
	private void releaseImages() {
		createCharImage = null;
		lvLabel1 = null;
		lvLabel2 = null;
		nameLabelImage = null;
		enterGameImage = null;
		nameImage = null;
		generalNameX = null;
		generalNameY = null;
		introStory = null;
		backgroundImage = null;
		selectorSprite = null;
		selectorGlow = null;
	}
}
