/*
 * Runs the whole game on one full-screen 240×320 canvas. A frame thread (run) advances the
 * animation counters, repaints, creates the title, menu and battle screen objects as the scene
 * field changes, and wakes a second GameLoop thread while a loading screen is up. keyPressed and
 * paint check the same states in the same order: paused, news page, in-game paid menu, loading
 * screen, then the current scene. Progress lives in the "sanguosave" record store: record 1 holds
 * level, stats, names, flags and saveFlag, and record 2 holds only the flags and counters written
 * by serializeRecordV2. One MIDI Player plays the background music; playMusic builds it and
 * stopMusic releases it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Its run() is the frame thread the constructor starts; paint and the key callbacks come from the
 * platform and read the state that thread updates.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Set by hideNotify and cleared by the next key press, which does nothing else. While it is
     * set, paint draws only the "any key" image.
     */
    public static boolean paused;
    /**
     * Static so the static helpers getAppProperty2 and checkBillingCode can reach the MIDlet; the
     * constructor sets it.
     */
    static SanguoMIDlet midlet;
    /**
     * In MIDP constants this is a proportional, plain, small face. It draws every text on this
     * canvas and sets the widths that wrapText measures.
     */
    GameScreen battleScreen;   public static Font font = Font.getFont(64,0,8);
    /**
     * scene selects both the key handler and the painter: -1 title, 0 main menu, 1 battle, 2 to 5
     * pages drawn by menuScreen, 6 the news page. run() builds the menu screen on 0 and the battle
     * screen on 1, and drops the screen that came before.
     */
    private MenuScreen menuScreen; IntroScreen titleScreen;   public int scene = -1;
    /**
     * With value 1, run() attaches a GameScreen2 cutscene to the battle screen. With value 0 while
     * inBattle is set, run() calls stageView.loadLevel on every frame.
     */
    public int subScene = -2;
    public int level = 1;
    private Thread gameThread;
    /**
     * Bounces between -1 and 6, one step per frame, turning after it passes 5 or drops below 0.
     * drawArrows adds it to the arrow positions.
     */
    private Thread gameLoop; public int shakeOffset;
    private boolean shakeDir;
    private Image anyKeyImage;
    /**
     * Side of each square in the drawBackground wipe. Each painted frame shrinks it by 2, and
     * every scene change resets it to 20.
     */
    public int boxHeight = 20;
    public int boxWidth = 20;
    /**
     * Cursor centre for the options-page arrows; 120,160 is the middle of the 240×320 screen.
     */
    public int cursorX;
    public int cursorY;
    /**
     * Starts at 1 and becomes 7 in the constructor when a save exists.
     */
    public int difficulty = 1;
    public Image[] arrowImages;  //选择图标
    public Image[] flagImages;
    public Image[] digitImages;
    /**
     * Set only on the continue path. While it is set with a battle screen present, run() calls
     * loadLevel whenever subScene is 0.
     */
    public boolean inBattle = false;
    /**
     * True while a loading screen is up. paint then draws the loading screen, keys only dismiss it
     * once loadValue reaches 100, and run() wakes GameLoop on every frame.
     */
    public boolean inDialog = false;
    /**
     * Incremented once per run() frame; the finished loading screen steps its flag animation on
     * every third value.
     */
    public int frameCount;  //帧数
    /**
     * Entry picked in the in-game paid menu. Keys cycle it through 0 to 9. executeMenuAction
     * handles 0 to 13, and checkBillingCode appends it to the JAD property name.
     */
    public int menuIndex = 0;
    /**
     * While true, keyPressed serves the in-game menu before any scene and returns without reaching
     * scene input.
     */
    public boolean inMenu = false;
    public int savedLevel = 0;  // main-story level to return to after a side stage
    /**
     * Picks one of the three flag images. It stays 0 while loading runs, then swings 0→1→2→1→0
     * once loading is done.
     */
    public int flagFrame;  //标志索引
    /**
     * Direction of the flagFrame swing. It also blinks the "any key" prompt, which is drawn only
     * while the frame index climbs.
     */
    private boolean arrowDir;
    public Random random;
    /**
     * 18 slots filled by readRecordV1 in the order it lists. Slots 0 and 1 hold the stored values
     * divided by 10 and 5.
     */
    public int[] stats;  //属性数组
    public int surnameIndex = 0;  // the picked name, kept in record 1 (secondGivenNameIndex -1: none)
    public int givenNameIndex = 0;
    public int secondGivenNameIndex = -1;
    /**
     * toggleMusic flips it together with musicState: 3 while on, 2 while off. A key press that
     * clears paused restarts the player only when it is set.
     */
    public boolean musicOn = false;  //音乐标志
    public boolean confirmArmed = false;  // options page: the first confirm arms, the second acts
    public boolean inMenuAction = false;  // in-game menu or paid dialog open: play is frozen
    public int musicState = 2;  //音乐状态索引
    /**
     * Number of flags drawn along the bottom of the loading screen. Below 12, paint shows 9 ×
     * progress percent; at 12 or more it shows 100.
     */
    public int progress;  //进度
    private Image percentImage;  //百分比图像
    private Image loadingImage;
    private Image loadScreenImage;
    private Image portraitImage;
    /**
     * Written by paint: 9 × progress while loading, 100 once progress reaches 12. keyPressed
     * dismisses the loading screen only at 100.
     */
    public int loadValue = 0;  //加载值
    /**
     * Pen position for drawWrappedText. It is kept in fields between characters and reset when the
     * first character is drawn.
     */
    private int textX;  //文字位置X
    private int textLine;  //文字行
    /**
     * Row of loadingTips shown on the loading screen. The constructor picks 0 to 9 at random, and
     * GameLoop can change it through setTipIndex.
     */
    private int tipIndex;  //加载提示索引
    public int storyIndex = 0;
    public int dialogueIndex;  // line shown within dialogueLines[storyIndex]
    private boolean inSubDialog;  // 子对话框标志

    /**
     * Each row pairs a title, drawn centred in yellow, with a body that drawWrappedText wraps. Ten
     * rows match tipIndex's range 0 to 9. drawWrappedText never draws a text's last character, and
     * all but one body end in a space.
     */
    private String[][] loadingTips = {{"功勋","想要提升自己的官职，武器，铠甲等级，功勋是唯一的途径。想要获得功勋就得不断的杀敌。 "},
            {"支线任务","完成支线任务可以获得大量的药剂与物品哦，但是未完成的话则会减少您的功勋值哦！ "},
            {"声音","关闭声音会提高游戏的运行速度哦！ "},
            {"物品使用","当您装备了药剂或物品后，按键“1”与 “3”分别控制了两个物品栏，您可以随意使用 。"},
            {"武将技","当您拥有足够的技力时，按9键可以触发武将技。 "},
            {"超级必杀技","怒气槽能量满之后，会有蓝色的怒气点闪烁，您可以按“0”键使用超级必杀技。 "},
            {"适度游戏","适度的游戏可开发您的智力，请勿长时间游戏，请保护您的视力！ "},
            {"基本操作","2， 8，4，6为上，下，左，右移动键，5为攻击键，1，3为道具使用键，0为超级必杀技键，9键为武将技键。 "},
            {"能力点","当您的官职等级提升时，会新增20个能力点自由补充，一但添加将不能修改，请仔细考虑。 "},
            {"箱子","击打场景中的小箱子可以获得物品，有时还会获得稀有物品哦！ "}};
    public int[][] dialogueSpeakers;
    public String[] weaponNames;
    public String[] armorNames;
    public String[] rankNames;
    public String[] skillNames;
    public String[] weaponDescriptions;
    public String[] armorDescriptions;
    public String[][] skillDesc;
    public String[][] dialogueLines = {{"您初次上战场，首先由我来说明一下基本的操作吧！ ","请不吝赐教！ ","在战场上你需要灵活掌握移动。 4，6为左右移动键， ","2，8为上下移动键。5为攻击键。现在，请您自由移 ","动吧，我会再前面等您！ ","多谢赐教！ "},
            {"看来你已经掌握了基本的移动，那么，接下来试试你的 ","枪法吧！请击碎那些箱子。 ","如何能够打烂这些箱子？ ","靠近箱子请连续按5键，就可以击碎箱子，在箱子中可","获得物品。 ","我明白了，多谢！ "},
            {"情况不妙。前方出现魏军的巡逻兵。看来是一场恶战！ ","有魏兵？这群可恶的贼子，看我怎么教训他们！ ","先不要着急，您面对的可不是一两个人，让我来告诉您 ","怎样使用药剂吧！ ","使用药剂？ ","对！在屏幕的右上角显示的是您的道具，按1键可以增 ","加体力，按3键可以增加技力。您需要时刻保持充足的 ","体力，同时也要注意药剂的数量！ ","那怎样才能多获得药剂呢？ ","在战场上可以击打箱子获得，或者可以多杀敌人获得， ","就看您怎么去做了。 ","好的，我明白了！ ","还有，当你的怒气达到满槽后，会凝聚为一个怒气点， ","此时可以按0键触发威力强大的必杀技。 ","我全明白了！多谢赐教！ ","准备战斗吧！祝您好运！ "},
            {"看来您已经掌握了战斗。 ","哼哼！我观那些小卒犹如插标卖首尔。 ","将军真是虎威。但将军还是不能小看了战场中的机关。 ","机关？ ","是的，您看在我的身后，那些东西就是机关，如果碰到  ","了机关，就会损失许多体力，千万不可小视！  ","恩，被刺到肯定不会是什么好滋味，还得尽量的避免。 ","好吧！现在我来告诉您如何提升自己的能力吧。 ","洗耳恭听！ ","切记，想要提升您的能力，就必须拥有足够的功勋值。 ","如何才能获得功勋值？ ","击倒敌兵或是大将就可以获得相应的功勋值。或者您可 ","以多做任务获得，当您拥有了足够的功勋值后，便可以 ","打开令牌选择晋升菜单，这里会有提升官职，武器升级 ","铠甲升级，学习技能，属性增加的选项，前三者是需要 ","功勋升级与学习，但在属性增加选项中，必须拥有能力 ","点才可以增加各种属性，属性越高，能力就越强大。 ","看来想要变的强大，还是需要一段时间啊！ ","呵呵，您不用太着急！自身修炼本就是漫长的事情。 ","多谢姑娘的指点，军务繁忙，我得要先走了！ ","将军无需多礼，我的使命也已完成，就此告别将军。 "},
            {"遭了！耽误了太多的时间，主公一定很着急了。我得加 ","紧赶路，以免误事。 "},
            {"小子！竟敢擅闯军营？快快通报姓名！ ","哼！汝等小卒也敢拦我去路？就不怕死吗？ ","小子挺狂妄的嘛！看上去还挺像回事！ ","还不快快让开去路，不要逼我出手！ ","哈哈哈！看来我得好好教训一下你这狂妄的小毛孩子。 "},
            {"前方是我军营寨，你既然能通过？你是何人？ ","哼哼，想过自然就过了，有何难？你是何人？ ","我乃魏国上将朱灵是也！ ","哎，看来还是得出手，费话少说，放马过来吧！ ","哼！看招！ "},
            {"看来已经快到瓦口关前了。无论怎样，都得夺下瓦口关 ","回去向主公，军师复命！ ","将军！现在我们已经踏进了魏军地界，要小心。 ","好，我先为你们杀出一条血路，到达魏军屯粮之处时开 ","始放火！ ","是，将军！ "},
            {"将军！放火已成功！魏军已经开始胆寒！ ","好，众将士！随我冲杀魏军，夺取瓦口关！！！ "},
            {"何人敢来进犯？ ","哼！聪明的快快献了关隘！以免葬身此处！ ","哈哈哈！我以为是谁，原来刘备派个无名鼠辈来送死。 ","就让你来尝尝我的厉害！ ","哈哈哈！既然如此，那我就只好送你一程了！ "},
            {"刚刚好，还算是没有来晚。 ","快看！是魏军，他们来了！！！！ ","全军听令！我们要坚持一个时辰，一个时辰之后主公大 ","军就会支援过来！！！立刻做好防御准备！！！ "},
            {"主公援军已到！！！魏军开始撤退了！ ","将军，我们胜利啦！！！ ","呼，这仗打的太艰苦了，总算是阻止了魏军进犯！ "},
            {"已攻入汉中内部，为何不见曹操踪影？还是再探探吧！ ","将军！！到处都是敌人与陷阱，看来他们做好了准备。 ","众将士！不要畏惧，胜利就在眼前！！！ ","将军威武！！将军威武！！ "},
            {"不赖嘛！居然能追上来。但太可惜，你将会死的更快！ ","哼！休要张狂！曹贼何在？ ","放肆！！！看来必须要让你尝尝我铁锤的厉害。 ","可恶！ ","不要紧张，马上让你减轻痛苦！下地狱吧！！！ "},
            {"魏军已至！众将士，听我将令！全军紧密防守！ ","是！ "},
            {"真是一场恶战啊！ ","将军！汉中王与军师已率兵出击天水，令您前去天水会合！ ","好，传我军令，全军撤退！ "},
            {"将军！已经深夜了，现在可否攻击魏军营寨？ ","哼哼，此时正是攻击的好时候，全部听我号令，点火！ ","冲！ "},
            {"叛贼王朗！王双已死，你还不快快投降？ ","一派胡言！看看你有什么本事，竟然如此狂妄！ "},
            {"司马懿有何本事！哼！看我亲自去擒他！ "},
            {"汝可是司马懿？ ","哼！我便是司马懿！ ","曹操无德，汝为何还要助曹为虐？ ","哼！魏王恩德布于天下，反到刘备小儿不服王化。 ","住口！曹操篡汉，乃乱世奸臣，人人得而诛之。 ","呵呵，那么看来只能较量较量了！ ","今日就来擒你！ "},
            {"魏军已到，将士们要奋力作战！！！ "},
            {"魏军已退！我们胜利了！ ","将军威武！！！将军威武！！！ "},
            {"终于，到了决战的时刻！这次一定不能放过曹操！ ","将军！！！此时士气空前高涨，下令进攻吧！ ","好！众将士！！！随我攻进去！！！！ "},
            {"曹操！！！ ","呵呵，又见面了！ ","这次绝对不能让你跑掉！ ","将军为何要如此忠心刘备？若将军能够归顺孤王，会有 ","享不尽的荣华富贵。 ","逆贼，休要污蔑我！ ","呵呵！难道你真想寻死不成？我再给你一次机会，是否 ","归顺我？ ","哼！不用再问，这次我是不会再让你跑掉。拿命来吧！ ","好吧！那我就成全你。很快，很快会让你减轻痛苦，到 ","达另一个空间。 ","来吧！！！ "},
            {"呼```呼``` ","呵呵，没想到你的实力如此强大！孤王真不忍心杀你， ","太可惜了！ ","呼```呼``` ","那么！就让你看看什么才是真正的强大吧！！！！ ","哇```啊```啊```啊```啊```啊```！！！ ","啊？ ","感受到了恐惧吗？哇啊啊！ ","来吧！！！拼死一战！！！ "}};

    /**
     * Holds the MIDI resource only during playMusic, which closes it once the player is
     * prefetched.
     */
    private InputStream musicStream;
    private VolumeControl volumeControl;
    /**
     * Created on the first paid-menu confirm and reused afterwards. While gameOver is set without
     * a sub-dialog, it receives the menu's keys and paints over the battle.
     */
    ActivationCanvas dialogBox;  //弹窗对话框
    Vector dialogLines;  //对话框内容
    /**
     * Once set, keys and paint serve only the news page, and only the exit keys leave it.
     */
    private boolean showingNews = false;
    /**
     * Static. Here it marks the in-game activation overlay: paint draws dialogBox instead of the
     * battle, and menu keys go to dialogBox.
     */
    public static boolean gameOver = false;
    public RecordStore recordStore;  // 记录存储
    public byte[] recordBytes;  // 记录字节
    /**
     * Mirrors saveFlag after loadRecord: true when the last int of record 1 is non-zero. It
     * switches the main menu to selectItemExtended, which offers continue.
     */
    public boolean hasSave;  //存档标志
    public Player player; //媒体播放器
    /**
     * Frame timing shared with GameLoop through the getters and setters below.
     */
    private long lastFrameTime;  //帧时间
    private long frameEnd;
    private long frameDelta;
    /**
     * Frame budget: 1000 / 30 = 33 ms per frame in integer division.
     */
    public int fps;

    /**
     * Attempt counters for the paid entries: counterA for entry 7 (passes at 4), counterB for 8
     * and counterC for 9 (pass at 1), counterD for 11 (passes at 1). counterE is set to 1 when
     * entry 6 grants the skills. serializeRecordV2 stores all five in record 2.
     */
    public int counterA = 0;
    public int counterB = 0;
    public int counterC = 0;
    private int counterD = 1;
    public int counterE = 0;
    /**
     * Unlock state per menu entry: flagD entry 1, flagE entry 2, flagF 7, flagG 8, flagH 9, flagA
     * 11, flagB 12, flagC 13. flagE is 0 while inactive, 1 when on and 2 when off, matching the
     * sub-dialog texts. Both records store them in the order A, B, D, E, F, G, H, C.
     */
    public int flagA = 0;
    public int flagB = 0;
    public int flagC = 0;
    public int flagD = 0;
    public int flagE = 0;
    public int flagF = 0;
    public int flagG = 0;
    public int flagH = 0;
    /**
     * Last int of record 1; loadRecord turns any non-zero value into hasSave.
     */
    public static int saveFlag = 0;
    /**
     * Filled by checkBillingCode from the decoded JAD property: the key from the leading bytes and
     * the text from the remaining 16-bit pairs.
     */
    public String billingCode;
    public String billingText;
    /**
     * Scratch shared by decodeBase64, unscrambleBuffer and checkBillingCode. It is static, so the
     * last decode overwrites it for every caller.
     */
    private static byte[] decodedBuffer = null;
    private static int decodedLength = 0;

    /**
     * News page state. The list lives only while an item is picked; the chosen item's link, image
     * and wrapped lines stay for paint and keyPressed.
     */
    private Vector  newsList;  // 新闻列表
    private Vector newsLines;  // 新闻行
    private int newsIndex;  // 新闻索引
    private Image newsImage;  // 新闻图像
    private String newsLink;  // 新闻链接
    private String newsButton;  // 新闻按钮
    private int newsCount = 0;  // 新闻计数
    private InputStream newsStream;  // 新闻流
    private DataInputStream newsData;  // 新闻数据
    /**
     * scrollPos is the scroll thumb's pixel offset in the panel; scrollIndex is the first news
     * line shown.
     */
    private int scrollPos;  // 滚动位置
    /**
     * The news panel is three lines tall. The scroll range is newsLines.size() minus this value.
     */
    private int visibleLines = 3;
    private int scrollIndex;  // 滚动索引

/**
 * Builds the text tables, makes sure the save store has its two records, reads record 1 for names,
 * flags and saveFlag, then clears stats and story progress so only the continue path restores
 * them. Finally it loads images, prepares music and starts both threads.
 */
public GameCanvas(SanguoMIDlet midlet) {
        super();
        this.dialogueSpeakers = new int[][]{new int[]{1, 0, 1, 1, 1, 0}, new int[]{1, 1, 0, 1, 1, 0}, new int[]{1, 0, 1, 1, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1}, new int[]{1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 0, 1, 0, 1}, new int[]{2, 0, 2, 0, 2}, new int[]{3, 0, 3, 0, 3}, new int[]{4, 0, 4, 0, 4}, new int[]{0, 0, -1, 0, 0, -1}, new int[]{-1, 0}, new int[]{5, 0, 5, 0, 5}, new int[]{0, -1, 0, 0}, new int[]{0, -1, 0}, new int[]{0, -1, 0, -1}, new int[]{5, 0, 5, 0, 5}, new int[]{0, -1}, new int[]{0, -1, 0}, new int[]{-1, 0, 0}, new int[]{0, 6}, new int[1], new int[]{0, 6, 0, 6, 0, 6, 0}, new int[1], new int[]{0, -1}, new int[]{0, -1, 0}, new int[]{0, 7, 0, 7, 7, 0, 7, 7, 0, 7, 7, 0}, new int[]{0, 8, 8, 0, 8, 8, 0, 8, 0}};
        this.weaponNames = new String[]{"直枪", "钢枪", "镰钩枪", "霸王枪", "龙胆枪"};
        this.armorNames = new String[]{"无", "皮革", "板甲", "轻铠甲", "重铠甲", "青铜铠甲", "黄金战甲", "虎豹战甲", "灵兽神铠"};
        this.rankNames = new String[]{"骁骑校尉", "牙门将军", "虎威将军", "右将军", "平北将军", "镇北将军", "征北将军", "车骑将军", "骠骑将军", "大将军", "太尉"};
        this.skillNames = new String[]{"气吞山河", "所向披靡", "飞龙在天", "龙吟虎啸", "人剑合一"};
        this.weaponDescriptions = new String[]{"钢铁制造的优质枪", "带有镰钩形状的高级枪", "非常坚韧精良的霸王枪", "削铁如泥的极品龙胆枪"};
        this.armorDescriptions = new String[]{"防御力很低的皮革", "一般士卒穿用的板甲", "防御力一般的轻型铠甲", "可抵挡攻击的重型铠甲", "青铜炼制的高级铠甲", "梦寐以求的金色战甲", "犹如猛兽般的狂热战甲", "蕴涵了天地之灵气的战甲"};
        this.skillDesc = new String[][]{{"全力一刀砍向面前敌人 ", "攻击周围敌人 ", "腾空一击，杀气横飞 ", "向四周发出龙卷风攻击 ", "华丽的集体性攻击 "}, {"技力消耗30", "技力消耗40", "技力消耗60", "技力消耗100", "技力消耗150"}};
        this.musicStream = null;
        this.inSubDialog = false;
        this.recordBytes = null;
        this.fps = 30;
        this.newsCount = 0;
        this.visibleLines = 3;
        GameCanvas.midlet = midlet;
        // Everything drawn here uses fixed 240×320 coordinates, which assumes full-screen mode.
        this.setFullScreenMode(true);
        this.stats = new int[18];

        try {
            // The second argument creates the store on first launch.
            this.recordStore = RecordStore.openRecordStore("sanguosave", true);
            // On a new store, record 1 is added empty and record 2 with default flags and
            // counters, so IDs 1 and 2 exist for later getRecord and setRecord. With record 1
            // empty, loadRecord gets no saveFlag, and hasSave stays false.
            if (this.recordStore.getNumRecords() == 0) {
                    this.recordStore.addRecord(null,0,0);
                    this.recordStore.addRecord(this.serializeRecordV2(), 0, this.serializeRecordV2().length);
            }

            // Every open is paired with a close here. Store errors are swallowed and leave the
            // defaults in place.
            this.recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException ex2) {
        } catch (RecordStoreFullException ex5) {
        } catch (RecordStoreException ex7) {}

        // Reads all of record 1. Its stats, level and storyIndex are wiped just below; the names,
        // flags and hasSave remain.
        this.loadRecord();

        // Same reset as clearStage. The continue path reads both records again to restore these
        // values.
        for (int stat = 0; stat < this.stats.length; ++stat) {
            this.stats[stat] = 0;
        }


            this.level = 1;
            this.storyIndex = 0;

            if (this.hasSave) {
                    // The only place the save changes difficulty.
                    this.difficulty = 7;
            }
        this.random = new Random();
        // >>> 1 clears the sign bit so % 10 lands in 0 to 9; for example, nextInt() = -7 still
        // gives a non-negative index.
        this.tipIndex = (this.random.nextInt() >>> 1) % 10;
        this.cursorX = 120;
        this.cursorY = 160;
        // Must come after random is assigned, because loadScreenImages draws its portrait choice
        // from it.
        this.loadImages();
        // Only prepares the player; toggleMusic or resumeMusic starts it.
        this.playMusic("sound/menu");
        // scene starts at -1, so the title screen has to exist before the first paint or key.
        if (this.titleScreen == null) {
            this.titleScreen = new IntroScreen(this);
        }

        // The frame thread starts before gameLoop is assigned. run() locks gameLoop only while
        // inDialog is set, and inDialog starts false.
        this.gameThread = new Thread(this);
        this.gameThread.start();
        this.gameLoop = new GameLoop(this);
        this.gameLoop.start();
    }

    /**
     * Packs 13 ints (52 bytes) in a fixed order: eight flags, then counterA to counterE.
     * readRecordV2 reads the same order, and the flag order matches the flag section of record 1.
     * Returns null if writing fails.
     */
    private byte[] serializeRecordV2() {
        byte[] data = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeInt(this.flagA);
            dos.writeInt(this.flagB);
            dos.writeInt(this.flagD);
            dos.writeInt(this.flagE);
            dos.writeInt(this.flagF);
            dos.writeInt(this.flagG);
            dos.writeInt(this.flagH);
            dos.writeInt(this.flagC);
            dos.writeInt(this.counterA);
            dos.writeInt(this.counterB);
            dos.writeInt(this.counterC);
            dos.writeInt(this.counterD);
            dos.writeInt(this.counterE);
            // Taken inside the try, so a write failure leaves data null rather than partial.
            data = baos.toByteArray();
        } catch (IOException e) {
            ;
        } finally {
            try {
                dos.close();
                baos.close();
            } catch (IOException e) {
                ;
            }

        }

        return data;
    }

    /**
     * The control is fetched lazily from the current player. playMusic clears it so a new player
     * supplies its own. It needs a non-null player; both callers wrap it in try.
     */
    private void setVolume(int volume) {
        if (this.volumeControl == null) {
            this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
        }

        this.volumeControl.setLevel(50);
    }

    /**
     * Loads "/<name>.mid" from the JAR and realizes and prefetches a looping MIDI player without
     * starting it. It does not close a player already held, so the continue path calls stopMusic
     * first. Failures are swallowed and leave player as whatever the failed step left.
     */
    public final void playMusic(String name) {
        try {
            this.musicStream = this.getClass().getResourceAsStream("/" + name + ".mid");
        } catch (Exception e) {
            ;
        }

        try {
            this.player = Manager.createPlayer(this.musicStream, "audio/midi");
            // Reset here so setVolume asks the new player for its control.
            this.volumeControl = null; // the old one belonged to the closed player
            this.player.realize();
            this.player.prefetch();
            // -1 loops the tune indefinitely.
            this.player.setLoopCount(-1);
            this.musicStream.close();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Starts the current player and sets its volume. Any failure, including a null player, is
     * swallowed.
     */
    public final void resumeMusic() {
        try {
            this.player.start();
            this.setVolume(50);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * After this, player is null until playMusic runs again.
     */
    final void stopMusic() {
        if (this.player != null) {
            try {
                this.player.stop();
                this.player.close();
                this.player = null;
            } catch (Exception e) {
                ;
            }

        }

    }

    /**
     * Loads the shared menu and HUD images; any IOException skips the rest of the try block.
     */
    private void loadImages() {
        this.arrowImages = new Image[2];
        this.flagImages = new Image[3];
        this.digitImages = new Image[10];
        try {
            this.anyKeyImage =Image.createImage("/word/renyijian.png");
            this.arrowImages[0] = Image.createImage("/system/xuanzetubiao.png");
            this.arrowImages[1] = Image.createImage("/system/xuanzetubiao1.png");
            this.flagImages[0] = Image.createImage("/system/qidian1.png");
            this.flagImages[1] = Image.createImage("/system/qidian2.png");
            this.flagImages[2] = Image.createImage("/system/qidian3.png");

            for (int i = 0; i < 10; ++i) {
                // digitImages[d] is the glyph for digit d, read from the file numbered d + 1; for
                // example, digit 0 comes from number_1.png.
                this.digitImages[i] = Image.createImage("/number/number_" + (i + 1) + ".png");
            }
        } catch (IOException e) {
            ;
        }

        // Also loads the first loading screen's images, then asks for a collection after the burst
        // of allocations.
        this.loadScreenImages();
        System.gc();
    }

    /**
     * Loads the loading screen images only when they are absent. keyPressed nulls them when a
     * loading screen is dismissed, so each new loading screen reloads them and picks a fresh
     * random portrait.
     */
    public final void loadScreenImages() {
        // 0 to 3, one per portrait case; it is drawn even when the images are already loaded and
        // the value goes unused.
        int avatarIdx = (this.random.nextInt() >>> 1) % 4;
        try {
            if (this.loadScreenImage == null) {
                    this.percentImage = Image.createImage("/system/percent.png");
                    this.loadingImage = Image.createImage("/system/loading.png");
                    this.loadScreenImage = Image.createImage("/system/loadScreen.png");
                switch (avatarIdx) {
                    case 0:
                        this.portraitImage = (Image.createImage("/playerIcon/touxiang1.png"));
                        break;
                    case 1:
                        this.portraitImage = (Image.createImage("/playerIcon/zhidao.png"));
                        break;
                    case 2:
                        this.portraitImage = (Image.createImage("/playerIcon/zhu.png"));
                        break;
                    case 3:
                        this.portraitImage = (Image.createImage("/playerIcon/liubei.png"));
                }
            }
        } catch (IOException e) {
            ;
        }

    }

    /**
     * Draws text one character at a time, advancing each by its width plus gap. It breaks to a new
     * line at resetX when the next character would pass lineLimit. Lines are lineSpacing apart
     * from offsetY.
     */
    public final void drawWrappedText(Graphics g, int startX, int resetX, int gap, int offsetY, int lineSpacing, int lineLimit, Font font, String text) {
        int strLen = text.length();

        // Stops at strLen - 2 because the look-ahead reads character i + 1, so the final character
        // is never drawn; empty and one-character texts draw nothing.
        for (int i = 0; i < strLen - 1; ++i) {
            if (i == 0) {
                this.textX = startX;
                this.textLine = 0;
            }

            // Anchor 0 is treated as TOP|LEFT.
            g.drawString(text.substring(i, i + 1), this.textX, offsetY + this.textLine * lineSpacing, 0);
            this.textX += font.stringWidth(text.substring(i, i + 1)) + gap;
            // Example for the loading tip (resetX 20, gap 2, limit 230): when the pen is at 214
            // and the next glyph is 16 wide, 214 + 16 + 2 = 232 > 230, so the next glyph starts a
            // new line at x 20.
            if (this.textX + font.stringWidth(text.substring(i + 1, i + 2)) + gap > lineLimit) {
                ++this.textLine;
                this.textX = resetX;
            }
        }

    }

    /**
     * Splits src greedily into lines no wider than wid pixels. A non-empty splitFlag character
     * forces a break and is dropped from the output. Example with "~" and enough width: "ab~cd"
     * gives "ab" and "cd". An empty src returns an empty Vector.
     */
    public static Vector wrapText(String src, Font font, int wid, String splitFlag) {
        String subLine = src;
        boolean isSplit = false;
        int lastIndex = 0;
        Vector dialog = new Vector();

        // Each pass cuts one line off the front of subLine and restarts measuring from index 0.
        while (!subLine.equals("")) {
            // Measures the first lastIndex + 1 characters; the break at the end of the string
            // stops lastIndex before it runs past the text.
            while (font.substringWidth(subLine, 0, lastIndex + 1) <= wid) {
                // With an empty splitFlag, isSplit stays false and lines break on width alone.
                if (!splitFlag.equals("")) {
                    if (subLine.substring(lastIndex, lastIndex + 1).equals(splitFlag)) {
                        ++lastIndex;
                        isSplit = true;
                        break;
                    }

                    isSplit = false;
                }

                ++lastIndex;
                if (lastIndex >= subLine.length()) {
                    break;
                }
            }

            // On a split, lastIndex already counts the flag character, so lastIndex - 1 leaves it
            // out of the line.
            if (isSplit) {
                dialog.addElement(subLine.substring(0, lastIndex - 1));
            } else {
                dialog.addElement(subLine.substring(0, lastIndex));
            }

            // The rest of the text, from lastIndex on, becomes the next pass's input; a split flag
            // is skipped this way.
            if (lastIndex >= subLine.length()) {
                subLine = "";
            } else {
                subLine = subLine.substring(lastIndex);
            }

            lastIndex = 0;
        }

        return dialog;
    }

    /**
     * Covers the screen with a 12 × 16 grid of dark squares centred in 20-pixel cells, then
     * shrinks them by 2. After ten paints the size reaches 0 and nothing is filled, which opens
     * the page underneath. Callers draw it after the page.
     */
    public final void drawBackground(Graphics g) {
        g.setColor(66, 51, 49);

        for (int x = 0; x < 16; ++x) {
            for (int y = 0; y < 12; ++y) {
                // The loop named x walks rows and y walks columns. For boxWidth 10, cell (0,0)
                // gets a 10×10 square from 5 to 15 on each axis.
                g.fillRect(y * 20 + 10 - this.boxWidth / 2, x * 20 + 10 - this.boxHeight / 2, this.boxWidth, this.boxHeight);
            }
        }

        // Keeps shrinking below zero; scene changes put it back to 20.
        this.boxWidth -= 2;
        this.boxHeight -= 2;
    }

    /**
     * Draws the selection arrows centred (anchor 3) on either side of cx, moving in opposite
     * directions with shakeOffset. State 0 falls through to case 2 and draws both; 1 draws only
     * the left one; 2 draws only the right one.
     */
    public final void drawArrows(Graphics g, int cx, int cy, int offsetY, int state, Image[] arrowImg) {
        // For example, cx 120, offsetY 45 and shakeOffset 3 put the left arrow at 78 and the right
        // one at 162.
        switch (state) {
            case 0:
                g.drawImage(arrowImg[0], cx + this.shakeOffset - offsetY, cy, 3);
            case 2:
                g.drawImage(arrowImg[1], cx - this.shakeOffset + offsetY, cy, 3);
                break;
            case 1:
                g.drawImage(arrowImg[0], cx + this.shakeOffset - offsetY, cy, 3);
        }

    }

    /**
     * Flips music between on and off. Stopping rewinds to time 0, so the next start plays from the
     * beginning. Only MediaException is caught.
     */
    public final void toggleMusic() {
        if (!this.musicOn) {
            try {
                this.player.start();
                this.setVolume(50);
            } catch (MediaException e) {
                ;
            }

            this.musicState = 3;
            this.musicOn = true;
        } else {
            try {
                this.player.stop();
                // Rewinds so a restart plays from the start.
                this.player.setMediaTime(0L);
            } catch (MediaException e) {
                ;
            }

            this.musicState = 2;
            this.musicOn = false;
        }

    }

    /**
     * On the cover, help and about pages only key -7 acts: it returns to the main menu and resets
     * the wipe squares so the transition plays again. Case -7 falls into the empty default.
     */
    private void handleKeyAction(int keyCode) {
        switch (keyCode) {
            case -7:
                    this.boxWidth = 20;
                    this.boxHeight = 20;
                    this.scene = 0;
            default:
        }
    }

    /**
     * Applies the effect of the in-game menu entry at menuIndex. Entries 7, 8, 9 and 11 first
     * count an attempt: until their counter passes, each call only raises the activation overlay
     * again. Within this class it is reached only from the sub-dialog's -6 key, which opens only
     * for entry 2.
     */
    public final void executeMenuAction() {
            switch (this.menuIndex) {
                case 0:
                    if (this.battleScreen.hero.getGold() < 999999) {
                        this.battleScreen.hero.addGold(4000);
                    }
                    return;
                case 1:
                    // Entry 1 only sets its unlock flag.
                    if (this.flagD != 1) {
                        this.flagD = 1;
                    }
                    return;
                case 2:
                    // Entry 2 toggles its feature: from 0 or 2 it becomes 1 (on), from 1 it
                    // becomes 2 (off).
                    if (this.flagE != 1) {
                        this.flagE = 1;
                        return;
                    }

                    if (this.flagE == 1) {
                        this.flagE = 2;
                    }
                    return;
                case 3:
                    // Grants 15 of each potion while either count is below 99; keyPressed skips
                    // the entry when both are at 99.
                    if (this.battleScreen.hero.getHpPotions() < 99 || this.battleScreen.hero.getEnergyPotions() < 99) {
                        this.battleScreen.hero.addHpPotions(15, 0);
                        this.battleScreen.hero.addEnergyPotions(15, 0);
                    }
                    return;
                case 4:
                    this.battleScreen.hero.addStatPoints(40, 0);
                    return;
                case 5:
                    // Points already spent above the base values. For example, maxHp 200,
                    // maxEnergy 75, attackPower 12 and defense 3 give 10 + 5 + 2 + 3 = 20. These
                    // points are refunded after the stats reset to base.
                    int totalPoints = 0 + (this.battleScreen.hero.getMaxHp() / 10 - 10) + (this.battleScreen.hero.getMaxEnergy() / 5 - 10) + (this.battleScreen.hero.getAttackPower() - 10) + this.battleScreen.hero.getDefense();
                    // Resets to the base values 100 HP, 50 energy, 10 attack and 0 defense before
                    // the spent points are handed back.
                    this.battleScreen.hero.setHp(100);
                    this.battleScreen.hero.changeMaxHp(100, 1);
                    this.battleScreen.hero.setEnergy(50);
                    this.battleScreen.hero.changeMaxEnergy(50, 1);
                    this.battleScreen.hero.changeAttackPower(10, 1);
                    this.battleScreen.hero.changeDefense(0, 1);
                    // stats keeps the point form: 100 HP / 10 = 10 and 50 energy / 5 = 10,
                    // matching the scaling readRecordV1 applies.
                    this.battleScreen.hero.stats[0] = this.battleScreen.hero.getMaxHp() / 10;
                    this.battleScreen.hero.stats[1] = this.battleScreen.hero.getMaxEnergy() / 5;
                    this.battleScreen.hero.stats[2] = this.battleScreen.hero.getAttackPower();
                    this.battleScreen.hero.stats[3] = this.battleScreen.hero.getDefense();
                    this.battleScreen.hero.addStatPoints(totalPoints, 0);
                    return;
                case 6:
                    // skillNames has five entries, so this grants all five skills once and records
                    // that in counterE.
                    if (this.battleScreen.hero.getSkillCount() < this.skillNames.length) {
                        this.counterE = 1;
                        this.battleScreen.hero.changeSkillCount(this.skillNames.length, 1);
                    }
                    return;
                case 7:
                    // counterA must reach 4 before the boost applies. Calls made while it is 0 to
                    // 3 each add one and reopen the overlay.
                    if (this.counterA == 4) {
                        if (this.flagF != 1) {
                            this.flagF = 1;
                            this.battleScreen.hero.changeMaxHp(9999, 1);
                            this.battleScreen.hero.changeMaxEnergy(9999, 1);
                            this.battleScreen.hero.changeAttackPower(999, 1);
                            this.battleScreen.hero.changeDefense(999, 1);
                            this.battleScreen.hero.setHp(9999);
                            this.battleScreen.hero.setEnergy(9999);
                            this.battleScreen.hero.stats[0] = this.battleScreen.hero.getMaxHp() / 10;
                            this.battleScreen.hero.stats[1] = this.battleScreen.hero.getMaxEnergy() / 5;
                            this.battleScreen.hero.stats[2] = this.battleScreen.hero.getAttackPower();
                            this.battleScreen.hero.stats[3] = this.battleScreen.hero.getDefense();
                            this.battleScreen.maxHp = 100;
                            this.battleScreen.maxMp = 100;
                        }
                        return;
                    } else {
                        // Refreshes billingCode and billingText for this entry, creates the dialog
                        // box if needed, and freezes play behind the overlay.
                        ++this.counterA;
                        checkBillingCode();
                        if (this.dialogBox == null) {
                            this.dialogBox = new ActivationCanvas(midlet);
                        }

                        gameOver = true;
                        inMenuAction = true;
                        this.inMenu = true;
                        return;
                    }
                case 8:
                    // The threshold is 1: the first call moves counterB from 0 to 1 and reopens
                    // the overlay; the next call applies the effect.
                    if (this.counterB == 1) {
                        if (this.flagG != 1) {
                            this.flagG = 1;
                            this.battleScreen.hero.setRageMax(3);
                        }
                        return;
                    } else {
                        ++this.counterB;
                        checkBillingCode();
                        if (this.dialogBox == null) {
                            this.dialogBox = new ActivationCanvas(midlet);
                        }

                        gameOver = true;
                        this.inMenu = true;
                        inMenuAction = true;
                        return;
                    }
                case 9:
                    // Same pattern as entry 8, with counterC and flagH.
                    if (this.counterC == 1) {
                        if (this.flagH != 1) {
                            this.flagH = 1;
                        }
                        return;
                    } else {
                        ++this.counterC;
                        checkBillingCode();
                        if (this.dialogBox == null) {
                            this.dialogBox = new ActivationCanvas(midlet);
                        }

                        gameOver = true;
                        this.inMenu = true;
                        inMenuAction = true;
                        return;
                    }
                case 10:
                    // Revives the hero: clears the dying state, refills HP and energy, adds four
                    // of each potion and sets the invulnerability timer.
                    this.battleScreen.hero.clearDying(false);
                    this.battleScreen.hero.setHp(this.battleScreen.hero.getMaxHp());
                    this.battleScreen.maxHp = 100;
                    this.battleScreen.hero.setEnergy(this.battleScreen.hero.getMaxEnergy());
                    this.battleScreen.maxMp = 100;
                    this.battleScreen.hero.addHpPotions(4, 0);
                    this.battleScreen.hero.addEnergyPotions(4, 0);
                    this.battleScreen.hero.invulnerableTimer = 80;
                    return;
                case 11:
                    // counterD starts at 1, so unless record 2 has stored another value the first
                    // call already sets flagA.
                    if (this.counterD == 1) {
                        if (this.flagA != 1) {
                            this.flagA = 1;
                        }
                        return;
                    } else {
                        ++this.counterD;
                        checkBillingCode();
                        if (this.dialogBox == null) {
                            this.dialogBox = new ActivationCanvas(midlet);
                        }

                        gameOver = true;
                        this.inMenu = true;
                        inMenuAction = true;
                        return;
                    }
                case 12:
                    // Moves flagB from 1 to 2; other values are left as they are.
                    if (this.flagB == 1) {
                        this.flagB = 2;
                    }
                    return;
                case 13:
                    // Sets flagC once; the case then falls into the empty default.
                    if (this.flagC == 0) {
                        this.flagC = 1;
                    }
                default:
            }
    }

    /**
     * Routes a key by state, most urgent first: a paused game, the news page, the in-game menu,
     * normal scene input and finally the loading screen. Each branch consumes the key, so only one
     * handler runs per press.
     */
    protected final void keyPressed(int keyCode) {
        // The press that ends a pause does nothing else; the music restarts only if it was on.
        if (paused) {
            paused = false;
            if (this.musicOn) {
                try {
                    this.player.start();
                } catch (MediaException e) {
                    ;
                }
            }
        } else if (this.showingNews) {
            // News page keys: -6 opens the link and then falls through to quit, -7 quits, and -2
            // and -1 scroll down and up.
            switch (keyCode) {
                case -6:
                    if (this.newsLink != null) {
                        try {
                            midlet.platformRequest(this.newsLink);
                        } catch (ConnectionNotFoundException e) {
                            ;
                        }
                    }
                case -7:
                    midlet.quit();
                    break;
                case -2:
                    if (this.scrollIndex < this.newsLines.size() - this.visibleLines) {
                        ++this.scrollIndex;
                        // Track length 3 × (fontHeight + 5) - 21 split into one step per hidden
                        // line. For a 16-pixel font and 9 lines: 42 / 6 = 7 pixels per step. Three
                        // or fewer lines never pass the test, so the division is never by zero.
                        this.scrollPos = this.scrollIndex * ((3 * (font.getHeight() + 5) - 21) / (this.newsLines.size() - this.visibleLines));
                        // Snaps to the end of the track so integer rounding cannot leave the thumb
                        // short.
                        if (this.scrollIndex == this.newsLines.size() - this.visibleLines) {
                            this.scrollPos = 3 * (font.getHeight() + 5) - 21;
                        }
                    }
                    break;
                case -1:
                    if (this.scrollIndex > 0) {
                        --this.scrollIndex;
                        this.scrollPos = this.scrollIndex * ((3 * (font.getHeight() + 5) - 21) / (this.newsLines.size() - this.visibleLines));
                        if (this.scrollIndex == 0) {
                            this.scrollPos = 0;
                        }
                    }
            }
        } else {
            // The in-game menu has three modes: the entry list (no overlay, no sub-dialog), the
            // activation overlay (gameOver set, keys go to dialogBox) and entry 2's on/off
            // sub-dialog.
            if (this.inMenu) {
                if (!gameOver && !this.inSubDialog) {
                    switch (keyCode) {
                        case -7:
                            this.inMenu = false;
                            inMenuAction = false;
                            break;
                        // Confirm keys: -6, -5 and 53, which is the code of the 5 key.
                        case -6:
                        case -5:
                        case 53:
                            // Loads this entry's billing text and makes sure the dialog box exists
                            // before any overlay can show.
                            checkBillingCode();
                            if (this.dialogBox == null) {
                                this.dialogBox = new ActivationCanvas(midlet);
                            }

                            // Entries whose effect is already in place return without an overlay:
                            // 1, 7, 8 and 9 once their flag is set, 3 with both potions at 99, 6
                            // with five skills. Once entry 2 is active, it opens its on/off
                            // sub-dialog instead.
                            switch (this.menuIndex) {
                                case 1:
                                    if (this.flagD == 1) {
                                        return;
                                    }
                                    break;
                                case 2:
                                    if (this.flagE != 0) {
                                        if (this.flagE == 1) {
                                            this.inSubDialog = true;
                                            if (this.dialogLines == null) {
                                                // Wrapped to 230 pixels with "~" as the split flag.
                                                // The text stays in dialogLines until the sub-dialog
                                                // closes, which clears it.
                                                this.dialogLines = wrapText("当生命值或法术值低于30%时，自动使用身上的药物进行相应补充，本功能已激活，当前状态为开启，是否关闭此功能？", font, 0xE6, "~");
                                            }
                                            return;
                                        }

                                        if (this.flagE == 2) {
                                            this.inSubDialog = true;
                                            if (this.dialogLines == null) {
                                                this.dialogLines = wrapText("当生命值或法术值低于30%时，自动使用身上的药物进行相应补充，本功能已激活，当前状态为关闭，是否开启此功能？", font, 0xE6, "~");
                                            }
                                        }
                                        return;
                                    }
                                    break;
                                case 3:
                                    if (this.battleScreen.hero.getHpPotions() == 99 && this.battleScreen.hero.getEnergyPotions() == 99) {
                                        return;
                                    }
                                    break;
                                case 6:
                                    if (this.battleScreen.hero.getSkillCount() == 5) {
                                        return;
                                    }
                                    break;
                                case 7:
                                    if (this.flagF == 0) {
                                        break;
                                    }

                                    return;
                                case 8:
                                    if (this.flagG == 0) {
                                        break;
                                    }

                                    return;
                                case 9:
                                    if (this.flagH == 0) {
                                        break;
                                    }

                                    return;
                                default:
                                    break;
                            }
                            // Every other case raises the overlay, which paint and the key branch
                            // below then serve.
                            gameOver = true;
                            return;
                        // -4 or 54 (the 6 key) moves to the next entry; -3 or 52 (the 4 key) moves
                        // back. Both wrap within 0 to 9, so entries 10 to 13 are reached only if
                        // menuIndex is set elsewhere.
                        case -4:
                        case 54:
                            if (this.menuIndex < 9) {
                                ++this.menuIndex;
                            } else {
                                this.menuIndex = 0;
                            }

                            return;
                        case -3:
                        case 52:
                            if (this.menuIndex > 0) {
                                --this.menuIndex;
                            } else {
                                this.menuIndex = 9;
                            }

                            return;
                        default:
                            return;
                    }
                } else {
                    // While the overlay is up, every key goes to the dialog box.
                    if (!this.inSubDialog) {
                        this.dialogBox.keyPressed(keyCode);
                        return;
                    }

                    // In the sub-dialog, -7 closes the whole menu; -6 applies the toggle and goes
                    // back to the entry list with the menu still open.
                    switch (keyCode) {
                        case -7:
                            this.inMenu = false;
                            inMenuAction = false;
                            this.inSubDialog = false;
                            this.dialogLines = null;
                            break;
                        case -6:
                            this.executeMenuAction();
                            this.inSubDialog = false;
                            this.dialogLines = null;  // the next dialog builds its own text
                    }
                }
                return;
            }

            // Scene input runs only when no loading screen is up.
            if (!this.inDialog) {
                // On the main menu a confirm key changes scene first, and the dispatch below then
                // passes the same key to the new scene. Picking the news item, for instance, loads
                // the news at once.
                switch (this.scene) {
                    case 0:

                        switch (keyCode) {
                            case -6:
                            case -5:
                            case 53:
                             // Without a save the menu offers items 0 to 6; with one,
                             // selectItemExtended also offers 7, which continues the saved game.
                             if (!hasSave) {
                                if (this.menuScreen.state == 0 && this.scene == 0) {
                                    switch (this.menuScreen.selectItem()) {
                                        case 0:
                                            this.scene = 0;
                                            break;
                                        case 1:
                                            this.scene = 1;
                                            break;
                                        case 2:
                                            this.scene = 2;
                                            break;
                                        case 3:
                                            this.scene = 3;
                                            break;
                                        case 4:
                                            this.scene = 4;
                                            break;
                                        case 5:
                                            this.scene = 5;
                                            break;
                                        case 6:
                                            this.scene = 6;
                                    }

                                    this.boxWidth = 20;
                                    this.boxHeight = 20;
                                }
                            }else {
                                    if (this.menuScreen.state == 0 && this.scene == 0) {
                                        switch (this.menuScreen.selectItemExtended()) {
                                            case 0:
                                                this.scene = 0;
                                                break;
                                            case 1:
                                                this.scene = 1;
                                                break;
                                            case 2:
                                                this.scene = 2;
                                                break;
                                            case 3:
                                                this.scene = 3;
                                                break;
                                            case 4:
                                                this.scene = 4;
                                                break;
                                            case 5:
                                                this.scene = 5;
                                                break;
                                            case 6:
                                                this.scene = 6;
                                                break;
                                            case 7:
                                                // Continue: load the loading screen images, switch
                                                // to the in-game tune, show the loading screen, then
                                                // read both records to restore what the constructor
                                                // cleared. Record 2 runs second, so its flags win
                                                // over record 1's.
                                                this.loadScreenImages();
                                                this.stopMusic();
                                                this.playMusic("sound/dating");
                                                this.inDialog = true;
                                                this.inBattle = true;
                                                try {
                                                    // A store error stops the reads, but the scene still
                                                    // switches to the battle.
                                                    this.recordStore = RecordStore.openRecordStore("sanguosave", true);
                                                    this.recordBytes = this.recordStore.getRecord(1);
                                                    this.readRecordV1(this.recordBytes);
                                                    this.recordBytes = this.recordStore.getRecord(2);
                                                    this.readRecordV2(this.recordBytes);
                                                    this.recordStore.closeRecordStore();
                                                    this.recordBytes = null;
                                                } catch (RecordStoreException e) {

                                                }
                                                // Scene 1 makes run() build the battle screen;
                                                // subScene 1 makes it attach the cutscene.
                                                this.scene = 1;
                                                this.subScene = 1;
                                        }
                                        this.boxWidth = 20;
                                        this.boxHeight = 20;
                                    }
                                }
                        }
                        break;
                }

                // Hands the key to the current scene's object. This also runs right after a menu
                // selection changes scene.
                switch (this.scene) {
                    case -1:
                        this.titleScreen.handleKey(keyCode);
                        break;
                    case 0:
                        this.menuScreen.handleKey(keyCode);
                        break;
                    case 1:
                        if (this.battleScreen != null) {
                            this.battleScreen.handleKeyPress(keyCode);
                        }
                        break;
                    // The cover, help and about pages share the back-key handler.
                    case 2:
                    case 5:
                    case 4:
                        this.handleKeyAction(keyCode);
                        break;
                    // The options page has its own command handler on the menu screen.
                    case 3:
                        this.menuScreen.handleCommand(keyCode);
                        break;
                    case 6:

                    // The news resource is one byte giving the item count, then three UTF strings
                    // per item: text, link and image name.
                    newsList = new Vector();
                    try {
                        newsStream = this.getClass().getResourceAsStream("/news");
                        newsData = new DataInputStream(newsStream);
                        newsCount = newsData.readByte();
                        for (int i = 0; i < newsCount; i++) {
                            newsList.addElement(newsData.readUTF());
                            newsList.addElement(newsData.readUTF());
                            newsList.addElement(newsData.readUTF());
                        }
                        newsStream.close();
                        newsData.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Picks one item at random in 0 to newsCount - 1, using the same sign-clearing
                    // shift as tipIndex.
                    newsIndex = (random.nextInt() >>> 1) % newsCount;
                    if (newsList != null) {
                        // An empty image name leaves no picture, so paint draws the menu behind
                        // the news panel instead.
                        String imgname = (String) newsList.elementAt(newsIndex * 3 + 2);
                        if (imgname.length() > 0) {
                            try {
                                newsImage = Image.createImage("/" + imgname);
                            } catch (IOException e) {
                            }
                        } else {
                            newsImage = null;
                        }
                        newsLink = (String) newsList.elementAt(newsIndex * 3 + 1);
                        // News text wraps at 200 pixels, with "~" as a forced break.
                        newsLines = wrapText(newsList.elementAt(newsIndex * 3).toString(), font, 200, "~");
                    }
                    if (newsLink != null) {
                        newsButton = "下载";
                    } else {
                        newsButton = null;
                    }
                    // Only the chosen item's pieces are kept; the list is dropped.
                    newsList = null;
                    showingNews = true;

                }
            } else if (this.loadValue >= 100 && (this.scene != 0 || this.menuScreen != null)) {
                // The menu's loader shows 100 just before the run thread stores the menu screen.
                this.inDialog = false;
                // Resets the loading state, restarts the wipe and drops the four loading images so
                // the next loading screen reloads them.
                this.progress = 0;
                this.boxWidth = 20;
                this.boxHeight = 20;
                this.percentImage = null;
                this.loadingImage = null;
                this.loadScreenImage = null;
                this.portraitImage = null;
            }
        }

    }

    /**
     * Only the battle scene gets key releases, and only while no loading screen is up.
     */
    protected final void keyReleased(int keyCode) {
        if (!this.inDialog) {
            switch (this.scene) {
                case 1:
                    if (this.battleScreen != null) {
                        this.battleScreen.handleKeyRelease(keyCode);
                    }
                default:
            }
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(66, 51, 49);
        // Clears the whole 240×320 screen each frame before any state draws.
        g.fillRect(0, 0, 240, 320);
        g.setFont(font);
        // States are checked in the same order as in keyPressed, so the screen always matches what
        // the keys act on.
        if (paused) {
            g.drawImage(this.anyKeyImage, 120, 160, 3);
        } else if (this.showingNews) {
            if (this.newsImage != null) {
                g.drawImage(this.newsImage, 120, 100, 3);
            } else {
                this.menuScreen.paint(g);
            }
            g.setColor(140, 0, 0);
            // Two red label boxes, 2 × fontHeight wide, in the bottom corners, each with a white
            // top edge and a white inner edge.
            g.fillRect(0, 320 - font.getHeight() - 5, font.getHeight() << 1, font.getHeight() + 6);
            g.fillRect(240 - (font.getHeight() << 1), 320 - font.getHeight() - 5, font.getHeight() << 1, font.getHeight() + 6);
            g.setColor(255, 255, 255);
            g.fillRect(0, 320 - font.getHeight() - 5, font.getHeight() << 1, 2);
            g.fillRect(240 - (font.getHeight() << 1), 320 - font.getHeight() - 5, font.getHeight() << 1, 2);
            g.fillRect(font.getHeight() << 1, 320 - font.getHeight() - 5, 2, font.getHeight() + 5);
            g.fillRect(240 - (font.getHeight() << 1), 320 - font.getHeight() - 5, 2, font.getHeight() + 5);
            if (this.newsButton != null) {
                // Anchor 68 is LEFT|BASELINE; "退出" below uses 72, RIGHT|BASELINE.
                g.drawString(this.newsButton, 0, 315, 68);
            }
            g.drawString("退出", 240, 315, 72);
            g.setColor(140, 0, 0);
            // Text panel from y 175, three rows of fontHeight + 5 tall, with a white border.
            g.fillRect(0, 175, 240, (font.getHeight() + 5) * 3);
            g.setColor(255, 255, 255);
            g.fillRect(0, 175, 240, 2);
            g.fillRect(0, 173 + (font.getHeight() + 5) * 3, 240, 2);
            g.fillRect(238, 175, 2, (font.getHeight() + 5) * 3);
            g.fillRect(0, 175, 2, (font.getHeight() + 5) * 3);
            // Draws at most visibleLines lines, starting at scrollIndex, fontHeight + 1 apart from
            // y 180.
            for (int i = this.scrollIndex; i < this.newsLines.size(); ++i) {
                if (i - this.scrollIndex < this.visibleLines) {
                    g.drawString((String) this.newsLines.elementAt(i), 10, 320 - 140 + (font.getHeight() + 1) * (i - this.scrollIndex), 20);
                }
            }
            g.setColor(0, 0, 0);
            // Scroll track at the panel's right edge; the 19-pixel thumb moves down by scrollPos.
            g.fillRect(236, 175, 4, (font.getHeight() + 5) * 3);
            g.setColor(255, 255, 255);
            g.fillRect(237, 176 + this.scrollPos, 2, 19);
        } else if (!this.inDialog) {
            switch (this.scene) {
                case -1:
                    this.titleScreen.paint(g);
                    break;
                case 0:
                    this.menuScreen.paint(g);
                    // Anchor point 120,278 with a spread of 45; state 0 draws both arrows.
                    this.drawArrows(g, 120, 278, 45, 0, this.arrowImages);
                    // Drawn after the page so the shrinking squares cover it during the wipe.
                    this.drawBackground(g);
                    break;
                case 1:
                    if (this.battleScreen != null) {
                        // While the overlay or the sub-dialog is up, the battle is not drawn at
                        // all.
                        if (gameOver || this.inSubDialog) {
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, 240, 320);
                            // setColor(int) ignores the top byte, so -1 is white.
                            g.setColor(-1);
                            int longSide;
                            // Only entry 2 opens a sub-dialog; any other overlay hands drawing to
                            // the dialog box.
                            if (this.inSubDialog && this.menuIndex == 2) {
                                longSide = this.dialogLines.size();
                                if (this.flagE == 1) {
                                    for (longSide = 0; longSide < this.dialogLines.size(); ++longSide) {
                                        g.drawString((String) this.dialogLines.elementAt(longSide), 5, longSide * (font.getHeight() + 1) + 5, 20);
                                    }
                                } else if (this.menuIndex == 2 && this.flagE == 2) {
                                    for (longSide = 0; longSide < this.dialogLines.size(); ++longSide) {
                                        g.drawString((String) this.dialogLines.elementAt(longSide), 5, longSide * (font.getHeight() + 1) + 5, 20);
                                    }
                                }
                                // Anchors 36 (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM) place the two
                                // labels on the bottom edge.
                                g.drawString("激活", 0, 320, 36);
                                g.drawString("返回", 240, 320, 40);
                            } else {
                                this.dialogBox.paint(g);
                            }
                        } else {
                            this.battleScreen.paint(g);
                        }
                    }
                    break;
                case 2:
                    this.menuScreen.paintCover(g);
                    this.drawBackground(g);
                    break;
                case 3:
                    this.menuScreen.paintOptions(g);
                    this.drawArrows(g, this.cursorX, this.cursorY, 50, 0, this.arrowImages);
                    this.drawBackground(g);
                    break;
                case 4:
                    this.menuScreen.paintHelp(g);
                    this.drawBackground(g);
                    break;
                case 5:
                    this.menuScreen.paintAbout(g);
                    this.drawBackground(g);
            }
        } else if (this.loadScreenImage != null) {
            g.drawImage(this.loadScreenImage, 0, 0, 20);
            // Loading is still running while progress is below 12: 9 × progress runs from 0 to 99
            // percent, for example 7 flags show 63.
            if (this.progress < 12) {
                if (this.flagFrame != 0) {
                    this.flagFrame = 0;
                }
                this.loadValue = 9 * this.progress;
                g.drawImage(this.portraitImage, 234, 298, 40);
                g.drawImage(this.loadingImage, 9, 252, 20);
                Image[] img = this.digitImages;
                int digit = this.loadValue;
                int i = 0;
                if (digit != 0) {
                    // Draws digits right to left, 16 pixels apart, ending at x 83: for 63, dw 1
                    // draws 3 at 83, dw 10 draws 6 at 67, and dw 100 > 63 stops. Zero is handled
                    // separately because the loop would draw nothing.
                    for (int dw = 1; dw <= digit; dw *= 10) {
                        g.drawImage(img[digit / dw % 10], 83 - i, 275, 20);
                        i += 16;
                    }
                } else {
                    g.drawImage(img[0], 83, 275, 20);
                }
                // The percent sign sits right after the units digit (83 + 16).
                g.drawImage(this.percentImage, 99, 274, 20);
            } else {
                // Reaching 100 is what lets the next key press dismiss the loading screen.
                this.loadValue = 100;
                // Swings flagFrame 0→2→0, one step every third frame, turning at each end.
                if (this.flagFrame == 0) {
                    this.arrowDir = true;
                } else if (this.flagFrame == 2) {
                    this.arrowDir = false;
                }
                if (this.frameCount % 3 == 0) {
                    if (this.arrowDir) {
                        ++this.flagFrame;
                    } else {
                        --this.flagFrame;
                    }
                }
                g.drawImage(this.portraitImage, 234, 298, 40);
                if (this.arrowDir) {
                    // The prompt shows only while the frame index climbs, which makes it blink.
                    g.drawImage(this.anyKeyImage, 120, 280, 3);
                }
            }
            g.setColor(255, 240, 48);
            // Anchor 65 is HCENTER|BASELINE, centring the tip title at 120.
            g.drawString(this.loadingTips[this.tipIndex][0], 120, 40, 65);
            g.setColor(255, 255, 255);
            // Body text starts at 20,50, breaks back to x 20 before x 230, and uses 20-pixel
            // lines.
            this.drawWrappedText(g, 20, 20, 2, 50, 20, 230, g.getFont(), this.loadingTips[this.tipIndex][1]);
            // One flag per progress step, 19 pixels apart from x 16; for example, the twelfth sits
            // at 16 + 11 × 19 = 225.
            for (int i = 0; i < this.progress; ++i) {
                g.drawImage(this.flagImages[this.flagFrame], 16 + i * 19, 309, 3);
            }
        }
    }

    /**
     * Reads record 1 into the fields and sets hasSave from saveFlag. Any failure is swallowed
     * before hasSave is written, so it keeps its previous value.
     */
    public final void loadRecord() {
        try {
            this.recordStore = RecordStore.openRecordStore("sanguosave", true);
            this.recordBytes = this.recordStore.getRecord(1);
            readRecordV1(this.recordBytes);
            this.recordStore.closeRecordStore();
            // Any non-zero saveFlag counts as a save.
            if (saveFlag == 0) {
                this.hasSave = false;
            } else {
                this.hasSave = true;
            }
        } catch (Exception saveRecord) {
        }
    }

    /**
     * Leaving a game for the main menu: the save is read again, so the menu offers "continue"
     * once the camp has saved, and what it loads is cleared as on start-up, so only continuing
     * restores it.
     */
    public final void clearStage() {
        // Record 1 is read again, then its stats, level and storyIndex are cleared.
        this.loadRecord();
        for (int stat = 0; stat < this.stats.length; ++stat) {
            this.stats[stat] = 0;
        }
        this.level = 1;
        this.storyIndex = 0;
    }


    /**
     * Record 1 is 32 ints: level, storyIndex, 18 stats, three name indexes, eight flags and
     * saveFlag. A short record stops at the first missing int; fields read before that keep their
     * new values, and the rest keep their old ones.
     */
    private void readRecordV1(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            try {
            this.level = dis.readInt();
            this.storyIndex = dis.readInt();
            // Stored as full values: a max HP of 200 becomes 20 points here, and a max energy of
            // 75 becomes 15.
            this.stats[0] = dis.readInt() / 10;
            this.stats[1] = dis.readInt() / 5;
            this.stats[2] = dis.readInt();
            this.stats[3] = dis.readInt();
            // Stats after the first four are stored out of slot order; the read order here is the
            // record layout.
            this.stats[10] = dis.readInt();
            this.stats[9] = dis.readInt();
            this.stats[11] = dis.readInt();
            this.stats[6] = dis.readInt();
            this.stats[13] = dis.readInt();
            this.stats[4] = dis.readInt();
            this.stats[5] = dis.readInt();
            this.stats[12] = dis.readInt();
            this.stats[14] = dis.readInt();
            this.stats[15] = dis.readInt();
            this.stats[16] = dis.readInt();
            this.stats[17] = dis.readInt();
            this.stats[7] = dis.readInt();
            this.stats[8] = dis.readInt();
            // Name indexes; -1 in the third means there is no second given-name part.
            this.surnameIndex = dis.readInt();
            this.givenNameIndex = dis.readInt();
            this.secondGivenNameIndex = dis.readInt();
            // Same flag order as serializeRecordV2. On continue, readRecordV2 runs afterwards and
            // replaces these values.
            this.flagA = dis.readInt();
            this.flagB = dis.readInt();
            this.flagD = dis.readInt();
            this.flagE = dis.readInt();
            this.flagF = dis.readInt();
            this.flagG = dis.readInt();
            this.flagH = dis.readInt();
            this.flagC = dis.readInt();
            // Its value decides hasSave in loadRecord.
            saveFlag =dis.readInt();
            }catch (IOException e) {

            }

        }finally {
            try {
                bais.close();
                dis.close();
            } catch (IOException e) {

            }


        }
    }

    /**
     * Reads record 2 in exactly the order serializeRecordV2 writes it. A short record stops at the
     * first missing int and keeps the rest of the fields as they were.
     */
    public final void readRecordV2(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            try {
            // Flags come first, as in the writer, then the five counters.
            this.flagA = dis.readInt();
            this.flagB = dis.readInt();
            this.flagD = dis.readInt();
            this.flagE = dis.readInt();
            this.flagF = dis.readInt();
            this.flagG = dis.readInt();
            this.flagH = dis.readInt();
            this.flagC = dis.readInt();
            this.counterA = dis.readInt();
            this.counterB = dis.readInt();
            this.counterC = dis.readInt();
            this.counterD = dis.readInt();
            this.counterE = dis.readInt();
            }catch (IOException e) {

            }
        }finally {
            try {
                bais.close();
                dis.close();
            } catch (IOException e) {

            }

        }

    }

    /**
     * Frame loop: time stamp, counters, repaint, GameLoop wake-up during loading, lazy creation of
     * screen objects for the current scene and stage, a memory check, then a sleep that fills the
     * 1000 / fps budget.
     */
    public final void run() {
        // stopGame ends the loop.
        while (this.gameThread != null) {
            // The frame start time; GameLoop also reads and writes it.
            this.lastFrameTime = System.currentTimeMillis();

            ++this.frameCount;
            // Swings shakeOffset through -1..6; see the field.
            if (5 < this.shakeOffset) {
                this.shakeDir = !this.shakeDir;
            } else if (!this.shakeDir) {
                ++this.shakeOffset;
            }

            if (this.shakeOffset < 0) {
                this.shakeDir = !this.shakeDir;
            } else if (this.shakeDir) {
                --this.shakeOffset;
            }

            // Only requests a paint; the platform calls paint later on its own thread.
            this.repaint();
            // Another loading screen reloads its dismissed images here before waking GameLoop.
            if (this.inDialog) {
                // notify requires holding gameLoop's monitor, hence the synchronized block.
                synchronized (this.gameLoop) {
                    if (this.loadScreenImage == null) {
                        this.loadScreenImages();
                    }
                    this.gameLoop.notify();
                }
            }

            // Creating each screen drops the one before it: the menu drops the title screen and
            // the battle drops the menu screen.
            switch (this.scene) {
                case 0:
                    if (this.menuScreen == null) {
                        this.titleScreen = null;
                        this.menuScreen = new MenuScreen(this);
                    }
                    break;
                case 1:
                    if (this.battleScreen == null) {
                        this.menuScreen = null;
                        this.battleScreen = new GameScreen(this);
                    }
            }

            if (this.battleScreen != null) {
                // Each battle screen gets its stage controller once.
                if (this.battleScreen.stageView == null) {
                    this.battleScreen.stageView = new StageController(this, this.battleScreen);
                }

                // The cutscene is attached only when subScene is 1.
                if (this.subScene == 1 && this.battleScreen.cutscene == null) {
                    this.battleScreen.cutscene = new GameScreen2(this, this.battleScreen);
                }
            }

            if (this.inBattle && this.battleScreen != null) {

                switch (this.subScene) {
                    // Repeats on every frame for as long as subScene stays 0.
                    case 0:
                        this.battleScreen.stageView.loadLevel();
                }
            }

            // Checked once per frame.
            collectGarbageIfLow();
            this.frameEnd = System.currentTimeMillis();
            this.frameDelta = this.frameEnd - this.lastFrameTime;
            try {
                // For example, a 10 ms frame at 30 fps sleeps 33 - 10 = 23 ms; a frame over budget
                // does not sleep.
                if (1000 / this.fps > this.frameDelta) {
                    Thread.sleep(1000 / this.fps - this.frameDelta);
                }
            } catch (InterruptedException e) {
                ;
            }
        }
    }

    public final void stopGame() {
        // run() checks this field at the top of each loop, so the thread ends after its current
        // frame.
        this.gameThread = null;
        System.gc();
    }

    /**
     * GameLoop waits on the frame thread object; run() notifies it while a loading screen is up.
     */
    public final Thread getGameLoop() {
        return this.gameLoop;
    }

    /** GameLoop picks the next loading tip while it is idle. */
    public final void setTipIndex(int index) {
        this.tipIndex = index;
    }

    // GameLoop times its frames in the same fields as run().
    public final long getLastFrameTime() {
        return this.lastFrameTime;
    }

    public final void setLastFrameTime(long time) {
        this.lastFrameTime = time;
    }

    public final long getFrameEnd() {
        return this.frameEnd;
    }

    public final void setFrameEnd(long time) {
        this.frameEnd = time;
    }

    public final long getFrameDelta() {
        return this.frameDelta;
    }

    public final void setFrameDelta(long delta) {
        this.frameDelta = delta;
    }

        // Reads a JAD property; values holding bytes 0x80-0xFF are re-read as UTF-8
        public static String getAppProperty2(String str) {
            try {
                // Returns null for a missing property or on any exception.
                String asp = ((MIDlet) midlet).getAppProperty(str);
                boolean flag = false;
                if (asp == null) {
                    return null;
                }
                int i;
                // A character from 128 to 255 means the bytes were read one per character.
                // getBytes then uses the platform default encoding to rebuild them for UTF-8
                // decoding.
                for (i = 0; i < asp.length(); i++) {
                    if (asp.charAt(i) >= 128 && asp.charAt(i) <= 255) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    return new String(asp.getBytes(), "utf-8");
                }
                return asp;
            } catch (Exception e) {
                return null;
            }
        }

        public final boolean checkBillingCode() {
            int i;
            // The property name carries the current menuIndex, so each paid menu entry reads its
            // own JAD entry. A missing property makes getAppProperty2 return null, and the
            // toCharArray call below throws.
            String code = getAppProperty2("SMS-Billing-Code" + this.menuIndex);
            // Cleared first, so a false return or a failure below leaves both empty.
            this.billingCode = "";
            this.billingText = "";
            // Reads what getAppProperty2 returned for this entry.
            char[] bs = code.toCharArray();
            int end = bs.length - 1;
            int lastLength = 0;
            // Counts trailing '=' padding but always keeps the first character; more than two is
            // rejected.
            while (end > 0 && bs[end] == '=') {
                lastLength++;
                end--;
            }
            if (lastLength > 2) {
                return false;
            }
            // the characters are not validated; the loop only advances the index
            for (i = 0; i <= end; i++) {
            }
            if (i < end) {
                return false;
            }
            // The full length, padding included, goes in; decodeBase64 finds the padding itself.
            decodeBase64(bs, bs.length);
            // Undoes the XOR on the decoded bytes from the second byte onward; byte 0 stays as it
            // is.
            unscrambleBuffer();
            // Byte 0 gives the key length n. The next n bytes become key characters, and the
            // remaining bytes pair up as 16-bit little-endian characters. For example, bytes [2,
            // k1, k2, lo, hi] yield a two-character key and one text character hi × 256 + lo.
            int count = decodedBuffer[0];
            StringBuffer key = new StringBuffer();
            StringBuffer text = new StringBuffer();
            for (i = 0; i < count; i++) {
                key.append((char) decodedBuffer[i + 1]);
            }
            // Masking with 65280 and 255 stops the signed bytes from spreading sign bits into the
            // character.
            for (i = count + 1; i < decodedLength; i += 2) {
                text.append((char) ((decodedBuffer[i + 1] << 8 & 65280) | decodedBuffer[i] & 255));
            }
            // Both are set only on success.
            this.billingCode = key.toString();
            this.billingText = text.toString();
            return true;
        }

        // Base64 variant with the alphabet 0-9, A-Z, a-z, +, /; each group of four is packed little-endian
        private static void decodeBase64(char[] buf, int buflength) {
            // Works on whole groups of four characters and stores its result in the shared static
            // buffer. decodedLength is the number of real bytes.
            int padding = 0;
            // Clearing the low two bits rounds down to a multiple of four; for example, 10
            // characters give 8, and the rest are ignored.
            int count = buflength & 65532;
            // Padding is read from the last whole group: '=' in its third position means 2 bytes
            // of padding, '=' only in the last means 1.
            if (buf[count - 2] == '=') {
                padding = 2;
            } else if (buf[count - 1] == '=') {
                padding = 1;
            }
            // Three bytes per group plus one; the buffer adds another byte. For 8 characters with
            // 2 padding: nbytes 7, an 8-byte buffer and decodedLength 7 - 2 - 1 = 4.
            int nbytes = ((count / 4) * 3) + 1;
            byte[] binary = new byte[(nbytes + 1)];
            for (int j = 0; j <= padding; j++) {
                binary[nbytes - j] = (byte) 0;
            }
            decodedBuffer = binary;
            // The decoded bytes minus padding.
            decodedLength = nbytes - padding - 1;
            int binaryIndex = 0;
            // Each group of four yields three bytes.
            for (int i = 0; i < count; i += 4) {
                int tval = 0;
                // Characters are taken last to first, so the group's first character supplies the
                // lowest 6 bits.
                for (int j = i + 3; j >= i; j--) {
                    byte encodedByte = 0;
                    if (buf[j] == '/') {
                        encodedByte = (byte) 63;
                    } else if (buf[j] == '+') {
                        encodedByte = (byte) 62;
                    } else if (buf[j] >= '0' && buf[j] <= '9') {
                        encodedByte = (byte) (buf[j] - 48);
                    } else if (buf[j] >= 'A' && buf[j] <= 'Z') {
                        encodedByte = (byte) (buf[j] - 65 + 10);
                    } else if (buf[j] >= 'a' && buf[j] <= 'z') {
                        encodedByte = (byte) (buf[j] - 97 + 36);
                    }
                    // Digits map to 0-9, A-Z to 10-35, a-z to 36-61, '+' to 62 and '/' to 63; '='
                    // and any other character count as 0. For example, the group "1000" gives tval
                    // 1.
                    tval = (tval << 6) | (encodedByte & 255);
                }
                // Stored low byte first: tval 1 becomes the bytes 1, 0, 0.
                binary[binaryIndex] = (byte) tval;
                binary[binaryIndex + 1] = (byte) (tval >>> 8);
                binary[binaryIndex + 2] = (byte) (tval >>> 16);
                binaryIndex += 3;
            }
        }

        // Removes the rolling XOR applied to the decoded bytes, keyed by the first byte
        private static void unscrambleBuffer() {
            // The chain starts from byte 0, which stays unchanged and serves as the key length
            // afterwards.
            int last = decodedBuffer[0] & 255;
            // Bytes 1 up to decodedLength - 1 are unscrambled in order, each depending on the ones
            // before it.
            for (int j = 1; j < decodedLength; j++) {
                decodedBuffer[j] = (byte) ((decodedBuffer[j] & 255) ^ last);
                // Next key: the old key rotated right by one bit, XORed with the byte just
                // restored. For example, key 0x01 with output 0x02 gives 0x80 ^ 0x02 = 0x82.
                last = ((((last >>> 1) | (last << 7)) & 255) ^ (decodedBuffer[j] & 255)) & 255;
            }
        }

    static void collectGarbageIfLow() {
        // Collects only when free memory is under 20 bytes; run() checks this every frame.
        if (20L > Runtime.getRuntime().freeMemory()) {
                System.gc();
        }
    }

        protected final void hideNotify() {
            // The platform calls this when the canvas is hidden. The next key press clears the
            // pause, and paint shows the "any key" image until then.
            paused = true;
            try {
                // Stopped here; the key that ends the pause restarts it only if musicOn.
                this.player.stop();
            } catch (MediaException e) {
            }

        }

        public final void saveRecord() {
            try {
                // Saves only record 2, the flags and counters; record 1 is not written here.
                this.recordStore = RecordStore.openRecordStore("sanguosave", true);
                // setRecord needs ID 2 to exist, which the constructor sets up on a new store.
                // Store errors are swallowed.
                this.recordStore.setRecord(2, this.serializeRecordV2(), 0, this.serializeRecordV2().length);
                this.recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreFullException e) {
            } catch (RecordStoreException e) {
            }

        }

}
