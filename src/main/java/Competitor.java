/**
 * One side of a match: its eleven players (slot 0 the keeper), its score and the plan that moves
 * them. Side 0 plays from homePlayers, side 1 from awayPlayers; controller 0 is the human player's side,
 * 1 the phone.
 */
class Competitor {
    static String[] names = new String[2];
    // Per side: [0] name offset, [1..6] two kits of three palettes, [7..17] the player rows
    static short[][] teamData = new short[2][18];

    byte score;
    int controller;
    boolean hasBall;
    boolean defendsLeft;
    boolean justScored;
    int side;
    // Penalties taken in a shoot-out (-1 before the first) and the last five results, 1 a goal
    int kickCount = -1;
    int[] shots = new int[5];
    int takerIndex;
    Fighter[] members;
    Competitor opponent;
    // The x of the rearmost outfield player
    int rearmostX;

    Competitor(int side) {
        this.side = side;
        // The side uses the shared player arrays, so each player's team and opponent links must be
        // set here and cleared by release().
        members = side == 0 ? GameCanvas.homePlayers : GameCanvas.awayPlayers;
        for (int i = 0; i < 11; i++) {
            members[i].team = this;
            members[i].rowIndex = i;
            members[i].stats = Fighter.presets[side][i];
        }
    }

    void release() {
        for (int i = 0; i < 11; i++) {
            members[i].team = null;
            members[i].opponent = null;
        }
        opponent = null;
    }

    /**
     * k can differ from the side given to the constructor; stats are then taken from the presets
     * of k.
     */
    void setup(Competitor opp, boolean left, int control, int k) {
        opponent = opp;
        defendsLeft = left;
        controller = control;
        side = k;
        justScored = false;
        for (int i = 0; i < 11; i++) {
            Fighter m = members[i];
            m.team = this;
            m.opponent = opp;
            m.stats = Fighter.presets[side][i];
            // Defending the left goal he faces right (2), otherwise left (6).
            m.defaultFacing = left ? 2 : 6;
        }
    }

    int mirror(int x) {
        // Formations are laid out for the left-defending side and mirrored for the other: 40960
        // becomes 225280.
        return defendsLeft ? x : 266240 - x;
    }

    /** Home and set-piece positions from the formation, facing the goal this side attacks. */
    void arrange() {
        for (int i = 0; i < 11; i++) {
            Fighter m = members[i];
            int[] r = GameCanvas.formations[side][i];
            // Formation x is kept at 5/8 of the pitch scale, as the squad view draws it.
            m.homePos[0] = mirror(r[0] * 8 / 5);
            m.homePos[1] = r[1];
            m.homePos[2] = mirror(r[2] * 8 / 5);
            m.homePos[3] = r[3];
            m.setPosition(m.homePos[0], m.homePos[1], 0);
            m.halt();
            m.facing = m.defaultFacing;
        }
    }

    void placeAtStart() {
        Actor.ballOwner = null;
        for (int i = 0; i < 11; i++) {
            Fighter m = members[i];
            m.resetState();
            m.active = true;
            m.cooldown = 0;
            m.setPosition(m.homePos[0], m.homePos[1], 0);
            m.facing = m.defaultFacing;
        }
        ((Player) members[0]).returnHome();
        // Each side's player under control starts as its centre forward.
        if (side == 0) {
            GameCanvas.homeControlled = members[9];
        } else {
            GameCanvas.awayControlled = members[9];
        }
    }

    /** One frame of the side's play: the human player's keys, the others' plan, the keeper. */
    void update() {
        Actor ball = GameCanvas.ball;
        Fighter owner = Actor.ballOwner;
        // Slot 0 is always a Player, the keeper.
        Player keeper = (Player) members[0];
        Fighter me = side == 0 ? GameCanvas.homeControlled : GameCanvas.awayControlled;
        if (controller == 0 && me != null) {
            // The ring that marks the human player's man
            GameCanvas.controlRing.setPosition(me.posX, me.posY, 0);
        }
        if (GameCanvas.state != 4) {
            Fighter taker = GameCanvas.setPieceTaker;
            // The human thrower throws on fire.
            if (GameCanvas.state == 7 && controller == 0 && taker.team == this && GameCanvas.isKeyPressed(256)) {
                taker.throwState = 1;
            }
            if (GameCanvas.state == 10) {
                if (controller == 0 && Player.saveMode == 1 && taker.team != this && owner == taker) {
                    // Up (key 1) dives 0, down (key 16) dives 2, and no key dives 1, the centre.
                    Player.diveDirection = GameCanvas.isKeyHeld(1) ? 0 : GameCanvas.isKeyHeld(16) ? 2 : 1;
                }
                keeper.guard();
            }
            return;
        }
        // The keeper never chases; on equal distances the lower slot keeps the chase.
        Fighter chaser = members[1];
        for (int i = 1; i < 11; i++) {
            if (distance(members[i], ball) < distance(chaser, ball)) {
                chaser = members[i];
            }
        }
        if (controller == 0) {
            // Control follows the carrier, then the pass receiver. Otherwise it goes to the chaser
            // whenever the current man is unusable, the opponents have the ball, or the shot key
            // is pressed on a loose ball.
            if (owner != null && owner.team == this && owner != keeper) {
                me = owner;
            } else if (Actor.passTarget != null && Actor.passTarget.team == this) {
                me = Actor.passTarget;
            } else if (me == null || me.team != this || me == keeper || owner != null && owner.team != this
                    || owner == null && GameCanvas.isKeyPressed(512)) {
                me = chaser;
            }
            if (side == 0) {
                GameCanvas.homeControlled = me;
            } else {
                GameCanvas.awayControlled = me;
            }
            // While the keeper holds the ball, the human side's carrier is left to the phone.
            Fighter.aiControl = owner == keeper;
            Fighter.partner = owner == me ? members[me.choosePassTarget()] : null;
        } else {
            me = null;
        }
        rearmostX = defendsLeft ? 266240 : 0;
        // Higher difficulty makes the phone react faster, but never below one frame.
        int reaction = Math.max(1, GameCanvas.aiReaction - GameCanvas.instance.matchDifficulty * 2);
        for (int i = 1; i < 11; i++) {
            Fighter m = members[i];
            rearmostX = defendsLeft ? Math.min(rearmostX, m.posX) : Math.max(rearmostX, m.posX);
            if (m.slide > 0 || !m.active) {
                continue;
            }
            m.marked = false;
            for (int j = 1; j < 11; j++) {
                // Marked means an outfield opponent within 20 units.
                m.marked |= distance(opponent.members[j], m) < 5120;
            }
            if (m == me) {
                steer(m, owner);
            } else if (m == owner) {
                carry(m, reaction);
            } else if (m == chaser && (owner == null || owner.team != this)) {
                // The chaser runs at where the ball will be four frames on.
                Fighter.focusX = ball.posX + Actor.ballVelX * 4;
                Fighter.focusY = ball.posY + Actor.ballVelY * 4;
                m.runTo(Fighter.focusX, Fighter.focusY);
                if (owner != null && distance(m, owner) < GameCanvas.aiRange << 8 && GameCanvas.randomRange(0, reaction * 4) == 0) {
                    m.tackle();
                }
            } else {
                // The formation follows the ball, pushed forward while the side has it.
                int[] r = GameCanvas.formations[side][i];
                int x = hasBall ? mirror(r[4] * 8 / 5) : m.homePos[0];
                m.runTo(x + (ball.posX - 133120) / 3, m.homePos[1] + (ball.posY - 76800) / 3);
            }
        }
        keeper.guard();
    }

    static int distance(Actor a, Actor b) {
        return GameCanvas.approxDistance(a.posX - b.posX, a.posY - b.posY);
    }

    /** The human player's man: the arrows run, fire passes or tackles, the shot key shoots. */
    void steer(Fighter m, Fighter owner) {
        // Keys 4 and 64 are right and left, 16 and 1 down and up; each pressed arrow sets a point
        // 16 units ahead.
        int dx = (GameCanvas.isKeyHeld(4) ? 1 : 0) - (GameCanvas.isKeyHeld(64) ? 1 : 0);
        int dy = (GameCanvas.isKeyHeld(16) ? 1 : 0) - (GameCanvas.isKeyHeld(1) ? 1 : 0);
        if (dx != 0 || dy != 0) {
            m.runTo(m.posX + dx * 4096, m.posY + dy * 4096);
        } else {
            m.halt();
        }
        if (owner == m) {
            if (GameCanvas.isKeyPressed(256)) {
                m.passTo(m.choosePassTarget());
            } else if (GameCanvas.isKeyPressed(512)) {
                m.shootAtGoal();
            }
        } else if (GameCanvas.isKeyPressed(256)) {
            m.tackle();
        }
    }

    /** A carrier the phone plays: runs at goal, shoots in range, passes when pressed. */
    void carry(Fighter m, int reaction) {
        int goalX = defendsLeft ? 266240 : 0;
        // Once he has held the ball longer than reaction frames, he shoots from within 260 units
        // of goal.
        if (m.holdTicks > reaction && GameCanvas.approxDistance(goalX - m.posX, 76800 - m.posY) < 66560) {
            m.shootAtGoal();
        } else if (m.holdTicks > reaction && (m.marked || m.holdTicks > 80)) {
            m.passTo(m.choosePassTarget());
        } else {
            // He heads for 40 units short of the goal line, drifting a quarter of the way toward
            // the middle.
            m.runTo(goalX + (defendsLeft ? -10240 : 10240), 76800 + (m.posY - 76800) * 3 / 4);
        }
    }
}
