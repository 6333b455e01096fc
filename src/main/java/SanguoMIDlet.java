import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SanguoMIDlet extends MIDlet {

    private Display display;
    GameCanvas game;

    /**
     * The Display is fetched once here, so startApp can show the canvas on every resume without
     * asking for it again.
     */
    public SanguoMIDlet() {
        if (display == null) {
            display = Display.getDisplay(this);
        }
        game = new GameCanvas(this);
    }

    /** The platform may end the MIDlet without quit: the game stops and its music with it. */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        game.stopGame();
        try {
            game.player.stop();
        } catch (MediaException e) {
        }
    }

    /**
     * Pausing sets the shared static pause flag and stops the music; a MediaException from stop is
     * ignored so the pause still goes through.
     */
    protected void pauseApp() {
        GameCanvas.paused = true;
        try {
            game.player.stop();
        } catch (MediaException e) {
        }
    }

    protected void startApp() {
        display.setCurrent(game);
    }

    /**
     * The menu calls this after opening the browser, which may have stopped the track; like the
     * frame thread, it restarts the music only when the player has it on.
     */
    public final void resumeMusic() {
        if (game.musicOn) {
            game.resumeMusic();
        }
    }

    /**
     * The display is cleared and the game stopped before notifyDestroyed, because the MIDlet may
     * not run any code after that call.
     */
    public final void quit() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
        }
        Display.getDisplay(this).setCurrent(null);
        game.stopGame();
        notifyDestroyed();
    }
}
