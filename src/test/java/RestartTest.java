import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RestartTest {
    GameCanvas game;

    /** The ball rolls over a line, last touched by toucher; the restart goes to the other side. */
    Fighter out(Fighter toucher, int x, int y, int z, int restart) {
        Actor.ballOwner = null;
        Actor.lastToucher = toucher;
        // The ball is placed just inside the pitch, between 2 and 1038 units across and 2 and 598
        // down, then sent out toward x,y.
        int ix = Math.max(512, Math.min(x, 265728));
        int iy = Math.max(512, Math.min(y, 153088));
        GameCanvas.ball.setPosition(ix, iy, z);
        GameCanvas.ball.velocityZ = z < 0 ? -40 : 0;
        // This gives one unit a frame outward on each axis that was clamped, and nothing on an
        // axis already inside.
        Actor.ballVelX = Integer.signum(x - ix) * 256;
        Actor.ballVelY = Integer.signum(y - iy) * 256;
        // The expected restart is state 7 for a throw-in, 6 for a corner or 8 for a goal kick.
        Phone.until("the restart", () -> GameCanvas.state == restart, 100);
        return take();
    }

    /** The human taker kicks with fire, the phone's after its wait; play goes on. */
    Fighter take() {
        Fighter taker = GameCanvas.setPieceTaker;
        Phone.frames(15);
        // Controller 0 is the human side.
        if (taker.team.controller == 0) {
            Phone.press(Phone.FIRE);
        }
        Phone.until("open play", () -> GameCanvas.state == 4, 100);
        return taker;
    }

    @Test
    public void throwInsCornersGoalKicksFreeKicksAndPenalties() {
        game = Phone.boot();
        Phone.friendly(false);
        Competitor home = game.teams[0];
        Competitor away = game.teams[1];
        // Every case below relies on home defending the left goal in the first half.
        assertEquals(true, home.defendsLeft);
        assertEquals(home, out(away.members[5], 400 << 8, -2 << 8, 0, 7).team);
        assertEquals(away, out(home.members[5], 400 << 8, 602 << 8, 0, 7).team);
        // Home put the ball over its own goal line, so away gets a corner.
        assertEquals(away, out(home.members[3], -2 << 8, 100 << 8, 0, 6).team);
        // Away put the ball over home's goal line, so home's keeper takes the goal kick.
        assertEquals(home.members[0], out(away.members[3], -2 << 8, 500 << 8, 0, 8));
        assertEquals(away.members[0], out(home.members[3], 1042 << 8, 100 << 8, 0, 8));
        assertEquals(home, out(away.members[3], 1042 << 8, 500 << 8, 0, 6).team);
        // A ball headed over the bar by a defender is a corner, not a goal
        assertEquals(home, out(away.members[3], 1042 << 8, 300 << 8, -40 << 8, 6).team);
        assertEquals(0, home.score + away.score);
        // A ball carried over a line is out like a loose one, the carrier having touched it last
        Fighter carrier = home.members[5];
        carrier.setPosition(400 << 8, -4 << 8, 0);
        carrier.takePossession();
        Phone.until("the throw-in", () -> GameCanvas.state == 7, 100);
        assertEquals(away, take().team);

        // A foul: the whistle scene, then a free kick with a wall, or a penalty
        game.awardFoul(0, 800 << 8, 250 << 8, false);
        Phone.until("the free kick", () -> GameCanvas.state == 9, 100);
        assertEquals(home, GameCanvas.setPieceTaker.team);
        assertEquals(away, GameCanvas.firstWallPlayer.team);
        int aim = game.heading;
        game.keyPressed(Phone.DOWN);
        Phone.frames(4);
        game.keyReleased(Phone.DOWN);
        assertEquals("the arrows turn the aim 5 degrees a frame", (aim + 20) % 360, game.heading);
        take();
        game.awardFoul(1, 100 << 8, 300 << 8, true);
        Phone.until("the penalty", () -> GameCanvas.state == 10, 100);
        assertEquals(away, GameCanvas.setPieceTaker.team);
        // Away takes the penalty, so the human home side picks the keeper's dive.
        assertEquals("the human side picks the keeper's dive", 1, Player.saveMode);
        assertEquals(away, take().team);
    }
}
