import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
    public static GameCanvas instance;
    public static boolean dirty = false;

    int charWidth;

    public static int animTick = 0;

    public static int introFrames = 15;


    byte[][] byteRows;
    byte depth;
    byte cornerIndex;
    int cursorIndex;

    public static int celebrateTick = 0;

    static Graphics screenGraphics = null;

    public static boolean options[] = new boolean[10];

    int boxWidth;
    static String messages[];
    static int selectedIndex;
    int cursor;
    int offsetY;
    public boolean finished;
    public int limitOption;
    int cursorY;
    int[] values;
    boolean isActive;
    boolean isVisible;
    public static int cursorCol = 0;
    String[] labels;

    static Image blankImage = Image.createImage(8, 8);


    public static boolean matchStarted;


    private static int counter3 = 0;


    public static int dataOffset = 0;

    public static int numSquads = 0;


    public static int count = 0;


    public static int dataEnd = 0;
    static byte data2[];


    /**
     * Fills one player's stat row from the squad table in data2. Records are 6 bytes and rowIdx is
     * 1-based, so row 1 sits right after a 4-byte header, count blocks of 194 bytes and numSquads
     * blocks of 15 bytes. For example, with count 2, numSquads 3 and rowIdx 4, the record starts
     * at dataOffset + 4 + 388 + 45 + 18 = dataOffset + 455.
     */
    public void readCell(int squadIdx, int playerIdx, short outBuf[], int rowIdx) {
        int i = dataOffset + 4 + (count * 194) + (numSquads * 15) + (6 * (rowIdx - 1));
        // The first two bytes hold the name's offset relative to dataEnd and not a stat; the next
        // byte holds the name length.
        outBuf[0] = readShort(data2, i);
        i += 2;
        byte length = data2[i];
        i++;
        Fighter.names[squadIdx][playerIdx] = readString(outBuf[0], length);
        short b = data2[i];
        i++;
        // Each of the next two bytes packs two 4-bit stats, low nibble first, so every one of
        // these stats ranges from 0 to 15. For example, 0x5A gives outBuf[1] = 10 and outBuf[2] =
        // 5.
        outBuf[1] = (short) (b & 0xF);
        outBuf[2] = (short) ((b >> 4) & 0xF);
        short b2 = data2[i];
        i++;
        outBuf[3] = (short) (b2 & 0xF);
        outBuf[4] = (short) ((b2 >> 4) & 0xF);
        // The sixth byte is stored whole in outBuf[6]. outBuf[5] is never written here.
        outBuf[6] = data2[i];
        i++;
    }

    /**
     * Reloads all 11 players of squad x. The row for player i is taken from lineup entries 7 to
     * 17.
     */
    public void refreshRow(int x) {
        for (int i = 0; i < 11; i++) {
            readCell(x, i, Fighter.stats[x][i], Competitor.lineup[x][7 + i]);
        }
    }

    String readString(int stringOffset, int length) {
        byte b2[] = new byte[length];
        // Name bytes are addressed from dataEnd and decoded with the platform default charset.
        System.arraycopy(data2, stringOffset + dataEnd, b2, 0, length);
        return new String(b2);
    }





    /**
     * Maps x to a value from 3 to 6: below 4 gives 3, 4 to 6 gives 4, 7 and 8 give 5, anything
     * higher gives 6.
     */
    static int scaleFor(int x) {


        if (x < 4) return 3;


        if (x < 7) return 4;


        if (x < 9) return 5;


        return 6;
    }


    static int clampDepth(int i) {


        if (i < 3) return 3;


        if (i > 9) return 9;


        return i;
    }


    // Octagonal approximation of the length of (dx, dy)
    public static int approxDistance(int dx, int dy) {


        if (dx < 0)
            dx = -dx;

        if (dy < 0)


            dy = -dy;


        int smaller = dx > dy ? dy : dx;


        int max = dx + dy;


        return max - (smaller >> 1) - (smaller >> 2) + (smaller >> 4);
    }




    public static Random random = new Random();




    static short playerRatings[];


    private static int angleIndex;


    private static int stepSize;


    private static int ratio;




    // Angle in degrees of (dx, dy); ratio is |dy / dx| in 8.8 fixed point
    public static int angleOf(int dx, int dy) {

        // A zero dx would divide by zero. It is instead forced just above the 14666 cutoff so that
        // it takes the vertical branch.
        if (dx == 0)


            ratio = 14667;


        else


            ratio = dy * 256 / dx;


        if (ratio < 0)


            ratio = -ratio;


        // Any ratio beyond the table's range snaps to an axis. In that branch (0, 0) yields 0, and
        // a nonzero dx with dy == 0 cannot occur, because its ratio is 0.
        if (ratio > 14666) {
            if (dy > 0)


                return 90;


            if (dy == 0)


                return 0;


            return 270;
        }


        if (dx > 0) {
            if (dy > 0)


                return searchAngle();


            if (dy == 0)


                return 0;


            return 360 - searchAngle();
        }


        if (dy > 0) {


            return 180 - searchAngle();
        }


        if (dy == 0) {


            return 180;
        }


        return 180 + searchAngle();

    }

    // Binary search of the tangent table for the angle whose tangent is ratio
    private static int searchAngle() {
        angleIndex = 64;


        stepSize = 64;


        do {


            stepSize = (stepSize + 1) / 2;


            if (ratio <= playerRatings[angleIndex]) {


                angleIndex -= stepSize;

            } else {


                angleIndex += stepSize;

            }


        } while (stepSize > 1);
        return angleIndex;

    }







    /**
     * Returns a value in [min, max). An empty or inverted range returns min and does not draw from
     * random.
     */
    public static int randomRange(int min, int max) {


        if (max <= min) return min;


        int i = random.nextInt();


        if (i < 0) i = -i;


        return i % (max - min) + min;
    }



    public static short[] cosTable;


    public static short[] sinTable;


    public int delay;
    public Competitor teams[];
    public int targetX;
    public int targetY;
    public byte cornerCode;
    public boolean leftSide;
    public boolean lowerRow;
    public int kickX;
    public byte kickSide;
    public boolean needsLayout;
    public static byte halfPhase = 0;




    public static byte state;


    public static byte lastKey = 0;


    static boolean inPlay = false;




    static int activePlayer;


    public static short[] cellMap = new short[22 * 22];


    public static final short[] baseBuf = new short[22 * 22];


    boolean inMenu;
    public static Fighter activeSprite;
    public static Fighter activeMover;
    byte targetIndex;
    public short heading;
    public short baseHeading;
    public short headingOffset;
    static int servingSide;
    static Fighter firstHit;
    static Fighter secondHit;
    static Fighter thirdHit;
    static Fighter kickSprite;
    public static Actor[] arenas;
    public static Fighter[] leftBars = new Fighter[11];
    public static Fighter[] opponentSlots = new Fighter[11];
    public static Actor ball;
    public static int animTimer = 0;


    static int cameraTimer;

    boolean toggled;


    /**
     * Starts a shootout. kickCount -1 means no kick has been taken yet, and takerIndex 11 makes
     * advanceTurn's first decrement pick player 10.
     */
    void resetRound() {

        inPlay = true;


        activePlayer = 1;


        for (int i = 0; i < 2; i++) {


            teams[i].takerIndex = 11;


            for (int i2 = 0; i2 < 5; i2++) {


                teams[i].shots[i2] = 0;

            }


            teams[i].kickCount = -1;

        }

        instance.setMode((byte) 101);

        halfPhase = 40;
    }


    /**
     * Decides a shootout after each kick. The outcome is only checked once team 1 has kicked, so
     * both sides have had equal turns.
     */
    boolean checkRoundEnd() {


        int i5 = 1 - activePlayer;


        if (instance.teams[1].kickCount < 0) {


            return false;

        }

        // Regulation phase, meaning both teams are within their first five kicks with at least
        // three taken. shots holds 1 for a goal per kick slot.
        boolean b = instance.teams[0].kickCount >= 2 && instance.teams[0].kickCount <= 4 && instance.teams[1].kickCount >= 2 && instance.teams[1].kickCount <= 4;


        // Sudden death after five kicks each. It only settles once both teams have taken the same
        // kick and their results at that slot differ.
        boolean b2 = instance.teams[0].kickCount > 4 && instance.teams[1].kickCount > 4 && instance.teams[0].kickCount == instance.teams[1].kickCount;


        if (b2) {


            if (instance.teams[0].shots[instance.teams[0].kickCount % 5] != instance.teams[1].shots[instance.teams[1].kickCount % 5]) {

                if (instance.teams[0].shots[instance.teams[0].kickCount % 5] > instance.teams[1].shots[instance.teams[1].kickCount % 5])


                    instance.teams[0].score++;


                else


                    instance.teams[1].score++;

                instance.matchOver = true;

                reset();

                instance.setMode((byte) 11);


                celebrateTick = 0;


                inPlay = false;

                instance.finished = true;


                setPhase(10);


                return true;

            }

        } else {

            if (b) {


                int i = 0;


                for (int i2 = 0; i2 <= teams[activePlayer].kickCount % 5; i2++)


                    i += teams[activePlayer].shots[i2];


                int i3 = 0;


                for (int i2 = 0; i2 <= teams[i5].kickCount % 5; i2++)


                    i3 += teams[i5].shots[i2];


                // A side loses early when its goals plus its remaining kicks (4 - kickCount % 5)
                // cannot reach the other side's goals. For example, 1 goal after kick index 3
                // gives 1 + 1 = 2, which trails 3.
                if (i + 4 - teams[activePlayer].kickCount % 5 < i3 || i > i3 + 4 - teams[i5].kickCount % 5) {


                    if (i + 4 - teams[activePlayer].kickCount % 5 < i3)

                        teams[i5].score++;


                    else


                        teams[activePlayer].score++;

                    instance.matchOver = true;

                    reset();

                    instance.setMode((byte) 11);


                    celebrateTick = 0;


                    inPlay = false;

                    instance.finished = true;


                    setPhase(10);


                    return true;

                }

            }

        }


        return false;

    }


    void advanceTurn() {


        // Waits for key 256 after 10 ticks, or moves on by itself after 100.
        if (isKeyPressed(256) && delay > 10 || delay > 100) {


            // The team with fewer kicks goes next, and team 0 goes on a tie, so kicks alternate
            // with team 0 first.
            int i3 = teams[0].kickCount > teams[1].kickCount ? 1 : 0;


            activePlayer = i3;


            teams[i3].kickCount++;


            teams[i3].takerIndex--;


            // Takers cycle from 10 down to 1 and then wrap back to 10. Player 0 never takes a
            // kick.
            if (teams[i3].takerIndex < 1) {


                teams[i3].takerIndex = 10;

            }

            servingSide = i3;

            Actor.tracking = false;

            setMode((byte) 101);

            halfPhase = 10;


        }


    }

    boolean isPlayState() {


        return state == 5 || state == 6 || state == 7 || state == 8 || state == 9 || state == 10 || state == 32;

    }


    public void initGame() {


        this.matchStarted = true;


        this.needsLayout = false;


        clearCache();


        teams[0] = null;


        teams[1] = null;


        teams[0] = new Competitor(0);


        teams[1] = new Competitor(1);


    }

    public void clearCache() {


        Fighter.cache = null;


    }

    public void releaseSprites() {


        for (int i = 0; i < 2; i++) {


            if (this.teams[i] != null) {


                this.teams[i].release();


                this.teams[i] = null;

            }

        }


    }

    public void stepFrame() {


        // Restores cellMap from the pristine baseBuf so that setup starts from an empty 22 x 22
        // grid; tickState repeats this copy every frame.
        System.arraycopy(baseBuf, 0, cellMap, 0, baseBuf.length);

        teams[0].setup(this.teams[1], finished, options[1] ? 1 : 0, matchStarted ? 0 : 1);

        this.teams[1].setup(this.teams[0], !this.finished, 1, this.matchStarted ? 1 : 0);


        for (byte b = 0; b < 2; b = (byte) (b + 1)) {

            this.teams[b].hasBall = this.teams[b].defendsLeft;

            this.teams[b].players[9].resetState();

        }

        this.teams[0].arrange();

        this.teams[1].arrange();


        setMode((byte) 0);


    }

    /**
     * State 101 is the transition sequence driven by tickState, and halfPhase holds the state to
     * enter when it ends.
     */
    public void setMode(byte dm) {


        if (state == 32 && dm == 4)


            if (inMenu) {


                inMenu = false;

            }

        if (dm == 1 || dm == 11) {


            inMenu = true;

        }

        state = dm;


        if (state == 101) {


            // Entering the transition hands possession to the team that did not hold the ball.
            if (Actor.holder != null) {


                Actor.holder.team.hasBall = false;


                Actor.holder.opponent.hasBall = true;

            }

            animTick = 0;


            instance.delay = 0;

            Actor.moving = false;


        } else if (state == 36) {


            this.delay = 0;


        } else if (state == 35) {


            Fighter.resetAll();

        }


        // In every state except 4, kick flags are cleared for outfield players 1 to 10. State 4
        // keeps them and instead drops the Fighter cache.
        if (state != 4) {


            Fighter.highlighted = null;


            Fighter.marked = null;


            for (int i = 0; i < 2; i++)


                for (int i2 = 1; i2 < 11; i2++)


                    this.teams[i].players[i2].kickType = 0;


        } else {


            clearCache();

        }


        activeMover = null;


    }

    public void tickState() {


        this.teams[0].update();


        this.teams[1].update();


        switch (state) {

            case 0:


                setMode((byte) 28);


                break;


            case 3:


                setMode((byte) 32);


                break;


            case 28:


                setMode((byte) 3);


                break;


            case 6:


                controlPlayer(false, true);


                break;


            case 8:


                controlPlayer(false, false);


                break;


            case 9:


            case 10:


                controlPlayer(true, false);


                break;


            case 7:


                update();


                break;


            case 32:


                updateAim();


                break;


            case 40:


                advanceTurn();


                break;


            case 101:


                // Timeline for state 101. At introFrames the teams are placed. One tick later the
                // set piece for halfPhase is built. At introFrames + 17 the mode switches to
                // halfPhase.
                if (animTick == introFrames) {


                    this.teams[0].placeAtStart();


                    this.teams[1].placeAtStart();


                    this.needsLayout = true;

                } else if (animTick == introFrames + 1) {


                    if ((lastKey == 33 || lastKey == 35 || lastKey == 36 || lastKey == 34) && !options[1])


                        this.teams[0].controlMode = 0;


                    if (halfPhase == 7) {


                        setupKick();

                    } else if (halfPhase == 10) {


                        setupPenalty();


                        if (inPlay)


                            if (teams[0].kickCount % 5 == -1 || teams[0].kickCount % 5 == 0 && teams[1].kickCount % 5 == 4) {


                                for (int i = 0; i < 5; i++) {


                                    teams[0].shots[i] = 0;


                                    teams[1].shots[i] = 0;

                                }

                            }

                    } else if (halfPhase == 9) {


                        setupRemote();

                    } else if (halfPhase == 6) {


                        setupCorner();

                    } else if (halfPhase == 8) {


                        setupServe();

                    } else if (halfPhase == 32) {


                        beginIntro();

                    } else if (halfPhase == 40) {


                        Actor.tracking = false;


                        moveView(520 * 256, 300 * 256);


                        syncSprites();

                    }


                    if (activeSprite != null)


                        activeSprite.locked = false;


                    ball.resetMotion();


                    moveCamera(true);

                } else if (animTick == introFrames + 17) {


                    setMode(halfPhase);


                    this.delay = 1;

                }


                // For a halfPhase 7 restart, actors and movers are reset on every tick of the
                // setup window, not only once.
                if (halfPhase == 7 && animTick >= introFrames + 1 && animTick <= introFrames + 17) {

                    resetActors();

                    resetMovers();

                }


                break;

        }

        this.delay++;


        System.arraycopy(baseBuf, 0, cellMap, 0, baseBuf.length);


        updateSprites();


    }

    void updateSprites() {


        if (this.needsLayout) {


            for (byte b3 = 0; b3 < 2; b3 = (byte) (b3 + 1)) {


                for (byte b2 = 0; b2 < 11; b2 = (byte) (b2 + 1)) {


                    Fighter ld = this.teams[b3].players[b2];


                    if (!(ld == null || ld.locked && halfPhase != 32)) {


                        if (b2 != 0) {


                            if (inPlay) {


                                // Addition binds tighter than the shift, so this takes the
                                // midpoint between home and the centre spot (520, 300), then moves
                                // it 300 units down. This compresses the players into the lower
                                // area during a shootout.
                                ld.posX = ld.homePos[0] + 520 * 256 >> 1;


                                ld.posY = ld.homePos[1] + 300 * 256 >> 1;


                                ld.posY += 300 * 256;

                            } else {


                                ld.posX = ld.homePos[0];


                                ld.posY = ld.homePos[1];


                                // For a set piece, defenders move to their alternate positions
                                // (homePos[2] and [3]). These positions are pushed 150 units
                                // toward the defended goal, except for halfPhase 8.
                                if ((halfPhase == 8 || halfPhase == 6 || halfPhase == 7) && Actor.holder.team != null && Actor.holder.team == ld.opponent ||


                                        (halfPhase == 9 || halfPhase == 10) && ld.team == this.teams[servingSide]) {


                                    ld.posX = ld.homePos[2];


                                    ld.posY = ld.homePos[3];

                                    if (halfPhase != 8)


                                        ld.posX += ld.team.defendsLeft ? 150 * 256 : -150 * 256;

                                }

                            }


                            // At kickoff, players are kept in their own half and at least 90 units
                            // from the centre spot.
                            if (halfPhase == 32 || state == 32) {


                                if (ld.team.defendsLeft && ld.posX >= 520 * 256 || !ld.team.defendsLeft && ld.posX <= 520 * 256)


                                    ld.posX = 520 * 256 + (ld.team.defendsLeft ? -10 * 256 : 10 * 256);


                                if (approxDistance(ld.posX - 520 * 256, ld.posY - 300 * 256) < 90 * 256)


                                    ld.posX = 520 * 256 + (ld.team.defendsLeft ? -90 * 256 : 90 * 256);

                            }

                        } else


                            ((Player) ld).returnHome();

                    }

                }

            }

            this.needsLayout = false;

        }


    }

    void syncSprites() {


        for (int i = 0; i < 2; i++)


            for (int i2 = 0; i2 < 11; i2++) {


                if (i2 == 0)


                    ((Player) this.teams[i].players[i2]).resetPose();


                else {


                    Fighter ld = this.teams[i].players[i2];


                    ld.halt();


                    ld.facing = ld.defaultFacing;


                    ld.setFrame(0);


                    ld.frameTimer = 0;

                }

            }


    }

    public void beginIntro() {


        this.needsLayout = true;

        halfPhase = 32;


        updateSprites();


        // The kickoff taker is player 9 of the side in possession, and player 10 stands 25 units
        // above him as the pass target.
        int i = this.teams[0].hasBall ? 0 : 1;


        activeSprite = this.teams[i].players[9];


        targetIndex = 10;


        activeSprite.setPosition(520 * 256, 305 * 256, 0);


        activeSprite.takePossession();


        Actor.focus = null;


        this.teams[i].players[targetIndex].setPosition(520 * 256, 280 * 256, 0);


        moveView(520 * 256, 300 * 256);


        syncSprites();


    }

    public void updateAim() {



        for (int i = 0; i < 11; i++) {


            leftBars[i].locked = false;


            opponentSlots[i].locked = false;

        }


        // The phase change is fired once, on the fourth tick of the aim state.
        if (this.delay == 4)


            setPhase(12);


        int i = this.teams[0].hasBall ? 0 : 1;


        // CPU-controlled sides kick automatically after 30 ticks. Otherwise the pass to the target
        // is forced at 40 ticks.
        if (activeMover == null)


            if (this.teams[i].controlMode == 0 && this.delay > 30) {


                activeSprite.autoKick(true);


            } else if (this.delay >= 40) {


                activeSprite.passTo(targetIndex);

            }


        activeSprite.halt();


        short angle = activeSprite.angleTo(this.teams[i].players[targetIndex].posX, this.teams[i].players[targetIndex].posY);


        activeSprite.faceDir = activeSprite.moveDir = Fighter.directionFor(angle);


        if (activeSprite.kickType != 0) {


            activeSprite.kickType = 40;


            if (activeMover == null) {


                activeMover = activeSprite;


                Actor.tracking = false;

            }

        }


    }

    public void setupServe() {


        int i = this.teams[0].hasBall ? 0 : 1;


        activeSprite = this.teams[i].players[0];


        activeSprite.posX = this.leftSide ? 10 * 256 : 1030 * 256;


        activeSprite.posY = this.lowerRow ? 270 * 256 : 330 * 256;


        activeSprite.takePossession();


        activeSprite.facing = this.leftSide ? 2 : 6;


        moveView(this.leftSide ? 50 * 256 : 990 * 256, activeSprite.posY);


        syncSprites();


        this.heading = this.baseHeading = (short) Fighter.angleFor(activeSprite.currentFacing());


        this.headingOffset = 0;

    }

    public void controlPlayer(boolean z, boolean alt) {


        int i = this.teams[0].hasBall ? 0 : 1;


        steerPlayer(z, alt);

    }

    public void steerPlayer(boolean charged, boolean alt) {


        if (activeSprite.team.controlMode == 0 && activeSprite.kickType == 0) {


            // Key masks are mirrored by side, so "left" steers the same way on screen for both
            // teams. Each tick changes the aim by 5 degrees.
            if (isKeyHeld((activeSprite.team.defendsLeft ? 1 : 16) | 0x40)) {


                this.headingOffset = (short) (this.headingOffset - 5);

            } else if (isKeyHeld((activeSprite.team.defendsLeft ? 16 : 1) | 4))
                this.headingOffset = (short) (this.headingOffset + 5);


            // The aim may stray at most 40 degrees from the set-piece base heading. Adding 360
            // keeps the modulo result non-negative.
            this.headingOffset = (short) Fighter.clamp(this.headingOffset, -40, 40);


            this.heading = (short) ((this.baseHeading + this.headingOffset + 360) % 360);

        }

        int i = this.teams[0].hasBall ? 0 : 1;


        activeSprite.faceDir = activeSprite.moveDir = Fighter.directionFor(this.heading);


        int i2 = 40;


        if (activeMover == null)


            if (this.teams[i].controlMode == 0 && this.delay > 10) {


                activeSprite.aimAuto();
                activeSprite.autoKick(true);

            } else if (this.teams[i].controlMode == 1 && this.delay >= i2)


                if (charged && activeSprite.canChargeShot())


                    activeSprite.chargeShot();


                else {


                    byte b = activeSprite.choosePassTarget();


                    activeSprite.passTo(b);

                }


        // A kickType of 6 without a charged shot becomes 5 or 4, depending on alt.
        if (activeSprite.kickType == i2 || activeSprite.hasKicked()) {


            if (activeSprite.kickType == 6 && !charged) {


                activeSprite.kickType = alt ? 5 : 4;

            }


            activeSprite.faceDir = activeSprite.moveDir = Fighter.directionFor(this.heading);


            if (activeMover == null) {


                activeMover = activeSprite;


                Actor.tracking = false;


                if (inPlay) {


                    // In a shootout the camera follows the kicker for 20 ticks.
                    Actor.focus = activeMover;


                    cameraTimer = 20;

                }

            }

        }


    }

    public void setupCorner() {


        int i = this.teams[0].hasBall ? 0 : 1;


        activeSprite = this.teams[i].players[6];


        // cornerCode ranges from 0 to 3: code / 2 picks the left or right side, and code % 2 picks
        // the top or bottom. The taker stands 15 units outside the pitch.
        activeSprite.setPosition((this.cornerCode / 2 == 0 ? -15 * 256 : 1055 * 256), (this.cornerCode % 2 == 0 ? -15 * 256 : 615 * 256), 0);


        // Facing for each code is 0→2, 1→0, 2→4, 3→6, so the taker points into the pitch.
        activeSprite.facing = this.cornerCode > 1 ? this.cornerCode * 2 : 2 - this.cornerCode * 2;


        activeSprite.takePossession();


        moveView(this.cornerCode / 2 == 0 ? 0 : 1040 * 256, this.cornerCode % 2 == 0 ? 0 : 600 * 256);


        syncSprites();


        this.heading = this.baseHeading = (short) Fighter.angleFor(activeSprite.facing);


        this.headingOffset = 0;

    }

    public void startMatch(int servingTeam, int px, int py, boolean quick) {


        // Ignored outside state 4.
        if (state != 4) {


            return;

        }

        clearCache();

        setMode((byte) 35);


        this.animTimer = 0;

        // When quick is set a penalty follows; otherwise a free kick at (px, py) follows.
        if (quick)

            halfPhase = 10;


        else


            halfPhase = 9;


        servingSide = servingTeam;


        this.targetX = px;


        this.targetY = py;


        this.delay = 0;


    }

    public void setupRemote() {


        for (int i = 0; i < 2; i++)


            this.teams[i].hasBall = (servingSide == i);


        int i = this.teams[0].hasBall ? 0 : 1;


        activeSprite = this.teams[i].players[6];


        moveView(this.targetX, this.targetY);


        this.heading = this.baseHeading = activeSprite.defaultHeading();

        this.headingOffset = 0;


        // The taker stands 30 units behind the ball along the heading, with x clamped to the pitch
        // width.
        activeSprite.setPosition(
                Fighter.clamp(this.targetX - cosTable[this.heading] * 30, 0, 1040 * 256),
                this.targetY - sinTable[this.heading] * 30, 0);


        activeSprite.takePossession();


        firstHit = null;


        secondHit = null;


        thirdHit = null;


        // The three outfield opponents nearest the ball form the wall. Each search excludes those
        // already chosen.
        int i2 = findNearest(1 - i, null, null, null);


        firstHit = this.teams[1 - i].players[i2];


        i2 = findNearest(1 - i, firstHit, null, null);


        secondHit = this.teams[1 - i].players[i2];


        i2 = findNearest(1 - i, firstHit, secondHit, null);


        thirdHit = this.teams[1 - i].players[i2];


        // Picks a perpendicular direction that depends on the heading quadrant. Wall members are
        // spaced 12 units along it, 90 units from the ball.
        int i3 = ((this.heading >= 0 && this.heading < 90) ? -90 : ((this.heading >= 90 && this.heading < 180) ? 90 : ((this.heading >= 180 && this.heading < 270) ? -90 : 90)));


        short s = (short) ((this.heading + i3 + 360) % 360);


        firstHit.setPosition(this.targetX + cosTable[this.heading] * 90 + cosTable[s] * 12 * 1, this.targetY + sinTable[this.heading] * 90 + sinTable[s] * 12 * 1, 0);


        if (firstHit.wallNeedsSecond())

            secondHit.setPosition(firstHit.posX + cosTable[s] * 12 * 1, firstHit.posY + sinTable[s] * 12 * 1, 0);


        else


            secondHit = null;


        if (firstHit.wallNeedsThird())

            thirdHit.setPosition(firstHit.posX + cosTable[s] * 12 * 2, firstHit.posY + sinTable[s] * 12 * 2, 0);


        else


            thirdHit = null;


        syncSprites();


        // The opposing keeper stands on his goal line.
        Player lb = (Player) this.activeSprite.opponent.players[0];


        lb.setPosition((lb.team.defendsLeft ? 5 : 1035 * 256), 300 * 256, 0);


        int i4 = (s + 180) % 360;


        lb.posY += sinTable[this.heading] * 30;


    }

    public void setupPenalty() {


        for (int i = 0; i < 2; i++)


            this.teams[i].hasBall = (servingSide == i);


        int i = this.teams[0].hasBall ? 0 : 1;


        if (inPlay) {


            // In a shootout the taker rotates by takerIndex; otherwise player 6 takes the kick.
            activeSprite = this.teams[i].players[this.teams[i].takerIndex];

        } else {


            activeSprite = this.teams[i].players[6];

        }

        moveView((activeSprite.team.defendsLeft ? 945 * 256 : 95 * 256), 300 * 256);


        this.heading = this.baseHeading = activeSprite.defaultHeading();

        this.headingOffset = 0;


        activeSprite.setPosition((activeSprite.team.defendsLeft ? 915 * 256 : 125 * 256), 300 * 256, 0);


        activeSprite.takePossession();


        syncSprites();


        Player lb = (Player) activeSprite.opponent.players[0];


        lb.setPosition((lb.team.defendsLeft ? 0 : 1040 * 256), 300 * 256, 0);


        if (activeSprite.opponent.controlMode == 0)

            Player.saveMode = 1;


    }


    /**
     * Returns the outfield player nearest the ball, skipping up to three given actors. If none is
     * within 1000 units, it falls back to index 1.
     */
    int findNearest(int teamIdx, Fighter exclude1, Fighter exclude2, Fighter exclude3) {


        int bestDist = 1000 * 256, bestIdx = 1;


        for (int i = 1; i < 11; i++) {


            Actor ac = this.teams[teamIdx].players[i];


            if (ac != exclude1 && ac != exclude2 && ac != exclude3) {


                int d = approxDistance(ac.posX - this.ball.posX, ac.posY - this.ball.posY);


                if (d < bestDist) {


                    bestDist = d;


                    bestIdx = i;

                }

            }

        }


        return bestIdx;


    }


    public void setupKick() {


        int i = this.teams[0].hasBall ? 0 : 1;


        activeSprite = this.teams[i].players[6];


        activeSprite.posX = this.kickX;


        // kickSide 0 places the taker just above the top touchline, and any other value places it
        // below the bottom one. The receiver stands 50 units inside the pitch.
        activeSprite.posY = (this.kickSide == 0 ? -1 * 256 : 601 * 256);


        activeSprite.takePossession();


        int i2 = findNearest(i, activeSprite, null, null);


        kickSprite = this.teams[i].players[i2];


        kickSprite.posX = this.kickX;


        kickSprite.posY = (this.kickSide == 0 ? 50 * 256 : 550 * 256);


        moveView(activeSprite.posX, this.kickSide == 0 ? 0 : 600 * 256);


        syncSprites();


    }


}
