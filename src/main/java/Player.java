import javax.microedition.lcdui.Graphics;

/**
 * The goalkeeper, slot 0 of each side: he keeps to his line across the goal mouth, gathers the
 * balls that reach him and throws them out to a team-mate.
 */
class Player extends Fighter {
    // The dive at a penalty: 0 up, 2 down, anything else stays in the middle
    static int diveDirection = 1;
    // Set while the human side defends a penalty and picks the dive with the keys
    static int saveMode;

    void paint(Graphics g, int camX, int camY) {
        if (sprite != null) {
            sprite.drawFrame(g, drawX - camX, drawY - camY, flips[0], flips[1], frameIndex,
                    team.side == 0 ? SpriteSet.homeKeeperSlot : SpriteSet.awayKeeperSlot);
        }
    }

    void reset() {
        super.reset();
        resetState();
        saveMode = 0;
        diveDirection = 1;
    }

    void returnHome() {
        halt();
        // Positions are in 1/256 units, so 3072 and 263168 put him at 12 and 1028 units, on the
        // line of the goal his side defends.
        setPosition(team.defendsLeft ? 3072 : 263168, 76800, 0);
        facing = defaultFacing;
    }

    void resetPose() {
        halt();
        facing = defaultFacing;
        setFrame(0);
        frameTimer = 0;
    }

    /** One frame of the keeper's own play. */
    void guard() {
        Actor ball = GameCanvas.ball;
        int lineX = team.defendsLeft ? 3072 : 263168;
        if (ballOwner == this) {
            halt();
            // He holds the ball for more than 25 frames before throwing it out.
            if (holdTicks > 25) {
                passTo(choosePassTarget());
            }
        } else if (GameCanvas.state == 10 && !team.hasBall) {
            if (ballOwner != null && saveMode == 0) {
                // While the taker has the ball, the computer keeper picks a new random dive each
                // frame. When saveMode is set, the human side picks it with the keys instead.
                diveDirection = GameCanvas.randomRange(0, 3);
            } else if (ballOwner == null) {
                // The dive, quicker than a run, to the side chosen before the kick
                halt();
                posX = lineX;
                // Each frame moves him at most 1024 (4 units) toward 76800, shifted 4608 up or
                // down by the dive, so the dive takes several frames.
                posY += clamp(76800 + (diveDirection == 0 ? -4608 : diveDirection == 2 ? 4608 : 0) - posY, -1024, 1024);
            }
        } else if (ballOwner == null && !ballMoving && inOwnBox(ball.posX, ball.posY)) {
            runTo(ball.posX, ball.posY);
        } else {
            saveMode = 0;
            // Off the ball he follows it along his line at a quarter of its offset from 76800,
            // kept within 7168 either way. A ball at 96000 gives 81600.
            runTo(lineX, clamp(76800 + (ball.posY - 76800) / 4, 69632, 83968));
        }
    }
}
