import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class TournamentTest implements Runnable {
    GameCanvas game;

    /** Presses through the menus and plays each match, the human side leading or trailing at the end. */
    void playOn(boolean win, int untilMenu, int maxFrames) {
        // Stops once the title screen (23) shows the given menu.
        for (int i = 0; i < maxFrames && !(GameCanvas.screenId == 23 && GameCanvas.menuState == untilMenu); i++) {
            if (GameCanvas.screenId == 30 && GameCanvas.state == 4 && game.gameClock > game.halfLengthMillis - 500) {
                // Half a second before each period ends, the side meant to win is set one goal
                // ahead of the other.
                game.teams[win ? 0 : 1].score = (byte) (game.teams[win ? 1 : 0].score + 1);
            }
            if (i % 25 == 0) {
                Phone.press(Phone.FIRE);
            } else {
                Phone.frames(1);
            }
        }
        assertEquals(untilMenu, GameCanvas.menuState);
    }

    /**
     * getRecord throws if the store has no record 1, which fails the test.
     */
    byte[] saved(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    @Test
    public void aCupIsSavedAfterEachResultAndContinuedLater() throws Exception {
        game = Phone.boot();
        Phone.frames(20);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Menu 5 offers a new cup or continuing the saved one.
        assertEquals("new or continue", 5, GameCanvas.menuState);
        Phone.press(Phone.FIRE);                         // new
        Phone.press(Phone.LEFT);                         // 10 minutes
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);                        // hard
        Phone.press(Phone.FIRE, 2);                      // the options, our team
        assertEquals("the draw's banner", 169, GameCanvas.menuState);
        playOn(true, 27, 30000);                         // the first group match, then the results
        assertEquals(1, game.cupRound);
        byte[] save = saved("/wc.sav");
        // The world cup save is 326 bytes, and byte 0 follows cupRound after the first result.
        assertEquals(326, save.length);
        assertEquals("saved after the result", 1, save[0]);
        assertEquals(3, game.teamStats[game.playerSlot][1]);  // three points
        Phone.press(Phone.FIRE);                         // the tables
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(4, GameCanvas.menuState);

        // The club cup keeps its own save; three group defeats put us out.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);                        // 3 minutes
        Phone.press(Phone.FIRE, 2);
        // Losing every match ends at menu 229 with the side eliminated.
        playOn(false, 229, 40000);
        assertTrue(game.eliminated);
        assertEquals(198, saved("/uc.sav").length);
        Phone.until("the main menu", () -> GameCanvas.menuState == 4, 80);

        // The restart reloads every class in the same emulator, so run can continue only from
        // /wc.sav.
        Phone.restart(TournamentTest.class);
    }

    /** After a restart: the cup goes on from its save to the next match, at the length and difficulty chosen. */
    public void run() {
        game = Phone.boot();
        Phone.frames(20);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                         // continue
        assertEquals(1, game.cupRound);
        assertEquals(3, game.teamStats[game.playerSlot][1]);
        // Continuing first shows the last results again (menu 27).
        Phone.until("the last results", () -> GameCanvas.menuState == 27, 20);
        Phone.press(Phone.FIRE, 5);                      // the tables, fixtures, the match-up, the kits
        assertEquals("the walk-out", 33, GameCanvas.state);
        Phone.press(Phone.FIRE);
        Phone.kickOff();
        // The length and difficulty come back from the save rather than from the defaults.
        assertEquals(10, game.durationMinutes);
        assertEquals("hard", 2, game.matchDifficulty);
        assertEquals("and the matches after it", 10, game.baseDuration);
    }
}
