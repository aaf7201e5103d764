/*
 * Checks the pause menu of a friendly. Opening it switches to the menu screen, the squad page
 * returns to it, and the left soft key resumes play. Hiding the canvas pauses the game, and
 * quitting reaches the main menu. A second friendly then exits, and running the loop once more
 * frees the sounds and actors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void aMatchPausesResumesQuitsAndTheGameExits() {
        GameCanvas game = Phone.boot();
        Phone.friendly(false);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("the pause menu", 139, GameCanvas.menuState);
        assertEquals("the clock only runs on the match screen", 23, GameCanvas.screenId);
        assertTrue(GameCanvas.inGame);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("the squad", 3, GameCanvas.menuState);
        Phone.press(Phone.FIRE);
        assertEquals("fire does not restart the match from the pause menu", 23, GameCanvas.screenId);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(139, GameCanvas.menuState);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("resumed", 30, GameCanvas.screenId);

        game.hideNotify();                               // a call comes in
        assertEquals(139, GameCanvas.menuState);
        assertEquals(23, GameCanvas.screenId);
        // showNotify clears isSuspended but leaves the pause menu up, so the next presses still
        // act on it.
        game.showNotify();
        assertFalse(game.isSuspended);

        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        assertEquals("quit match?", 199, GameCanvas.menuState);
        assertEquals("no is the default", 1, game.menuIndex);
        // No sits at index 1, so one up moves to yes before fire.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("the main menu", 4, GameCanvas.menuState);
        assertFalse(GameCanvas.inGame);

        Phone.friendlyFromMenu(false);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("exit game?", 239, GameCanvas.menuState);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // With isRunning false, the run call below does its cleanup and returns on the test
        // thread.
        assertFalse(GameCanvas.isRunning);
        game.run();                                      // the game loop ends: sounds, level, MIDlet
        assertNull(GameCanvas.soundClips[6]);
        assertNull(GameCanvas.actors);
    }
}
