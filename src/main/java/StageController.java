/*
 * Builds and runs each battle stage. loadLevel picks a map resource and a scroll start for
 * game.level, sizes the shared GameScreen arrays and loads images. spawnLevelObjects then turns
 * every map row into an object, stored in those arrays at the slot the row names. The rows of
 * mapData stay the shared record of what is on the stage: updateSprites copies moving objects'
 * positions back into them each frame and keeps them sorted by depth, and the drawStageN methods,
 * drawEntities and drawActorsOnly walk them in that order to paint back to front. loadLevel must
 * run before any draw method, since every draw walks mapData; levels 8, 12 and 20 also run a
 * countdown whose end sets levelFinished, which drawEndingScreen plays out before advancing the
 * game.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Spawned objects live only in world's arrays and fields. This class keeps the sprite and image
 * caches used to build them, the map rows, and the countdown for the timed stages.
 */
public final class StageController
  {
    /**
     * Shared stage state: the object arrays, images, scroll position and flags that loadLevel
     * fills and the draw methods read and update.
     */
    private GameScreen world;
    /**
     * Supplies the level number, hero base stats, record-store handles, flags and story counters,
     * and receives the level and story changes made when a stage ends.
     */
    private GameCanvas game;
    private int index;
    /**
     * Inner index of the depth sort in spawnLevelObjects, held as a field; updateSprites sorts
     * with its own local index instead.
     */
    private int sortIndex;
    /**
     * Swap holder for that sort; it holds a row reference, so a swap moves whole rows and every
     * column travels with its row.
     */
    private int[] tempRow;
    /**
     * One int row per map object. Columns 0 and 1 hold x and y, which updateSprites rewrites each
     * frame for moving objects. Column 2 holds the type code, column 4 a depth offset added to y
     * for sorting, and column 8 the slot in the world array for that type. Columns 9 and 10 hold
     * extra values for soldiers and crates. A non-negative type code is an index into
     * world.itemIcons. Every row needs at least five columns, since the sort reads column 4 of
     * every row.
     */
    public int[][] mapData;
    /**
     * Arrow images handed to each archer Enemy; levels 9 and 10 load them directly, the first -6
     * row loads them otherwise, and releaseSprites leaves them in place.
     */
    private Image arrowLeftImage;
    private Image arrowRightImage;
    /**
     * Passed to every crate Actor; reloaded on each spawnLevelObjects call and cleared by
     * releaseSprites.
     */
    private Image bubbleImage;
    /**
     * This and the sprite fields below are created by the first map row that needs them and shared
     * by every later object of that type in the same load; releaseSprites clears them when the
     * load ends, so the next stage loads fresh instances.
     */
    private Sprite soldierSprite;
    /**
     * Rebuilt at the start of every spawn and passed to nearly every object built there, the
     * reused hero included.
     */
    private Sprite hitSprite;
    private Sprite bloodSprite;
    /**
     * Loaded together with itemSprite and pickupSprite by the first -3 row, and all three go into
     * every crate Actor.
     */
    private Sprite crateSprite;
    private Sprite spikeSprite;
    private Sprite flagSprite;
    private Sprite itemSprite;
    private Sprite pickupSprite;
    private Sprite fatSoldierSprite;
    private Sprite bossSprite;
    /**
     * Shared by the -13, -11 and -10 bosses: each of those cases creates a new one when its own
     * boss sprite is missing, replacing the field, while a boss built earlier keeps the instance
     * it was given.
     */
    private Sprite shardSprite;
    private Sprite archerSprite;
    private Sprite flameSprite;
    /**
     * Shared by the -13 and -12 bosses in the same way as shardSprite.
     */
    private Sprite fireballSprite;
    private Sprite boss3Sprite;
    private Sprite boss2Sprite;
    private Sprite caoCaoSprite;
    /**
     * Countdown for levels 8, 12 and 20, set to 300, 450 or 600 by loadLevel and lowered by one
     * every 20 frames by drawStage8, drawStage12 and drawStage20.
     */
    private int timer;
    /**
     * Set by those draw methods when the countdown reaches zero. It stops them from drawing live
     * enemies and lets drawEndingScreen run, whose exit step clears it.
     */
    public boolean levelFinished;
    public Sprite guideSprite;

    /**
     * Only stores the two references. Nothing is loaded until loadLevel, and every draw method
     * needs the mapData that loadLevel fills.
     */
    public StageController(GameCanvas game, GameScreen world)
    {
        this.world = world;
        this.game = game;
    }

    /**
     * Replaces mapData with the rows read from the given resource, each value a 4-byte big-endian
     * int. Counts go through readByte, which is signed, so a map keeps its row count and each row
     * length within 0 to 127. For example, count 2, then length 3 with three ints, then length 1
     * with one int, gives two rows of lengths 3 and 1. An IOException part way is swallowed: rows
     * not yet reached stay null and the current row keeps zeros after the failure.
     */
    private void loadMapData(String mapPath)
    {
        InputStream mapStream = getClass().getResourceAsStream(mapPath);
        DataInputStream dataStream = new DataInputStream(mapStream);
        try
        {
            // row count, then for each row a length byte followed by its ints
            this.mapData = new int[dataStream.readByte()][];
            for (int i = 0; i < this.mapData.length; i++)
            {
                // Rows may differ in length, but code elsewhere reads columns 8, 9 and 10 for some
                // types, so those rows must be long enough.
                this.mapData[i] = new int[dataStream.readByte()];
                for (int j = 0; j < this.mapData[i].length; j++)
                {
                    this.mapData[i][j] = dataStream.readInt();
                }
            }
        }
        catch (IOException ex)
        {
        }
        // Both streams are closed whether or not the read succeeded; a close failure is ignored.
        try
        {
            mapStream.close();
            dataStream.close();
        }
        catch (IOException ex)
        {
        }
    }

    /**
     * Maps game.level 1 to 23 to a map resource and a starting world.scrollOffset. The offset is
     * always a negative multiple of 240, the width the draw methods fill, from -240 to -1920; for
     * example -960 is four widths. Any other level matches no case and leaves both mapData and
     * scrollOffset as they were, so a following spawn would walk the previous map again.
     */
    private void loadMapSettings()
    {
        switch (this.game.level)
        {
            // Levels 1 to 3 share a start of -960; level 4 starts at -480.
            case 1:
                loadMapData("/mapData/maps1_1.map");
                this.world.scrollOffset = -960;
                break;
            case 2:
                loadMapData("/mapData/maps1_2.map");
                this.world.scrollOffset = -960;
                break;
            case 3:
                loadMapData("/mapData/maps1_3.map");
                this.world.scrollOffset = -960;
                break;
            case 4:
                loadMapData("/mapData/maps1_4.map");
                this.world.scrollOffset = -480;
                break;
            // Levels 5 and 6 use the widest start, -1920, eight widths of 240.
            case 5:
                loadMapData("/mapData/maps2_1.map");
                this.world.scrollOffset = -1920;
                break;
            case 6:
                loadMapData("/mapData/maps2_2.map");
                this.world.scrollOffset = -1920;
                break;
            case 7:
                loadMapData("/mapData/maps2_3.map");
                this.world.scrollOffset = -480;
                break;
            case 8:
                loadMapData("/mapData/maps3_1.map");
                this.world.scrollOffset = -480;
                break;
            case 9:
                loadMapData("/mapData/maps4_1.map");
                this.world.scrollOffset = -1920;
                break;
            case 10:
                loadMapData("/mapData/maps4_2.map");
                this.world.scrollOffset = -1920;
                break;
            case 11:
                loadMapData("/mapData/maps4_3.map");
                this.world.scrollOffset = -480;
                break;
            case 12:
                loadMapData("/mapData/maps5_1.map");
                this.world.scrollOffset = -480;
                break;
            case 13:
                loadMapData("/mapData/maps6_1.map");
                this.world.scrollOffset = -1920;
                break;
            // Level 14 and level 23 use the narrowest start, -240, one width.
            case 14:
                loadMapData("/mapData/maps6_2.map");
                this.world.scrollOffset = -240;
                break;
            case 15:
                loadMapData("/mapData/maps6_3.map");
                this.world.scrollOffset = -960;
                break;
            case 16:
                loadMapData("/mapData/maps6_4.map");
                this.world.scrollOffset = -480;
                break;
            case 17:
                loadMapData("/mapData/maps7_1.map");
                this.world.scrollOffset = -1440;
                break;
            case 18:
                loadMapData("/mapData/maps7_2.map");
                this.world.scrollOffset = -1440;
                break;
            case 19:
                loadMapData("/mapData/maps7_3.map");
                this.world.scrollOffset = -480;
                break;
            case 20:
                loadMapData("/mapData/maps8_1.map");
                this.world.scrollOffset = -480;
                break;
            // Levels 21 and 22 start at -1200, five widths.
            case 21:
                loadMapData("/mapData/maps9_1.map");
                this.world.scrollOffset = -1200;
                break;
            case 22:
                loadMapData("/mapData/maps9_2.map");
                this.world.scrollOffset = -1200;
                break;
            case 23:
                loadMapData("/mapData/maps9_3.map");
                // The last case has no break; reaching the end of the switch has the same effect.
                this.world.scrollOffset = -240;
        }
    }

    /**
     * Loads the stage for game.level in a fixed order: map rows and scroll start, a first progress
     * run, array allocation, images, spawnLevelObjects, a second progress run, then
     * releaseSprites. It does anything only while world.state.inBattle is true, and releaseSprites
     * clears that flag, so a second call does nothing until the flag is set again. Every level
     * blocks the calling thread for about 3 seconds: six 400 ms sleeps and six 100 ms sleeps, each
     * followed by one step of world.state.progress, 12 steps per level.
     */
    public final void loadLevel()
    {
        int i;
        // A level outside 1 to 23 matches no case, so nothing loads and the inBattle flag stays
        // set.
        if (this.world.state.inBattle)
        {
                switch (this.game.level)
                {
                    case 1:
                        loadMapSettings();
                        // Progress is counted by these loops, not by work done; an interrupt only
                        // cuts one sleep short, and the step still counts.
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        // Array sizes limit the map: each row's column 8 must be below the length
                        // of its type's array. Arrays a level does not assign keep whatever the
                        // previous level left in world; here bandits, attackSprites and
                        // deathSprites are not assigned.
                        this.world.itemIcons = new Image[9];
                        this.world.monsters = new Enemy2[5];
                        this.world.soldiers = new Actor[9];
                        this.world.hitSprites = new Sprite[3];
                        // All icon loads share one try, so the first missing file skips every
                        // later load in the block and leaves those icons null.
                        try
                        {
                            // In levels 1 to 4 and 8 bannerImage is not cleared first, so a failed
                            // load keeps the previous banner.
                            this.world.bannerImage = Image.createImage("/maps/backGround_1.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/zhalan.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/zhalan1.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/xiangzi1.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/xiangzi2.png");
                            this.world.itemIcons[4] = Image.createImage("/maps/liangche.png");
                            this.world.itemIcons[5] = Image.createImage("/maps/liangcang.png");
                            this.world.itemIcons[6] = Image.createImage("/maps/jianlou.png");
                            this.world.itemIcons[7] = Image.createImage("/maps/shuiguo.png");
                            this.world.itemIcons[8] = Image.createImage("/maps/liangshi.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        // spawnLevelObjects must come after the allocation above, because it
                        // stores each object into these arrays by slot.
                        spawnLevelObjects();
                        
                        // This sprite is set only in level 1. Other levels leave guideSprite as
                        // it was.
                        this.guideSprite = new Sprite("/actPlayer/girl.sprite", "/actPlayer/girl.png");
                        // panelImage is loaded again by the exit step of drawEndingScreen;
                        // unknownFaceImage is loaded only here.
                        try
                        {
                            this.world.panelImage = Image.createImage("/fame/zhujiaokuang.png");
                            this.world.unknownFaceImage = Image.createImage("/fame/wenhao.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        this.guideSprite.setX(120);
                        this.guideSprite.setY(240);

                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }

                        // releaseSprites ends every case, dropping the caches built during spawn
                        // and clearing the inBattle flag that guards this method.
                        releaseSprites();
                        break;
                    // Level 2 adds six attackSprites slots for -4 rows and ten monster slots;
                    // bandits and deathSprites are kept from before.
                    case 2:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[5];
                        this.world.monsters = new Enemy2[10];
                        this.world.soldiers = new Actor[5];
                        this.world.attackSprites = new Sprite[6];
                        this.world.hitSprites = new Sprite[2];
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_1.png");
                            // The order of the icon loads defines the map's non-negative codes:
                            // code 0 draws itemIcons[0], and so on. The same file can therefore
                            // sit at different codes in different levels, as here, where the fence
                            // images that were codes 0 and 1 in level 1 become codes 2 and 3.
                            this.world.itemIcons[0] = Image.createImage("/maps/liangche.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/liangcang.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/zhalan.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/zhalan1.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 3 allows sixteen -2 rows but only one -3 slot, and assigns no
                    // attackSprites.
                    case 3:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[8];
                        this.world.monsters = new Enemy2[16];
                        this.world.soldiers = new Actor[1];
                        this.world.hitSprites = new Sprite[5];
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_1.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/xiangzi1.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/zhalan.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/zhalan1.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/jianlou.png");
                            this.world.itemIcons[4] = Image.createImage("/maps/shuiguo.png");
                            this.world.itemIcons[5] = Image.createImage("/maps/zhangpeng.png");
                            this.world.itemIcons[6] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[7] = Image.createImage("/maps/wuqi1.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 4 has one attackSprites slot and one hitSprites slot, with seven
                    // icons.
                    case 4:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[7];
                        this.world.monsters = new Enemy2[10];
                        this.world.soldiers = new Actor[4];
                        this.world.attackSprites = new Sprite[1];
                        this.world.hitSprites = new Sprite[1];
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_1.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/zhalan.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/zhalan1.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/jianlou.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[4] = Image.createImage("/maps/liangche.png");
                            this.world.itemIcons[5] = Image.createImage("/maps/qizhi1.png");
                            this.world.itemIcons[6] = Image.createImage("/maps/jiutan.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 5 is the first level here to assign bandits, giving six slots for -6
                    // rows.
                    case 5:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[5];
                        this.world.monsters = new Enemy2[20];
                        this.world.soldiers = new Actor[4];
                        this.world.attackSprites = new Sprite[10];
                        this.world.hitSprites = new Sprite[3];
                        this.world.bandits = new Enemy[6];
                        // From level 5 on bannerImage is cleared before loading, so a failed load
                        // leaves it null rather than the previous banner.
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_2.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/shitou1.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/shitou2.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/cao.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/liangcang.png");
                            this.world.itemIcons[4] = Image.createImage("/maps/daliangshi.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 6 assigns 24 deathSprites slots for -7 rows and 24 monster slots.
                    case 6:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[8];
                        this.world.monsters = new Enemy2[24];
                        this.world.soldiers = new Actor[7];
                        this.world.attackSprites = new Sprite[2];
                        this.world.deathSprites = new Sprite[24];
                        this.world.hitSprites = new Sprite[3];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_2.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/liangcang.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/zhalan.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/zhalan1.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/daliangshi.png");
                            this.world.itemIcons[4] = Image.createImage("/maps/liangshi.png");
                            this.world.itemIcons[5] = Image.createImage("/maps/zhangpeng.png");
                            this.world.itemIcons[6] = Image.createImage("/maps/xiangzi1.png");
                            this.world.itemIcons[7] = Image.createImage("/maps/liangche.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 7 assigns no soldiers array, so any -3 rows would use the array kept
                    // from the level before.
                    case 7:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[8];
                        this.world.monsters = new Enemy2[11];
                        this.world.deathSprites = new Sprite[7];
                        this.world.hitSprites = new Sprite[4];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_2.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/zhalan.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/zhalan1.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/zhangpeng.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/wuqi1.png");
                            this.world.itemIcons[4] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[5] = Image.createImage("/maps/qizhi1.png");
                            this.world.itemIcons[6] = Image.createImage("/maps/chenglou9.png");
                            this.world.itemIcons[7] = Image.createImage("/maps/chenglou10.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    case 8:
                        loadMapSettings();
                        // Level 8 is timed: the countdown starts at 300 and drawStage8 lowers it
                        // once every 20 frames, so without pauses it runs out after 300 × 20 =
                        // 6000 frames.
                        this.timer = 300;
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        // Level 8 has eleven icon codes, 0 to 10, and no soldiers, attackSprites
                        // or deathSprites assignment.
                        this.world.itemIcons = new Image[11];
                        this.world.monsters = new Enemy2[18];
                        this.world.bandits = new Enemy[2];
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_1.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/chenglou1.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/chenglou2.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/chenglou3.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/chenglou4.png");
                            this.world.itemIcons[4] = Image.createImage("/maps/chenglou5.png");
                            this.world.itemIcons[5] = Image.createImage("/maps/chenglou7.png");
                            this.world.itemIcons[6] = Image.createImage("/maps/liu.png");
                            this.world.itemIcons[7] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[8] = Image.createImage("/maps/wuqi2.png");
                            this.world.itemIcons[9] = Image.createImage("/maps/qizhi1.png");
                            this.world.itemIcons[10] = Image.createImage("/maps/zhangpeng.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 9 mixes 26 monster slots with 7 bandit slots and 18 deathSprites
                    // slots.
                    case 9:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[3];
                        this.world.monsters = new Enemy2[26];
                        this.world.bandits = new Enemy[7];
                        this.world.deathSprites = new Sprite[18];
                        this.world.attackSprites = new Sprite[2];
                        this.world.soldiers = new Actor[5];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_3.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/wuqi2.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/zhuzi.png");
                            // Levels 9 and 10 load the arrow images here as well; the -6 case in
                            // spawnLevelObjects reloads them only while archerSprite is null,
                            // which it is at the start of each load.
                            this.arrowLeftImage = Image.createImage("/weapons/jian.png");
                            this.arrowRightImage = Image.createImage("/weapons/jian2.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 10 has the largest attackSprites array here, 16 slots for -4 rows.
                    case 10:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[3];
                        this.world.monsters = new Enemy2[25];
                        this.world.bandits = new Enemy[6];
                        this.world.deathSprites = new Sprite[9];
                        this.world.attackSprites = new Sprite[16];
                        this.world.hitSprites = new Sprite[3];
                        this.world.soldiers = new Actor[4];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_3.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/wuqi1.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/zhuzi.png");
                            this.arrowLeftImage = Image.createImage("/weapons/jian.png");
                            this.arrowRightImage = Image.createImage("/weapons/jian2.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 11 uses two icon codes and no bandits assignment.
                    case 11:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[2];
                        this.world.monsters = new Enemy2[8];
                        this.world.deathSprites = new Sprite[7];
                        this.world.attackSprites = new Sprite[6];
                        this.world.soldiers = new Actor[3];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_3.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/zhuzi.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    case 12:
                        loadMapSettings();
                        // Level 12 is timed with 450, which runs out after 9000 frames without
                        // pauses.
                        this.timer = 450;
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[8];
                        this.world.monsters = new Enemy2[17];
                        this.world.bandits = new Enemy[3];
                        this.world.deathSprites = new Sprite[5];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_2.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/chenglou1.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/chenglou2.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/chenglou3.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/chenglou4.png");
                            this.world.itemIcons[4] = Image.createImage("/maps/chenglou5.png");
                            this.world.itemIcons[5] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[6] = Image.createImage("/maps/jianlou.png");
                            this.world.itemIcons[7] = Image.createImage("/maps/wuqi2.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 13 switches to the fourth banner image and uses four icon codes.
                    case 13:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[4];
                        this.world.monsters = new Enemy2[10];
                        this.world.bandits = new Enemy[8];
                        this.world.deathSprites = new Sprite[19];
                        this.world.soldiers = new Actor[4];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_4.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/ye1.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/ye2.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/ye3.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/ye4.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 14 is small: one icon code, five monster slots, five deathSprites
                    // slots and one soldier slot.
                    case 14:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[1];
                        this.world.monsters = new Enemy2[5];
                        this.world.deathSprites = new Sprite[5];
                        this.world.soldiers = new Actor[1];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_4.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/ye2.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    case 15:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[3];
                        this.world.monsters = new Enemy2[14];
                        this.world.bandits = new Enemy[4];
                        this.world.deathSprites = new Sprite[13];
                        this.world.soldiers = new Actor[3];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_4.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/ye2.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/ye3.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/ye4.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 16 assigns no itemIcons, so its icon rows draw from whatever array
                    // itemIcons still holds; drawEntities skips them while itemIcons is null.
                    case 16:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.monsters = new Enemy2[2];
                        this.world.bandits = new Enemy[7];
                        this.world.deathSprites = new Sprite[4];
                        this.world.soldiers = new Actor[2];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_4.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Levels 17 and 18 share the third banner image and icon codes 0 to 3 in the
                    // same order; level 17 adds a fifth icon.
                    case 17:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[5];
                        this.world.monsters = new Enemy2[22];
                        this.world.deathSprites = new Sprite[4];
                        this.world.soldiers = new Actor[3];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_3.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/zhuzi.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/wuqi2.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/qizhi1.png");
                            this.world.itemIcons[4] = Image.createImage("/maps/xiangzi2.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    case 18:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[4];
                        this.world.monsters = new Enemy2[27];
                        this.world.deathSprites = new Sprite[10];
                        this.world.soldiers = new Actor[4];
                        this.world.attackSprites = new Sprite[3];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_3.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/zhuzi.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/wuqi2.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/qizhi1.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 19 assigns no soldiers, so any -3 rows use the array kept from before.
                    case 19:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[1];
                        this.world.monsters = new Enemy2[7];
                        this.world.bandits = new Enemy[7];
                        this.world.deathSprites = new Sprite[9];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_3.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/zhuzi.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    case 20:
                        loadMapSettings();
                        // Level 20 is timed with 600, which runs out after 12000 frames without
                        // pauses.
                        this.timer = 600;
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        // Level 20 has ten bandit slots, the most among the levels, and eight icon
                        // codes.
                        this.world.itemIcons = new Image[8];
                        this.world.monsters = new Enemy2[10];
                        this.world.bandits = new Enemy[10];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_1.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/zhangpeng.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/liu.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/chenglou1.png");
                            this.world.itemIcons[4] = Image.createImage("/maps/chenglou2.png");
                            this.world.itemIcons[5] = Image.createImage("/maps/chenglou3.png");
                            this.world.itemIcons[6] = Image.createImage("/maps/chenglou4.png");
                            this.world.itemIcons[7] = Image.createImage("/maps/chenglou5.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Levels 21 and 22 both use the second banner image with 20 monster slots and
                    // 3 soldier slots.
                    case 21:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[4];
                        this.world.monsters = new Enemy2[20];
                        this.world.bandits = new Enemy[8];
                        this.world.soldiers = new Actor[3];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_2.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/jianlou.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/zhangpeng.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/wuqi1.png");
                            this.world.itemIcons[3] = Image.createImage("/maps/dunpai.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    case 22:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.itemIcons = new Image[3];
                        this.world.monsters = new Enemy2[20];
                        this.world.bandits = new Enemy[4];
                        this.world.soldiers = new Actor[3];
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_2.png");
                            this.world.itemIcons[0] = Image.createImage("/maps/zhangpeng.png");
                            this.world.itemIcons[1] = Image.createImage("/maps/dunpai.png");
                            this.world.itemIcons[2] = Image.createImage("/maps/qizhi1.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                        break;
                    // Level 23 assigns no arrays and loads no icons, so its rows can only use
                    // slots in arrays kept from the level before.
                    case 23:
                        loadMapSettings();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(400L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        this.world.bannerImage = null;
                        try
                        {
                            this.world.bannerImage = Image.createImage("/maps/backGround_2.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        spawnLevelObjects();
                        for (i = 0; i < 6; i++)
                        {
                            try
                            {
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex)
                            {
                            }
                            this.world.state.progress++;
                        }
                        releaseSprites();
                }
        }
    }

    /**
     * Creates game objects for every map row according to its type code in column 2. Shared
     * sprites are created once per stage and are handed to each instance. The -7, -5 and -4 codes
     * wrap the shared sprite in a new Sprite per slot. The hit, blood and bubble assets must be
     * loaded before the loop because almost every constructor takes them.
     */
    private void spawnLevelObjects()
    {
        // Rows are spawned in file order; the depth sort runs only after every object exists.
        int i;
        // A new hit and blood pair is built on each call; the reused hero is moved onto it by the
        // -1 case.
        this.hitSprite = new Sprite("/action/jizhong.sprite", "/action/jizhong.png");
        this.bloodSprite = new Sprite("/action/xue.sprite", "/action/xue.png");
        try
        {
            // A failed load leaves bubbleImage null, and each crate Actor then receives null.
            this.bubbleImage = Image.createImage("/system/kz.png");
        }
        catch (IOException ex)
        {
        }
        i = 0;

        while (i < this.mapData.length)
        {
            // Column 2 picks the type. Non-negative codes have no case, because icon rows need no
            // object and are drawn straight from itemIcons.
            switch (this.mapData[i][2])
            {
                case -13:
                    // Each boss case stores into one world field, so a second row with the same
                    // code replaces the first object; position comes from columns 0 and 1.
                    if (this.caoCaoSprite == null)
                    {
                        this.caoCaoSprite = new Sprite("/actBoss/caocao.sprite", "/actBoss/caocao.png");
                        // The shard and fireball sprites are created here only when caoCaoSprite
                        // is missing, replacing any instance made by an earlier boss row in this
                        // load.
                        this.shardSprite = new Sprite("/actBoss/suipian.sprite", "/actBoss/suipian.png");
                        this.fireballSprite = new Sprite("/actBoss/huoqiu.sprite", "/actBoss/huoqiu.png");
                    }
                    this.world.warlord = new BossEnemy2(this.world, this.mapData[i][0], this.mapData[i][1], this.caoCaoSprite, this.hitSprite, this.bloodSprite, this.shardSprite, this.fireballSprite);
                    break;

                case -12:
                    if (this.boss3Sprite == null)
                    {
                        this.boss3Sprite = new Sprite("/actBoss/boss3.sprite", "/actBoss/boss3.png");
                        this.fireballSprite = new Sprite("/actBoss/huoqiu.sprite", "/actBoss/huoqiu.png");
                    }
                    this.world.officer = new Boss(this.world, this.mapData[i][0], this.mapData[i][1], this.boss3Sprite, this.hitSprite, this.bloodSprite, this.fireballSprite);
                    break;

                case -11:
                    if (this.boss2Sprite == null)
                    {
                        this.boss2Sprite = new Sprite("/actBoss/boss2.sprite", "/actBoss/boss2.png");
                        this.shardSprite = new Sprite("/actBoss/suipian.sprite", "/actBoss/suipian.png");
                    }
                    this.world.guard = new Boss2(this.world, this.mapData[i][0], this.mapData[i][1], this.boss2Sprite, this.hitSprite, this.bloodSprite, this.shardSprite);
                    break;

                case -10:
                    if (this.bossSprite == null)
                    {
                        this.bossSprite = new Sprite("/actBoss/boss.sprite", "/actBoss/boss.png");
                        this.shardSprite = new Sprite("/actBoss/suipian.sprite", "/actBoss/suipian.png");
                    }
                    this.world.minion = new BossEnemy(this.world, this.mapData[i][0], this.mapData[i][1], this.bossSprite, this.hitSprite, this.bloodSprite, this.shardSprite);
                    break;

                case -7:
                    if (this.flameSprite == null)
                    {
                        this.flameSprite = new Sprite("/action/huoyan.sprite", "/action/huoyan.png");
                    }
                    // Column 8 picks the deathSprites slot. The array must be sized by loadLevel
                    // for this level, or it is the one kept from a previous level.
                    this.world.deathSprites[this.mapData[i][8]] = new Sprite(this.flameSprite);
                    break;

                case -6:
                    if (this.archerSprite == null)
                    {
                        this.archerSprite = new Sprite("/actEnemys/gongbing.sprite", "/actEnemys/gongbing.png");
                        try
                        {
                            this.arrowLeftImage = Image.createImage("/weapons/jian.png");
                            this.arrowRightImage = Image.createImage("/weapons/jian2.png");
                        }
                        catch (IOException ex)
                        {
                        }
                    }
                    // Column 8 picks the bandits slot; the constant 1 and both arrow images go to
                    // the Enemy constructor as they stand.
                    this.world.bandits[this.mapData[i][8]] = new Enemy(this.world, this.mapData[i][0], this.mapData[i][1], this.archerSprite, this.hitSprite, this.bloodSprite, 1, this.arrowLeftImage, this.arrowRightImage);
                    break;

                case -5:
                    if (this.flagSprite == null)
                    {
                        this.flagSprite = new Sprite("/action/qizhi.sprite", "/action/qizhi.png");
                    }
                    this.world.hitSprites[this.mapData[i][8]] = new Sprite(this.flagSprite);
                    break;

                case -4:
                    if (this.spikeSprite == null)
                    {
                        this.spikeSprite = new Sprite("/action/dici.sprite", "/action/dici.png");
                    }
                    this.world.attackSprites[this.mapData[i][8]] = new Sprite(this.spikeSprite);
                    break;

                case -3:
                    if (this.crateSprite == null)
                    {
                        this.crateSprite = new Sprite("/action/xiangzi3.sprite", "/action/xiangzi3.png");
                        this.itemSprite = new Sprite("/action/daoju.sprite", "/action/daoju.png");
                        this.pickupSprite = new Sprite("/action/chidaoju.sprite", "/action/chidaoju.png");
                    }
                    // Crates pass columns 9 and 10 to the Actor along with position; the crate,
                    // item and pickup sprites are loaded together so they are always present as a
                    // set.
                    this.world.soldiers[this.mapData[i][8]] = new Actor(this.world, this.mapData[i][0], this.mapData[i][1], this.mapData[i][9], this.mapData[i][10], this.crateSprite, this.hitSprite, this.itemSprite, this.pickupSprite, this.bubbleImage);
                    break;

                case -2:
                    // Column 9 chooses the soldier kind. The number 1 or 2 is passed to Enemy2,
                    // and the timed stages read it back as kind when reviving. Any other value
                    // creates nothing and leaves the slot as it was.
                    switch (this.mapData[i][9])
                    {
                        case 1:
                            if (this.soldierSprite == null)
                            {
                                this.soldierSprite = new Sprite("/actEnemys/jibing.sprite", "/actEnemys/jibing.png");
                            }
                            this.world.monsters[this.mapData[i][8]] = new Enemy2(this.world, 1, this.mapData[i][0], this.mapData[i][1], this.soldierSprite, this.hitSprite, this.bloodSprite, 0);
                            break;
                        case 2:
                            if (this.fatSoldierSprite == null)
                            {
                                this.fatSoldierSprite = new Sprite("/actEnemys/pangzi.sprite", "/actEnemys/pangzi.png");
                            }
                            this.world.monsters[this.mapData[i][8]] = new Enemy2(this.world, 2, this.mapData[i][0], this.mapData[i][1], this.fatSoldierSprite, this.hitSprite, this.bloodSprite, 0);
                    }
                    break;

                case -1:
                    // The hero is created only once and then survives stage changes. It starts at
                    // (30, 240), and its base values come from game.stats indices 0, 1, 10, 2, 3,
                    // 4 and 5, in that order.
                    if (this.world.hero == null)
                    {
                        this.world.hero = new BattleController(this.game, this.game.stats[0], this.game.stats[1], this.game.stats[10], this.game.stats[2], this.game.stats[3], this.game.stats[4], this.game.stats[5], 30, 240, this.world, this.hitSprite, this.bloodSprite);
                    }
                    else
                    {
                        // A reused hero is only switched onto this call's hit and blood sprites.
                        this.world.hero.setBloodEffect(this.bloodSprite);
                        this.world.hero.setHitEffect(this.hitSprite);
                    }
                    // Each -1 row opens the record store named sanguosave, creating it if absent,
                    // and passes record 2 to readRecordV2 before the flags below are tested. A
                    // RecordStoreException at any step skips the remaining steps of the block.
                    try
                    {
                        this.game.recordStore = RecordStore.openRecordStore("sanguosave", true);
                        this.game.recordBytes = this.game.recordStore.getRecord(2);
                        this.game.readRecordV2(this.game.recordBytes);
                        this.game.recordStore.closeRecordStore();
                        // The raw record buffer is dropped once it has been parsed.
                        this.game.recordBytes = null;
                    }
                    catch (RecordStoreException ex)
                    {
                    }
                    // With flagF at 1 the hero's maximum health and energy are changed with 9999
                    // and attack and defense with 999, and current health and energy are set to
                    // 9999. Stats 0 to 3 are then recomputed from the resulting values: a max
                    // health of 9999 gives stats[0] = 999 by integer division, and a max energy of
                    // 9999 gives stats[1] = 1999. The world's maxHp and maxMp become 100.
                    if (this.game.flagF == 1)
                    {
                        this.world.hero.changeMaxHp(9999, 1);
                        this.world.hero.changeMaxEnergy(9999, 1);
                        this.world.hero.changeAttackPower(999, 1);
                        this.world.hero.changeDefense(999, 1);
                        this.world.hero.setHp(9999);
                        this.world.hero.setEnergy(9999);
                        this.world.hero.stats[0] = this.world.hero.getMaxHp() / 10;
                        this.world.hero.stats[1] = this.world.hero.getMaxEnergy() / 5;
                        this.world.hero.stats[2] = this.world.hero.getAttackPower();
                        this.world.hero.stats[3] = this.world.hero.getDefense();
                        this.world.maxHp = 100;
                        this.world.maxMp = 100;
                    }
                    if (this.game.flagG == 1)
                    {
                        // flagG at 1 sets the rage maximum to 3, and counterE at 1 passes the
                        // length of game.skillNames to changeSkillCount.
                        this.world.hero.setRageMax(3);
                    }
                    if (this.game.counterE == 1)
                    {
                        this.world.hero.changeSkillCount(this.game.skillNames.length, 1);
                    }
            }

            ++i;
        }

        // order entries by depth (y plus offset) so nearer objects are drawn last
        i = 0;

        // Runs one bubble pass per row: with n rows that is n passes over n − 1 pairs, one more
        // pass than a full bubble sort needs, so the rows leave fully sorted by y plus column 4.
        // The strict greater-than keeps rows with equal keys in file order. Example: a row at y
        // 240 with offset 0 and a row at y 200 with offset 50 have keys 240 and 250, so the first
        // stays ahead and is painted first.
        while (i < this.mapData.length)
        {
            this.sortIndex = 0;

            while (this.sortIndex < this.mapData.length - 1)
            {
                if (this.mapData[this.sortIndex][1] + this.mapData[this.sortIndex][4] > this.mapData[this.sortIndex + 1][1] + this.mapData[this.sortIndex + 1][4])
                {
                    this.tempRow = this.mapData[this.sortIndex];
                    this.mapData[this.sortIndex] = this.mapData[this.sortIndex + 1];
                    this.mapData[this.sortIndex + 1] = this.tempRow;
                }
                ++this.sortIndex;
            }
            ++i;
        }
    }

    /**
     * Paints stage 1: up to eight background tiles at scrollX plus multiples of 240, from −240 to
     * 1440, then refreshes the rows and paints them. A tile is drawn only while its left edge lies
     * strictly between −300 and 300; for scrollX −500 that keeps the tiles at −260, −20 and 220.
     * When fog is on and the hero's state is 8, the screen is blanked black and only characters
     * are drawn; otherwise every row goes through drawEntities.
     */
    public final void drawStage1(Graphics graphicsObj)
    {
        int i;
        for (i = -1; i < 7; i++)
        {
            if (i * 240 + this.world.scrollX > -300 && i * 240 + this.world.scrollX < 300)
            {
                // Anchor 20 is TOP|LEFT. Each tile's top is at 39 plus world.warningLevel, the
                // same vertical shift every row is drawn with.
                graphicsObj.drawImage(this.world.bannerImage, i * 240 + this.world.scrollX, 39 + this.world.warningLevel, 20);
            }
        }
        // updateSprites runs before painting, so the row order and the rows' positions match the
        // objects' current positions.
        updateSprites();
        // The negated form of the fog test the other stages use; by De Morgan's law both pick the
        // same branch.
        if (!this.world.fogEnabled || this.world.hero.getHeroState() != 8)
        {
            drawEntities(graphicsObj);
        }
        else
        {
            graphicsObj.setColor(0);
            // The black fill covers the whole 240 by 320 area, the background just drawn included.
            graphicsObj.fillRect(0, 0, 240, 320);
            drawActorsOnly(graphicsObj);
        }
    }

    /**
     * Same as drawStage1 with the fog test written directly: eight tiles, indices −1 to 6.
     */
    public final void drawStage2(Graphics gfx)
    {
        for (int i = -1; i < 7; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                gfx.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Identical to drawStage2, eight tiles.
     */
    public final void drawStage3(Graphics gfx)
    {
        for (int i = -1; i < 7; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                gfx.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * As drawStage2, but with six tiles, indices −1 to 4, covering offsets −240 to 960.
     */
    public final void drawStage4(Graphics gfx)
    {
        for (int i = -1; i < 5; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                gfx.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Twelve tiles, indices −1 to 10, reaching an offset of 2400; otherwise as drawStage2.
     */
    public final void drawStage5(Graphics gfx)
    {
        for (int i = -1; i < 11; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                gfx.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Same twelve-tile background and drawing as drawStage5.
     */
    public final void drawStage6(Graphics gfx)
    {
        for (int i = -1; i < 11; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                gfx.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Six tiles, as in drawStage4.
     */
    public final void drawStage7(Graphics gfx)
    {
        for (int i = -1; i < 5; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                gfx.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Paints the timed stage 8 and runs its countdown. Characters get no screen-bounds test, and
     * fallen enemies are revived instead of removed: a bandit whose deathTicks passes 20, or a
     * monster whose blinkCounter does, is reset, healed and placed at x 740, so the stage keeps
     * refilling until the timer ends. Only codes −30, −12, −6, −2 and −1 have cases; any other
     * code is drawn as an itemIcons entry, so this stage's map must hold only those codes or icon
     * indices.
     */
    public final void drawStage8(Graphics g)
    {
        int i;
        for (i = -1; i < 5; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                g.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();

        if (!this.world.fogEnabled || this.world.hero.getHeroState() != 8)
        {
            i = 0;

            while (i < this.mapData.length)
            {
                switch (this.mapData[i][2])
                {
                    // Rows with code −30 draw nothing in this stage.
                    case -30:
                        break;

                    case -12:
                        if (this.world.officer != null)
                        {
                            this.world.officer.draw(g);
                        }
                        break;

                    case -6:
                        // Once levelFinished is set, enemies are no longer drawn here and
                        // drawEndingScreen takes them over. Each frame the enemy's target becomes
                        // the hero's position less scrollX, the same reference frame as the
                        // enemy's posX.
                        if (!this.levelFinished && this.world.bandits[this.mapData[i][8]] != null)
                        {
                            this.world.bandits[this.mapData[i][8]].draw(g);
                            this.world.bandits[this.mapData[i][8]].targetX = this.world.hero.getX() - this.world.scrollX;
                            this.world.bandits[this.mapData[i][8]].targetY = this.world.hero.getY();

                            // After more than 20 death ticks the archer is brought back: flags
                            // cleared, health 75, position (740, 250), bar width 30.
                            if (this.world.bandits[this.mapData[i][8]].deathTicks > 20)
                            {
                                this.world.bandits[this.mapData[i][8]].deathTicks = 0;
                                this.world.bandits[this.mapData[i][8]].dying = false;
                                this.world.bandits[this.mapData[i][8]].dead = false;
                                restoreArcherHealth(this.mapData[i][8]);
                                this.world.bandits[this.mapData[i][8]].posX = 740;
                                this.world.bandits[this.mapData[i][8]].posY = 250;
                                this.world.bandits[this.mapData[i][8]].barWidth = 30;
                            }
                        }
                        break;

                    case -2:
                        if (!this.levelFinished && this.world.monsters[this.mapData[i][8]] != null)
                        {
                            this.world.monsters[this.mapData[i][8]].draw(g);
                            this.world.monsters[this.mapData[i][8]].targetX = this.world.hero.getX() - this.world.scrollX;
                            this.world.monsters[this.mapData[i][8]].targetY = this.world.hero.getY();

                            // Monster revival mirrors the archer's, with health by kind: 450 for
                            // kind 1, 1200 for kind 2, and any other kind keeps its health. It
                            // reappears at (740, 240).
                            if (this.world.monsters[this.mapData[i][8]].blinkCounter > 20)
                            {
                                this.world.monsters[this.mapData[i][8]].blinkCounter = 0;
                                this.world.monsters[this.mapData[i][8]].finished = false;
                                this.world.monsters[this.mapData[i][8]].dead = false;

                                switch (this.world.monsters[this.mapData[i][8]].kind)
                                {
                                    case 1:
                                        restoreSoldierHealth(this.mapData[i][8]);
                                        break;
                                    case 2:
                                        restoreFatSoldierHealth(this.mapData[i][8]);
                                }
                                this.world.monsters[this.mapData[i][8]].posX = 740;
                                this.world.monsters[this.mapData[i][8]].posY = 240;
                                this.world.monsters[this.mapData[i][8]].healthBarWidth = 30;
                            }
                        }
                        break;

                    case -1:
                        if (this.world.hero != null)
                        {
                            this.world.hero.renderFrame(g);
                        }
                        break;

                    default:
                        // Icons are culled by screen x and drawn only strictly between −120 and
                        // 280.
                        if (this.mapData[i][0] + this.world.scrollX > -120 && this.mapData[i][0] + this.world.scrollX < 280)
                        {
                            g.drawImage(this.world.itemIcons[this.mapData[i][2]], this.mapData[i][0] + this.world.scrollX, this.mapData[i][1] + this.world.warningLevel, 20);
                        }
                        break;
                }
                i++;
            }
        }
        else
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            drawActorsOnly(g);
        }

        // The countdown is checked once every 20 frames while the stage is not complete. While
        // time remains it drops by one only if no menu action is running, the hero is not dying
        // and control is enabled; a paused check changes nothing. Once the timer is at or below
        // zero, levelFinished is set and the hero's action and menus are stopped. Example: from
        // 300 with no pauses, zero is reached after 300 checks, 6000 frames.
        if (!this.world.stageComplete && this.game.frameCount % 20 == 0)
        {
            if (this.timer > 0 && !this.game.inMenuAction && !this.world.hero.isDying() && this.world.playerControlEnabled)
            {
                --this.timer;
            }
            else if (this.timer <= 0)
            {
                // These steps repeat on every 20th frame while the timer stays at zero, until the
                // ending sets stageComplete.
                this.levelFinished = true;
                this.world.hero.stopAction();
                this.game.inMenuAction = false;
                this.world.hero.busy = false;
                this.world.hero.castMenuOpen = false;
            }
        }
        // The remaining count is drawn every frame, even at zero, with the digit images at (130,
        // 100).
        GameScreen.drawNumberRight(g, this.game.digitImages, this.timer, 130, 100, 15);
    }

    /**
     * Twelve tiles, as in drawStage5; drawing as drawStage2.
     */
    public final void drawStage9(Graphics gfx)
    {
        int i;
        for (i = -1; i < 11; ++i)
        {
            if (i * 240 + this.world.scrollX > -300 && i * 240 + this.world.scrollX < 300)
            {
                gfx.drawImage(this.world.bannerImage, i * 240 + this.world.scrollX, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Same as drawStage9, twelve tiles.
     */
    public final void drawStage10(Graphics gfx)
    {
        int i;
        for (i = -1; i < 11; ++i)
        {
            if (i * 240 + this.world.scrollX > -300 && i * 240 + this.world.scrollX < 300)
            {
                gfx.drawImage(this.world.bannerImage, i * 240 + this.world.scrollX, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }
    
    /**
     * Six tiles, indices −1 to 4; otherwise as drawStage2.
     */
    public final void drawStage11(Graphics gfx)
      {
        for (int i = -1; i < 5; i++)
        {
          if ((i * 240 + this.world.scrollX > -300) && (i * 240 + this.world.scrollX < 300))
          {
            gfx.drawImage(this.world.bannerImage, i * 240 + this.world.scrollX, 39 + this.world.warningLevel, 20);
          }
        }
        updateSprites();
        if ((this.world.fogEnabled) && (this.world.hero.getHeroState() == 8))
        {
          gfx.setColor(0);
          gfx.fillRect(0, 0, 240, 320);
          drawActorsOnly(gfx);
        }
        else
        {
          drawEntities(gfx);
        }
      }

    /**
     * Timed stage 12, following drawStage8 with one addition: −7 rows play their deathSprites slot
     * while on screen. Its countdown starts at 450, so without pauses it ends after 9000 frames.
     */
    public final void drawStage12(Graphics g)
    {
        int i;
        for (i = -1; i < 5; i++)
        {
            if (i * 240 + this.world.scrollX > -300 && i * 240 + this.world.scrollX < 300)
            {
                g.drawImage(this.world.bannerImage, i * 240 + this.world.scrollX, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();

        if (!this.world.fogEnabled || this.world.hero.getHeroState() != 8)
        {
            i = 0;

            while (i < this.mapData.length)
            {
                switch (this.mapData[i][2])
                {
                    case -30:
                        break;
                    case -7:
                        // The null check covers levels that never assigned deathSprites; a visible
                        // slot advances one frame per draw, and a slot off screen does not
                        // advance.
                        if (this.world.deathSprites != null && this.mapData[i][0] + this.world.scrollX > -120 && this.mapData[i][0] + this.world.scrollX < 280)
                        {
                            this.world.deathSprites[this.mapData[i][8]].nextFrame();
                            this.world.deathSprites[this.mapData[i][8]].setX(this.mapData[i][0] + this.world.scrollX);
                            this.world.deathSprites[this.mapData[i][8]].setY(this.mapData[i][1] + this.world.warningLevel);
                            this.world.deathSprites[this.mapData[i][8]].paint(g);
                        }
                        break;
                    case -6:
                        if (!this.levelFinished && this.world.bandits[this.mapData[i][8]] != null)
                        {
                            this.world.bandits[this.mapData[i][8]].draw(g);
                            this.world.bandits[this.mapData[i][8]].targetX = this.world.hero.getX() - this.world.scrollX;
                            this.world.bandits[this.mapData[i][8]].targetY = this.world.hero.getY();

                            if (this.world.bandits[this.mapData[i][8]].deathTicks > 20)
                            {
                                this.world.bandits[this.mapData[i][8]].deathTicks = 0;
                                this.world.bandits[this.mapData[i][8]].dying = false;
                                this.world.bandits[this.mapData[i][8]].dead = false;
                                restoreArcherHealth(this.mapData[i][8]);
                                this.world.bandits[this.mapData[i][8]].posX = 740;
                                this.world.bandits[this.mapData[i][8]].posY = 250;
                                this.world.bandits[this.mapData[i][8]].barWidth = 30;
                            }
                        }
                        break;
                    case -2:
                        if (!this.levelFinished && this.world.monsters[this.mapData[i][8]] != null)
                        {
                            this.world.monsters[this.mapData[i][8]].draw(g);
                            this.world.monsters[this.mapData[i][8]].targetX = this.world.hero.getX() - this.world.scrollX;
                            this.world.monsters[this.mapData[i][8]].targetY = this.world.hero.getY();

                            if (this.world.monsters[this.mapData[i][8]].blinkCounter > 20)
                            {
                                this.world.monsters[this.mapData[i][8]].blinkCounter = 0;
                                this.world.monsters[this.mapData[i][8]].finished = false;
                                this.world.monsters[this.mapData[i][8]].dead = false;

                                switch (this.world.monsters[this.mapData[i][8]].kind)
                                {
                                    case 1:
                                        restoreSoldierHealth(this.mapData[i][8]);
                                        break;
                                    case 2:
                                        restoreFatSoldierHealth(this.mapData[i][8]);
                                }
                                this.world.monsters[this.mapData[i][8]].posX = 740;
                                this.world.monsters[this.mapData[i][8]].posY = 240;
                                this.world.monsters[this.mapData[i][8]].healthBarWidth = 30;
                            }
                        }
                        break;
                    case -1:
                        if (this.world.hero != null)
                        {
                            this.world.hero.renderFrame(g);
                        }
                        break;
                    default:
                        if (this.mapData[i][0] + this.world.scrollX > -120 && this.mapData[i][0] + this.world.scrollX < 280)
                        {
                            g.drawImage(this.world.itemIcons[this.mapData[i][2]], this.mapData[i][0] + this.world.scrollX, this.mapData[i][1] + this.world.warningLevel, 20);
                        }
                        break;
                }
                i++;
            }
        }
        else
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            drawActorsOnly(g);
        }

        // Same countdown rule as drawStage8.
        if (!this.world.stageComplete && this.game.frameCount % 20 == 0)
        {
            if (this.timer > 0 && !this.game.inMenuAction && !this.world.hero.isDying() && this.world.playerControlEnabled)
            {
                --this.timer;
            }
            else if (this.timer <= 0)
            {
                this.levelFinished = true;
                this.world.hero.stopAction();
                this.game.inMenuAction = false;
                this.world.hero.busy = false;
                this.world.hero.castMenuOpen = false;
            }
        }
        GameScreen.drawNumberRight(g, this.game.digitImages, this.timer, 130, 100, 15);
    }

    /**
     * Twelve tiles, indices −1 to 10; otherwise as drawStage2.
     */
    public final void drawStage13(Graphics gfx)
    {
        int i;
        for (i = -1; i < 11; ++i)
        {
            if (i * 240 + this.world.scrollX > -300 && i * 240 + this.world.scrollX < 300)
            {
                gfx.drawImage(this.world.bannerImage, i * 240 + this.world.scrollX, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Five tiles, indices −1 to 3; otherwise as drawStage2.
     */
    public final void drawStage14(Graphics gfx)
    {
        int i;
        for (i = -1; i < 4; ++i)
        {
            if (i * 240 + this.world.scrollX > -300 && i * 240 + this.world.scrollX < 300)
            {
                gfx.drawImage(this.world.bannerImage, i * 240 + this.world.scrollX, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Eight tiles, indices −1 to 6; otherwise as drawStage2.
     */
    public final void drawStage15(Graphics gfx)
    {
        for (int i = -1; i < 7; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                gfx.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Six tiles, indices −1 to 4; otherwise as drawStage2.
     */
    public final void drawStage16(Graphics gfx)
    {
        int i;
        for (i = -1; i < 5; ++i)
        {
            if (i * 240 + this.world.scrollX > -300 && i * 240 + this.world.scrollX < 300)
            {
                gfx.drawImage(this.world.bannerImage, i * 240 + this.world.scrollX, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Ten tiles, indices −1 to 8; otherwise as drawStage2.
     */
    public final void drawStage17(Graphics gfx)
    {
        int i;
        for (i = -1; i < 9; ++i)
        {
            if (i * 240 + this.world.scrollX > -300 && i * 240 + this.world.scrollX < 300)
            {
                gfx.drawImage(this.world.bannerImage, i * 240 + this.world.scrollX, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Same ten-tile background and drawing as drawStage17.
     */
    public final void drawStage18(Graphics gfx)
    {
        for (int i = -1; i < 9; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                gfx.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Six tiles, indices −1 to 4; otherwise as drawStage2.
     */
    public final void drawStage19(Graphics gfx)
    {
        int i;
        for (i = -1; i < 5; ++i)
        {
            if (i * 240 + this.world.scrollX > -300 && i * 240 + this.world.scrollX < 300)
            {
                gfx.drawImage(this.world.bannerImage, i * 240 + this.world.scrollX, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Timed stage 20, as drawStage8, but its switch handles only −6, −2 and −1 before the icon
     * branch, so the map must hold only those codes or icon indices. The countdown starts at 600,
     * which without pauses ends after 12000 frames.
     */
    public final void drawStage20(Graphics gfx)
    {
        for (int i = -1; i < 5; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                gfx.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (!this.world.fogEnabled || this.world.hero.getHeroState() != 8)
        {
            for (int i = 0; i < this.mapData.length; i++)
            {
                switch (this.mapData[i][2])
                {
                    case -6:
                        if (!this.levelFinished && this.world.bandits[this.mapData[i][8]] != null)
                        {
                            this.world.bandits[this.mapData[i][8]].draw(gfx);
                            this.world.bandits[this.mapData[i][8]].targetX = this.world.hero.getX() - this.world.scrollX;
                            this.world.bandits[this.mapData[i][8]].targetY = this.world.hero.getY();

                            if (this.world.bandits[this.mapData[i][8]].deathTicks > 20)
                            {
                                this.world.bandits[this.mapData[i][8]].deathTicks = 0;
                                this.world.bandits[this.mapData[i][8]].dying = false;
                                this.world.bandits[this.mapData[i][8]].dead = false;
                                restoreArcherHealth(this.mapData[i][8]);
                                this.world.bandits[this.mapData[i][8]].posX = 740;
                                this.world.bandits[this.mapData[i][8]].posY = 250;
                                this.world.bandits[this.mapData[i][8]].barWidth = 30;
                            }
                        }
                        break;
                    case -2:
                        if (!this.levelFinished && this.world.monsters[this.mapData[i][8]] != null)
                        {
                            this.world.monsters[this.mapData[i][8]].draw(gfx);
                            this.world.monsters[this.mapData[i][8]].targetX = this.world.hero.getX() - this.world.scrollX;
                            this.world.monsters[this.mapData[i][8]].targetY = this.world.hero.getY();

                            if (this.world.monsters[this.mapData[i][8]].blinkCounter > 20)
                            {
                                this.world.monsters[this.mapData[i][8]].blinkCounter = 0;
                                this.world.monsters[this.mapData[i][8]].finished = false;
                                this.world.monsters[this.mapData[i][8]].dead = false;

                                switch (this.world.monsters[this.mapData[i][8]].kind)
                                {
                                    case 1:
                                        restoreSoldierHealth(this.mapData[i][8]);
                                        break;
                                    case 2:
                                        restoreFatSoldierHealth(this.mapData[i][8]);

                                }
                                this.world.monsters[this.mapData[i][8]].posX = 740;
                                this.world.monsters[this.mapData[i][8]].posY = 240;
                                this.world.monsters[this.mapData[i][8]].healthBarWidth = 30;
                            }
                        }
                        break;
                    case -1:
                        if (this.world.hero != null)
                        {
                            this.world.hero.renderFrame(gfx);
                        }
                        break;
                    default:
                        if (this.mapData[i][0] + this.world.scrollX > -120 && this.mapData[i][0] + this.world.scrollX < 280)
                        {
                            gfx.drawImage(this.world.itemIcons[this.mapData[i][2]], this.mapData[i][0] + this.world.scrollX, this.mapData[i][1] + this.world.warningLevel, 20);
                        }
                        break;
                }
            }
        }
        else
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }

        if (!this.world.stageComplete && this.game.frameCount % 20 == 0)
        {
            if (this.timer > 0 && !this.game.inMenuAction && !this.world.hero.isDying() && this.world.playerControlEnabled)
            {
                --this.timer;
            }
            else if (this.timer <= 0)
            {
                this.levelFinished = true;
                this.world.hero.stopAction();
                this.game.inMenuAction = false;
                this.world.hero.busy = false;
                this.world.hero.castMenuOpen = false;
            }
        }
        GameScreen.drawNumberRight(gfx, this.game.digitImages, this.timer, 130, 100, 15);
    }

    /**
     * Nine tiles, indices −1 to 7; otherwise as drawStage2.
     */
    public final void drawStage21(Graphics gfx)
    {
        for (int i = -1; i < 8; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                gfx.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }
    /**
     * Same nine-tile background and drawing as drawStage21.
     */
    public final void drawStage22(Graphics gfx)
      {
        for (int i = -1; i < 8; i++)
        {
          if ((i * 240 + this.world.scrollX > -300) && (i * 240 + this.world.scrollX < 300))
          {
            gfx.drawImage(this.world.bannerImage, i * 240 + this.world.scrollX, 39 + this.world.warningLevel, 20);
          }
        }
        updateSprites();
        if ((this.world.fogEnabled) && (this.world.hero.getHeroState() == 8))
        {
          gfx.setColor(0);
          gfx.fillRect(0, 0, 240, 320);
          drawActorsOnly(gfx);
        }
        else
        {
          drawEntities(gfx);
        }
      }

    /**
     * Five tiles, indices −1 to 3; otherwise as drawStage2.
     */
    public final void drawStage23(Graphics gfx)
    {
        for (int i = -1; i < 4; i++)
        {
            if (this.world.scrollX + i * 240 > -300 && this.world.scrollX + i * 240 < 300)
            {
                gfx.drawImage(this.world.bannerImage, this.world.scrollX + i * 240, 39 + this.world.warningLevel, 20);
            }
        }
        updateSprites();
        if (this.world.fogEnabled && this.world.hero.getHeroState() == 8)
        {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawActorsOnly(gfx);
        }
        else
        {
            drawEntities(gfx);
        }
    }

    /**
     * Plays out a finished stage, one step per frame, while levelFinished is set. First every
     * remaining bandit and monster is given zero health and drawn until its death counter passes
     * 20, and then its slot is nulled. Once monsters slot 0 is empty, story indices 10, 14 and 20
     * outside a boss stage only advance the story and mark the stage complete. Any other case
     * grows two bars, shows a reward or story panel, and on exit releases the stage's arrays,
     * resets the hero and moves on to the next level, or back to the saved level.
     */
    public final void drawEndingScreen(Graphics g)
    {
        if (this.levelFinished)
        {
            int i = 0;

            while (i < this.mapData.length)
            {
                switch (this.mapData[i][2])
                {
                    case -6:
                        if (this.world.bandits[this.mapData[i][8]] != null)
                        {
                            // Health is zeroed again on every frame while the dying enemy is
                            // drawn; the slot is freed only after its counter passes 20.
                            this.world.bandits[this.mapData[i][8]].health = 0;
                            this.world.bandits[this.mapData[i][8]].draw(g);

                            if (this.world.bandits[this.mapData[i][8]].deathTicks > 20)
                            {
                                this.world.bandits[this.mapData[i][8]] = null;
                            }
                        }
                        break;
                    case -2:
                        if (this.world.monsters[this.mapData[i][8]] != null)
                        {
                            this.world.monsters[this.mapData[i][8]].health = 0;
                            this.world.monsters[this.mapData[i][8]].draw(g);

                            if (this.world.monsters[this.mapData[i][8]].blinkCounter > 20)
                            {
                                this.world.monsters[this.mapData[i][8]] = null;
                            }
                        }
                }
                i++;
            }

            // The ending waits only on monsters slot 0 being null, not on every slot.
            if (this.world.monsters[0] == null)
            {
                // Story indices 10, 14 and 20 take the short path below unless this is a boss
                // stage; every other index, and any boss stage, plays the outro.
                if (this.game.storyIndex != 10 && this.game.storyIndex != 14 && this.game.storyIndex != 20 || this.world.bossStage)
                {
                    // Until player control is enabled the outro draws nothing and is tried again
                    // on the next frame.
                    if (!this.world.playerControlEnabled)
                    {
                        return;
                    }
                    // Bars in colour (66, 51, 49) grow from the top and bottom edges by 5 pixels a
                    // frame; at 160 each they meet in the middle of the 320-high screen, 32 frames
                    // after starting from zero.
                    g.setColor(66, 51, 49);
                    g.fillRect(0, 0, 240, this.world.blackBarHeight);
                    g.fillRect(0, 320 - this.world.blackBarHeight, 240, this.world.blackBarHeight);

                    // While the bars grow, panelY, textScrollY and the exit flag are held at their
                    // start values, so the outro timing begins only once the screen is covered.
                    if (this.world.blackBarHeight < 160)
                    {
                        this.world.blackBarHeight += 5;
                        this.world.panelY = 0;
                        this.world.textScrollY = 280;
                        this.world.exitRequested = false;
                        return;
                    }
                    // Then panelY climbs by 5 up to 60 and textScrollY falls by 4 each frame: from
                    // 280 it first drops below −80 on the 91st frame, at −84, which requests exit.
                    if (this.world.panelY < 60)
                    {
                        this.world.panelY += 5;
                    }
                    this.world.textScrollY -= 4;

                    // A boss stage shows only a reward message, and only for questType 3: two
                    // yellow lines centred at x 120, one font height above and below y 160, with
                    // anchor 65 meaning HCENTER|BASELINE.
                    if (this.world.bossStage)
                    {
                        switch (this.world.questType)
                        {
                            case 3:
                                g.setColor(255, 216, 0);
                                g.drawString("获得天书x5", 120, 160 - GameCanvas.font.getHeight(), 65);
                                g.drawString("50能力点以加入晋升菜单", 120, 160 + GameCanvas.font.getHeight(), 65);
                        }
                    }
                    else
                    {
                        // The background is loaded lazily: on the first frame without it the image
                        // is only created and drawn from the next frame on, and a failed load is
                        // tried again each frame.
                        if (this.world.backgroundImage != null)
                        {
                            g.drawImage(this.world.backgroundImage, 0, 0, 20);
                        }
                        else
                        {
                            try
                            {
                                this.world.backgroundImage = Image.createImage("/logo/dabeijing.png");
                            }
                            catch (IOException ex)
                            {
                            }
                        }
                        // The text box spans y 60 to 260. setColor(-1) keeps the low 24 bits,
                        // white, for the text.
                        g.setColor(66, 51, 49);
                        g.fillRect(0, 60, 240, 200);
                        g.setColor(-1);

                        // Only levels 8, 12 and 20 have story text; other levels show an empty
                        // box. The strings go to game.drawWrappedText as they stand, together with
                        // the box's layout values.
                        switch (this.game.level)
                        {
                            case 8:
                                this.game.drawWrappedText(g, 30, 10, 2, 70, 18, 230, g.getFont(), "\u846d\u840c\u5173\u4e4b\u6218\u540e\uff0c\u5218\u5907\u519b\u6c14\u52bf\u9ad8\u6602\uff01\u6574\u4e2a\u6c49\u4e2d\u5468\u904d\u5730\u5e26\u4e5f\u90fd\u88ab\u5218\u5907\u6240\u5f97\uff0c\u6b64\u65f6\u66f9\u64cd\u5df2\u65e0\u80fd\u4e3a\u529b\uff0c\u53ea\u5f97\u4e0e\u5218\u5907\u7ea6\u671f\u5927\u6218\u4e00\u573a\u3002\u4e0d\u6599\uff0c\u66f9\u64cd\u4e2d\u8bf8\u845b\u4eae\u4e4b\u8ba1\uff0c\u5927\u8d25\u56de\u6c49\u4e2d\uff0c\u6b64\u65f6\u7684\u6c49\u4e2d\u4e89\u593a\u6218\uff0c\u4e3b\u52a8\u6743\u5df2\u638c\u63e1\u5728\u5218\u5907\u7684\u624b\u4e2d`````` ");
                                break;
                            case 12:
                                this.game.drawWrappedText(g, 30, 10, 2, 70, 18, 230, g.getFont(), "\u5728\u51fb\u9000\u66f9\u64cd\u5927\u519b\u540e\uff0c\u6218\u4e8b\u8f6c\u5411\u96cd\u51c9\u4e8c\u5dde\uff0c\u8bf8\u845b\u4eae\u8d81\u66f9\u64cd\u6b63\u5904\u4e8e\u58eb\u6c14\u4f4e\u4e0b\u4e4b\u9645\u5411\u5929\u6c34\u8fdb\u53d1\u3002\u6b64\u65f6\uff0c\u80fd\u5f81\u5584\u6218\u8005\u90fd\u5df2\u805a\u96c6\u800c\u6765`````` ");
                                break;
                            case 20:
                                this.game.drawWrappedText(g, 30, 10, 2, 70, 18, 230, g.getFont(), "\u5218\u5907\u5927\u519b\u5df2\u5411\u6d1b\u9633\u5f00\u6765\uff0c\u6b64\u65f6\u7684\u66f9\u64cd\u5df2\u7ecf\u65e0\u8def\u53ef\u9000\uff0c\u51b3\u6218\u7ec8\u4e8e\u6765\u4e34\uff0c\u4f46\u53cc\u65b9\u57283\u4e2a\u6708\u4e2d\u90fd\u4e0d\u6562\u8f7b\u6613\u8fdb\u5175\uff0c\u4e00\u76f4\u5728\u7b49\u5f85\u673a\u4f1a\u7684\u5230\u6765\uff0c\u4e00\u76f4\u5728\u7b49\uff0c\u4e00\u76f4\u5728\u7b49``````````` ");
                        }
                        // Anchor 36 is BOTTOM|LEFT and 20 is TOP|LEFT, so the divider copies sit
                        // just outside the box edges at 60 and 260.
                        g.drawImage(this.world.divider, 0, 60, 36);
                        g.drawImage(this.world.divider, 0, 260, 20);
                    }
                    // Anchor 40 is BOTTOM|RIGHT, placing the skip image in the bottom-right
                    // corner.
                    g.drawImage(this.world.skipImage, 240, 320, 40);

                    if (this.world.textScrollY < -80)
                    {
                        this.world.exitRequested = true;
                    }

                    // The exit step drops the stage's enemy arrays and icons, restores the hero to
                    // full health at (60, 260), marks the stage complete and hands over to the
                    // dialog scene; clearing levelFinished makes later calls do nothing.
                    if (this.world.exitRequested)
                    {
                        this.world.monsters = null;
                        this.world.bandits = null;

                        // bannerImage is cleared only when itemIcons is non-null.
                        if (this.world.itemIcons != null)
                        {
                            for (i = 0; i < this.world.itemIcons.length; i++)
                            {
                                this.world.itemIcons[i] = null;
                            }
                            this.world.itemIcons = null;
                            this.world.bannerImage = null;
                        }
                        this.levelFinished = false;
                        this.world.exitRequested = false;
                        this.world.scrollX = 0;
                        this.world.blackBarHeight = 0;
                        this.world.hero.setHp(this.world.hero.getMaxHp());
                        this.world.hero.faceRightAndWalk();
                        this.world.hero.setHeroAction(0);
                        this.world.hero.setX(60);
                        this.world.hero.setY(260);
                        this.world.showingStageBanner = false;
                        this.world.playerControlEnabled = false;
                        this.world.stageComplete = true;

                        // Outside boss stages the level number goes up by one, and story indices
                        // 11, 15 and 21 advance one step. Together with the short path this walks
                        // the story, for example, from 10 to 11 on one ending and from 11 to 12 on
                        // the next. A boss stage instead grants 50 stat points and returns
                        // game.level to game.savedLevel without touching the story.
                        if (!this.world.bossStage)
                        {
                            switch (this.game.storyIndex)
                            {
                                case 11:
                                    this.game.storyIndex = 12;
                                    break;
                                case 15:
                                    this.game.storyIndex = 16;
                                    break;
                                case 21:
                                    this.game.storyIndex = 22;
                            }
                            this.game.level++;
                        }
                        else
                        {
                            this.world.hero.addStatPoints(50, 0);
                            this.game.level = this.game.savedLevel;
                        }
                        // Scene values are reset for the dialog that follows: panelY 320,
                        // textScrollY 280, frame counter 0, subScene 1.
                        this.game.dialogueIndex = 0;
                        this.world.panelY = 320;
                        this.world.textScrollY = 280;
                        this.world.frameCounter = 0;
                        this.game.subScene = 1;

                        try
                        {
                            this.world.panelImage = Image.createImage("/fame/zhujiaokuang.png");
                        }
                        catch (IOException ex)
                        {
                        }
                        // Music switches to sound/dating and the screen images are reloaded before
                        // inDialog and inBattle are set on the canvas; that inBattle belongs to
                        // game and is separate from the world.state.inBattle that loadLevel tests.
                        this.game.stopMusic();
                        this.game.playMusic("sound/dating");
                        this.game.loadScreenImages();
                        this.game.inDialog = true;
                        this.game.inBattle = true;
                    }
                }
                else
                {
                    // Short path: advances story index 10, 14 or 20 by one and ends the stage with
                    // no bars or panel, resetting blackBarHeight to zero.
                    switch (this.game.storyIndex)
                    {
                        case 10:
                            this.game.storyIndex = 11;
                            break;
                        case 14:
                            this.game.storyIndex = 15;
                            break;
                        case 20:
                            this.game.storyIndex = 21;
                    }
                    this.game.dialogueIndex = 0;
                    this.world.showingStageBanner = false;
                    this.world.playerControlEnabled = false;
                    this.world.stageComplete = true;
                    this.world.blackBarHeight = 0;
                }
            }
        }
    }
    
    /**
     * Paints every map row in sorted order, so later rows cover earlier ones. Static rows and
     * effects are placed at column 0 plus scrollX and culled to between −120 and 280. Bosses
     * compare column 0 directly with −140 and 420, because updateSprites already stores their x
     * with scrollX added. Bandits and monsters test their own posX plus scrollX against −90 and
     * 300. Dead bandits and monsters are nulled out once their counter passes 20, and their rows
     * are skipped from then on.
     */
    private void drawEntities(Graphics graphicsObj)
    {
        int i = 0;
        while (i < this.mapData.length)
        {
            switch (this.mapData[i][2])
            {
                // Rows with these codes and −30 take part in the sort but draw nothing.
                case -100:
                case -101:
                case -102:
                case -103:
                case -104:
                case -105:
                case -106:
                case -107:
                case -108:
                case -109:
                case -30:
                    break;
                case -13:
                    if ((this.mapData[i][0] > -140) && (this.mapData[i][0] < 420) &&
                            (this.world.warlord != null))
                    {
                        this.world.warlord.paint(graphicsObj);
                    }
                    break;
                case -12:
                    if ((this.mapData[i][0] > -140) && (this.mapData[i][0] < 420) &&
                            (this.world.officer != null))
                    {
                        this.world.officer.draw(graphicsObj);
                    }
                    break;
                case -11:
                    if ((this.mapData[i][0] > -140) && (this.mapData[i][0] < 420) &&
                            (this.world.guard != null))
                    {
                        this.world.guard.paint(graphicsObj);
                    }
                    break;
                case -10:
                    if ((this.mapData[i][0] > -140) && (this.mapData[i][0] < 420) &&
                            (this.world.minion != null))
                    {
                        this.world.minion.render(graphicsObj);
                    }
                    break;
                // Effect rows (deathSprites, hitSprites, attackSprites) step one animation frame
                // per draw only while visible, so their animation holds while off screen.
                case -7:
                    if ((this.world.deathSprites != null) &&
                            (this.mapData[i][0] + this.world.scrollX > -120) && (this.mapData[i][0] + this.world.scrollX < 280))
                    {
                        this.world.deathSprites[this.mapData[i][8]].nextFrame();
                        this.world.deathSprites[this.mapData[i][8]].setX(this.mapData[i][0] + this.world.scrollX);
                        this.world.deathSprites[this.mapData[i][8]].setY(this.mapData[i][1] + this.world.warningLevel);
                        this.world.deathSprites[this.mapData[i][8]].paint(graphicsObj);
                    }
                    break;
                case -6:
                    // Bandits and monsters are tested by their live posX rather than column 0, so
                    // a slot emptied earlier is skipped by the null check.
                    if ((this.world.bandits != null) && (this.world.bandits[this.mapData[i][8]] != null) &&
                            (this.world.bandits[this.mapData[i][8]].posX + this.world.scrollX > -90) && (this.world.bandits[this.mapData[i][8]].posX + this.world.scrollX < 300))
                    {
                        this.world.bandits[this.mapData[i][8]].draw(graphicsObj);
                        if (this.world.bandits[this.mapData[i][8]].deathTicks > 20)
                        {
                            this.world.bandits[this.mapData[i][8]] = null;
                        }
                    }
                    break;
                case -5:
                    if ((this.world.hitSprites != null) &&
                            (this.mapData[i][0] + this.world.scrollX > -120) && (this.mapData[i][0] + this.world.scrollX < 280))
                    {
                        this.world.hitSprites[this.mapData[i][8]].nextFrame();
                        this.world.hitSprites[this.mapData[i][8]].setX(this.mapData[i][0] + this.world.scrollX);
                        this.world.hitSprites[this.mapData[i][8]].setY(this.mapData[i][1] + this.world.warningLevel);
                        this.world.hitSprites[this.mapData[i][8]].paint(graphicsObj);
                    }
                    break;
                case -4:
                    if ((this.world.attackSprites != null) &&
                            (this.mapData[i][0] + this.world.scrollX > -120) && (this.mapData[i][0] + this.world.scrollX < 280))
                    {
                        this.world.attackSprites[this.mapData[i][8]].nextFrame();
                        this.world.attackSprites[this.mapData[i][8]].setX(this.mapData[i][0] + this.world.scrollX);
                        this.world.attackSprites[this.mapData[i][8]].setY(this.mapData[i][1] + this.world.warningLevel);
                        this.world.attackSprites[this.mapData[i][8]].paint(graphicsObj);
                    }
                    break;
                case -3:
                    if ((this.world.soldiers != null) &&
                            (this.mapData[i][0] + this.world.scrollX > -120) && (this.mapData[i][0] + this.world.scrollX < 280))
                    {
                        // The crate's sprite and hit sprite are both placed at its x plus scrollX
                        // plus frameIndex before painting; the Actor sets y itself.
                        this.world.soldiers[this.mapData[i][8]].sprite.setX(this.world.soldiers[this.mapData[i][8]].x + this.world.scrollX + this.world.soldiers[this.mapData[i][8]].frameIndex);
                        this.world.soldiers[this.mapData[i][8]].hitSprite.setX(this.world.soldiers[this.mapData[i][8]].x + this.world.scrollX + this.world.soldiers[this.mapData[i][8]].frameIndex);
                        this.world.soldiers[this.mapData[i][8]].paint(graphicsObj);
                        // When a crate's hitsLeft reaches 0, its depth offset is set to -10 so it
                        // sorts behind other objects. Column 7 is also set to 1.
                        if (this.world.soldiers[this.mapData[i][8]].getHitsLeft() <= 0)
                        {
                            this.mapData[i][4] = -10;
                            this.mapData[i][7] = 1;
                        }
                    }
                    break;
                case -2:
                    if ((this.world.monsters != null) && (this.world.monsters[this.mapData[i][8]] != null) &&
                            (this.world.monsters[this.mapData[i][8]].posX + this.world.scrollX > -90) && (this.world.monsters[this.mapData[i][8]].posX + this.world.scrollX < 300))
                    {
                        this.world.monsters[this.mapData[i][8]].draw(graphicsObj);
                        if (this.world.monsters[this.mapData[i][8]].blinkCounter > 20)
                        {
                            this.world.monsters[this.mapData[i][8]] = null;
                        }
                    }
                    break;
                case -1:
                    if (this.world.hero != null)
                    {
                        this.world.hero.renderFrame(graphicsObj);
                    }
                    break;
                default:
                    // itemIcons can be null after an ending has cleared it, or in a level that
                    // assigned none; icon rows are then skipped.
                    if ((this.world.itemIcons != null) && (this.mapData[i][0] + this.world.scrollX > -120) && (this.mapData[i][0] + this.world.scrollX < 280))
                    {
                        graphicsObj.drawImage(this.world.itemIcons[this.mapData[i][2]], this.mapData[i][0] + this.world.scrollX, this.mapData[i][1] + this.world.warningLevel, 20);
                    }
                    break;
            }
            i++;
        }
    }

    /**
     * Fog-mode painter. It draws only the hero, the four boss fields, bandits and monsters, in
     * sorted row order and with no screen-bounds test, over the black fill laid down by the
     * caller. It nulls no slots; only drawEntities and drawEndingScreen remove dead enemies.
     */
    private void drawActorsOnly(Graphics g)
    {
        int i = 0;
        while (i < this.mapData.length)
        {
            switch (this.mapData[i][2])
            {
                case -1:
                    if (this.world.hero != null)
                    {
                        this.world.hero.renderFrame(g);
                    }
                    break;
                case -13:
                    if (this.world.warlord != null)
                    {
                        this.world.warlord.paint(g);
                    }
                    break;
                case -12:
                    if (this.world.officer != null)
                    {
                        this.world.officer.draw(g);
                    }
                    break;
                case -11:
                    if (this.world.guard != null)
                    {
                        this.world.guard.paint(g);
                    }
                    break;
                case -10:
                    if (this.world.minion != null)
                    {
                        this.world.minion.render(g);
                    }
                    break;
                case -6:
                    if ((this.world.bandits != null) && (this.world.bandits[this.mapData[i][8]] != null))
                    {
                        this.world.bandits[this.mapData[i][8]].draw(g);
                    }
                    break;
                case -2:
                    if ((this.world.monsters != null) && (this.world.monsters[this.mapData[i][8]] != null))
                    {
                        this.world.monsters[this.mapData[i][8]].draw(g);
                    }
                    break;
            }
            i++;
        }
    }

    /**
     * Keeps mapData in step with the live objects, once per draw. For each row index it first runs
     * one sort pass, then copies into columns 0 and 1 the position of the object now at that
     * index: the hero's getX and getY as they are, and for bosses, bandits and monsters their x
     * plus scrollX. Static rows move only through the sort. Because the pass can move rows, the
     * row updated at index i is whichever row sits there after that pass.
     */
    private void updateSprites()
    {
        for (int i = 0; i < this.mapData.length; i++)
        {
            // one bubble pass of the depth sort per entry
            for (int j = 0; j < this.mapData.length - 1; j++)
            {
                if (this.mapData[j][1] + this.mapData[j][4] > this.mapData[(j + 1)][1] + this.mapData[(j + 1)][4])
                {
                    int[] tmp = this.mapData[j];
                    this.mapData[j] = this.mapData[(j + 1)];
                    this.mapData[(j + 1)] = tmp;
                }
            }
            switch (this.mapData[i][2])
            {
                case -1:
                    // The hero's x is stored without scrollX being added, unlike the other
                    // characters.
                    this.mapData[i][0] = this.world.hero.getX();
                    this.mapData[i][1] = this.world.hero.getY();
                    break;
                case -13:
                    if (this.world.warlord != null)
                    {
                        this.mapData[i][0] = (this.world.warlord.posX + this.world.scrollX);
                        this.mapData[i][1] = this.world.warlord.posY;
                    }
                    break;
                case -12:
                    if (this.world.officer != null)
                    {
                        this.mapData[i][0] = (this.world.officer.x + this.world.scrollX);
                        this.mapData[i][1] = this.world.officer.y;
                    }
                    break;
                case -11:
                    if (this.world.guard != null)
                    {
                        this.mapData[i][0] = (this.world.guard.posX + this.world.scrollX);
                        this.mapData[i][1] = this.world.guard.posY;
                    }
                    break;
                case -10:
                    if (this.world.minion != null)
                    {
                        this.mapData[i][0] = (this.world.minion.posX + this.world.scrollX);
                        this.mapData[i][1] = this.world.minion.posY;
                    }
                    break;
                case -6:
                    // Once a slot is null, its row keeps the last position written, which still
                    // counts in the sort.
                    if ((this.world.bandits != null) && (this.world.bandits[this.mapData[i][8]] != null))
                    {
                        this.mapData[i][0] = (this.world.bandits[this.mapData[i][8]].posX + this.world.scrollX);
                        this.mapData[i][1] = this.world.bandits[this.mapData[i][8]].posY;
                    }
                    break;
                case -2:
                    if ((this.world.monsters != null) && (this.world.monsters[this.mapData[i][8]] != null))
                    {
                        this.mapData[i][0] = (this.world.monsters[this.mapData[i][8]].posX + this.world.scrollX);
                        this.mapData[i][1] = this.world.monsters[this.mapData[i][8]].posY;
                    }
                    break;
            }
        }
    }

    /**
     * Health a kind 1 monster gets back when revived in a timed stage.
     */
    private void restoreSoldierHealth(int soldierIndex)
    {
        this.world.monsters[soldierIndex].health = 450;
    }

    /**
     * Health a kind 2 monster gets back when revived, 1200.
     */
    private void restoreFatSoldierHealth(int soldierIndex)
    {
        this.world.monsters[soldierIndex].health = 1200;
    }

    /**
     * Health an archer gets back when revived, 75.
     */
    private void restoreArcherHealth(int archerIndex)
    {
        this.world.bandits[archerIndex].health = 75;
    }

    /**
     * Runs at the end of every level load. It drops every cached sprite and bubbleImage so the
     * next spawn reloads them, but keeps the arrow images and guideSprite. Objects already built
     * keep the sprites they were given.
     */
    private void releaseSprites()
    {
        this.soldierSprite = null;
        this.hitSprite = null;
        this.bloodSprite = null;
        this.crateSprite = null;
        this.spikeSprite = null;
        this.flagSprite = null;
        this.itemSprite = null;
        this.pickupSprite = null;
        this.fatSoldierSprite = null;
        this.bossSprite = null;
        this.shardSprite = null;
        this.archerSprite = null;
        this.flameSprite = null;
        this.bubbleImage = null;
        this.fireballSprite = null;
        this.boss2Sprite = null;
        this.boss3Sprite = null;
        this.caoCaoSprite = null;
        // Clearing this flag turns further loadLevel calls into no-ops until it is set again;
        // System.gc then asks the runtime to collect what was just released.
        this.world.state.inBattle = false;
        System.gc();
    }
}
