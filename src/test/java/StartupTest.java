import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import org.junit.Test;

public class StartupTest {
    @Test
    public void logoLoadingAndTitleLeadToTheMainMenuAndExitEndsTheGame() throws IOException {
        GameCanvas game = Phone.boot();
        assertTrue(GameCanvas.messages.length >= 208);
        assertEquals(13, GameCanvas.images.length);
        assertEquals(15, GameCanvas.soundCount);
        // A stream may fill only half of each read; the player sheet's pixel runs still come whole.
        SpriteSet whole = new SpriteSet();
        whole.loadData("/player.gli");
        SpriteSet inParts = new SpriteSet();
        // Each read returns half the bytes asked for, and at least one, so the loader must keep
        // reading until a run is whole.
        DataInputStream stream = new DataInputStream(new FilterInputStream(StartupTest.class.getResourceAsStream("/player.gli")) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.max(1, len / 2));
            }
        });
        // Skipping the version int brings the stream to where readPalettes begins.
        stream.readInt();                                // the version
        inParts.readPalettes(stream);
        assertArrayEquals(whole.rleData, inParts.rleData);
        // Big-font digits have rows of their own: '0' is not measured as '.', nor '9' past the table.
        assertNotEquals(game.measureSpaced(".", 0), game.measureSpaced("0", 0));
        assertTrue(game.measureSpaced("9", 0) > 0);
        Phone.frames(20);
        Phone.press(Phone.DOWN);                         // any key
        assertEquals("the main menu", 4, GameCanvas.menuState);
        Phone.press(Phone.DOWN, 2);
        assertEquals(2, game.menuIndex);
        // From item 2, three ups pass item 0 and wrap to the last item, 5, of six.
        Phone.press(Phone.UP, 3);
        assertEquals("the menu wraps", 5, game.menuIndex);
        Phone.press(Phone.FIRE);                         // exit
        assertFalse(GameCanvas.isRunning);
        game.run();
        assertNull(GameCanvas.actors);
        // A second level load, on a freshly opened stream, skips the strings it already holds.
        GameCanvas.levelStream = null;
        game.loadLevelData();
        assertEquals(GameCanvas.subState, GameCanvas.cachedStamp);
    }
}
