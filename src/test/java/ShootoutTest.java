/*
 * Plays a friendly with extra time on and forces the score level near the end of each period. The
 * match therefore runs through extra time into a penalty shoot-out, which must be decided by one
 * goal. A second friendly with extra time off must end at full time with its length unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShootoutTest {
    GameCanvas game;

    /** Plays on, pressing fire now and then, the score level at the end of each period. */
    void playLevelUntil(int state, int maxFrames) {
        for (int i = 0; i < maxFrames && GameCanvas.state != state; i++) {
            // In the last 500 ms of a period in open play, the home score is copied from the away
            // score, so every period ends level.
            if (GameCanvas.state == 4 && game.gameClock > game.halfLengthMillis - 500) {
                game.teams[0].score = game.teams[1].score;
            }
            if (i % 25 == 0) {
                Phone.press(Phone.FIRE);
            } else {
                Phone.frames(1);
            }
        }
        assertEquals(state, GameCanvas.state);
    }

    @Test
    public void aLevelMatchGoesToExtraTimeAndPenaltiesOnlyWhenExtraTimeIsOn() {
        game = Phone.boot();
        Phone.friendly(true);
        playLevelUntil(1, 4000);                         // half time
        playLevelUntil(4, 400);
        playLevelUntil(1, 4000);                         // full time, level: extra time
        assertTrue(game.extraTime);
        // Extra time runs at a third of the 3-minute length, so durationMinutes drops to 1.
        assertEquals(1, game.durationMinutes);
        playLevelUntil(40, 4000);                        // the shoot-out, after both periods
        int level = game.teams[0].score;
        assertEquals(level, game.teams[1].score);
        playLevelUntil(11, 20000);
        assertEquals("the winner gets the shoot-out", 1, Math.abs(game.teams[0].score - game.teams[1].score));
        assertTrue(game.teams[0].kickCount >= 2 && game.teams[1].kickCount >= 2);
        Phone.frames(60);
        Phone.press(Phone.FIRE);
        assertEquals("the result screen", 26, GameCanvas.menuState);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                         // main menu, then a friendly without extra time
        Phone.until("the main menu", () -> GameCanvas.menuState == 4, 10);
        Phone.friendlyFromMenu(false);
        playLevelUntil(11, 12000);
        // Only extra time changes the length, so a match ending at full time keeps its 3 minutes.
        assertEquals("full time without extra time, which would cut the length to a third", 3, game.durationMinutes);
    }
}
