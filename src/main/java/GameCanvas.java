/*
 * Runs the whole game on one full-screen canvas. A thread in run() repaints about every 50 ms, and
 * paint() dispatches on screenId through the logo, loading, level set-up, mode choice, the menu
 * screens driven by updateScreen, and the in-match loop. Menus are picked by menuState and drawn
 * with the bitmap-font helpers. The match moves through states set by setMode and advanced by
 * tickState: kick-off, play, set pieces, the state 101 transition, breaks and the shootout. Key
 * events become a bit mask that updateKeyState turns into per-paint press edges. Cup progress
 * lives in teamStats, bracket and schedule, which simulateRound fills and persistWorldCup or
 * persistClubCup stores.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Main game canvas: menus, team selection, tournament screens and match flow
class GameCanvas extends FullCanvas implements Runnable {
    final  boolean enabled;
    /**
     * Set to this canvas by the constructor. Static code such as checkShootoutEnd and the key
     * handlers reaches the match fields (teams, matchOver, firstHalf) through it; a second
     * construction would replace it.
     */
    public static GameCanvas instance;

    static int soundTestIndex = 0;
    /**
     * Eight Sound objects filled by loadSounds. Slots 0 to 5 own clips 0 to 5, slot 6 is shared by
     * every other clip from 6 up and is re-initialised by playClip, and slot 7 keeps clip 12
     * permanently.
     */
    static Sound[] soundClips;
    /**
     * Raw bytes of clips 6 and above, indexed by clip number minus 6. They are kept so playClip
     * can load any of them into the shared slot 6 when that clip is asked for.
     */
    static byte[][] soundData;
    static Sound currentSound = null;
    /**
     * Number of clips in /sound.bin. playSound rejects indexes outside 0 to soundCount - 1, and
     * the test screen wraps soundTestIndex with it.
     */
    static int soundCount;
    /**
     * Priority of the clip most recently started, where a lower number is more important.
     * playSound compares new requests against it only while that clip is still playing.
     */
    static int currentPriority;
    /**
     * Clip index most recently loaded by playClip, -1 before any. When the same clip is requested
     * again, the shared Sound keeps its data and is not re-initialised.
     */
    static int lastSoundIndex = -1;
    /**
     * Set only by item 1 of the extended main menu, and cleared by every other main-menu choice.
     * While it is true, extra time is forced off (extraTimeOption 1), messages[191] is added to
     * the grid title, a period ends as soon as its time is up, and drawActors shows a countdown
     * for the ball holder.
     */
    public static boolean dirty = false;
	/**
	 * Graphics of the real screen, stored on the first paint. The text, box and menu helpers draw
	 * directly on it rather than on the Graphics passed to them.
	 */
	static Graphics screenGraphics;
    /**
     * Graphics of the tile back buffer, recorded by bindGraphics; backDirectGraphics wraps the
     * same object.
     */
    static Graphics drawGraphics;
    /**
     * Stays null until the first paint, which uses that to capture screenGraphics exactly once.
     */
    static DirectGraphics screenDirectGraphics = null;
    static DirectGraphics backDirectGraphics = null;
    static Image scratchImage = Image.createImage(8, 8);
    static Graphics scratchGraphics = scratchImage.getGraphics();
    public static int menuState = 109;
    int menuIndex;
    int tournamentMode;
    int cupIndex;

    int durationOption;

    int difficultyOption;
    int cursorY;
    int pendingState;
    int extraTimeOption;
    int randomDrawOption;
    int bonus;
    int pageEnd;
    static int soundSetting = 0;
    int frameIndex;
    static int keyLayout = 0;
    public int loadProgress;
    public static boolean inGame = false;
    static int headlineIndex = -1;
    static long bannerUntil = 0L;
	final byte[] glyphWidths;
	int textWidth;
	final byte[] spacedGlyphWidths;
	int spacedTextWidth;
	final byte[] smallGlyphWidths;
	int smallTextWidth;
    int cursor;
    int[] matchTeams;
    int homeFormation;
    int awayFormation;
    public static int homeKit = 0;
    public static int awayKit = 0;
    int kitPair;
    int highlightIndex;
    int hitCount;
    int tickCount;
    String[] teamCodes;

    int originX;
    int originY;
    int scrollSpeed;
    static final short[] powersOfTwo = {1, 2, 4, 8, 16, 32, 64, 128, 256};
    int fixtureCount;
    int slideX;
    int scrollY;
    int rowY;
    public static int[] goalEvents = new int[120];
    int itemCount;
    int pageOffset;
    int pickStage;
    int frameCount;
    int shadowColor;
    boolean softKeyPressed;
    boolean backPressed;
    boolean firePressed;
    boolean upPressed;
    boolean downPressed;
    boolean leftPressed;
    boolean rightPressed;
    boolean clearPressed;
    String[] menuItems;
    int titleIndex;
    int lastChoice;
    boolean redraw;

    int leftEdge;

    int rightEdge;

    int middleX;

    int[] digitX;
    static Image[] nameListImages = new Image[2];
	static Graphics[] nameListGraphics = new Graphics[2];
    static short[] records = new short[4];

    static RecordStore store = null;

    static byte[] settingsRecord = new byte[10];

    static byte[] worldCupRecord = new byte[326];

    static byte[] clubCupRecord = new byte[198];

    byte[][] teamStats;

    byte[] bracket;
    byte playerSlot;
    byte opponentIndex;
    byte pageIndex;
    byte playerGroup;

    boolean matchOver;

    byte resultCode;

    boolean eliminated;
    byte cupRound;

    byte qualifierCount;
    int rowLimit;
    byte[] schedule;

    int matchCount;

    byte[] roundOffsets;
    boolean showScoreboard;
    long lastFrameMillis;
    public static int screenFrames = 0;
    public static Image flagSheet;

    public static Image digitSheet;
	public static Image bigFont;
	public static Image smallFont;
	public static Image textFont;
    public static Image bannerImage;
    public static Image coverImage;
    public static Image logoImage;

    public static Image goalBannerImage;
    public static Image digitImage;

    public static int transitionTick = 0;

    public static int introFrames = 15;
    public static int walkOutTick = 0;
    public static int goalTick = 0;
    public static int foulTick = 0;
    public static int breakTick = 0;

	static boolean panFinished = false;
    public static int fullTimeTick = 0;

    public static int[] clockDigits = new int[5];

    public int durationMinutes;

    boolean timeUp;

	boolean extraTimeAllowed;

    public boolean extraTime;

    public boolean firstHalf;
    int baseDuration;

    public int halfLengthMillis;

    public int matchDifficulty;
    public int viewSpeed;
    long lastTickMillis;
    static int screenId;
    static String[] messages;
    static int subState;
    static int cachedStamp;
    static DataInputStream levelStream = null;
    String levelPath;
    static int stringsEnd = 0;
    static Image backBuffer;
    static Graphics backGraphics;
    static Image tileSheet;
    static byte tileMap[];
    public static int cellCols;
    public static int cellRows;
    public static int cellWidth;
    public static int cellHeight;
    public static int tileSheetId;
    static boolean redrawAll;
    int tilesPerRow;
    int lastX0;
    int lastX1;
    int lastY0;
    int lastY1;
    int bufferWidth;
    int bufferHeight;
    static Image firstPageImage = null;
    static Image secondPageImage = null;
    static Graphics teamPageGraphics = null;
    static int visibleRows = 0;
    static boolean sliding = false;
    static int slideStart = 0;
    static boolean slideLeft = false;
    public static Font captionFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static int[] directionX = {0, 1448, 2048, 1448, 0, -1448, -2048, -1448};
    public static int[] directionY = {-2048, -1448, 0, 1448, 2048, 1448, 0, -1448};
    public static boolean[] aiModeFlags = new boolean[10];
    public static final String[] aiModes = {"AI_MYTEAM_ONLY", "AI_CPU_VS_CPU", "QUICK MATCH", "AI_NORMAL"};
    int aiModeIndex;
    int highlight;
    int[] tileX;
    boolean retakeFlag;
    String message;

    static boolean debugFlag = false;


    public static boolean matchStarted;

    public byte[][] board;
    public static SpriteSet playerSprite;

    static boolean isRunning = true;
    static long totalFrames = 0L;
    static long startTick = 0L;

    static boolean isPainting = false;
    private static int heldKeys = 0;
    private static int keysPressedEdge = 0;   // keys pressed this frame
    private static int keysReleasedEdge = 0;   // keys released this frame
    private static int prevKeys = 0;      // previous frame state
    private static int currKeys = 0;

    public static boolean keyChanged = false;

    public static int[][][] formations = new int[2][11][10];
    public static int tangentTableLength = 0, cosTableLength = 0, sinTableLength = 0, playerRecordCount = 0;
    public static int numTactics = 0;
	public static int numBadges = 0;
	public static int dataOffset = 0;

    public static int numSquads = 0;
	public static int formationCount = 0;
	public static int dataEnd = 0;
    public static int statPossession = 0;

    static byte[] dbData;

    static final byte[] teamStrengths = new byte[38];
    static final byte[] slotTeams = new byte[48];
    static final byte[] defaultSlotTeams = new byte[48];
    static String formationName;




    public static Random random = new Random();


    static short[] tangentTable;


    private static int angleIndex;


    private static int stepSize;


    private static int ratio;



    public static short[] cosTable;


    public static short[] sinTable;


    public int stateTick;
    public Competitor[] teams;
    public static int playerCount = 22;
    public int half;

    public long gameClock;
    public int minute;
    public int second;
    public int foulX;
    public int foulY;
    public static byte aiReaction = 5;
    public static byte aiRange = 10;
    public static byte aiAccuracy = 8;
    public byte cornerCode;
    public boolean leftSide;
    public boolean upperHalf;
    public static byte substitutions = 5;
    public int throwInX;
    public byte throwInSide;
    public boolean needsLayout;

	public static byte state;
    public static byte nextState = 0;
    public static byte previousState = 0;


    static boolean inShootout = false;




    static int shootoutSide;


    public static short[] cellMap = new short[22 * 22];


    public static final short[] baseBuf = new short[22 * 22];


    boolean periodStarting;
    public static Fighter setPieceTaker;
    public static Fighter activeMover;
    byte targetIndex;
    public short heading;
    public short baseHeading;
    public short headingOffset;
    static int kickingSide;
    static Fighter firstWallPlayer;
    static Fighter secondWallPlayer;
    static Fighter thirdWallPlayer;
    static Fighter throwInReceiver;

	public static int actorCount;
	public static Actor[] actors;
	static Actor[] drawOrder;

	public static Actor shadowSprite;
	public static Actor controlMarker, pointerSprite, controlRing, captionSprite, markerSprite, ringSprite, tailSprite;
    public static Actor assistant;
    public static Actor selector;
    public static Actor arrow;

	public static Fighter[] homePlayers = new Fighter[11];
	public static Fighter[] awayPlayers = new Fighter[11];

	public static Actor ball;
	public static Fighter homeControlled;

    public static Fighter awayControlled;

	public static Actor scoreSprite;
    public static Actor headerSprite;
    public static Actor footerSprite;

	public static int[][] cellTable;
	static int[] entryOffsets;
	static byte[] sceneData;
	static byte[] shadowBuf;
	static SpriteSet[] spriteSets;

	public static int cameraX;
	public static int cameraY;

	static int shakeTicks;

	public static int bottomLeftX;
	public static int topLeftX;

	int drawCount;
    static Fighter previewFighter;

	static int visibleCount;

	public static int focusDx, focusDy;

	static int cameraTimer;

    static Image[] images;

	boolean isSuspended;
    static int[] cheatInput = new int[6];
    static int[] cheatState = new int[6];
    static int[] cheatCode = {50, 48, 48, 52, 48, 54};
    static boolean cheatEnabled = false;
    public static boolean unlockAll = false;
    public static boolean demoMode = false;
    public static Actor arrowSprite;
    static boolean extendedMenu = false;
    public static boolean newRecord = false;
    int stateIndex;
    public static Actor shootoutMarkSprite;
    public static int spriteCountA;
    public static int spriteCountB;
	public static Actor aimSprite;

    // Reads a little-endian 32-bit integer
    static int readIntLittleEndian(byte[] bytes, int offset) {
        int value = 0;
        for (int b = 3; b >= 0; b--) {
            value = (value << 8) + bytes[b + offset];
            if (bytes[b + offset] < 0) {
                value += 256;
            }
        }
        return value;
    }

    void loadSounds() {
        byte[] headerBytes = new byte[4];
        String resourcePath = "/sound.bin";
        try {
            DataInputStream is = new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath));
            is.readFully(headerBytes);
            int entries = readIntLittleEndian(headerBytes, 0);
            soundCount = entries - 1;

            soundClips = new Sound[8];
            soundData = new byte[soundCount - 6][];
            int[] clipOffsets = new int[entries];

            byte[] offsetBytes = new byte[4 * entries];
            is.readFully(offsetBytes);

            for (int i = 0; i < entries; i++) {
                clipOffsets[i] = readIntLittleEndian(offsetBytes, 4 * i);
            }
            for (int i = 0; i < soundCount; i++) {
                int clipLength = clipOffsets[i + 1] - clipOffsets[i];

                byte[] bytes = new byte[clipLength];
                is.readFully(bytes, 0, clipLength);
                int type = i < 6 ? 5 : 1;
                if (i < 6) {
                    soundClips[i] = new Sound(bytes, type);
                } else {
                    soundData[i - 6] = bytes;
                    if (i == 6) {
                        soundClips[6] = new Sound(bytes, type);
                    }
                    if (i == 12) {
                        soundClips[7] = new Sound(bytes, type);
                    }
                }
            }
            is.close();
            return;
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    // Lower values have higher priority
    static int soundPriority(int index) {
        if (index == 14 || index == 13 || index == 6) return 0;
        if (index == 10 || index == 11 || index == 12) return 1;
        if (index == 1) return 2;
        return 10;
    }

    static void playSound(int index) {
        if (index < 0 || index >= soundCount) return;
        if (soundSetting == 1) return;
        // A lower-priority sound does not interrupt one that is still playing
        if (soundPriority(index) > currentPriority && currentSound != null && currentSound.getState() == 0) return;
        playClip(index, index == 9 ? 0 : 1);
    }

    static void playClip(int clipIndex, int times) {
        try {
            stopCurrent();
            if (clipIndex < 6) currentSound = soundClips[clipIndex];
            else if (clipIndex == 12) currentSound = soundClips[7];
            else {
                currentSound = soundClips[6];
                if (lastSoundIndex != clipIndex)
                    currentSound.init(soundData[clipIndex - 6], 1);
            }
            currentPriority = soundPriority(clipIndex);
            lastSoundIndex = clipIndex;
            stopCurrent();
            if (currentSound != null && currentSound.getState() == 1)
                currentSound.play(times);
        } catch (Exception ex) {}
    }

    static void stopCurrent() {
        try {
            if (currentSound != null && currentSound.getState() == 0)
                currentSound.stop();
        } catch (Exception ex) {}
    }

    void releaseSounds() {
        if (soundClips != null) {
            for (int i = 0; i < soundClips.length; i++) {
                currentSound = soundClips[i];
                if (soundClips[i] != null) {
                    stopCurrent();
                    soundClips[i] = null;
                }
            }
        }
        currentSound = null;
    }

    static void bindGraphics(Graphics g) {
        drawGraphics = g;
        backDirectGraphics = DirectUtils.getDirectGraphics(g);
    }

    public static int mapKeyAlt(int i) {
        if (!Player.alternateKeys) {
            switch (i) {
                case -7:
                    return 131072;
                case -6:
                    return 65536;
                case -5:
                case Canvas.KEY_STAR:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM8:
                    return 256;
                case -4:
                    return 4;
                case -3:
                    return 64;
                case -2:
                    return 16;
                case -1:
                    return 1;
                case Canvas.KEY_POUND:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM7:
                    return 1024;
                case Canvas.KEY_NUM0:
                    return 2;
                case Canvas.KEY_NUM1:
                    return 128;
                case Canvas.KEY_NUM2:
                    return 32;
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                    return 512;
                case Canvas.KEY_NUM9:
                    return 8;
                default:
                    return 0;
            }
        }
        switch (i) {
            case -7:
                return 131072;
            case -6:
                return 65536;
            case -5:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM8:
                return 256;
            case -4:
            case Canvas.KEY_NUM9:
                return 4;
            case -3:
            case Canvas.KEY_NUM2:
                return 64;
            case -2:
                return 16;
            case -1:
                return 1;
            case Canvas.KEY_POUND:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM7:
                return 1024;
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
                return 128;
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
                return 512;
            default:
                return 0;
        }
    }

    public static int mapKey(int i) {
        switch (i) {
            case -22:
            case -5:
            case Canvas.KEY_NUM5:
                return 256;
            case -21:
            case -7:
                return 131072;
            case -20:
            case -6:
                return 65536;
            case -13:
            case -4:
            case 5:
            case Canvas.KEY_NUM6:
                return 4;
            case -12:
            case -3:
            case 2:
            case Canvas.KEY_NUM4:
                return 64;
            case -11:
            case -2:
            case 6:
            case Canvas.KEY_NUM8:
                return 16;
            case -10:
            case -1:
            case 1:
            case Canvas.KEY_NUM2:
                return 1;
            case Canvas.KEY_POUND:
                return 512;
            case Canvas.KEY_STAR:
                return 2048;
            case Canvas.KEY_NUM0:
                return 1024;
            case Canvas.KEY_NUM1:
                return 128;
            case Canvas.KEY_NUM3:
                return 2;
            case Canvas.KEY_NUM7:
                return 32;
            case Canvas.KEY_NUM9:
                return 8;
            default:
                return 0;
        }
    }

    public void setState(int newState) {
        menuState = newState;
        if (newState != 199 && newState != 239) {
            menuIndex = 0;
        } else {
            menuIndex = 1;
        }
        slideX = 176;
        frameCount = 0;
        redraw = true;

        if (menuState == 209) {
            playSound(9);
        } else if (menuState == 229) {
            playSound(6);
        } else if (menuState == 169) {
            playSound(13);
        } else if (menuState == 4) {
            menuIndex = lastChoice;
            stopCurrent();
        } else if (menuState == 6) {
            originX = 5;
            originY = 55;
        } else if (menuState == 5) {
            if (cupIndex == 0) persistWorldCup(false);
            else persistClubCup(false);
            // Team ids are stored in blocks of 32 per competition, so playerSlot indexes within
            // its competition's block.
            instance.loadSquadData(0, slotTeams[32 * cupIndex + playerSlot]);
            qualifierCount = (byte) (16 / (1 + cupIndex));
            itemCount = 16 * (2 - cupIndex);
            instance.loadSquadPlayers(0);
            matchTeams[0] = playerSlot;
            playerGroup = (byte) (playerSlot / 4);
            SpriteSet.layoutSquads();
            renderNameLists();
            resetMatch();
        } else if (menuState == 2 && dirty) {
            extraTimeOption = 1;
        }
    }

    void drawRightSoftKey(int index) {
        drawSmallText(messages[index], 175, 198, 2, 181, 195, 231);
    }

    void drawLeftSoftKey(int index) {
        drawSmallText(messages[index], 2, 198, 0, 181, 195, 231);
    }

    // Red bar with text scrolling from right to left
    void drawTicker(int y, String text) {
        resetClip(screenGraphics);
        screenGraphics.setColor(255, 48, 0);
        screenGraphics.fillRect(0, y, 176, 1);
        screenGraphics.setColor(253, 139, 112);
        screenGraphics.fillRect(0, y + 1, 176, 1);
        screenGraphics.setColor(255, 48, 0);
        screenGraphics.fillRect(0, y + 2, 176, 9);
        screenGraphics.setColor(207, 39, 0);
        screenGraphics.fillRect(0, y + 11, 176, 2);
        if (text.length() > 0) {
            drawText(screenGraphics, text, slideX, y + 4, false);
            slideX -= 2;
            if (slideX + 5 * text.length() <= 0) slideX = 176;
        }
    }

    // Score line followed by the goal events; only the latest goal if lastOnly is set
    String buildStatus(boolean lastOnly) {
        String status;
        if (tournamentMode == 0) {
            // Both branches build the same line, so tournamentMode does not change the result here.
            status = Competitor.names[0] + " " + teams[0].score + "-" + teams[1].score + " " + Competitor.names[1];
        } else {
            status = Competitor.names[0] + " " + teams[0].score + "-" + teams[1].score + " " + Competitor.names[1];
        }
        int goalCount = teams[0].score + teams[1].score;
        if (!lastOnly) {
            for (int goalIndex = 0; goalIndex < goalCount; goalIndex++) {
                String separator;
                if ((goalEvents[goalIndex * 2 + 1] & 1) == 1) {
                    separator = "      " + messages[18] + "  ";
                } else {
                    separator = "      ";
                }
                int eventTime = goalEvents[goalIndex * 2 + 1] >> 1;
                String timed;
                if (eventTime == 0) {
                    timed = status + " ";
                } else if (eventTime % 60 < 10) {
                    timed = status + separator + eventTime / 60 + ":0" + eventTime % 60;
                } else {
                    timed = status + separator + eventTime / 60 + ":" + eventTime % 60;
                }
                // Scorer indices above 10 belong to the second team
                if (goalEvents[goalIndex * 2] > 10) {
                    status = timed + " " + Player.names[1][goalEvents[goalIndex * 2] - 11];
                } else {
                    status = timed + " " + Player.names[0][goalEvents[goalIndex * 2]];
                }
            }
            return status;
        }
        if (goalCount > 0) {
            String separator;
            if ((goalEvents[goalCount * 2 - 1] & 1) == 1) {
                separator = "      " + messages[18] + "  ";
            } else {
                separator = "      ";
            }
            int eventTime = goalEvents[goalCount * 2 - 1] >> 1;
            String timed;
            if (eventTime == 0) {
                timed = status + " ";
            } else if (eventTime % 60 < 10) {
                timed = status + separator + eventTime / 60 + ":0" + eventTime % 60;
            } else {
                timed = status + separator + eventTime / 60 + ":" + eventTime % 60;
            }
            if (goalEvents[goalCount * 2 - 2] > 10) {
                status = timed + " " + Player.names[1][goalEvents[goalCount * 2 - 2] - 11];
            } else {
                status = timed + " " + Player.names[0][goalEvents[goalCount * 2 - 2]];
            }
        }
        return status;
    }

    void drawTitleBar() {
        titleIndex = menuState % 10;
        String status = "";
        if (titleIndex < 9) {
            String title = messages[68 + titleIndex];
            if (menuState == 0) {
                if (tournamentMode == 1) {
                    title = messages[77];
                } else if (tournamentMode == 0) {
                    if (!GameFlags.enabled)
                        title += messages[78];
                    else
                        title += messages[80];
                }
                if (dirty) title += messages[191];
            }
            if (titleIndex == 7 && GameFlags.enabled) {
                title = messages[79];
            }
            drawTicker(48, title);
        } else {
            if (menuState == 139 && state != 10 && state != 36 && state != 40 && state != 14 && state != 25)
                status = buildStatus(false);
            drawTicker(48, status);
        }
    }

    // stripHeight == -1 draws the backdrop, stripHeight == 0 fills the whole body, otherwise top and
    // bottom strips of height stripHeight
    void drawBanner(Graphics g, String caption, int red, int green, int blue, int stripHeight, boolean singleLine) {
        // The given colour applies only to the fills for stripHeight == 0 and the strip case;
        // stripHeight == -1 replaces it with its own colour.
        g.setColor(red, green, blue);
        if (stripHeight == -1) {
            g.setColor(164, 182, 196);
            g.fillRect(0, 55, 176, 153);
            footerSprite.setFrame(0, 0);
            footerSprite.sprite.drawFrame(g, 88, 150, false, false, footerSprite.frameIndex, 0);
        } else if (stripHeight == 0) {
            g.fillRect(0, 61, 176, 132);
        } else {
            g.fillRect(0, 61, 176, stripHeight);
            g.fillRect(0, 192 - stripHeight, 176, stripHeight);
        }
        resetClip(g);
        g.setColor(0, 0, 49);
        g.fillRect(0, 0, 176, 45);
        g.setColor(255, 255, 255);
        g.fillRect(0, 45, 176, 3);

        resetClip(g);
        g.setColor(0, 0, 49);
        g.fillRect(0, 192, 176, 16);
        int spaceIndex = caption.indexOf(" ");
        // Split the caption over two lines at the first space
        if (spaceIndex != -1 && !singleLine) {
            drawSpaced(caption.substring(0, spaceIndex), 88, 5, true, 0);
            drawSpaced(caption.substring(spaceIndex + 1), 88, 25, true, 0);
        } else {
            drawSpaced(caption, 88, 20, true, 0);
        }
    }

    public static void drawAnnouncement(Graphics g) {
        // The headline stays visible until totalFrames passes bannerUntil; a negative index hides
        // it.
        if (headlineIndex >= 0 && bannerUntil > totalFrames) {
            g.setColor(255, 255, 255);
            drawLabel(g, messages[headlineIndex], 88, 94, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void drawFlag(Graphics g, int x, int y, int i, boolean withShadow) {
        if (withShadow) {
            resetClip(g);
            g.setColor(0, 0, 66);
            g.fillRect(x + 3, y + 2, 11, 9);
        }
        g.setClip(x, y, 13, 10);
        // The flag sheet is taken from images[1] lazily on first use.
        if (flagSheet == null) flagSheet = images[1];
        // The image holds the flags stacked vertically, 10 pixels apart
        g.drawImage(flagSheet, x, y - i * 10, 0);
    }

    String positionLabel(byte i) {
        // Values above 9 share one label, so they run from messages[50] for 1 to messages[59]
        // for 10 and up; 0 reaches messages[49].
        if (i > 9) i = 10;
        return messages[50 + i - 1];
    }

	int measureText(String line) {
		int totalWidth = 0;
		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == '\'') {
				totalWidth += this.glyphWidths[39] + 1;
			} else if (line.charAt(i) == '-') {
				totalWidth += this.glyphWidths[37] + 1;
			} else if (line.charAt(i) == 196) {
				totalWidth += this.glyphWidths[40] + 1;
			} else if (line.charAt(i) == 214) {
				totalWidth += this.glyphWidths[41] + 1;
			} else if (line.charAt(i) == 220) {
				totalWidth += this.glyphWidths[42] + 1;
			} else if (line.charAt(i) == 201) {
				totalWidth += this.glyphWidths[4] + 1;
			} else if (line.charAt(i) == ':') {
				totalWidth += this.glyphWidths[38] + 1;
			} else if (line.charAt(i) == '.') {
				totalWidth += this.glyphWidths[36] + 1;
			} else if (line.charAt(i) == ' ') {
				totalWidth += 3;
			} else if (line.charAt(i) < ':' && line.charAt(i) > '/') {
				totalWidth += this.glyphWidths[line.charAt(i) - '0'] + 1;
			} else if (line.charAt(i) > 'Z' || line.charAt(i) < 'A') {
				totalWidth += 3;
			} else {
				totalWidth += this.glyphWidths[((line.charAt(i) - 'A') + 10)] + 1;
			}
		}
		return totalWidth;
	}

	public void drawText(Graphics g, String s, int x, int y, boolean centered) {
		if (textFont == null) {
			textFont = images[3];
		}
		String upperText = s.toUpperCase();
		this.textWidth = measureText(upperText);
		int startX = x;
		if (centered) {
			startX -= this.textWidth / 2;
		}
		g.setClip(0, y, 176, 6);
		int penX = startX;
		// glyphs are stacked vertically in the font image; it is shifted up so the wanted glyph lands in the clip
		for (int i = 0; i < upperText.length(); i++) {
			// A glyph starting at penX <= -6 lies wholly left of the screen, so drawing it is
			// skipped, but penX still advances so later glyphs stay in place.
			boolean draw = penX > -6;
			if (upperText.charAt(i) == '\'') {
				if (draw) {
					g.drawImage(textFont, penX, y - 234, 0);
				}
				penX += this.glyphWidths[39] + 1;
			} else if (upperText.charAt(i) == '-') {
				if (draw) {
					g.drawImage(textFont, penX, y - 222, 0);
				}
				penX += this.glyphWidths[37] + 1;
			} else if (upperText.charAt(i) == 196) {
				if (draw) {
					g.drawImage(textFont, penX, y - 240, 0);
				}
				penX += this.glyphWidths[40] + 1;
			} else if (upperText.charAt(i) == 214) {
				if (draw) {
					g.drawImage(textFont, penX, y - 246, 0);
				}
				penX += this.glyphWidths[41] + 1;
			} else if (upperText.charAt(i) == 220) {
				if (draw) {
					g.drawImage(textFont, penX, y - 252, 0);
				}
				penX += this.glyphWidths[42] + 1;
			} else if (upperText.charAt(i) == 201) {
				if (draw) {
					g.drawImage(textFont, penX, y - (60 + 24), 0);
				}
				penX += this.glyphWidths[4] + 1;
			} else if (upperText.charAt(i) == ':') {
				if (draw) {
					g.drawImage(textFont, penX, y - 228, 0);
				}
				penX += this.glyphWidths[38] + 1;
			} else if (upperText.charAt(i) == '.') {
				if (draw) {
					g.drawImage(textFont, penX, y - 216, 0);
				}
				penX += this.glyphWidths[36] + 1;
			} else if (upperText.charAt(i) == ' ') {
				penX += 3;
			} else if (upperText.charAt(i) < ':' && upperText.charAt(i) > '/') {
				if (draw) {
					g.drawImage(textFont, penX, y - ((upperText.charAt(i) - '0') * 6), 0);
				}
				penX += this.glyphWidths[upperText.charAt(i) - '0'] + 1;
			} else if (upperText.charAt(i) > 'Z' || upperText.charAt(i) < 'A') {
				penX += 3;
			} else {
				if (draw) {
					g.drawImage(textFont, penX, y - (60 + ((upperText.charAt(i) - 'A') * 6)), 0);
				}
				penX += this.glyphWidths[((upperText.charAt(i) - 'A') + 10)] + 1;
			}
			if (penX > 176) {
				return;
			}
		}
	}

	int measureSpaced(String line, int space) {
		String upperLine = line.toUpperCase();
		int totalWidth = 0;
		for (int i2 = 0; i2 < upperLine.length(); i2++) {
			if ((byte) upperLine.charAt(i2) == 39) {
				totalWidth += (this.spacedGlyphWidths[26] + 1) - space;
			} else if (upperLine.charAt(i2) == 196) {
				totalWidth += (this.spacedGlyphWidths[31] + 1) - space;
			} else if (upperLine.charAt(i2) == 214) {
				totalWidth += (this.spacedGlyphWidths[32] + 1) - space;
			} else if (upperLine.charAt(i2) == 220) {
				totalWidth += (this.spacedGlyphWidths[33] + 1) - space;
			} else if (upperLine.charAt(i2) == 201) {
				totalWidth += (this.spacedGlyphWidths[4] + 1) - space;
			} else if (upperLine.charAt(i2) == 205) {
				totalWidth += (this.spacedGlyphWidths[8] + 1) - space;
			} else if (upperLine.charAt(i2) == 211) {
				totalWidth += (this.spacedGlyphWidths[14] + 1) - space;
			} else if (upperLine.charAt(i2) == '-') {
				totalWidth += (this.spacedGlyphWidths[27] + 1) - space;
			} else if (upperLine.charAt(i2) == '.') {
				totalWidth += (this.spacedGlyphWidths[28] + 1) - space;
			} else if (upperLine.charAt(i2) < ':' && upperLine.charAt(i2) > '/') {
				totalWidth += (this.spacedGlyphWidths[34 + (upperLine.charAt(i2) - '0')] + 1) - space;
			} else if (upperLine.charAt(i2) > 'Z' || upperLine.charAt(i2) < 'A') {
				totalWidth += 10 - space;
			} else {
				totalWidth += this.spacedGlyphWidths[upperLine.charAt(i2) - 'A'] - space;
			}
		}
		return totalWidth;
	}

	/**
	 * align centers on x. spacedTextWidth is overwritten with the measured width on every call.
	 */
	public void drawSpaced(String s, int x, int y, boolean align, int space) {
		if (bigFont == null) {
			bigFont = images[6];
		}
		String upperText = s.toUpperCase();
		this.spacedTextWidth = measureSpaced(upperText, space);
		int startX = x;
		if (align) {
			startX -= this.spacedTextWidth / 2;
		}
		GameCanvas.screenGraphics.setClip(startX, y, this.spacedTextWidth, 17);
		int penX = startX;
		for (int i = 0; i < upperText.length(); i++) {
			if ((byte) upperText.charAt(i) == 39) {
				GameCanvas.screenGraphics.drawImage(bigFont, penX, y - 442, 0);
				penX += (this.spacedGlyphWidths[26] + 1) - space;
			} else if (upperText.charAt(i) == 196) {
				GameCanvas.screenGraphics.drawImage(bigFont, penX, y - 527, 0);
				penX += (this.spacedGlyphWidths[31] + 1) - space;
			} else if (upperText.charAt(i) == 214) {
				GameCanvas.screenGraphics.drawImage(bigFont, penX, y - 544, 0);
				penX += (this.spacedGlyphWidths[32] + 1) - space;
			} else if (upperText.charAt(i) == 220) {
				GameCanvas.screenGraphics.drawImage(bigFont, penX, y - 561, 0);
				penX += (this.spacedGlyphWidths[33] + 1) - space;
			} else if (upperText.charAt(i) == 201) {
				GameCanvas.screenGraphics.drawImage(bigFont, penX, y - 68, 0);
				penX += (this.spacedGlyphWidths[4] + 1) - space;
			} else if (upperText.charAt(i) == 205) {
				GameCanvas.screenGraphics.drawImage(bigFont, penX, y - 136, 0);
				penX += (this.spacedGlyphWidths[8] + 1) - space;
			} else if (upperText.charAt(i) == 211) {
				GameCanvas.screenGraphics.drawImage(bigFont, penX, y - 238, 0);
				penX += (this.spacedGlyphWidths[14] + 1) - space;
			} else if (upperText.charAt(i) == '-') {
				GameCanvas.screenGraphics.drawImage(bigFont, penX, y - 459, 0);
				penX += (this.spacedGlyphWidths[27] + 1) - space;
			} else if (upperText.charAt(i) == '.') {
				GameCanvas.screenGraphics.drawImage(bigFont, penX, y - 476, 0);
				penX += (this.spacedGlyphWidths[28] + 1) - space;
			} else if (upperText.charAt(i) < ':' && upperText.charAt(i) > '/') {
				// Digits use glyph rows 34 + digit, after 'Ü', for example '3' at y - 37 * 17 = y - 629.
				GameCanvas.screenGraphics.drawImage(bigFont, penX, y - ((34 + (upperText.charAt(i) - '0')) * 17), 0);
				penX += (this.spacedGlyphWidths[34 + (upperText.charAt(i) - '0')] + 1) - space;
			} else if (upperText.charAt(i) > 'Z' || upperText.charAt(i) < 'A') {
				penX += 10 - space;
			} else {
				GameCanvas.screenGraphics.drawImage(bigFont, penX, y - ((upperText.charAt(i) - 'A') * 17), 0);
				penX += this.spacedGlyphWidths[upperText.charAt(i) - 'A'] - space;
			}
		}
	}

	void drawMenu(String[] items, int y) {
		int widestItem = 0;
		for (int i = 0; i < items.length; i++) {
			if (measureSmallText(items[i]) > widestItem) {
				widestItem = measureSmallText(items[i]);
			}
		}
		for (int i2 = 0; i2 < items.length; i2++) {
			resetClip(GameCanvas.screenGraphics);
			GameCanvas.screenGraphics.setColor(0, 0, 49);
			GameCanvas.screenGraphics.fillRect((88 - (widestItem / 2)) - 16, y + (i2 * 15), widestItem + 32, 12);
			if (menuIndex == i2) {
				drawSmallText(items[i2], 88, y + (i2 * 15) + 2, 1, 255, 255, 255);
			} else {
				drawSmallText(items[i2], 88, y + (i2 * 15) + 2, 1, 181, 195, 231);
			}
		}
		// The ball marker is drawn at the highlighted row (menuIndex), 5 pixels inside the box's
		// left edge.
		ball.setFlip(false);
		GameCanvas.ball.sprite.drawFrame(GameCanvas.screenGraphics, ((88 - (widestItem / 2)) - 16) + 5, y + 8 + (menuIndex * 15), false, false, GameCanvas.ball.frameIndex, 0);
	}

	int measureSmallText(String line) {
		String upperLine = line.toUpperCase();
		int totalWidth = 0;
		for (int i = 0; i < upperLine.length(); i++) {
			if (((byte) upperLine.charAt(i)) == 39) {
				totalWidth += this.smallGlyphWidths[26] + 1;
			} else if (upperLine.charAt(i) == 196) {
				totalWidth += this.smallGlyphWidths[27] + 1;
			} else if (upperLine.charAt(i) == 214) {
				totalWidth += this.smallGlyphWidths[28] + 1;
			} else if (upperLine.charAt(i) == 220) {
				totalWidth += this.smallGlyphWidths[29] + 1;
			} else if (upperLine.charAt(i) == 201) {
				totalWidth += this.smallGlyphWidths[4] + 1;
			} else if (upperLine.charAt(i) == 211) {
				totalWidth += this.smallGlyphWidths[14] + 1;
			} else if (upperLine.charAt(i) == 218) {
				totalWidth += this.smallGlyphWidths[20] + 1;
			} else if (upperLine.charAt(i) == '.') {
				totalWidth += this.smallGlyphWidths[30] + 1;
			} else if (upperLine.charAt(i) > 'Z' || upperLine.charAt(i) < 'A') {
				totalWidth += 4;
			} else {
				totalWidth += this.smallGlyphWidths[upperLine.charAt(i) - 'A'] + 1;
			}
		}
		return totalWidth;
	}

	// mode: 0 left-aligned, 1 centered, 2 right-aligned
	public void drawSmallText(String s, int x, int y, int mode, int red, int green, int blue) {
		if (smallFont == null) {
			smallFont = images[7];
		}
		String upperText = s.toUpperCase();
		smallTextWidth = measureSmallText(upperText);
		int startX = x;
		// Any mode other than 0, 1 or 2 leaves startX = x, the same as left-aligned.
		if (mode == 1) {
			startX -= smallTextWidth / 2;
		} else if (mode == 0) {
			startX = x;
		} else if (mode == 2) {
			startX = x - smallTextWidth;
		}
		// The box is filled with the text colour before the glyphs are drawn from smallFont, so
		// the colour shows wherever that image lets it through. Rows are 8 pixels tall.
		GameCanvas.screenGraphics.setClip(startX, y, smallTextWidth, 8);
		GameCanvas.screenGraphics.setColor(red, green, blue);
		GameCanvas.screenGraphics.fillRect(startX, y, smallTextWidth, 8);
		int penX = startX;
		for (int i = 0; i < upperText.length(); i++) {
			if (((byte) upperText.charAt(i)) == 39) {
				GameCanvas.screenGraphics.drawImage(smallFont, penX, y - 208, 0);
				penX += this.smallGlyphWidths[26] + 1;
			} else if (upperText.charAt(i) == 196) {
				GameCanvas.screenGraphics.drawImage(smallFont, penX, y - 216, 0);
				penX += this.smallGlyphWidths[27] + 1;
			} else if (upperText.charAt(i) == 214) {
				GameCanvas.screenGraphics.drawImage(smallFont, penX, y - 224, 0);
				penX += this.smallGlyphWidths[28] + 1;
			} else if (upperText.charAt(i) == 220) {
				GameCanvas.screenGraphics.drawImage(smallFont, penX, y - 232, 0);
				penX += this.smallGlyphWidths[29] + 1;
			} else if (upperText.charAt(i) == 201) {
				GameCanvas.screenGraphics.drawImage(smallFont, penX, y - 32, 0);
				penX += this.smallGlyphWidths[4] + 1;
			} else if (upperText.charAt(i) == 211) {
				GameCanvas.screenGraphics.drawImage(smallFont, penX, y - (14 * 8), 0);
				penX += this.smallGlyphWidths[14] + 1;
			} else if (upperText.charAt(i) == 218) {
				GameCanvas.screenGraphics.drawImage(smallFont, penX, y - (20 * 8), 0);
				penX += this.smallGlyphWidths[20] + 1;
			} else if (upperText.charAt(i) == '.') {
				GameCanvas.screenGraphics.drawImage(smallFont, penX, y - (30 * 8), 0);
				penX += this.smallGlyphWidths[30] + 1;
			} else if (upperText.charAt(i) > 'Z' || upperText.charAt(i) < 'A') {
				GameCanvas.screenGraphics.setColor(0, 0, 49);
				GameCanvas.screenGraphics.fillRect(penX, y, 4, 8);
				penX += 4;
			} else {
				GameCanvas.screenGraphics.drawImage(smallFont, penX, y - ((upperText.charAt(i) - 'A') * 8), 0);
				penX += this.smallGlyphWidths[upperText.charAt(i) - 'A'] + 1;
			}
		}
	}

	void drawFlagAndName(Graphics g, int k, String title, int x, int y, boolean flagOnLeft) {
		int flagX = 0;
		int textX = 0;
		// flagOnLeft puts the cell at x and the caption 20 pixels to its right. Otherwise the
		// caption is at x and the cell at x + 57.
		if (flagOnLeft) {
			flagX = x;
			textX = x + 20;
		} else {
			flagX = x + 57;
			textX = x;
		}
		drawFlag(g, flagX, y, k, true);
		drawCaption(g, title.toUpperCase(), textX, y + 1);
	}

	void drawCaption(Graphics g, String s, int x, int y) {
		drawText(g, s, x + 25, y + 1, true);
	}

	void drawBar(Graphics g, int k, int x, int y, int length, boolean fromLeft) {
		resetClip(g);
		g.setColor(16, 65, 115);
		g.fillRect(x, y, 40, 8);
		int len = length;
		if (len > 38) {
			len = 38;
		} else if (len < 8) {
			len = 8;
		}
		if (fromLeft) {
			g.setColor(228, 242, 252);
			g.fillRect(x + 1, y + 1, len, 4);
			g.setColor(181, 195, 231);
			g.fillRect(x + 1, y + 5, len, 1);
			return;
		}
		// When fromLeft is false the bar grows leftward from x + 39 instead of from x + 1.
		g.setColor(228, 242, 252);
		g.fillRect((x + 39) - len, y + 1, len, 4);
		g.setColor(181, 195, 231);
		g.fillRect((x + 39) - len, y + 5, len, 1);
	}

	void drawStatsBox(int labelX, int y, int stripX, int stripWidth) {
		for (int i = 0; i < 4; i++) {
			resetClip(GameCanvas.screenGraphics);
			GameCanvas.screenGraphics.setColor(16, 65, 115);
			GameCanvas.screenGraphics.fillRect(stripX, y + (i * 10), stripWidth, 8);
			drawText(GameCanvas.screenGraphics, messages[60 + i].toUpperCase(), labelX, y + (i * 10) + 1, false);
		}
	}

	int sumTopScores(int side, int col, int topCount, int multiplier) {
		int sum = 0;
		int[] scores = new int[11];
		for (int r = 0; r < 11; r++) {
			scores[r] = Fighter.presets[side][r][col];
		}
		// sort descending so the best values come first
		for (int i = 0; i < 11; i++) {
			for (int j = i + 1; j < 11; j++) {
				if (scores[i] < scores[j]) {
					int temp = scores[i];
					scores[i] = scores[j];
					scores[j] = temp;
				}
			}
		}
		for (int i2 = 0; i2 < topCount; i2++) {
			sum += scores[i2] - 5;
		}
		return sum * multiplier;
	}

	void drawRatings(Graphics g, int x, int y, int selectedTeamIndex, int selectedPlayerIndex, boolean fromLeft) {
		if (selectedPlayerIndex < 0) {
			int att = 0;
			int def = 0;
			int pas = 0;
			int mov = 0;
			int sum = sumTopScores(selectedTeamIndex, 3, 5, 2);
			att = sum;
			int sum2 = sumTopScores(selectedTeamIndex, 4, 5, 2);
			def = sum2;
			int sum3 = sumTopScores(selectedTeamIndex, 1, 5, 2);
			pas = sum3;
			int sum4 = sumTopScores(selectedTeamIndex, 2, 5, 2);
			mov = sum4;
			drawBar(g, 0, x, y, att, fromLeft);
			drawBar(g, 1, x, y + 10, def, fromLeft);
			drawBar(g, 2, x, y + 20, pas, fromLeft);
			drawBar(g, 3, x, y + 30, mov, fromLeft);
			return;
		}
		drawBar(g, 0, x, y, Fighter.presets[selectedTeamIndex][selectedPlayerIndex][3] * 4, fromLeft);
		drawBar(g, 1, x, y + 10, Fighter.presets[selectedTeamIndex][selectedPlayerIndex][4] * 4, fromLeft);
		drawBar(g, 2, x, y + 20, Fighter.presets[selectedTeamIndex][selectedPlayerIndex][1] * 4, fromLeft);
		drawBar(g, 3, x, y + 30, Fighter.presets[selectedTeamIndex][selectedPlayerIndex][2] * 4, fromLeft);
	}

	void renderNameLists() {
		for (int s = 0; s < 2; s++) {
			nameListGraphics[s].setColor(16, 97, 49);
			nameListGraphics[s].fillRect(0, 0, 60, 77);
			for (int i = 0; i < 11; i++) {
				drawText(nameListGraphics[s], Fighter.names[s][i].toUpperCase(), 30, (i * 7) + 1, true);
			}
		}
	}

	void clearScreen() {
		resetClip(GameCanvas.screenGraphics);
		GameCanvas.screenGraphics.setColor(0, 0, 66);
		GameCanvas.screenGraphics.fillRect(0, 0, 176, 208);
		GameCanvas.screenGraphics.setColor(16777215);
	}

	void drawFormation(Graphics g, int x, int y, int w, int h, boolean largeDots) {
		resetClip(g);
		g.setColor(0, 195, 82);
		g.fillRect(x, y, w, h);
		g.setColor(16777215);
		g.drawRect(x, y, w, h);
		g.drawLine(x + (w / 2), y, x + (w / 2), y + h);
		g.drawRect(x, y + (h / 4), w / 5, h / 2);
		g.drawRect((x + w) - (w / 5), y + (h / 4), w / 5, h / 2);
		g.drawArc((x + (w / 2)) - (w / 10), (y + (h / 2)) - (w / 10), w / 5, w / 5, 0, 360);
		for (int i = 0; i < 11; i++) {
			if (i == this.highlightIndex) {
				g.setColor(255, 2, 4);
			} else {
				g.setColor(255, 255, 0);
			}
			// positions are fixed-point (8 fractional bits), scaled down to the drawn area
			drawDot(g, x + (formations[0][i][0] >> 8) * 8 / 5 * w / 1040, y + ((formations[0][i][1] >> 8) * h / 600), largeDots);
		}
	}

	void loadTeamCodes() {
		// three-character entries, 15 bytes apart in the loaded data block
		for (int i = 0; i < 38; i++) {
			// Formation records are 194 bytes. A name starts 3 bytes into its 15-byte entry, so
			// with formationCount 0 and i 0 it reads at dataOffset + 7.
			int recordOffset = dataOffset + 4 + (formationCount * 194) + (i * 15);
			this.teamCodes[i] = new String(dbData, recordOffset + 3, 3);
		}
	}
    void drawBracket() {
        // entries equal to matchTeams[0] blink
        for(int i = 0; i < 8/(cupIndex+1); ++i) {
            // Entries equal to matchTeams[0] are skipped while frameCount % 10 is 5 to 9, so they
            // blink with a period of 10.
            if(bracket[16*cupIndex + i] != matchTeams[0] || frameCount % 10 < 5) {
                drawFlag(screenGraphics, originX + 15+cupIndex*20, originY + 8*(cupIndex+1) +i*(16+16*cupIndex), slotTeams[32*cupIndex+bracket[16*cupIndex+i]], true);
            }
            // The right-hand half starts 8/(cupIndex+1) entries after the left-hand half in
            // bracket.
            if(bracket[16*cupIndex + i+8/(cupIndex+1)] != matchTeams[0] || frameCount % 10 < 5) {
                drawFlag(screenGraphics, originX + 250-15-cupIndex*20-13, originY + 8*(cupIndex+1) +i*(16+16*cupIndex), slotTeams[32*cupIndex+bracket[16*cupIndex+i+8/(cupIndex+1)]], true);
            }
            resetClip(screenGraphics);
            screenGraphics.setColor(66, 113, 148);
            headerSprite.setFrame(0+3*cupIndex, 0);
            (headerSprite.sprite).drawFrame(screenGraphics, originX+108+18, 200-60, false, false, headerSprite.frameIndex, 0);
        }

        // connecting lines of both halves, one round per level
        screenGraphics.setClip(0, 0, 176, 208);
        for(int i = 4; i > 0; --i) {
            if(cupIndex != 1 || i != 4) {
                for(int j = 0; j < (2 << i-1); ++j) {
                    // Even j is the left half and odd j the right half. mirrorSign is -1 or +1 and
                    // mirrors the horizontal direction of the lines.
                    int x = j%2;
                    int mirrorSign = (x*2-1);
                    // A level counts as played once cupRound exceeds 6 - i. Unplayed lines keep the
                    // background blue.
                    if(cupRound > (6-i)) {
                        // The last level reads its winners at bracket[28] and bracket[29].
                        if(i == 1) {
                            if(bracket[28+x] == matchTeams[0]) {
                                screenGraphics.setColor(255, 48, 0);
                            } else {
                                screenGraphics.setColor(0xffff00);
                            }
                        } else if(bracket[(4-i)*(10-(2*(4-i)))*2+x*powersOfTwo[i-1]+j/2] == matchTeams[0]) {
                            screenGraphics.setColor(255, 48, 0);
                        } else {
                            screenGraphics.setColor(0xffff00);
                        }
                    } else {
                        screenGraphics.setColor(66, 113, 148);
                    }
                    
                    int yCoord = 8*(powersOfTwo[4-i]-1) + j/(2)*powersOfTwo[4+(4-i)];
                    int nextCoord = 8*(powersOfTwo[4-(i-1)]-1) + j/(2)/(2)*powersOfTwo[4+(4-(i-1))];
                    for(int b = 0; b < 3; ++b) {
                        int off = b;
                        if(off == 2) {
                            screenGraphics.setColor(167, 167, 167);
                        }
                        screenGraphics.drawLine(originX+250*x - (35*mirrorSign)-(20*(4-i))*mirrorSign, originY+16+yCoord+off, originX+250*x - (35*mirrorSign)-(20*(4-i+1))*mirrorSign, originY+16+yCoord+off);
                    }
                    if(i != 1) {
                        // The vertical connector is lit only when the next level's entry equals
                        // the entry in this slot, meaning this team advanced.
                        if(bracket[16 + (4-i)*(10-(2*(4-i))) + x*powersOfTwo[i-2]+j/(2)/(2)] == bracket[(4-i)*(10-(2*(4-i)))*2+x*powersOfTwo[i-1]+j/2] && cupRound > (6-i+1)) {
                            if(bracket[16 + (4-i)*(10-(2*(4-i))) + x*powersOfTwo[i-2]+j/(2)/(2)] == matchTeams[0]) {
                                screenGraphics.setColor(255, 48, 0);
                            } else {
                                screenGraphics.setColor(0xffff00);
                            }
                        } else {
                            screenGraphics.setColor(66, 113, 148);
                        }
                        for(int b = 0; b < 3; ++b) {
                            int off = b;
                            if(off == 2) {
                                screenGraphics.setColor(167, 167, 167);
                            }
                            screenGraphics.drawLine(originX+250*x - (35*mirrorSign)-(20*(4-i+1))*mirrorSign+off, originY+16+yCoord, originX+250*x - (35*mirrorSign)-(20*(4-i+1))*mirrorSign+off, originY+16+nextCoord);
                        }
                    }
                }
            }
        }
    }

    void drawDot(Graphics gh, int centerX, int centerY, boolean large) {
        resetClip(gh);
        if (large) {
            // A large dot is 6 pixels wide and a small one 4 pixels, both centred on the
            // point.
            gh.fillArc(centerX - 3, centerY - 3, 6, 6, 0, 360);
        } else {
            gh.fillArc(centerX - 2, centerY - 2, 4, 4, 0, 360);
        }

    }

    void drawBox(int x, int y, int width, int height) {
        resetClip(screenGraphics);
        screenGraphics.setColor(137, 137, 139);
        screenGraphics.fillRect(x + 4, y + 3, width-1, height);

        resetClip(screenGraphics);
        screenGraphics.setColor(255, 48, 0);
        screenGraphics.fillRect(x, y, width, height);

        resetClip(screenGraphics);
        screenGraphics.setColor(16, 65, 115);
        screenGraphics.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    /**
     * Deals a permutation of the competition's defaultSlotTeams block into slotTeams: indices 0..31 for cupIndex 0,
     * 32..47 otherwise. The entry at playerSlot is left unchanged.
     */
    void shuffleSlotTeams() {
        int slot;
        boolean available;
        int idx;
        if (cupIndex == 0) {
            for (int i = 0; i < 32; i++) {
                if (i == playerSlot) {
                    continue;
                }
                slotTeams[i] = -1;
            }
            for (int i = 0; i < 32; i++) {
                if (i == playerSlot) {
                    continue;
                }
                // Picks a random start and probes linearly, with wraparound, to the next source
                // slot whose value is not already in slotTeams.
                slot = randomRange(0, 31);
                do {
                    available = true;
                    if (slot == playerSlot) {
                        available = false;
                    } else {
                        for (int j = 0; j < i; j++) {
                            if (slotTeams[j] == defaultSlotTeams[slot]) {
                                available = false;
                                break;
                            }
                        }
                    }
                    if (!available) {
                        slot++;
                        slot = wrap(slot, 32);
                    }
                } while (!available);
                slotTeams[i] = defaultSlotTeams[slot];
            }
        } else {
            for (int i = 0; i < 16; i++) {
                idx = i + 32;
                if (i == playerSlot) {
                    continue;
                }
                slotTeams[idx] = -1;
            }
            for (int i = 0; i < 16; i++) {
                if (i == playerSlot) {
                    continue;
                }
                slot = randomRange(0, 15);
                do {
                    available = true;
                    if (slot == playerSlot) {
                        available = false;
                    } else {
                        for (int j = 0; j < i; j++) {
                            if (slotTeams[j + 32] == defaultSlotTeams[slot + 32]) {
                                available = false;
                                break;
                            }
                        }
                    }

                    if (!available) {
                        slot++;
                        slot = wrap(slot, 16);
                    }
                } while (!available);
                slotTeams[i + 32] = defaultSlotTeams[slot + 32];
            }
        }
    }

    void resetSlotTeams() {
        // Restores all 48 entries in source order, undoing shuffleSlotTeams.
        for (int i = 0; i <= 47; i++) {
            slotTeams[i] = defaultSlotTeams[i];
        }
    }

    void drawSplash() {
        resetClip(screenGraphics);

        screenGraphics.setColor(164, 182, 196);
        screenGraphics.fillRect(0, 0, 176, 208);

        resetClip(screenGraphics);
        if(coverImage == null) {
            coverImage = SpriteSet.loadImage("splash.png");
        }
        screenGraphics.drawImage(coverImage, 0, 0, 0);
        
        if(bannerImage == null) {
            bannerImage = SpriteSet.loadImage("menu_title.png");
        }
        screenGraphics.drawImage(bannerImage, 6, 103, 0);
    }

    public void updateScreen() {
        Graphics graphics = screenGraphics;
        softKeyPressed = isKeyPressed(131072);
        backPressed = isKeyPressed(65536);
        firePressed = isKeyPressed(256);
        upPressed = isKeyPressed(1);
        downPressed = isKeyPressed(16);
        leftPressed = isKeyPressed(64);
        rightPressed = isKeyPressed(4);
        clearPressed = isKeyPressed(1024);
        if (!upPressed && !downPressed && !leftPressed && !rightPressed || menuState == 219 || menuState == 129) {
            if (firePressed && menuState != 219 && menuState != 129) {
                playSound(8);
            } else if (softKeyPressed && menuState != 219 && menuState != 129 && menuState != 169 && menuState != 8) {
                playSound(8);
            }
        } else {
            playSound(7);
        }
        if (redraw) {
            clearScreen();
        }
        switch (menuState) {
            case 0:
                {
                    if (redraw) {
                        drawBanner(graphics, messages[66], 51, 104, 169, -1, false);
                        redraw = false;
                    }
                    drawTitleBar();
                    resetClip(graphics);
                    graphics.setColor(66, 113, 148);
                    graphics.fillRect(5, 65, 166, 62);
                    graphics.fillRect(0, 132, 176, 56);
                    // The team table is pre-rendered once per screen into one or two 136x45 images,
                    // 24 entries per page, so later frames only blit them.
                    if (frameCount == 1) {
                        firstPageImage = Image.createImage(136, 45);
                        teamPageGraphics = firstPageImage.getGraphics();
                        renderTeamPage(0);
                        if (itemCount > 24) {
                            secondPageImage = Image.createImage(136, 45);
                            teamPageGraphics = secondPageImage.getGraphics();
                            renderTeamPage(24);
                        }
                        if (cursor >= 24) {
                            pageOffset = 24;
                        } else {
                            pageOffset = 0;
                        }
                    }
                    graphics.setClip(22, 140, 136, 45);
                    if (sliding) {
                        int step = -17;
                        if (slideLeft) {
                            step = -step;
                        }
                        if (pageOffset == 0) {
                            graphics.drawImage(secondPageImage, 22 + (frameCount - slideStart) * step, 140, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(firstPageImage, 22 - step * 10 + (frameCount - slideStart) * step, 140, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(firstPageImage, 22 + (frameCount - slideStart) * step, 140, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(secondPageImage, 22 - step * 10 + (frameCount - slideStart) * step, 140, Graphics.TOP | Graphics.LEFT);
                        }
                        if (frameCount - slideStart == 10) {
                            sliding = false;
                        }
                    } else if (pageOffset == 0) {
                        graphics.drawImage(firstPageImage, 22, 140, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(secondPageImage, 22, 140, Graphics.TOP | Graphics.LEFT);
                    }
                    if (itemCount - pageOffset > 16) {
                        visibleRows = 3;
                    } else {
                        visibleRows = (itemCount - pageOffset - 1) / 8 + 1;
                    }
                    // condition for blinking
                    if (screenFrames % 2 == 0) {
                        graphics.setColor(255, 242, 0);
                    } else {
                        graphics.setColor(255, 255, 255);
                    }
                    int cursorCellX = 21 + (cursor - pageOffset) % 8 * 17;
                    int cursorCellY = 139 + (cursor - pageOffset) / 8 * 15;
                    if (pickStage != 2) {
                        graphics.setClip(cursorCellX - 2, cursorCellY - 2, 18, 15);
                        graphics.drawRect(cursorCellX - 1, cursorCellY - 1, 16, 13);
                    }
                    if (itemCount > 24 && !sliding && pickStage < 2) {
                        arrowSprite.setFrame(6, 0);
                        arrowSprite.sprite.drawFrame(graphics, 10 - frameCount % 2, 165, false, false,
                                arrowSprite.frameIndex, 0);
                        arrowSprite.setFrame(5, 0);
                        arrowSprite.sprite.drawFrame(graphics, 166 + frameCount % 2, 165, false, false,
                                arrowSprite.frameIndex, 0);
                    }
                    if (tournamentMode == 0) {
                        drawFlagAndName(graphics, cursor, Competitor.names[0], 12, 70, true);
                    } else {
                        // In tournament mode the cursor indexes the slotTeams order for this
                        // competition, a block of 32 entries per cupIndex, rather than the team
                        // list itself.
                        drawFlagAndName(graphics, slotTeams[32 * cupIndex + cursor], Competitor.names[0], 12, 70, true);
                    }
                    drawStatsBox(14, 85, 12, 47);
                    drawRatings(graphics, 40, 85, 0, -1, true);
                    if (pickStage > 0) {
                        if (tournamentMode == 0) {
                            drawFlagAndName(graphics, matchTeams[0], Competitor.names[0], 12, 70, true);
                            drawFlagAndName(graphics, cursor, Competitor.names[1], 96, 70, true);
                        } else {
                            drawFlagAndName(graphics, slotTeams[32 * cupIndex + matchTeams[0]], Competitor.names[0], 12, 70, true);
                            drawFlagAndName(graphics, slotTeams[32 * cupIndex + cursor], Competitor.names[1], 96, 70, true);
                        }
                        drawStatsBox(98, 85, 96, 47);
                        drawRatings(graphics, 124, 85, 1, -1, true);
                    }
                    if (sliding) {
                        break;
                    }
                    drawLeftSoftKey(30);
                    drawRightSoftKey(178);
                    if (rightPressed | leftPressed | upPressed | downPressed && pickStage != 2) {
                        if (rightPressed) {
                            if (cursor % 8 != 7 && cursor != itemCount - 1) {
                                cursor++;
                            } else if (itemCount > 24) {
                                pageOffset = pageOffset == 0 ? 24 : 0;
                                cursor = pageOffset;
                                sliding = true;
                                slideStart = frameCount;
                                slideLeft = false;
                            }
                        } else if (leftPressed) {
                            if (cursor % 8 == 0) {
                                if (itemCount > 24) {
                                    pageOffset = pageOffset == 0 ? 24 : 0;
                                    cursor = pageOffset;
                                    sliding = true;
                                    slideStart = frameCount;
                                    slideLeft = true;
                                }
                            } else {
                                cursor--;
                            }
                        } else if (downPressed) {
                            if ((cursor - pageOffset) / 8 >= visibleRows - 1) {
                                cursor -= (visibleRows - 1) * 8;
                            } else if (cursor + 8 <= itemCount - 1) {
                                cursor += 8;
                            }
                        } else if (upPressed) {
                            if ((cursor - pageOffset) / 8 <= 0) {
                                if (cursor + (visibleRows - 1) * 8 <= itemCount - 1) {
                                    cursor += (visibleRows - 1) * 8;
                                }
                            } else {
                                cursor -= 8;
                            }
                        }
                        if (pickStage == 0) {
                            if (tournamentMode == 0) {
                                instance.loadSquadData(0, cursor);
                            } else {
                                instance.loadSquadData(0, slotTeams[32 * cupIndex + cursor]);
                            }
                            instance.loadSquadPlayers(0);
                            break;
                        }
                        if (tournamentMode == 0) {
                            instance.loadSquadData(1, cursor);
                        } else {
                            instance.loadSquadData(1, slotTeams[32 * cupIndex + cursor]);
                        }
                        instance.loadSquadPlayers(1);
                        break;
                    }
                    if (firePressed | softKeyPressed) {
                        if (pickStage == 0 && tournamentMode == 1) {
                            playerSlot = (byte) cursor;
                            matchTeams[0] = cursor;
                            playerGroup = (byte) (playerSlot / 4);
                            setState(169);
                            if (randomDrawOption == 1) {
                                shuffleSlotTeams();
                                break;
                            }
                            resetSlotTeams();
                            break;
                        }
                        if (pickStage == 0) {
                            matchTeams[0] = cursor;
                            pickStage++;
                            if (matchTeams[0] == pageOffset) {
                                cursor = pageOffset + 1;
                            } else {
                                cursor = pageOffset;
                            }
                            if (tournamentMode == 0) {
                                instance.loadSquadData(1, cursor);
                            } else {
                                instance.loadSquadData(1, slotTeams[32 * cupIndex + cursor]);
                            }
                            instance.loadSquadPlayers(1);
                            break;
                        }
                        if (pickStage == 1) {
                            matchTeams[1] = cursor;
                            pickStage++;
                            break;
                        }
                        if (matchTeams[0] == matchTeams[1]) {
                            awayKit = 1;
                            kitPair = 1;
                        }
                        SpriteSet.layoutSquads();
                        renderNameLists();
                        resetMatch();
                        setState(1);
                        break;
                    }
                    if (backPressed) {
                        setState(2);
                        break;
                    }
                    if (clearPressed) {
                        if (pickStage > 1) {
                            pickStage--;
                            break;
                        }
                        if (pickStage == 1) {
                            pickStage--;
                            cursor = matchTeams[0];
                            if (pageOffset == 0 && cursor >= 24 || pageOffset == 24 && cursor < 24) {
                                pageOffset = pageOffset == 0 ? 24 : 0;
                                sliding = true;
                                slideStart = frameCount;
                                slideLeft = true;
                            }
                            break;
                        }
                        if (pickStage == 0) {
                            if (pageOffset == 0) {
                                cursor = 0;
                            } else {
                                cursor = 24;
                            }
                            if (tournamentMode == 0) {
                                instance.loadSquadData(0, cursor);
                            } else {
                                instance.loadSquadData(0, slotTeams[32 * cupIndex + cursor]);
                            }
                            instance.loadSquadPlayers(0);
                        }
                    }
                    break;
                }
            // Kit selection screen: left and right cycle kitPair through four combinations, one
            // bit per side.
            case 1:
                if (redraw) {
                    drawBanner(graphics, messages[84], 51, 104, 169, -1, false);
                    if (tournamentMode == 0) {
                        drawLeftSoftKey(30);
                    }
                    drawRightSoftKey(178);
                    redraw = false;
                }
                drawTitleBar();
                resetClip(graphics);
                graphics.setColor(66, 113, 148);
                graphics.fillRect(0, 90, 176, 50);
                graphics.fillRect(0, 145, 176, 20);
                for (int side = 0; side < 2; side++) {
                    if (tournamentMode == 0) {
                        drawFlag(graphics, 20 + side * 123, 110, matchTeams[side], true);
                    } else {
                        drawFlag(graphics, 20 + side * 123, 110, slotTeams[cupIndex * 32 + matchTeams[side]], true);
                    }
                }
                resetClip(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawString(messages[44 + homeKit], 55, 149, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(messages[44 + awayKit], 121, 149, Graphics.TOP | Graphics.HCENTER);
                arrowSprite.setFrame(6, 0);
                arrowSprite.sprite.drawFrame(graphics, 10 - frameCount % 2, 158, false, false,
                        arrowSprite.frameIndex, 0);
                arrowSprite.setFrame(5, 0);
                arrowSprite.sprite.drawFrame(graphics, 164 - frameCount % 2, 158, false, false,
                        arrowSprite.frameIndex, 0);
                resetClip(graphics);
                for (int side = 0; side < 2; side++) {
                    graphics.setColor(20, 42, 107);
                    graphics.fillArc(43 + side * 76, 123, 14, 6, 0, 360);
                    Fighter fighter = side == 0 ? homePlayers[1] : awayPlayers[1];
                    fighter.stats = Fighter.presets[side][1];
                    fighter.setFlip(false);
                    fighter.actionCount++;
                    fighter.runState = 1;
                    fighter.framesPerStep = 4;
                    fighter.setAction(1);
                    fighter.sprite.drawFrame(graphics, 50 + side * 76, 125, fighter.flips[0],
                            fighter.flips[1], fighter.frameIndex, fighter.stats[5]);
                }
                if (firePressed | softKeyPressed) {
                    if (tournamentMode == 0) {
                        setState(3);
                    } else if (cupRound == 0) {
                        setState(3);
                    } else {
                        setScreen(22);
                    }
                    loadFormation(0, homeFormation);
                    loadFormation(1, awayFormation);
                    break;
                }
                if (backPressed) {
                    if (tournamentMode == 0) {
                        setState(0);
                        pickStage = 2;
                    }
                    break;
                }
                if (rightPressed | leftPressed) {
                    if (leftPressed) {
                        // kitPair 0 to 3 splits into homeKit = kitPair / 2 for the first
                        // side and awayKit = kitPair % 2 for the second.
                        kitPair = wrap(--kitPair, 4);
                    } else {
                        kitPair = wrap(++kitPair, 4);
                    }
                    homeKit = kitPair / 2;
                    awayKit = kitPair % 2;
                    SpriteSet.layoutSquads();
                }
                break;
            // Match options screen: duration, match day, and a third option that depends on
            // tournamentMode.
            case 2:
                {
                    drawBanner(graphics, messages[86], 51, 104, 169, -1, false);
                    drawTitleBar();
                    drawLeftSoftKey(30);
                    drawRightSoftKey(29);
                    resetClip(graphics);
                    graphics.setColor(66, 113, 148);
                    graphics.fillRect(0, 84, 176, 60);
                    resetClip(graphics);
                    graphics.setColor(255, 255, 255);
                    for (int row = 0; row < 2; row++) {
                        graphics.drawString(messages[16 + row], 20, 91 + 17 * row, 0);
                    }
                    // durationOption 0, 1 and 2 map to 3, 6 and 10 minutes.
                    baseDuration = durationOption < 2 ? 3 + durationOption * 3 : 10;
                    graphics.drawString("" + baseDuration, 127, 91, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(messages[38 + difficultyOption], 127, 108, Graphics.TOP | Graphics.HCENTER);
                    if (tournamentMode == 0) {
                        graphics.drawString(messages[18], 20, 125, 0);
                        graphics.drawString(messages[46 + extraTimeOption], 127, 125, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString(messages[184], 20, 125, 0);
                        graphics.drawString(messages[189 + randomDrawOption], 127, 125, Graphics.TOP | Graphics.HCENTER);
                    }
                    for (int row = 0; row < 3; row++) {
                        int arrowShift = 0;
                        if (row == menuIndex) {
                            arrowShift = frameCount % 2;
                        }
                        arrowSprite.setFrame(6, 0);
                        arrowSprite.sprite.drawFrame(graphics, 85 - arrowShift, 100 + row * 17, false, false,
                                arrowSprite.frameIndex, 0);
                        arrowSprite.setFrame(5, 0);
                        arrowSprite.sprite.drawFrame(graphics, 170 + arrowShift, 100 + row * 17, false, false,
                                arrowSprite.frameIndex, 0);
                    }
                    ball.setFlip(false);
                    ball.sprite.drawFrame(graphics, 10, 99 + menuIndex * 17, false, false, ball.frameIndex, 0);
                    if (downPressed) {
                        menuIndex = wrap(++menuIndex, 3);
                        break;
                    }
                    if (upPressed) {
                        menuIndex = wrap(--menuIndex, 3);
                        break;
                    }
                    if (!rightPressed && !leftPressed) {
                        if (!softKeyPressed && !firePressed) {
                            if (backPressed) {
                                setState(4);
                            }
                            break;
                        }
                        instance.durationMinutes = baseDuration;
                        instance.extraTimeAllowed = extraTimeOption == 0;
                        instance.matchDifficulty = difficultyOption;
                        pickStage = 0;
                        cursor = 0;
                        if (tournamentMode == 0) {
                            setState(0);
                            instance.loadSquadData(0, cursor);
                        } else if (tournamentMode == 1) {
                            // Group tables are seeded with teamStrengths data for each slotTeams team: 32
                            // teams when cupIndex is 0, 16 when it is 1.
                            for (int slot = 0; slot < 32 / (1 + cupIndex); slot++) {
                                teamStats[slot][0] = teamStrengths[slotTeams[cupIndex * 32 + slot]];
                            }
                            instance.loadSquadData(0, slotTeams[32 * cupIndex + cursor]);
                            // qualifierCount and itemCount are halved for cupIndex 1: 16 and 32 teams
                            // for cupIndex 0, 8 and 16 for cupIndex 1.
                            qualifierCount = (byte) (16 / (1 + cupIndex));
                            setState(0);
                            itemCount = 16 * (2 - cupIndex);
                        }
                        instance.loadSquadPlayers(0);
                        break;
                    }
                    int delta;
                    if (rightPressed) {
                        delta = 1;
                    } else {
                        delta = -1;
                    }
                    switch (menuIndex) {
                        case 0:
                            durationOption = wrap(durationOption + delta, 3);
                            break;
                        case 1:
                            difficultyOption = wrap(difficultyOption + delta, 3);
                            break;
                        case 2:
                            if (tournamentMode == 0) {
                                extraTimeOption = 1 - extraTimeOption;
                                if (dirty) {
                                    extraTimeOption = 1;
                                }
                                break;
                            }
                            randomDrawOption = 1 - randomDrawOption;
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 3:
                {
                    if (redraw) {
                        drawBanner(graphics, messages[67], 66, 146, 214, -1, false);
                        resetClip(graphics);
                        graphics.setColor(66, 113, 148);
                        graphics.fillRect(5, 65, 80, 122);
                        graphics.fillRect(90, 65, 84, 122);
                        if (tournamentMode == 0) {
                            drawFlagAndName(graphics, matchTeams[0], Competitor.names[0], 100, 66, true);
                        } else {
                            drawFlagAndName(graphics, slotTeams[32 * cupIndex + matchTeams[0]], Competitor.names[0], 100, 66, true);
                        }
                        resetClip(graphics);
                        int x = 93;
                        int y = 81;
                        int w = 63;
                        resetClip(graphics);
                        graphics.setColor(16, 65, 115);
                        graphics.fillRect(90, y + 9 * highlightIndex, 84, 9);
                        // team lineup
                        for (int row = 0; row < 11; row++) {
                            drawText(graphics, Fighter.names[0][row], x + w / 2, y + 2 + row * 9, true);
                            if (row == 0) {
                                drawText(graphics, "GK", x + w + 2, y + 2 + row * 9, false);
                            } else {
                                drawText(graphics, positionLabel((byte) formations[0][row][8]), x + w + 2, y + 2 + row * 9, false);
                            }
                        }
                        drawFormation(graphics, 9, 68, 71, 35, false);
                        drawText(graphics, formationName, 35, 105, false);
                        resetClip(graphics);
                        drawStatsBox(12, 145, 10, 20);
                        drawRatings(graphics, 30, 145, 0, highlightIndex, true);
                        drawText(graphics, Fighter.names[0][highlightIndex], 59, 131, true);
                        if (tournamentMode == 0 || inGame) {
                            drawLeftSoftKey(30);
                        }
                        if (!inGame) {
                            drawRightSoftKey(29);
                        }
                        redraw = false;
                    }
                    drawTitleBar();
                    resetClip(graphics);
                    graphics.setColor(66, 113, 148);
                    graphics.fillRect(8, 109, 24, 34);
                    resetClip(graphics);
                    graphics.setColor(20, 42, 107);
                    graphics.fillArc(13, 134, 14, 6, 0, 360);
                    previewFighter.stats = Fighter.presets[0][highlightIndex];
                    previewFighter.setFlip(false);
                    previewFighter.actionCount++;
                    previewFighter.runState = 1;
                    previewFighter.framesPerStep = 4;
                    previewFighter.setAction(1);
                    // the goalkeeper uses his own kit palette
                    short palette;
                    if (highlightIndex == 0) {
                        palette = SpriteSet.homeKeeperSlot;
                    } else {
                        palette = previewFighter.stats[5];
                    }
                    previewFighter.sprite.drawFrame(graphics, 20, 136, previewFighter.flips[0],
                            previewFighter.flips[1], previewFighter.frameIndex, palette);
                    if (firePressed | softKeyPressed) {
                        if (!inGame) {
                            setScreen(22);
                        }
                        break;
                    }
                    if (upPressed) {
                        redraw = true;
                        highlightIndex = wrap(--highlightIndex, 11);
                        break;
                    }
                    if (downPressed) {
                        redraw = true;
                        highlightIndex = wrap(++highlightIndex, 11);
                        break;
                    }
                    if (backPressed) {
                        if (inGame) {
                            setState(139);
                            SpriteSet.layoutSquads();
                            homePlayers[1].stats = Fighter.presets[0][1];
                            break;
                        }
                        if (tournamentMode == 0) {
                            setState(1);
                        }
                    }
                    break;
                }
            case 4:
                {
                    resetClip(graphics);
                    if (frameCount == 1) {
                        graphics.setColor(164, 182, 196);
                        graphics.fillRect(0, 59, 176, 149);
                        footerSprite.setFrame(0, 0);
                        footerSprite.sprite.drawFrame(graphics, 88, 150, false, false,
                                footerSprite.frameIndex, 0);
                        resetClip(graphics);
                        graphics.setColor(0, 42, 122);
                        graphics.fillRect(0, 0, 176, 59);
                        graphics.drawImage(bannerImage, 3, 0, 0);
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 59, 176, 3);
                        redraw = false;
                    }
                    // Menu
                    titleIndex = menuState % 10;
                    if (titleIndex < 9) {
                        drawTicker(59, messages[68 + titleIndex]);
                        resetClip(graphics);
                    } else {
                        drawTicker(59, "");
                    }
                    // Paint menu rectangle
                    graphics.setColor(0, 0, 49);
                    graphics.fillRect(0, 192, 176, 16);
                    drawRightSoftKey(178);
                    if (extendedMenu) {
                        menuItems = new String[7];
                        System.arraycopy(messages, 9, menuItems, 0, 7);
                        drawMenu(menuItems, 80);
                        if (downPressed) {
                            menuIndex = wrap(++menuIndex, 7);
                            break;
                        }
                        if (upPressed) {
                            menuIndex = wrap(--menuIndex, 7);
                            break;
                        }
                        if (firePressed | softKeyPressed) {
                            dirty = false;
                            lastChoice = menuIndex;
                            switch (menuIndex) {
                                case 0:
                                case 1:
                                    tournamentMode = 0;
                                    itemCount = 38;
                                    if (menuIndex == 1) {
                                        dirty = true;
                                    }
                                    setState(2);
                                    break;
                                case 2:
                                    tournamentMode = 1;
                                    cupIndex = 0;
                                    setState(5);
                                    break;
                                case 3:
                                    tournamentMode = 1;
                                    cupIndex = 1;
                                    setState(5);
                                    break;
                                case 4:
                                    setState(8);
                                    break;
                                case 5:
                                    setState(129);
                                    scrollY = 175;
                                    break;
                                case 6:
                                    exitGame();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    menuItems = new String[6];
                    System.arraycopy(messages, 9, menuItems, 0, 6);
                    // skip the second entry of the full menu
                    int nextItem = 0;
                    for (int i = 0; i < 7; i++) {
                        if (i != 1) {
                            menuItems[nextItem] = messages[9 + i];
                            nextItem++;
                        }
                    }
                    drawMenu(menuItems, 80);
                    if (downPressed) {
                        menuIndex = wrap(++menuIndex, 6);
                        break;
                    }
                    if (upPressed) {
                        menuIndex = wrap(--menuIndex, 6);
                        break;
                    }
                    if (firePressed | softKeyPressed) {
                        dirty = false;
                        lastChoice = menuIndex;
                        switch (menuIndex) {
                            case 0:
                                tournamentMode = 0;
                                itemCount = 38;
                                setState(2);
                                break;
                            case 1:
                                tournamentMode = 1;
                                cupIndex = 0;
                                setState(5);
                                break;
                            case 2:
                                tournamentMode = 1;
                                cupIndex = 1;
                                setState(5);
                                break;
                            case 3:
                                setState(8);
                                break;
                            case 4:
                                setState(129);
                                scrollY = 175;
                                break;
                            case 5:
                                exitGame();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            // Tournament entry: menu item 0 starts a new tournament, item 1 continues the saved
            // one. The progress bar shows cupRound out of 7 rounds.
            case 5:
                if (frameCount == 1) {
                    menuItems = new String[2];
                    System.arraycopy(messages, 48, menuItems, 0, 2);
                }
                if (redraw) {
                    if (cupIndex == 0) {
                        drawBanner(graphics, messages[11], 51, 104, 169, -1, true);
                    } else {
                        drawBanner(graphics, messages[12], 51, 104, 169, -1, false);
                    }
                    drawBox(10, 120, 153, 50);
                    if (menuIndex == 0) {
                        resetClip(graphics);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(messages[182], 88, 139, Graphics.TOP | Graphics.HCENTER);
                    } else if (cupRound == 0) {
                        resetClip(graphics);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(messages[183], 88, 139, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        drawFlag(graphics, 32, 134, slotTeams[32 * cupIndex + playerSlot], true);
                        drawText(graphics, Competitor.names[0], 62, 137, false);
                        headerSprite.setFrame(0 + cupIndex * 3, 0);
                        headerSprite.sprite.drawFrame(graphics, 133, 157, false, false, headerSprite.frameIndex, 0);
                        resetClip(graphics);
                        graphics.setColor(66, 113, 148);
                        graphics.fillRect(32, 151, 90, 6);
                        resetClip(graphics);
                        graphics.setColor(244, 254, 36);
                        graphics.fillRect(34, 151, 86 * cupRound / 7, 6);
                    }
                    drawLeftSoftKey(30);
                    drawRightSoftKey(178);
                    redraw = false;
                }
                drawMenu(menuItems, 70);
                drawTitleBar();
                if (upPressed | downPressed) {
                    menuIndex = 1 - menuIndex;
                    redraw = true;
                    break;
                }
                if (firePressed | softKeyPressed) {
                    if (menuIndex == 0) {
                        setState(2);
                        resetTeams();
                        resetSlotTeams();
                        break;
                    }
                    // The restored rows become the match settings, as the options screen's confirm does.
                    baseDuration = durationOption < 2 ? 3 + durationOption * 3 : 10;
                    durationMinutes = baseDuration;
                    matchDifficulty = difficultyOption;
                    if (cupRound > 0) {
                        setState(179);
                    }
                    resetHalf();
                    break;
                }
                if (backPressed) {
                    setState(4);
                }
                break;
            case 6:
                drawBanner(graphics, messages[85], 51, 104, 169, -1, true);
                drawTitleBar();
                drawRightSoftKey(178);
                drawLeftSoftKey(26);
                // Rounds 0 to 2 are group matchdays and show the group tables; from round 3 on,
                // the knockout board is shown and scrolled.
                if (cupRound < 3) {
                    arrowSprite.setFrame(6, 0);
                    arrowSprite.sprite.drawFrame(graphics, 30 - frameCount % 2, 86, false, false,
                            arrowSprite.frameIndex, 0);
                    arrowSprite.setFrame(5, 0);
                    arrowSprite.sprite.drawFrame(graphics, 142 + frameCount % 2, 86, false, false,
                            arrowSprite.frameIndex, 0);
                    drawStandings();
                    byte[] points = new byte[4];
                    byte[] goalDiff = new byte[4];
                    for (int index = 0; index < 4; index++) {
                        points[index] = teamStats[pageIndex * 4 + index][1];
                        goalDiff[index] = teamStats[pageIndex * 4 + index][5];
                    }
                    byte[] order = {0, 1, 2, 3};
                    // sort the group by points, then by goal difference
                    for (int index = 0; index < 4; index++) {
                        for (int laterIndex = index + 1; laterIndex < 4; laterIndex++) {
                            if (points[index] < points[laterIndex]
                                    || points[index] == points[laterIndex] && goalDiff[index] < goalDiff[laterIndex]) {
                                byte tmpPoints = points[index];
                                points[index] = points[laterIndex];
                                points[laterIndex] = tmpPoints;
                                byte tmpOrder = order[index];
                                order[index] = order[laterIndex];
                                order[laterIndex] = tmpOrder;
                                byte tmpDiff = goalDiff[index];
                                goalDiff[index] = goalDiff[laterIndex];
                                goalDiff[laterIndex] = tmpDiff;
                            }
                        }
                    }
                    for (int rank = 0; rank < 4; rank++) {
                        if (pageIndex * 4 + order[rank] != playerSlot || frameCount % 10 < 5) {
                            drawFlag(graphics, 23, 129 + rank * 12, slotTeams[32 * cupIndex + pageIndex * 4 + order[rank]], true);
                        }
                        drawText(graphics, "" + teamStats[pageIndex * 4 + order[rank]][1], 66,
                                115 + 12 * (rank + 1) + 4, false);
                        drawText(graphics, "" + (rank + 1), 48, 115 + 12 * (rank + 1) + 4, false);
                        drawText(graphics, "" + teamStats[pageIndex * 4 + order[rank]][2], 84,
                                115 + 12 * (rank + 1) + 4, false);
                        drawText(graphics, "" + teamStats[pageIndex * 4 + order[rank]][4], 102,
                                115 + 12 * (rank + 1) + 4, false);
                        drawText(graphics, "" + teamStats[pageIndex * 4 + order[rank]][3], 120,
                                115 + 12 * (rank + 1) + 4, false);
                        drawText(graphics, "" + teamStats[pageIndex * 4 + order[rank]][5], 138,
                                115 + 12 * (rank + 1) + 4, false);
                    }
                    resetClip(graphics);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(messages[184] + (char) (65 + pageIndex), 88, 77, Graphics.TOP | Graphics.HCENTER);
                    if (leftPressed) {
                        // There are 8 groups of four when cupIndex is 0 and 4 groups when it is
                        // 1.
                        pageIndex = (byte) wrap(--pageIndex, 8 / (1 + cupIndex));
                    } else if (rightPressed) {
                        pageIndex = (byte) wrap(++pageIndex, 8 / (1 + cupIndex));
                    }
                } else {
                    graphics.setClip(5, 70, 166, 124);
                    drawBracket();
                    if (!leftPressed && !isKeyHeld(64)) {
                        if (rightPressed || isKeyHeld(4)) {
                            scrollSpeed = -12;
                        }
                    } else {
                        scrollSpeed = 12;
                    }
                }
                originX += scrollSpeed;
                if (originX > 5) {
                    originX = 5;
                } else if (originX < -75) {
                    originX = -75;
                }
                if (firePressed | softKeyPressed) {
                    setState(7);
                    buildSchedule();
                    scrollY = 130;
                    break;
                }
                if (backPressed) {
                    setState(4);
                }
                break;
            case 7:
                if (textFont == null) {
                    textFont = images[3];
                }
                if (redraw) {
                    if (cupRound == 6) {
                        drawBanner(graphics, messages[176].substring(0, 10), 51, 104, 169, -1, false);
                    } else {
                        drawBanner(graphics, messages[176], 51, 104, 169, -1, false);
                    }
                    redraw = false;
                }
                drawTitleBar();
                drawRightSoftKey(178);
                fixtureCount = 0;
                drawBox(20, 75, 136, 100);
                while (fixtureCount < 16 && schedule[fixtureCount * 4] != -1) {
                    fixtureCount++;
                }
                rowY = scrollY;
                // scrolling list of fixtures
                for (int fixture = 0; fixture < fixtureCount && frameCount >= 4; fixture++) {
                    // During the group stage a header is drawn before every second fixture.
                    // textFont is clipped to a 5x6 window so that it shows one 6-pixel strip per
                    // group.
                    if (fixture % 2 == 0 && cupRound <= 2) {
                        rowY += 36;
                        if (rowY + 3 > 100 && rowY + 3 < 160) {
                            drawText(graphics, messages[184], 67, rowY + 3, false);
                            graphics.setClip(103, rowY + 3, 5, 6);
                            graphics.drawImage(textFont, 103, rowY - 6 * (10 + fixture / 2) + 3, 0);
                        }
                    }
                    rowY += 18;
                    if (rowY + 3 > 90 && rowY + 3 < 157) {
                        if (schedule[fixture * 4] != matchTeams[0] || frameCount % 10 < 5) {
                            drawFlag(graphics, 40, rowY, slotTeams[32 * cupIndex + schedule[fixture * 4]], false);
                        }
                        if (schedule[fixture * 4 + 1] != matchTeams[0] || frameCount % 10 < 5) {
                            drawFlag(graphics, 123, rowY, slotTeams[32 * cupIndex + schedule[fixture * 4 + 1]], false);
                        }
                        drawText(graphics, teamCodes[slotTeams[32 * cupIndex + schedule[fixture * 4]]], 60, rowY + 3, false);
                        drawText(graphics, teamCodes[slotTeams[32 * cupIndex + schedule[fixture * 4 + 1]]], 103, rowY + 3, false);
                    }
                }
                scrollY--;
                if (scrollY + fixtureCount * 4 * 18 / 2 < 100) {
                    scrollY = 130;
                }
                drawRightSoftKey(178);
                if (firePressed | softKeyPressed) {
                    setState(189);
                }
                break;
            case 8:
                {
                    drawBanner(graphics, messages[13], 51, 104, 169, -1, true);
                    drawTitleBar();
                    if (menuIndex > 1) {
                        drawRightSoftKey(178);
                    }
                    drawLeftSoftKey(30);
                    resetClip(graphics);
                    graphics.setColor(66, 113, 148);
                    graphics.fillRect(0, 94, 176, 60);
                    resetClip(graphics);
                    graphics.setColor(255, 255, 255);
                    for (int row = 0; row < 3; row++) {
                        graphics.drawString(messages[31 + row], 27, 101 + row * 17, Graphics.LEFT | Graphics.TOP);
                    }
                    ball.setFlip(false);
                    ball.sprite.drawFrame(graphics, 10, 109 + menuIndex * 17, false, false, ball.frameIndex, 0);
                    for (int row = 0; row < 2; row++) {
                        int arrowShift = 0;
                        if (row == menuIndex) {
                            arrowShift = frameCount % 2;
                        }
                        arrowSprite.setFrame(6, 0);
                        arrowSprite.sprite.drawFrame(graphics, 90 - arrowShift, 110 + row * 17, false, false,
                                arrowSprite.frameIndex, 0);
                        arrowSprite.setFrame(5, 0);
                        arrowSprite.sprite.drawFrame(graphics, 165 + arrowShift, 110 + row * 17, false, false,
                                arrowSprite.frameIndex, 0);
                    }
                    resetClip(graphics);
                    graphics.drawString(messages[46 + soundSetting], 127, 101, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(messages[177] + (keyLayout + 1), 127, 118, Graphics.TOP | Graphics.HCENTER);
                    if (downPressed) {
                        menuIndex = wrap(++menuIndex, 3);
                    } else if (upPressed) {
                        menuIndex = wrap(--menuIndex, 3);
                    } else if (rightPressed || leftPressed || firePressed) {
                        switch (menuIndex) {
                            case 0:
                                soundSetting = 1 - soundSetting;
                                if (soundSetting == 1) {
                                    stopCurrent();
                                }
                                break;
                            case 1:
                                keyLayout = 1 - keyLayout;
                                break;
                            default:
                                break;
                        }
                    }
                    // Only confirming on entry 2 opens the credits. Otherwise back saves the
                    // settings and applies keyLayout to the Fighter flags before leaving.
                    if (!firePressed && !softKeyPressed || menuIndex != 2) {
                        if (backPressed) {
                            persistSettings(true);
                            Fighter.alternateKeys = keyLayout == 1;
                            // keyLayout only toggles between 0 and 1 here, so Fighter.fastMode is set
                            // from this screen only if keyLayout already held 2.
                            Fighter.fastMode = keyLayout == 2;
                            if (inGame) {
                                setState(139);
                                menuIndex = 0;
                                break;
                            }
                            setState(4);
                        }
                        break;
                    }
                    // help
                    setState(219);
                    scrollY = 175;
                    break;
                }
            case 26:
                if (frameCount == 0) {
                    menuItems = new String[2];
                    menuItems[0] = messages[27 + tournamentMode];
                    menuItems[1] = messages[26];
                    if (records[1] < teams[0].score) {
                        records[1] = teams[0].score;
                        newRecord = true;
                    }
                    if (teams[0].score > teams[1].score) {
                        records[2]++;
                    } else {
                        records[2] = 0;
                    }
                }
                if (redraw) {
                    drawBanner(graphics, messages[88], 51, 104, 169, -1, true);
                    redraw = false;
                }
                drawTitleBar();
                drawBox(20, 75, 136, 60);
                if (tournamentMode == 0) {
                    drawFlag(graphics, 50, 90, matchTeams[0], true);
                    drawFlag(graphics, 113, 90, matchTeams[1], true);
                } else {
                    drawFlag(graphics, 50, 90, slotTeams[32 * cupIndex + matchTeams[0]], true);
                    drawFlag(graphics, 113, 90, slotTeams[32 * cupIndex + matchTeams[1]], true);
                }
                resetClip(graphics);
                graphics.setColor(16777215);
                graphics.drawString("" + instance.teams[0].score, 56, 105, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("" + instance.teams[1].score, 120, 105, Graphics.HCENTER | Graphics.TOP);
                drawRightSoftKey(178);
                drawMenu(menuItems, 150);
                if (upPressed | downPressed) {
                    menuIndex = 1 - menuIndex;
                }
                if (firePressed | softKeyPressed) {
                    if (tournamentMode == 1) {
                        if (teams[0].score > teams[1].score) {
                            resultCode = 3;
                        } else if (teams[0].score == teams[1].score) {
                            resultCode = 2;
                        } else {
                            resultCode = 1;
                        }
                        teamStats[playerSlot][5] += teams[0].score - teams[1].score;
                        teamStats[opponentIndex][5] += teams[1].score - teams[0].score;
                        simulateRound();
                        // After the third group matchday, cupIndex 1 skips one knockout round
                        // because it has half as many teams.
                        if (cupRound == 2) {
                            cupRound += cupIndex;
                        }
                        cupRound++;
                        firstHalf = true;
                        gameClock = 0L;
                        // Progress is saved only while the tournament is still running, that is
                        // below cupRound 7.
                        if (cupRound < 7) {
                            if (cupIndex == 0) {
                                persistWorldCup(true);
                            } else {
                                persistClubCup(true);
                            }
                        }
                    }
                    if (menuIndex == 0) {
                        if (tournamentMode == 1) {
                            setState(179);
                        } else {
                            firstHalf = true;
                            gameClock = 0L;
                            setScreen(22);
                        }
                    } else {
                        firstHalf = true;
                        setState(4);
                    }
                    durationMinutes = baseDuration;
                }
                break;
            case 27:
                if (textFont == null) {
                    textFont = images[3];
                }
                if (redraw) {
                    drawBanner(graphics, messages[87], 51, 104, 169, -1, true);
                    redraw = false;
                }
                drawTitleBar();
                drawRightSoftKey(29);
                fixtureCount = 0;
                drawBox(20, 75, 136, 100);
                while (fixtureCount < 16 && schedule[fixtureCount * 4] != -1) {
                    fixtureCount++;
                }
                rowY = scrollY;
                // scrolling list of results
                for (int fixture = 0; fixture < fixtureCount && frameCount >= 4; fixture++) {
                    // Group headers stay visible up to cupRound 3 here, one round longer than in the
                    // fixture list.
                    if (fixture % 2 == 0 && cupRound <= 3) {
                        rowY += 36;
                        if (rowY + 3 > 100 && rowY + 3 < 160) {
                            drawText(graphics, messages[184], 67, rowY + 3, false);
                            graphics.setClip(103, rowY + 3, 5, 6);
                            graphics.drawImage(textFont, 103, rowY - 6 * (10 + fixture / 2) + 3, 0);
                        }
                    }
                    rowY += 18;
                    if (rowY + 3 > 90 && rowY + 3 < 157) {
                        if (schedule[fixture * 4] != matchTeams[0] || frameCount % 10 < 5) {
                            drawFlag(graphics, 40, rowY, slotTeams[32 * cupIndex + schedule[fixture * 4]], false);
                        }
                        if (schedule[fixture * 4 + 1] != matchTeams[0] || frameCount % 10 < 5) {
                            drawFlag(graphics, 123, rowY, slotTeams[32 * cupIndex + schedule[fixture * 4 + 1]], false);
                        }
                        drawText(graphics, teamCodes[slotTeams[32 * cupIndex + schedule[fixture * 4]]], 58, rowY + 3, false);
                        drawText(graphics, teamCodes[slotTeams[32 * cupIndex + schedule[fixture * 4 + 1]]], 105, rowY + 3, false);
                        drawText(graphics, "" + schedule[fixture * 4 + 2], 81, rowY + 3, false);
                        drawText(graphics, "" + schedule[fixture * 4 + 3], 94, rowY + 3, false);
                    }
                }
                scrollY--;
                if (scrollY + fixtureCount * 4 * 18 / 2 < 100) {
                    scrollY = 130;
                }
                drawRightSoftKey(178);
                if (firePressed | softKeyPressed) {
                    if (cupRound == 3) {
                        setState(169);
                        break;
                    }
                    setState(6);
                }
                break;
            case 129: // Credits
                if (redraw) {
                    drawBanner(graphics, messages[14], 51, 104, 169, -1, true);
                    drawTitleBar();
                    drawLeftSoftKey(30);
                    redraw = false;
                }
                drawBox(10, 75, 156, 100);
                graphics.setClip(12, 77, 152, 96);
                graphics.setColor(255, 255, 255);
                for (int line = 0; line < 52; line++) {
                    if (line != 3) {
                        int row = line > 3 ? line - 1 : line;
                        graphics.drawString(messages[93 + line], 88, scrollY + row * 15, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                scrollY--;
                if (scrollY + 780 < 70) {
                    scrollY = 175;
                }
                if (backPressed) {
                    setState(4);
                }
                break;
            case 139: // Pause menu
                drawBanner(graphics, messages[83], 0, 0, 0, 1, true);
                drawTitleBar();
                drawRightSoftKey(178);
                drawLeftSoftKey(30);
                if (redraw) {
                    instance.drawCamera(graphics, cameraX, cameraY);
                    drawActors(graphics);
                    graphics.setColor(0, 0, 49);
                    graphics.fillRect(0, 192, 176, 16);
                    resetClip(graphics);
                    // darken the paused game with a checkerboard of black squares
                    for (int column = 0; column < 88; column++) {
                        for (int row = 0; row < 66; row++) {
                            // Because 176 * row is even, this reduces to column % 2 == row % 2, which
                            // fills alternating 2x2 squares over the play area.
                            if ((176 * row + column) % 2 == row % 2) {
                                graphics.setColor(0, 0, 0);
                                graphics.fillRect(column * 2, 61 + row * 2, 2, 2);
                            }
                        }
                    }
                    redraw = false;
                }
                menuItems = new String[5];
                System.arraycopy(messages, 34, menuItems, 0, 4);
                menuItems[4] = messages[15];
                drawMenu(menuItems, 80);
                if (downPressed) {
                    menuIndex = wrap(++menuIndex, 5);
                    break;
                }
                if (upPressed) {
                    menuIndex = wrap(--menuIndex, 5);
                    break;
                }
                if (backPressed) {
                    setScreen(30);
                    inGame = false;
                    break;
                }
                if (firePressed | softKeyPressed) {
                    switch (menuIndex) {
                        case 0:
                            setScreen(30);
                            inGame = false;
                            break;
                        case 1:
                            setState(3); // Squad
                            break;
                        case 2:
                            setState(8); // Settings
                            break;
                        case 3:
                            setState(199);
                            break;
                        case 4:
                            setState(239); // Exit
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 169:
                {
                    resetClip(graphics);
                    // The header frame switches when cupRound reaches 7, because cupRound / 7 becomes 1
                    // there.
                    headerSprite.setFrame(2 + cupIndex * 3 - cupRound / 7, 0);
                    headerSprite.sprite.drawFrame(graphics, 88, 150, false, false, headerSprite.frameIndex, 0);
                    String s;
                    if (cupIndex == 0) {
                        s = messages[181];
                    } else {
                        s = messages[12];
                    }
                    if (cupRound != 7) {
                        drawSpaced(s, slideX, 70, false, 0);
                    }
                    slideX -= 2;
                    if (slideX + s.length() * 17 < 0) {
                        slideX = 176;
                    }
                    if (cupRound == 3) {
                        drawSmallText(messages[180], 88, 120, 1, 255, 255, 0);
                    } else if (cupRound == 7) {
                        drawSmallText(messages[180], 88, 160, 1, 255, 255, 0);
                    }
                    if (!firePressed && !softKeyPressed && !backPressed && slideX + s.length() * 17 >= 2) {
                        break;
                    }
                    if (cupRound == 7) {
                        setState(4);
                        cupRound = 0;
                        break;
                    }
                    if (cupRound == 3) {
                        setState(6);
                        break;
                    }
                    if (cupRound == 0) {
                        SpriteSet.layoutSquads();
                        renderNameLists();
                        resetMatch();
                        setState(179);
                    }
                    break;
                }
            case 179:
                pageIndex = (byte) (playerSlot / 4);
                if (cupRound > 2) {
                    extraTimeAllowed = true;
                } else {
                    extraTimeAllowed = false;
                }
                // pick the opponent for the current round
                if (cupRound == 0) {
                    if (playerSlot % 2 == 0) {
                        opponentIndex = (byte) (playerSlot + 1);
                    } else {
                        opponentIndex = (byte) (playerSlot - 1);
                    }
                } else if (cupRound == 1) {
                    if (playerSlot % 4 / 2 == 0) {
                        opponentIndex = (byte) (playerSlot + 2);
                    } else {
                        opponentIndex = (byte) (playerSlot - 2);
                    }
                } else if (cupRound == 2) {
                    opponentIndex = (byte) (playerGroup * 4 + 3 - playerSlot % 4);
                } else if (cupRound < 7) {
                    // Knockout round: a loss or an elimination ends the run. Otherwise the team is
                    // looked up in this round's slice of bracket, and the opponent is its neighbour
                    // in the same pair.
                    if (eliminated || resultCode == 1) {
                        setState(229);
                        break;
                    }
                    int bracketSlot;
                    // The round at cupRound d has 2^(7 - d) entries starting at roundOffsets[d - 3]. For
                    // example, cupRound 3 scans 16 slots.
                    for (bracketSlot = 0; bracketSlot < powersOfTwo[7 - cupRound] && bracket[roundOffsets[cupRound - 3] + bracketSlot] != playerSlot; bracketSlot++) {}
                    if (bracketSlot % 2 == 0) {
                        opponentIndex = bracket[roundOffsets[cupRound - 3] + bracketSlot + 1];
                    } else {
                        opponentIndex = bracket[roundOffsets[cupRound - 3] + bracketSlot - 1];
                    }
                } else if (cupRound == 7) {
                    if (resultCode == 1) {
                        setState(229);
                        break;
                    }
                    setState(169);
                    break;
                }
                matchTeams[1] = opponentIndex;
                instance.loadSquadData(1, slotTeams[32 * cupIndex + opponentIndex]);
                instance.loadSquadPlayers(1);
                SpriteSet.layoutSquads();
                renderNameLists();
                resetMatch();
                teams[0].score = 0;
                teams[1].score = 0;
                if (cupRound == 0) {
                    setState(6);
                    break;
                }
                setState(27);
                scrollY = 130;
                break;
            case 189:
                {
                    resetClip(graphics);
                    graphics.setColor(0, 0, 49);
                    graphics.fillRect(0, 0, 176, 202);
                    String s;
                    if (cupIndex == 0) {
                        s = messages[181];
                    } else {
                        s = messages[12];
                    }
                    drawSpaced(s, slideX, 40, false, 0);
                    slideX -= 2;
                    if (slideX + s.length() * 17 < 0) {
                        slideX = 176;
                    }
                    graphics.setColor(181, 195, 231);
                    resetClip(graphics);
                    if (cupRound < 3) {
                        graphics.drawString(messages[89], 88, 60, Graphics.TOP | Graphics.HCENTER);
                    } else if (cupRound < 6) {
                        // The round label is 1/2^(6 - cupRound): cupRound 3 gives 1/8, cupRound 4 gives 1/4
                        // and cupRound 5 gives 1/2. cupRound 6 uses the plain label.
                        graphics.drawString("1/" + intPower(2, 6 - cupRound) + " " + messages[90], 88, 60, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString(messages[90], 88, 60, Graphics.TOP | Graphics.HCENTER);
                    }
                    drawFlag(graphics, 45, 100, slotTeams[32 * cupIndex + matchTeams[0]], false);
                    drawFlag(graphics, 118, 100, slotTeams[32 * cupIndex + matchTeams[1]], false);
                    drawText(graphics, Competitor.names[0], 51, 120, true);
                    drawText(graphics, Competitor.names[1], 124, 120, true);
                    arrowSprite.setFrame(7, 0);
                    arrowSprite.sprite.drawFrame(graphics, 81, 110, false, false, arrowSprite.frameIndex, 0);
                    if (!rightPressed && !firePressed && slideX + messages[11 + cupIndex].length() * 17 >= 2) {
                        break;
                    }
                    setState(1);
                    break;
                }
            case 199:
                if (frameCount == 1) {
                    menuItems = new String[2];
                    System.arraycopy(messages, 46, menuItems, 0, 2);
                }
                if (redraw) {
                    instance.drawCamera(graphics, cameraX, cameraY);
                    drawActors(graphics);
                    drawBanner(graphics, messages[37], 0, 0, 0, 1, true);
                    drawTitleBar();
                    resetClip(graphics);
                    // darken the paused game with a checkerboard of black squares
                    for (int column = 0; column < 88; column++) {
                        for (int row = 0; row < 66; row++) {
                            if ((176 * row + column) % 2 == row % 2) {
                                graphics.setColor(0, 0, 0);
                                graphics.fillRect(column * 2, 61 + row * 2, 2, 2);
                            }
                        }
                    }
                    redraw = false;
                }
                drawRightSoftKey(178);
                drawLeftSoftKey(30);
                drawMenu(menuItems, 80);
                if (upPressed | downPressed) {
                    menuIndex = 1 - menuIndex;
                    break;
                }
                if (firePressed | softKeyPressed) {
                    if (menuIndex == 0) {
                        quitMatch();
                        resetMatchCounters();
                        setState(4); // Main menu
                        inGame = false;
                        break;
                    }
                    setState(139); // Back to Pause menu
                    break;
                }
                if (backPressed) {
                    setState(139); // Back to Pause menu
                }
                break;
            case 209: // Loading
                drawSplash();
                graphics.setColor(0, 17, 136);
                if (frameCount % 10 < 5 && frameCount > 15) {
                    graphics.drawString(messages[65], 88, 171, Graphics.TOP | Graphics.HCENTER);
                }
                if (hasKeysPressed() && frameCount > 15) {
                    setState(4); // Main Menu (first time)
                }
                break;
            case 219: // help
                if (redraw) {
                    drawBanner(graphics, messages[33], 51, 104, 169, -1, true);
                    drawLeftSoftKey(30);
                    redraw = false;
                }
                drawBox(10, 75, 156, 100);
                drawTitleBar();
                graphics.setClip(12, 77, 152, 96);
                graphics.setColor(255, 255, 255);
                for (int line = 0; line < 13; line++) {
                    // Which of the two 13-line help blocks is shown depends on
                    // GameFlags.enabled.
                    if (!GameFlags.enabled) {
                        graphics.drawString(messages[145 + line], 88, scrollY + line * 15, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString(messages[158 + line], 88, scrollY + line * 15, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                scrollY--;
                if (scrollY + 195 < 70) {
                    scrollY = 175;
                }
                if (backPressed) {
                    setState(8);
                }
                break;
            case 229:
                drawSpaced(messages[171], 88, 100, true, 0);
                if (frameCount > 50) {
                    setState(4);
                }
                break;
            case 239: // exit
                if (frameCount == 1) {
                    menuItems = new String[2];
                    System.arraycopy(messages, 46, menuItems, 0, 2);
                }
                if (redraw) {
                    instance.drawCamera(graphics, cameraX, cameraY);
                    drawActors(graphics);
                    drawBanner(graphics, messages[15], 0, 0, 0, 1, true);
                    drawTitleBar();
                    resetClip(graphics);
                    // darken the paused game with a checkerboard of black squares
                    for (int column = 0; column < 88; column++) {
                        for (int row = 0; row < 66; row++) {
                            if ((176 * row + column) % 2 == row % 2) {
                                graphics.setColor(0, 0, 0);
                                graphics.fillRect(column * 2, 61 + row * 2, 2, 2);
                            }
                        }
                    }
                    redraw = false;
                }
                drawRightSoftKey(178);
                drawLeftSoftKey(30);
                drawMenu(menuItems, 80);
                if (upPressed | downPressed) {
                    menuIndex = 1 - menuIndex;
                    break;
                }
                if (firePressed | softKeyPressed) {
                    if (menuIndex == 0) {
                        exitGame();
                        break;
                    }
                    setState(139); // Back to Pause menu
                    break;
                }
                if (backPressed) {
                    setState(139); // Back to Pause menu
                }
                break;
            default:
                break;
        }
    }

    void drawStandings()
    {
        resetClip(screenGraphics);
        screenGraphics.setColor(66, 113, 148);
        screenGraphics.fillRect(0, 73, 176, 20);
        screenGraphics.fillRect(20, 105, 136, 80);
        resetClip(screenGraphics);
        screenGraphics.setColor(247, 48, 0);
        screenGraphics.fillRect(40, 115, 114, 12);
        screenGraphics.setColor(255, 178, 161);
        screenGraphics.fillRect(40, 126, 114, 1);
        screenGraphics.setColor(207, 39, 0);
        screenGraphics.fillRect(40, 126, 114, 1);
        for (int i = 0; i < 4; ++i)
        {
            if (i % 2 == 0)
            {
                screenGraphics.setColor(16, 65, 115);
            }
            else
            {
                screenGraphics.setColor(66, 113, 148);
            }

            screenGraphics.fillRect(40, 127 + i * 12, 114, 12);
        }

        resetClip(screenGraphics);
        screenGraphics.setColor(0, 32, 99);

        for (int i = 0; i < 6; ++i)
        {
            screenGraphics.drawLine(40, 115 + i * 12, 154, 115 + i * 12);
        }

        for (int i = 0; i < 7; ++i)
        {
            if (i == 6)
            {
                screenGraphics.drawLine(40 + i * 18 + 6, 115, 40 + i * 18 + 6, 175);
            }
            else
            {
                screenGraphics.drawLine(40 + i * 18, 115, 40 + i * 18, 175);
            }
        }

        for (int i = 0; i < 6; ++i)
        {
            if (i == 5)
            {
                resetClip(screenGraphics);
                screenGraphics.setColor(255, 255, 255);
                screenGraphics.drawString(messages[20 + i], 40 + i * 18 + 7, 116, 0);
            }
            else
            {
                drawText(screenGraphics, messages[20 + i], 40 + i * 18 + 10, 120, true);
            }
        }
    }

    public void drawScoreboard(Graphics graphics)
    {
        if (digitSheet == null)
        {
            digitSheet = images[2];
        }

        leftEdge = 8;
        digitX[0] = leftEdge + 14;
        // Scores above 9 take two digits and the wide layout, as the drawing branch below.
        if (instance.teams[0].score < 10)
        {
            middleX = digitX[0] + 8;
        }
        else
        {
            middleX = digitX[0] + 16;
        }

        digitX[1] = middleX + 8;
        if (instance.teams[1].score < 10)
        {
            rightEdge = digitX[1] + 8;
        }
        else
        {
            rightEdge = digitX[1] + 16;
        }

        if (tournamentMode == 0)
        {
            drawFlag(graphics, leftEdge, 4, matchTeams[0], false);
            drawFlag(graphics, rightEdge, 4, matchTeams[1], false);
        }
        else
        {
            drawFlag(graphics, leftEdge, 4, slotTeams[cupIndex * 32 + matchTeams[0]], false);
            drawFlag(graphics, rightEdge, 4, slotTeams[cupIndex * 32 + matchTeams[1]], false);
        }

        // Digits are stacked vertically in the sheet, 7 pixels apart
        for (int i = 0; i < 2; ++i)
        {
            if (instance.teams[i].score > 9)
            {
                graphics.setClip(digitX[i], 6, 7, 7);
                graphics.drawImage(digitSheet, digitX[i], 6 - instance.teams[i].score / 10 * 7, 0);
                graphics.setClip(digitX[i] + 8, 6, 7, 7);
                graphics.drawImage(digitSheet, digitX[i] + 8, 6 - instance.teams[i].score % 10 * 7, 0);
            }
            else
            {
                graphics.setClip(digitX[i], 6, 7, 7);
                graphics.drawImage(digitSheet, digitX[i], 6 - instance.teams[i].score * 7, 0);
            }
        }

        graphics.setClip(middleX + 1, 6, 7, 7);
        graphics.drawImage(digitSheet, middleX + 1, -71, 0);

        for (int i = 0; i < 2; ++i)
        {
            Fighter controlled = instance.teams[i].side == 0 ? homeControlled : awayControlled;
            graphics.setClip(1 + i * 119, 200, 55, 7);
            // Each bar image is 7-pixel rows, and the controlled player's rowIndex selects which row shows.
            graphics.drawImage(nameListImages[i], -1 + i * 119, 200 - controlled.rowIndex * 7, 0);
        }

        if (state != 10 && state != 36 && state != 40 && state != 14 && state != 25)
        {
            graphics.setClip(130, 5, 46, 7);
            if (!instance.timeUp)
            {
                if (extraTime)
                {
                    drawText(graphics, messages[18], 83, 6, false);
                }

                graphics.setClip(130, 5, 46, 7);

                for (int i = 0; i < clockDigits.length; ++i)
                {
                    graphics.drawImage(digitSheet, 130 + i * 8, 5 - clockDigits[i] * 7, 0);
                }
            }
            else
            {
                drawText(graphics, messages[188], 90, 6, false);
            }

        }
    }

    // Writes a short big-endian at the given offset
    static void putShort(byte[] bs, int offset, short value)
    {
        // Writes the low byte after the offset and the high byte at it, so 0x1234 is stored as
        // bytes 0x12, 0x34; readShort must read the same order.
        bs[offset + 1] = (byte) (value & 255);
        bs[offset] = (byte) (value >> 8 & 255);
    }

    /**
     * With save true, writes team, option and the four shorts to record 1; otherwise loads them,
     * or adds the current settingsRecord as record 1 when the store is empty. Any store error is printed
     * and swallowed, leaving the fields unchanged.
     */
    static void persistSettings(boolean save)
    {
        try
        {
            if (save)
            {
                store = RecordStore.openRecordStore("/soccer.sav", true);
                GameCanvas.settingsRecord[0] = (byte) soundSetting;
                GameCanvas.settingsRecord[1] = (byte) keyLayout;

                for (int i = 0; i < 4; ++i)
                {
                    GameCanvas.putShort(GameCanvas.settingsRecord, 2 + i * 2, GameCanvas.records[i]);
                }

                store.setRecord(1, GameCanvas.settingsRecord, 0, GameCanvas.settingsRecord.length);
            }
            else
            {
                store = RecordStore.openRecordStore("/soccer.sav", true);
                if (store.getNumRecords() <= 0)
                {
                    // Seeds record 1 from whatever settingsRecord holds, so later saves can use
                    // setRecord(1, ...).
                    store.addRecord(GameCanvas.settingsRecord, 0, GameCanvas.settingsRecord.length);
                }
                else
                {
                    store.getRecord(1, GameCanvas.settingsRecord, 0);
                    soundSetting = settingsRecord[0];
                    keyLayout = settingsRecord[1];

                    for (int i = 0; i < 4; ++i)
                    {
                        GameCanvas.records[i] = GameCanvas.readShort(GameCanvas.settingsRecord, 2 + i * 2);
                    }

                }

                Fighter.alternateKeys = keyLayout == 1;
                Fighter.fastMode = keyLayout == 2;
            }

            store.closeRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Record layout, 326 bytes: cupRound, playerSlot, 32 teams of 6 bytes at 2..193, bracket at
     * 194..225, schedule at 226..289, durationOption, difficultyOption, 32 slotTeams at 292..323, eliminated flag,
     * result code. unpackWorldCupState must use the same offsets.
     */
    void packWorldCupState()
    {
        GameCanvas.worldCupRecord[0] = cupRound;
        GameCanvas.worldCupRecord[1] = playerSlot;

        for (int i = 0; i < 32; ++i)
        {
            System.arraycopy(teamStats[i], 0, GameCanvas.worldCupRecord, 2 + i * 6, 6);
        }

        // 2 + 32 * 6 = 194, so the bracket starts right after the team rows.
        System.arraycopy(bracket, 0, worldCupRecord, 194, 32);
        System.arraycopy(schedule, 0, worldCupRecord, 226, 64);
        GameCanvas.worldCupRecord[290] = (byte) durationOption;
        GameCanvas.worldCupRecord[291] = (byte) difficultyOption;

        for (int i = 0; i < 32; ++i)
        {
            GameCanvas.worldCupRecord[292 + i] = GameCanvas.slotTeams[i];
        }

        if (eliminated)
        {
            GameCanvas.worldCupRecord[324] = 1;
        }
        else
        {
            GameCanvas.worldCupRecord[324] = 0;
        }

        GameCanvas.worldCupRecord[325] = resultCode;
    }

    void unpackWorldCupState()
    {
        cupRound = worldCupRecord[0];
        playerSlot = GameCanvas.worldCupRecord[1];

        for (int i = 0; i < 32; ++i)
        {
            System.arraycopy(worldCupRecord, 2 + i * 6, teamStats[i], 0, 6);
        }

        System.arraycopy(worldCupRecord, 194, bracket, 0, 32);
        System.arraycopy(worldCupRecord, 226, schedule, 0, 64);
        durationOption = worldCupRecord[290];
        difficultyOption = worldCupRecord[291];

        for (int i = 0; i < 32; ++i)
        {
            GameCanvas.slotTeams[i] = GameCanvas.worldCupRecord[292 + i];
        }

        eliminated = worldCupRecord[324] == 1;
        resultCode = worldCupRecord[325];
    }

    void persistWorldCup(boolean save)
    {
        try
        {
            if (save)
            {
                store = RecordStore.openRecordStore("/wc.sav", true);
                packWorldCupState();
                store.setRecord(1, GameCanvas.worldCupRecord, 0, GameCanvas.worldCupRecord.length);
            }
            else
            {
                store = RecordStore.openRecordStore("/wc.sav", true);
                if (store.getNumRecords() <= 0)
                {
                    packWorldCupState();
                    store.addRecord(GameCanvas.worldCupRecord, 0, GameCanvas.worldCupRecord.length);
                }
                else
                {
                    store.getRecord(1, GameCanvas.worldCupRecord, 0);
                    unpackWorldCupState();
                }
            }

            store.closeRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Record layout, 198 bytes: cupRound, playerSlot, 16 teams of 6 bytes at 2..97, bracket[16..31] at
     * 98..113, schedule at 114..177, durationOption, difficultyOption, slotTeams[32..47] at 180..195, eliminated
     * flag, result code.
     */
    void packClubCupState()
    {
        GameCanvas.clubCupRecord[0] = cupRound;
        GameCanvas.clubCupRecord[1] = playerSlot;

        for (int i = 0; i < 16; ++i)
        {
            System.arraycopy(teamStats[i], 0, GameCanvas.clubCupRecord, 2 + i * 6, 6);
        }

        // Only the upper half of the bracket is stored, so bracket[0..15] keeps whatever it held before
        // a load.
        System.arraycopy(bracket, 16, clubCupRecord, 98, 16);
        System.arraycopy(schedule, 0, clubCupRecord, 114, 64);
        GameCanvas.clubCupRecord[178] = (byte) durationOption;
        GameCanvas.clubCupRecord[179] = (byte) difficultyOption;

        for (int i = 0; i < 16; ++i)
        {
            GameCanvas.clubCupRecord[180 + i] = GameCanvas.slotTeams[32 + i];
        }

        if (eliminated)
        {
            GameCanvas.clubCupRecord[196] = 1;
        }
        else
        {
            GameCanvas.clubCupRecord[196] = 0;
        }

        GameCanvas.clubCupRecord[197] = resultCode;
    }

    void unpackClubCupState()
    {
        cupRound = clubCupRecord[0];
        playerSlot = GameCanvas.clubCupRecord[1];

        for (int i = 0; i < 16; ++i)
        {
            System.arraycopy(clubCupRecord, 2 + i * 6, teamStats[i], 0, 6);
        }

        System.arraycopy(clubCupRecord, 98, bracket, 16, 16);
        System.arraycopy(clubCupRecord, 114, schedule, 0, 64);
        durationOption = clubCupRecord[178];
        difficultyOption = clubCupRecord[179];

        for (int i = 0; i < 16; ++i)
        {
            GameCanvas.slotTeams[32 + i] = GameCanvas.clubCupRecord[180 + i];
        }

        eliminated = clubCupRecord[196] == 1;
        resultCode = clubCupRecord[197];
    }

    void persistClubCup(boolean save)
    {
        try
        {
            if (save)
            {
                store = RecordStore.openRecordStore("/uc.sav", true);
                packClubCupState();
                store.setRecord(1, GameCanvas.clubCupRecord, 0, GameCanvas.clubCupRecord.length);
            }
            else
            {
                store = RecordStore.openRecordStore("/uc.sav", true);
                if (store.getNumRecords() <= 0)
                {
                    packClubCupState();
                    store.addRecord(GameCanvas.clubCupRecord, 0, GameCanvas.clubCupRecord.length);
                }
                else
                {
                    store.getRecord(1, GameCanvas.clubCupRecord, 0);
                    unpackClubCupState();
                }
            }

            store.closeRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // Returns the result for slotA: 3 = win, 2 = draw, 1 = loss
    byte playMatch(int slotA, int slotB, boolean flag)
    {
        if (slotA == playerSlot)
        {
            // Each schedule entry is 4 bytes: slot A, slot B, A's goals, B's goals. With 64 bytes
            // this allows at most 16 matches per round.
            schedule[matchCount * 4] = (byte) slotA;
            schedule[matchCount * 4 + 1] = (byte) slotB;
            schedule[matchCount * 4 + 2] = teams[0].score;
            schedule[matchCount * 4 + 3] = teams[1].score;
            ++matchCount;
            return resultCode;
        }
        else if (slotB == playerSlot)
        {
            schedule[matchCount * 4 + 1] = (byte) slotB;
            schedule[matchCount * 4] = (byte) slotA;
            schedule[matchCount * 4 + 3] = teams[0].score;
            schedule[matchCount * 4 + 2] = teams[1].score;
            ++matchCount;
            return (byte) (4 - resultCode);
        }
        else
        {
            int[] strengths = new int[2];
            strengths[0] = teamStats[slotA][0];
            strengths[1] = teamStats[slotB][0];
            int average = (strengths[0] + strengths[1]) / 2;
            int strongerSide = strengths[0] >= strengths[1] ? 0 : 1;
            int strongest = strengths[strongerSide];
            // Example: strengths 80 and 40 give an average of 60 and a margin of (80 - 60) / 10 = 2.
            // Near-equal strengths give 0, which is raised to 1 so the stronger side still gets a
            // base goal.
            int margin = (strongest - average) / 10;
            if (margin == 0)
            {
                margin = 1;
            }

            randomRange(-2, 2);
            int strongGoals = margin + randomRange(-2, 2);
            if (strongGoals < 0)
            {
                strongGoals = 0;
            }

            int weakGoals = randomRange(0, 2);
            // Past the group stage (cupRound > 2) a draw is not allowed, so the stronger side gets
            // one more goal.
            if (cupRound > 2 && weakGoals == strongGoals)
            {
                ++strongGoals;
            }

            if (strongerSide == 0)
            {
                teamStats[slotA][5] += strongGoals - weakGoals;
                teamStats[slotB][5] += weakGoals - strongGoals;
                schedule[matchCount * 4] = (byte) slotA;
                schedule[matchCount * 4 + 1] = (byte) slotB;
                schedule[matchCount * 4 + 2] = (byte) strongGoals;
                schedule[matchCount * 4 + 3] = (byte) weakGoals;
                ++matchCount;
                if (strongGoals > weakGoals)
                {
                    return 3;
                }
                else
                {
                    return (byte) (strongGoals == weakGoals ? 2 : 1);
                }
            }
            else
            {
                teamStats[slotB][5] += strongGoals - weakGoals;
                teamStats[slotA][5] += weakGoals - strongGoals;
                schedule[matchCount * 4] = (byte) slotA;
                schedule[matchCount * 4 + 1] = (byte) slotB;
                schedule[matchCount * 4 + 2] = (byte) weakGoals;
                schedule[matchCount * 4 + 3] = (byte) strongGoals;
                ++matchCount;
                if (strongGoals > weakGoals)
                {
                    return 1;
                }
                else
                {
                    return (byte) (strongGoals == weakGoals ? 2 : 3);
                }
            }
        }
    }

    /**
     * Depths 0 to 2 are the three group matchdays. Depths 3 to 6 are knockout rounds that read
     * pairs from bracket at roundOffsets[cupRound - 3] and write winners at roundOffsets[cupRound - 2]. cupRound 7 plays
     * nothing.
     */
    void simulateRound()
    {
        matchCount = 0;

        // -1 marks an unused schedule slot, so fewer than 16 matches still leave the table readable.
        for (int i = 0; i < 64; ++i)
        {
            schedule[i] = -1;
        }

        if (cupRound < 3)
        {
            // Each group of 4 plays two matches per matchday. At cupRound 0 the pairs are 0-1 and
            // 2-3, at cupRound 1 they are 0-2 and 1-3, and at cupRound 2 they are 0-3 and 1-2, giving a
            // full round robin.
            for (int i = 0; i < qualifierCount / 2; ++i)
            {
                byte result = playMatch(i * 4, i * 4 + cupRound + 1, true);
                teamStats[i * 4][5 - result]++;
                ++teamStats[i * 4 + cupRound + 1][1 + result];
                if (result == 3)
                {
                    teamStats[i * 4][1] += 3;
                }
                else if (result == 2)
                {
                    ++teamStats[i * 4][1];
                    ++teamStats[i * 4 + cupRound + 1][1];
                }
                else
                {
                    teamStats[i * 4 + cupRound + 1][1] += 3;
                }

                result = playMatch(i * 4 + (4 - cupRound) / 2, i * 4 + 3 - cupRound / 2, true);
                teamStats[i * 4 + (4 - cupRound) / 2][5 - result]++;
                ++teamStats[i * 4 + 3 - cupRound / 2][1 + result];
                if (result == 3)
                {
                    teamStats[i * 4 + (4 - cupRound) / 2][1] += 3;
                }
                else if (result == 2)
                {
                    ++teamStats[i * 4 + (4 - cupRound) / 2][1];
                    ++teamStats[i * 4 + 3 - cupRound / 2][1];
                }
                else
                {
                    teamStats[i * 4 + 3 - cupRound / 2][1] += 3;
                }
            }

            // After the last matchday, the top two of each group go into the bracket and the player's
            // exit is decided.
            if (cupRound == 2)
            {
                for (int i = 0; i < qualifierCount / 2; ++i)
                {
                    byte[] points = new byte[4];
                    byte[] goalDiffs = new byte[4];

                    int index;
                    for (index = 0; index < 4; ++index)
                    {
                        points[index] = teamStats[i * 4 + index][1];
                        goalDiffs[index] = teamStats[i * 4 + index][5];
                    }

                    byte[] order = new byte[]{0, 1, 2, 3};
                    int index2;

                    // Sort the group by points, then goal difference
                    for (index = 0; index < 4; ++index)
                    {
                        for (index2 = index + 1; index2 < 4; ++index2)
                        {
                            if (points[index] < points[index2] || points[index] == points[index2] && goalDiffs[index] < goalDiffs[index2])
                            {
                                byte tmpPoints = points[index];
                                points[index] = points[index2];
                                points[index2] = tmpPoints;
                                byte tmpOrder = order[index];
                                order[index] = order[index2];
                                order[index2] = tmpOrder;
                                byte tmpDiff = goalDiffs[index];
                                goalDiffs[index] = goalDiffs[index2];
                                goalDiffs[index2] = tmpDiff;
                            }
                        }
                    }

                    bracket[16 * cupIndex + i * 2] = (byte) (order[0] + i * 4);
                    bracket[16 * cupIndex + i * 2 + 1] = (byte) (order[1] + i * 4);
                    // eliminated is changed only for the group that holds playerSlot: it is set
                    // true when that team is not in the top two.
                    if (i * 4 <= playerSlot && playerSlot <= i * 4 + 3)
                    {
                        if (order[0] + i * 4 == playerSlot || order[1] + i * 4 == playerSlot)
                        {
                            eliminated = false;
                        }
                        else
                        {
                            eliminated = true;
                        }
                    }
                }

                // Pair each group's runner-up with a winner from the other half
                for (int i = 0; i < qualifierCount / 4; ++i)
                {
                    byte swap = bracket[16 * cupIndex + i * 2 + 1];
                    bracket[16 * cupIndex + i * 2 + 1] = bracket[16 * cupIndex + i * 2 + qualifierCount / 2];
                    bracket[16 * cupIndex + i * 2 + qualifierCount / 2] = swap;
                }

            }
        }
        else if (cupRound < 7)
        {
            // At cupRound 3 this runs 2^3 = 8 ties, and the count halves every round down to 1 final
            // at cupRound 6.
            for (int i = 0; i < intPower(2, 6 - cupRound); ++i)
            {
                if (playMatch(bracket[roundOffsets[cupRound - 3] + i * 2], bracket[roundOffsets[cupRound - 3] + i * 2 + 1], true) == 3)
                {
                    bracket[roundOffsets[cupRound - 2] + i] = bracket[roundOffsets[cupRound - 3] + i * 2];
                }
                else
                {
                    bracket[roundOffsets[cupRound - 2] + i] = bracket[roundOffsets[cupRound - 3] + i * 2 + 1];
                }
            }
        }

    }

    /**
     * Fills schedule with the same pairings as simulateRound but leaves the scores unset, so the
     * fixtures can be shown before they are played.
     */
    void buildSchedule()
    {
        matchCount = 0;

        for (int i = 0; i < 64; ++i)
        {
            schedule[i] = -1;
        }

        if (cupRound < 3)
        {
            for (int i = 0; i < qualifierCount / 2; ++i)
            {
                schedule[matchCount * 4] = (byte) (i * 4);
                schedule[matchCount * 4 + 1] = (byte) (i * 4 + cupRound + 1);
                ++matchCount;
                schedule[matchCount * 4] = (byte) (i * 4 + (4 - cupRound) / 2);
                schedule[matchCount * 4 + 1] = (byte) (i * 4 + 3 - cupRound / 2);
                ++matchCount;
            }
        }
        else if (cupRound < 7)
        {
            for (int i = 0; i < intPower(2, 6 - cupRound); ++i)
            {
                schedule[matchCount * 4] = bracket[roundOffsets[cupRound - 3] + i * 2];
                schedule[matchCount * 4 + 1] = bracket[roundOffsets[cupRound - 3] + i * 2 + 1];
                ++matchCount;
            }
        }

    }

    int intPower(int b, int exp)
    {
        int result = 1;

        for (int i = 0; i < exp; ++i)
        {
            result *= b;
        }

        return result;
    }

    /**
     * Clears all six stat bytes for the 32 teams and marks every bracket slot as empty with -1.
     */
    void resetTeams()
    {
        cupRound = 0;

        for (int i = 0; i < 32; ++i)
        {
            for (int k = 0; k < 6; ++k)
            {
                teamStats[i][k] = 0;
            }

            bracket[i] = -1;
        }

    }

    void initNames() {
        Competitor.names[0] = "";
        Competitor.names[1] = "";
    }

    // The sound clips are loaded once the settings, sound on or off among them, are known.
    void loadSettings() {
        loadSounds();
    }

    void loadFonts()
    {
        flagSheet = images[1];
        digitSheet = images[2];
        textFont = images[3];
        bigFont = images[6];
        smallFont = images[7];
        goalBannerImage = images[8];
        digitImage = images[9];
        bannerImage = SpriteSet.loadImage("menu_title.png");
        coverImage = SpriteSet.loadImage("splash.png");

    }

    void resetHalf()
    {
        firstHalf = true;
        extraTime = false;
        timeUp = false;
        halfLengthMillis = baseDuration;
    }

    void updateMatchClock()
    {
        byte extraStart = 15;
        byte minuteOffset = 45;
        if (durationMinutes == 0)
        {
            durationMinutes = 1;
        }

        // A duration of 0 is raised to 1 minute first, so halfLengthMillis is never 0 and the
        // divisions below cannot fail.
        int durationMillis = durationMinutes * 60000;
        // halfLengthMillis is half the match in milliseconds; for example 4 minutes gives 120000.
        halfLengthMillis = durationMillis / 2;

        if (screenFrames % 4 == 0)
        {
            if (firstHalf)
            {
                minuteOffset = 0;
            }
            else if (extraTime)
            {
                minuteOffset = extraStart;
            }

            byte divisor = 1;
            if (extraTime)
            {
                divisor = 3;
            }

            // Scale elapsed time to a 45-minute half shown as MM:SS
            clockDigits[0] = ((int) gameClock * 2700 / divisor / halfLengthMillis / 60 + minuteOffset) / 10;
            clockDigits[1] = ((int) gameClock * 2700 / divisor / halfLengthMillis / 60 + minuteOffset) % 10;
            clockDigits[2] = 10;
            clockDigits[3] = (int) gameClock * 2700 / divisor / halfLengthMillis % 60 / 10;
            clockDigits[4] = (int) gameClock * 2700 / divisor / halfLengthMillis % 60 % 10;
        }

        if (gameClock > halfLengthMillis)
        {
            timeUp = true;
        }
        else
        {
            timeUp = false;
        }

        boolean actionDone = Actor.slidingTackler != null && !Actor.slidingTackler.isDone();
        boolean ballIdle = Actor.slidingTackler == null && Actor.playPhase != 2 && ball.getState() == 0 && (ball.posX < 51200 || ball.posX > 51200) && (ball.posY > 38400 || ball.posY < 227840);
        if (!inShootout && timeUp && state == 4 && (actionDone || ballIdle || dirty))
        {
            if (firstHalf)
            {
                playSound(11);
            }
            else
            {
                playSound(10);
            }

            instance.gameClock = 0L;
            if (firstHalf)
            {
                matchOver = false;
                instance.firstHalf = false;
            }
            else if (!extraTimeAllowed)
            {
                matchOver = true;
            }
            else if (instance.teams[0].score != instance.teams[1].score)
            {
                matchOver = true;
            }
            else if (instance.teams[0].score == instance.teams[1].score && !extraTime)
            {
                durationMinutes /= 3;
                extraTime = true;
                matchOver = false;
                instance.firstHalf = true;
            }
            else if (instance.teams[0].score == instance.teams[1].score && extraTime)
            {
                inShootout = true;
            }

            if (!matchOver)
            {
                setMode((byte) 1);
                breakTick = 0;
            }
            else
            {
                setMode((byte) 11);
                fullTimeTick = 0;
                extraTime = false;
            }
        }

    }

    void quitMatch()
    {
        for (int i = 1; i < 11; ++i)
        {
            homePlayers[i].active = false;
            awayPlayers[i].active = false;
        }

        firstHalf = false;
        // The clock starts 10 seconds past the full duration, so it is already beyond
        // halfLengthMillis.
        gameClock = durationMinutes * 60000 + 10000;
    }

    /**
     * Switches paint to screen newScreen and restarts the count of its frames.
     */
    public static void setScreen(int newScreen)
    {
        screenId = newScreen;
        startTick = totalFrames;
        screenFrames = 0;
    }
    static void loadSprites()
    {
        SpriteSet.clearImageCache();
        spriteCountA = 29;
        spriteCountB = 34;
        // The screen x of the pitch's left edge on its near (bottom) and far (top) touchlines,
        // for the camera's margin.
        Actor.project(0, 153600, 0);
        bottomLeftX = Actor.projX;
        Actor.project(0, 0, 0);
        topLeftX = Actor.projX;
        cachedStamp = -1;
    }


    public GameCanvas()
    {
        enabled = true;
        menuIndex = 0;
        tournamentMode = 0;
        cupIndex = 0;
        durationOption = 0;
        difficultyOption = 1;
        cursorY = 0;
        pendingState = 0;
        extraTimeOption = 0;
        randomDrawOption = 0;
        bonus = 0;
        pageEnd = 0;
        frameIndex = 0;
        loadProgress = 0;
        glyphWidths = new byte[] {4, 1, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 
        4, 1, 3, 4, 3, 4, 4, 4, 4, 4, 4, 4, 3, 
        4, 4, 4, 4, 3, 4, 2, 2, 2, 2, 4, 4, 4};
        textWidth = 0;
        spacedGlyphWidths = new byte[] {17, 16, 15, 16, 14, 14, 16, 16, 8, 14, 16, 13, 17, 17, 16, 15, 
        16, 16, 15, 14, 16, 17, 17, 16, 16, 15, 8, 16, 8, 10, 
        15, 17, 16, 16, 15, 10, 15, 15, 16, 15, 15, 15, 15, 15};
        spacedTextWidth = 0;
        smallGlyphWidths = new byte[] {7, 7, 6, 7, 6, 6, 7, 7, 2, 5, 7, 6, 8, 7, 7, 7, 
        7, 7, 7, 6, 7, 6, 8, 6, 6, 7, 4, 7, 7, 7, 
        2};
        smallTextWidth = 0;
        cursor = 0;
        matchTeams = (new int[] {
        0, 1
        });
        homeFormation = 0;
        awayFormation = 1;
        kitPair = 0;
        highlightIndex = 0;
        hitCount = 0;
        tickCount = 0;
        teamCodes = new String[38];
        originX = 5;
        originY = 70;
        scrollSpeed = 0;
        fixtureCount = 0;
        slideX = 176;
        scrollY = 177;
        rowY = 0;
        itemCount = 38;
        pageOffset = 0;
        pickStage = 0;
        frameCount = 0;
        shadowColor = 0x808080;
        lastChoice = 0;
        redraw = true;
        digitX = new int[2];
        teamStats = new byte[32][6];
        bracket = new byte[32];
        playerSlot = 0;
        opponentIndex = 0;
        pageIndex = 0;
        playerGroup = 0;
        matchOver = false;
        resultCode = 0;
        eliminated = false;
        cupRound = 0;
        qualifierCount = 16;
        rowLimit = 70;
        schedule = new byte[64];
        matchCount = 0;
        roundOffsets = new byte[] {
        0, 16, 24, 28, 30
        };
        showScoreboard = false;
        durationMinutes = 3;
        extraTime = false;
        firstHalf = true;
        baseDuration = 5;
        halfLengthMillis = 0;
        matchDifficulty = 1;
        lastTickMillis = 0L;
        levelPath = "/o.bin";
        stateIndex = 0;
        tileX = new int[5];
        retakeFlag = false;
        message = "";
        board = new byte[2][11];
        stateTick = 0;
        teams = new Competitor[2];
        foulX = 0;
        foulY = 0;
        periodStarting = true;
        isSuspended = false;
        // The static instance is set before setScreen, so static helpers can reach this canvas from
        // now on.
        instance = this;
        setScreen(10);
    }

    public static void resetClip(Graphics g)
    {
        g.setClip(0, 0, 176, 208);
    }

    /** Reads a resource into the buffer; returns the byte count or -1 on failure. */
    public static int readResource(String path, byte[] buffer)
    {
        try
        {
            InputStream in = path.getClass().getResourceAsStream(path);
            int read = 0;
            int n;
            while(read < buffer.length && (n = in.read(buffer, read, buffer.length - read)) > 0)
                read += n;
            in.close();
            return read;
        }
        catch(Exception exception)
        {
            return -1;
        }
    }

    public static final short readShort(byte[] buffer, int offset)
    {
        short high = buffer[offset++];
        if(high < 0)
            high += 256;
        short value = (short)((high << 8) + buffer[offset]);
        if(buffer[offset] < 0)
            value += 256;
        return value;
    }

    /** Big-endian 32-bit value. */
    static int readInt(byte[] buffer, int offset)
    {
        return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
    }

    void loadLevelData()
    {
        try
        {
            int position = 0;
            int i = 0;
            byte[] header = null;
            if(levelStream == null)
            {
                System.gc();
                levelStream = new DataInputStream(levelPath.getClass().getResourceAsStream(levelPath));
            }
            if(true)
            {
                i = levelStream.readUnsignedShort();
                position += 2;
                header = new byte[i * 4];
                levelStream.readFully(header, 0, header.length);
                position += header.length;
            }
            if(true)
            {
                if(messages == null)
                {
                    System.gc();
                    loadStrings(levelStream);
                }
                else
                    levelStream.skipBytes(readInt(header, 0));
                position += readInt(header, 0);
                if(position != 2 + i * 4 + readInt(header, 0))
                    throw new Exception("error string size");
                System.gc();
                stringsEnd = position;
            }
            if(true)
            {
                position += loadPlayfield(levelStream, 0);
                if(position != 2 + i * 4 + readInt(header, 4))
                    throw new Exception("error playfield size");
                System.gc();
            }
            if(true)
            {
                position += loadScene(levelStream);
                if(position != 2 + i * 4 + readInt(header, 8))
                    throw new Exception("error scene size");
            }
            if(true)
            {
                // Animations are reloaded only when subState differs from the value cached by the
                // last successful load; clearLevel and loadSprites reset the cache to -1 to force a
                // reload.
                if(cachedStamp != subState)
                {
                    System.gc();
                    loadAnimations(levelStream);
                }
                position += readInt(header, 12) - readInt(header, 8);
                if(position != 2 + i * 4 + readInt(header, 12))
                    throw new Exception("error animation size");
                cachedStamp = subState;
                System.gc();
            }
            return;
        }
        catch(Exception exception) { }
    }

    int loadStrings(DataInputStream dataInputStream)
    {
        try
        {
            int size = 0;
            int stringCount = dataInputStream.readUnsignedShort();
            size += 2;
            size += stringCount * 4;
            dataInputStream.skip(stringCount * 4);
            if(messages == null)
                messages = new String[stringCount];
            for(int index = 0; index < stringCount; index++)
            {
                messages[index] = dataInputStream.readUTF();
                size += 2 + messages[index].length();
            }
            StringBuffer buffer = new StringBuffer();
            messages[98] = buffer.append(messages[98]).append(GameMIDlet.instance.getAppProperty("MIDlet-Version")).toString();
            String midletEntry = GameMIDlet.instance.getAppProperty("MIDlet-1");
            int index = midletEntry.indexOf(",");
            messages[97] = midletEntry.substring(0, index);
            return size;
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    int loadPlayfield(DataInputStream dataInputStream, int index)
    {
        try
        {
            int size = 0;
            byte as[] = null;
            int num = dataInputStream.readUnsignedShort();
            size += 2;
            as = new byte[num * 4];
            dataInputStream.readFully(as, 0, as.length);
            size += as.length;
            if(index >= num || index < 0)
                index = 0;
            int i = 0;
            if(index > 0)
            {
                i = readInt(as, (index - 1) * 4);
                size += i;
            }
            int j = readInt(as, index * 4) - i;
            dataInputStream.skip(i);
            int k = readInt(as, (num - 1) * 4) - j - i;
            tileSheetId = dataInputStream.readUnsignedShort();
            size += 2;
            cellCols = dataInputStream.readUnsignedShort();
            size += 2;
            cellRows = dataInputStream.readUnsignedShort();
            size += 2;
            cellWidth = dataInputStream.readUnsignedShort();
            size += 2;
            cellHeight = dataInputStream.readUnsignedShort();
            size += 2;
            // The five unsigned shorts already read (10 bytes) belong to the entry, so only the
            // remaining tile data goes into tileMap.
            j -= 10;
            tileMap = new byte[j];
            dataInputStream.readFully(tileMap, 0, j);
            size += j;
            dataInputStream.skip(k);
            size += k;
            return size;
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    int loadScene(DataInputStream dataInputStream)
    {
        try
        {
            int size = 0;
            byte as[] = null;
            int num = dataInputStream.readUnsignedShort();
            size += 2;
            as = new byte[num * 4];
            dataInputStream.readFully(as, 0, as.length);
            size += as.length;
            int i = 0;
            if(subState > 0)
            {
                i = readInt(as, (subState - 1) * 4);
                size += i;
            }
            int j = readInt(as, subState * 4) - i;
            dataInputStream.skip(i);
            size += loadLevel(dataInputStream, j);
            int k = readInt(as, (num - 1) * 4) - j - i;
            size += k;
            dataInputStream.skip(k);
            return size;
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    int loadAnimations(DataInputStream dataInputStream)
    {
        try
        {
            int size = 0;
            int setCount = dataInputStream.readUnsignedShort();
            size += 2;
            spriteSets = new SpriteSet[setCount];
            for(int setIndex = 0; setIndex < setCount; setIndex++)
            {
                dataInputStream.readUnsignedShort();
                size += 2;
                SpriteSet spriteSet = new SpriteSet();
                spriteSets[setIndex] = spriteSet;
                try
                {
                    size += spriteSet.readFrameTable(dataInputStream);
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
            }

            return size;
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    void clearLevel()
    {
        cachedStamp = -1;
        tileMap = null;
        unloadLevel();
        tileSheet = null;
    }

    /** Redraws newly exposed tiles into the wrapping back buffer and copies it to the screen. */
    void drawCamera(Graphics g, int x, int y)
    {
        // Cells are 8 pixels square; 22 x 8 = 176 and 26 x 8 = 208 cover the screen, plus one
        // extra column and row for partial tiles.
        int cellX0 = x >> 3;
        int cellX1 = cellX0 + 22 + 1;
        int cellY0 = y >> 3;
        int cellY1 = cellY0 + 26 + 1;
        if(redrawAll)
        {
            redrawAll = false;
            drawTiles(cellX0, cellY0, cellX1, cellY1);
            lastX0 = cellX0;
            lastY0 = cellY0;
            lastX1 = cellX1;
            lastY1 = cellY1;
        }
        if(lastX0 != cellX0)
        {
            if(lastX0 < cellX0)
            {
                drawTiles(lastX1 + 1, cellY0, cellX1, cellY1);
            } else
            {
                drawTiles(cellX0, cellY0, lastX0 - 1, cellY1);
            }
            lastX0 = cellX0;
            lastX1 = cellX1;
        }
        if(lastY0 != cellY0)
        {
            if(lastY0 < cellY0)
            {
                drawTiles(cellX0, lastY1 + 1, cellX1, cellY1);
            } else
            {
                drawTiles(cellX0, cellY0, cellX1, lastY0 - 1);
            }
            lastY0 = cellY0;
            lastY1 = cellY1;
        }
        int px0 = x % bufferWidth;
        int py0 = y % bufferHeight;
        int px1 = (x + 176) % bufferWidth;
        int py1 = (y + 208) % bufferHeight;
        if(px1 > px0)
        {
            if(py1 > py0)
            {
                drawRegion(g, px0, py0, 176, 208, 0, 0);
            } else
            {
                drawRegion(g, px0, py0, 176, 208 - py1, 0, 0);
                drawRegion(g, px0, 0, 176, py1, 0, 208 - py1);
            }
        } else
        if(py1 > py0)
        {
            drawRegion(g, px0, py0, 176 - px1, 208, 0, 0);
            drawRegion(g, 0, py0, px1, 208, 176 - px1, 0);
        } else
        {
            drawRegion(g, px0, py0, 176 - px1, 208 - py1, 0, 0);
            drawRegion(g, px0, 0, 176 - px1, py1, 0, 208 - py1);
            drawRegion(g, 0, py0, px1, 208 - py1, 176 - px1, 0);
            drawRegion(g, 0, 0, px1, py1, 176 - px1, 208 - py1);
        }
        resetClip(g);
    }

    void renderTeamPage(int page)
    {
        teamPageGraphics.setClip(0, 0, 136, 45);
        teamPageGraphics.setColor(66, 113, 148);
        teamPageGraphics.fillRect(0, 0, 136, 45);
        // Shows up to 24 icons in 8 columns of 3 rows; in lineup mode 1 the icon ids come from
        // slotTeams, in groups of 32 per cupIndex.
        for(int i = 0; i < 24 && i < itemCount - page; i++)
        {
            int j = 0;
            if(tournamentMode == 0)
                j = i + page;
            else
            if(tournamentMode == 1)
                j = slotTeams[32 * cupIndex + i + page];
            drawFlag(teamPageGraphics, i % 8 * 17, 15 * (i / 8), j, true);
        }

    }

    void drawTiles(int cellX0, int cellY0, int cellX1, int cellY1)
    {
        int py = (cellY0 << 3) % bufferHeight;
        int mapRow = cellY0;
        while(mapRow <= cellY1)
        {
            int px = (cellX0 << 3) % bufferWidth;
            int mapColumn = cellX0;
            while(mapColumn <= cellX1)
            {
                int idx = cellIndex(mapColumn, mapRow);
                if(idx >= 0)
                {
                    byte cellFlags = tileMap[idx];
                    if(cellFlags != -1)
                    {
                        int tileIndex = (tileMap[idx + 1] & 0xff) + ((cellFlags & 1) << 8);
                        int srcX = (tileIndex % tilesPerRow) << 3;
                        int srcY = (tileIndex / tilesPerRow) << 3;
                        int frameFlags = SpriteSet.computeFlags((cellFlags & 0x40) != 0, (cellFlags & 0x80) != 0);
                        backGraphics.setClip(px, py, cellWidth, cellHeight);
                        if(frameFlags == 0)
                            SpriteSet.drawTile(0, px - srcX, py - srcY);
                        else
                            SpriteSet.drawFlippedTile(0, srcX, srcY, frameFlags, px, py);
                    }
                }
                px += cellWidth;
                // Wraps positions inside the back buffer; this assumes cellWidth and cellHeight are not
                // larger than the buffer dimensions.
                if(px >= bufferWidth)
                    px -= bufferWidth;
                mapColumn++;
            }
            py += cellHeight;
            if(py >= bufferHeight)
                py -= bufferHeight;
            mapRow++;
        }
    }

    int cellIndex(int cellX, int cellY)
    {
        if(cellX < 0 || cellX >= cellCols || cellY < 0 || cellY >= cellRows)
            return -1;
        // Each cell takes 2 bytes in tileMap, row-major; for example, with 10 columns, cell (3, 2)
        // is at (2 * 10 + 3) * 2 = 46.
        return (cellY * cellCols + cellX) * 2;
    }

    void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int dstX, int dstY)
    {
        g.setClip(dstX, dstY, width, height);
        // The offset puts buffer pixel (srcX, srcY) at (dstX, dstY).
        g.drawImage(backBuffer, dstX - srcX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
    }
    
    public static void drawLabel(Graphics graphics, String text, int x, int y, int anchor)
    {
        graphics.setFont(captionFont);
        graphics.drawString(text, x, y, anchor);
    }

    public static int wrap(int idx, int rowLength)
    {
        // Works for idx down to -rowLength; for example, wrap(-1, 8) is 7.
        return (idx + rowLength) % rowLength;
    }

    public static int signOf(int num)
    {
        return num >=0 ? (num > 0 ? 1 : 0) : -1;
    }

    public static boolean isWithin(int idx, int target)
    {
        int diff = idx - target;
        if(diff < 0)
            diff = -diff;
        return diff > 2 && diff < 6;
    }

    public static boolean isEvenStep(int idx, int target)
    {
        int diff = idx - target;
        if(diff < 0)
            diff = -diff;
        return diff == 2 || diff == 6;
    }

    public static boolean isOneOrSeven(int idx, int target)
    {
        int diff = idx - target;
        if(diff < 0)
            diff = -diff;
        return diff == 1 || diff == 7;
    }

    public static boolean isWithinThree(int idx, int target)
    {
        for(int count = 0; count < 3; count++)
            if(wrap(++idx, 8) == target)
                return true;

        return false;
    }
    public void drawRadar(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.drawRect(60, 160, 65, 37);
        g.drawRect(60, 168, 8, 19);
        g.drawRect(116, 168, 8, 19);
        g.drawRect(92, 160, 1, 37);
        g.setColor(0);
        g.drawLine(60 + (teams[0].rearmostX >> 8) / 16, 160, 60 + (teams[0].rearmostX >> 8) / 16, 197);
        g.drawLine(60 + (teams[1].rearmostX >> 8) / 16, 160, 60 + (teams[1].rearmostX >> 8) / 16, 197);
        g.setColor(255, 0, 0);
        for(int i = 0; i < 11; i++)
        {
            Actor actor = teams[1].members[i];
            if(actor != null)
            {
                if(actor == awayControlled)
                    g.setColor(255, 240, 60);
                g.fillRect(60 + (actor.posX >> 8) / 16, 160 + (actor.posY >> 8) / 16, 3, 3);
                g.setColor(255, 0, 0);
            }
        }

        g.setColor(0, 0, 255);
        for(int i = 0; i < 11; i++)
        {
            Actor actor = teams[0].members[i];
            if(actor != null)
            {
                if(actor == homeControlled)
                    g.setColor(20, 240, 255);
                g.fillRect(60 + (actor.posX >> 8) / 16, 160 + (actor.posY >> 8) / 16, 3, 3);
                g.setColor(0, 0, 255);
            }
        }

        g.setColor(0);
        g.fillRect((ball.posX >> 8) / 16 + 60, (ball.posY >> 8) / 16 + 160, 2, 2);
    }

    void drawPenaltyMark(int x, int y, int id)
    {
        resetClip(screenGraphics);
        screenGraphics.setColor(198, 227, 247);
        screenGraphics.fillRect(x, y, 8, 11);
        screenGraphics.setColor(129, 129, 129);
        screenGraphics.fillRect(x, y, 1, 11);
        screenGraphics.fillRect(x, y, 8, 1);
        if(id == 1)
        {
            shootoutMarkSprite.setFrame(9, 0);
            shootoutMarkSprite.sprite.drawFrame(screenGraphics, x + 4, y + 9, false, false, shootoutMarkSprite.frameIndex, 0);
        } else
        if(id == 0)
        {
            shootoutMarkSprite.setFrame(8, 0);
            shootoutMarkSprite.sprite.drawFrame(screenGraphics, x + 4, y + 9, false, false, shootoutMarkSprite.frameIndex, 0);
        } else
        if(id == 3)
        {
            // Ids 2 to 4 blink, showing for 5 ticks out of every 10 of stateTick.
            if(stateTick % 10 < 5)
            {
                shootoutMarkSprite.setFrame(9, 0);
                shootoutMarkSprite.sprite.drawFrame(screenGraphics, x + 4, y + 9, false, false, shootoutMarkSprite.frameIndex, 0);
            }
        } else
        if(id == 2)
        {
            if(stateTick % 10 < 5)
            {
                shootoutMarkSprite.setFrame(8, 0);
                shootoutMarkSprite.sprite.drawFrame(screenGraphics, x + 4, y + 9, false, false, shootoutMarkSprite.frameIndex, 0);
            }
        } else
        if(id == 4 && stateTick % 10 < 5)
        {
            ball.setFlip(false);
            ball.sprite.drawFrame(screenGraphics, x + 4, y + 7, false, false, ball.frameIndex, 0);
        }
    }

    void drawMatchTeams() {
        resetClip(screenGraphics);
        screenGraphics.setColor(68, 138, 206);
        screenGraphics.fillRect(0, 60, 176, 23);
        if (tournamentMode == 0) {
            drawSpaced(teamCodes[matchTeams[0]], 10, 63, false, 0);
            drawSpaced(teamCodes[matchTeams[1]], 120, 63, false, 0);
            drawFlag(screenGraphics, 65, 65, matchTeams[0], true);
            drawFlag(screenGraphics, 100, 65, matchTeams[1], true);
        } else if (tournamentMode == 1) {
            // Team ids are looked up in the slotTeams block of the current competition
            drawSpaced(teamCodes[slotTeams[cupIndex * 32 + matchTeams[0]]], 10, 63, false, 0);
            drawSpaced(teamCodes[slotTeams[cupIndex * 32 + matchTeams[1]]], 120, 63, false, 0);
            drawFlag(screenGraphics, 65, 65, slotTeams[cupIndex * 32 + matchTeams[0]], true);
            drawFlag(screenGraphics, 100, 65, slotTeams[cupIndex * 32 + matchTeams[1]], true);
        }
    }

    public void drawScene(Graphics g) {
        switch (state) {
            case 1:
            case 11:
                if (digitImage == null) {
                    digitImage = images[9];
                }
                // The sound only plays when side 0 is driven by controller 0 and leads; it relies
                // on fullTimeTick being held at 51 after the wait.
                if (state == 11 && fullTimeTick == 51 && teams[0].controller == 0 && teams[0].score > teams[1].score) {
                    playSound(14);
                }
                if (breakTick == 1 || fullTimeTick == 1) {
                    slideX = 176;
                    message = buildStatus(false);
                }
                // Pressing key 256 skips the wait. Both ticks are pinned to 51 so the test stays
                // true on later frames and the sound check above fires at fullTimeTick 51.
                if (breakTick > 50 && state == 1 || fullTimeTick > 50 && state == 11 || isKeyHeld(256)) {
                    breakTick = 51;
                    fullTimeTick = 51;
                    drawMatchTeams();
                    resetClip(g);
                    g.setColor(255, 255, 255);
                    g.fillRect(85, 70, 8, 3);
                    g.setColor(16, 69, 115);
                    g.fillRect(0, 83, 176, 32);
                    // Score digits: one digit centred, or two digits side by side
                    for (int i = 0; i < 2; i++) {
                        if (teams[i].score < 10) {
                            g.setClip(40 + i * 80, 88, 20, 23);
                            g.drawImage(digitImage, 40 + i * 80, 88 - teams[i].score * 23, 0);
                        } else {
                            g.setClip(20 + i * 90, 88, 41, 23);
                            g.drawImage(digitImage, 20 + i * 90, 88 - teams[i].score / 10 * 23, 0);
                            g.drawImage(digitImage, 41 + i * 90, 88 - teams[i].score % 10 * 23, 0);
                        }
                    }
                    if (!GameFlags.enabled) {
                        drawTicker(115, message + "   " + messages[75]);
                    } else {
                        drawTicker(115, message + "   " + messages[79]);
                    }
                }
                break;
            case 32:
                if (stateTick > 5 && stateTick < 30) {
                    resetClip(g);
                    g.setColor(68, 138, 206);
                    g.fillRect(0, 60, 176, 23);
                    if (periodStarting) {
                        if (!extraTime) {
                            if (firstHalf) {
                                drawSpaced(messages[172], 88, 63, true, 2);
                                break;
                            }
                            drawSpaced(messages[173], 88, 63, true, 2);
                            break;
                        }
                        if (firstHalf) {
                            drawSpaced(messages[174], 88, 63, true, 2);
                            break;
                        }
                        drawSpaced(messages[175], 88, 63, true, 2);
                        break;
                    }
                    drawSpaced(messages[0], 88, 63, true, 2);
                }
                break;
            case 33:
                if (walkOutTick == 150) {
                    scrollY = 115;
                    slideX = 176;
                }
                // Rows are 7 pixels apart and drawn only inside the 83..115 band. Eleven rows span
                // 77 pixels, so once scrollY+77 falls above 83 the whole list has scrolled out
                // and restarts at 115.
                if (walkOutTick > 150) {
                    g.setColor(16, 69, 115);
                    g.fillRect(0, 83, 176, 32);
                    // Scrolling line-up: player names with their positions
                    rowY = scrollY;
                    for (int i = 0; i < 11; i++) {
                        if (rowY < 115 && rowY > 83) {
                            for (int side = 0; side < 2; side++) {
                                drawText(g, Fighter.names[side][i], 10 + side * 85, rowY, false);
                                if (i == 0) {
                                    drawText(g, "GK", 75 + side * 85, rowY, false);
                                } else {
                                    drawText(g, positionLabel((byte) formations[side][i][8]), 75 + side * 85, rowY, false);
                                }
                            }
                        }
                        rowY += 7;
                    }
                    scrollY--;
                    // scrollY + 77 is the row after the last one, so this fires only once every
                    // row has left the band.
                    if (scrollY + 77 < 83) {
                        scrollY = 115;
                    }
                    if (!GameFlags.enabled) {
                        drawTicker(115, messages[91]);
                    } else {
                        drawTicker(115, messages[92]);
                    }
                }
                drawMatchTeams();
                resetClip(g);
                g.setColor(255, 255, 255);
                g.fillRect(85, 70, 8, 3);
                break;
            case 34:
                {
                    if (digitImage == null) {
                        digitImage = images[9];
                    }
                    if (goalTick == 1) {
                        slideX = 176;
                        message = buildStatus(true);
                    }
                    if (goalTick < 47) {
                        // Five banner tiles slide in one after another, then slide out
                        if (goalTick < 6) {
                            tileX[0] = 26 + (5 - goalTick) * 31;
                            tileX[4] = tileX[3] = tileX[2] = tileX[1] = 181;
                        } else if (goalTick < 10) {
                            tileX[1] = 57 + (9 - goalTick) * 31;
                        } else if (goalTick < 13) {
                            tileX[2] = 88 + (12 - goalTick) * 31;
                        } else if (goalTick < 15) {
                            tileX[3] = 119 + (14 - goalTick) * 31;
                        } else if (goalTick < 26) {
                            tileX[4] = 150;
                        } else if (goalTick < 28) {
                            tileX[0] = -31 + (27 - goalTick) * 31;
                        } else if (goalTick < 31) {
                            tileX[1] = -31 + (30 - goalTick) * 31;
                        } else if (goalTick < 35) {
                            tileX[2] = -31 + (34 - goalTick) * 31;
                        } else if (goalTick < 40) {
                            tileX[3] = -31 + (39 - goalTick) * 31;
                        } else if (goalTick < 46) {
                            tileX[4] = -31 + (45 - goalTick) * 31;
                        }
                        if (goalBannerImage == null) {
                            goalBannerImage = images[8];
                        }
                        for (int i = 0; i < 5; i++) {
                            g.setClip(tileX[i] - 5, 89, 30, 30);
                            g.drawImage(goalBannerImage, tileX[i] - 5, 89 - i * 30, 0);
                        }
                        break;
                    }
                    drawMatchTeams();
                    resetClip(g);
                    g.setColor(255, 255, 255);
                    g.fillRect(85, 70, 8, 3);
                    g.setColor(16, 69, 115);
                    g.fillRect(0, 83, 176, 32);
                    // The score of the side that just scored blinks
                    int blinking = teams[0].justScored ? 0 : 1;
                    for (int side = 0; side < 2; side++) {
                        if (side != blinking || goalTick % 10 >= 5) {
                            if (teams[side].score < 10) {
                                g.setClip(40 + side * 80, 88, 20, 23);
                                g.drawImage(digitImage, 40 + side * 80, 88 - teams[side].score * 23, 0);
                            } else {
                                g.setClip(20 + side * 90, 88, 41, 23);
                                g.drawImage(digitImage, 20 + side * 90, 88 - teams[side].score / 10 * 23, 0);
                                g.drawImage(digitImage, 41 + side * 90, 88 - teams[side].score % 10 * 23, 0);
                            }
                        }
                    }
                    drawTicker(115, message);
                    break;
                }
            case 35:
                if (foulTick > 5 && foulTick < 40) {
                    resetClip(g);
                    g.setColor(68, 138, 206);
                    g.fillRect(0, 60, 176, 23);
                    if (nextState == 7) {
                        drawSpaced(messages[1], 88, 63, true, 2);
                        break;
                    }
                    if (nextState == 6) {
                        drawSpaced(messages[3], 88, 63, true, 2);
                        break;
                    }
                    if (nextState == 8) {
                        drawSpaced(messages[2], 88, 63, true, 2);
                        break;
                    }
                    if (nextState != 9 && nextState != 10) {
                        break;
                    }
                    if (foulTick < 20) {
                        if (retakeFlag) {
                            drawSpaced(messages[8], 88, 63, true, 2);
                            break;
                        }
                        drawSpaced(messages[6], 88, 63, true, 2);
                        break;
                    }
                    if (foulTick > 25) {
                        if (nextState == 9) {
                            drawSpaced(messages[4], 88, 63, true, 2);
                            retakeFlag = false;
                            break;
                        }
                        drawSpaced(messages[5], 88, 63, true, 2);
                    }
                }
                break;
            case 40:
                {
                    drawMatchTeams();
                    resetClip(g);
                    g.setColor(255, 255, 255);
                    g.fillRect(85, 70, 8, 3);
                    g.setColor(16, 69, 115);
                    g.fillRect(0, 83, 176, 32);
                    // Penalty shoot-out: five result marks per side
                    int taken0 = teams[0].kickCount;
                    int taken1 = teams[1].kickCount;
                    // When both sides have taken the fifth kick of a round and stateTick has
                    // reached 50, the row is cleared for the next round of five.
                    int resetRow = taken0 % 5 == 4 && taken1 % 5 == 4 && stateTick >= 50 ? 1 : 0;
                    for (int slot = 0; slot < 5; slot++) {
                        if (slot <= taken0 % 5 && resetRow == 0) {
                            drawPenaltyMark(25 + slot * 10, 90, teams[0].shots[slot]);
                        } else {
                            drawPenaltyMark(25 + slot * 10, 90, 10);
                        }
                        if (slot <= taken1 % 5 && resetRow == 0 && (taken0 % 5 != 0 || taken1 % 5 != 4)) {
                            drawPenaltyMark(97 + slot * 10, 90, teams[1].shots[slot]);
                        } else {
                            drawPenaltyMark(97 + slot * 10, 90, 10);
                        }
                        if (taken0 % 5 == -1) {
                            drawPenaltyMark(25, 90, 4);
                        }
                        // With equal counts side 1 kicked last: before stateTick 50 its latest result
                        // is marked with the 2+result variant, afterwards side 0's next slot gets
                        // mark 4.
                        if (taken0 == taken1 && taken0 >= 0) {
                            if (stateTick < 50) {
                                drawPenaltyMark(97 + taken1 % 5 * 10, 90, 2 + teams[1].shots[taken1 % 5]);
                            } else {
                                drawPenaltyMark(25 + (taken0 + 1) % 5 * 10, 90, 4);
                            }
                        } else if (taken0 > taken1 || taken0 % 5 == 0 && taken1 % 5 == 4) {
                            if (stateTick < 50) {
                                drawPenaltyMark(25 + taken0 % 5 * 10, 90, 2 + teams[0].shots[taken0 % 5]);
                            } else {
                                drawPenaltyMark(97 + (taken1 + 1) % 5 * 10, 90, 4);
                            }
                        }
                    }
                    drawTicker(115, "");
                    break;
                }
            default:
                break;
        }
    }

    public void paint(Graphics graphics) {
        if (screenDirectGraphics == null) {
            screenGraphics = graphics;
            screenDirectGraphics = DirectUtils.getDirectGraphics(graphics);
        }
        if (isPainting) {
            return;
        }
        isPainting = true;
        updateKeyState();
        try {
            switch (screenId) {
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
                    if (screenFrames == 1) {
                        loadImages();
                        loadFonts();
                        loadSprites();
                        graphics.setColor(0x001188);
                        graphics.drawString("LOADING...", 176 / 2, 171, Graphics.TOP | Graphics.HCENTER);
                    } else if(screenFrames > 1){
                        for (int i = 0; i < 11; i++) {
                            Fighter.names[0][i] = new String();
                            Fighter.names[1][i] = new String();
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
                    loadLevelData();
                    initTiles();
                    if (tileSheet == null) {
                        tileSheet = SpriteSet.getNamedImage(tileSheetId);
                    }
                    // The tile sheet holds 8 px tiles; a 64 px wide sheet gives eight tiles per
                    // row.
                    tilesPerRow = tileSheet.getWidth() >> 3;
                    // Buffer width adds two tiles of margin, then the mask rounds down to a
                    // multiple of cellWidth; with cellWidth 16 that is 176 + 32 = 208, unchanged. The
                    // mask rounds only when cellWidth is a power of two.
                    bufferWidth = 176 + (cellWidth << 1) & ~(cellWidth - 1);
                    // The same rounding is applied to the height: with cellHeight 16, 208 + 32 = 240,
                    // already a multiple of 16.
                    bufferHeight = 208 + (cellHeight << 1) & ~(cellHeight - 1);
                    if (backBuffer == null) {
                        backBuffer = Image.createImage(bufferWidth, bufferHeight);
                    }
                    backGraphics = backBuffer.getGraphics();
                    bindGraphics(backGraphics);
                    clearBuffer(backGraphics);
                    nameListImages[0] = Image.createImage(60, 77);
                    nameListImages[1] = Image.createImage(60, 77);
                    nameListGraphics[0] = nameListImages[0].getGraphics();
                    nameListGraphics[1] = nameListImages[1].getGraphics();
                    redrawAll = true;
                    reloadActors();
                    setScreen(50);
                    break;
                case 21: {
                    subState = 0;
                    reloadActors();
                    for (int i = 0; i < actorCount; i++) {
                        actors[i].reset();
                    }
                    gameClock = 0;
                    firstHalf = true;
                    extraTime = false;
                    teams[0].members[0].reset();
                    teams[1].members[0].reset();
                    int step = 4;
                    aiModeIndex = 3;
                    if(!GameFlags.enabled){
                        this.keyPressed(Canvas.KEY_NUM5);
                    } else {
                        this.keyPressed(Canvas.KEY_NUM3);
                    }

                    if (isKeyPressed(64)) {
                        soundTestIndex = GameCanvas.wrap(soundTestIndex - 1, soundCount);
                    } else if (isKeyPressed(4)) {
                        soundTestIndex = GameCanvas.wrap(soundTestIndex + 1, soundCount);
                    } else if (isKeyPressed(1)) {
                        aiModeIndex = GameCanvas.wrap(aiModeIndex - 1, step);
                    } else if (isKeyPressed(16)) {
                        aiModeIndex = GameCanvas.wrap(aiModeIndex + 1, step);
                    } else if (isKeyPressed(256)) {
                        confirmSelection();
                        aiModeFlags[aiModeIndex] = true;
                        if (step - 1 != aiModeIndex) {
                            cursor = 0;
                            highlight = 0;
                            teams[0].score = 0;
                            teams[1].score = 0;
                            loadSquadData(0, 0);
                            loadSquadPlayers(0);
                            loadSquadData(1, 1);
                            loadSquadPlayers(1);
                            SpriteSet.layoutSquads();
                            setScreen(22);
                        } else {
                            setState(209);
                            cursor = 0;
                            highlight = 0;
                            teams[0].score = 0;
                            teams[1].score = 0;
                            showScoreboard = true;
                            setScreen(23);
                            screenFrames = 0;
                        }
                    }
                }
                break;
                case 22:
                    prepareMatch();
                    placeTeams();
                    resetBallFlight();
                    if (!extraTime && firstHalf && aiModeFlags[3]) {
                        confirmSelection();
                        resetBallFlight();
                        setMode((byte) 33);
                        setupWalkOut();
                        Actor.project(133120, 100 << 8, 0);
                        cameraX = Actor.projX - (176 / 2);
                        cameraY = Actor.projY - (208 / 2);
                        walkOutTick = 0;
                        setScreen(30);
                        teams[0].score = 0;
                        teams[1].score = 0;
                        for (int slot = 0; slot < 11; slot++) {
                            homePlayers[slot].active = false;
                            awayPlayers[slot].active = false;
                        }
                        break;
                    }
                    setMode((byte) 32);
                    prepareKickOff();
                    stateTick = 0;
                    moveCamera(true);
                    setScreen(30);
                    break;
                case 23:
                    GameCanvas.instance.updateScreen();
                    frameCount++;
                    break;
                case 30:
                    updateActors();
                    tickState();
                    collectVisible();
                    // Actors are projected in reverse order. Those of kind 8 are placed at 0,0
                    // when trackEnabled is off, so their visibility test uses that point.
                    for (int i = actorCount - 1; i >= 0; i--) {
                        Actor actor = actors[i];
                        if (actor.kind == 2 || actor.kind == 0 || actor.kind == 1 || (actor.kind == 8 && Actor.trackEnabled)) {
                            Actor.project(actor.posX, actor.posY, actor.posZ);
                            actor.drawX = Actor.projX;
                            actor.drawY = Actor.projY;
                        } else if (actor.kind == 8 && !Actor.trackEnabled) {
                            actor.drawX = 0;
                            actor.drawY = 0;
                        }

                        // visible when its bounds overlap the camera view
                        actor.visible = actor.drawX + actor.bounds[2] >= cameraX && cameraX + 176 >= actor.drawX + actor.bounds[0] && actor.drawY + actor.bounds[3] >= cameraY &&
                                cameraY + 208 >= actor.drawY + actor.bounds[1];
                    }
                    ball.visible = true;
                    drawCamera(graphics, cameraX, cameraY);
                    drawActors(graphics);

                    Fighter.drawBallShadow(graphics);
                    if (debugFlag && Fighter.focus != null) {
                        resetClip(graphics);
                        Actor.project(Fighter.focusX, Fighter.focusY, 0);
                        graphics.setColor(0x000000);
                        graphics.fillRect(Actor.projX - cameraX - 4, Actor.projY - cameraY - 4, 9, 9);
                    }
                    if (debugFlag)
                    {
                        resetClip(graphics);
                        for (int d = 0; d < 4; d++) {
                            graphics.setColor(0xff, 0x00, 0x00);
                            Actor.project(0, 130 * d << 8, 0);
                            graphics.fillRect(Actor.projX - cameraX - 1, Actor.projY - cameraY - 1, 2, 2);
                            Actor.project(266240, 130 * d << 8, 0);
                            graphics.fillRect(Actor.projX - cameraX - 1, Actor.projY - cameraY - 1, 2, 2);
                        }
                    }
                    resetClip(graphics);
                    if (debugFlag) {
                        drawRadar(graphics);
                    }

                    if (state == 101) {
                        // pulsing square pattern over the whole screen
                        graphics.setColor(0, 0, 75);
                        int pulseTick = transitionTick;

                        if (pulseTick > 0) {
                            for (int x = 0; x < 12; x++) {
                                for (int y = 0; y < 14; y++) {
                                    // The square size follows a triangle wave with a 32-tick
                                    // period: 0 up to 15, then back down, for example pulseTick 20
                                    // gives 12. Each square is centred on a 16 px cell.
                                    int width = (pulseTick % 32) < 16 ? (pulseTick % 32) : 32 - (pulseTick % 32);
                                    int squareX = (8 + (x << 4)) - (width >> 1);
                                    int squareY = (8 + (y << 4)) - (width >> 1);
                                    graphics.fillRect(squareX, squareY, width, width);
                                }
                            }
                        }
                        transitionTick++;
                        break;
                    }

                    if (state == 11) {
                        if (fullTimeTick == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].controller = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 10);
                                    teams[team].members[member].pose = 46;
                                }
                            }
                            panFinished = false;
                        }
                        if ((fullTimeTick == 100
                            )) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].controller = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 10);
                                    teams[team].members[member].pose = 45;
                                    teams[team].members[member].playAction(62);
                                }
                            }
                            panFinished = false;
                        }
                        scrollCamera(fullTimeTick);
                        fullTimeTick++;
                        if ((isKeyPressed(256) && fullTimeTick > 50) || fullTimeTick > 200) {
                            setScreen(23);
                            setState(26);
                        }
                    }
                    if (state == 1) {
                        if (breakTick == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].controller = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 10);
                                    teams[team].members[member].pose = 45;
                                }
                            }
                            panFinished = false;
                        }
                        scrollCamera(breakTick);
                        breakTick++;
                        if ((isKeyPressed(256) && breakTick > 50) || breakTick > 200) {
                            if (!aiModeFlags[1]) {
                                teams[0].controller = 0;
                            }
                            if (inShootout) {
                                startShootout();
                            } else {
                                setScreen(22);
                            }
                        }
                    }
                    if (state == 35) {
                        if (foulTick == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].controller = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 30);
                                    teams[team].members[member].pose = 44;
                                }
                            }
                        }
                        foulTick++;
                        scrollCamera(foulTick);
                        if (isKeyPressed(256) || foulTick > 40) {
                            previousState = 35;
                            setMode((byte) 101);
                        }
                    }
                    if (state == 36 && inShootout) {
                        if (stateTick == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].controller = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].running = false;
                                    teams[team].members[member].locked = false;
                                    teams[team].members[member].framesPerStep = 2;
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 30);
                                    teams[team].members[member].pose = 47;
                                }
                            }
                        }

                        if (stateTick > 40) {
                            previousState = 36;
                            instance.setMode((byte) 101);
                            nextState = 40;
                        }
                    }
                    if (state == 34) {
                        if (goalTick == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].controller = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].running = false;
                                    teams[team].members[member].locked = false;
                                    teams[team].members[member].framesPerStep = 2;
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) randomRange(5, 30);
                                    // The pose depends on inShootout, and so does the exit: the inShootout
                                    // case leaves by timer alone, the other also accepts a key.
                                    teams[team].members[member].pose = inShootout ? 48 : 43;
                                }
                            }
                        }
                        goalTick++;
                        if (inShootout) {
                            if (goalTick > 40) {
                                previousState = 34;
                                instance.setMode((byte) 101);
                                nextState = 40;
                            }
                        } else if (isKeyPressed(256) || goalTick > 250) {
                            previousState = 34;
                            setMode((byte) 101);
                            transitionTick = 0;
                            for (int team = 0; team < 2; team++) {
                                teams[team].hasBall = !teams[team].justScored;
                            }
                            nextState = 32;
                            stateTick = 0;
                        }
                    }
                    if (state == 33) {
                        if (walkOutTick == 0) {
                            for (int team = 0; team < 2; team++) {
                                teams[team].controller = 1;
                                for (int member = 1; member < 11; member++) {
                                    teams[team].members[member].running = false;
                                    teams[team].members[member].locked = false;
                                    teams[team].members[member].framesPerStep = 4;
                                    teams[team].members[member].mode = 19;
                                    teams[team].members[member].modeTimer = (byte) (member * 10);
                                    teams[team].members[member].pose = 42;
                                }
                            }
                        }
                        Actor.project(133120, 76800, 0);
                        if (cameraY <= Actor.projY - 104 - 55 && walkOutTick > 30) {
                            cameraY += 2;
                        }

                        walkOutTick++;
                        if (isKeyPressed(256) || walkOutTick > 500) {
                            setMode((byte) 101);
                            nextState = 32;
                            previousState = 33;
                        }
                    }
                    drawScene(graphics);

                    if (GameCanvas.isKeyPressed(131072)) {
                        setScreen(23);
                        setState(139);
                        inGame = true;
                        menuIndex = 0;
                    }
                    break;

                case 50: {
                    releaseTeams();
                    initGame();
                    loadFormation(0, 0);
                    loadFormation(1, 1);
                    resetKeys();
                    setScreen(21);
                }
                break;
            }
            if (((state > 3 && state < 11) || state == 32) && screenId == 30 && showScoreboard) {
                GameCanvas.instance.drawScoreboard(graphics);
            }
            lastFrameMillis = System.currentTimeMillis();

            screenFrames++;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        if (isKeyPressed(2048)) {
        }
        isPainting = false;
    }

    void showDisplay() {
        Display.getDisplay(GameMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    public static long getFrameCount() {
        return totalFrames;
    }

    @Override
    public void run() {
        while (isRunning) {
            Thread.yield();

            if (state == 4 && screenId == 30) {
                gameClock += System.currentTimeMillis() - lastTickMillis;
            }
            lastTickMillis = System.currentTimeMillis();
            if (isSuspended) continue;


            // Frame timing
            long startTime = System.currentTimeMillis();
            long frameTime = 50;

            long endTime = startTime + frameTime;

            repaint();
            serviceRepaints();

            if ((totalFrames & 7) == 0) {
                System.gc();
            }

            // Wait until next frame
            while (System.currentTimeMillis() < endTime) {
                Thread.yield();
            }

            totalFrames++;
        }
        // Cleanup when loop exits
        releaseSounds();
        clearLevel();
        GameMIDlet.instance.destroyApp(true);
    }

    // A confirmed choice starts from released keys, so the press that made it (the launcher's
    // injected one among them) is not read again.
    void confirmSelection() {
        resetKeys();
    }

    // A fresh back buffer starts black; the first drawCamera fills it with tiles.
    void clearBuffer(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, bufferWidth, bufferHeight);
    }

    // The tile cache starts empty: the first drawCamera draws every tile.
    void initTiles() {
        redrawAll = true;
    }

    void placeTeams() {
        teams[0].placeAtStart();
        teams[1].placeAtStart();
    }

    // Moves every object of the level on by one frame, then the match clock.
    void updateActors() {
        for (int i = 0; i < actorCount; i++) {
            actors[i].update();
        }
        updateMatchClock();
    }

    public static void exitGame() {
        isRunning = false;
        persistSettings(true);
    }

    /* snapshot keys and compute the edges since the last frame */
    private static void updateKeyState() {
        prevKeys = currKeys;
        currKeys = heldKeys;

        // Edge masks are valid for one paint only. A key pressed and released between two paints
        // sets and clears heldKeys first, so it gives no edge at all.
        keysPressedEdge = currKeys & ~prevKeys;   // newly pressed
        keysReleasedEdge = prevKeys & ~currKeys;   // newly released

        if (prevKeys != currKeys) {
            keyChanged = false;
        }
    }

    protected void keyPressed(int keyCode) {
        int code;
        if (GameFlags.enabled) {
            code = mapKeyAlt(keyCode);
        } else {
            code = mapKey(keyCode);
        }
        heldKeys |= code;
    }

    protected void keyReleased(int keyCode) {
        int code;
        if (GameFlags.enabled) {
            code = mapKeyAlt(keyCode);
        } else {
            code = mapKey(keyCode);
        }
        heldKeys &= ~code;
    }

    static boolean hasKeysPressed() {
        return keysPressedEdge != 0;
    }

    public static boolean isKeyHeld(int key) {
        return (heldKeys & key) != 0;
    }

    public static boolean isKeyPressed(int key) {
        return (keysPressedEdge & key) != 0;
    }

    public static void resetKeys() {
        heldKeys = 0;
        keysPressedEdge = 0;
        keysReleasedEdge = 0;
        prevKeys = 0;
        currKeys = 0;
    }

    void prepareData() {
        System.gc();
    }

    public void loadData() {
        dbData = new byte[10250];
        prepareData();
        readResource("/db.dat", dbData);
        int o = 0;
        for (int i = 0; i < 38; i++) {
            teamStrengths[i] = dbData[i];
        }
        // The first 32 bytes of teamStrengths also seed column 0 of teamStats, which must hold at
        // least 32 rows.
        for (int t = 0; t < 32; t++) {
            teamStats[t][0] = teamStrengths[t];
        }
        o = 38;
        for (int t = 0; t < 32; t++) {
            slotTeams[t] = dbData[o + t];
            defaultSlotTeams[t] = dbData[o + t];
        }
        o += 32;
        for (int t = 0; t < 16; t++) {
            slotTeams[32 + t] = dbData[o + t];
            defaultSlotTeams[32 + t] = dbData[o + t];
        }
        o += 16;

        tangentTableLength = readShort(dbData, o + 0);
        cosTableLength = readShort(dbData, o + 2);
        sinTableLength = readShort(dbData, o + 4);
        numTactics = dbData[o + 6];
        numBadges = dbData[o + 7];
        o += 8;

        tangentTable = new short[tangentTableLength];
        for (int t = 0; t < tangentTableLength; t++) {
            tangentTable[t] = readShort(dbData, o);
            o += 2;
        }
        cosTable = new short[cosTableLength];
        for (int t = 0; t < cosTableLength; t++) {
            cosTable[t] = readShort(dbData, o);
            o += 2;
        }
        sinTable = new short[sinTableLength];
        for (int t = 0; t < sinTableLength; t++) {
            sinTable[t] = readShort(dbData, o);
            o += 2;
        }

        dataOffset = 47 * 2 + (tangentTableLength + cosTableLength + sinTableLength + numTactics + numBadges) * 2;
        formationCount = dbData[dataOffset];
        numSquads = dbData[dataOffset + 1];
        playerRecordCount = readShort(dbData, dataOffset + 2);
        // Layout after the base is a four-byte block header, then formationCount formation records
        // of 194 bytes.
        // Squad records of 15 bytes and anim records of 6 bytes follow. loadFormation and
        // loadSquadData rely on this order.
        dataEnd = dataOffset + 4 + (numSquads * 15) + (playerRecordCount * 6) + (formationCount * 194);
        loadTeamCodes();
    }

    public void loadFormation(int side, int index) {
        int o = dataOffset + 4 + (index * 194);
        if (side == 0) {
            byte[] nameBytes = new byte[7];
            System.arraycopy(dbData, o, nameBytes, 0, 7);
            formationName = new String(nameBytes);
        }
        o += 7;
        for (int i = 0; i < 11; i++) {
            for (int t = 0; t < 8; t++) {
                formations[side][i][t] = readShort(dbData, o) << 8;
                o += 2;
            }
            if (formations[side][i][0] > 0x203 * 256) {
                formations[side][i][0] = 0x203 * 256;
            }
            formations[side][i][8] = dbData[o];
            o++;
        }
    }

    public void loadSquadData(int team, int index) {
        short[] rec = Competitor.teamData[team];
        // Squad records follow all formationCount formation records, 15 bytes apiece.
        int o = dataOffset + 4 + (formationCount * 194) + (15 * index);
        rec[0] = readShort(dbData, o);
        o += 2;
        byte len = (dbData[o]);
        o++;
        Competitor.names[team] = (readString(rec[0], len));
        o += 3;
        for (int t = 0; t < 6; t++) {
            rec[1 + t] = dbData[o++];
        }
        if (team == 0) {
            homeFormation = (dbData[o++]);
        } else {
            awayFormation = (dbData[o++]);
        }
        rec[7] = readShort(dbData, o);
        o += 2;
        for (int t = 0; t < 11; t++) {
            rec[7 + t] = (short) (rec[7] + t);
        }
    }

	void resetBallFlight() {
		ball.posZ = -7424;
		ball.velocityZ = 0;

		Actor.ballSpin = 0;
		Actor.ballCurve = 0;
		Actor.ballMode = 1;
	}

	void resetThrower() {
		setPieceTaker.setAction(0);
		setPieceTaker.setAction(57);
	}

	public void updateThrowIn() {
		int throwingSide = teams[0].hasBall ? 0 : 1;

		if (activeMover == null) {
			resetBallFlight();
			resetThrower();

			if ((activeMover == null) && (teams[throwingSide].controller == 0)) {
				setPieceTaker.setActive(true);
				setPieceTaker.direction = (setPieceTaker.posY >> 8) < 300 ? 4 : 0;
				setPieceTaker.updateFacing();
			}

			// A human side takes the kick once the sprite acts; a CPU side takes it after 40
			// ticks.
			if (((teams[throwingSide].controller == 0) && (setPieceTaker.throwState != 0)) || ((teams[throwingSide].controller == 1) && (stateTick >= 40))) {
				setPieceTaker.throwState = 2;
				setPieceTaker.setAction(57);

				if (activeMover == null) {
					activeMover = setPieceTaker;
					Actor.followPass = false;
				}
			}
		}
	}

	public void setupWalkOut() {
		for (int n = 0; n < 2; ++n) {
			for (int k = 1; k < 11; ++k) {
				teams[n].members[k].direction = 4;
				teams[n].members[k].posX = (520 + (2 * n - 1) * 10 << 8);
				teams[n].members[k].posY = -20480;
			}
		}
		ball.posX = 133120;
		ball.posY = 76800;
	}

	void placeBall(int x, int y) {
		ball.setPosition(x, y, 0);
		Actor.ballVelX = 0;
		Actor.ballVelY = 0;
		ball.velocityZ = 0;
	}

	public int loadLevel(DataInputStream dataStream, int sceneLength) throws Exception {
		sceneData = new byte[sceneLength];
		shadowBuf = new byte[sceneLength];

		dataStream.readFully(sceneData, 0, sceneLength);

		actorCount = readShort(sceneData, 0);

		cellTable = new int[actorCount][];
		actors = new Actor[actorCount];
		entryOffsets = new int[actorCount];

		int entryStart = 2;
		drawCount = 0;
		int outfieldCount = 0, keeperCount = 0, overlayCount = 0;
		// Each entry starts with a 2-byte length that excludes itself; the entry's first byte
		// offset is recorded so reloadActors can hand each actor its own slice of sceneData.
		for (int i3 = 0; i3 < actorCount; ++i3) {

			entryOffsets[i3] = entryStart;

			// the byte at offset 2 of each entry is the object type
			if (sceneData[entryStart + 2] == 2) {
				ball = new Actor();
				actors[i3] = ball;
				actors[i3].layer = 0;

				++drawCount;
			} else if (sceneData[entryStart + 2] == 1) {

				// Only the first type-1 entry goes to homePlayers[0]; every later one overwrites
				// awayPlayers[0].
				if (keeperCount == 0) {
					homePlayers[0] = new Player();
					actors[i3] = homePlayers[0];

				} else {
					awayPlayers[0] = new Player();
					actors[i3] = awayPlayers[0];

				}

				++keeperCount;

				actors[i3].layer = 0;

				++drawCount;
			} else if (sceneData[entryStart + 2] == 0) {
				// The first 10 type-0 entries fill homePlayers[1..10], the next 10 fill
				// awayPlayers[1..10], and any further one becomes previewFighter, replacing an
				// earlier one.
				if (outfieldCount < 10) {
					homePlayers[outfieldCount + 1] = new Fighter();
					actors[i3] = homePlayers[outfieldCount + 1];
				} else if (outfieldCount < 10 + 10) {
					int i4 = outfieldCount - 10;

					awayPlayers[i4 + 1] = new Fighter();
					actors[i3] = awayPlayers[i4 + 1];

				} else {
					previewFighter = new Fighter();
					actors[i3] = previewFighter;
				}

				++outfieldCount;

				actors[i3].layer = 0;

				++drawCount;
			} else if (sceneData[entryStart + 2] == 5) {
				actors[i3] = new Actor();
				actors[i3].layer = 0;

				++drawCount;
			} else if (sceneData[entryStart + 2] == 7) {
				actors[i3] = new Actor();
				actors[i3].layer = 1;

				if (overlayCount == 0) {
					controlMarker = actors[i3];
				} else if (overlayCount == 1) {
					pointerSprite = actors[i3];
				} else if (overlayCount == 2) {
					controlRing = actors[i3];
				} else if (overlayCount == 3) {
					captionSprite = actors[i3];
				} else if (overlayCount == 4) {
					markerSprite = actors[i3];
				} else if (overlayCount == 5) {
					ringSprite = actors[i3];
				} else {
					tailSprite = actors[i3];
				}

				++overlayCount;
			} else if (sceneData[entryStart + 2] == 4) {
				shadowSprite = new Actor();
				actors[i3] = shadowSprite;
			} else if (sceneData[entryStart + 2] == 3) {
				aimSprite = new Actor();
				actors[i3] = aimSprite;
			} else if (sceneData[entryStart + 2] == 8) {
				scoreSprite = new Actor();

				scoreSprite.layer = 0;

				++drawCount;

				actors[i3] = scoreSprite;

			} else if (sceneData[entryStart + 2] == 9) {

				headerSprite = new Actor();
				actors[i3] = headerSprite;

			} else if (sceneData[entryStart + 2] == 10) {

				footerSprite = new Actor();
				actors[i3] = footerSprite;

			} else if (sceneData[entryStart + 2] == 11) {
				// The menu arrows and the shoot-out marks
				arrowSprite = new Actor();
				actors[i3] = arrowSprite;
			} else if (sceneData[entryStart + 2] == 12) {
				shootoutMarkSprite = new Actor();
				actors[i3] = shootoutMarkSprite;
			} else {
				actors[i3] = new Actor();
			}

			actors[i3].index = (byte) (i3);

			cellTable[i3] = new int[4];
			for (byte b = 0; b < 4; ++b) {
				cellTable[i3][b] = readShort(sceneData, entryStart + 10 + b * 2);
			}

			entryStart += 2 + readShort(sceneData, entryStart);
		}

		drawOrder = new Actor[drawCount];

		return entryStart;
	}

	public void unloadLevel() {
		if (spriteSets == null) {
			return;
		}

		for (int i = 0; i < spriteSets.length; ++i) {
			spriteSets[i] = null;
		}
		spriteSets = null;
		SpriteSet.clearImageCache();

		for (int i = 0; i < actorCount; ++i) {
			actors[i] = null;
		}
		actors = null;
		drawOrder = null;

		entryOffsets = null;
		actorCount = 0;

		sceneData = null;
		shadowBuf = null;
	}

	public void reloadActors() {
		for (int i = 0; i < actorCount; ++i) {
			Actor objectEntry = actors[i];

			if (objectEntry != null) {
				objectEntry.load(sceneData, entryOffsets[i]);
			}
		}

		moveCamera(true);
	}

	public void drawActors(Graphics graphics) {

		shadowSprite.visible = true;

		sortSprites(0, visibleCount - 1);

		for (int i = 0; i < actorCount; ++i) {
			Actor levelActor = actors[i];

			if ((levelActor != null) && (levelActor.kind == 6)) {
				levelActor.paint(graphics, cameraX, cameraY);
			}
		}

		resetClip(graphics);

		if (((state == 9) || (state == 8) || (state == 6)) && (setPieceTaker.team.controller == 0)) {
			graphics.setColor(16711680);

			// dotted aiming line in front of the ball
			for (int i = 0; i < 3; ++i) {
				aimSprite.posX = ball.posX + cosTable[heading] * 20 * (i + 1);
				aimSprite.posY = ball.posY + sinTable[heading] * 20 * (i + 1);

				Actor.project(aimSprite.posX, aimSprite.posY, 0);
				graphics.fillArc(Actor.projX - cameraX - 2, Actor.projY - cameraY - 2, 5, 5, 0, 360);
			}
		}

		shadowSprite.setFrame(0, 1);

		for (int i = 0; i < visibleCount; ++i) {
			Actor sortedActor = drawOrder[i];

			if ((sortedActor != null) && ((sortedActor.kind == 0) || (sortedActor.kind == 1))) {
				shadowSprite.drawX = sortedActor.drawX;
				shadowSprite.drawY = sortedActor.drawY - (sortedActor.posZ >> 8);
				shadowSprite.paint(graphics, cameraX, cameraY);
			}
		}

		if (Actor.playPhase == 4) {
			resetClip(graphics);

			markerSprite.posX = Actor.passTargetX;
			markerSprite.posY = Actor.passTargetY;

			Actor.project(markerSprite.posX, markerSprite.posY, 0);

			markerSprite.drawX = Actor.projX;
			markerSprite.drawY = Actor.projY;
			markerSprite.animId = 11;

			if (markerSprite.currentAnim != markerSprite.animId) {
				markerSprite.setFrame(markerSprite.animId, 1);
			}

			markerSprite.paint(graphics, cameraX, cameraY);
		}

		for (int i = 0; i < visibleCount; ++i) {
			Actor sortedActor = drawOrder[i];

			if (sortedActor != null) {
				sortedActor.paint(graphics, cameraX, cameraY);
			}
		}

		int x;
		int y;

		if ((state == 10) && (setPieceTaker.opponent.controller != 1)) {

			x = setPieceTaker.opponent.members[0].drawX - cameraX;
			y = setPieceTaker.opponent.members[0].drawY - cameraY;
			boolean flipPointerX = false;
			boolean flipPointerY = false;

			if (Player.diveDirection == 0) {
				x += 3;
				y -= 30;
				flipPointerY = true;
				pointerSprite.animId = 0;
			} else if (Player.diveDirection == 2) {
				x += 3;
				y += 10;
				pointerSprite.animId = 0;
			} else {
				if (setPieceTaker.opponent.defendsLeft) {
					x += 18;
					y -= 6;
				} else {
					x -= 18;
					y -= 6;
					flipPointerX = true;
				}
				pointerSprite.animId = 1;
			}

			pointerSprite.setFrame(pointerSprite.animId, 1);

			pointerSprite.sprite.drawFrame(graphics, x, y, flipPointerX, flipPointerY, pointerSprite.frameIndex, 0);

		} else {
			if (homeControlled != null) {

				resetClip(graphics);

				placeNearby(homeControlled, controlMarker);
				controlMarker.paint(graphics, cameraX, cameraY);

				if (Fighter.partner != null) {
					placeNearby(Fighter.partner, pointerSprite);
					pointerSprite.paint(graphics, cameraX, cameraY);
				}

			}
			if ((homeControlled != null) && ((homeControlled.team.controller == 0) && homeControlled.isUserControlled()) && (((Actor.ballOwner == null) && Actor.looseBall) || ((Actor.ballOwner != null) && (Actor.ballOwner.team.controller == 0) && !Fighter.aiControl))) {
				controlRing.paint(graphics, cameraX, cameraY);
			}
		}

		if (screenId == 30) {
			captionSprite.sprite.drawFrame(graphics, 166, 199, false, false, captionSprite.frameIndex, 0);
		}

		if (dirty && (state == 4) && (Actor.playPhase == 1) && (Actor.ballOwner != null) && (Actor.ballOwner.holdTicks / 15 != 5)) {
			drawText(graphics, Integer.toString(5 - Actor.ballOwner.holdTicks / 15), 83, 1, true);
		}

		resetClip(graphics);
	}

	// quicksort of the draw list by posY, back to front
	public void sortSprites(int low, int high) {
		if (high <= low) {
			return;
		}

		int i2 = low - 1;
		int i3 = high;
		int i4 = drawOrder[high].posY;

		while (true) {
			while (drawOrder[++i2].posY < i4) {
			}

			while (i4 < drawOrder[--i3].posY) {
				if (i3 == low) break;
			}

			if (i2 >= i3) {
				break;
			}

			Actor swap = drawOrder[i2];
			drawOrder[i2] = drawOrder[i3];
			drawOrder[i3] = swap;
		}

		Actor swap = drawOrder[i2];
		drawOrder[i2] = drawOrder[high];
		drawOrder[high] = swap;
		sortSprites(low, i2 - 1);
		sortSprites(i2 + 1, high);
	}

	public void collectVisible() {
		int count = 0;
		visibleCount = 0;

		for (int i = actorCount - 1; i >= 0; --i) {
			Actor objectEntry = actors[i];

			if ((objectEntry != null) && (objectEntry.layer != 2)) {

				if (objectEntry.kind != 0) {
					objectEntry.updateScreenPos(cameraX, cameraY);
				}

				// Only layer-0 visible objects enter drawOrder; layer 1 and hidden objects get
				// screen positions but are not sorted.
				if (((objectEntry.layer == 0) && objectEntry.visible)) {
					drawOrder[count++] = objectEntry;
					++visibleCount;
				}
			}
		}

		moveCamera(false);
	}

	private static int clampDelta(int diff, int vel, boolean followingBall) {
		if (Math.abs(diff) > Math.abs(vel)) {
			if (diff > 0) {
				if (diff < 8) {
					diff = 1;
				} else if (diff < 16) {
					diff = 2;
				} else {
					diff = 3;
				}

				if (vel > 0) {
					diff += vel;
				}
			} else {
				if (diff > -8) {
					diff = -1;
				} else if (diff > -16) {
					diff = -2;
				} else {
					diff = -3;
				}

				if (vel < 0) {
					diff += vel;
				}
			}
		} else if (followingBall) {
			if ((state == 6) && (instance.stateTick < 40) && (Math.abs(diff) > 1)) {
				return signOf(diff);
			}

			return diff;
		}

		if ((diff < 2) && (state == 6) && (instance.stateTick < 40)) {
			return diff * 2;
		}

		return diff;
	}

	public void scrollCamera(int elapsedTicks) {
		// Aims at the projected point 133120,76800, the same spot setupWalkOut gives the ball,
		// centred with the 88-pixel half-width offset.
		Actor.project(133120, 76800, 0);

		// Pans 2 pixels per call toward the centre while elapsedTicks exceeds 5; panFinished latches once
		// it arrives, so the pan never restarts until the flag is cleared.
		if ((cameraX <= Actor.projX - 88) && (elapsedTicks > 5) && !panFinished) {
			cameraX += 2;

			if (cameraX >= Actor.projX - 88) {
				panFinished = true;
			}
		} else if ((cameraX >= Actor.projX - 88) && (elapsedTicks > 5) && !panFinished) {
			cameraX -= 2;

			if (cameraX <= Actor.projX - 88) {
				panFinished = true;
			}
		}
	}

	public void moveCamera(boolean snap) {
		if ((state == 33) || (state == 11) || (state == 1) || (state == 40) || ((state == 101) && (transitionTick <= introFrames))) {
			return;
		}

		int oldX = cameraX;
		int oldY = cameraY;

		int deltaX = -1;
		int deltaY = -1;

		Fighter focusPlayer = Actor.ballOwner;
		boolean passIgnored = !Actor.followPass && (state != 36);
		boolean followingPass = ((Actor.passTarget != null) && !snap) && !passIgnored;

		if (followingPass) {
			focusPlayer = Actor.passTarget;
			cameraTimer++;
		}

		Actor target;

		if (((followingPass) && (cameraTimer > 10)) || ((focusPlayer != null) && (focusPlayer.possessionTicks > 2) && (state == 4))) {
			target = focusPlayer;
			focusDx = 0;
			focusDy = 0;

			Actor.project(focusPlayer.posX, focusPlayer.posY, focusPlayer.posZ);
			int x = Actor.projX;
			int y = Actor.projY;

			// look ahead in the direction the player faces
			switch (focusPlayer.direction) {
				case 0:
					focusDy = -10;
					break;
				case 1:
				case 2:
				case 3:
					focusDx = 29;
					break;
				case 4:
					focusDy = 10;
					break;
				case 5:
				case 6:
				case 7:
					focusDx = -29;
					break;
			}

			if (deltaX == -1) {
				deltaX = x - 88 + (focusDx - cameraX);
				deltaY = y - 104 + (focusDy - cameraY);
			}

			if (snap) {
				redrawAll = true;
				cameraX += deltaX;
				cameraY += deltaY;
			} else {
				cameraX += clampDelta(deltaX, x - focusPlayer.drawX, false);
				cameraY += clampDelta(deltaY, y - focusPlayer.drawY, false);

				if (shakeTicks > 0) {
					cameraY += ((shakeTicks & 1) == 1) ? 8 : -8;
					shakeTicks--;
				}
			}

		} else {
			target = ball;

			if ((Actor.ballOwner == null) || (Actor.ballOwner.possessionTicks < 2) || (state != 4)) {

				Actor.project(target.posX, target.posY, 0);

				int x = Actor.projX;
				int y = Actor.projY;

				if (((state == 10) || (nextState == 10)) || ((state == 9) || (nextState == 9))) {

					if (setPieceTaker != null) {
						if (setPieceTaker.team.defendsLeft) {
							focusDx = 29;
						} else {
							focusDx = -29;
						}
					} else {
						focusDx = 0;
					}

					focusDy = 0;
				} else {
					focusDx = 0;
					focusDy = 0;
				}

				if (deltaX == -1) {
					deltaX = x - 88 + (focusDx - cameraX);
					deltaY = y - 104 + (focusDy - cameraY);
				}

				if (snap) {
					redrawAll = true;

					cameraX += deltaX;
					cameraY += deltaY;
				} else {
					cameraX += clampDelta(deltaX, x - Actor.prevScreenX, true);
					cameraY += clampDelta(deltaY, y - Actor.prevScreenY, true);

					if (shakeTicks > 0) {
						cameraY += ((shakeTicks & 1) == 1) ? 8 : -8;
						shakeTicks--;
					}
				}
			}
		}

		int n = 0;
		int p = 0;

		if (state == 4) {
			n = 70 - (topLeftX - bottomLeftX) * target.posY / 153600;
			p = 30;
		}

		if (cameraX < n && cameraX < oldX) {
			if (n == 0) {
				cameraX = 0;
			} else {
				cameraX = oldX;
			}
		} else {
			if (cameraX > cellCols * cellWidth - 176 - n && cameraX > oldX) {
				if (n == 0) {
					cameraX = cellCols * cellWidth - 176;
				} else {
					cameraX = oldX;
				}
			}
		}

		if (cameraY < p && cameraY < oldY) {
			cameraY = oldY;
		} else if (cameraY > cellRows * cellHeight - 208 - p && cameraY > oldY) {
			cameraY = oldY;
		}
	}

	// places an indicator over the fighter, or at the screen edge pointing to it when off screen
	void placeNearby(Fighter player, Actor indicator) {
		if ((player == null) || ((player != null) && (player.team.controller != 0))) {
			indicator.drawX = -10;
			indicator.drawY = -10;

			return;
		}

		if (player != null) {
			if (player.visible) {
				indicator.drawX = player.drawX;
				indicator.drawY = player.drawY - 34;
				indicator.setFlipX(false);
				indicator.setFlipY(false);

				if (indicator == controlMarker) {
					if ((player.marked || ((Actor.playPhase == 1) && (Actor.kicker.team == player.team))) == false) {
						indicator.animId = 0;
					} else {
						indicator.animId = 4;
					}
				} else {
					indicator.animId = 2;
				}
			} else {

				int playerDx = player.drawX - ball.drawX;
				int playerDy = player.drawY - ball.drawY;

				int edgeDistX;
				int edgeDistY;

				if (playerDx == 0) {
					playerDx = 1;
				}

				if (playerDy == 0) {
					playerDy = 1;
				}

				if (playerDx < 0) {
					edgeDistX = Math.abs(ball.drawX - cameraX);
				} else {
					edgeDistX = Math.abs(cameraX + 176 - ball.drawX);
				}

				if (playerDy < 0) {
					edgeDistY = Math.abs(ball.drawY - cameraY);
				} else {
					edgeDistY = Math.abs(cameraY + 208 - ball.drawY);
				}

				int edgeOffsetY = Math.abs(playerDy * edgeDistX / playerDx);
				int edgeOffsetX = Math.abs(playerDx * edgeDistY / playerDy);

				if (edgeOffsetY < edgeDistY) {
					indicator.drawX = cameraX + ((playerDx < 0) ? 8 : 168);
					indicator.drawY = ball.drawY + edgeOffsetY * signOf(playerDy);
					indicator.posZ = 0;

					if (playerDx < 0) {
						indicator.setFlipX(true);
					} else {
						indicator.setFlipX(false);
					}

					if (indicator == controlMarker) {
						indicator.animId = 1;
					} else {
						indicator.animId = 3;
					}
				} else {
					indicator.drawY = cameraY + ((playerDy < 0) ? 8 : 200);
					indicator.drawX = ball.drawX + edgeOffsetX * signOf(playerDx);
					indicator.posZ = 0;

					if (playerDy < 0) {
						indicator.setFlipY(true);
					} else {
						indicator.setFlipY(false);
					}

					if (indicator == controlMarker) {
						indicator.animId = 0;
					} else {
						indicator.animId = 2;
					}
				}

			}

			if (indicator.currentAnim != indicator.animId) {
				indicator.setFrame(indicator.animId, 1);
			}
		}

	}

	void resetMatch() {
		inShootout = false;
		Actor.highlighted = null;

		if (tournamentMode == 0) {
			extraTimeAllowed = extraTimeOption == 0;
		} else if (cupRound > 2) {
			extraTimeAllowed = true;
		} else {
			extraTimeAllowed = false;
		}

		extraTime = false;
		firstHalf = true;
		gameClock = 0L;
	}

	void resetMatchCounters() {
		cursor = 0;
		highlight = 0;
		teams[0].score = 0;
		teams[1].score = 0;
	}

	// /gfx.bin: image count, offset table, then the encoded images
	void loadImages() {
		byte[] header = new byte[4];
		String s = "/gfx.bin";
		try {
			DataInputStream imageStream = new DataInputStream(s.getClass().getResourceAsStream(s));
			imageStream.readFully(header);
			int offsetCount = readIntLittleEndian(header, 0);
			int imageCount = offsetCount - 1;
			images = new Image[imageCount];
			int[] offsets = new int[offsetCount];
			byte[] table = new byte[4 * offsetCount];
			imageStream.readFully(table);
			for (int i2 = 0; i2 < offsetCount; i2++) {
				offsets[i2] = readIntLittleEndian(table, 4 * i2);
			}
			for (int i2 = 0; i2 < imageCount; i2++) {
				int size = offsets[i2 + 1] - offsets[i2];
				byte[] data = new byte[size];
				imageStream.readFully(data, 0, size);
				images[i2] = Image.createImage(data, 0, data.length);
			}
			imageStream.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// Hiding the canvas silences it; shown again, the current menu is drawn in full.
	void updatePauseState() {
		if (isSuspended) {
			stopCurrent();
		} else {
			redraw = true;
		}
	}

	protected void hideNotify() {
		if (screenId == 30) {
			screenId = 23;
			setState(139);
			inGame = true;
		}
		isSuspended = true;
		updatePauseState();
	}

	protected void showNotify() {
		isSuspended = false;
		updatePauseState();
	}


    /**
     * Fills one player's stat row from the squad table in dbData. Records are 6 bytes and recordNumber is
     * 1-based, so row 1 sits right after a 4-byte header, formationCount blocks of 194 bytes and numSquads
     * blocks of 15 bytes. For example, with formationCount 2, numSquads 3 and recordNumber 4, the record starts
     * at dataOffset + 4 + 388 + 45 + 18 = dataOffset + 455.
     */
    public void readPlayerRecord(int side, int playerIdx, short stats[], int recordNumber) {
        int i = dataOffset + 4 + (formationCount * 194) + (numSquads * 15) + (6 * (recordNumber - 1));
        stats[0] = readShort(dbData, i);
        i += 2;
        byte length = dbData[i];
        i++;
        Fighter.names[side][playerIdx] = readString(stats[0], length);
        short b = dbData[i];
        i++;
        // Each of the next two bytes packs two 4-bit stats, low nibble first, so every one of
        // these stats ranges from 0 to 15. For example, 0x5A gives stats[1] = 10 and stats[2] =
        // 5.
        stats[1] = (short) (b & 0xF);
        stats[2] = (short) ((b >> 4) & 0xF);
        short b2 = dbData[i];
        i++;
        stats[3] = (short) (b2 & 0xF);
        stats[4] = (short) ((b2 >> 4) & 0xF);
        // The sixth byte is stored whole in stats[6]. stats[5] is never written here.
        stats[6] = dbData[i];
        i++;
    }

    public void loadSquadPlayers(int side) {
        for (int i = 0; i < 11; i++) {
            readPlayerRecord(side, i, Fighter.presets[side][i], Competitor.teamData[side][7 + i]);
        }
    }

    String readString(int stringOffset, int length) {
        byte stringBytes[] = new byte[length];
        System.arraycopy(dbData, stringOffset + dataEnd, stringBytes, 0, length);
        return new String(stringBytes);
    }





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


        int axisSum = dx + dy;


        return axisSum - (smaller >> 1) - (smaller >> 2) + (smaller >> 4);
    }




    // Angle in degrees of (dx, dy); ratio is |dy / dx| in 8.8 fixed point
    public static int angleOf(int dx, int dy) {

        if (dx == 0)


            ratio = 14667;


        else


            ratio = dy * 256 / dx;


        if (ratio < 0)


            ratio = -ratio;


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


            if (ratio <= tangentTable[angleIndex]) {


                angleIndex -= stepSize;

            } else {


                angleIndex += stepSize;

            }


        } while (stepSize > 1);
        return angleIndex;

    }







    public static int randomRange(int min, int max) {


        if (max <= min) return min;


        int i = random.nextInt();


        if (i < 0) i = -i;


        return i % (max - min) + min;
    }


    /**
     * Starts a shootout. kickCount -1 means no kick has been taken yet, and takerIndex 11 makes
     * nextShootoutKick's first decrement pick player 10.
     */
    void startShootout() {

        inShootout = true;


        shootoutSide = 1;


        for (int i = 0; i < 2; i++) {


            teams[i].takerIndex = 11;


            for (int i2 = 0; i2 < 5; i2++) {


                teams[i].shots[i2] = 0;

            }


            teams[i].kickCount = -1;

        }

        instance.setMode((byte) 101);

        nextState = 40;
    }


    boolean checkShootoutEnd() {


        int otherSide = 1 - shootoutSide;


        if (instance.teams[1].kickCount < 0) {


            return false;

        }

        boolean inRegulation = instance.teams[0].kickCount >= 2 && instance.teams[0].kickCount <= 4 && instance.teams[1].kickCount >= 2 && instance.teams[1].kickCount <= 4;


        boolean suddenDeath = instance.teams[0].kickCount > 4 && instance.teams[1].kickCount > 4 && instance.teams[0].kickCount == instance.teams[1].kickCount;


        if (suddenDeath) {


            if (instance.teams[0].shots[instance.teams[0].kickCount % 5] != instance.teams[1].shots[instance.teams[1].kickCount % 5]) {

                if (instance.teams[0].shots[instance.teams[0].kickCount % 5] > instance.teams[1].shots[instance.teams[1].kickCount % 5])


                    instance.teams[0].score++;


                else


                    instance.teams[1].score++;

                instance.matchOver = true;

                resetMatch();

                instance.setMode((byte) 11);


                fullTimeTick = 0;


                inShootout = false;

                instance.firstHalf = true;


                playSound(10);


                return true;

            }

        } else {

            if (inRegulation) {


                int i = 0;


                for (int i2 = 0; i2 <= teams[shootoutSide].kickCount % 5; i2++)


                    i += teams[shootoutSide].shots[i2];


                int i3 = 0;


                for (int i2 = 0; i2 <= teams[otherSide].kickCount % 5; i2++)


                    i3 += teams[otherSide].shots[i2];


                if (i + 4 - teams[shootoutSide].kickCount % 5 < i3 || i > i3 + 4 - teams[otherSide].kickCount % 5) {


                    if (i + 4 - teams[shootoutSide].kickCount % 5 < i3)

                        teams[otherSide].score++;


                    else


                        teams[shootoutSide].score++;

                    instance.matchOver = true;

                    resetMatch();

                    instance.setMode((byte) 11);


                    fullTimeTick = 0;


                    inShootout = false;

                    instance.firstHalf = true;


                    playSound(10);


                    return true;

                }

            }

        }


        return false;

    }


    void nextShootoutKick() {


        if (isKeyPressed(256) && stateTick > 10 || stateTick > 100) {


            int nextSide = teams[0].kickCount > teams[1].kickCount ? 1 : 0;


            shootoutSide = nextSide;


            teams[nextSide].kickCount++;


            teams[nextSide].takerIndex--;


            if (teams[nextSide].takerIndex < 1) {


                teams[nextSide].takerIndex = 10;

            }

            kickingSide = nextSide;

            Actor.followPass = false;

            setMode((byte) 101);

            nextState = 10;


        }


    }

    boolean isSetPieceState() {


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

    public void releaseTeams() {


        for (int i = 0; i < 2; i++) {


            if (this.teams[i] != null) {


                this.teams[i].release();


                this.teams[i] = null;

            }

        }


    }

    public void prepareMatch() {


        // Restores cellMap from the pristine baseBuf so that setup starts from an empty 22 x 22
        // map; tickState repeats this copy every frame.
        System.arraycopy(baseBuf, 0, cellMap, 0, baseBuf.length);

        teams[0].setup(this.teams[1], firstHalf, aiModeFlags[1] ? 1 : 0, matchStarted ? 0 : 1);

        this.teams[1].setup(this.teams[0], !this.firstHalf, 1, this.matchStarted ? 1 : 0);


        for (byte b = 0; b < 2; b = (byte) (b + 1)) {

            this.teams[b].hasBall = this.teams[b].defendsLeft;

            this.teams[b].members[9].resetState();

        }

        this.teams[0].arrange();

        this.teams[1].arrange();


        setMode((byte) 0);


    }

    /**
     * State 101 is the transition sequence driven by tickState, and nextState holds the state to
     * enter when it ends.
     */
    public void setMode(byte newMode) {


        if (state == 32 && newMode == 4)


            if (periodStarting) {


                periodStarting = false;

            }

        if (newMode == 1 || newMode == 11) {


            periodStarting = true;

        }

        state = newMode;


        if (state == 101) {


            if (Actor.lastToucher != null) {


                Actor.lastToucher.team.hasBall = false;


                Actor.lastToucher.opponent.hasBall = true;

            }

            transitionTick = 0;


            instance.stateTick = 0;

            Actor.ballMoving = false;


        } else if (state == 36) {


            this.stateTick = 0;


        } else if (state == 35) {


            Fighter.resetAll();

        }


        if (state != 4) {


            Fighter.highlighted = null;


            Fighter.partner = null;


            for (int i = 0; i < 2; i++)


                for (int i2 = 1; i2 < 11; i2++)


                    this.teams[i].members[i2].kickType = 0;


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


                updateSetPiece(false, true);


                break;


            case 8:


                updateSetPiece(false, false);


                break;


            case 9:


            case 10:


                updateSetPiece(true, false);


                break;


            case 7:


                updateThrowIn();


                break;


            case 32:


                updateKickOff();


                break;


            case 40:


                nextShootoutKick();


                break;


            case 101:


                // Timeline for state 101. At introFrames the teams are placed. One tick later the
                // set piece for nextState is built. At introFrames + 17 the mode switches to
                // nextState.
                if (transitionTick == introFrames) {


                    this.teams[0].placeAtStart();


                    this.teams[1].placeAtStart();


                    this.needsLayout = true;

                } else if (transitionTick == introFrames + 1) {


                    if ((previousState == 33 || previousState == 35 || previousState == 36 || previousState == 34) && !aiModeFlags[1])


                        this.teams[0].controller = 0;


                    if (nextState == 7) {


                        setupThrowIn();

                    } else if (nextState == 10) {


                        setupPenalty();


                        if (inShootout)


                            if (teams[0].kickCount % 5 == -1 || teams[0].kickCount % 5 == 0 && teams[1].kickCount % 5 == 4) {


                                for (int i = 0; i < 5; i++) {


                                    teams[0].shots[i] = 0;


                                    teams[1].shots[i] = 0;

                                }

                            }

                    } else if (nextState == 9) {


                        setupFreeKick();

                    } else if (nextState == 6) {


                        setupCorner();

                    } else if (nextState == 8) {


                        setupGoalKick();

                    } else if (nextState == 32) {


                        prepareKickOff();

                    } else if (nextState == 40) {


                        Actor.followPass = false;


                        placeBall(520 * 256, 300 * 256);


                        resetPlayerPoses();

                    }


                    if (setPieceTaker != null)


                        setPieceTaker.locked = false;


                    ball.resetMotion();


                    moveCamera(true);

                } else if (transitionTick == introFrames + 17) {


                    setMode(nextState);


                    this.stateTick = 1;

                }


                // For a nextState 7 restart, actors and movers are reset on every tick of the
                // setup window, not only once.
                if (nextState == 7 && transitionTick >= introFrames + 1 && transitionTick <= introFrames + 17) {

                    resetBallFlight();

                    resetThrower();

                }


                break;

        }

        this.stateTick++;


        System.arraycopy(baseBuf, 0, cellMap, 0, baseBuf.length);


        layoutPlayers();


    }

    void layoutPlayers() {


        if (this.needsLayout) {


            for (byte b3 = 0; b3 < 2; b3 = (byte) (b3 + 1)) {


                for (byte b2 = 0; b2 < 11; b2 = (byte) (b2 + 1)) {


                    Fighter outfielder = this.teams[b3].members[b2];


                    if (!(outfielder == null || outfielder.locked && nextState != 32)) {


                        if (b2 != 0) {


                            if (inShootout) {


                                outfielder.posX = outfielder.homePos[0] + 520 * 256 >> 1;


                                outfielder.posY = outfielder.homePos[1] + 300 * 256 >> 1;


                                outfielder.posY += 300 * 256;

                            } else {


                                outfielder.posX = outfielder.homePos[0];


                                outfielder.posY = outfielder.homePos[1];


                                // For a set piece, the side taking it moves to its alternate
                                // positions (homePos[2] and [3]). These positions are pushed 150
                                // units toward the goal it attacks, except for nextState 8.
                                if ((nextState == 8 || nextState == 6 || nextState == 7) && Actor.lastToucher.team != null && Actor.lastToucher.team == outfielder.opponent ||


                                        (nextState == 9 || nextState == 10) && outfielder.team == this.teams[kickingSide]) {


                                    outfielder.posX = outfielder.homePos[2];


                                    outfielder.posY = outfielder.homePos[3];

                                    if (nextState != 8)


                                        outfielder.posX += outfielder.team.defendsLeft ? 150 * 256 : -150 * 256;

                                }

                            }


                            if (nextState == 32 || state == 32) {


                                if (outfielder.team.defendsLeft && outfielder.posX >= 520 * 256 || !outfielder.team.defendsLeft && outfielder.posX <= 520 * 256)


                                    outfielder.posX = 520 * 256 + (outfielder.team.defendsLeft ? -10 * 256 : 10 * 256);


                                if (approxDistance(outfielder.posX - 520 * 256, outfielder.posY - 300 * 256) < 90 * 256)


                                    outfielder.posX = 520 * 256 + (outfielder.team.defendsLeft ? -90 * 256 : 90 * 256);

                            }

                        } else


                            ((Player) outfielder).returnHome();

                    }

                }

            }

            this.needsLayout = false;

        }


    }

    void resetPlayerPoses() {


        for (int i = 0; i < 2; i++)


            for (int i2 = 0; i2 < 11; i2++) {


                if (i2 == 0)


                    ((Player) this.teams[i].members[i2]).resetPose();


                else {


                    Fighter outfielder = this.teams[i].members[i2];


                    outfielder.halt();


                    outfielder.facing = outfielder.defaultFacing;


                    outfielder.setFrame(0);


                    outfielder.frameTimer = 0;

                }

            }


    }

    public void prepareKickOff() {


        this.needsLayout = true;

        nextState = 32;


        layoutPlayers();


        int i = this.teams[0].hasBall ? 0 : 1;


        setPieceTaker = this.teams[i].members[9];


        targetIndex = 10;


        setPieceTaker.setPosition(520 * 256, 305 * 256, 0);


        setPieceTaker.takePossession();


        Actor.focus = null;


        this.teams[i].members[targetIndex].setPosition(520 * 256, 280 * 256, 0);


        placeBall(520 * 256, 300 * 256);


        resetPlayerPoses();


    }

    public void updateKickOff() {



        for (int i = 0; i < 11; i++) {


            homePlayers[i].locked = false;


            awayPlayers[i].locked = false;

        }


        if (this.stateTick == 4)


            playSound(12);


        int i = this.teams[0].hasBall ? 0 : 1;


        // A human side kicks off with fire once 30 ticks have passed; the phone's side passes to the
        // target at 40 ticks.
        if (activeMover == null)


            if (this.teams[i].controller == 0 && this.stateTick > 30) {


                setPieceTaker.takeSetPiece(true);


            } else if (this.stateTick >= 40) {


                setPieceTaker.passTo(targetIndex);

            }


        setPieceTaker.halt();


        short angle = setPieceTaker.angleTo(this.teams[i].members[targetIndex].posX, this.teams[i].members[targetIndex].posY);


        setPieceTaker.faceDir = setPieceTaker.moveDir = Fighter.directionFor(angle);


        if (setPieceTaker.kickType != 0) {


            setPieceTaker.kickType = 40;


            if (activeMover == null) {


                activeMover = setPieceTaker;


                Actor.followPass = false;

            }

        }


    }

    public void setupGoalKick() {


        int i = this.teams[0].hasBall ? 0 : 1;


        setPieceTaker = this.teams[i].members[0];


        setPieceTaker.posX = this.leftSide ? 10 * 256 : 1030 * 256;


        setPieceTaker.posY = this.upperHalf ? 270 * 256 : 330 * 256;


        setPieceTaker.takePossession();


        setPieceTaker.facing = this.leftSide ? 2 : 6;


        placeBall(this.leftSide ? 50 * 256 : 990 * 256, setPieceTaker.posY);


        resetPlayerPoses();


        this.heading = this.baseHeading = (short) Fighter.angleFor(setPieceTaker.currentFacing());


        this.headingOffset = 0;

    }

    public void updateSetPiece(boolean shotAllowed, boolean lofted) {


        aimSetPiece(shotAllowed, lofted);

    }

    public void aimSetPiece(boolean shotAllowed, boolean lofted) {


        if (setPieceTaker.team.controller == 0 && setPieceTaker.kickType == 0) {


            if (isKeyHeld((setPieceTaker.team.defendsLeft ? 1 : 16) | 0x40)) {


                this.headingOffset = (short) (this.headingOffset - 5);

            } else if (isKeyHeld((setPieceTaker.team.defendsLeft ? 16 : 1) | 4))
                this.headingOffset = (short) (this.headingOffset + 5);


            this.headingOffset = (short) Fighter.clamp(this.headingOffset, -40, 40);


            this.heading = (short) ((this.baseHeading + this.headingOffset + 360) % 360);

        }

        int i = this.teams[0].hasBall ? 0 : 1;


        setPieceTaker.faceDir = setPieceTaker.moveDir = Fighter.directionFor(this.heading);


        int i2 = 40;


        if (activeMover == null)


            if (this.teams[i].controller == 0 && this.stateTick > 10) {


                setPieceTaker.markPassPartner();
                setPieceTaker.takeSetPiece(true);

            } else if (this.teams[i].controller == 1 && this.stateTick >= i2)


                if (shotAllowed && setPieceTaker.inShootingRange())


                    setPieceTaker.shootAtGoal();


                else {


                    setPieceTaker.passTo(setPieceTaker.choosePassTarget());

                }


        // Unless shotAllowed, a kickType of 6 becomes 5 or 4, depending on lofted.
        if (setPieceTaker.kickType == i2 || setPieceTaker.hasKicked()) {


            if (setPieceTaker.kickType == 6 && !shotAllowed) {


                setPieceTaker.kickType = lofted ? 5 : 4;

            }


            setPieceTaker.faceDir = setPieceTaker.moveDir = Fighter.directionFor(this.heading);


            if (activeMover == null) {


                activeMover = setPieceTaker;


                Actor.followPass = false;


                if (inShootout) {


                    Actor.focus = activeMover;


                    cameraTimer = 20;

                }

            }

        }


    }

    public void setupCorner() {


        int i = this.teams[0].hasBall ? 0 : 1;


        setPieceTaker = this.teams[i].members[6];


        setPieceTaker.setPosition((this.cornerCode / 2 == 0 ? -15 * 256 : 1055 * 256), (this.cornerCode % 2 == 0 ? -15 * 256 : 615 * 256), 0);


        setPieceTaker.facing = this.cornerCode > 1 ? this.cornerCode * 2 : 2 - this.cornerCode * 2;


        setPieceTaker.takePossession();


        placeBall(this.cornerCode / 2 == 0 ? 0 : 1040 * 256, this.cornerCode % 2 == 0 ? 0 : 600 * 256);


        resetPlayerPoses();


        this.heading = this.baseHeading = (short) Fighter.angleFor(setPieceTaker.facing);


        this.headingOffset = 0;

    }

    public void awardFoul(int fouledSide, int ballX, int ballY, boolean isPenalty) {


        if (state != 4) {


            return;

        }

        clearCache();

        setMode((byte) 35);


        this.foulTick = 0;

        // When isPenalty is set a penalty follows; otherwise a free kick at (ballX, ballY) follows.
        if (isPenalty)

            nextState = 10;


        else


            nextState = 9;


        kickingSide = fouledSide;


        this.foulX = ballX;


        this.foulY = ballY;


        this.stateTick = 0;


    }

    public void setupFreeKick() {


        for (int i = 0; i < 2; i++)


            this.teams[i].hasBall = (kickingSide == i);


        int i = this.teams[0].hasBall ? 0 : 1;


        setPieceTaker = this.teams[i].members[6];


        placeBall(this.foulX, this.foulY);


        this.heading = this.baseHeading = setPieceTaker.defaultHeading();

        this.headingOffset = 0;


        setPieceTaker.setPosition(
                Fighter.clamp(this.foulX - cosTable[this.heading] * 30, 0, 1040 * 256),
                this.foulY - sinTable[this.heading] * 30, 0);


        setPieceTaker.takePossession();


        firstWallPlayer = null;


        secondWallPlayer = null;


        thirdWallPlayer = null;


        int i2 = findNearest(1 - i, null, null, null);


        firstWallPlayer = this.teams[1 - i].members[i2];


        i2 = findNearest(1 - i, firstWallPlayer, null, null);


        secondWallPlayer = this.teams[1 - i].members[i2];


        i2 = findNearest(1 - i, firstWallPlayer, secondWallPlayer, null);


        thirdWallPlayer = this.teams[1 - i].members[i2];


        int wallTurn = ((this.heading >= 0 && this.heading < 90) ? -90 : ((this.heading >= 90 && this.heading < 180) ? 90 : ((this.heading >= 180 && this.heading < 270) ? -90 : 90)));


        short s = (short) ((this.heading + wallTurn + 360) % 360);


        firstWallPlayer.setPosition(this.foulX + cosTable[this.heading] * 90 + cosTable[s] * 12, this.foulY + sinTable[this.heading] * 90 + sinTable[s] * 12, 0);


        if (firstWallPlayer.wallNeedsSecond())

            secondWallPlayer.setPosition(firstWallPlayer.posX + cosTable[s] * 12, firstWallPlayer.posY + sinTable[s] * 12, 0);


        else


            secondWallPlayer = null;


        if (firstWallPlayer.wallNeedsThird())

            thirdWallPlayer.setPosition(firstWallPlayer.posX + cosTable[s] * 12 * 2, firstWallPlayer.posY + sinTable[s] * 12 * 2, 0);


        else


            thirdWallPlayer = null;


        resetPlayerPoses();


        Player opposingKeeper = (Player) this.setPieceTaker.opponent.members[0];


        opposingKeeper.setPosition((opposingKeeper.team.defendsLeft ? 5 : 1035) * 256, 300 * 256, 0);


        opposingKeeper.posY += sinTable[this.heading] * 30;


    }

    public void setupPenalty() {


        for (int i = 0; i < 2; i++)


            this.teams[i].hasBall = (kickingSide == i);


        int i = this.teams[0].hasBall ? 0 : 1;


        if (inShootout) {


            setPieceTaker = this.teams[i].members[this.teams[i].takerIndex];

        } else {


            setPieceTaker = this.teams[i].members[6];

        }

        placeBall((setPieceTaker.team.defendsLeft ? 945 * 256 : 95 * 256), 300 * 256);


        this.heading = this.baseHeading = setPieceTaker.defaultHeading();

        this.headingOffset = 0;


        setPieceTaker.setPosition((setPieceTaker.team.defendsLeft ? 915 * 256 : 125 * 256), 300 * 256, 0);


        setPieceTaker.takePossession();


        resetPlayerPoses();


        Player opposingKeeper = (Player) setPieceTaker.opponent.members[0];


        opposingKeeper.setPosition((opposingKeeper.team.defendsLeft ? 0 : 1040 * 256), 300 * 256, 0);


        if (setPieceTaker.opponent.controller == 0)

            Player.saveMode = 1;


    }


    int findNearest(int teamIdx, Fighter exclude1, Fighter exclude2, Fighter exclude3) {


        int bestDist = 1000 * 256, bestIdx = 1;


        for (int i = 1; i < 11; i++) {


            Actor candidate = this.teams[teamIdx].members[i];


            if (candidate != exclude1 && candidate != exclude2 && candidate != exclude3) {


                int d = approxDistance(candidate.posX - this.ball.posX, candidate.posY - this.ball.posY);


                if (d < bestDist) {


                    bestDist = d;


                    bestIdx = i;

                }

            }

        }


        return bestIdx;


    }


    public void setupThrowIn() {


        int i = this.teams[0].hasBall ? 0 : 1;


        setPieceTaker = this.teams[i].members[6];


        setPieceTaker.posX = this.throwInX;


        // throwInSide 0 places the taker just above the top touchline, and any other value places it
        // below the bottom one. The receiver stands 50 units inside the pitch.
        setPieceTaker.posY = (this.throwInSide == 0 ? -1 * 256 : 601 * 256);


        setPieceTaker.takePossession();


        throwInReceiver = this.teams[i].members[findNearest(i, setPieceTaker, null, null)];


        throwInReceiver.posX = this.throwInX;


        throwInReceiver.posY = (this.throwInSide == 0 ? 50 * 256 : 550 * 256);


        placeBall(setPieceTaker.posX, this.throwInSide == 0 ? 0 : 600 * 256);


        resetPlayerPoses();


    }
}
