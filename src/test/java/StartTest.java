import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends GameHarness {

    @BeforeClass
    public static void setUp() throws Exception {
        startMidlet();
    }

    @Test
    public void startsOnTheLogo() {
        assertNotNull(game);
        assertEquals(-1, game.scene);
        frames(5);
    }
}
