/*
 * Drives a friendly through the phone keys. A held arrow moves the controlled player, fire passes
 * to a team-mate, and the shoot key scores while the keeper is moved off and switched off. The
 * side that conceded then kicks off. Last, control must pass to the home player placed nearest the
 * carrier, and fire must start a tackle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ControlsTest {
    @Test
    public void theKeysRunPassAndShootAndAGoalCounts() {
        GameCanvas game = Phone.boot();
        Phone.friendly(false);
        Fighter me = game.teams[0].members[8];
        me.takePossession();
        GameCanvas.homeControlled = me;
        // One frame passes before x is read, so the distance checked below covers only the ten
        // frames the key is held.
        Phone.frames(1);
        int x = me.posX;
        game.keyPressed(Phone.RIGHT);
        Phone.frames(10);
        game.keyReleased(Phone.RIGHT);
        // Positions are fixed point with 8 fraction bits, as the << 8 shifts show, so ten frames
        // must gain more than ten whole units.
        assertTrue("right runs", me.posX > x + (10 << 8));
        assertNotNull("a pass partner is marked", Fighter.partner);
        Phone.press(Phone.FIRE);
        assertTrue("fire passes", Actor.ballOwner != me && Actor.passTarget != null && Actor.passTarget.team == me.team);
        // A shot from in front of the goal the side attacks, the keeper out of the way
        Phone.until("a free frame", () -> GameCanvas.state == 4, 100);
        // The x depends on which end the team defends, so the shooter stands by the goal it
        // attacks in either half.
        me.setPosition(me.team.defendsLeft ? 980 << 8 : 60 << 8, 300 << 8, 0);
        me.takePossession();
        GameCanvas.homeControlled = me;
        Player keeper = (Player) me.opponent.members[0];
        keeper.setPosition(keeper.posX, 500 << 8, 0);
        // Moving the keeper 500 units down and clearing active leaves the shot unopposed.
        keeper.active = false;
        Phone.frames(1);
        Phone.press(Phone.SHOOT);
        Phone.until("the goal", () -> GameCanvas.state == 34, 60);
        assertEquals(1, game.teams[0].score);
        // The first goal event must equal 8, the shooter's index in members.
        assertEquals(8, GameCanvas.goalEvents[0]);
        assertTrue(game.teams[0].justScored);
        Phone.press(Phone.FIRE);
        Phone.until("the kick-off", () -> GameCanvas.state == 32, 100);
        assertEquals("the side that conceded kicks off", game.teams[1], GameCanvas.setPieceTaker.team);
        assertFalse(game.teams[0].hasBall);
        // Without the ball the human player is the one nearest it, and fire slides in to tackle
        Phone.frames(36);
        Phone.until("open play", () -> GameCanvas.state == 4, 100);
        Fighter carrier = game.teams[1].members[7];
        carrier.takePossession();
        Fighter chaser = game.teams[0].members[4];
        // Twelve units behind the carrier makes the chaser the home player nearest the ball, which
        // the next frame must hand control to.
        chaser.setPosition(carrier.posX - (12 << 8), carrier.posY, 0);
        Phone.frames(1);
        assertEquals(chaser, GameCanvas.homeControlled);
        chaser.facing = 2;
        game.keyPressed(Phone.FIRE);
        Phone.frames(1);
        game.keyReleased(Phone.FIRE);
        // Any of three outcomes passes: a slide under way, state 35 reached in that frame, or the
        // ball already won.
        assertTrue("sliding", chaser.slide > 0 || GameCanvas.state == 35 || Actor.ballOwner == chaser);
    }
}
