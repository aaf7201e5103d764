/*
 * Walks the friendly menus with key presses: match options, two team picks, kits and squad. It
 * checks that the choices reach the match. On the way it checks that picking one team twice puts
 * the away side in its other kit. It also checks that the left soft key and the clear key step
 * back and undo the picks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class FriendlyTest {
    @Test
    public void optionsTeamsKitsAndSquadStartTheMatch() {
        GameCanvas game = Phone.boot();
        Phone.frames(20);
        // From the title, the first fire opens the main menu and the second opens the match
        // options.
        Phone.press(Phone.FIRE, 2);
        assertEquals("match options", 2, GameCanvas.menuState);
        Phone.press(Phone.RIGHT);                        // 6 minutes
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);                        // hard
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);                        // extra time off
        Phone.press(Phone.FIRE);
        assertEquals("team pick", 0, GameCanvas.menuState);
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT, 2);                     // the second cursor starts on the page's first
        Phone.press(Phone.FIRE);
        // This third fire confirms the pair and opens the kits.
        Phone.press(Phone.FIRE);
        assertEquals("kits", 1, GameCanvas.menuState);
        assertEquals(game.matchTeams[0], game.matchTeams[1]);
        assertEquals("the same team twice plays in its other kit", 1, GameCanvas.awayKit);

        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, GameCanvas.menuState);
        Phone.press(Phone.CLEAR, 2);                     // the clear key undoes the picks
        assertEquals(0, game.pickStage);
        // The home cursor stayed where it was, so fire picks index 2 again. Three rights then take
        // the away cursor from the page's first to index 3.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT, 3);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.menuState);
        assertEquals(2, game.matchTeams[0]);
        assertEquals(3, game.matchTeams[1]);
        assertNotEquals(Competitor.names[0], Competitor.names[1]);
        Phone.press(Phone.RIGHT);
        assertNotEquals("left/right changes the kits", 0, game.kitPair);
        Phone.press(Phone.FIRE);
        assertEquals("squad", 3, GameCanvas.menuState);
        // The highlight moves to row 3 before fire starts the match.
        Phone.press(Phone.DOWN, 3);
        assertEquals(3, game.highlightIndex);
        Phone.press(Phone.FIRE);
        Phone.until("the match", () -> GameCanvas.screenId == 30, 50);
        // Each options row took one right press, and each result is checked here: 6 minutes,
        // difficulty 2, and extra time off.
        assertEquals(6, game.durationMinutes);
        assertEquals("the difficulty row reaches the match", 2, game.matchDifficulty);
        assertFalse("extra time off", game.extraTimeAllowed);
    }
}
