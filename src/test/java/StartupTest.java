import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void logoLoadingAndTitleLeadToTheMainMenu() {
        Phone.boot();
        assertTrue(GameCanvas.messages.length >= 208);
        assertEquals(13, GameCanvas.images.length);
        Phone.frames(20);
        Phone.press(Phone.DOWN);
        assertEquals(4, GameCanvas.keyCode);
        Phone.press(Phone.DOWN, 2);
        assertEquals(2, Phone.game.menuIndex);
        Phone.press(Phone.UP, 3);
        assertEquals(5, Phone.game.menuIndex);
    }
}
