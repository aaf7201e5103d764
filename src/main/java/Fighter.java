import javax.microedition.lcdui.Graphics;

/**
 * An outfield player. He runs to the point his team gives him, keeps and kicks the ball, and
 * plays the scenes between the phases of a match. Index 0 of each side is a Player, the keeper.
 */
class Fighter extends Actor {
    // Per side and player: [0] name offset, [1] pace, [2] tackling, [3] passing, [4] shooting,
    // [5] palette slot, [6] appearance
    static short[][][] presets = new short[2][11][7];
    static String[][] names = new String[2][11];
    // The control option: the second key layout, and a third value the settings never reach
    static boolean alternateKeys;
    static boolean fastMode;
    // Where the player chasing the ball is heading
    static int focusX;
    static int focusY;
    // The team-mate a pass by the human player would go to
    static Fighter partner;
    // The human side's ball carrier is one it does not steer
    static boolean aiControl;
    // Dropped whenever play restarts
    static Object cache;

    // Until his side's squad is laid out (or, for the spare, the squad screen picks one)
    short[] stats = presets[0][0];
    Competitor team;
    Competitor opponent;
    boolean active = true;
    int rowIndex;
    int mode;
    byte modeTimer;
    int pose;
    boolean running;
    boolean locked;
    // Frames per animation step
    int framesPerStep = 2;
    int runState;
    int actionCount;
    int throwState;
    // The way he is turned to, and the way his body (and the ball at his feet) faces
    int direction;
    int facing;
    int defaultFacing;
    int faceDir;
    int moveDir;
    int frameTimer;
    int[] homePos = new int[4];
    int kickType;
    int holdTicks;
    int possessionTicks;
    // An opponent is close on him
    boolean marked;
    int action;
    // Frames before he may touch the ball again, and frames left of a sliding tackle
    int cooldown;
    int slide;
    int targetPosX;
    int targetPosY;

    void paint(Graphics g, int camX, int camY) {
        if (sprite != null) {
            sprite.drawFrame(g, drawX - camX, drawY - camY, flips[0], flips[1], frameIndex, stats[5]);
        }
    }

    /** Shows action a (an animation strip), at the step its frame count has reached. */
    void setAction(int a) {
        if (a != action) {
            action = a;
            actionCount = 0;
        }
        if (sprite != null && a < sprite.stripCounts.length) {
            // The step is actionCount / framesPerStep, wrapped by the strip's length; both are
            // kept at least 1. For example count 7, two frames per step and a strip of 3 gives
            // step 0.
            frameIndex = Math.max(0, sprite.getStripFrame(a, actionCount / Math.max(1, framesPerStep) % Math.max(1, sprite.stripCounts[a] & 0xFF)));
        }
        // Action 57 is the throw-in; it is thrown once the taker has acted.
        if (a == 57 && throwState == 2 && ballOwner == this) {
            Fighter mate = GameCanvas.throwInReceiver;
            kick(angleTo(mate.posX, mate.posY), 1536, 256);
            kickType = 4;
        }
    }

    /** Starts action a from its first frame. */
    void playAction(int a) {
        action = a;
        actionCount = 0;
    }

    void updateFacing() {
        facing = direction;
        // Facings 5 to 7 point left and are drawn as the right-facing frames mirrored.
        flips[0] = facing > 4;
        setAction(action);
    }

    void setActive(boolean on) {
        active = on;
    }

    boolean isUserControlled() {
        return team.controller == 0 && this == (team.side == 0 ? GameCanvas.homeControlled : GameCanvas.awayControlled);
    }

    void setFrame(int step) {
        actionCount = step * framesPerStep;
        setAction(action);
    }

    void halt() {
        running = false;
        runState = 0;
        targetPosX = posX;
        targetPosY = posY;
    }

    /** The ball comes to his feet; a set piece waiting for him makes him its taker. */
    void takePossession() {
        // hasBall changes only when the ball passes to the other side.
        if (ballOwner == null || ballOwner.team != team) {
            team.hasBall = true;
            team.opponent.hasBall = false;
        }
        ballOwner = this;
        lastToucher = this;
        passTarget = null;
        followPass = false;
        holdTicks = 0;
        possessionTicks = 0;
        throwState = 0;
        Player.saveMode = 0;
        kickType = 0;
        if (GameCanvas.state != 7) {
            GameCanvas.ball.posZ = 0;
        }
        // Outside open play the ball at his feet is a set piece waiting for its taker.
        playPhase = GameCanvas.state == 4 ? 0 : 1;
        kicker = this;
        if (GameCanvas.state != 4) {
            // A set-piece taker keeps the way the set-up turned him.
            defaultFacing = facing;
        }
    }

    void resetState() {
        halt();
        kickType = 0;
        throwState = 0;
        slide = 0;
        mode = 0;
        playAction(0);
    }

    /** The human taker kicks along the set-piece aim once fire (or the shot key) is pressed. */
    void takeSetPiece(boolean onKey) {
        GameCanvas game = GameCanvas.instance;
        boolean shot = GameCanvas.isKeyPressed(512) || GameCanvas.state == 9 || GameCanvas.state == 10;
        // With onKey he waits for fire or the shot key; without it he kicks at once.
        if (onKey && !GameCanvas.isKeyPressed(256) && !GameCanvas.isKeyPressed(512)) {
            return;
        }
        if (GameCanvas.state == 32) {
            passTo(game.targetIndex);
        } else if (shot) {
            // A shot's speed grows with shooting: 2816 plus 32 per point.
            kick(game.heading, 2816 + stats[4] * 32, 128);
            kickType = 6;
            playPhase = 2;
        } else {
            // A corner (state 6) is lifted; other restarts roll along the ground.
            kick(game.heading, 2048, GameCanvas.state == 6 ? 900 : 0);
            kickType = GameCanvas.state == 6 ? 5 : 4;
        }
    }

    /** A pass to team-mate idx, hard enough to reach him; a long one goes through the air. */
    void passTo(int idx) {
        Fighter mate = team.members[idx];
        // The distance is in units. Speed is d*8+512 held between 1024 and 2816, so 100 units
        // gives 1312. Beyond 260 units the pass is lifted.
        int d = GameCanvas.approxDistance(mate.posX - posX, mate.posY - posY) >> 8;
        kick(angleTo(mate.posX, mate.posY), clamp(d * 8 + 512, 1024, 2816), d > 260 ? 700 : 0);
        kickType = 4;
        passTarget = mate;
        followPass = GameCanvas.state == 4;
        playPhase = 4;
        passTargetX = mate.posX;
        passTargetY = mate.posY;
    }

    /** The team-mate best placed for a pass: ahead of him, free of opponents and not too far. */
    byte choosePassTarget() {
        int best = 1;
        int topScore = Integer.MIN_VALUE;
        int goalX = team.defendsLeft ? 266240 : 0;
        for (int i = 1; i < 11; i++) {
            Fighter mate = team.members[i];
            if (mate == this) {
                continue;
            }
            int d = GameCanvas.approxDistance(mate.posX - posX, mate.posY - posY) >> 8;
            // The score peaks for a mate 150 units away and falls with his distance from goal at
            // half weight. A mate 200 away and 400 from goal scores -250. Each opponent within 40
            // units of him takes off 60 more.
            int score = -Math.abs(d - 150) - (GameCanvas.approxDistance(mate.posX - goalX, mate.posY - 76800) >> 9);
            for (int j = 1; j < 11; j++) {
                Fighter o = opponent.members[j];
                if (GameCanvas.approxDistance(o.posX - mate.posX, o.posY - mate.posY) < 10240) {
                    score -= 60;
                }
            }
            if (score > topScore) {
                topScore = score;
                best = i;
            }
        }
        return (byte) best;
    }

    short angleTo(int x, int y) {
        return (short) GameCanvas.angleOf(x - posX, y - posY);
    }

    /** Marks the team-mate the taker's pass would find. */
    void markPassPartner() {
        partner = team.members[choosePassTarget()];
    }

    boolean inShootingRange() {
        return GameCanvas.state == 10 || GameCanvas.approxDistance(posX - (team.defendsLeft ? 266240 : 0), posY - 76800) < 89600;
    }

    /** A shot at a point inside the goal mouth, the harder and surer the better his shooting. */
    void shootAtGoal() {
        // For the phone side, higher difficulty shrinks the spread; the human side's spread is
        // fixed.
        int skill = team.controller == 0 ? GameCanvas.aiAccuracy - 2 : GameCanvas.aiAccuracy - GameCanvas.instance.matchDifficulty * 2;
        // The spread in units shrinks as shooting rises: skill 4 with shooting 10 gives up to 18
        // units either side of the goal's centre.
        int miss = skill * (16 - stats[4]) / 3 + 10;
        int y = 76800 + (GameCanvas.randomRange(-miss, miss + 1) << 8);
        kick(angleTo(team.defendsLeft ? 266240 : 0, y), 2560 + stats[4] * 32, 128);
        kickType = 6;
        playPhase = 2;
        if (GameCanvas.state == 9) {
            // A direct free kick (state 9) also gets a random curve.
            ballCurve = GameCanvas.randomRange(-12, 13);
        }
    }

    boolean hasKicked() {
        return kickType != 0 && ballOwner != this;
    }

    int currentFacing() {
        return facing;
    }

    /** The heading, in degrees, from the ball to the goal he attacks. */
    short defaultHeading() {
        Actor ball = GameCanvas.ball;
        return (short) GameCanvas.angleOf((team.defendsLeft ? 266240 : 0) - ball.posX, 76800 - ball.posY);
    }

    // A free kick close to goal gets a wall of two, and one closer still a wall of three.
    boolean wallNeedsSecond() {
        // These distances are measured to the goal his side defends: under 400 units for a second
        // man, under 250 for a third.
        return wallDistance() < 102400;
    }

    boolean wallNeedsThird() {
        return wallDistance() < 64000;
    }

    int wallDistance() {
        GameCanvas game = GameCanvas.instance;
        return GameCanvas.approxDistance(game.foulX - (team.defendsLeft ? 0 : 266240), game.foulY - 76800);
    }

    boolean isDone() {
        return slide == 0;
    }

    /** The ball's shadow on the grass while it is in the air. */
    static void drawBallShadow(Graphics g) {
        if (GameCanvas.ball.posZ < 0) {
            project(GameCanvas.ball.posX, GameCanvas.ball.posY, 0);
            g.setColor(0x205020);
            g.fillArc(projX - GameCanvas.cameraX - 2, projY - GameCanvas.cameraY - 1, 5, 3, 0, 360);
        }
    }

    /** Stops every player where he stands, as the whistle goes for a foul. */
    static void resetAll() {
        for (int i = 0; i < 11; i++) {
            GameCanvas.homePlayers[i].resetState();
            GameCanvas.awayPlayers[i].resetState();
        }
        slidingTackler = null;
    }

    // 0 up, 2 right, 4 down and 6 left, as degrees where 0 is right and 90 down
    static int angleFor(int dir) {
        // Direction 2 gives 0 degrees (right) and direction 0 gives 270 (up).
        return (dir * 45 + 270) % 360;
    }

    static int directionFor(int degrees) {
        // This rounds to the nearest of eight sectors: 0 to 22 degrees gives 2, and 23 gives 3.
        return (degrees + 112) / 45 % 8;
    }

    static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    /** Sends the ball off his foot at the given heading and speed, lifted by lift. */
    void kick(int heading, int ballSpeed, int lift) {
        // The tables are scaled by 256, so the shift leaves ballSpeed along each axis.
        ballVelX = GameCanvas.cosTable[heading] * ballSpeed >> 8;
        ballVelY = GameCanvas.sinTable[heading] * ballSpeed >> 8;
        Actor ball = GameCanvas.ball;
        ball.velocityZ = -lift;
        // A lifted ball starts one unit up so the airborne branch in Actor.update runs.
        ball.posZ = lift > 0 ? -256 : 0;
        ballOwner = null;
        lastToucher = this;
        passTarget = null;
        ballMoving = true;
        // This keeps the kicker from catching his own kick in the next eight frames.
        cooldown = 8;
        facing = directionFor(heading);
        playAction(2);
        GameCanvas.playSound(0);
    }

    /** Sends him running to (x, y); he stops when he gets there. */
    void runTo(int x, int y) {
        // Targets may lie up to 20 units beyond the lines.
        targetPosX = clamp(x, -5120, 271360);
        targetPosY = clamp(y, -5120, 158720);
        // Within 3 units he counts as already there.
        running = GameCanvas.approxDistance(targetPosX - posX, targetPosY - posY) > 768;
        runState = running ? 1 : 0;
    }

    /** A sliding tackle along his facing; the ball's owner may lose it, sometimes by a foul. */
    void tackle() {
        if (slide == 0) {
            slide = 10;
            running = false;
            slidingTackler = this;
            playAction(3);
        }
    }

    boolean inOwnBox(int x, int y) {
        // The box is 160 units deep from his own goal line, spanning y 150 to 450.
        int d = team.defendsLeft ? x : 266240 - x;
        return d < 40960 && y > 38400 && y < 115200;
    }

    /** One frame of movement and animation. */
    void update() {
        actionCount++;
        if (cooldown > 0) {
            cooldown--;
        }
        if (mode == 19) {
            // A scene between phases: after modeTimer frames he takes up his pose.
            if (modeTimer > 0) {
                modeTimer--;
            } else {
                if (action != pose) {
                    playAction(pose);
                }
                // Walking out (pose 42), the players come down onto the pitch and line up.
                if (pose == 42 && posY < 56320 - rowIndex * 3072) {
                    posY += 384;
                    facing = direction;
                }
            }
            setAction(action);
            return;
        }
        // Pace grows 16 per point of speed from 448, so 8 points gives 576. It drops by 96 with
        // the ball.
        int pace = 448 + stats[1] * 16 - (ballOwner == this ? 96 : 0) + (fastMode ? 64 : 0);
        if (slide > 0) {
            posX += GameCanvas.directionX[facing] * 3 >> 4;
            posY += GameCanvas.directionY[facing] * 3 >> 4;
            Fighter owner = ballOwner;
            if (owner != null && owner.team != team && GameCanvas.approxDistance(owner.posX - posX, owner.posY - posY) < 2560) {
                // Setting 1 makes the decrement below end the slide this frame.
                slide = 1;
                winBall(owner);
            }
            if (--slide == 0) {
                slidingTackler = null;
            }
        } else if (running) {
            int dx = targetPosX - posX;
            int dy = targetPosY - posY;
            // Within one frame's pace he lands on the target exactly instead of overshooting it.
            if (GameCanvas.approxDistance(dx, dy) <= pace) {
                posX = targetPosX;
                posY = targetPosY;
                running = false;
                runState = 0;
            } else {
                int a = GameCanvas.angleOf(dx, dy);
                posX += GameCanvas.cosTable[a] * pace >> 8;
                posY += GameCanvas.sinTable[a] * pace >> 8;
                facing = directionFor(a);
                direction = facing;
            }
        }
        // A kick or tackle action plays out its first eight frames before movement picks the
        // action again.
        if (actionCount > 8 || action < 2) {
            setAction(slide > 0 ? 3 : running ? 1 : action == 57 ? 57 : 0);
        } else {
            setAction(action);
        }
        flips[0] = facing > 4;
    }

    /** A tackle that reaches the ball's owner: clean it wins the ball, otherwise it is a foul. */
    void winBall(Fighter owner) {
        GameCanvas game = GameCanvas.instance;
        // Poorer tackling adds 2 per point below 16, and coming from behind (same facing) adds 20.
        // Tackling 10 from behind gives 42 in 100.
        int foulChance = 10 + (16 - stats[2]) * 2 + (owner.facing == facing ? 20 : 0);
        // Fouls are given only in open play; elsewhere only the clean win is tried.
        if (GameCanvas.state == 4 && GameCanvas.randomRange(0, 100) < foulChance) {
            game.awardFoul(owner.team.side, GameCanvas.ball.posX, GameCanvas.ball.posY, inOwnBox(GameCanvas.ball.posX, GameCanvas.ball.posY));
        } else if (GameCanvas.randomRange(0, 16) < 8 + stats[2] - owner.stats[2] / 2) {
            // The beaten owner cannot touch the ball for 12 frames, so he cannot take it straight
            // back.
            owner.cooldown = 12;
            takePossession();
        }
    }
}
