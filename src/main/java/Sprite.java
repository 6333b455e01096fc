import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame animation cut from one image and described by a .sprite file. A sprite holds several
 * actions (walk, attack, die...); each action is a list of frames, and each frame names the cell
 * of the image it shows. The game makes one sprite per kind from the files and copies it per
 * object, so the copies share the description and the image but play on their own.
 *
 * The .sprite file, read with DataInputStream (big-endian):
 * short frameWidth, short frameHeight, short offsetX, short offsetY (where the frame's top-left
 * corner lies from the sprite's x, y), byte actionCount, then per action: byte loops (1 wraps to
 * frame 0 after the last frame, 0 holds the last frame), short frameCount and one unsigned byte
 * per frame, the cell it shows. Cells are frameWidth x frameHeight, numbered row by row across
 * the image.
 */
public final class Sprite {

    /** Graphics.drawRegion transform that mirrors left to right (Sprite.TRANS_MIRROR in MIDP). */
    private static final int MIRROR = 2;

    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int offsetX;
    private int offsetY;
    /** cells[action][frame] is the image cell that frame shows. */
    private byte[][] cells;
    private boolean[] loops;

    /** Each copy keeps its own facing per action, so a template is never mirrored by a copy. */
    private int[] transforms;
    private int action;
    private int frame;
    private int x;
    private int y;
    /** Set by the hero and its effects: every action wraps, whatever the file says. */
    private boolean loopAll;

    public Sprite(String spriteFile, String imageFile) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(spriteFile));
            frameWidth = in.readShort();
            frameHeight = in.readShort();
            offsetX = in.readShort();
            offsetY = in.readShort();
            // The count is read as a signed byte.
            int count = in.readByte();
            cells = new byte[count][];
            loops = new boolean[count];
            for (int i = 0; i < count; i++) {
                loops[i] = in.readByte() != 0;
                // The frame count is a signed short, so one action holds at most 32767 frames.
                cells[i] = new byte[in.readShort()];
                in.readFully(cells[i]);
            }
            in.close();
            image = Image.createImage(imageFile);
        } catch (IOException e) {
        }
        // One facing per action, all starting at 0 (as drawn).
        transforms = new int[cells.length];
    }

    /** Shares another sprite's description and image; action, frame and place start anew. */
    public Sprite(Sprite template) {
        image = template.image;
        frameWidth = template.frameWidth;
        frameHeight = template.frameHeight;
        offsetX = template.offsetX;
        offsetY = template.offsetY;
        cells = template.cells;
        loops = template.loops;
        // A fresh facing array, so turning a copy never turns the template. loopAll is not carried
        // over and starts false.
        transforms = new int[cells.length];
    }

    /** Draws the current frame with the current action's facing, mirrored around x. */
    public final void paint(Graphics g) {
        // The mask reads the stored byte unsigned, so cells run 0-255. A stored -56 becomes cell
        // 200.
        int cell = cells[action][frame] & 0xff;
        // Columns are recomputed from the current image on every paint. With a 240 px image and 48
        // px frames there are 5 columns, so cell 7 is cut from (96, frameHeight).
        int columns = image.getWidth() / frameWidth;
        int left = x + offsetX;
        if (transforms[action] == MIRROR) {
            // The offset is reflected around x. With offsetX -10 and frameWidth 40, the frame
            // spans x-10..x+30 as drawn and x-30..x+10 mirrored.
            left = x - offsetX - frameWidth;
        }
        g.drawRegion(image, (cell % columns) * frameWidth, (cell / columns) * frameHeight, frameWidth,
                frameHeight, transforms[action], left, y + offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /** Moves one frame on; after the last frame a looping action starts again, others hold. */
    public final void nextFrame() {
        if (frame < cells[action].length - 1) {
            frame++;
        } else if (loopAll || loops[action]) {
            frame = 0;
        }
    }

    /** Selects an action and starts it from its first frame. */
    public final void setAction(int i) {
        action = i;
        // Selecting the action already playing also restarts it from frame 0.
        frame = 0;
    }

    public final int getAction() {
        return action;
    }

    /**
     * The hit effects' callers also read this before choosing the effect's action ("if not N, set
     * N"); an effect has at least three actions (N is 0 to 2), so that test always holds and the
     * effect restarts.
     */
    public final int getActionCount() {
        return cells.length;
    }

    public final int getFrame() {
        return frame;
    }

    /** Jumps to a frame of the current action; 0 restarts a hit effect before its action is set. */
    public final void setFrame(int i) {
        // Not range-checked. i must stay below the current action's frame count, because paint
        // indexes cells with it.
        frame = i;
    }

    /** Facing of the current action: 0 as drawn, 2 mirrored. */
    public final int getDirection() {
        return transforms[action];
    }

    /** Sets the facing of the current action only; callers visit every action to turn a sprite. */
    public final void setDirection(int i) {
        // Passed unchanged to drawRegion as its transform.
        transforms[action] = i;
    }

    public final void setX(int i) {
        x = i;
    }

    public final void setY(int i) {
        y = i;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    /** Swaps the image, e.g. for another skin cut the same way. */
    public final void setImage(Image img) {
        // The new image must use the same frame size and cell order.
        image = img;
    }

    public final void setLoop(boolean flag) {
        loopAll = flag;
    }
}
