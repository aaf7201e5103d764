import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

    public static GameCanvas canvas;

    static int selectedIndex2 = 0;
    static int teamCount;
    public static boolean dirty = false;
    static Graphics screenGraphics2;
    static DirectGraphics directGraphics2 = null;
    static DirectGraphics directGraphicsAlt = null;
    public static int keyCode = 109;
    int counter;
    int cursorY;
    public static boolean gameOver = false;
    int cursor;
    int slotA;
    int offsetY;
    public static int menuValue = 0;
    String[] labels;
    int entryCount;
    int boxWidth;
    boolean isSelected;
    boolean isActive;
    boolean ready;
    static Image barImages[] = new Image[2];
    static Graphics offscreen[] = new Graphics[2];
    byte[][] cells;
    byte colorIndex;
    byte powerLevel;
    byte resultCode;
    boolean isFinished;
    byte cornerIndex;
    int workValue;
    byte[] drawScreen;
    byte[] offsets;
    boolean isReplay;
    long lastFrameMillis;
    public static int frameCounter2 = 0;
    public static Image logoImage;
    public static Image arrowImage;
    public static int animTick = 0;
    public static int frameCounter = 0;
    public static int halfTimeTick = 0;
    public static int animTimer = 0;
    public static int cornerTick = 0;
    static boolean needsRedraw = false;
    public static int celebrateTick = 0;
    public boolean extraTime;
    public boolean finished;
    public int limitOption;
    long lastTickMillis;
    static int bestScore;
    static int subState;
    static Image backBuffer;
    static Graphics backGraphics;
    static Image fontImage;
    public static int scaleX;
    public static int scaleY;
    public static int fontResId;
    static boolean isBufferReady;
    int charWidth;
    int bufferWidth;
    int bufferHeight;
    static Image backImage = null;
    static Image frameB = null;
    public static boolean[] achievementFlags = new boolean[10];
    int cursorIndex;
    int highlight;
    int[] keyMap;
    boolean flagAlt;

    static boolean debugFlag = false;
    public byte[][] board;

    static boolean isRunning = true;

    static long frameCount = 0;

    static boolean isPainting = false;

    /* ---------------- INPUT ---------------- */
    private static int counter3 = 0;      // current keys held
    private static int keysPressedEdge = 0;   // keys pressed this frame
    private static int keysReleasedEdge = 0;   // keys released this frame
    private static int prevKeys = 0;      // previous frame state
    private static int currKeys = 0;

    public static boolean keyChanged = false;

    public static int[][][] ratings = new int[2][11][10];
    public static int numPlayers = 0, numTeams = 0, numItems = 0, numTactics = 0, numBadges = 0,  dataOffset = 0, numSquads = 0, numAnims = 0,
            count = 0, dataEnd = 0;

    static byte[] data2;

    static final byte[] cardIndex = new byte[38];
    static final byte[] dealt = new byte[48];
    static final byte[] keyBlockB = new byte[48];

    static String teamName;

    public static Random random = new Random();


    static short[] playerRatings;
    private static int angleIndex;
    private static int ratio;
    public static short[] cosTable, matchSeeds;
    public int delay;
    public Competitor[] teams;
    public long gameClock;
    public static byte menuAnim = 5;
    public static byte state;
    public static byte halfPhase = 0;
    public static byte lastKey = 0;
    static boolean inPlay = false;
    boolean pendingUpdate;
    public static Fighter currentFighter;
    public static int objectCount;
    public static Actor[] arenas;
    public static Actor leadActor;
    public static Actor partnerActor;
    public static Actor markerActor;
    public static Actor cursorActor;
    public static Fighter[] leftBars = new Fighter[11];
    public static Fighter[] opponentSlots = new Fighter[11];
    public static Actor ball;
    public static int cameraX;
    public static int cameraY;
    boolean isSuspended;
    static int[] slotValues = new int[6];
    public static boolean optionFlag = false;

    public void paint(Graphics graphics) {
        // The first Graphics handed in is cached along with its DirectGraphics wrapper. Later
        // paints do not rewrap.
        if (directGraphics2 == null) {
            screenGraphics2 = graphics;
            directGraphics2 = DirectUtils.getDirectGraphics(graphics);
        }
        // This guard blocks re-entry from serviceRepaints while a frame is still running. It is
        // set after updateKeyState so that a skipped call does not consume key edges.
        if (isPainting) {
            return;
        }
        isPainting = true;
        // Key edges are taken once per painted frame, so isKeyPressed stays true for the whole of
        // this frame.
        updateKeyState();
        try {
            switch (bestScore) {
                case 10:
                    resetClip(graphics);
                    logoImage = SpriteSet.loadImage("logo.png");
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0,0, 176, 208);
                    if (logoImage != null) {
                        graphics.drawImage(logoImage, 176 / 2, 208 / 2,  Graphics.VCENTER | Graphics.HCENTER);
                    }
                    setScreen(11);
                    break;
                case 11:
                    // Loading waits for the second paint, so the logo drawn at state 10 and this
                    // "LOADING..." text show first. The heavy loading runs on the next frame, when
                    // the counter is above 1.
                    if (frameCounter2 == 1) {
                        loadTables();
                        loadFonts();
                        loadSprites();
                        graphics.setColor(0x001188);
                        graphics.drawString("LOADING...", 176 / 2, 171, 0x10 | Graphics.HCENTER);
                    } else if(frameCounter2 > 1){
                        for (int i = 0; i < 11; i++) {
                            Fighter.playerNames[0][i] = new String();
                            Fighter.playerNames[1][i] = new String();
                        }
                        initNames();
                        persistSettings(false);
                        loadSettings();
                        loadData();
                        setScreen(20);
                    }
                    break;
                case 20:
                    subState = 0;
                    initField();
                    initTiles();
                    if (fontImage == null) {
                        fontImage = SpriteSet.getNamedImage(fontResId);
                    }
                    // The font sheet holds eight glyphs per row; a 64 px wide sheet gives 8 px
                    // characters.
                    charWidth = fontImage.getWidth() >> 3;
                    // Buffer width adds two tiles of margin, then the mask rounds down to a
                    // multiple of scaleX; with scaleX 16 that is 176 + 32 = 208, unchanged. The
                    // mask rounds only when scaleX is a power of two.
                    bufferWidth = 176 + (scaleX << 1) & ~(scaleX - 1);
                    // The same rounding is applied to the height: with scaleY 16, 208 + 32 = 240,
                    // already a multiple of 16.
                    bufferHeight = 208 + (scaleY << 1) & ~(scaleY - 1);
                    if (backBuffer == null) {
                        backBuffer = Image.createImage(bufferWidth, bufferHeight);
                    }
                    backGraphics = backBuffer.getGraphics();
                    clearBuffer(backGraphics);
                    barImages[0] = Image.createImage(60, 77);
                    barImages[1] = Image.createImage(60, 77);
                    offscreen[0] = barImages[0].getGraphics();
                    offscreen[1] = barImages[1].getGraphics();
                    isBufferReady = true;
                    resetView();
                    setScreen(50);
                    break;
                case 21: {
                    subState = 0;
                    resetView();
                    for (int i = 0; i < objectCount; i++) {
                        arenas[i].reset();
                    }
                    gameClock = 0;
                    finished = true;
                    extraTime = false;
                    ((Player) teams[0].members[0]).reset();
                    ((Player) teams[1].members[0]).reset();
                    int step = 4;
                    cursorIndex = 3;
                    // An injected key press sets that bit in the held mask. Edges are computed
                    // only at the next paint, so this does not act as a press in this frame.
                    if(!GameFlags.enabled){
                        this.keyPressed(Canvas.KEY_NUM5);
                    } else {
                        this.keyPressed(Canvas.KEY_NUM3);
                    }

                    if (isKeyPressed(64)) {
                        selectedIndex2 = GameCanvas.wrap(selectedIndex2 - 1, teamCount);
                    } else if (isKeyPressed(4)) {
                        selectedIndex2 = GameCanvas.wrap(selectedIndex2 + 1, teamCount);
                    } else if (isKeyPressed(1)) {
                        cursorIndex = GameCanvas.wrap(cursorIndex - 1, step);
                    } else if (isKeyPressed(16)) {
                        cursorIndex = GameCanvas.wrap(cursorIndex + 1, step);
                    } else if (isKeyPressed(256)) {
                        confirmSelection();
                        achievementFlags[cursorIndex] = true;
                        // The last entry of the four-item list opens the menu screen; any other
                        // entry starts a match through screen 22.
                        if (step - 1 != cursorIndex) {
                            cursor = 0;
                            highlight = 0;
                            teams[0].score = 0;
                            teams[1].score = 0;
                            loadSquadData(0, 0);
                            refreshRow(0);
                            loadSquadData(1, 1);
                            refreshRow(1);
                            SpriteSet.layoutSquads();
                            setScreen(22);
                        } else {
                            openMenu(209);
                            cursor = 0;
                            highlight = 0;
                            teams[0].score = 0;
                            teams[1].score = 0;
                            isReplay = true;
                            setScreen(23);
                            frameCounter2 = 0;
                        }
                    }
                }
                break;
                case 22:
                    prepareMatch();
                    placeTeams();
                    resetBall();
                    if (!extraTime && finished && achievementFlags[3]) {
                        confirmSelection();
                        resetBall();
                        setMode((byte) 33);
                        setupKickoff();
                        // The world is in 8.8 fixed point. 133120 is 520 << 8, and 266240 (1040 <<
                        // 8) is used as the far edge in the debug markers.
                        Actor.project(133120, 100 << 8, 0);
                        // The camera is centred on the projected point by taking half the 176x208
                        // screen off it.
                        cameraX = Actor.screenX - (176 / 2);
                        cameraY = Actor.screenY - (208 / 2);
                        frameCounter = 0;
                        setScreen(30);
                        teams[0].score = 0;
                        teams[1].score = 0;
                        for (int slot = 0; slot < 11; slot++) {
                            leftBars[slot].active = false;
                            opponentSlots[slot].active = false;
                        }
                        break;
                    }
                    setMode((byte) 32);
                    startHalf();
                    delay = 0;
                    beginPlay(true);
                    setScreen(30);
                    break;
                case 23:
                    GameCanvas.canvas.updateMenu();
                    boxWidth++;
                    break;
                case 30:
                    updateActors();
                    updateTeams();
                    updateCamera();
                    // Actors are projected in reverse order. Those of kind 8 are placed at 0,0
                    // when tracking is off, so their visibility test uses that point.
                    for (int i = objectCount - 1; i >= 0; i--) {
                        Actor actor = arenas[i];
                        if (actor.kind == 2 || actor.kind == 0 || actor.kind == 1 || (actor.kind == 8 && Actor.trackEnabled)) {
                            Actor.project(actor.posX, actor.posY, actor.posZ);
                            actor.drawX = Actor.screenX;
                            actor.drawY = Actor.screenY;
                        } else if (actor.kind == 8 && !Actor.trackEnabled) {
                            actor.drawX = 0;
                            actor.drawY = 0;
                        }

                        // visible when its bounds overlap the camera view
                        actor.onScreen = actor.drawX + actor.bounds[2] >= cameraX && cameraX + 176 >= actor.drawX + actor.bounds[0] && actor.drawY + actor.bounds[3] >= cameraY &&
                                cameraY + 208 >= actor.drawY + actor.bounds[1];
                    }
                    // The ball is always drawn, whatever its bounds test gives.
                    ball.onScreen = true;
                    drawPitch(graphics, cameraX, cameraY);
                    drawActors(graphics);

                    Fighter.drawAll(graphics);
                    if (debugFlag && Fighter.focus != null) {
                        Graphics g2 = (graphics);
                        resetClip(g2);
                        Actor.project(Fighter.focusX, Fighter.focusY, 0);
                        g2.setColor(0x000000);
                        g2.fillRect(Actor.screenX - cameraX - 4, Actor.screenY - cameraY - 4, 9, 9);
                    }
                    if (debugFlag)
                    {
                        resetClip(graphics);
                        for (int d = 0; d < 4; d++) {
                            graphics.setColor(0xff, 0x00, 0x00);
                            Actor.project(0, 130 * d << 8, 0);
                            graphics.fillRect(Actor.screenX - cameraX - 1, Actor.screenY - cameraY - 1, 2, 2);
                            Actor.project(266240, 130 * d << 8, 0);
                            graphics.fillRect(Actor.screenX - cameraX - 1, Actor.screenY - cameraY - 1, 2, 2);
                        }
                    }
                    drawOverlay(graphics);
                    if (debugFlag) {
                        drawDebug(graphics);
                    }

                    if (state == 101) {
                        // pulsing square pattern over the whole screen
                        graphics.setColor(0, 0, 75);
                        int dist = animTick;

                        if (dist > 0) {
                            for (int x = 0; x < 12; x++) {
                                for (int y = 0; y < 14; y++) {
                                    // The square size follows a triangle wave with a 32-tick
                                    // period: 0 up to 15, then back down, for example dist 20
                                    // gives 12. Each square is centred on a 16 px cell.
                                    int width = (dist % 32) < 16 ? (dist % 32) : 32 - (dist % 32);
                                    int dmx = (8 + (x << 4)) - (width >> 1);
                                    int dmy = (8 + (y << 4)) - (width >> 1);
                                    graphics.fillRect(dmx, dmy, width, width);
                                }
                            }
                        }
                        animTick++;
                        // While state is 101, the remaining state handlers, the HUD and the pause
                        // check are skipped for this frame.
                        break;
                    }

                    if (state == 11) {
                        if (celebrateTick == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].stance = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 10);
                                    teams[team].members[member].pose = 46;
                                }
                            }
                            needsRedraw = false;
                        }
                        if ((celebrateTick == 100
                            )) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].stance = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 10);
                                    teams[team].members[member].pose = 45;
                                    teams[team].members[member].playAction(62);
                                }
                            }
                            needsRedraw = false;
                        }
                        scrollCamera(celebrateTick);
                        celebrateTick++;
                        // Skipping the celebration needs at least 50 ticks to pass; after 200
                        // ticks it moves on by itself.
                        if ((isKeyPressed(256) && celebrateTick > 50) || celebrateTick > 200) {
                            setScreen(23);
                            openMenu(26);
                        }
                    }
                    if (state == 1) {
                        if (cornerTick == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].stance = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 10);
                                    teams[team].members[member].pose = 45;
                                }
                            }
                            needsRedraw = false;
                        }
                        scrollCamera(cornerTick);
                        cornerTick++;
                        if ((isKeyPressed(256) && cornerTick > 50) || cornerTick > 200) {
                            if (!achievementFlags[1]) {
                                teams[0].stance = 0;
                            }
                            if (inPlay) {
                                resetRound();
                            } else {
                                setScreen(22);
                            }
                        }
                    }
                    if (state == 35) {
                        if (animTimer == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].stance = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 30);
                                    teams[team].members[member].pose = 44;
                                }
                            }
                        }
                        animTimer++;
                        scrollCamera(animTimer);
                        if (isKeyPressed(256) || animTimer > 40) {
                            lastKey = 35;
                            setMode((byte) 101);
                        }
                    }
                    if (state == 36 && inPlay) {
                        if (delay == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].stance = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].running = false;
                                    teams[team].members[member].locked = false;
                                    teams[team].members[member].speed = 2;
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 30);
                                    teams[team].members[member].pose = 47;
                                }
                            }
                        }

                        if (delay > 40) {
                            lastKey = 36;
                            canvas.setMode((byte) 101);
                            halfPhase = 40;
                        }
                    }
                    if (state == 34) {
                        if (halfTimeTick == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].stance = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].running = false;
                                    teams[team].members[member].locked = false;
                                    teams[team].members[member].speed = 2;
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 30);
                                    // The pose depends on inPlay, and so does the exit: the inPlay
                                    // case leaves by timer alone, the other also accepts a key.
                                    teams[team].members[member].pose = inPlay ? 48 : 43;
                                }
                            }
                        }
                        halfTimeTick++;
                        if (inPlay) {
                            if (halfTimeTick > 40) {
                                lastKey = 34;
                                canvas.setMode((byte) 101);
                                halfPhase = 40;
                            }
                        } else if (isKeyPressed(256) || halfTimeTick > 250) {
                            lastKey = 34;
                            setMode((byte) 101);
                            animTick = 0;
                            for (int team = 0; team < 2; team++) {
                                // Sides are swapped at the half by taking the opposite of each
                                // team's home side.
                                teams[team].side = !teams[team].homeSide;
                            }
                            halfPhase = 32;
                            delay = 0;
                        }
                    }
                    if (state == 33) {
                        if (frameCounter == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].stance = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].running = false;
                                    teams[team].members[member].locked = false;
                                    teams[team].members[member].speed = 4;
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) (member * 10);
                                    teams[team].members[member].pose = 42;
                                }
                            }
                        }
                        Actor.project(133120, 76800, 0);
                        // After 30 frames the camera pans down 2 px a frame until it passes 159 px
                        // above the projected point.
                        if (cameraY <= Actor.screenY - 104 - 55 && frameCounter > 30) {
                            cameraX += 0;
                            cameraY += 2;
                        }

                        frameCounter++;
                        if (isKeyPressed(256) || frameCounter > 500) {
                            setMode((byte) 101);
                            halfPhase = 32;
                            lastKey = 33;
                        }
                    }
                    drawHud(graphics);

                    if (GameCanvas.isKeyPressed(131072)) {
                        setScreen(23);
                        openMenu(139);
                        gameOver = true;
                        counter = 0;
                    }
                    break;

                case 50: {
                    releaseSprites();
                    initGame();
                    loadTeamData(0, 0);
                    loadTeamData(1, 1);
                    resetKeys();
                    setScreen(21);
                }
                break;
            }
            // The scoreboard is drawn after the switch, so it sits above the match frame.
            if (((state > 3 && state < 11) || state == 32) && bestScore == 30 && isReplay) {
                GameCanvas.canvas.drawScoreboard(graphics);
            }
            lastFrameMillis = System.currentTimeMillis();

            frameCounter2++;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        if (isKeyPressed(2048)) {
        }
        isPainting = false;
    }

    void showDisplay() {
        Display display = Display.getDisplay(RealFootball.instance);
        display.setCurrent(this);
        new Thread(this).start();
    }

    public static long getFrameCount() {
        return frameCount;
    }

    @Override
    public void run() {
        while (isRunning) {
            Thread.yield();

            // Game time builds up only in state 4 during a match, using the gap since the previous
            // pass. That gap includes any time spent suspended.
            if (state == 4 && bestScore == 30) {
                gameClock += System.currentTimeMillis() - lastTickMillis;
            }
            lastTickMillis = System.currentTimeMillis();
            // While suspended the loop spins without painting, and lastTickMillis keeps being
            // refreshed.
            if (isSuspended) continue;


            // Frame timing
            long startTime = System.currentTimeMillis();
            long frameTime = 50;

            // Each frame aims for 50 ms (about 20 fps) by busy-yielding until the deadline. A slow
            // frame just runs long, with no catch-up.
            long endTime = startTime + frameTime;

            repaint();
            serviceRepaints();

            // A garbage collection is requested every eighth frame.
            if ((frameCount & 7) == 0) {
                System.gc();
            }

            // Wait until next frame
            while (System.currentTimeMillis() < endTime) {
                Thread.yield();
            }

            frameCount++;
        }
        // Cleanup when loop exits
        stopSound();
        freeResources();
        RealFootball.instance.destroyApp(true);
    }

    public static void stopGame() {
        isRunning = false;
        // Settings are saved right away. The loop finishes its current frame before cleanup.
        persistSettings(true);
    }

    /* snapshot keys and compute the edges since the last frame */
    private static void updateKeyState() {
        prevKeys = currKeys;
        currKeys = counter3;

        // Edge masks are valid for one paint only. A key pressed and released between two paints
        // sets and clears counter3 first, so it gives no edge at all.
        keysPressedEdge = currKeys & ~prevKeys;   // newly pressed
        keysReleasedEdge = prevKeys & ~currKeys;   // newly released

        // keyChanged is cleared only when the held mask changes; it is never set in this file.
        if (prevKeys != currKeys) {
            keyChanged = false;
        }
    }

    protected void keyPressed(int keyCode) {
        if (this.keyCode == 4) {

        }
        int code;
        if (GameFlags.enabled) {
            code = mapKeyAlt(keyCode);
        } else {
            code = mapKey(keyCode);
        }
        // Key state is a bit mask, so several keys held together combine. The mapping is chosen by
        // GameFlags.enabled, so press and release must agree on it.
        counter3 |= code;
    }

    protected void keyReleased(int keyCode) {
        int code;
        if (GameFlags.enabled) {
            code = mapKeyAlt(keyCode);
        } else {
            code = mapKey(keyCode);
        }
        counter3 &= ~code;
    }

    static boolean hasKeysPressed() {
        return keysPressedEdge != 0;
    }

    public static boolean isKeyHeld(int key) {
        return (counter3 & key) != 0;
    }

    public static boolean isKeyPressed(int key) {
        return (keysPressedEdge & key) != 0;
    }

    public static void resetKeys() {
        counter3 = 0;
        keysPressedEdge = 0;
        keysReleasedEdge = 0;
        prevKeys = 0;
        currKeys = 0;
    }

    public void loadData() {
        // The buffer size is fixed at 10250 bytes; a longer file would not fit.
        data2 = new byte[10250];
        prepareData();
        readResource("/db.dat", data2);
        int o = 0;
        for (int i = 0; i < 38; i++) {
            cardIndex[i] = (byte) data2[i];
        }
        // The first 32 bytes of the card index also seed column 0 of cells, which must hold at
        // least 32 rows.
        for (int t = 0; t < 32; t++) {
            cells[t][0] = (byte) cardIndex[t];
        }
        o = 38;
        // Bytes 38 to 85 go to both 48-byte tables in two blocks of 32 and 16.
        for (int t = 0; t < 32; t++) {
            dealt[t] = (byte) data2[o + t];
            keyBlockB[t] = (byte) data2[o + t];
        }
        o += 32;
        for (int t = 0; t < 16; t++) {
            dealt[32 + t] = (byte) data2[o + t];
            keyBlockB[32 + t] = (byte) data2[o + t];
        }
        o += 16;

        numPlayers = readShort(data2, o + 0);
        numTeams = readShort(data2, o + 2);
        numItems = readShort(data2, o + 4);
        // Tactic and badge counts are single signed bytes, so values above 127 read as negative.
        numTactics = data2[o + 6];
        numBadges = data2[o + 7];
        o += 8;

        playerRatings = new short[numPlayers];
        for (int t = 0; t < numPlayers; t++) {
            playerRatings[t] = readShort(data2, o);
            o += 2;
        }
        cosTable = new short[numTeams];
        for (int t = 0; t < numTeams; t++) {
            cosTable[t] = readShort(data2, o);
            o += 2;
        }
        matchSeeds = new short[numItems];
        for (int t = 0; t < numItems; t++) {
            matchSeeds[t] = readShort(data2, o);
            o += 2;
        }

        // The 47 * 2 fixed bytes match the 38 + 32 + 16 + 8 header bytes read above (94), so the
        // base lines up only while that header keeps that size. Tactics and badges count two bytes
        // each here even though they have no tables read.
        dataOffset = 47 * 2 + (numPlayers + numTeams + numItems + numTactics + numBadges) * 2;
        count = data2[dataOffset + 0];
        numSquads = data2[dataOffset + 1];
        numAnims = readShort(data2, dataOffset + 2);
        // Layout after the base is a four-byte block header, then count team records of 194 bytes.
        // Squad records of 15 bytes and anim records of 6 bytes follow. loadTeamData and
        // loadSquadData rely on this order.
        dataEnd = dataOffset + 4 + (numSquads * 15) + (numAnims * 6) + (count * 194);
        initData();
    }

    public void loadTeamData(int tm, int index) {
        // Team records start four bytes past dataOffset. Record 1, for example, begins at
        // dataOffset + 4 + 194.
        int o = dataOffset + 4 + (index * 194);
        if (tm == 0) {
            byte[] nameBytes = new byte[7];
            System.arraycopy(data2, o, nameBytes, 0, 7);
            // The team name is a fixed seven bytes in the platform default encoding. It is taken
            // only for team slot 0.
            teamName = new String(nameBytes);
        }
        o += 7;
        for (int i = 0; i < 11; i++) {
            for (int t = 0; t < 8; t++) {
                // Ratings are kept in 8.8 fixed point; a stored value of 3 becomes 768.
                ratings[tm][i][0 + t] = (short) (readShort(data2, o)) << 8;
                o += 2;
            }
            // The first rating is capped at 0x203 in 8.8 form.
            if (ratings[tm][i][0] > 0x203 * 256) {
                ratings[tm][i][0] = 0x203 * 256;
            }
            ratings[tm][i][8] = data2[o];
            o++;
        }
    }

    public void loadSquadData(int team, int index) {
        short[] rec = Competitor.squadData[team];
        // Squad records follow all count team records, 15 bytes apiece.
        int o = dataOffset + 4 + (count * 194) + (15 * index);
        rec[0] = readShort(data2, o);
        o += 2;
        byte len = (data2[o]);
        o++;
        Competitor.squadNames[team] = (readString(rec[0], len));
        // Skips the three bytes after the length byte, so the six slot values below start at
        // record offset 6.
        o += 3;
        for (int t = 0; t < 6; t++) {
            rec[1 + t] = data2[o++];
        }
        if (team == 0) {
            slotA = (data2[o++]);
        } else {
            offsetY = (data2[o++]);
        }
        rec[7] = readShort(data2, o);
        o += 2;
        if (rec[7] < 0) {
            o = (o);
        }
        for (int t = 0; t < 11; t++) {
            // Overwrites rec[7] with itself for t = 0, then fills rec[8..17] with consecutive ids,
            // so the squad array must hold at least 18 entries.
            rec[7 + t] = (short) (rec[7] + t);
        }
    }
}
