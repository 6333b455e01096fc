/*
 * Runs the opening sequence as a small state machine that starts at the logo (state 2). paint
 * draws the current screen and moves the timed screens on every 45 paints. The sound prompt (state
 * 3) waits in handleKey for a key choice. State 6 sets up the game: it loads the screen images,
 * sets inDialog and inBattle, sets scene to 0 and clears titleScreen. The constructor loads the
 * images once; an IOException stops loading and leaves the rest of the images null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen {

    private GameCanvas game;
    /**
     * Neither paint nor handleKey ever lowers state, so state 1 is never reached from this start.
     */
    private int state = 2;
    private Image logoImage;
    private Image frontImage;
    private Image[] soundImages;
    private int frameCount;

    public IntroScreen(GameCanvas game) {
        this.game = game;
        soundImages = new Image[5];
        try {
            logoImage = Image.createImage("/logo/logo2.png");
            frontImage = Image.createImage("/logo/front.png");
            soundImages[0] = Image.createImage("/logo/shengyin1.png");
            soundImages[1] = Image.createImage("/logo/shengyin2.png");
            soundImages[2] = Image.createImage("/logo/shengyin3.png");
            soundImages[3] = Image.createImage("/logo/shengyin4.png");
            soundImages[4] = Image.createImage("/logo/jianyi.png");
        } catch (IOException e) {
        }
    }

    final void paint(Graphics g) {
        switch (state) {
            case 1:
                g.setColor(0xff9000);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(null, 120, 160, 3);
                break;
            case 2:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(logoImage, 120, 160, 3);
                break;
            case 3:
                g.setColor(0x423331);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(soundImages[0], 120, 155, 33);
                g.drawImage(soundImages[1], 120, 160, 17);
                g.drawImage(soundImages[2], 0, 320, 36);
                g.drawImage(soundImages[3], 240, 320, 40);
                g.drawImage(soundImages[4], 120, 185, 3);
                break;
            case 5:
                g.drawImage(frontImage, 120, 160, 3);
                break;
            case 6:
                // State 6 is the last state, so this case runs again on every later paint.
                game.loadScreenImages();
                game.inDialog = true;
                game.inBattle = true;
                game.scene = 0;
                game.titleScreen = null;
                soundImages = null;
                break;
        }
        // Timed screens advance every 45 frames; the sound prompt waits for a key
        if (6 > state && 3 != state) {
            frameCount++;
            // handleKey sets frameCount to 0 when it leaves the prompt, so the front image (state
            // 5) lasts exactly 45 paints.
            if (frameCount % 45 == 0) {
                state++;
            }
        }
    }

    public final void handleKey(int keycode) {
        switch (state) {
            case 3:
                switch (keycode) {
                    // Key 53 turns music on but sets no choice, because only the switch below sets
                    // chosen, so the prompt stays up.
                    case 53:
                        game.musicOn = true;
                        game.musicState = 3;
                        break;
                }
                boolean chosen;
                switch (keycode) {
                    case -7:
                        game.stopMusic();
                        // This key plays the menu track even though musicOn is set to false.
                        game.playMusic("sound/menu");
                        game.musicOn = false;
                        game.musicState = 2;
                        chosen = true;
                        break;

                    case -6:
                        game.musicOn = true;
                        game.musicState = 3;
                        chosen = true;
                        break;

                    case -5:
                        game.musicOn = true;
                        game.musicState = 3;
                        chosen = true;
                        break;

                    default:
                        chosen = false;
                        break;
                }
                // A choice moves state from 3 to 4, and the check below then moves it straight on
                // to 5, so the prompt goes directly to the front image.
                if (chosen) {
                    state++;
                }
                break;
        }
        // Only state 4 passes this test.
        if (6 > state && 3 != state && 2 != state && 5 != state && 1 != state) {
            state++;
            frameCount = 0;
        }
    }
}
