/*
 * Plays a whole friendly by pressing one of six keys every 20 frames until full time. It checks
 * that half time came, the ends swapped, and the result screen and rematch follow. The rematch
 * must start at 0–0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest {
    @Test
    public void aFriendlyRunsThroughHalfTimeToTheResult() {
        GameCanvas game = Phone.boot();
        Phone.friendly(false);
        boolean firstHalfLeft = game.teams[0].defendsLeft;
        boolean halfTime = false;
        int[] keys = {Phone.RIGHT, Phone.FIRE, Phone.SHOOT, Phone.UP, Phone.DOWN, Phone.LEFT};
        // 9000 frames bound the loop, which stops as soon as state 11 is reached.
        for (int i = 0; i < 9000 && GameCanvas.state != 11; i++) {
            halfTime |= GameCanvas.state == 1;
            if (i % 20 == 0) {
                // i / 20 % 6 cycles the keys: frame 0 presses RIGHT, frame 20 FIRE, and frame 120
                // RIGHT again.
                Phone.press(keys[i / 20 % keys.length]);
            } else {
                Phone.frames(1);
            }
        }
        assertTrue("half time", halfTime);
        assertEquals("full time", 11, GameCanvas.state);
        assertNotEquals("sides swapped for the second half", firstHalfLeft, game.teams[0].defendsLeft);
        Phone.frames(60);
        Phone.press(Phone.FIRE);                         // the full-time scene waits for fire
        assertEquals("the result screen", 26, GameCanvas.menuState);
        Phone.press(Phone.FIRE);
        Phone.until("the rematch", () -> GameCanvas.screenId == 30, 20);
        Phone.press(Phone.FIRE);
        Phone.kickOff();
        assertEquals(0, game.teams[0].score + game.teams[1].score);
    }
}
