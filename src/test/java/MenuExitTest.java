import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The exit screen quits the MIDlet, so it runs in a JVM of its own. */
public class MenuExitTest extends GameHarness {

    @BeforeClass
    public static void setUp() throws Exception {
        startMidlet();
        // notifyDestroyed is recorded and not passed to the emulator.
        MenuTest.recordEmulatorCalls();
    }

    @Test
    public void exitShowsANewsItemThenOpensItsLinkAndQuits() throws Exception {
        MenuTest.answerPromptAndReachMenu(-6); // left soft: music on
        assertTrue(game.musicOn);
        MenuTest.choose(6, -5);
        assertEquals(6, game.scene);
        Vector<?> shown = (Vector<?>) get(game, "newsLines");
        // The scroll thumb (x 237, 19 rows) starts at row 176; at the end it fills the track's last row.
        int lastRow = 173 + 3 * (GameCanvas.font.getHeight() + 5);
        press(-2); // one item fits the three rows: nothing scrolls
        assertEquals(0xffffff, MenuTest.pixel(237, 176));
        // The shipped items take at most two lines, so a six-line text stands in to show the scrolling.
        set(game, "newsLines", GameCanvas.wrapText("1~2~3~4~5~6", GameCanvas.font, 200, "~"));
        // Six lines with three rows visible scroll three times; the fourth press shows scrolling
        // stops.
        for (int i = 0; i < 4; i++) {
            press(-2); // stops once the last three lines show
        }
        assertEquals(0, MenuTest.pixel(237, 176));
        assertEquals(0xffffff, MenuTest.pixel(237, lastRow));
        for (int i = 0; i < 3; i++) {
            press(-1);
        }
        assertEquals(0xffffff, MenuTest.pixel(237, 176));
        MenuTest.requests.clear();
        press(-6);
        // platformRequest comes first, then notifyDestroyed.
        assertEquals(2, MenuTest.requests.size());
        assertEquals("notifyDestroyed", MenuTest.requests.get(1));
        String link = MenuTest.requests.get(0).substring("platformRequest ".length());
        // The item shown first is the /news item whose link was opened.
        DataInputStream news = new DataInputStream(getClass().getResourceAsStream("/news"));
        int found = 0;
        // /news starts with a count byte, followed by three UTF strings per item: text, link, and
        // a third that is skipped here.
        for (int count = news.readByte(), i = 0; i < count; i++) {
            String text = news.readUTF();
            String itemLink = news.readUTF();
            news.readUTF();
            if (itemLink.equals(link)) {
                assertEquals(GameCanvas.wrapText(text, GameCanvas.font, 200, "~"), shown);
                found++;
            }
        }
        // Exactly one item carries the opened link.
        assertEquals(1, found);
    }
}
