import javax.microedition.lcdui.Graphics;

/**
 * One object of the level: the ball, a player, an overlay or a menu sprite, made from an entry of
 * the scene section of /o.bin. Positions are world units in 8.8 fixed point on a 1040 x 600
 * pitch; z is the height, negative being up. The ball (kind 2) also runs its own physics and
 * decides when it leaves the pitch or goes in.
 */
class Actor {
    // The playfield point left by project()
    static int projX;
    static int projY;
    // The ball's projected point one frame earlier, so the camera knows its screen speed
    static int prevScreenX;
    static int prevScreenY;
    // The camera follows the receiver of the pass in flight
    static boolean followPass;
    static boolean trackEnabled;
    static boolean looseBall;
    static boolean ballMoving;
    static Fighter ballOwner;
    static Fighter passTarget;
    // The last player to touch the ball, and the taker of the set piece being played
    static Fighter lastToucher;
    static Fighter kicker;
    // The player whose sliding tackle is under way
    static Fighter slidingTackler;
    // 0 open play, 1 set piece waiting for its taker, 2 shot in flight, 4 pass in flight
    static int playPhase;
    static int passTargetX;
    static int passTargetY;
    static Actor focus;
    static Actor highlighted;
    static int ballSpin;
    static int ballCurve;
    static int ballMode;
    static int ballVelX;
    static int ballVelY;

    int posX;
    int posY;
    int posZ;
    int velocityZ;
    int drawX;
    int drawY;
    int kind;
    int[] bounds = new int[4];
    boolean visible;
    // 0 world object, 1 overlay, 2 not drawn by the playfield
    int layer = 2;
    byte index;
    SpriteSet sprite;
    int frameIndex;
    boolean[] flips = new boolean[2];
    int animId;
    int currentAnim = -1;
    int animStep;
    int animPos;
    int animTimer;
    boolean onPitch;

    // Pitch x maps one unit to one pixel; y is seen at three quarters of its length.
    static void project(int x, int y, int z) {
        // One unit is one pixel across, offset 88; y is drawn at three quarters, offset 104, and z
        // is added directly. The far corner (266240, 153600) lands at (1128, 554).
        projX = 88 + (x >> 8);
        projY = 104 + ((y >> 8) * 3 >> 2) + (z >> 8);
    }

    /** Starts animation strip anim; step 0 holds its first frame, step 1 plays it. */
    void setFrame(int anim, int step) {
        currentAnim = anim;
        animStep = step;
        animPos = 0;
        animTimer = 0;
        frameIndex = sprite == null ? 0 : Math.max(0, sprite.getStripFrame(anim, 0));
    }

    // Mirrors the sprite both ways, or neither
    void setFlip(boolean flip) {
        flips[0] = flip;
        flips[1] = flip;
    }

    void setFlipX(boolean flip) {
        flips[0] = flip;
    }

    void setFlipY(boolean flip) {
        flips[1] = flip;
    }

    void paint(Graphics g, int camX, int camY) {
        if (sprite != null) {
            sprite.drawFrame(g, drawX - camX, drawY - camY, flips[0], flips[1], frameIndex, 0);
        }
    }

    void updateScreenPos(int camX, int camY) {
        project(posX, posY, posZ);
        drawX = projX;
        drawY = projY;
        // The sprite's box is its draw point plus bounds[0..3] (left, top, right, bottom). It
        // counts as visible while that box overlaps the 176 x 208 view at the camera.
        visible = drawX + bounds[2] >= camX && camX + 176 >= drawX + bounds[0] && drawY + bounds[3] >= camY
                && camY + 208 >= drawY + bounds[1];
    }

    /**
     * Reads the scene entry at offset: its type, sprite set, first animation and step, position
     * in whole units, then the four bounds around the draw point.
     */
    void load(byte[] data, int offset) {
        kind = data[offset + 2];
        int set = data[offset + 3] & 0xFF;
        // A set number beyond the loaded sets leaves the sprite null, so the object is never drawn
        // and its frame stays 0.
        sprite = set < GameCanvas.spriteSets.length ? GameCanvas.spriteSets[set] : null;
        // Scene entries hold whole units; the shift turns them into 8.8.
        setPosition(GameCanvas.readShort(data, offset + 6) << 8, GameCanvas.readShort(data, offset + 8) << 8, 0);
        for (int i = 0; i < 4; i++) {
            bounds[i] = GameCanvas.readShort(data, offset + 10 + i * 2);
        }
        animId = data[offset + 4];
        setFrame(animId, data[offset + 5]);
        visible = true;
    }

    void reset() {
        load(GameCanvas.sceneData, GameCanvas.entryOffsets[index]);
        resetMotion();
    }

    void setPosition(int x, int y, int z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    void resetMotion() {
        velocityZ = 0;
        if (kind == 2) {
            ballVelX = 0;
            ballVelY = 0;
            ballCurve = 0;
            ballMoving = false;
        }
    }

    /** The ball's state: 0 while it rests on the ground or at a player's feet, 1 while it travels. */
    int getState() {
        return ballMoving || posZ < 0 ? 1 : 0;
    }

    /** One frame: the animation moves on; the ball also moves and is checked against the lines. */
    void update() {
        // A strip step lasts at least one frame even if its duration is zero. A negative frame
        // marks the strip's end and wraps play back to its first frame.
        if (animStep != 0 && sprite != null && ++animTimer >= Math.max(1, sprite.getStripDuration(currentAnim, animPos))) {
            animTimer = 0;
            if (sprite.getStripFrame(currentAnim, ++animPos) < 0) {
                animPos = 0;
            }
            frameIndex = Math.max(0, sprite.getStripFrame(currentAnim, animPos));
        }
        if (kind != 2) {
            return;
        }
        project(posX, posY, posZ);
        prevScreenX = projX;
        prevScreenY = projY;
        GameCanvas game = GameCanvas.instance;
        looseBall = ballOwner == null;
        // The ball leaving the set-piece mover means the set piece has been taken. A shoot-out
        // kick is settled by takeShootoutResult instead.
        if (GameCanvas.activeMover != null && ballOwner != GameCanvas.activeMover && game.isSetPieceState() && !GameCanvas.inShootout) {
            // The set piece has been taken: play goes on.
            game.setMode((byte) 4);
        }
        if (ballOwner != null) {
            // At a player's feet, a little ahead of him; a throw-in keeps it over his head.
            posX = ballOwner.posX + GameCanvas.directionX[ballOwner.facing];
            posY = ballOwner.posY + GameCanvas.directionY[ballOwner.facing];
            // State 7 is the throw-in, where the ball stays over the thrower's head.
            if (GameCanvas.state != 7) {
                posZ = 0;
            }
            ballOwner.holdTicks++;
            ballOwner.possessionTicks++;
            // This runs every frame while the ball is held, so no velocity or curve from an
            // earlier flight carries into the next kick.
            resetMotion();
            // Carried over a line it is out too, the carrier having touched it last.
            if (GameCanvas.state == 4) {
                checkLines(game);
            }
            return;
        }
        posX += ballVelX;
        posY += ballVelY;
        // Curve turns the velocity by about ballCurve/4096 of a radian each frame. The second line
        // uses the already-updated x: velX 2048 with curve 12 adds 6 to velY.
        ballVelX += -ballVelY * ballCurve >> 12;
        ballVelY += ballVelX * ballCurve >> 12;
        if (posZ < 0 || velocityZ < 0) {
            // Gravity is 40 per frame; negative velocityZ means rising.
            velocityZ += 40;
            posZ += velocityZ;
            if (posZ >= 0) {
                posZ = 0;
                // Each bounce keeps less of the fall the more spin the ball carries.
                velocityZ = velocityZ > 300 ? -velocityZ * ballMode / (2 + ballSpin) : 0;
                ballCurve = 0;
            }
        }
        if (posZ == 0) {
            // On the ground the ball loses 1/32 of its speed each frame, so 2048 becomes 1984.
            ballVelX -= ballVelX >> 5;
            ballVelY -= ballVelY >> 5;
        }
        // Below a combined speed of 96 the ball counts as stopped and is zeroed, so friction never
        // leaves it creeping.
        ballMoving = Math.abs(ballVelX) + Math.abs(ballVelY) > 96;
        if (!ballMoving && posZ == 0) {
            ballVelX = 0;
            ballVelY = 0;
        }
        if (GameCanvas.state == 4 || GameCanvas.state == 10) {
            catchBall(game);
        }
        if (GameCanvas.state == 10 && GameCanvas.inShootout && GameCanvas.activeMover != null) {
            takeShootoutResult(game);
        } else if (GameCanvas.state == 4) {
            checkLines(game);
        }
    }

    /** Gives the free ball to the nearest player who can reach it; a keeper reaches higher and wider. */
    void catchBall(GameCanvas game) {
        Fighter best = null;
        int bestDist = 0;
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                Fighter f = game.teams[t].members[i];
                int reach = i == 0 && f.inOwnBox(posX, posY) ? 14 : 7;
                int d = GameCanvas.approxDistance(f.posX - posX, f.posY - posY) >> 8;
                if (f.cooldown == 0 && f.active && d <= reach && -posZ >> 8 <= reach * 2 && (best == null || d < bestDist)) {
                    best = f;
                    bestDist = d;
                }
            }
        }
        if (best != null) {
            best.takePossession();
        }
    }

    /** After a shoot-out kick: a goal, a save or a miss ends the kick. */
    void takeShootoutResult(GameCanvas game) {
        boolean goal = inGoalMouth();
        // Goal, keeper hold, a ball past either goal line (266240 is 1040 units) or a ball at rest
        // all end the kick.
        if (goal || ballOwner != null || posX < 0 || posX > 266240 || !ballMoving && posZ == 0) {
            Competitor team = game.teams[GameCanvas.shootoutSide];
            // Only the last five results are kept, in a ring indexed by kickCount.
            team.shots[team.kickCount % 5] = goal ? 1 : 0;
            resetMotion();
            if (!game.checkShootoutEnd()) {
                GameCanvas.goalTick = 0;
                game.setMode((byte) (goal ? 34 : 36));
            }
        }
    }

    boolean inGoalMouth() {
        // The mouth spans y 270 to 330 units and reaches 24 units up.
        return (posX < 0 || posX > 266240) && posY > 69120 && posY < 84480 && posZ > -6144;
    }

    /** In open play: a goal, or the ball over a touchline or goal line, stops play for a restart. */
    void checkLines(GameCanvas game) {
        boolean left = posX < 0;
        // Only a ball that has been on the pitch can leave it (a corner or throw-in starts
        // outside), unless it comes to rest out there.
        if (posX >= 0 && posX <= 266240 && posY >= 0 && posY <= 153600) {
            onPitch = true;
            return;
        }
        if (!onPitch && (ballMoving || posZ < 0)) {
            return;
        }
        onPitch = false;
        if (inGoalMouth()) {
            // The ball went out on the left, so the scorer is the side not defending the left
            // goal.
            Competitor scorer = game.teams[game.teams[0].defendsLeft == left ? 1 : 0];
            int goals = game.teams[0].score + game.teams[1].score;
            // The log holds two entries for each of 60 goals; later goals only raise the score.
            if (goals < 60) {
                // The clock digits are mm:ss with index 2 the separator. Seconds are doubled so
                // the low bit can flag extra time: 12:34 gives 1508, or 1509 in extra time.
                int clock = ((GameCanvas.clockDigits[0] * 10 + GameCanvas.clockDigits[1]) * 60 + GameCanvas.clockDigits[3] * 10
                        + GameCanvas.clockDigits[4]) * 2;
                // Rows of side 1 follow those of side 0, at 11 to 21.
                GameCanvas.goalEvents[goals * 2] = lastToucher == null ? 0 : lastToucher.rowIndex + (lastToucher.team.side == 0 ? 0 : 11);
                GameCanvas.goalEvents[goals * 2 + 1] = clock + (game.extraTime ? 1 : 0);
            }
            scorer.score++;
            scorer.justScored = true;
            scorer.opponent.justScored = false;
            resetMotion();
            GameCanvas.goalTick = 0;
            game.setMode((byte) 34);
            return;
        }
        if (posY < 0 || posY > 153600) {
            // The throw-in is kept 20 units inside each goal line.
            game.throwInX = Math.max(5120, Math.min(posX, 261120));
            game.throwInSide = (byte) (posY < 0 ? 0 : 1);
            GameCanvas.nextState = 7;
        } else {
            // The upper half is y under 300 units.
            boolean upper = posY < 76800;
            // A last touch by the side defending that goal line gives a corner (code 0 to 3: left
            // or right goal, then upper or lower half). Otherwise it is a goal kick, state 8.
            if (lastToucher != null && lastToucher.team.defendsLeft == left) {
                game.cornerCode = (byte) ((left ? 0 : 2) + (upper ? 0 : 1));
                GameCanvas.nextState = 6;
            } else {
                game.leftSide = left;
                game.upperHalf = upper;
                GameCanvas.nextState = 8;
            }
        }
        resetMotion();
        game.setMode((byte) 101);
    }
}
