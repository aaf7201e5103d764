import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void logoLoadingAndTitleLeadToTheMainMenuAndExitEndsTheGame() {
        GameCanvas game = Phone.boot();
        assertTrue(GameCanvas.messages.length >= 208);
        assertEquals(13, GameCanvas.images.length);
        assertEquals(15, GameCanvas.soundCount);
        Phone.frames(20);
        Phone.press(Phone.DOWN);                         // any key
        assertEquals("the main menu", 4, GameCanvas.keyCode);
        Phone.press(Phone.DOWN, 2);
        assertEquals(2, game.menuIndex);
        Phone.press(Phone.UP, 3);
        assertEquals("the menu wraps", 5, game.menuIndex);
        Phone.press(Phone.FIRE);                         // exit
        assertFalse(GameCanvas.isRunning);
        game.run();
        assertNull(GameCanvas.arenas);
    }
}
