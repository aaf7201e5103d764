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
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// Main game canvas: menus, team selection, tournament screens and match flow
class GameCanvas extends FullCanvas implements Runnable {
    final  boolean enabled;
    public static GameCanvas instance;

    static int selectedIndex2 = 0;
    static Sound[] soundClips;
    static byte[][] soundData;
    static Sound currentSound = null;
    static int soundCount;
    static int currentCategory;
    static int lastSoundIndex = -1;
    public static boolean dirty = false;
	static Graphics screenGraphics2;
    static Graphics drawGraphics;
    static DirectGraphics directGraphics2 = null;
    static DirectGraphics directGraphics = null;
    static Image scratchImage = Image.createImage(8, 8);
    static Graphics scratchGraphics = scratchImage.getGraphics();
    public static int keyCode = 109;
    int menuIndex;
    int lineupMode;
    int groupIndex;

    int difficulty;

    int matchDay;
    int cursorY;
    int pendingState;
    int sideChoice;
    int optionTwo;
    int bonus;
    int pageEnd;
    static int soundSetting = 0;
    int frameIndex;
    static int extraOption = 0;
    public int loadProgress;
    public static boolean inGame = false;
    static int headlineIndex = -1;
    static long bannerUntil = 0L;
	final byte[] glyphWidths;
	int textWidth;
	final byte[] spacedGlyphWidths;
	int selectedIndex;
	final byte[] data;
	int smallTextWidth;
    int cursor;
    int[] cardIndexes;
    int slotA;
    int offsetY;
    public static int cursorRow = 0;
    public static int cursorCol = 0;
    int pairIndex;
    int highlightIndex;
    int hitCount;
    int tickCount;
    String[] labels;

    int originX;
    int originY;
    int scrollSpeed;
    static final short[] powersOfTwo = {1, 2, 4, 8, 16, 32, 64, 128, 256};
    int entryCount;
    int slideX;
    int creditsY;
    int rowY;
    public static int[] eventData = new int[120];
    int itemCount;
    int pageOffset;
    int pickStage;
    int frameCount;
    int shadowColor;
    boolean softKeyPressed;
    boolean backPressed;
    boolean xPressed;
    boolean upPressed;
    boolean downPressed;
    boolean leftPressed;
    boolean rightPressed;
    boolean clearPressed;
    String[] menuItems;
    int screenGroup;
    int lastChoice;
    boolean redraw;

    int leftEdge;

    int rightEdge;

    int middleX;

    int[] digitX;
    static Image[] barImages = new Image[2];
	static Graphics[] offscreen = new Graphics[2];
    static short[] records = new short[4];

    static RecordStore store = null;

    static byte[] buffer = new byte[10];

    static byte[] fullRecord = new byte[326];

    static byte[] partialRecord = new byte[198];

    byte[][] cells;

    byte[] grid;
    byte fixedIndex;
    byte opponentIndex;
    byte pageIndex;
    byte playerGroup;

    boolean matchOver;

    byte resultCode;

    boolean isFinished;
    byte depth;

    byte cornerIndex;
    int rowLimit;
    byte[] schedule;

    int matchCount;

    byte[] offsets;
    boolean isReplay;
    long lastFrameMillis;
    public static int frameCounter2 = 0;
    public static Image checkboxImage;

    public static Image digitSheet;
	public static Image bigFont;
	public static Image iconImage;
	public static Image ballImage;
    public static Image bannerImage;
    public static Image coverImage;
    public static Image logoImage;

    public static Image arrowImage;
    public static Image digitImage;

    public static int animTick = 0;

    public static int introFrames = 15;
    public static int frameCounter = 0;
    public static int introTick = 0;
    public static int animTimer = 0;
    public static int cornerTick = 0;

	static boolean needsRedraw = false;
    public static int celebrateTick = 0;

    public static int[] clockDigits = new int[5];

    public int durationMinutes;

    boolean timeUp;

	boolean playerStarts;

    public boolean extraTime;

    public boolean finished;
    int baseDuration;

    public int endTick;

    public int limitOption;
    public int viewSpeed;
    long lastTickMillis;
    static int bestScore;
    static String[] messages;
    static int subState;
    static int cachedStamp;
    static DataInputStream levelStream = null;
    String levelPath;
    static int stringsEnd = 0;
    static Image backBuffer;
    static Graphics backGraphics;
    static Image fontImage;
    static byte scratch[];
    public static int cellCols;
    public static int cellRows;
    public static int scaleX;
    public static int scaleY;
    public static int fontResId;
    static boolean redrawAll;
    int tilesPerRow;
    int lastX0;
    int lastX1;
    int lastY0;
    int lastY1;
    int bufferWidth;
    int bufferHeight;
    static Image backImage = null;
    static Image frameB = null;
    static Graphics menuGraphics = null;
    static int visibleRows = 0;
    static boolean sliding = false;
    static int slideStart = 0;
    static boolean slideLeft = false;
    public static Font captionFont = Font.getFont(64, 1, 8);
    public static int[] directionX = {0, 1448, 2048, 1448, 0, -1448, -2048, -1448};
    public static int[] directionY = {-2048, -1448, 0, 1448, 2048, 1448, 0, -1448};
    public static boolean[] achievementFlags = new boolean[10];
    public static final String[] aiModes = {"AI_MYTEAM_ONLY", "AI_CPU_VS_CPU", "QUICK MATCH", "AI_NORMAL"};
    int cursorIndex;
    int highlight;
    int[] tileX;
    boolean retakeFlag;
    String message;

    static boolean debugFlag = false;


    public static boolean matchStarted;

    public byte[][] board;
    public static SpriteSet playerSprite;

    static boolean isRunning = true;
    static long currentTime = 0L;
    static long startTick = 0L;

    static boolean isPainting = false;
    private static int counter3 = 0;
    private static int keysPressedEdge = 0;   // keys pressed this frame
    private static int keysReleasedEdge = 0;   // keys released this frame
    private static int prevKeys = 0;      // previous frame state
    private static int currKeys = 0;

    public static boolean keyChanged = false;

    public static int[][][] ratings = new int[2][11][10];
    public static int numPlayers = 0, numTeams = 0, numItems = 0, numAnims = 0;
    public static int numTactics = 0;
	public static int numBadges = 0;
	public static int dataOffset = 0;

    public static int numSquads = 0;
	public static int count = 0;
	public static int dataEnd = 0;
    public static int statPossession = 0;

    static byte[] data2;

    static final byte[] cardIndex = new byte[38];
    static final byte[] dealt = new byte[48];
    static final byte[] keyBlockB = new byte[48];
    static String teamName;




    public static Random random = new Random();


    static short[] playerRatings;


    private static int angleIndex;


    private static int stepSize;


    private static int ratio;



    public static short[] cosTable;


    public static short[] sinTable;


    public int delay;
    public Competitor[] teams;
    public static int playerCount = 22;
    public int half;

    public long gameClock;
    public int minute;
    public int second;
    public int targetX;
    public int targetY;
    public static byte aiReaction = 5;
    public static byte aiRange = 10;
    public static byte aiAccuracy = 8;
    public byte cornerCode;
    public boolean leftSide;
    public boolean lowerRow;
    public static byte substitutions = 5;
    public int kickX;
    public byte kickSide;
    public boolean needsLayout;

	public static byte state;
    public static byte halfPhase = 0;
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

	public static int objectCount;
	public static Actor[] arenas;
	static Actor[] drawOrder;

	public static Actor ballObject;
	public static Actor goalObject, pointerSprite, celebrateSprite, captionSprite, markerSprite, ringSprite, tailSprite;
    public static Actor assistant;
    public static Actor selector;
    public static Actor arrow;

	public static Fighter[] leftBars = new Fighter[11];
	public static Fighter[] opponentSlots = new Fighter[11];

	public static Actor ball;
	public static Fighter homeSlot;

    public static Fighter awaySlot;

	public static Actor scoreSprite;
    public static Actor headerSprite;
    public static Actor footerSprite;

	public static int[][] cellTable;
	static int[] entryOffsets;
	static byte[] tempBuf;
	static byte[] shadowBuf;
	static SpriteSet[] spriteSets;

	public static int cameraX;
	public static int cameraY;

	static int shakeTicks;

	public static int timerStart;
	public static int timerLimit;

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
    public static Actor leftSprite;
    static boolean extendedMenu = false;
    public static boolean newRecord = false;
    int stateIndex;
    public static Actor kicker;
    public static int spriteCountA;
    public static int spriteCountB;
	public static Actor aimSprite;

    // Reads a little-endian 32-bit integer
    static int readIntAt(byte[] bytes, int offset) {
        int value = 0;
        for (int b = 3; b >= 0; b--) {
            // Builds the value from the highest byte down, so bytes[offset] ends up least
            // significant; e.g. bytes 0x10,0x00,0x00,0x00 give 16.
            value = (value << 8) + bytes[b + offset];
            // Java bytes are signed, so a negative byte added 256 short; adding 256 restores its
            // unsigned 0..255 value.
            if (bytes[b + offset] < 0) {
                value += 256;
            }
        }
        return value;
    }

    void loadSounds() {
        byte[] ints = new byte[4];
        String copy = "/sound.bin";
        try {
            DataInputStream is = new DataInputStream(copy.getClass().getResourceAsStream(copy));
            is.readFully(ints);
            int entries = readIntAt(ints, 0);
            // The header holds one more offset than there are clips, because each clip's length is
            // the gap to the next offset.
            soundCount = entries - 1;

            // Slots 0..5 hold the clips at indices 0..5, slot 6 is reused for every index from 6
            // up and slot 7 is fixed to index 12.
            soundClips = new Sound[8];
            // Raw bytes are kept only for indices 6 and up, so playClip can reload shared slot 6
            // with them; the file must hold at least 6 clips or this size goes negative.
            soundData = new byte[soundCount - 6][];
            int[] offs = new int[entries];

            byte[] bbuf = new byte[4 * entries];
            is.readFully(bbuf);

            for (int i = 0; i < entries; i++) {
                offs[i] = readIntAt(bbuf, 4 * i);
            }
            for (int i = 0; i < soundCount; i++) {
                // Clip length is the difference of two adjacent offsets; the clips are read back
                // to back in that order, so the offsets must rise.
                int l = offs[i + 1] - offs[i];

                byte[] bytes = new byte[l];
                is.readFully(bytes, 0, l);
                // Type 5 is used for the first six clips and type 1 for the rest, matching the
                // format passed again to init in playClip.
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
            // A failed load leaves soundCount set but arrays possibly partly filled; playClip
            // swallows the resulting exceptions.
            ioe.printStackTrace();
        }
    }

    // Lower values have higher priority
    static int soundCategory(int index) {
        // Categories 0, 1, 2 and 10 are priorities; a smaller number wins over a playing sound
        // with a larger one.
        if (index == 14 || index == 13 || index == 6) return 0;
        if (index == 10 || index == 11 || index == 12) return 1;
        if (index == 1) return 2;
        return 10;
    }

    static void playSound(int index) {
        // Out-of-range indices, including every index when loading failed before soundCount was
        // set, are ignored.
        if (index < 0 || index >= soundCount) return;
        if (soundSetting == 1) return;
        // A lower-priority sound does not interrupt one that is still playing
        if (soundCategory(index) > currentCategory && currentSound != null && currentSound.getState() == 0) return;
        // Index 9 is passed 0 as the repeat count, every other sound 1.
        playClip(index, index == 9 ? 0 : 1);
    }

    static void playClip(int clipIndex, int times) {
        try {
            stopCurrent();
            // Indices 0..5 and 12 have their own Sound objects; all others share slot 6 and are
            // swapped in with init.
            if (clipIndex < 6) currentSound = soundClips[clipIndex];
            else if (clipIndex == 12) currentSound = soundClips[7];
            else {
                currentSound = soundClips[6];
                // Re-initialising is skipped when the same shared clip plays again, since slot 6
                // already holds its data.
                if (lastSoundIndex != clipIndex)
                    currentSound.init(soundData[clipIndex - 6], 1);
            }
            currentCategory = soundCategory(clipIndex);
            lastSoundIndex = clipIndex;
            // Stopping again after the switch makes sure the newly chosen Sound is not still
            // running before play.
            stopCurrent();
            // play is only issued from state 1; in any other state the sound stays silent without
            // an error.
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
                // currentSound is pointed at each clip in turn because stopCurrent only acts on
                // currentSound.
                currentSound = soundClips[i];
                if (soundClips[i] != null) {
                    stopCurrent();
                    soundClips[i] = null;
                }
            }
        }
        // Cleared afterwards so later priority checks do not use a released clip.
        currentSound = null;
    }

    static void bindGraphics(Graphics g) {
        drawGraphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
    }

    public static int mapKeyAlt(int i) {
        // Two key layouts: the alternate one moves keys 57, 50, 48 and 49 onto other flags. Each
        // returned value is a single bit, so results can be ORed into a key mask.
        if (!Player.alternateKeys) {
            switch (i) {
                case -7:
                    return 131072;
                case -6:
                    return 65536;
                case -5:
                case 42:
                case 51:
                case 56:
                    return 256;
                case -4:
                    return 4;
                case -3:
                    return 64;
                case -2:
                    return 16;
                case -1:
                    return 1;
                case 35:
                case 52:
                case 55:
                    return 1024;
                case 48:
                    return 2;
                case 49:
                    return 128;
                case 50:
                    return 32;
                case 53:
                case 54:
                    return 512;
                case 57:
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
            case 42:
            case 51:
            case 56:
                return 256;
            case -4:
            case 57:
                return 4;
            case -3:
            case 50:
                return 64;
            case -2:
                return 16;
            case -1:
                return 1;
            case 35:
            case 52:
            case 55:
                return 1024;
            case 48:
            case 49:
                return 128;
            case 53:
            case 54:
                return 512;
            default:
                return 0;
        }
    }

    public static int mapKey(int i) {
        // Negative codes and small positives both map here so several device key-code sets reach
        // the same flags; unknown keys give 0.
        switch (i) {
            case -22:
            case -5:
            case 53:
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
            case 54:
                return 4;
            case -12:
            case -3:
            case 2:
            case 52:
                return 64;
            case -11:
            case -2:
            case 6:
            case 56:
                return 16;
            case -10:
            case -1:
            case 1:
            case 50:
                return 1;
            case 35:
                return 512;
            case 42:
                return 2048;
            case 48:
                return 1024;
            case 49:
                return 128;
            case 51:
                return 2;
            case 55:
                return 32;
            case 57:
                return 8;
            default:
                return 0;
        }
    }

    public void setState(int newState) {
        keyCode = newState;
        // States 199 and 239 open with the second item selected, every other state with the first.
        if (newState != 199 && newState != 239) {
            menuIndex = 0;
        } else {
            menuIndex = 1;
        }
        // 176 is the screen width, so header text starts just off the right edge.
        slideX = 176;
        frameCount = 0;
        redraw = true;

        if (keyCode == 209) {
            playSound(9);
        } else if (keyCode == 229) {
            playSound(6);
        } else if (keyCode == 169) {
            playSound(13);
        } else if (keyCode == 4) {
            // Returning to state 4 restores the previously chosen item instead of resetting to 0.
            menuIndex = lastChoice;
            stopCurrent();
        } else if (keyCode == 6) {
            originX = 5;
            originY = 55;
        } else if (keyCode == 5) {
            // Progress is stored before the tournament tables are rebuilt below, using the store
            // that matches the competition.
            if (groupIndex == 0) persistWorldCup(false);
            else persistClubCup(false);
            // Team ids are stored in blocks of 32 per competition, so selectedTeam indexes within
            // its competition's block.
            instance.loadSquadData(0, dealt[32 * groupIndex + fixedIndex]);
            // Competition 0 gives a table size of 16 and 16*2 = 32 teams; competition 1 gives 8
            // and 16.
            cornerIndex = (byte) (16 / (1 + groupIndex));
            itemCount = 16 * (2 - groupIndex);
            instance.refreshRow(0);
            cardIndexes[0] = fixedIndex;
            // Groups hold four teams, so team 9 falls in group 2.
            playerGroup = (byte) (fixedIndex / 4);
            SpriteSet.layoutSquads();
            renderOffscreen();
            reset();
        } else if (keyCode == 2 && dirty) {
            sideChoice = 1;
        }
    }

    void setTimer(int index) {
        drawSmallText(messages[index], 175, 198, 2, 181, 195, 231);
    }

    void setBackdrop(int index) {
        drawSmallText(messages[index], 2, 198, 0, 181, 195, 231);
    }

    // Red bar with text scrolling from right to left
    void drawTicker(int y, String text) {
        resetClip(screenGraphics2);
        screenGraphics2.setColor(255, 48, 0);
        // Four fills build a 13 pixel tall bar: a bright line, a light line, a 9 pixel body and a
        // 2 pixel darker edge.
        screenGraphics2.fillRect(0, y, 176, 1);
        screenGraphics2.setColor(253, 139, 112);
        screenGraphics2.fillRect(0, y + 1, 176, 1);
        screenGraphics2.setColor(255, 48, 0);
        screenGraphics2.fillRect(0, y + 2, 176, 9);
        screenGraphics2.setColor(207, 39, 0);
        screenGraphics2.fillRect(0, y + 11, 176, 2);
        if (text.length() > 0) {
            drawText(screenGraphics2, text, slideX, y + 4, false);
            // Scrolls 2 pixels per call; the text wraps back to the right edge once its estimated
            // width of 5 pixels per character is fully off screen.
            slideX -= 2;
            if (slideX + 5 * text.length() <= 0) slideX = 176;
        }
    }

    // Score line followed by the goal events; only the latest goal if lastOnly is set
    String buildStatus(boolean lastOnly) {
        String status;
        if (lineupMode == 0) {
            // Both branches build the same line, so lineupMode does not change the result here.
            status = Competitor.names[0] + " " + teams[0].score + "-" + teams[1].score + " " + Competitor.names[1];
        } else {
            status = Competitor.names[0] + " " + teams[0].score + "-" + teams[1].score + " " + Competitor.names[1];
        }
        int goalCount = teams[0].score + teams[1].score;
        if (!lastOnly) {
            for (int statusIndex = 0; statusIndex < goalCount; statusIndex++) {
                String separator;
                // Each goal uses two entries: the scorer index, then time*2 plus a low flag bit
                // that adds messages[18] to the separator.
                if ((eventData[statusIndex * 2 + 1] & 1) == 1) {
                    separator = "      " + messages[18] + "  ";
                } else {
                    separator = "      ";
                }
                // The time is in seconds; 125 prints as 2:05, the zero keeping two digits.
                int eventTime = eventData[statusIndex * 2 + 1] >> 1;
                String timed;
                // A time of 0 prints no clock at all.
                if (eventTime == 0) {
                    timed = status + " ";
                } else if (eventTime % 60 < 10) {
                    timed = status + separator + eventTime / 60 + ":0" + eventTime % 60;
                } else {
                    timed = status + separator + eventTime / 60 + ":" + eventTime % 60;
                }
                // Scorer indices above 10 belong to the second team
                if (eventData[statusIndex * 2] > 10) {
                    // Scorer indices 11..21 name the second team's players by index minus 11.
                    status = timed + " " + Player.names[1][eventData[statusIndex * 2] - 11];
                } else {
                    status = timed + " " + Player.names[0][eventData[statusIndex * 2]];
                }
            }
            return status;
        }
        if (goalCount > 0) {
            String separator;
            // With lastOnly only the final goal pair, at goalCount*2-2 and goalCount*2-1, is
            // shown.
            if ((eventData[goalCount * 2 - 1] & 1) == 1) {
                separator = "      " + messages[18] + "  ";
            } else {
                separator = "      ";
            }
            int eventTime = eventData[goalCount * 2 - 1] >> 1;
            String timed;
            if (eventTime == 0) {
                timed = status + " ";
            } else if (eventTime % 60 < 10) {
                timed = status + separator + eventTime / 60 + ":0" + eventTime % 60;
            } else {
                timed = status + separator + eventTime / 60 + ":" + eventTime % 60;
            }
            if (eventData[goalCount * 2 - 2] > 10) {
                status = timed + " " + Player.names[1][eventData[goalCount * 2 - 2] - 11];
            } else {
                status = timed + " " + Player.names[0][eventData[goalCount * 2 - 2]];
            }
        }
        return status;
    }

    void prepareFrame() {
        // The last digit of the state picks the title text; a last digit of 9 shows the score line
        // instead.
        screenGroup = keyCode % 10;
        String status = "";
        if (screenGroup < 9) {
            String title = messages[68 + screenGroup];
            if (keyCode == 0) {
                if (lineupMode == 1) {
                    title = messages[77];
                } else if (lineupMode == 0) {
                    if (!GameFlags.enabled)
                        title += messages[78];
                    else
                        title += messages[80];
                }
                if (dirty) title += messages[191];
            }
            if (screenGroup == 7 && GameFlags.enabled) {
                title = messages[79];
            }
            drawTicker(48, title);
        } else {
            // The score line is only built in state 139 and not for the listed menu ids; elsewhere
            // the header bar is drawn with empty text.
            if (keyCode == 139 && state != 10 && state != 36 && state != 40 && state != 14 && state != 25)
                status = buildStatus(false);
            drawTicker(48, status);
        }
    }

    // y == -1 draws the backdrop, y == 0 fills the whole body, otherwise top and bottom strips of height y
    void drawBanner(Graphics g, String name2, int r, int gt, int b, int y, boolean singleLine) {
        // The given colour applies only to the fills for y == 0 and the strip case; y == -1
        // replaces it with its own colour.
        g.setColor(r, gt, b);
        if (y == -1) {
            g.setColor(164, 182, 196);
            g.fillRect(0, 55, 176, 153);
            footerSprite.setFrame(0, 0);
            footerSprite.sprite.drawFrame(g, 88, 150, false, false, footerSprite.frameIndex, 0);
        } else if (y == 0) {
            g.fillRect(0, 61, 176, 132);
        } else {
            g.fillRect(0, 61, 176, y);
            // The bottom strip ends at 192, where the softkey band starts.
            g.fillRect(0, 192 - y, 176, y);
        }
        resetClip(g);
        g.setColor(0, 0, 49);
        g.fillRect(0, 0, 176, 45);
        g.setColor(255, 255, 255);
        g.fillRect(0, 45, 176, 3);

        resetClip(g);
        g.setColor(0, 0, 49);
        g.fillRect(0, 192, 176, 16);
        int x0 = -1;
        // With no space in the caption, or when singleLine is set, it is drawn as one line lower
        // at y 20.
        int x1 = name2.indexOf(" ");
        int x2 = name2.length();
        // Split the caption over two lines at the first space
        if (x1 != -1 && !singleLine) {
            drawSpaced(name2.substring(0, x1), 88, 5, true, 0);
            drawSpaced(name2.substring(x1 + 1, x2), 88, 25, true, 0);
        } else {
            drawSpaced(name2, 88, 20, true, 0);
        }
    }

    public static void drawAnnouncement(Graphics g) {
        // The headline stays visible until currentTime passes bannerUntil; a negative index hides
        // it.
        if (headlineIndex >= 0 && bannerUntil > currentTime) {
            g.setColor(255, 255, 255);
            drawLabel(g, messages[headlineIndex], 88, 94, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void drawFlag(Graphics g, int x, int y, int i, boolean check) {
        if (check) {
            resetClip(g);
            g.setColor(0, 0, 66);
            g.fillRect(x + 3, y + 2, 11, 9);
        }
        // The clip limits drawing to one 13x10 cell of the image.
        g.setClip(x, y, 13, 10);
        // The checkbox image is taken from images[1] lazily on first use.
        if (checkboxImage == null) checkboxImage = images[1];
        // The image holds the states stacked vertically, 10 pixels apart
        g.drawImage(checkboxImage, x, y - i * 10, 0);
    }

    String formatRating(byte i) {
        // Values above 9 share one label, so labels run from messages[50] for 1 to messages[59]
        // for 10 and up; 0 reaches messages[49].
        if (i > 9) i = 10;
        return messages[50 + i - 1];
    }

	/**
	 * Widths here must match the advances in drawText exactly, or centered text drifts. Each glyph
	 * adds its width plus a 1-pixel gap; spaces and unmapped characters add 3.
	 */
	int measureText(String line) {
		int charWidth = 0;
		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == '\'') {
				charWidth += this.glyphWidths[39] + 1;
			} else if (line.charAt(i) == '-') {
				charWidth += this.glyphWidths[37] + 1;
			} else if (line.charAt(i) == 196) {
				charWidth += this.glyphWidths[40] + 1;
			} else if (line.charAt(i) == 214) {
				charWidth += this.glyphWidths[41] + 1;
			} else if (line.charAt(i) == 220) {
				charWidth += this.glyphWidths[42] + 1;
			} else if (line.charAt(i) == 201) {
				charWidth += this.glyphWidths[4] + 1;
			} else if (line.charAt(i) == ':') {
				charWidth += this.glyphWidths[38] + 1;
			} else if (line.charAt(i) == '.') {
				charWidth += this.glyphWidths[36] + 1;
			} else if (line.charAt(i) == ' ') {
				charWidth += 3;
			} else if (line.charAt(i) < ':' && line.charAt(i) > '/') {
				charWidth += this.glyphWidths[line.charAt(i) - '0'] + 1;
			} else if (line.charAt(i) > 'Z' || line.charAt(i) < 'A') {
				charWidth += 3;
			} else {
				charWidth += this.glyphWidths[((line.charAt(i) - 'A') + 10)] + 1;
			}
		}
		return charWidth;
	}

	public void drawText(Graphics g, String s, int x, int y, boolean centered) {
		if (ballImage == null) {
			ballImage = images[3];
		}
		String s2 = s.toUpperCase();
		this.textWidth = measureText(s2);
		int x2 = x;
		if (centered) {
			x2 -= this.textWidth / 2;
		}
		g.setClip(0, y, 176, 6);
		int x3 = x2;
		// glyphs are stacked vertically in the font image; it is shifted up so the wanted glyph lands in the clip
		for (int i = 0; i < s2.length(); i++) {
			// A glyph starting at x3 <= -6 lies wholly left of the screen, so drawing it is
			// skipped, but x3 still advances so later glyphs stay in place.
			boolean draw = x3 > -6;
			if (s2.charAt(i) == '\'') {
				if (draw) {
					g.drawImage(ballImage, x3, y - 234, 0);
				}
				x3 += this.glyphWidths[39] + 1;
			} else if (s2.charAt(i) == '-') {
				if (draw) {
					g.drawImage(ballImage, x3, y - 222, 0);
				}
				x3 += this.glyphWidths[37] + 1;
			} else if (s2.charAt(i) == 196) {
				if (draw) {
					g.drawImage(ballImage, x3, y - 240, 0);
				}
				x3 += this.glyphWidths[40] + 1;
			} else if (s2.charAt(i) == 214) {
				if (draw) {
					g.drawImage(ballImage, x3, y - 246, 0);
				}
				x3 += this.glyphWidths[41] + 1;
			} else if (s2.charAt(i) == 220) {
				if (draw) {
					g.drawImage(ballImage, x3, y - 252, 0);
				}
				x3 += this.glyphWidths[42] + 1;
			} else if (s2.charAt(i) == 201) {
				if (draw) {
					// 'É' reuses the plain E glyph (letter index 4, so 60 + 4 * 6); only its width
					// entry is shared too.
					g.drawImage(ballImage, x3, y - (60 + 24), 0);
				}
				x3 += this.glyphWidths[4] + 1;
			} else if (s2.charAt(i) == ':') {
				if (draw) {
					g.drawImage(ballImage, x3, y - 228, 0);
				}
				x3 += this.glyphWidths[38] + 1;
			} else if (s2.charAt(i) == '.') {
				if (draw) {
					g.drawImage(ballImage, x3, y - 216, 0);
				}
				x3 += this.glyphWidths[36] + 1;
			} else if (s2.charAt(i) == ' ') {
				x3 += 3;
			} else if (s2.charAt(i) < ':' && s2.charAt(i) > '/') {
				if (draw) {
					g.drawImage(ballImage, x3, y - ((s2.charAt(i) - '0') * 6), 0);
				}
				x3 += this.glyphWidths[s2.charAt(i) - '0'] + 1;
			} else if (s2.charAt(i) > 'Z' || s2.charAt(i) < 'A') {
				x3 += 3;
			} else {
				if (draw) {
					g.drawImage(ballImage, x3, y - (60 + ((s2.charAt(i) - 'A') * 6)), 0);
				}
				x3 += this.glyphWidths[((s2.charAt(i) - 'A') + 10)] + 1;
			}
			// Stops once the pen passes the 176-pixel screen width, so long strings cost no more
			// draws.
			if (x3 > 176) {
				return;
			}
		}
	}

	/**
	 * Advance rules must match drawSpaced. Letters add their width with no extra gap, while other
	 * glyphs add width + 1. Each glyph subtracts space, so a larger space packs text tighter.
	 * Unmapped characters add 10 - space.
	 */
	int measureSpaced(String line, int space) {
		String line2 = line.toUpperCase();
		int charWidth = 0;
		int limit = 214;
		for (int i2 = 0; i2 < line2.length(); i2++) {
			if ((byte) line2.charAt(i2) == 39) {
				charWidth += (this.spacedGlyphWidths[26] + 1) - space;
			} else if (line2.charAt(i2) == 196) {
				charWidth += (this.spacedGlyphWidths[31] + 1) - space;
			} else if (line2.charAt(i2) == 214) {
				charWidth += (this.spacedGlyphWidths[32] + 1) - space;
			} else if (line2.charAt(i2) == 220) {
				charWidth += (this.spacedGlyphWidths[33] + 1) - space;
			} else if (line2.charAt(i2) == 201) {
				charWidth += (this.spacedGlyphWidths[4] + 1) - space;
			} else if (line2.charAt(i2) == 205) {
				charWidth += (this.spacedGlyphWidths[8] + 1) - space;
			} else if (line2.charAt(i2) == 211) {
				charWidth += (this.spacedGlyphWidths[14] + 1) - space;
			} else if (line2.charAt(i2) == '-') {
				charWidth += (this.spacedGlyphWidths[27] + 1) - space;
			} else if (line2.charAt(i2) == '.') {
				charWidth += (this.spacedGlyphWidths[28] + 1) - space;
			} else if (line2.charAt(i2) < ':' && line2.charAt(i2) > '/') {
				charWidth += (this.spacedGlyphWidths[34 + (line2.charAt(i2) - '0')] + 1) - space;
			} else if (line2.charAt(i2) > 'Z' || line2.charAt(i2) < 'A') {
				charWidth += 10 - space;
			} else {
				charWidth += this.spacedGlyphWidths[line2.charAt(i2) - 'A'] - space;
			}
		}
		return charWidth;
	}

	/**
	 * align centers on x. selectedIndex is overwritten with the measured width on every call.
	 */
	public void drawSpaced(String s, int x, int y, boolean align, int space) {
		if (bigFont == null) {
			bigFont = images[6];
		}
		String s2 = s.toUpperCase();
		this.selectedIndex = measureSpaced(s2, space);
		int x2 = x;
		if (align) {
			x2 -= this.selectedIndex / 2;
		}
		// The clip is the measured width, 17 pixels tall, so anything past the measured width is
		// cut off. Glyph rows are 17 high, for example 'B' at y - 17.
		GameCanvas.screenGraphics2.setClip(x2, y, this.selectedIndex, 17);
		int x3 = x2;
		for (int i = 0; i < s2.length(); i++) {
			s2.charAt(i);
			if ((byte) s2.charAt(i) == 39) {
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - 442, 0);
				x3 += (this.spacedGlyphWidths[26] + 1) - space;
			} else if (s2.charAt(i) == 196) {
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - 527, 0);
				x3 += (this.spacedGlyphWidths[31] + 1) - space;
			} else if (s2.charAt(i) == 214) {
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - 544, 0);
				x3 += (this.spacedGlyphWidths[32] + 1) - space;
			} else if (s2.charAt(i) == 220) {
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - 561, 0);
				x3 += (this.spacedGlyphWidths[33] + 1) - space;
			} else if (s2.charAt(i) == 201) {
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - 68, 0);
				x3 += (this.spacedGlyphWidths[4] + 1) - space;
			} else if (s2.charAt(i) == 205) {
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - 136, 0);
				x3 += (this.spacedGlyphWidths[8] + 1) - space;
			} else if (s2.charAt(i) == 211) {
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - 238, 0);
				x3 += (this.spacedGlyphWidths[14] + 1) - space;
			} else if (s2.charAt(i) == '-') {
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - 459, 0);
				x3 += (this.spacedGlyphWidths[27] + 1) - space;
			} else if (s2.charAt(i) == '.') {
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - 476, 0);
				x3 += (this.spacedGlyphWidths[28] + 1) - space;
			} else if (s2.charAt(i) < ':' && s2.charAt(i) > '/') {
				// Digits use glyph rows 34 + digit, after 'Ü', for example '3' at y - 37 * 17 = y - 629.
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - ((34 + (s2.charAt(i) - '0')) * 17), 0);
				x3 += (this.spacedGlyphWidths[34 + (s2.charAt(i) - '0')] + 1) - space;
			} else if (s2.charAt(i) > 'Z' || s2.charAt(i) < 'A') {
				x3 += 10 - space;
			} else {
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - ((s2.charAt(i) - 'A') * 17), 0);
				x3 += this.spacedGlyphWidths[s2.charAt(i) - 'A'] - space;
			}
		}
	}

	/**
	 * Every row is as wide as the widest item plus 16 pixels each side and is centered on x = 88,
	 * half the screen width. Rows are 12 pixels tall, 15 pixels apart.
	 */
	void drawMenu(String[] menu2, int y) {
		int widestItem = 0;
		for (int i = 0; i < menu2.length; i++) {
			if (measureSmallText(menu2[i]) > widestItem) {
				widestItem = measureSmallText(menu2[i]);
			}
		}
		for (int i2 = 0; i2 < menu2.length; i2++) {
			resetClip(GameCanvas.screenGraphics2);
			GameCanvas.screenGraphics2.setColor(0, 0, 49);
			GameCanvas.screenGraphics2.fillRect((88 - (widestItem / 2)) - 16, y + (i2 * 15), widestItem + 32, 12);
			// The highlighted row is drawn in white and the others in light blue.
			if (menuIndex == i2) {
				drawSmallText(menu2[i2], 88, y + (i2 * 15) + 2, 1, 255, 255, 255);
			} else {
				drawSmallText(menu2[i2], 88, y + (i2 * 15) + 2, 1, 181, 195, 231);
			}
		}
		// The ball marker is drawn at the highlighted row (counter2), 5 pixels inside the box's
		// left edge.
		ball.setFlip(false);
		GameCanvas.ball.sprite.drawFrame(GameCanvas.screenGraphics2, ((88 - (widestItem / 2)) - 16) + 5, y + 8 + (menuIndex * 15), false, false, GameCanvas.ball.frameIndex, 0);
	}

	int measureSmallText(String line) {
		String line2 = line.toUpperCase();
		int charWidth = 0;
		for (int i = 0; i < line2.length(); i++) {
			line2.charAt(i);
			if (((byte) line2.charAt(i)) == 39) {
				charWidth += this.data[26] + 1;
			} else if (line2.charAt(i) == 196) {
				charWidth += this.data[27] + 1;
			} else if (line2.charAt(i) == 214) {
				charWidth += this.data[28] + 1;
			} else if (line2.charAt(i) == 220) {
				charWidth += this.data[29] + 1;
			} else if (line2.charAt(i) == 201) {
				charWidth += this.data[4] + 1;
			} else if (line2.charAt(i) == 211) {
				charWidth += this.data[14] + 1;
			} else if (line2.charAt(i) == 218) {
				charWidth += this.data[20] + 1;
			} else if (line2.charAt(i) == '.') {
				charWidth += this.data[30] + 1;
			} else if (line2.charAt(i) > 'Z' || line2.charAt(i) < 'A') {
				charWidth += 4;
			} else {
				charWidth += this.data[line2.charAt(i) - 'A'] + 1;
			}
		}
		return charWidth;
	}

	// mode: 0 left-aligned, 1 centered, 2 right-aligned
	public void drawSmallText(String s, int x, int y, int mode, int red, int green, int blue) {
		if (iconImage == null) {
			iconImage = images[7];
		}
		String s2 = s.toUpperCase();
		smallTextWidth = measureSmallText(s2);
		int x2 = x;
		// Any mode other than 0, 1 or 2 leaves x2 = x, the same as left-aligned.
		if (mode == 1) {
			x2 -= smallTextWidth / 2;
		} else if (mode == 0) {
			x2 = x;
		} else if (mode == 2) {
			x2 = x - smallTextWidth;
		}
		// The box is filled with the text colour before the glyphs are drawn from iconImage, so
		// the colour shows wherever that image lets it through. Rows are 8 pixels tall.
		GameCanvas.screenGraphics2.setClip(x2, y, smallTextWidth, 8);
		GameCanvas.screenGraphics2.setColor(red, green, blue);
		GameCanvas.screenGraphics2.fillRect(x2, y, smallTextWidth, 8);
		int x3 = x2;
		for (int i = 0; i < s2.length(); i++) {
			s2.charAt(i);
			if (((byte) s2.charAt(i)) == 39) {
				GameCanvas.screenGraphics2.drawImage(iconImage, x3, y - 208, 0);
				x3 += this.data[26] + 1;
			} else if (s2.charAt(i) == 196) {
				GameCanvas.screenGraphics2.drawImage(iconImage, x3, y - 216, 0);
				x3 += this.data[27] + 1;
			} else if (s2.charAt(i) == 214) {
				GameCanvas.screenGraphics2.drawImage(iconImage, x3, y - 224, 0);
				x3 += this.data[28] + 1;
			} else if (s2.charAt(i) == 220) {
				GameCanvas.screenGraphics2.drawImage(iconImage, x3, y - 232, 0);
				x3 += this.data[29] + 1;
			} else if (s2.charAt(i) == 201) {
				GameCanvas.screenGraphics2.drawImage(iconImage, x3, y - 32, 0);
				x3 += this.data[4] + 1;
			} else if (s2.charAt(i) == 211) {
				GameCanvas.screenGraphics2.drawImage(iconImage, x3, y - (14 * 8), 0);
				x3 += this.data[14] + 1;
			} else if (s2.charAt(i) == 218) {
				GameCanvas.screenGraphics2.drawImage(iconImage, x3, y - (20 * 8), 0);
				x3 += this.data[20] + 1;
			} else if (s2.charAt(i) == '.') {
				GameCanvas.screenGraphics2.drawImage(iconImage, x3, y - (30 * 8), 0);
				x3 += this.data[30] + 1;
			} else if (s2.charAt(i) > 'Z' || s2.charAt(i) < 'A') {
				GameCanvas.screenGraphics2.setColor(0, 0, 49);
				GameCanvas.screenGraphics2.fillRect(x3, y, 4, 8);
				x3 += 4;
			} else {
				GameCanvas.screenGraphics2.drawImage(iconImage, x3, y - ((s2.charAt(i) - 'A') * 8), 0);
				x3 += this.data[s2.charAt(i) - 'A'] + 1;
			}
		}
	}

	void drawCard(Graphics g, int k, String title, int x, int y, boolean mirrored) {
		int xBase = 0;
		int xTxt = 0;
		// mirrored puts the cell at x and the caption 20 pixels to its right. Otherwise the
		// caption is at x and the cell at x + 57.
		if (mirrored) {
			xBase = x;
			xTxt = x + 20;
		} else {
			xBase = x + 57;
			xTxt = x;
		}
		drawFlag(g, xBase, y, k, true);
		drawCaption(g, title.toUpperCase(), xTxt, y + 1);
	}

	void drawCaption(Graphics g, String s, int x, int y) {
		// The caption is centered 25 pixels right of x and 1 pixel lower.
		drawText(g, s, x + 25, y + 1, true);
	}

	void drawBar(Graphics g, int k, int x, int y, int length, boolean l) {
		resetClip(g);
		g.setColor(16, 65, 115);
		g.fillRect(x, y, 40, 8);
		// Clamped to 8..38 so the fill always shows and fits inside the 40-wide frame with a
		// 1-pixel border. For example, a team sum of 40 draws as 38.
		int len = length;
		if (len > 38) {
			len = 38;
		} else if (len < 8) {
			len = 8;
		}
		if (l) {
			g.setColor(228, 242, 252);
			g.fillRect(x + 1, y + 1, len, 4);
			g.setColor(181, 195, 231);
			g.fillRect(x + 1, y + 5, len, 1);
			return;
		}
		// When l is false the bar grows leftward from x + 39 instead of from x + 1.
		g.setColor(228, 242, 252);
		g.fillRect((x + 39) - len, y + 1, len, 4);
		g.setColor(181, 195, 231);
		g.fillRect((x + 39) - len, y + 5, len, 1);
	}

	void drawStatsBox(int x, int y, int width, int height) {
		for (int i = 0; i < 4; i++) {
			resetClip(GameCanvas.screenGraphics2);
			GameCanvas.screenGraphics2.setColor(16, 65, 115);
			GameCanvas.screenGraphics2.fillRect(width, y + (i * 10), height, 8);
			drawText(GameCanvas.screenGraphics2, messages[60 + i].toUpperCase(), x, y + (i * 10) + 1, false);
		}
	}

	/**
	 * Sorts the side's 11 values for column col in descending order, then sums the best topCount
	 * after subtracting 5 from each, and multiplies by divisor. For example, five 9s give (4 * 5)
	 * * 2 = 40. topCount must not exceed 11.
	 */
	int sumTopScores(int side, int col, int topCount, int divisor) {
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
		return sum * divisor;
	}

	void drawRatings(Graphics g, int x, int y, int selectedTeamIndex, int selectedPlayerIndex, boolean l) {
		// A negative player index means a team summary built from each column's best five.
		// Otherwise the player's own value times 4 is shown. Both paths use columns in the order
		// 3, 4, 1, 2.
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
			drawBar(g, 0, x, y, att, l);
			drawBar(g, 1, x, y + 10, def, l);
			drawBar(g, 2, x, y + 20, pas, l);
			drawBar(g, 3, x, y + 30, mov, l);
			return;
		}
		drawBar(g, 0, x, y, Fighter.presets[selectedTeamIndex][selectedPlayerIndex][3] * 4, l);
		drawBar(g, 1, x, y + 10, Fighter.presets[selectedTeamIndex][selectedPlayerIndex][4] * 4, l);
		drawBar(g, 2, x, y + 20, Fighter.presets[selectedTeamIndex][selectedPlayerIndex][1] * 4, l);
		drawBar(g, 3, x, y + 30, Fighter.presets[selectedTeamIndex][selectedPlayerIndex][2] * 4, l);
	}

	void renderOffscreen() {
		for (int s = 0; s < 2; s++) {
			offscreen[s].setColor(16, 97, 49);
			offscreen[s].fillRect(0, 0, 60, 77);
			// Each side's buffer is 60x77: 11 names on a 7-pixel pitch, centered at x = 30.
			for (int i = 0; i < 11; i++) {
				drawText(offscreen[s], Fighter.names[s][i].toUpperCase(), 30, (i * 7) + 1, true);
			}
		}
	}

	void clearScreen() {
		resetClip(GameCanvas.screenGraphics2);
		GameCanvas.screenGraphics2.setColor(0, 0, 66);
		// Covers the full 176x208 screen, then leaves white as the current colour.
		GameCanvas.screenGraphics2.fillRect(0, 0, 176, 208);
		GameCanvas.screenGraphics2.setColor(16777215);
	}

	void drawWheel(Graphics g, int x, int y, int w, int h, boolean l) {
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
			drawDot(g, x + (ratings[0][i][0] >> 8) * 8 / 5 * w / 1040, y + ((ratings[0][i][1] >> 8) * h / 600), l);
		}
	}

	void loadNames() {
		// three-character entries, 15 bytes apart in the loaded data block
		for (int i = 0; i < 38; i++) {
			// Per team the block is 194 bytes. A name starts 3 bytes into its 15-byte entry, so
			// with count 0 and i 0 it reads at dataOffset + 7.
			int sz = dataOffset + 4 + (count * 194) + (i * 15);
			int tmp = sz + 2;
			tmp++;
			this.labels[i] = new String(data2, tmp, 3);
		}
	}
    void drawBoard() {
        // entries equal to cardIndexes[0] blink
        for(int i = 0; i < 8/(groupIndex+1); ++i) {
            // Cards equal to cardIndexes[0] are skipped while boxWidth % 10 is 5 to 9, so they
            // blink with a period of 10.
            if(grid[16*groupIndex + i] != cardIndexes[0] || frameCount % 10 < 5) {
                drawFlag(screenGraphics2, originX + 15+groupIndex*20, originY + 8*(groupIndex+1) +i*(16+16*groupIndex), dealt[32*groupIndex+grid[16*groupIndex+i]], true);
            }
            // The right-hand half starts 8/(groupIndex+1) entries after the left-hand half in
            // grid.
            if(grid[16*groupIndex + i+8/(groupIndex+1)] != cardIndexes[0] || frameCount % 10 < 5) {
                drawFlag(screenGraphics2, originX + 250-15-groupIndex*20-13, originY + 8*(groupIndex+1) +i*(16+16*groupIndex), dealt[32*groupIndex+grid[16*groupIndex+i+8/(groupIndex+1)]], true);
            }
            resetClip(screenGraphics2);
            screenGraphics2.setColor(66, 113, 148);
            headerSprite.setFrame(0+3*groupIndex, 0);
            (headerSprite.sprite).drawFrame(screenGraphics2, originX+108+18, 200-60, false, false, headerSprite.frameIndex, 0);
        }

        // connecting lines of both halves, one round per level
        screenGraphics2.setClip(0, 0, 176, 208);
        // One pass per level, from the outermost (i = 4, 2^4 = 16 lines) down to the final level
        // (i = 1, 2 lines). Group 1 skips i = 4 because it has no outer round.
        for(int i = 4; i > 0; --i) {
            if(groupIndex != 1 || i != 4) {
                for(int j = 0; j < (2 << i-1); ++j) {
                    // Even j is the left half and odd j the right half. ind is -1 or +1 and
                    // mirrors the horizontal direction of the lines.
                    int x = j%2;
                    int ind = (x*2-1);
                    // A level counts as played once depth exceeds 6 - i. Unplayed lines keep the
                    // background blue.
                    if(depth > (6-i)) {
                        // The last level reads its winners at grid[28] and grid[29].
                        if(i == 1) {
                            if(grid[28+x] == cardIndexes[0]) {
                                screenGraphics2.setColor(255, 48, 0);
                            } else {
                                screenGraphics2.setColor(0xffff00);
                            }
                        } else if(grid[(4-i)*(10-(2*(4-i)))*2+x*powersOfTwo[i-1]+j/2] == cardIndexes[0]) {
                            screenGraphics2.setColor(255, 48, 0);
                        } else {
                            screenGraphics2.setColor(0xffff00);
                        }
                    } else {
                        screenGraphics2.setColor(66, 113, 148);
                    }
                    
                    // Example: for i = 4 this gives 0, 16, 32 and so on. For i = 3 it gives 8 +
                    // (j/2)*32, centred between the two lines it joins.
                    int yCoord = 8*(powersOfTwo[4-i]-1) + j/(2)*powersOfTwo[4+(4-i)];
                    int nextCoord = 8*(powersOfTwo[4-(i-1)]-1) + j/(2)/(2)*powersOfTwo[4+(4-(i-1))];
                    // Offsets 0 and 1 are drawn in the current colour and offset 2 in grey, which
                    // gives a thick line with a shadow.
                    for(int b = 0; b < 3; ++b) {
                        int off = b;
                        if(off == 2) {
                            screenGraphics2.setColor(167, 167, 167);
                        }
                        screenGraphics2.drawLine(originX+250*x - (35*ind)-(20*(4-i))*ind, originY+16+yCoord+off, originX+250*x - (35*ind)-(20*(4-i+1))*ind, originY+16+yCoord+off);
                    }
                    if(i != 1) {
                        // The vertical connector is lit only when the next level's entry equals
                        // the entry in this slot, meaning this card advanced.
                        if(grid[16 + (4-i)*(10-(2*(4-i))) + x*powersOfTwo[i-2]+j/(2)/(2)] == grid[(4-i)*(10-(2*(4-i)))*2+x*powersOfTwo[i-1]+j/2] && depth > (6-i+1)) {
                            if(grid[16 + (4-i)*(10-(2*(4-i))) + x*powersOfTwo[i-2]+j/(2)/(2)] == cardIndexes[0]) {
                                screenGraphics2.setColor(255, 48, 0);
                            } else {
                                screenGraphics2.setColor(0xffff00);
                            }
                        } else {
                            screenGraphics2.setColor(66, 113, 148);
                        }
                        for(int b = 0; b < 3; ++b) {
                            int off = b;
                            if(off == 2) {
                                screenGraphics2.setColor(167, 167, 167);
                            }
                            screenGraphics2.drawLine(originX+250*x - (35*ind)-(20*(4-i+1))*ind+off, originY+16+yCoord, originX+250*x - (35*ind)-(20*(4-i+1))*ind+off, originY+16+nextCoord);
                        }
                    }
                }
            }
        }
    }

    void drawDot(Graphics gh, int xGrid, int yGrid, boolean cardOpen) {
        resetClip(gh);
        if (cardOpen) {
            // An open card gets a 6-pixel dot and a closed one a 4-pixel dot, both centred on the
            // point.
            gh.fillArc(xGrid - 3, yGrid - 3, 6, 6, 0, 360);
        } else {
            gh.fillArc(xGrid - 2, yGrid - 2, 4, 4, 0, 360);
        }

    }

    void drawBox(int xGrid, int yGrid, int wGrid, int hGrid) {
        resetClip(screenGraphics2);
        screenGraphics2.setColor(137, 137, 139);
        // The grey shadow is offset by (4,3) and must be painted first so the frame covers it.
        screenGraphics2.fillRect(xGrid + 4, yGrid + 3, wGrid-1, hGrid);

        resetClip(screenGraphics2);
        screenGraphics2.setColor(255, 48, 0);
        screenGraphics2.fillRect(xGrid, yGrid, wGrid, hGrid);

        resetClip(screenGraphics2);
        screenGraphics2.setColor(16, 65, 115);
        // The inner fill is inset 2 pixels on each side, which leaves a 2-pixel red border.
        screenGraphics2.fillRect(xGrid + 2, yGrid + 2, wGrid - 4, hGrid - 4);
    }

    /**
     * Deals a permutation of the group's keyBlockB block into dealt: indices 0..31 for group 0,
     * 32..47 otherwise. The entry at fixedIndex is left unchanged.
     */
    void shuffle() {
        int slot;
        boolean available;
        int idx;
        if (groupIndex == 0) {
            for (int i = 0; i < 32; i++) {
                if (i == fixedIndex) {
                    continue;
                }
                dealt[i] = -1;
            }
            for (int i = 0; i < 32; i++) {
                if (i == fixedIndex) {
                    continue;
                }
                // Picks a random start and probes linearly, with wraparound, to the next source
                // slot whose value is not already dealt.
                slot = randomRange(0, 31);
                do {
                    available = true;
                    if (slot == fixedIndex) {
                        available = false;
                    } else {
                        for (int j = 0; j < i; j++) {
                            if (dealt[j] == keyBlockB[slot]) {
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
                dealt[i] = keyBlockB[slot];
            }
            slot = fixedIndex;
        } else {
            for (int i = 0; i < 16; i++) {
                idx = i + 32;
                if (i == fixedIndex) {
                    continue;
                }
                dealt[idx] = -1;
            }
            for (int i = 0; i < 16; i++) {
                if (i == fixedIndex) {
                    continue;
                }
                slot = randomRange(0, 15);
                do {
                    available = true;
                    if (slot == fixedIndex) {
                        available = false;
                    } else {
                        for (int j = 0; j < i; j++) {
                            if (dealt[j + 32] == keyBlockB[slot + 32]) {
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
                dealt[i + 32] = keyBlockB[slot + 32];
            }
            slot = groupIndex;
        }
    }

    void resetDeck() {
        // Restores all 48 entries in source order, undoing any shuffle.
        for (int i = 0; i <= 47; i++) {
            dealt[i] = keyBlockB[i];
        }
    }

    void drawSplash() {
        resetClip(screenGraphics2);

        Graphics groupLeadG = screenGraphics2;
        
        groupLeadG.setColor(164, 182, 196);
        groupLeadG.fillRect(0, 0, 176, 208);

        resetClip(groupLeadG);
        // Images are loaded on first use and cached in static fields, so later splashes skip the
        // load.
        if(coverImage == null) {
            coverImage = SpriteSet.loadImage("splash.png");
        }
        groupLeadG.drawImage(coverImage, 0, 0, 0);
        
        if(bannerImage == null) {
            bannerImage = SpriteSet.loadImage("menu_title.png");
        }
        groupLeadG.drawImage(bannerImage, 6, 103, 0);
    }

    /**
     * Runs one frame of the current screen: samples input, plays the matching key sound, then
     * draws and handles keys for the branch selected by state. Every branch that changes screens
     * returns through break, so a screen change takes effect on the next call.
     */
    public void updateScreen() {
        Graphics graphics = screenGraphics2;
        if (depth == 3) {
            depth = depth;
        }
        // Key flags are sampled once per frame, so every branch below sees the same snapshot even
        // if a branch calls code that changes screens.
        softKeyPressed = isKeyPressed(131072);
        backPressed = isKeyPressed(65536);
        xPressed = isKeyPressed(256);
        upPressed = isKeyPressed(1);
        downPressed = isKeyPressed(16);
        leftPressed = isKeyPressed(64);
        rightPressed = isKeyPressed(4);
        clearPressed = isKeyPressed(1024);
        // Direction keys get one sound and confirm keys another; states 219 and 129 are always
        // silent, and a soft key press is also silent in states 169 and 8.
        if (!upPressed && !downPressed && !leftPressed && !rightPressed || keyCode == 219 || keyCode == 129) {
            if (xPressed && keyCode != 219 && keyCode != 129) {
                playSound(8);
            } else if (softKeyPressed && keyCode != 219 && keyCode != 129 && keyCode != 169 && keyCode != 8) {
                playSound(8);
            }
        } else {
            playSound(7);
        }
        // redraw marks the first frame of a screen or a forced repaint; branches draw their static
        // parts only while it is set and then clear it.
        if (redraw) {
            clearScreen();
        }
        switch (keyCode) {
            // Team pick screen: pickStage 0 chooses the first team, 1 the second, and 2 waits for
            // confirmation of the pair.
            case 0:
                {
                    if (redraw) {
                        drawBanner(graphics, messages[66], 51, 104, 169, -1, false);
                        redraw = false;
                    }
                    prepareFrame();
                    resetClip(graphics);
                    graphics.setColor(66, 113, 148);
                    graphics.fillRect(5, 65, 166, 62);
                    graphics.fillRect(0, 132, 176, 56);
                    // The team grid is pre-rendered once per screen into one or two 136x45 images,
                    // 24 entries per page, so later frames only blit them.
                    if (frameCount == 1) {
                        backImage = Image.createImage(136, 45);
                        menuGraphics = backImage.getGraphics();
                        renderTeamPage(0);
                        if (itemCount > 24) {
                            frameB = Image.createImage(136, 45);
                            menuGraphics = frameB.getGraphics();
                            renderTeamPage(24);
                        }
                        // Starts on the page that holds the current cursor, so returning to this
                        // screen keeps the earlier choice visible.
                        if (cursor >= 24) {
                            pageOffset = 24;
                        } else {
                            pageOffset = 0;
                        }
                    }
                    graphics.setClip(22, 140, 136, 45);
                    // While sliding, both pages are drawn 170 pixels apart (10 steps of 17),
                    // moving 17 pixels per frame, and the slide ends after exactly 10 frames.
                    if (sliding) {
                        int step = -17;
                        if (slideLeft) {
                            step = -step;
                        }
                        if (pageOffset == 0) {
                            graphics.drawImage(frameB, 22 + (frameCount - slideStart) * step, 140, 16 | 4);
                            graphics.drawImage(backImage, 22 - step * 10 + (frameCount - slideStart) * step, 140, 16 | 4);
                        } else {
                            graphics.drawImage(backImage, 22 + (frameCount - slideStart) * step, 140, 16 | 4);
                            graphics.drawImage(frameB, 22 - step * 10 + (frameCount - slideStart) * step, 140, 16 | 4);
                        }
                        if (frameCount - slideStart == 10) {
                            sliding = false;
                        }
                    } else if (pageOffset == 0) {
                        graphics.drawImage(backImage, 22, 140, 16 | 4);
                    } else {
                        graphics.drawImage(frameB, 22, 140, 16 | 4);
                    }
                    // A page shows at most three rows of eight. With 38 items the second page
                    // holds 14 entries, so it has (14 - 1) / 8 + 1 = 2 rows.
                    if (itemCount - pageOffset > 16) {
                        visibleRows = 3;
                    } else {
                        visibleRows = (itemCount - pageOffset - 1) / 8 + 1;
                    }
                    // condition for blinking
                    if (frameCounter2 % 2 == 0) {
                        graphics.setColor(255, 242, 0);
                    } else {
                        graphics.setColor(255, 255, 255);
                    }
                    int markX = 0;
                    int markY = 0;
                    // Cell origin for the cursor: columns are 17 pixels apart from x = 21, rows
                    // are 15 pixels apart from y = 139. For example, cursor 10 on page 0 gives x =
                    // 21 + 2 * 17 = 55 and y = 154.
                    int index = 21 + (cursor - pageOffset) % 8 * 17;
                    int index2 = 139 + (cursor - pageOffset) / 8 * 15;
                    if (pickStage != 2) {
                        graphics.setClip(index - 2, index2 - 2, 18, 15);
                        graphics.drawRect(index - 1, index2 - 1, 16, 13);
                    }
                    // Page arrows appear only when a second page exists, and are hidden during a
                    // slide and during confirmation.
                    if (itemCount > 24 && !sliding && pickStage < 2) {
                        leftSprite.setFrame(6, 0);
                        leftSprite.sprite.drawFrame(graphics, 10 - frameCount % 2, 165, false, false,
                                leftSprite.frameIndex, 0);
                        leftSprite.setFrame(5, 0);
                        leftSprite.sprite.drawFrame(graphics, 166 + frameCount % 2, 165, false, false,
                                leftSprite.frameIndex, 0);
                    }
                    if (lineupMode == 0) {
                        drawCard(graphics, cursor, Competitor.names[0], 12, 70, true);
                    } else {
                        // In tournament mode the cursor indexes the dealt order for this
                        // competition, a block of 32 entries per groupIndex, rather than the team
                        // list itself.
                        drawCard(graphics, dealt[32 * groupIndex + cursor], Competitor.names[0], 12, 70, true);
                    }
                    drawStatsBox(14, 85, 12, 47);
                    drawRatings(graphics, 40, 85, 0, -1, true);
                    if (pickStage > 0) {
                        if (lineupMode == 0) {
                            drawCard(graphics, cardIndexes[0], Competitor.names[0], 12, 70, true);
                            drawCard(graphics, cursor, Competitor.names[1], 96, 70, true);
                        } else {
                            drawCard(graphics, dealt[32 * groupIndex + cardIndexes[0]], Competitor.names[0], 12, 70, true);
                            drawCard(graphics, dealt[32 * groupIndex + cursor], Competitor.names[1], 96, 70, true);
                        }
                        drawStatsBox(98, 85, 96, 47);
                        drawRatings(graphics, 124, 85, 1, -1, true);
                    }
                    // Input is ignored until the page slide finishes, so the cursor can never
                    // change in the middle of a slide.
                    if (sliding) {
                        break;
                    }
                    setBackdrop(30);
                    setTimer(178);
                    if (rightPressed | leftPressed | upPressed | downPressed && pickStage != 2) {
                        if (rightPressed) {
                            // Right moves inside a row of eight. At the row's end, or at the last
                            // item, it flips to the other page when there is one, otherwise it
                            // stays put.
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
                            // Down wraps from the last visible row back to the first row of the
                            // same column, and steps down only when an item exists below.
                            if ((cursor - pageOffset) / 8 >= visibleRows - 1) {
                                cursor -= (visibleRows - 1) * 8;
                            } else if (cursor + 8 <= itemCount - 1) {
                                cursor += 8;
                            }
                        } else if (upPressed) {
                            // Up from the top row wraps to the bottom visible row, but only when
                            // that target item exists.
                            if ((cursor - pageOffset) / 8 <= 0) {
                                if (cursor + (visibleRows - 1) * 8 <= itemCount - 1) {
                                    cursor += (visibleRows - 1) * 8;
                                }
                            } else {
                                cursor -= 8;
                            }
                        }
                        // Moving the cursor reloads the squad preview: side 0 while the first team
                        // is being chosen, side 1 after that.
                        if (pickStage == 0) {
                            if (lineupMode == 0) {
                                instance.loadSquadData(0, cursor);
                            } else {
                                instance.loadSquadData(0, dealt[32 * groupIndex + cursor]);
                            }
                            instance.refreshRow(0);
                            break;
                        }
                        if (lineupMode == 0) {
                            instance.loadSquadData(1, cursor);
                        } else {
                            instance.loadSquadData(1, dealt[32 * groupIndex + cursor]);
                        }
                        instance.refreshRow(1);
                        break;
                    }
                    if (xPressed | softKeyPressed) {
                        // In tournament mode only one team is picked; its index also gives its
                        // group of four, and the tournament starts straight away.
                        if (pickStage == 0 && lineupMode == 1) {
                            fixedIndex = (byte) cursor;
                            cardIndexes[0] = cursor;
                            playerGroup = (byte) (fixedIndex / 4);
                            setState(169);
                            if (optionTwo == 1) {
                                shuffle();
                                break;
                            }
                            resetDeck();
                            break;
                        }
                        if (pickStage == 0) {
                            cardIndexes[0] = cursor;
                            pickStage++;
                            // The second pick starts on the page's first item, or the next one if
                            // that is the first pick, so the same team is not preselected twice.
                            if (cardIndexes[0] == pageOffset) {
                                cursor = pageOffset + 1;
                            } else {
                                cursor = pageOffset;
                            }
                            if (lineupMode == 0) {
                                instance.loadSquadData(1, cursor);
                            } else {
                                instance.loadSquadData(1, dealt[32 * groupIndex + cursor]);
                            }
                            instance.refreshRow(1);
                            break;
                        }
                        if (pickStage == 1) {
                            cardIndexes[1] = cursor;
                            pickStage++;
                            break;
                        }
                        // Picking the same team for both sides forces the second side to use a
                        // different kit.
                        if (cardIndexes[0] == cardIndexes[1]) {
                            cursorCol = 1;
                            pairIndex = 1;
                        }
                        SpriteSet.layoutSquads();
                        renderOffscreen();
                        reset();
                        setState(1);
                        break;
                    }
                    if (backPressed) {
                        setState(2);
                        break;
                    }
                    if (clearPressed) {
                        // Clear steps back one pick stage. Going back from stage 1 returns the
                        // cursor to the first pick and slides to its page if needed.
                        if (pickStage > 1) {
                            pickStage--;
                            break;
                        }
                        if (pickStage == 1) {
                            pickStage--;
                            cursor = cardIndexes[0];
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
                            if (lineupMode == 0) {
                                instance.loadSquadData(0, cursor);
                            } else {
                                instance.loadSquadData(0, dealt[32 * groupIndex + cursor]);
                            }
                            instance.refreshRow(0);
                        }
                    }
                    break;
                }
            // Kit selection screen: left and right cycle pairIndex through four combinations, one
            // bit per side.
            case 1:
                if (redraw) {
                    drawBanner(graphics, messages[84], 51, 104, 169, -1, false);
                    if (lineupMode == 0) {
                        setBackdrop(30);
                    }
                    setTimer(178);
                    redraw = false;
                }
                prepareFrame();
                resetClip(graphics);
                graphics.setColor(66, 113, 148);
                graphics.fillRect(0, 90, 176, 50);
                graphics.fillRect(0, 145, 176, 20);
                for (int n12 = 0; n12 < 2; n12++) {
                    if (lineupMode == 0) {
                        drawFlag(graphics, 20 + n12 * 123, 110, cardIndexes[n12], true);
                    } else {
                        drawFlag(graphics, 20 + n12 * 123, 110, dealt[groupIndex * 32 + cardIndexes[n12]], true);
                    }
                }
                resetClip(graphics);
                graphics.setColor(255, 255, 255);
                graphics.drawString(messages[44 + cursorRow], 55, 149, 16 | 1);
                graphics.drawString(messages[44 + cursorCol], 121, 149, 16 | 1);
                leftSprite.setFrame(6, 0);
                leftSprite.sprite.drawFrame(graphics, 10 - frameCount % 2, 158, false, false,
                        leftSprite.frameIndex, 0);
                leftSprite.setFrame(5, 0);
                leftSprite.sprite.drawFrame(graphics, 164 - frameCount % 2, 158, false, false,
                        leftSprite.frameIndex, 0);
                resetClip(graphics);
                for (int n12 = 0; n12 < 2; n12++) {
                    graphics.setColor(20, 42, 107);
                    graphics.fillArc(43 + n12 * 76, 123, 14, 6, 0, 360);
                    // Preview players are forced into a fixed animation every frame, so whatever
                    // state they were in before does not show through.
                    Fighter fighter = n12 == 0 ? leftBars[1] : opponentSlots[1];
                    fighter.stats = Fighter.presets[n12][1];
                    fighter.setFlip(false);
                    fighter.actionCount++;
                    fighter.state = 1;
                    fighter.speed = 4;
                    fighter.setAction(1);
                    fighter.sprite.drawFrame(graphics, 50 + n12 * 76, 125, fighter.flips[0],
                            fighter.flips[1], fighter.frameIndex, fighter.stats[5]);
                }
                if (xPressed | softKeyPressed) {
                    if (lineupMode == 0) {
                        setState(3);
                    } else if (depth == 0) {
                        setState(3);
                    } else {
                        setScreen(22);
                    }
                    loadTeamData(0, slotA);
                    loadTeamData(1, offsetY);
                    break;
                }
                if (backPressed) {
                    if (lineupMode == 0) {
                        setState(0);
                        pickStage = 2;
                    }
                    break;
                }
                if (rightPressed | leftPressed) {
                    if (leftPressed) {
                        // pairIndex 0 to 3 splits into cursorRow = pairIndex / 2 for the first
                        // side and cursorCol = pairIndex % 2 for the second.
                        pairIndex = wrap(--pairIndex, 4);
                    } else {
                        pairIndex = wrap(++pairIndex, 4);
                    }
                    cursorRow = pairIndex / 2;
                    cursorCol = pairIndex % 2;
                    SpriteSet.layoutSquads();
                }
                break;
            // Match options screen: duration, match day, and a third option that depends on
            // lineupMode.
            case 2:
                {
                    drawBanner(graphics, messages[86], 51, 104, 169, -1, false);
                    prepareFrame();
                    setBackdrop(30);
                    setTimer(29);
                    resetClip(graphics);
                    graphics.setColor(66, 113, 148);
                    graphics.fillRect(0, 84, 176, 60);
                    resetClip(graphics);
                    graphics.setColor(255, 255, 255);
                    for (int n12 = 0; n12 < 2; n12++) {
                        graphics.drawString(messages[16 + n12], 20, 91 + 17 * n12, 0);
                    }
                    // durationIndex 0, 1 and 2 map to 3, 6 and 10 minutes.
                    baseDuration = difficulty < 2 ? 3 + difficulty * 3 : 10;
                    graphics.drawString("" + baseDuration, 127, 91, 16 | 1);
                    graphics.drawString(messages[38 + matchDay], 127, 108, 16 | 1);
                    if (lineupMode == 0) {
                        graphics.drawString(messages[18], 20, 125, 0);
                        graphics.drawString(messages[46 + sideChoice], 127, 125, 16 | 1);
                    } else {
                        graphics.drawString(messages[184], 20, 125, 0);
                        graphics.drawString(messages[189 + optionTwo], 127, 125, 16 | 1);
                    }
                    for (int n12 = 0; n12 < 3; n12++) {
                        int ii2 = 0;
                        if (n12 == menuIndex) {
                            ii2 = frameCount % 2;
                        }
                        leftSprite.setFrame(6, 0);
                        leftSprite.sprite.drawFrame(graphics, 85 - ii2, 100 + n12 * 17, false, false,
                                leftSprite.frameIndex, 0);
                        leftSprite.setFrame(5, 0);
                        leftSprite.sprite.drawFrame(graphics, 170 + ii2, 100 + n12 * 17, false, false,
                                leftSprite.frameIndex, 0);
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
                        if (!softKeyPressed && !xPressed) {
                            if (backPressed) {
                                setState(4);
                            }
                            break;
                        }
                        // Confirming copies the chosen options into the match settings before the
                        // team pick screen is entered.
                        instance.durationMinutes = baseDuration;
                        instance.playerStarts = sideChoice == 0;
                        instance.limitOption = matchDay;
                        pickStage = 0;
                        cursor = 0;
                        if (lineupMode == 0) {
                            setState(0);
                            instance.loadSquadData(0, cursor);
                        } else if (lineupMode == 1) {
                            // Group tables are seeded with cardIndex data for each dealt team: 32
                            // teams when groupIndex is 0, 16 when it is 1.
                            for (int n12 = 0; n12 < 32 / (1 + groupIndex); n12++) {
                                cells[n12][0] = cardIndex[dealt[groupIndex * 32 + n12]];
                            }
                            instance.loadSquadData(0, dealt[32 * groupIndex + cursor]);
                            // roundSize and itemCount are halved for groupIndex 1: 16 and 32 teams
                            // for groupIndex 0, 8 and 16 for groupIndex 1.
                            cornerIndex = (byte) (16 / (1 + groupIndex));
                            setState(0);
                            itemCount = 16 * (2 - groupIndex);
                        }
                        instance.refreshRow(0);
                        break;
                    }
                    int n15;
                    if (rightPressed) {
                        n15 = 1;
                    } else {
                        n15 = -1;
                    }
                    switch (menuIndex) {
                        case 0:
                            difficulty = wrap(difficulty + n15, 3);
                            break;
                        case 1:
                            matchDay = wrap(matchDay + n15, 3);
                            break;
                        case 2:
                            if (lineupMode == 0) {
                                sideChoice = 1 - sideChoice;
                                // When dirty is set the side choice is forced back to 1 after each
                                // toggle.
                                if (dirty) {
                                    sideChoice = 1;
                                }
                                break;
                            }
                            optionTwo = 1 - optionTwo;
                            break;
                        default:
                            break;
                    }
                    break;
                }
            // Squad screen: lists the 11 players, the first being the goalkeeper, with a preview
            // of the highlighted one. It also serves as the in-game squad view when inGame is set.
            case 3:
                {
                    if (redraw) {
                        drawBanner(graphics, messages[67], 66, 146, 214, -1, false);
                        resetClip(graphics);
                        graphics.setColor(66, 113, 148);
                        graphics.fillRect(5, 65, 80, 122);
                        graphics.fillRect(90, 65, 84, 122);
                        if (lineupMode == 0) {
                            drawCard(graphics, cardIndexes[0], Competitor.names[0], 100, 66, true);
                        } else {
                            drawCard(graphics, dealt[32 * groupIndex + cardIndexes[0]], Competitor.names[0], 100, 66, true);
                        }
                        resetClip(graphics);
                        int x = 93;
                        int y = 81;
                        int w = 63;
                        int h = 16;
                        resetClip(graphics);
                        graphics.setColor(16, 65, 115);
                        graphics.fillRect(90, y + 9 * highlightIndex, 84, 9);
                        // team lineup
                        for (int n15 = 0; n15 < 11; n15++) {
                            drawText(graphics, Fighter.names[0][n15], x + w / 2, y + 2 + n15 * 9, true);
                            if (n15 == 0) {
                                drawText(graphics, "GK", x + w + 2, y + 2 + n15 * 9, false);
                            } else {
                                drawText(graphics, formatRating((byte) ratings[0][n15][8]), x + w + 2, y + 2 + n15 * 9, false);
                            }
                        }
                        drawWheel(graphics, 9, 68, 71, 35, false);
                        drawText(graphics, teamName, 35, 105, false);
                        resetClip(graphics);
                        drawStatsBox(12, 145, 10, 20);
                        drawRatings(graphics, 30, 145, 0, highlightIndex, true);
                        drawText(graphics, Fighter.names[0][highlightIndex], 59, 131, true);
                        if (lineupMode == 0 || inGame) {
                            setBackdrop(30);
                        }
                        if (!inGame) {
                            setTimer(29);
                        }
                        redraw = false;
                    }
                    prepareFrame();
                    resetClip(graphics);
                    graphics.setColor(66, 113, 148);
                    graphics.fillRect(8, 109, 24, 34);
                    resetClip(graphics);
                    graphics.setColor(20, 42, 107);
                    graphics.fillArc(13, 134, 14, 6, 0, 360);
                    previewFighter.stats = Fighter.presets[0][highlightIndex];
                    previewFighter.setFlip(false);
                    previewFighter.actionCount++;
                    previewFighter.state = 1;
                    previewFighter.speed = 4;
                    previewFighter.setAction(1);
                    int xxxx = 0;
                    // the goalkeeper uses his own kit palette
                    short palette;
                    if (highlightIndex == 0) {
                        palette = SpriteSet.firstTeamEnd;
                    } else {
                        palette = previewFighter.stats[5];
                    }
                    previewFighter.sprite.drawFrame(graphics, 20, 136, previewFighter.flips[0],
                            previewFighter.flips[1], previewFighter.frameIndex, palette);
                    if (xPressed | softKeyPressed) {
                        if (!inGame) {
                            setScreen(22);
                        }
                        break;
                    }
                    if (upPressed) {
                        // Changing the highlighted player forces a full redraw, because the list
                        // highlight is part of the static layer.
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
                        // Leaving the in-game squad view goes back to the pause menu and restores
                        // the preview player's stats, which this screen overwrote.
                        if (inGame) {
                            setState(139);
                            SpriteSet.layoutSquads();
                            leftBars[1].stats = Fighter.presets[0][1];
                            break;
                        }
                        if (lineupMode == 0) {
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
                    screenGroup = keyCode % 10;
                    if (screenGroup < 9) {
                        drawTicker(59, messages[68 + screenGroup]);
                        resetClip(graphics);
                    } else {
                        drawTicker(59, "");
                    }
                    // Paint menu rectangle
                    graphics.setColor(0, 0, 49);
                    graphics.fillRect(0, 192, 176, 16);
                    setTimer(178);
                    // extendedMenu adds a seventh entry at menu position 1. Both layouts map to
                    // the same actions, but every index from 1 on is shifted by one.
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
                        if (xPressed | softKeyPressed) {
                            dirty = false;
                            lastChoice = menuIndex;
                            switch (menuIndex) {
                                case 0:
                                case 1:
                                    lineupMode = 0;
                                    itemCount = 38;
                                    if (menuIndex == 1) {
                                        dirty = true;
                                    }
                                    setState(2);
                                    break;
                                case 2:
                                    lineupMode = 1;
                                    groupIndex = 0;
                                    setState(5);
                                    break;
                                case 3:
                                    lineupMode = 1;
                                    groupIndex = 1;
                                    setState(5);
                                    break;
                                case 4:
                                    setState(8);
                                    break;
                                case 5:
                                    setState(129);
                                    creditsY = 175;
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
                    int yPosition = 0;
                    // Builds the six-entry list by copying messages 9 to 15 and skipping
                    // messages[10].
                    for (int i = 0; i < 7; i++) {
                        if (i != 1) {
                            menuItems[yPosition] = messages[9 + i];
                            yPosition++;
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
                    if (xPressed | softKeyPressed) {
                        dirty = false;
                        lastChoice = menuIndex;
                        switch (menuIndex) {
                            case 0:
                                lineupMode = 0;
                                itemCount = 38;
                                setState(2);
                                break;
                            case 1:
                                lineupMode = 1;
                                groupIndex = 0;
                                setState(5);
                                break;
                            case 2:
                                lineupMode = 1;
                                groupIndex = 1;
                                setState(5);
                                break;
                            case 3:
                                setState(8);
                                break;
                            case 4:
                                setState(129);
                                creditsY = 175;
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
            // one. The progress bar shows depth out of 7 rounds.
            case 5:
                if (frameCount == 1) {
                    menuItems = new String[2];
                    System.arraycopy(messages, 48, menuItems, 0, 2);
                }
                if (redraw) {
                    if (groupIndex == 0) {
                        drawBanner(graphics, messages[11], 51, 104, 169, -1, true);
                    } else {
                        drawBanner(graphics, messages[12], 51, 104, 169, -1, false);
                    }
                    drawBox(10, 120, 153, 50);
                    if (menuIndex == 0) {
                        resetClip(graphics);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(messages[182], 88, 139, 16 | 1);
                    } else if (depth == 0) {
                        resetClip(graphics);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(messages[183], 88, 139, 16 | 1);
                    } else {
                        drawFlag(graphics, 32, 134, dealt[32 * groupIndex + fixedIndex], true);
                        drawText(graphics, Competitor.names[0], 62, 137, false);
                        headerSprite.setFrame(0 + groupIndex * 3, 0);
                        headerSprite.sprite.drawFrame(graphics, 133, 157, false, false, headerSprite.frameIndex, 0);
                        resetClip(graphics);
                        graphics.setColor(66, 113, 148);
                        graphics.fillRect(32, 151, 90, 6);
                        resetClip(graphics);
                        graphics.setColor(244, 254, 36);
                        graphics.fillRect(34, 151, 86 * depth / 7, 6);
                    }
                    setBackdrop(30);
                    setTimer(178);
                    redraw = false;
                }
                drawMenu(menuItems, 70);
                prepareFrame();
                if (upPressed | downPressed) {
                    // A two-entry menu toggles with 1 - menuIndex, so up and down do the same
                    // thing.
                    menuIndex = 1 - menuIndex;
                    redraw = true;
                    break;
                }
                if (xPressed | softKeyPressed) {
                    if (menuIndex == 0) {
                        setState(2);
                        resetTeams();
                        resetDeck();
                        break;
                    }
                    // The restored rows become the match settings, as the options screen's confirm does.
                    baseDuration = difficulty < 2 ? 3 + difficulty * 3 : 10;
                    durationMinutes = baseDuration;
                    limitOption = matchDay;
                    if (depth > 0) {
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
                prepareFrame();
                setTimer(178);
                setBackdrop(26);
                // Depths 0 to 2 are group matchdays and show the group tables; from depth 3 on,
                // the knockout board is shown and scrolled.
                if (depth < 3) {
                    leftSprite.setFrame(6, 0);
                    leftSprite.sprite.drawFrame(graphics, 30 - frameCount % 2, 86, false, false,
                            leftSprite.frameIndex, 0);
                    leftSprite.setFrame(5, 0);
                    leftSprite.sprite.drawFrame(graphics, 142 + frameCount % 2, 86, false, false,
                            leftSprite.frameIndex, 0);
                    drawStandings();
                    byte[] points = new byte[4];
                    byte[] goalDiff = new byte[4];
                    for (int index = 0; index < 4; index++) {
                        points[index] = cells[pageIndex * 4 + index][1];
                        goalDiff[index] = cells[pageIndex * 4 + index][5];
                    }
                    byte[] order = {0, 1, 2, 3};
                    // sort the group by points, then by goal difference
                    for (int index = 0; index < 4; index++) {
                        for (int n6 = index + 1; n6 < 4; n6++) {
                            // Selection sort of four rows, descending by points and then by goal
                            // difference. Ties on both keep no guaranteed order. The three arrays
                            // are swapped together so the order entries stay matched to their
                            // rows.
                            if (points[index] < points[n6]
                                    || points[index] == points[n6] && goalDiff[index] < goalDiff[n6]) {
                                byte tmpPoints = points[index];
                                points[index] = points[n6];
                                points[n6] = tmpPoints;
                                byte tmpOrder = order[index];
                                order[index] = order[n6];
                                order[n6] = tmpOrder;
                                byte tmpDiff = goalDiff[index];
                                goalDiff[index] = goalDiff[n6];
                                goalDiff[n6] = tmpDiff;
                            }
                        }
                    }
                    for (int n7 = 0; n7 < 4; n7++) {
                        // The player's own team flag blinks, hidden for 5 of every 10 frames.
                        if (pageIndex * 4 + order[n7] != fixedIndex || frameCount % 10 < 5) {
                            drawFlag(graphics, 23, 129 + n7 * 12, dealt[32 * groupIndex + pageIndex * 4 + order[n7]], true);
                        }
                        drawText(graphics, "" + cells[pageIndex * 4 + order[n7]][1], 66,
                                115 + 12 * (n7 + 1) + 4, false);
                        drawText(graphics, "" + (n7 + 1), 48, 115 + 12 * (n7 + 1) + 4, false);
                        drawText(graphics, "" + cells[pageIndex * 4 + order[n7]][2], 84,
                                115 + 12 * (n7 + 1) + 4, false);
                        drawText(graphics, "" + cells[pageIndex * 4 + order[n7]][4], 102,
                                115 + 12 * (n7 + 1) + 4, false);
                        drawText(graphics, "" + cells[pageIndex * 4 + order[n7]][3], 120,
                                115 + 12 * (n7 + 1) + 4, false);
                        drawText(graphics, "" + cells[pageIndex * 4 + order[n7]][5], 138,
                                115 + 12 * (n7 + 1) + 4, false);
                    }
                    resetClip(graphics);
                    graphics.setColor(255, 255, 255);
                    // Group letter from pageIndex: 0 gives 'A'.
                    graphics.drawString(messages[184] + (char) (65 + pageIndex), 88, 77, 16 | 1);
                    if (leftPressed) {
                        // There are 8 groups of four when groupIndex is 0 and 4 groups when it is
                        // 1.
                        pageIndex = (byte) wrap(--pageIndex, 8 / (1 + groupIndex));
                    } else if (rightPressed) {
                        pageIndex = (byte) wrap(++pageIndex, 8 / (1 + groupIndex));
                    }
                } else {
                    graphics.setClip(5, 70, 166, 124);
                    drawBoard();
                    if (!leftPressed && !isKeyHeld(64)) {
                        if (rightPressed || isKeyHeld(4)) {
                            scrollSpeed = -12;
                        }
                    } else {
                        scrollSpeed = 12;
                    }
                }
                // The board scroll keeps its last speed until the limits -75 and 5 stop it.
                originX += scrollSpeed;
                if (originX > 5) {
                    originX = 5;
                } else if (originX < -75) {
                    originX = -75;
                }
                if (xPressed | softKeyPressed) {
                    setState(7);
                    buildSchedule();
                    creditsY = 130;
                    break;
                }
                if (backPressed) {
                    setState(4);
                }
                break;
            case 7:
                if (ballImage == null) {
                    ballImage = images[3];
                }
                if (redraw) {
                    if (depth == 6) {
                        drawBanner(graphics, messages[176].substring(0, 10), 51, 104, 169, -1, false);
                    } else {
                        drawBanner(graphics, messages[176], 51, 104, 169, -1, false);
                    }
                    redraw = false;
                }
                prepareFrame();
                setTimer(178);
                entryCount = 0;
                drawBox(20, 75, 136, 100);
                // The fixture list ends at the first slot whose home index is -1, with at most 16
                // matches of 4 bytes each: home, away, and two scores.
                while (entryCount < 16 && schedule[entryCount * 4] != -1) {
                    entryCount++;
                }
                rowY = creditsY;
                // scrolling list of fixtures
                for (int group = 0; group < entryCount && frameCount >= 4; group++) {
                    // During the group stage a header is drawn before every second fixture.
                    // imgBall is clipped to a 5x6 window so that it shows one 6-pixel strip per
                    // group.
                    if (group % 2 == 0 && depth <= 2) {
                        rowY += 36;
                        if (rowY + 3 > 100 && rowY + 3 < 160) {
                            drawText(graphics, messages[184], 67, rowY + 3, false);
                            graphics.setClip(103, rowY + 3, 5, 6);
                            graphics.drawImage(ballImage, 103, rowY - 6 * (10 + group / 2) + 3, 0);
                        }
                    }
                    rowY += 18;
                    if (rowY + 3 > 90 && rowY + 3 < 157) {
                        if (schedule[group * 4] != cardIndexes[0] || frameCount % 10 < 5) {
                            drawFlag(graphics, 40, rowY, dealt[32 * groupIndex + schedule[group * 4]], false);
                        }
                        if (schedule[group * 4 + 1] != cardIndexes[0] || frameCount % 10 < 5) {
                            drawFlag(graphics, 123, rowY, dealt[32 * groupIndex + schedule[group * 4 + 1]], false);
                        }
                        drawText(graphics, labels[dealt[32 * groupIndex + schedule[group * 4]]], 60, rowY + 3, false);
                        drawText(graphics, labels[dealt[32 * groupIndex + schedule[group * 4 + 1]]], 103, rowY + 3, false);
                    }
                }
                creditsY--;
                // The list scrolls up one pixel per frame and restarts at 130 once its end has
                // passed y = 100.
                if (creditsY + entryCount * 4 * 18 / 2 < 100) {
                    creditsY = 130;
                }
                setTimer(178);
                if (xPressed | softKeyPressed) {
                    setState(189);
                }
                break;
            case 8:
                {
                    drawBanner(graphics, messages[13], 51, 104, 169, -1, true);
                    prepareFrame();
                    if (menuIndex > 1) {
                        setTimer(178);
                    }
                    setBackdrop(30);
                    resetClip(graphics);
                    graphics.setColor(66, 113, 148);
                    graphics.fillRect(0, 94, 176, 60);
                    resetClip(graphics);
                    graphics.setColor(255, 255, 255);
                    for (int n12 = 0; n12 < 3; n12++) {
                        graphics.drawString(messages[31 + n12], 27, 101 + n12 * 17, 4 | 16);
                    }
                    ball.setFlip(false);
                    ball.sprite.drawFrame(graphics, 10, 109 + menuIndex * 17, false, false, ball.frameIndex, 0);
                    for (int n12 = 0; n12 < 2; n12++) {
                        int t1 = 0;
                        if (n12 == menuIndex) {
                            t1 = frameCount % 2;
                        }
                        leftSprite.setFrame(6, 0);
                        leftSprite.sprite.drawFrame(graphics, 90 - t1, 110 + n12 * 17, false, false,
                                leftSprite.frameIndex, 0);
                        leftSprite.setFrame(5, 0);
                        leftSprite.sprite.drawFrame(graphics, 165 + t1, 110 + n12 * 17, false, false,
                                leftSprite.frameIndex, 0);
                    }
                    resetClip(graphics);
                    graphics.drawString(messages[46 + soundSetting], 127, 101, 16 | 1);
                    graphics.drawString(messages[177] + (extraOption + 1), 127, 118, 16 | 1);
                    if (downPressed) {
                        menuIndex = wrap(++menuIndex, 3);
                    } else if (upPressed) {
                        menuIndex = wrap(--menuIndex, 3);
                    } else if (rightPressed || leftPressed || xPressed) {
                        switch (menuIndex) {
                            case 0:
                                soundSetting = 1 - soundSetting;
                                if (soundSetting == 1) {
                                    stopCurrent();
                                }
                                break;
                            case 1:
                                extraOption = 1 - extraOption;
                                break;
                            default:
                                break;
                        }
                    }
                    // Only confirming on entry 2 opens the credits. Otherwise back saves the
                    // settings and applies extraOption to the Fighter flags before leaving.
                    if (!xPressed && !softKeyPressed || menuIndex != 2) {
                        if (backPressed) {
                            persistSettings(true);
                            Fighter.alternateKeys = extraOption == 1;
                            // extraOption only toggles between 0 and 1 here, so fullFlag is set
                            // from this screen only if extraOption already held 2.
                            Fighter.fastMode = extraOption == 2;
                            if (inGame) {
                                setState(139);
                                menuIndex = 0;
                                break;
                            }
                            setState(4);
                        }
                        break;
                    }
                    // credits
                    setState(219);
                    creditsY = 175;
                    break;
                }
            case 26:
                // Records are updated once per result screen: records[1] holds the best score, and
                // records[2] counts consecutive wins, reset by a draw or loss.
                if (frameCount == 0) {
                    menuItems = new String[2];
                    menuItems[0] = messages[27 + lineupMode];
                    menuItems[1] = messages[26];
                    if (records[1] < teams[0].score) {
                        records[1] = (short) teams[0].score;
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
                prepareFrame();
                drawBox(20, 75, 136, 60);
                if (lineupMode == 0) {
                    drawFlag(graphics, 50, 90, cardIndexes[0], true);
                    drawFlag(graphics, 113, 90, cardIndexes[1], true);
                } else {
                    drawFlag(graphics, 50, 90, dealt[32 * groupIndex + cardIndexes[0]], true);
                    drawFlag(graphics, 113, 90, dealt[32 * groupIndex + cardIndexes[1]], true);
                }
                resetClip(graphics);
                graphics.setColor(16777215);
                graphics.drawString("" + instance.teams[0].score, 56, 105, 1 | 16);
                graphics.drawString("" + instance.teams[1].score, 120, 105, 1 | 16);
                setTimer(178);
                drawMenu(menuItems, 150);
                if (upPressed | downPressed) {
                    menuIndex = 1 - menuIndex;
                }
                if (xPressed | softKeyPressed) {
                    if (lineupMode == 1) {
                        // resultCode is 3 for a win, 2 for a draw and 1 for a loss. It decides
                        // elimination in state 179.
                        if (teams[0].score > teams[1].score) {
                            resultCode = 3;
                        } else if (teams[0].score == teams[1].score) {
                            resultCode = 2;
                        } else {
                            resultCode = 1;
                        }
                        cells[fixedIndex][5] += teams[0].score - teams[1].score;
                        cells[opponentIndex][5] += teams[1].score - teams[0].score;
                        simulateRound();
                        // After the third group matchday, groupIndex 1 skips one knockout round
                        // because it has half as many teams.
                        if (depth == 2) {
                            depth += groupIndex;
                        }
                        depth++;
                        finished = true;
                        gameClock = 0L;
                        // Progress is saved only while the tournament is still running, that is
                        // below depth 7.
                        if (depth < 7) {
                            if (groupIndex == 0) {
                                persistWorldCup(true);
                            } else {
                                persistClubCup(true);
                            }
                        }
                    }
                    if (menuIndex == 0) {
                        if (lineupMode == 1) {
                            setState(179);
                        } else {
                            finished = true;
                            gameClock = 0L;
                            setScreen(22);
                        }
                    } else {
                        finished = true;
                        setState(4);
                    }
                    durationMinutes = baseDuration;
                }
                break;
            case 27:
                if (ballImage == null) {
                    ballImage = images[3];
                }
                if (redraw) {
                    drawBanner(graphics, messages[87], 51, 104, 169, -1, true);
                    redraw = false;
                }
                prepareFrame();
                setTimer(29);
                entryCount = 0;
                drawBox(20, 75, 136, 100);
                while (entryCount < 16 && schedule[entryCount * 4] != -1) {
                    entryCount++;
                }
                rowY = creditsY;
                // scrolling list of results
                for (int group = 0; group < entryCount && frameCount >= 4; group++) {
                    // Group headers stay visible up to depth 3 here, one round longer than in the
                    // fixture list.
                    if (group % 2 == 0 && depth <= 3) {
                        rowY += 36;
                        if (rowY + 3 > 100 && rowY + 3 < 160) {
                            drawText(graphics, messages[184], 67, rowY + 3, false);
                            graphics.setClip(103, rowY + 3, 5, 6);
                            graphics.drawImage(ballImage, 103, rowY - 6 * (10 + group / 2) + 3, 0);
                        }
                    }
                    rowY += 18;
                    if (rowY + 3 > 90 && rowY + 3 < 157) {
                        if (schedule[group * 4] != cardIndexes[0] || frameCount % 10 < 5) {
                            drawFlag(graphics, 40, rowY, dealt[32 * groupIndex + schedule[group * 4]], false);
                        }
                        if (schedule[group * 4 + 1] != cardIndexes[0] || frameCount % 10 < 5) {
                            drawFlag(graphics, 123, rowY, dealt[32 * groupIndex + schedule[group * 4 + 1]], false);
                        }
                        drawText(graphics, labels[dealt[32 * groupIndex + schedule[group * 4]]], 58, rowY + 3, false);
                        drawText(graphics, labels[dealt[32 * groupIndex + schedule[group * 4 + 1]]], 105, rowY + 3, false);
                        drawText(graphics, "" + schedule[group * 4 + 2], 81, rowY + 3, false);
                        drawText(graphics, "" + schedule[group * 4 + 3], 94, rowY + 3, false);
                    }
                }
                creditsY--;
                if (creditsY + entryCount * 4 * 18 / 2 < 100) {
                    creditsY = 130;
                }
                setTimer(178);
                if (xPressed | softKeyPressed) {
                    if (depth == 3) {
                        setState(169);
                        break;
                    }
                    setState(6);
                }
                break;
            case 129: // Credits
                if (redraw) {
                    drawBanner(graphics, messages[14], 51, 104, 169, -1, true);
                    prepareFrame();
                    setBackdrop(30);
                    redraw = false;
                }
                drawBox(10, 75, 156, 100);
                graphics.setClip(12, 77, 152, 96);
                graphics.setColor(255, 255, 255);
                // Entry 3 is skipped and the lines after it move up one slot, so 51 lines are
                // drawn 15 pixels apart. The scroll resets after 780 pixels.
                for (int n12 = 0; n12 < 52; n12++) {
                    if (n12 != 3) {
                        int n15 = n12 > 3 ? n12 - 1 : n12;
                        graphics.drawString(messages[93 + n12], 88, creditsY + n15 * 15, 16 | 1);
                    }
                }
                creditsY--;
                if (creditsY + 780 < 70) {
                    creditsY = 175;
                }
                if (backPressed) {
                    setState(4);
                }
                break;
            case 139: // Pause menu
                drawBanner(graphics, messages[83], 0, 0, 0, 1, true);
                prepareFrame();
                setTimer(178);
                setBackdrop(30);
                if (redraw) {
                    instance.drawCamera(graphics, cameraX, cameraY);
                    paint2(graphics);
                    graphics.setColor(0, 0, 49);
                    graphics.fillRect(0, 192, 176, 16);
                    resetClip(graphics);
                    // darken the paused game with a checkerboard of black cells
                    for (int n12 = 0; n12 < 88; n12++) {
                        for (int n30 = 0; n30 < 66; n30++) {
                            // Because 176 * n30 is even, this reduces to n12 % 2 == n30 % 2, which
                            // fills alternating 2x2 cells over the play area.
                            if ((176 * n30 + n12) % 2 == n30 % 2) {
                                graphics.setColor(0, 0, 0);
                                graphics.fillRect(n12 * 2, 61 + n30 * 2, 2, 2);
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
                if (xPressed | softKeyPressed) {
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
                    // The header frame switches when depth reaches 7, because depth / 7 becomes 1
                    // there.
                    headerSprite.setFrame(2 + groupIndex * 3 - depth / 7, 0);
                    headerSprite.sprite.drawFrame(graphics, 88, 150, false, false, headerSprite.frameIndex, 0);
                    String s;
                    if (groupIndex == 0) {
                        s = messages[181];
                    } else {
                        s = messages[12];
                    }
                    if (depth != 7) {
                        drawSpaced(s, slideX, 70, false, 0);
                    }
                    slideX -= 2;
                    if (slideX + s.length() * 17 < 0) {
                        slideX = 176;
                    }
                    if (depth == 3) {
                        drawSmallText(messages[180], 88, 120, 1, 255, 255, 0);
                    } else if (depth == 7) {
                        drawSmallText(messages[180], 88, 160, 1, 255, 255, 0);
                    }
                    // The banner screen waits for a key, or for the scrolling text to pass the
                    // left edge.
                    if (!xPressed && !softKeyPressed && !backPressed && slideX + s.length() * 17 >= 2) {
                        break;
                    }
                    if (depth == 7) {
                        setState(4);
                        depth = 0;
                        break;
                    }
                    if (depth == 3) {
                        setState(6);
                        break;
                    }
                    if (depth == 0) {
                        SpriteSet.layoutSquads();
                        renderOffscreen();
                        reset();
                        setState(179);
                    }
                    break;
                }
            case 179:
                // pageIndex follows the player's group so the tables open on it.
                pageIndex = (byte) (fixedIndex / 4);
                if (depth > 2) {
                    playerStarts = true;
                } else {
                    playerStarts = false;
                }
                // pick the opponent for the current round
                if (depth == 0) {
                    if (fixedIndex % 2 == 0) {
                        opponentIndex = (byte) (fixedIndex + 1);
                    } else {
                        opponentIndex = (byte) (fixedIndex - 1);
                    }
                } else if (depth == 1) {
                    if (fixedIndex % 4 / 2 == 0) {
                        opponentIndex = (byte) (fixedIndex + 2);
                    } else {
                        opponentIndex = (byte) (fixedIndex - 2);
                    }
                } else if (depth == 2) {
                    opponentIndex = (byte) (playerGroup * 4 + 3 - fixedIndex % 4);
                } else if (depth < 7) {
                    // Knockout round: a loss or an elimination ends the run. Otherwise the team is
                    // looked up in this round's slice of grid, and the opponent is its neighbour
                    // in the same pair.
                    if (isFinished || resultCode == 1) {
                        setState(229);
                        break;
                    }
                    int spare = 0;
                    int n38;
                    // The round at depth d has 2^(7 - d) entries starting at offsets[d - 3]. For
                    // example, depth 3 scans 16 slots.
                    for (n38 = 0; n38 < powersOfTwo[7 - depth] && grid[offsets[depth - 3] + n38] != fixedIndex; n38++) {}
                    if (n38 % 2 == 0) {
                        opponentIndex = grid[offsets[depth - 3] + n38 + 1];
                    } else {
                        opponentIndex = grid[offsets[depth - 3] + n38 - 1];
                    }
                } else if (depth == 7) {
                    if (resultCode == 1) {
                        setState(229);
                        break;
                    }
                    setState(169);
                    break;
                }
                cardIndexes[1] = opponentIndex;
                instance.loadSquadData(1, dealt[32 * groupIndex + opponentIndex]);
                instance.refreshRow(1);
                SpriteSet.layoutSquads();
                renderOffscreen();
                reset();
                teams[0].score = 0;
                teams[1].score = 0;
                // The first group match shows the tables first; later rounds show the fixture
                // list, scrolling from y = 130.
                if (depth == 0) {
                    setState(6);
                    break;
                }
                setState(27);
                creditsY = 130;
                break;
            case 189:
                {
                    resetClip(graphics);
                    graphics.setColor(0, 0, 49);
                    graphics.fillRect(0, 0, 176, 202);
                    String s;
                    if (groupIndex == 0) {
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
                    if (depth < 3) {
                        graphics.drawString(messages[89], 88, 60, 16 | 1);
                    } else if (depth < 6) {
                        // The round label is 1/2^(6 - depth): depth 3 gives 1/8, depth 4 gives 1/4
                        // and depth 5 gives 1/2. Depth 6 uses the plain label.
                        graphics.drawString("1/" + intPower(2, 6 - depth) + " " + messages[90], 88, 60, 16 | 1);
                    } else {
                        graphics.drawString(messages[90], 88, 60, 16 | 1);
                    }
                    drawFlag(graphics, 45, 100, dealt[32 * groupIndex + cardIndexes[0]], false);
                    drawFlag(graphics, 118, 100, dealt[32 * groupIndex + cardIndexes[1]], false);
                    drawText(graphics, Competitor.names[0], 51, 120, true);
                    drawText(graphics, Competitor.names[1], 124, 120, true);
                    leftSprite.setFrame(7, 0);
                    leftSprite.sprite.drawFrame(graphics, 81, 110, false, false, leftSprite.frameIndex, 0);
                    if (!rightPressed && !xPressed && slideX + messages[11 + groupIndex].length() * 17 >= 2) {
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
                    paint2(graphics);
                    drawBanner(graphics, messages[37], 0, 0, 0, 1, true);
                    prepareFrame();
                    resetClip(graphics);
                    // darken the paused game with a checkerboard of black cells
                    for (int n30 = 0; n30 < 88; n30++) {
                        for (int n31 = 0; n31 < 66; n31++) {
                            if ((176 * n31 + n30) % 2 == n31 % 2) {
                                graphics.setColor(0, 0, 0);
                                graphics.fillRect(n30 * 2, 61 + n31 * 2, 2, 2);
                            }
                        }
                    }
                    redraw = false;
                }
                setTimer(178);
                setBackdrop(30);
                drawMenu(menuItems, 80);
                if (upPressed | downPressed) {
                    menuIndex = 1 - menuIndex;
                    break;
                }
                if (xPressed | softKeyPressed) {
                    if (menuIndex == 0) {
                        // Quitting a match stops it and clears progress before returning to the
                        // main menu.
                        prepareKickoff();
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
                // The prompt blinks and input is accepted only after 15 frames, so a key held from
                // earlier does not skip this screen.
                if (frameCount % 10 < 5 && frameCount > 15) {
                    graphics.drawString(messages[65], 88, 171, 16 | 1);
                }
                if (hasKeysPressed() && frameCount > 15) {
                    setState(4); // Main Menu (first time)
                }
                break;
            case 219: // credits
                if (redraw) {
                    drawBanner(graphics, messages[33], 51, 104, 169, -1, true);
                    setBackdrop(30);
                    redraw = false;
                }
                drawBox(10, 75, 156, 100);
                prepareFrame();
                graphics.setClip(12, 77, 152, 96);
                graphics.setColor(255, 255, 255);
                for (int n12 = 0; n12 < 13; n12++) {
                    // Which of the two 13-line credit blocks is shown depends on
                    // GameFlags.isContinueOpen.
                    if (!GameFlags.enabled) {
                        graphics.drawString(messages[145 + n12], 88, creditsY + n12 * 15, 16 | 1);
                    } else {
                        graphics.drawString(messages[158 + n12], 88, creditsY + n12 * 15, 16 | 1);
                    }
                }
                creditsY--;
                if (creditsY + 195 < 70) {
                    creditsY = 175;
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
                    paint2(graphics);
                    drawBanner(graphics, messages[15], 0, 0, 0, 1, true);
                    prepareFrame();
                    resetClip(graphics);
                    // darken the paused game with a checkerboard of black cells
                    for (int n30 = 0; n30 < 88; n30++) {
                        for (int n31 = 0; n31 < 66; n31++) {
                            if ((176 * n31 + n30) % 2 == n31 % 2) {
                                graphics.setColor(0, 0, 0);
                                graphics.fillRect(n30 * 2, 61 + n31 * 2, 2, 2);
                            }
                        }
                    }
                    redraw = false;
                }
                setTimer(178);
                setBackdrop(30);
                drawMenu(menuItems, 80);
                if (upPressed | downPressed) {
                    menuIndex = 1 - menuIndex;
                    break;
                }
                if (xPressed | softKeyPressed) {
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

    /**
     * Colours are set, then replaced with no drawing in between; only the final colour before each
     * fill or line takes effect.
     */
    void drawStandings()
    {
        resetClip(screenGraphics2);
        screenGraphics2.setColor(66, 113, 148);
        screenGraphics2.fillRect(0, 73, 176, 20);
        screenGraphics2.fillRect(20, 105, 136, 80);
        resetClip(screenGraphics2);
        screenGraphics2.setColor(247, 48, 0);
        screenGraphics2.fillRect(40, 115, 114, 12);
        screenGraphics2.setColor(255, 178, 161);
        screenGraphics2.fillRect(40, 126, 114, 1);
        screenGraphics2.setColor(207, 39, 0);
        screenGraphics2.fillRect(40, 126, 114, 1);
        for (int i = 0; i < 4; ++i)
        {
            if (i % 2 == 0)
            {
                screenGraphics2.setColor(16, 65, 115);
            }
            else
            {
                screenGraphics2.setColor(66, 113, 148);
            }

            screenGraphics2.fillRect(40, 127 + i * 12, 114, 12);
        }

        resetClip(screenGraphics2);
        screenGraphics2.setColor(0, 32, 99);

        for (int i = 0; i < 6; ++i)
        {
            screenGraphics2.drawLine(40, 115 + i * 12, 154, 115 + i * 12);
        }

        for (int i = 0; i < 7; ++i)
        {
            if (i == 6)
            {
                screenGraphics2.drawLine(40 + i * 18 + 6, 115, 40 + i * 18 + 6, 175);
            }
            else
            {
                screenGraphics2.drawLine(40 + i * 18, 115, 40 + i * 18, 175);
            }
        }

        for (int i = 0; i < 6; ++i)
        {
            if (i == 5)
            {
                resetClip(screenGraphics2);
                screenGraphics2.setColor(255, 255, 255);
                screenGraphics2.drawString(messages[20 + i], 40 + i * 18 + 7, 116, 0);
            }
            else
            {
                drawText(screenGraphics2, messages[20 + i], 40 + i * 18 + 10, 120, true);
            }
        }
    }

    /**
     * Works out x positions from the current scores: a two-digit score needs 8 more pixels before
     * the next field.
     */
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

        if (lineupMode == 0)
        {
            drawFlag(graphics, leftEdge, 4, cardIndexes[0], false);
            drawFlag(graphics, rightEdge, 4, cardIndexes[1], false);
        }
        else
        {
            drawFlag(graphics, leftEdge, 4, dealt[groupIndex * 32 + cardIndexes[0]], false);
            drawFlag(graphics, rightEdge, 4, dealt[groupIndex * 32 + cardIndexes[1]], false);
        }

        // Digits are stacked vertically in the sheet, 7 pixels apart
        for (int i = 0; i < 2; ++i)
        {
            if (instance.teams[i].score > 9)
            {
                // The clip window is 7x7, and the sheet is moved up by digit * 7 so only that
                // digit shows.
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
        // Offset -71 selects the glyph at row 71 / 7 ≈ 10 in the sheet, used as the separator
        // between the two scores.
        graphics.drawImage(digitSheet, middleX + 1, -71, 0);

        for (int i = 0; i < 2; ++i)
        {
            Fighter slot = instance.teams[i].side == 0 ? homeSlot : awaySlot;
            graphics.setClip(1 + i * 119, 200, 55, 7);
            // Each bar image is 7-pixel rows, and the slot's rowIndex selects which row shows.
            graphics.drawImage(barImages[i], -1 + i * 119, 200 - slot.rowIndex * 7, 0);
        }

        // The clock is hidden in these states.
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
        // bytes 0x12, 0x34; getShort must read the same order.
        bs[offset + 1] = (byte) (value & 255);
        bs[offset] = (byte) (value >> 8 & 255);
    }

    /**
     * With save true, writes team, option and the four shorts to record 1; otherwise loads them,
     * or adds the current buffer as record 1 when the store is empty. Any store error is printed
     * and swallowed, leaving the fields unchanged.
     */
    static void persistSettings(boolean save)
    {
        try
        {
            if (save)
            {
                store = RecordStore.openRecordStore("/soccer.sav", true);
                // Buffer layout is 10 bytes: team at 0, option at 1, then four big-endian shorts
                // at 2, 4, 6 and 8.
                GameCanvas.buffer[0] = (byte) soundSetting;
                GameCanvas.buffer[1] = (byte) extraOption;

                for (int i = 0; i < 4; ++i)
                {
                    GameCanvas.putShort(GameCanvas.buffer, 2 + i * 2, GameCanvas.records[i]);
                }

                // setRecord needs record 1 to exist, which holds only after a load has run once on
                // this store.
                store.setRecord(1, GameCanvas.buffer, 0, GameCanvas.buffer.length);
            }
            else
            {
                store = RecordStore.openRecordStore("/soccer.sav", true);
                if (store.getNumRecords() <= 0)
                {
                    // Seeds record 1 from whatever the buffer holds, so later saves can use
                    // setRecord(1, ...).
                    store.addRecord(GameCanvas.buffer, 0, GameCanvas.buffer.length);
                }
                else
                {
                    store.getRecord(1, GameCanvas.buffer, 0);
                    soundSetting = buffer[0];
                    extraOption = buffer[1];

                    for (int i = 0; i < 4; ++i)
                    {
                        GameCanvas.records[i] = GameCanvas.readShort(GameCanvas.buffer, 2 + i * 2);
                    }

                    soundSetting = soundSetting;
                }

                // Only values 1 and 2 switch a mode on; any other option value leaves both modes
                // off.
                Fighter.alternateKeys = extraOption == 1;
                Fighter.fastMode = extraOption == 2;
            }

            store.closeRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Record layout, 326 bytes: depth, fixedIndex, 32 teams of 6 bytes at 2..193, grid at
     * 194..225, dealt at 226..289, difficulty, matchDay, 32 selections at 292..323, finished flag,
     * result code. unpackFullState must use the same offsets.
     */
    void packFullState()
    {
        GameCanvas.fullRecord[0] = (byte) depth;
        GameCanvas.fullRecord[1] = (byte) fixedIndex;

        for (int i = 0; i < 32; ++i)
        {
            System.arraycopy(cells[i], 0, GameCanvas.fullRecord, 2 + i * 6, 6);
        }

        // 2 + 32 * 6 = 194, so the grid starts right after the team cells.
        System.arraycopy(grid, 0, fullRecord, 194, 32);
        System.arraycopy(schedule, 0, fullRecord, 226, 64);
        GameCanvas.fullRecord[290] = (byte) difficulty;
        GameCanvas.fullRecord[291] = (byte) matchDay;

        for (int i = 0; i < 32; ++i)
        {
            GameCanvas.fullRecord[292 + i] = (byte) GameCanvas.dealt[i];
        }

        if (isFinished)
        {
            GameCanvas.fullRecord[324] = 1;
        }
        else
        {
            GameCanvas.fullRecord[324] = 0;
        }

        GameCanvas.fullRecord[325] = (byte) resultCode;
    }

    void unpackFullState()
    {
        depth = fullRecord[0];
        fixedIndex = (byte) GameCanvas.fullRecord[1];

        for (int i = 0; i < 32; ++i)
        {
            System.arraycopy(fullRecord, 2 + i * 6, cells[i], 0, 6);
        }

        System.arraycopy(fullRecord, 194, grid, 0, 32);
        System.arraycopy(fullRecord, 226, schedule, 0, 64);
        difficulty = fullRecord[290];
        matchDay = fullRecord[291];

        for (int i = 0; i < 32; ++i)
        {
            GameCanvas.dealt[i] = GameCanvas.fullRecord[292 + i];
        }

        isFinished = fullRecord[324] == 1;
        resultCode = (byte) fullRecord[325];
    }

    void persistWorldCup(boolean save)
    {
        try
        {
            if (save)
            {
                store = RecordStore.openRecordStore("/wc.sav", true);
                packFullState();
                store.setRecord(1, GameCanvas.fullRecord, 0, GameCanvas.fullRecord.length);
            }
            else
            {
                store = RecordStore.openRecordStore("/wc.sav", true);
                if (store.getNumRecords() <= 0)
                {
                    packFullState();
                    store.addRecord(GameCanvas.fullRecord, 0, GameCanvas.fullRecord.length);
                }
                else
                {
                    store.getRecord(1, GameCanvas.fullRecord, 0);
                    unpackFullState();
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
     * Record layout, 198 bytes: depth, fixedIndex, 16 teams of 6 bytes at 2..97, grid[16..31] at
     * 98..113, dealt at 114..177, difficulty, matchDay, selections[32..47] at 180..195, finished
     * flag, result code.
     */
    void packPartialState()
    {
        GameCanvas.partialRecord[0] = (byte) depth;
        GameCanvas.partialRecord[1] = (byte) fixedIndex;

        for (int i = 0; i < 16; ++i)
        {
            System.arraycopy(cells[i], 0, GameCanvas.partialRecord, 2 + i * 6, 6);
        }

        // Only the upper half of the grid is stored, so grid[0..15] keeps whatever it held before
        // a load.
        System.arraycopy(grid, 16, partialRecord, 98, 16);
        System.arraycopy(schedule, 0, partialRecord, 114, 64);
        GameCanvas.partialRecord[178] = (byte) difficulty;
        GameCanvas.partialRecord[179] = (byte) matchDay;

        for (int i = 0; i < 16; ++i)
        {
            // Selections 32..47 belong to this mode; 0..31 go to the full record, so both saves
            // can share one array.
            GameCanvas.partialRecord[180 + i] = (byte) GameCanvas.dealt[32 + i];
        }

        if (isFinished)
        {
            GameCanvas.partialRecord[196] = 1;
        }
        else
        {
            GameCanvas.partialRecord[196] = 0;
        }

        GameCanvas.partialRecord[197] = (byte) resultCode;
    }

    void unpackPartialState()
    {
        depth = partialRecord[0];
        fixedIndex = (byte) GameCanvas.partialRecord[1];

        for (int i = 0; i < 16; ++i)
        {
            System.arraycopy(partialRecord, 2 + i * 6, cells[i], 0, 6);
        }

        System.arraycopy(partialRecord, 98, grid, 16, 16);
        System.arraycopy(partialRecord, 114, schedule, 0, 64);
        difficulty = partialRecord[178];
        matchDay = partialRecord[179];

        for (int i = 0; i < 16; ++i)
        {
            GameCanvas.dealt[32 + i] = GameCanvas.partialRecord[180 + i];
        }

        isFinished = partialRecord[196] == 1;
        resultCode = (byte) partialRecord[197];
    }

    void persistClubCup(boolean save)
    {
        try
        {
            if (save)
            {
                store = RecordStore.openRecordStore("/uc.sav", true);
                packPartialState();
                store.setRecord(1, GameCanvas.partialRecord, 0, GameCanvas.partialRecord.length);
            }
            else
            {
                store = RecordStore.openRecordStore("/uc.sav", true);
                if (store.getNumRecords() <= 0)
                {
                    packPartialState();
                    store.addRecord(GameCanvas.partialRecord, 0, GameCanvas.partialRecord.length);
                }
                else
                {
                    store.getRecord(1, GameCanvas.partialRecord, 0);
                    unpackPartialState();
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
        if (slotA == fixedIndex)
        {
            // Each dealt entry is 4 bytes: slot A, slot B, A's goals, B's goals. With 64 bytes
            // this allows at most 16 matches per round.
            schedule[matchCount * 4] = (byte) slotA;
            schedule[matchCount * 4 + 1] = (byte) slotB;
            schedule[matchCount * 4 + 2] = teams[0].score;
            schedule[matchCount * 4 + 3] = teams[1].score;
            ++matchCount;
            return resultCode;
        }
        else if (slotB == fixedIndex)
        {
            schedule[matchCount * 4 + 1] = (byte) slotB;
            schedule[matchCount * 4] = (byte) slotA;
            schedule[matchCount * 4 + 3] = teams[0].score;
            schedule[matchCount * 4 + 2] = teams[1].score;
            ++matchCount;
            return (byte) (4 - (int) resultCode);
        }
        else
        {
            int[] ratings = new int[2];
            ratings[0] = (int) cells[slotA][0];
            ratings[1] = (int) cells[slotB][0];
            int average = (ratings[0] + ratings[1]) / 2;
            int strongerSide = ratings[0] >= ratings[1] ? 0 : 1;
            int strongest = ratings[strongerSide];
            int weakest = ratings[1 - strongerSide];
            // Example: ratings 80 and 40 give an average of 60 and a margin of (80 - 60) / 10 = 2.
            // Near-equal ratings give 0, which is raised to 1 so the stronger side still gets a
            // base goal.
            int margin = (strongest - average) / 10;
            if (margin == 0)
            {
                margin = 1;
            }

            // This draw is thrown away but still advances the generator, which changes later
            // results.
            randomRange(-2, 2);
            int strongGoals = margin + randomRange(-2, 2);
            if (strongGoals < 0)
            {
                strongGoals = 0;
            }

            int weakGoals = randomRange(0, 2);
            // Past the group stage (depth > 2) a draw is not allowed, so the stronger side gets
            // one more goal.
            if (depth > 2 && weakGoals == strongGoals)
            {
                ++strongGoals;
            }

            if (strongerSide == 0)
            {
                // Byte 5 of a team cell holds its running goal difference.
                cells[slotA][5] += (byte) (strongGoals - weakGoals);
                cells[slotB][5] += (byte) (weakGoals - strongGoals);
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
                cells[slotB][5] += (byte) (strongGoals - weakGoals);
                cells[slotA][5] += (byte) (weakGoals - strongGoals);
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
     * pairs from grid at offsets[depth - 3] and write winners at offsets[depth - 2]. Depth 7 plays
     * nothing.
     */
    void simulateRound()
    {
        matchCount = 0;

        // -1 marks an unused dealt slot, so fewer than 16 matches still leave the table readable.
        for (int i = 0; i < 64; ++i)
        {
            schedule[i] = -1;
        }

        if (depth < 3)
        {
            // Each group of 4 plays two matches per matchday. At depth 0 the pairs are 0-1 and
            // 2-3, at depth 1 they are 0-2 and 1-3, and at depth 2 they are 0-3 and 1-2, giving a
            // full round robin.
            for (int i = 0; i < cornerIndex / 2; ++i)
            {
                byte result = playMatch(i * 4, i * 4 + depth + 1, true);
                // Result 3, 2 or 1 bumps byte 2, 3 or 4 (won, drawn, lost) for the first team, and
                // 1 + result bumps byte 4, 3 or 2 for the second, so the mirrored outcome is
                // counted for each.
                cells[i * 4][5 - result]++;
                ++cells[i * 4 + depth + 1][1 + result];
                if (result == 3)
                {
                    cells[i * 4][1] += 3;
                }
                else if (result == 2)
                {
                    ++cells[i * 4][1];
                    ++cells[i * 4 + depth + 1][1];
                }
                else
                {
                    cells[i * 4 + depth + 1][1] += 3;
                }

                result = playMatch(i * 4 + (4 - depth) / 2, i * 4 + 3 - depth / 2, true);
                cells[i * 4 + (4 - depth) / 2][5 - result]++;
                ++cells[i * 4 + 3 - depth / 2][1 + result];
                if (result == 3)
                {
                    cells[i * 4 + (4 - depth) / 2][1] += 3;
                }
                else if (result == 2)
                {
                    ++cells[i * 4 + (4 - depth) / 2][1];
                    ++cells[i * 4 + 3 - depth / 2][1];
                }
                else
                {
                    cells[i * 4 + 3 - depth / 2][1] += 3;
                }
            }

            // After the last matchday, the top two of each group go into the grid and the player's
            // exit is decided.
            if (depth == 2)
            {
                for (int i = 0; i < cornerIndex / 2; ++i)
                {
                    byte[] points = new byte[4];
                    byte[] goalDiffs = new byte[4];

                    int index;
                    for (index = 0; index < 4; ++index)
                    {
                        points[index] = cells[i * 4 + index][1];
                        goalDiffs[index] = (byte) cells[i * 4 + index][5];
                    }

                    byte[] order = new byte[]{0, 1, 2, 3};
                    int index2;

                    // Sort the group by points, then goal difference
                    for (index = 0; index < 4; ++index)
                    {
                        for (index2 = index + 1; index2 < 4; ++index2)
                        {
                            // Ties on both points and goal difference keep their earlier order, so
                            // the lower slot index ranks first.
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

                    grid[16 * groupIndex + i * 2] = (byte) (order[0] + i * 4);
                    grid[16 * groupIndex + i * 2 + 1] = (byte) (order[1] + i * 4);
                    // isFinished is changed only for the group that holds fixedIndex: it is set
                    // true when that team is not in the top two.
                    if (i * 4 <= fixedIndex && fixedIndex <= i * 4 + 3)
                    {
                        if (order[0] + i * 4 == fixedIndex || order[1] + i * 4 == fixedIndex)
                        {
                            isFinished = false;
                        }
                        else
                        {
                            isFinished = true;
                        }
                    }
                }

                // Pair each group's runner-up with a winner from the other half
                for (int i = 0; i < cornerIndex / 4; ++i)
                {
                    byte swap = grid[16 * groupIndex + i * 2 + 1];
                    grid[16 * groupIndex + i * 2 + 1] = grid[16 * groupIndex + i * 2 + cornerIndex / 2];
                    grid[16 * groupIndex + i * 2 + cornerIndex / 2] = swap;
                }

            }
        }
        else if (depth < 7)
        {
            // At depth 3 this runs 2^3 = 8 ties, and the count halves every round down to 1 final
            // at depth 6.
            for (int i = 0; i < intPower(2, 6 - depth); ++i)
            {
                if (playMatch((int) grid[offsets[depth - 3] + i * 2], (int) grid[offsets[depth - 3] + i * 2 + 1], true) == 3)
                {
                    grid[offsets[depth - 2] + i] = grid[offsets[depth - 3] + i * 2];
                }
                else
                {
                    grid[offsets[depth - 2] + i] = grid[offsets[depth - 3] + i * 2 + 1];
                }
            }
        }
        else if (depth == 7)
        {
            depth = depth;
        }

    }

    /**
     * Fills dealt with the same pairings as simulateRound but leaves the scores unset, so the
     * fixtures can be shown before they are played.
     */
    void buildSchedule()
    {
        matchCount = 0;

        for (int i = 0; i < 64; ++i)
        {
            schedule[i] = -1;
        }

        if (depth < 3)
        {
            for (int i = 0; i < cornerIndex / 2; ++i)
            {
                schedule[matchCount * 4] = (byte) (i * 4);
                schedule[matchCount * 4 + 1] = (byte) (i * 4 + depth + 1);
                ++matchCount;
                schedule[matchCount * 4] = (byte) (i * 4 + (4 - depth) / 2);
                schedule[matchCount * 4 + 1] = (byte) (i * 4 + 3 - depth / 2);
                ++matchCount;
            }
        }
        else if (depth < 7)
        {
            for (int i = 0; i < intPower(2, 6 - depth); ++i)
            {
                schedule[matchCount * 4] = grid[offsets[depth - 3] + i * 2];
                schedule[matchCount * 4 + 1] = grid[offsets[depth - 3] + i * 2 + 1];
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
     * Clears all six stat bytes for the 32 teams and marks every grid slot as empty with -1.
     */
    void resetTeams()
    {
        depth = 0;

        for (int i = 0; i < 32; ++i)
        {
            for (int k = 0; k < 6; ++k)
            {
                cells[i][k] = 0;
            }

            grid[i] = -1;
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
        checkboxImage = images[1];
        digitSheet = images[2];
        ballImage = images[3];
        bigFont = images[6];
        iconImage = images[7];
        arrowImage = images[8];
        digitImage = images[9];
        bannerImage = SpriteSet.loadImage("menu_title.png");
        coverImage = SpriteSet.loadImage("splash.png");

    }

    void resetHalf()
    {
        finished = true;
        extraTime = false;
        timeUp = false;
        endTick = baseDuration;
    }

    void updateMatchClock()
    {
        byte extraStart = 15;
        byte minuteOffset = 45;
        if (durationMinutes == 0)
        {
            durationMinutes = 1;
        }

        // A duration of 0 is raised to 1 minute first, so endTick is never 0 and the divisions
        // below cannot fail.
        int durationMillis = durationMinutes * 60000;
        if (debugFlag)
        {
            ;
        }

        // endTick is half the match in milliseconds; for example 4 minutes gives 120000.
        endTick = durationMillis / 1 / 2;

        if (limitOption == 0 || endTick == 0)
        {
            endTick += 0;
        }

        // The digits are recomputed only every fourth frame.
        if (frameCounter2 % 4 == 0)
        {
            if (finished)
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
            clockDigits[0] = ((int) gameClock * 2700 / (int) divisor / endTick / 60 + minuteOffset) / 10;
            clockDigits[1] = ((int) gameClock * 2700 / (int) divisor / endTick / 60 + minuteOffset) % 10;
            // Index 10 in the digit sheet is the separator between minutes and seconds.
            clockDigits[2] = 10;
            clockDigits[3] = (int) gameClock * 2700 / (int) divisor / endTick % 60 / 10;
            clockDigits[4] = (int) gameClock * 2700 / (int) divisor / endTick % 60 % 10;
        }

        if (gameClock > endTick)
        {
            timeUp = true;
        }
        else
        {
            timeUp = false;
        }

        boolean actionDone = Actor.current != null && !Actor.current.isDone();
        boolean ballIdle = Actor.current == null && Actor.playPhase != 2 && ball.getState() == 0 && (ball.posX < 51200 || ball.posX > 51200) && (ball.posY > 38400 || ball.posY < 227840);
        // The whistle waits for the current action to finish or the ball to be idle, unless dirty
        // forces it.
        if (!inPlay && timeUp && state == 4 && (actionDone || ballIdle || dirty))
        {
            if (finished)
            {
                playSound(11);
            }
            else
            {
                playSound(10);
            }

            instance.gameClock = 0L;
            // End of a period that continues: play goes on with the next half or period instead of
            // ending the match.
            if (finished)
            {
                matchOver = false;
                instance.finished = false;
            }
            else if (!playerStarts)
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
                instance.finished = true;
            }
            else if (instance.teams[0].score == instance.teams[1].score && extraTime)
            {
                inPlay = true;
            }

            if (!matchOver)
            {
                setMode((byte) 1);
                cornerTick = 0;
            }
            else
            {
                setMode((byte) 11);
                celebrateTick = 0;
                extraTime = false;
            }
        }

    }

    void prepareKickoff()
    {
        for (int i = 1; i < 11; ++i)
        {
            // Index 0 of each side is left active; only slots 1 to 10 are cleared.
            leftBars[i].active = false;
            opponentSlots[i].active = false;
        }

        finished = false;
        // The clock starts 10 seconds past the full duration, so it is already beyond endTick.
        gameClock = durationMinutes * 60000 + 10000;
    }

    /**
     * Starts a new pace window from the current frame count and clears the accumulated pace ticks.
     */
    public static void setScreen(int pace)
    {
        bestScore = pace;
        startTick = currentTime;
        frameCounter2 = 0;
    }
    static void loadSprites()
    {
        SpriteSet.clearImageCache();
        spriteCountA = 29;
        spriteCountB = 34;
        // The allocation size is read from Actor.size after each call, giving the sizes for the
        // two configurations.
        Actor.project(0, 153600, 0);
        timerStart = Actor.projX;
        Actor.project(0, 0, 0);
        timerLimit = Actor.projX;
        cachedStamp = -1;
    }


    public GameCanvas()
    {
        enabled = true;
        menuIndex = 0;
        lineupMode = 0;
        groupIndex = 0;
        difficulty = 0;
        matchDay = 1;
        cursorY = 0;
        pendingState = 0;
        sideChoice = 0;
        optionTwo = 0;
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
        selectedIndex = 0;
        data = new byte[] {7, 7, 6, 7, 6, 6, 7, 7, 2, 5, 7, 6, 8, 7, 7, 7, 
        7, 7, 7, 6, 7, 6, 8, 6, 6, 7, 4, 7, 7, 7, 
        2};
        smallTextWidth = 0;
        cursor = 0;
        cardIndexes = (new int[] {
        0, 1
        });
        slotA = 0;
        offsetY = 1;
        pairIndex = 0;
        highlightIndex = 0;
        hitCount = 0;
        tickCount = 0;
        labels = new String[38];
        originX = 5;
        originY = 70;
        scrollSpeed = 0;
        entryCount = 0;
        slideX = 176;
        creditsY = 177;
        rowY = 0;
        itemCount = 38;
        pageOffset = 0;
        pickStage = 0;
        frameCount = 0;
        shadowColor = 0x808080;
        lastChoice = 0;
        redraw = true;
        digitX = new int[2];
        cells = new byte[32][6];
        grid = new byte[32];
        fixedIndex = 0;
        opponentIndex = 0;
        pageIndex = 0;
        playerGroup = 0;
        matchOver = false;
        resultCode = 0;
        isFinished = false;
        depth = 0;
        cornerIndex = 16;
        rowLimit = 70;
        schedule = new byte[64];
        matchCount = 0;
        offsets = new byte[] {
        0, 16, 24, 28, 30
        };
        isReplay = false;
        durationMinutes = 3;
        extraTime = false;
        finished = true;
        baseDuration = 5;
        endTick = 0;
        limitOption = 1;
        lastTickMillis = 0L;
        levelPath = "/o.bin";
        stateIndex = 0;
        tileX = new int[5];
        retakeFlag = false;
        message = "";
        board = new byte[2][11];
        delay = 0;
        teams = new Competitor[2];
        targetX = 0;
        targetY = 0;
        inMenu = true;
        isSuspended = false;
        // The static instance is set before setPace, so static helpers can reach this canvas from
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
        // Both bytes are made unsigned before combining; the result is still truncated to a signed
        // short, so values of 0x8000 and above come back negative.
        short high = (short)buffer[offset++];
        if(high < 0)
            high += 256;
        short value = (short)((short)(high << 8) + buffer[offset]);
        if(buffer[offset] < 0)
            value += 256;
        return value;
    }

    /** Big-endian 32-bit value. */
    static int readInt(byte[] buffer, int offset)
    {
        // Example: bytes {0x00, 0x01, 0x02, 0x03} give 0x00010203 = 66051.
        return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
    }

    void initField()
    {
        try
        {
            int position = 0;
            int i = 0;
            byte[] header = null;
            if(levelStream == null)
            {
                // Collects garbage before opening the stream, to free memory before the large
                // reads.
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
                // Each header entry is a 4-byte cumulative end offset relative to the byte just
                // after the table; with 3 entries the table ends at 2 + 3 * 4 = 14, so the strings
                // must end at 14 + readInt(header, 0).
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
                // last successful load; clearLevel and initAssets reset the cache to -1 to force a
                // reload.
                if(cachedStamp != subState)
                {
                    // Strings are loaded only once; later calls still advance the position by the
                    // recorded strings size, because the header stores cumulative end offsets
                    // measured from the end of the offset table.
                    System.gc();
                    loadAnimations(levelStream);
                }
                // When animations are cached for this subState the section is not read; the
                // position is advanced by the section length derived from the header, the
                // difference between its end offset and the scene's end.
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
            int my_teams = dataInputStream.readUnsignedShort();
            size += 2;
            size += my_teams * 4;
            // The per-string offset table is skipped, because the strings are read sequentially
            // with readUTF.
            dataInputStream.skip(my_teams * 4);
            if(messages == null)
                messages = new String[my_teams];
            for(int index = 0; index < my_teams; index++)
            {
                messages[index] = dataInputStream.readUTF();
                // Counts 2 length bytes plus one byte per character, which equals the encoded size
                // only when every character is encoded as a single byte.
                size += 2 + messages[index].length();
            }
            StringBuffer buffer = new StringBuffer();
            // Appends the MIDlet-Version property to entry 98 and takes entry 97 from MIDlet-1 up
            // to its first comma; this requires at least 99 strings in the resource.
            messages[98] = buffer.append(messages[98]).append(((MIDlet)GameMIDlet.midlet).getAppProperty("MIDlet-Version")).toString();
            String temp = ((MIDlet)GameMIDlet.midlet).getAppProperty("MIDlet-1");
            int index = temp.indexOf(",");
            messages[97] = temp.substring(0, index);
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
            // An out-of-range playfield index falls back to playfield 0.
            if(index >= num || index < 0)
                index = 0;
            int i = 0;
            if(index > 0)
            {
                // Offsets are cumulative end offsets, so the chosen entry starts where the
                // previous entry ends; for example, with ends {100, 250}, index 1 starts at 100
                // and is 150 bytes long.
                i = readInt(as, (index - 1) * 4);
                size += i;
            }
            int j = readInt(as, index * 4) - i;
            dataInputStream.skip(i);
            // k is the number of bytes after the chosen entry up to the last entry's end, skipped
            // so that the stream lands on the next section.
            int k = readInt(as, (num - 1) * 4) - j - i;
            fontResId = dataInputStream.readUnsignedShort();
            size += 2;
            cellCols = dataInputStream.readUnsignedShort();
            size += 2;
            cellRows = dataInputStream.readUnsignedShort();
            size += 2;
            scaleX = dataInputStream.readUnsignedShort();
            size += 2;
            scaleY = dataInputStream.readUnsignedShort();
            size += 2;
            // The five unsigned shorts already read (10 bytes) belong to the entry, so only the
            // remaining tile data goes into scratch.
            j -= 10;
            scratch = new byte[j];
            dataInputStream.readFully(scratch, 0, j);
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
            // The scene is chosen by subState; unlike loadPlayfield its range is not checked, and
            // a subState at or beyond the table length throws and makes this return 0.
            if(subState > 0)
            {
                i = readInt(as, (subState - 1) * 4);
                size += i;
            }
            // The chunk length is passed on; the returned size is assumed to equal j so the totals
            // match the header check in loadLevelData.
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
            int dwo = 0;
            byte as[] = new byte[2];
            dwo = dataInputStream.readUnsignedShort();
            size += 2;
            spriteSets = new SpriteSet[dwo];
            for(int sequience = 0; sequience < dwo; sequience++)
            {
                dataInputStream.readUnsignedShort();
                size += 2;
                SpriteSet spriteSet = new SpriteSet();
                spriteSets[sequience] = spriteSet;
                // A failed frame table leaves a SpriteSet with a partial table, and the loop
                // continues; the returned size then falls short.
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
        scratch = null;
        unloadLevel();
        fontImage = null;
    }

    /** Redraws newly exposed tiles into the wrapping back buffer and copies it to the screen. */
    void drawCamera(Graphics g, int x, int y)
    {
        // Cells are 8 pixels square; 22 x 8 = 176 and 26 x 8 = 208 cover the screen, plus one
        // extra column and row for partial cells.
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
        // Only the newly exposed columns or rows are drawn into the back buffer; the rest of it
        // already holds valid tiles from earlier frames.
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
        // The back buffer wraps in both axes, so the visible window may split into up to four
        // rectangles at the wrap seams.
        int px0 = x % bufferWidth;
        int py0 = y % bufferHeight;
        int px1 = (x + 176) % bufferWidth;
        int py1 = (y + 208) % bufferHeight;
        // px1 > px0 means the window does not cross the horizontal wrap; when px1 equals px0 (a
        // buffer width of exactly 176) it is handled as crossing, with a zero-width second strip.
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
        // drawRegion leaves a small clip behind, so it is reset for later drawing.
        resetClip(g);
    }

    void renderTeamPage(int page)
    {
        menuGraphics.setClip(0, 0, 136, 45);
        menuGraphics.setColor(66, 113, 148);
        menuGraphics.fillRect(0, 0, 136, 45);
        // Shows up to 24 icons in 8 columns of 3 rows; in lineup mode 1 the icon ids come from
        // dealt, in groups of 32 per groupIndex.
        for(int i = 0; i < 24 && i < itemCount - page; i++)
        {
            int j = 0;
            if(lineupMode == 0)
                j = i + page;
            else
            if(lineupMode == 1)
                j = dealt[32 * groupIndex + i + page];
            drawFlag(menuGraphics, i % 8 * 17, 15 * (i / 8), j, true);
        }

    }

    void drawTiles(int cellX0, int cellY0, int cellX1, int cellY1)
    {
        int py = (cellY0 << 3) % bufferHeight;
        int cr = cellY0;
        while(cr <= cellY1)
        {
            int px = (cellX0 << 3) % bufferWidth;
            int cc = cellX0;
            while(cc <= cellX1)
            {
                int idx = cellIndex(cc, cr);
                if(idx >= 0)
                {
                    byte b0 = scratch[idx];
                    if(b0 != -1)
                    {
                        // Bit 0 of the first byte is the ninth bit of the tile index, giving up to
                        // 512 tiles; a first byte of -1 marks an empty cell.
                        int tileIndex = (scratch[idx + 1] & 0xff) + ((b0 & 1) << 8);
                        int srcX = (tileIndex % tilesPerRow) << 3;
                        int srcY = (tileIndex / tilesPerRow) << 3;
                        int clipW = scaleX;
                        int clipH = scaleY;
                        // Bits 0x40 and 0x80 of the first byte select the flip flags that choose
                        // between a plain and a transformed draw.
                        int frameFlags = SpriteSet.computeFlags((b0 & 0x40) != 0, (b0 & 0x80) != 0);
                        backGraphics.setClip(px, py, clipW, clipH);
                        if(frameFlags == 0)
                            SpriteSet.drawSprite(0, px - srcX, py - srcY);
                        else
                            SpriteSet.drawShadowPair(0, srcX, srcY, frameFlags, px, py);
                    }
                }
                px += scaleX;
                // Wraps positions inside the back buffer; this assumes scaleX and scaleY are not
                // larger than the buffer dimensions.
                if(px >= bufferWidth)
                    px -= bufferWidth;
                cc++;
            }
            py += scaleY;
            if(py >= bufferHeight)
                py -= bufferHeight;
            cr++;
        }
    }

    int cellIndex(int cellX, int cellY)
    {
        if(cellX < 0 || cellX >= cellCols || cellY < 0 || cellY >= cellRows)
            return -1;
        // Each cell takes 2 bytes in scratch, row-major; for example, with 10 columns, cell (3, 2)
        // is at (2 * 10 + 3) * 2 = 46.
        return (cellY * cellCols + cellX) * 2;
    }

    void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int dstX, int dstY)
    {
        g.setClip(dstX, dstY, width, height);
        // Anchor 4 | 0x10 is LEFT | TOP; the offset puts buffer pixel (srcX, srcY) at (dstX,
        // dstY).
        g.drawImage(backBuffer, dstX - srcX, dstY - srcY, 4 | 0x10);
    }
    
    public static void drawLabel(Graphics graphics, String text, int x, int y, int anchor)
    {
        graphics.setFont(captionFont);
        graphics.drawString(text, x, y, anchor);
    }

    public static int wrap(int idx, int rowLength)
    {
        // Works for idx down to -rowLength; for example, wrapIndex(-1, 8) is 7.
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
        // Differences 3 to 5 on an 8-step ring are the far side; differences 2 and 6 and 1 and 7
        // are the same distance either way round.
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
        // True when target lies 1 to 3 steps ahead of idx on an 8-step ring.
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
        // Positions are in 8.8 fixed point; dividing the whole part by 16 maps the pitch onto the
        // 65 x 37 radar box at (60, 160).
        g.drawLine(60 + (teams[0].tilt >> 8) / 16, 160, 60 + (teams[0].tilt >> 8) / 16, 197);
        g.drawLine(60 + (teams[1].tilt >> 8) / 16, 160, 60 + (teams[1].tilt >> 8) / 16, 197);
        g.setColor(255, 0, 0);
        for(int i = 0; i < 11; i++)
        {
            Actor actor = teams[1].members[i];
            if(actor != null)
            {
                // The selected player is drawn in a highlight color, and the team color is then
                // restored for the rest.
                if(actor == awaySlot)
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
                if(actor == homeSlot)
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
        resetClip(screenGraphics2);
        screenGraphics2.setColor(198, 227, 247);
        screenGraphics2.fillRect(x, y, 8, 11);
        screenGraphics2.setColor(129, 129, 129);
        screenGraphics2.fillRect(x, y, 1, 11);
        screenGraphics2.fillRect(x, y, 8, 1);
        if(id == 1)
        {
            kicker.setFrame(9, 0);
            kicker.sprite.drawFrame(screenGraphics2, x + 4, y + 9, false, false, kicker.frameIndex, 0);
        } else
        if(id == 0)
        {
            kicker.setFrame(8, 0);
            kicker.sprite.drawFrame(screenGraphics2, x + 4, y + 9, false, false, kicker.frameIndex, 0);
        } else
        if(id == 3)
        {
            // Ids 2 to 4 blink, showing for 5 ticks out of every 10 of delay.
            if(delay % 10 < 5)
            {
                kicker.setFrame(9, 0);
                kicker.sprite.drawFrame(screenGraphics2, x + 4, y + 9, false, false, kicker.frameIndex, 0);
            }
        } else
        if(id == 2)
        {
            if(delay % 10 < 5)
            {
                kicker.setFrame(8, 0);
                kicker.sprite.drawFrame(screenGraphics2, x + 4, y + 9, false, false, kicker.frameIndex, 0);
            }
        } else
        if(id == 4 && delay % 10 < 5)
        {
            ball.setFlip(false);
            ball.sprite.drawFrame(screenGraphics2, x + 4, y + 7, false, false, ball.frameIndex, 0);
        }
    }

    void drawCards() {
        resetClip(screenGraphics2);
        screenGraphics2.setColor(68, 138, 206);
        screenGraphics2.fillRect(0, 60, 176, 23);
        if (lineupMode == 0) {
            drawSpaced(labels[cardIndexes[0]], 10, 63, false, 0);
            drawSpaced(labels[cardIndexes[1]], 120, 63, false, 0);
            drawFlag(screenGraphics2, 65, 65, cardIndexes[0], true);
            drawFlag(screenGraphics2, 100, 65, cardIndexes[1], true);
        } else if (lineupMode == 1) {
            // Cards are picked from the dealt table of the current group
            drawSpaced(labels[dealt[groupIndex * 32 + cardIndexes[0]]], 10, 63, false, 0);
            drawSpaced(labels[dealt[groupIndex * 32 + cardIndexes[1]]], 120, 63, false, 0);
            drawFlag(screenGraphics2, 65, 65, dealt[groupIndex * 32 + cardIndexes[0]], true);
            drawFlag(screenGraphics2, 100, 65, dealt[groupIndex * 32 + cardIndexes[1]], true);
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
                // on finalTick being held at 51 after the wait.
                if (state == 11 && celebrateTick == 51 && teams[0].stance == 0 && teams[0].score > teams[1].score) {
                    playSound(14);
                }
                // Tick 1 is the first frame of the result screen, so the ticker restarts from the
                // right edge with a fresh message.
                if (cornerTick == 1 || celebrateTick == 1) {
                    slideX = 176;
                    message = buildStatus(false);
                }
                // Pressing key 256 skips the wait. Both ticks are pinned to 51 so the test stays
                // true on later frames and the sound check above fires at finalTick 51.
                if (cornerTick > 50 && state == 1 || celebrateTick > 50 && state == 11 || isKeyHeld(256)) {
                    cornerTick = 51;
                    celebrateTick = 51;
                    drawCards();
                    resetClip(g);
                    g.setColor(255, 255, 255);
                    g.fillRect(85, 70, 8, 3);
                    g.setColor(16, 69, 115);
                    g.fillRect(0, 83, 176, 32);
                    // Score digits: one digit centred, or two digits side by side
                    for (int i = 0; i < 2; i++) {
                        if (teams[i].score < 10) {
                            g.setClip(40 + i * 80, 88, 20, 23);
                            // digitImage is a vertical strip of 23-pixel glyphs: shifting it up by
                            // goals*23 and clipping to a 20x23 box shows one digit, e.g. 3 goals
                            // draws at y 88-69=19.
                            g.drawImage(digitImage, 40 + i * 80, 88 - teams[i].score * 23, 0);
                        } else {
                            // Two digits need a 41-pixel clip: the tens glyph sits at the left
                            // edge and the units glyph 21 pixels to its right.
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
                if (delay > 5 && delay < 30) {
                    resetClip(g);
                    g.setColor(68, 138, 206);
                    g.fillRect(0, 60, 176, 23);
                    if (inMenu) {
                        if (!extraTime) {
                            if (finished) {
                                drawSpaced(messages[172], 88, 63, true, 2);
                                break;
                            }
                            drawSpaced(messages[173], 88, 63, true, 2);
                            break;
                        }
                        if (finished) {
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
                if (frameCounter == 150) {
                    creditsY = 115;
                    slideX = 176;
                }
                // Rows are 7 pixels apart and drawn only inside the 83..115 band. Eleven rows span
                // 77 pixels, so once creditsY+77 falls above 83 the whole list has scrolled out
                // and restarts at 115.
                if (frameCounter > 150) {
                    g.setColor(16, 69, 115);
                    g.fillRect(0, 83, 176, 32);
                    // Scrolling line-up: player names with their positions
                    rowY = creditsY;
                    for (int i = 0; i < 11; i++) {
                        if (rowY < 115 && rowY > 83) {
                            for (int side = 0; side < 2; side++) {
                                drawText(g, Fighter.names[side][i], 10 + side * 85, rowY, false);
                                // Index 0 is always labelled GK; other players take their position
                                // from rating slot 8.
                                if (i == 0) {
                                    drawText(g, "GK", 75 + side * 85, rowY, false);
                                } else {
                                    drawText(g, formatRating((byte) ratings[side][i][8]), 75 + side * 85, rowY, false);
                                }
                            }
                        }
                        rowY += 7;
                    }
                    creditsY--;
                    // creditsY + 77 is the row after the last one, so this fires only once every
                    // row has left the band.
                    if (creditsY + 77 < 83) {
                        creditsY = 115;
                    }
                    if (!GameFlags.enabled) {
                        drawTicker(115, messages[91]);
                    } else {
                        drawTicker(115, messages[92]);
                    }
                }
                drawCards();
                resetClip(g);
                g.setColor(255, 255, 255);
                g.fillRect(85, 70, 8, 3);
                break;
            case 34:
                {
                    if (digitImage == null) {
                        digitImage = images[9];
                    }
                    if (introTick == 1) {
                        slideX = 176;
                        message = buildStatus(true);
                    }
                    if (introTick < 47) {
                        // Five banner tiles slide in one after another, then slide out
                        if (introTick < 6) {
                            // Each tile steps 31 pixels per tick toward its rest x (26, 57, 88,
                            // 119, 150). Tile 0 starts at 26+5*31=181, the same off-screen value
                            // the other four are parked at.
                            tileX[0] = 26 + (5 - introTick) * 31;
                            tileX[4] = tileX[3] = tileX[2] = tileX[1] = 181;
                        } else if (introTick < 10) {
                            tileX[1] = 57 + (9 - introTick) * 31;
                        } else if (introTick < 13) {
                            tileX[2] = 88 + (12 - introTick) * 31;
                        } else if (introTick < 15) {
                            tileX[3] = 119 + (14 - introTick) * 31;
                        } else if (introTick < 26) {
                            // Tile 4 is placed directly at rest, then all five stay still until
                            // tick 26.
                            tileX[4] = 150;
                        } else if (introTick < 28) {
                            // From tick 26 tiles leave to x=-31 in turn; by tick 46 all are
                            // off-screen and from tick 47 the score view below is drawn.
                            tileX[0] = -31 + (27 - introTick) * 31;
                        } else if (introTick < 31) {
                            tileX[1] = -31 + (30 - introTick) * 31;
                        } else if (introTick < 35) {
                            tileX[2] = -31 + (34 - introTick) * 31;
                        } else if (introTick < 40) {
                            tileX[3] = -31 + (39 - introTick) * 31;
                        } else if (introTick < 46) {
                            tileX[4] = -31 + (45 - introTick) * 31;
                        }
                        if (arrowImage == null) {
                            arrowImage = images[8];
                        }
                        for (int i = 0; i < 5; i++) {
                            g.setClip(tileX[i] - 5, 89, 30, 30);
                            // The banner is a vertical strip of 30-pixel tiles; tile i shows band
                            // i by shifting the image up i*30 under its own clip.
                            g.drawImage(arrowImage, tileX[i] - 5, 89 - i * 30, 0);
                        }
                        break;
                    }
                    drawCards();
                    resetClip(g);
                    g.setColor(255, 255, 255);
                    g.fillRect(85, 70, 8, 3);
                    g.setColor(16, 69, 115);
                    g.fillRect(0, 83, 176, 32);
                    // The score of the side that just scored blinks
                    int blinking = teams[0].justScored ? 0 : 1;
                    for (int side = 0; side < 2; side++) {
                        // The blinking side is hidden for ticks 0..4 of every 10 and shown for
                        // 5..9.
                        if (side != blinking || introTick % 10 >= 5) {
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
                if (animTimer > 5 && animTimer < 40) {
                    resetClip(g);
                    g.setColor(68, 138, 206);
                    g.fillRect(0, 60, 176, 23);
                    if (halfPhase == 7) {
                        drawSpaced(messages[1], 88, 63, true, 2);
                        break;
                    }
                    if (halfPhase == 6) {
                        drawSpaced(messages[3], 88, 63, true, 2);
                        break;
                    }
                    if (halfPhase == 8) {
                        drawSpaced(messages[2], 88, 63, true, 2);
                        break;
                    }
                    if (halfPhase != 9 && halfPhase != 10) {
                        break;
                    }
                    // For penalty events, ticks 6..19 show the set-up text, 20..25 show nothing,
                    // and 26..39 show the outcome.
                    if (animTimer < 20) {
                        if (retakeFlag) {
                            drawSpaced(messages[8], 88, 63, true, 2);
                            break;
                        }
                        drawSpaced(messages[6], 88, 63, true, 2);
                        break;
                    }
                    if (animTimer > 25) {
                        if (halfPhase == 9) {
                            drawSpaced(messages[4], 88, 63, true, 2);
                            // The retake flag is cleared only when event 9 shows its outcome, so a
                            // later set-up text falls back to messages[6].
                            retakeFlag = false;
                            break;
                        }
                        drawSpaced(messages[5], 88, 63, true, 2);
                    }
                }
                break;
            case 40:
                {
                    drawCards();
                    resetClip(g);
                    g.setColor(255, 255, 255);
                    g.fillRect(85, 70, 8, 3);
                    g.setColor(16, 69, 115);
                    g.fillRect(0, 83, 176, 32);
                    // Penalty shoot-out: five result marks per side
                    int taken0 = teams[0].kickCount;
                    int taken1 = teams[1].kickCount;
                    // When both sides have taken the fifth kick of a round and the delay has
                    // reached 50, the row is cleared for the next round of five.
                    int resetRow = taken0 % 5 == 4 && taken1 % 5 == 4 && delay >= 50 ? 1 : 0;
                    for (int slot = 0; slot < 5; slot++) {
                        // Slots up to taken0 % 5 show the stored result; later slots show blank
                        // mark 10. A count of -1 gives -1 % 5 == -1, so no slot is filled.
                        if (slot <= taken0 % 5 && resetRow == 0) {
                            drawPenaltyMark(25 + slot * 10, 90, teams[0].shots[slot]);
                        } else {
                            drawPenaltyMark(25 + slot * 10, 90, 10);
                        }
                        // Side 1's marks are hidden when side 0 has just started a new round (0)
                        // while side 1 is still on the fourth slot of the previous one.
                        if (slot <= taken1 % 5 && resetRow == 0 && (taken0 % 5 != 0 || taken1 % 5 != 4)) {
                            drawPenaltyMark(97 + slot * 10, 90, teams[1].shots[slot]);
                        } else {
                            drawPenaltyMark(97 + slot * 10, 90, 10);
                        }
                        // A negative count means no kick yet, so mark 4 sits on side 0's first
                        // slot.
                        if (taken0 % 5 == -1) {
                            drawPenaltyMark(25, 90, 4);
                        }
                        // With equal counts side 1 kicked last: before delay 50 its latest result
                        // is marked with the 2+result variant, afterwards side 0's next slot gets
                        // mark 4.
                        if (taken0 == taken1 && taken0 >= 0) {
                            if (delay < 50) {
                                drawPenaltyMark(97 + taken1 % 5 * 10, 90, 2 + teams[1].shots[taken1 % 5]);
                            } else {
                                drawPenaltyMark(25 + (taken0 + 1) % 5 * 10, 90, 4);
                            }
                        } else if (taken0 > taken1 || taken0 % 5 == 0 && taken1 % 5 == 4) {
                            if (delay < 50) {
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
                    initField();
                    initTiles();
                    if (fontImage == null) {
                        fontImage = SpriteSet.getNamedImage(fontResId);
                    }
                    // The font sheet holds eight glyphs per row; a 64 px wide sheet gives 8 px
                    // characters.
                    tilesPerRow = fontImage.getWidth() >> 3;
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
                    bindGraphics(backGraphics);
                    clearBuffer(backGraphics);
                    barImages[0] = Image.createImage(60, 77);
                    barImages[1] = Image.createImage(60, 77);
                    offscreen[0] = barImages[0].getGraphics();
                    offscreen[1] = barImages[1].getGraphics();
                    redrawAll = true;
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
                        selectedIndex2 = GameCanvas.wrap(selectedIndex2 - 1, soundCount);
                    } else if (isKeyPressed(4)) {
                        selectedIndex2 = GameCanvas.wrap(selectedIndex2 + 1, soundCount);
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
                            setState(209);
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
                    stepFrame();
                    placeTeams();
                    resetActors();
                    if (!extraTime && finished && achievementFlags[3]) {
                        confirmSelection();
                        resetActors();
                        setMode((byte) 33);
                        setupKickoff();
                        // The world is in 8.8 fixed point. 133120 is 520 << 8, and 266240 (1040 <<
                        // 8) is used as the far edge in the debug markers.
                        Actor.project(133120, 100 << 8, 0);
                        // The camera is centred on the projected point by taking half the 176x208
                        // screen off it.
                        cameraX = Actor.projX - (176 / 2);
                        cameraY = Actor.projY - (208 / 2);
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
                    beginIntro();
                    delay = 0;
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
                    // when tracking is off, so their visibility test uses that point.
                    for (int i = objectCount - 1; i >= 0; i--) {
                        Actor actor = arenas[i];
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
                    // The ball is always drawn, whatever its bounds test gives.
                    ball.visible = true;
                    drawCamera(graphics, cameraX, cameraY);
                    paint2(graphics);

                    Fighter.drawAll(graphics);
                    if (debugFlag && Fighter.focus != null) {
                        Graphics g2 = (graphics);
                        resetClip(g2);
                        Actor.project(Fighter.focusX, Fighter.focusY, 0);
                        g2.setColor(0x000000);
                        g2.fillRect(Actor.projX - cameraX - 4, Actor.projY - cameraY - 4, 9, 9);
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
                            setState(26);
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
                            instance.setMode((byte) 101);
                            halfPhase = 40;
                        }
                    }
                    if (state == 34) {
                        if (introTick == 0) {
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
                        introTick++;
                        if (inPlay) {
                            if (introTick > 40) {
                                lastKey = 34;
                                instance.setMode((byte) 101);
                                halfPhase = 40;
                            }
                        } else if (isKeyPressed(256) || introTick > 250) {
                            lastKey = 34;
                            setMode((byte) 101);
                            animTick = 0;
                            for (int team = 0; team < 2; team++) {
                                // Sides are swapped at the half by taking the opposite of each
                                // team's home side.
                                teams[team].hasBall = !teams[team].justScored;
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
                        if (cameraY <= Actor.projY - 104 - 55 && frameCounter > 30) {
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
                    drawScene(graphics);

                    if (GameCanvas.isKeyPressed(131072)) {
                        setScreen(23);
                        setState(139);
                        inGame = true;
                        menuIndex = 0;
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
                GameCanvas.instance.drawScoreboard(graphics);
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
        Display display = Display.getDisplay(GameMIDlet.instance);
        display.setCurrent(this);
        new Thread(this).start();
    }

    public static long getFrameCount() {
        return currentTime;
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
            if ((currentTime & 7) == 0) {
                System.gc();
            }

            // Wait until next frame
            while (System.currentTimeMillis() < endTime) {
                Thread.yield();
            }

            currentTime++;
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
        for (int i = 0; i < objectCount; i++) {
            arenas[i].update();
        }
        updateMatchClock();
    }

    public static void exitGame() {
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

    void prepareData() {
        System.gc();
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
        sinTable = new short[numItems];
        for (int t = 0; t < numItems; t++) {
            sinTable[t] = readShort(data2, o);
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
        loadNames();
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
        short[] rec = Competitor.teamData[team];
        // Squad records follow all count team records, 15 bytes apiece.
        int o = dataOffset + 4 + (count * 194) + (15 * index);
        rec[0] = readShort(data2, o);
        o += 2;
        byte len = (data2[o]);
        o++;
        Competitor.names[team] = (readString(rec[0], len));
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

	void resetActors() {
		// Negative Z is in 8.8 fixed point, like the other coordinates: -7424 is -29 pixels.
		ball.posZ = -7424;
		ball.velocityZ = 0;

		Actor.ballSpin = 0;
		Actor.ballCurve = 0;
		Actor.ballMode = 1;
	}

	void resetMovers() {
		activeSprite.setAction(0);
		activeSprite.setAction(57);
	}

	public void update() {
		int n2 = teams[0].hasBall ? 0 : 1;

		if (activeMover == null) {
			resetActors();
			resetMovers();

			if ((activeMover == null) && (teams[n2].stance == 0)) {
				activeSprite.setActive(true);
				activeSprite.direction = (activeSprite.posY >> 8) < 300 ? 4 : 0;
				activeSprite.updateFacing();
			}

			// A human side takes the kick once the sprite acts; a CPU side takes it after 40 delay
			// ticks.
			if (((teams[n2].stance == 0) && (activeSprite.actionState != 0)) || ((teams[n2].stance == 1) && (delay >= 40))) {
				activeSprite.actionState = 2;
				activeSprite.setAction(57);

				if (activeMover == null) {
					activeMover = activeSprite;
					Actor.tracking = false;
				}
			}
		}
	}

	public void setupKickoff() {
		for (int n = 0; n < 2; ++n) {
			for (int k = 1; k < 11; ++k) {
				teams[n].members[k].direction = 4;
				// Positions are 8.8 fixed point: team 0 stands at x 510 and team 1 at x 530, both
				// at y -80, off the pitch.
				teams[n].members[k].posX = (520 + (2 * n - 1) * 10 << 8);
				teams[n].members[k].posY = -20480;
			}
		}
		ball.posX = 133120;
		ball.posY = 76800;
	}

	void moveView(int x, int y) {
		ball.setPosition(x, y, 0);
		Actor.ballVelX = 0;
		Actor.ballVelY = 0;
		ball.velocityZ = 0;
	}

	public int loadLevel(DataInputStream dataStream, int fileLen) throws Exception {
		tempBuf = new byte[fileLen];
		shadowBuf = new byte[fileLen];

		dataStream.readFully(tempBuf, 0, fileLen);

		objectCount = readShort(tempBuf, 0);

		cellTable = new int[objectCount][];
		arenas = new Actor[objectCount];
		entryOffsets = new int[objectCount];

		int blocks = 2;
		drawCount = 0;
		int fighterCount = 0, playerCount = 0, ballCount = 0, goalCount = 0;
		// Each entry starts with a 2-byte length that excludes itself; the entry's first byte
		// offset is recorded so reloadSprites can hand each actor its own slice of tempBuf.
		for (int i3 = 0; i3 < objectCount; ++i3) {

			entryOffsets[i3] = blocks;

			// the byte at offset 2 of each entry is the object type
			if (tempBuf[blocks + 2] == 2) {
				ball = new Actor();
				arenas[i3] = ball;
				arenas[i3].layer = 0;

				++drawCount;
			} else if (tempBuf[blocks + 2] == 1) {

				// Only the first type-1 entry goes to leftBars[0]; every later one overwrites
				// opponentSlots[0].
				if (playerCount == 0) {
					leftBars[0] = new Player();
					arenas[i3] = leftBars[0];

				} else {
					opponentSlots[0] = new Player();
					arenas[i3] = opponentSlots[0];

				}

				++playerCount;

				arenas[i3].layer = 0;

				++drawCount;
			} else if (tempBuf[blocks + 2] == 0) {
				// The first 10 type-0 entries fill leftBars[1..10], the next 10 fill
				// opponentSlots[1..10], and any further one becomes previewFighter, replacing an
				// earlier one.
				if (fighterCount < 10) {
					leftBars[fighterCount + 1] = new Fighter();
					arenas[i3] = leftBars[fighterCount + 1];
				} else if (fighterCount < 10 + 10) {
					int i4 = fighterCount - 10;

					opponentSlots[i4 + 1] = new Fighter();
					arenas[i3] = opponentSlots[i4 + 1];

				} else {
					previewFighter = new Fighter();
					arenas[i3] = previewFighter;
				}

				++fighterCount;

				arenas[i3].layer = 0;

				++drawCount;
			} else if (tempBuf[blocks + 2] == 5) {
				arenas[i3] = new Actor();
				arenas[i3].layer = 0;

				++drawCount;
			} else if (tempBuf[blocks + 2] == 7) {
				arenas[i3] = new Actor();
				arenas[i3].layer = 1;

				// Type-7 entries are bound to the named overlay sprites in file order; from the
				// seventh on, each one replaces tailSprite.
				if (goalCount == 0) {
					goalObject = arenas[i3];
				} else if (goalCount == 1) {
					pointerSprite = arenas[i3];
				} else if (goalCount == 2) {
					celebrateSprite = arenas[i3];
				} else if (goalCount == 3) {
					captionSprite = arenas[i3];
				} else if (goalCount == 4) {
					markerSprite = arenas[i3];
				} else if (goalCount == 5) {
					ringSprite = arenas[i3];
				} else {
					tailSprite = arenas[i3];
				}

				++goalCount;
			} else if (tempBuf[blocks + 2] == 4) {
				ballObject = new Actor();
				arenas[i3] = ballObject;
			} else if (tempBuf[blocks + 2] == 3) {
				aimSprite = new Actor();
				arenas[i3] = aimSprite;
			} else if (tempBuf[blocks + 2] == 8) {
				scoreSprite = new Actor();

				scoreSprite.layer = 0;

				++drawCount;

				arenas[i3] = scoreSprite;

			} else if (tempBuf[blocks + 2] == 9) {

				headerSprite = new Actor();
				arenas[i3] = headerSprite;

			} else if (tempBuf[blocks + 2] == 10) {

				footerSprite = new Actor();
				arenas[i3] = footerSprite;

			} else if (tempBuf[blocks + 2] == 11) {
				// The menu arrows and the shoot-out marks
				leftSprite = new Actor();
				arenas[i3] = leftSprite;
			} else if (tempBuf[blocks + 2] == 12) {
				kicker = new Actor();
				arenas[i3] = kicker;
			} else {
				arenas[i3] = new Actor();
			}

			arenas[i3].index = (byte) (i3);

			cellTable[i3] = new int[4];
			// Four 16-bit values read from entry bytes 10 to 17 fill this object's cell table.
			for (byte b = 0; b < 4; ++b) {
				cellTable[i3][b] = readShort(tempBuf, blocks + 10 + b * 2);
			}

			// Advance past this entry: 2 bytes of length field plus the stated length. A wrong
			// length desynchronises every later entry, and the final value is returned as the end
			// of the object block.
			blocks += 2 + readShort(tempBuf, blocks);
		}

		// drawOrder is sized by drawCount, so only types that increment it may later be placed
		// there by collectVisible; counting and drawing must stay in step.
		drawOrder = new Actor[drawCount];

		return blocks;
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

		for (int i = 0; i < objectCount; ++i) {
			arenas[i] = null;
		}
		arenas = null;
		drawOrder = null;

		entryOffsets = null;
		objectCount = 0;

		tempBuf = null;
		shadowBuf = null;
	}

	public void resetView() {
		for (int i = 0; i < objectCount; ++i) {
			Actor objectEntry = arenas[i];

			if (objectEntry != null) {
				objectEntry.load(tempBuf, entryOffsets[i]);
			}
		}

		moveCamera(true);
	}

	public void paint2(Graphics graphics) {

		ballObject.visible = true;

		sortSprites(0, visibleCount - 1);

		for (int i = 0; i < objectCount; ++i) {
			Actor childNode = arenas[i];

			if ((childNode != null) && (childNode.kind == 6)) {
				childNode.paint(graphics, cameraX, cameraY - 0);
			}
		}

		resetClip(graphics);

		if (((state == 9) || (state == 8) || (state == 6)) && (activeSprite.team.stance == 0)) {
			graphics.setColor(16711680);

			// dotted aiming line in front of the ball
			for (int i = 0; i < 3; ++i) {
				// Three dots at 20, 40 and 60 times the table step along the current heading.
				aimSprite.posX = ball.posX + cosTable[heading] * 20 * (i + 1);
				aimSprite.posY = ball.posY + sinTable[heading] * 20 * (i + 1);

				Actor.project(aimSprite.posX, aimSprite.posY, 0);
				graphics.fillArc(Actor.projX - cameraX - 2, Actor.projY - cameraY - 2, 5, 5, 0, 360);
			}
		}

		ballObject.setFrame(0, 1);

		for (int i = 0; i < visibleCount; ++i) {
			Actor depthNode = drawOrder[i];

			if ((depthNode != null) && ((depthNode.kind == 0) || (depthNode.kind == 1))) {
				ballObject.drawX = depthNode.drawX;
				ballObject.drawY = depthNode.drawY - (depthNode.posZ >> 8);
				ballObject.paint(graphics, cameraX, cameraY);
			}
		}

		if (Actor.playPhase == 4) {
			resetClip(graphics);

			markerSprite.posX = Actor.targetX;
			markerSprite.posY = Actor.targetY;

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
			Actor depthNode = drawOrder[i];

			if (depthNode != null) {
				depthNode.paint(graphics, cameraX, cameraY - 0);
			}
		}

		int x;
		int y;

		if ((state == 10) && (activeSprite.opponent.stance != 1)) {

			x = activeSprite.opponent.members[0].drawX - cameraX;
			y = activeSprite.opponent.members[0].drawY - cameraY;
			boolean trans = false;
			boolean mirror = false;

			if (Player.aimDirection == 0) {
				x += 3;
				y -= 30;
				mirror = true;
				pointerSprite.animId = 0;
			} else if (Player.aimDirection == 2) {
				x += 3;
				y += 10;
				pointerSprite.animId = 0;
			} else {
				if (activeSprite.opponent.defendsLeft) {
					x += 18;
					y -= 6;
				} else {
					x -= 18;
					y -= 6;
					trans = true;
				}
				pointerSprite.animId = 1;
			}

			pointerSprite.setFrame(pointerSprite.animId, 1);

			pointerSprite.sprite.drawFrame(graphics, x, y, trans, mirror, pointerSprite.frameIndex, 0);

		} else {
			if (homeSlot != null) {

				resetClip(graphics);

				placeNearby(homeSlot, goalObject);
				goalObject.paint(graphics, cameraX, cameraY);

				if (Fighter.partner != null) {
					placeNearby(Fighter.partner, pointerSprite);
					pointerSprite.paint(graphics, cameraX, cameraY);
				}

			}
			if ((homeSlot != null) && ((homeSlot.team.stance == 0) && homeSlot.isUserControlled()) && (((Actor.ballOwner == null) && Actor.looseBall) || ((Actor.ballOwner != null) && (Actor.ballOwner.team.stance == 0) && !Fighter.aiControl))) {
				celebrateSprite.paint(graphics, cameraX, cameraY);
			}
		}

		if (bestScore == 30) {
			captionSprite.sprite.drawFrame(graphics, 166, 199, false, false, captionSprite.frameIndex, 0);
		}

		// Shows a countdown from 5, dropping by one every 15 hold ticks; it is hidden while the
		// value would read 5 because holdTicks / 15 equals 0.
		if (dirty && (state == 4) && (Actor.playPhase == 1) && (Actor.ballOwner != null) && (Actor.ballOwner.holdTicks / 15 != 5)) {
			drawText(graphics, Integer.toString(5 - Actor.ballOwner.holdTicks / 15), 83, 1, true);
		}

		resetClip(graphics);
	}

	// quicksort of the draw list by depth
	public void sortSprites(int low, int high) {
		// Partitions around the last element's posY, so sprites with smaller Y (further up the
		// screen) are drawn first and nearer ones overlap them.
		if (high <= low) {
			return;
		}

		int i2 = low - 1;
		int i3 = high;
		int i4 = drawOrder[high].posY;

		while (true) {
			while (drawOrder[++i2].posY < i4) {
			}

			// The low-bound check stops the scan from leaving the range; the upward scan needs
			// none because the pivot at high stops it.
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

		// Scans backwards, so the draw list begins in reverse file order before sortSprites
		// reorders it by Y.
		for (int i = objectCount - 1; i >= 0; --i) {
			Actor objectEntry = arenas[i];

			if ((objectEntry != null) && (objectEntry.layer != 2)) {

				if (objectEntry.kind != 0) {
					objectEntry.updateScreenPos(cameraX, cameraY);
				}

				// Only layer-0 visible objects enter drawOrder; layer 1 and hidden objects get
				// screen positions but are not depth-sorted.
				if (((objectEntry.layer == 0) && objectEntry.visible)) {
					drawOrder[count++] = objectEntry;
					++visibleCount;
				}
			}
		}

		// Called with false, so the camera eases toward its target instead of snapping.
		moveCamera(false);
	}

	/**
	 * Turns the offset to the target into a per-frame step of 1, 2 or 3 pixels, chosen by distance
	 * (under 8, under 16, otherwise), plus the target's own motion when that points the same way.
	 * Example: diff 20, vel 4 gives 3 + 4 = 7.
	 */
	private static int clampDelta(int diff, int vel, boolean shift) {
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
		} else if (shift) {
			if (((state == 6) || (state == 6)) && (instance.delay < 40) && (Math.abs(diff) > 1)) {
				return signOf(diff) * 1;
			}

			return diff;
		}

		// Small or negative gaps are doubled in state 6 early on; a positive gap of 1 becomes 2
		// and may overshoot by one pixel.
		if ((diff < 2) && ((state == 6) || (state == 6)) && (instance.delay < 40)) {
			return diff * 2;
		}

		return diff;
	}

	public void scrollCamera(int speed) {
		// Aims at the projected point 133120,76800, the same spot setupPlayers gives the ball,
		// centred with the 88-pixel half-width offset.
		Actor.project(133120, 76800, 0);

		// Pans 2 pixels per call toward the centre while speed exceeds 5; needsRedraw latches once
		// it arrives, so the pan never restarts until the flag is cleared.
		if ((cameraX <= Actor.projX - 88) && (speed > 5) && !needsRedraw) {
			cameraX += 2;
			cameraY = cameraY + 0;

			if (cameraX >= Actor.projX - 88) {
				needsRedraw = true;
			}
		} else if ((cameraX >= Actor.projX - 88) && (speed > 5) && !needsRedraw) {
			cameraX -= 2;
			cameraY -= 0;

			if (cameraX <= Actor.projX - 88) {
				needsRedraw = true;
			}
		}
	}

	public void moveCamera(boolean b) {
		if ((state == 33) || (state == 11) || (state == 1) || (state == 40) || ((state == 101) && (animTick <= introFrames))) {
			return;
		}

		int oldX = cameraX;
		int oldY = cameraY;

		int i2 = -1;
		int k = -1;

		Fighter play = Actor.ballOwner;
		// The camera follows the pass receiver only if followPass is set or the state is 36, and
		// never while snapping.
		boolean semi2 = !Actor.tracking && (state != 36);
		boolean paraLegs2 = ((Actor.passTarget != null) && !b) && !semi2;

		if (paraLegs2) {
			play = Actor.passTarget;
			cameraTimer++;
		}

		Actor target;

		// A receiver is tracked only after more than 10 ticks of pass following; a carrier is
		// tracked in state 4 once held for more than 2 ticks.
		if (((paraLegs2) && (cameraTimer > 10)) || ((play != null) && (play.possessionTicks > 2) && (state == 4))) {
			Fighter pl2 = play;
			target = pl2;
			focusDx = 0;
			focusDy = 0;

			Actor.project(pl2.posX, pl2.posY, pl2.posZ);
			int x = Actor.projX;
			int y = Actor.projY;

			// look ahead in the direction the player faces
			switch (pl2.direction) {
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

			if (i2 == -1) {
				// 88 and 104 are half of the 176 by 208 view, so the focused point lands at screen
				// centre plus the look-ahead offset.
				int j2 = x - 88;
				int k2 = y - 104;

				i2 = j2 + (focusDx - cameraX);
				k = k2 + (focusDy - cameraY);
			}

			if (b) {
				redrawAll = true;
				cameraX += i2;
				cameraY += k;
			} else {
				// The target's movement since its last draw is passed as the velocity so the
				// camera keeps pace with a running player.
				cameraX += clampDelta(i2, x - pl2.drawX, false);
				cameraY += clampDelta(k, y - pl2.drawY, false);

				if (shakeTicks > 0) {
					// Shake moves Y by 8 pixels, changing direction each tick, until shakeTicks
					// reaches 0.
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

				if (((state == 10) || (halfPhase == 10)) || ((state == 9) || (halfPhase == 9))) {

					if (activeSprite != null) {
						if (activeSprite.team.defendsLeft) {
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

				if (i2 == -1) {
					int j2 = x - 88;
					int k2 = y - 104;

					i2 = j2 + (focusDx - cameraX);
					k = k2 + (focusDy - cameraY);
				}

				if (b) {
					redrawAll = true;

					cameraX += i2;
					cameraY += k;
				} else {
					int n5 = Actor.prevScreenX;
					int n6 = Actor.prevScreenY;

					cameraX += clampDelta(i2, x - n5, true);
					cameraY += clampDelta(k, y - n6, true);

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
			// In state 4 the horizontal margin depends on the target's Y and the timer span; with
			// no span it is 70 pixels.
			n = 70 - (timerLimit - timerStart) * target.posY / 153600;
			p = 30;
		}

		// Past a bound the camera is clamped to the edge when there is no margin, or otherwise
		// kept where it was; it only holds if it was moving outward.
		if (cameraX < n && cameraX < oldX) {
			if (n == 0) {
				cameraX = 0;
			} else {
				cameraX = oldX;
			}
		} else {
			if (cameraX > cellCols * scaleX - 176 - n && cameraX > oldX) {
				if (n == 0) {
					cameraX = cellCols * scaleX - 176;
				} else {
					cameraX = oldX;
				}
			}
		}

		if (cameraY < p && cameraY < oldY) {
			cameraY = oldY;
		} else if (cameraY > cellRows * scaleY - 208 - p && cameraY > oldY) {
			cameraY = oldY;
		}
	}

	// places an indicator over the fighter, or at the screen edge pointing to it when off screen
	void placeNearby(Fighter n5, Actor paraLegs2) {
		// Indicators for missing or non-human-controlled fighters are parked off screen at
		// -10,-10.
		if ((n5 == null) || ((n5 != null) && (n5.team.stance != 0))) {
			paraLegs2.drawX = -10;
			paraLegs2.drawY = -10;

			return;
		}

		if (n5 != null) {
			if (n5.visible) {
				paraLegs2.drawX = n5.drawX;
				paraLegs2.drawY = n5.drawY - 34;
				paraLegs2.setFlipX(false);
				paraLegs2.setFlipY(false);

				if (paraLegs2 == goalObject) {
					if ((n5.marked || ((Actor.playPhase == 1) && (Actor.kicker.team == n5.team))) == false) {
						paraLegs2.animId = 0;
					} else {
						paraLegs2.animId = 4;
					}
				} else {
					paraLegs2.animId = 2;
				}
			} else {

				int i2 = n5.drawX - ball.drawX;
				int k = n5.drawY - ball.drawY;

				int x1;
				int y1;

				// Zero deltas become 1 so the divisions below cannot divide by zero.
				if (i2 == 0) {
					i2 = 1;
				}

				if (k == 0) {
					k = 1;
				}

				if (i2 < 0) {
					x1 = Math.abs(ball.drawX - cameraX);
				} else {
					x1 = Math.abs(cameraX + 176 - ball.drawX);
				}

				if (k < 0) {
					y1 = Math.abs(ball.drawY - cameraY);
				} else {
					y1 = Math.abs(cameraY + 208 - ball.drawY);
				}

				// Slope-scaled distances to the view edges: if the vertical travel needed at the
				// side edge fits, the arrow goes on the left or right edge (8 or 168), otherwise
				// on the top or bottom edge (8 or 200).
				int times = Math.abs(k * x1 / i2);
				int t1 = Math.abs(i2 * y1 / k);

				if (times < y1) {
					paraLegs2.drawX = cameraX + ((i2 < 0) ? 8 : 168);
					paraLegs2.drawY = ball.drawY + times * signOf(k);
					paraLegs2.posZ = 0;

					if (i2 < 0) {
						paraLegs2.setFlipX(true);
					} else {
						paraLegs2.setFlipX(false);
					}

					if (paraLegs2 == goalObject) {
						paraLegs2.animId = 1;
					} else {
						paraLegs2.animId = 3;
					}
				} else {
					paraLegs2.drawY = cameraY + ((k < 0) ? 8 : 200);
					paraLegs2.drawX = ball.drawX + t1 * signOf(i2);
					paraLegs2.posZ = 0;

					if (k < 0) {
						paraLegs2.setFlipY(true);
					} else {
						paraLegs2.setFlipY(false);
					}

					if (paraLegs2 == goalObject) {
						paraLegs2.animId = 0;
					} else {
						paraLegs2.animId = 2;
					}
				}

			}

			if (paraLegs2.currentAnim != paraLegs2.animId) {
				paraLegs2.setFrame(paraLegs2.animId, 1);
			}
		}

	}

	void reset() {
		inPlay = false;
		Actor.highlighted = null;

		if (lineupMode == 0) {
			playerStarts = sideChoice == 0;
		} else if (depth > 2) {
			playerStarts = true;
		} else {
			playerStarts = false;
		}

		extraTime = false;
		finished = true;
		gameClock = 0L;
	}

	void resetMatchCounters() {
		cursor = 0;
		highlight = 0;
		teams[0].score = 0;
		teams[1].score = 0;
	}

	// /gfx.bin: image count, offset table, then the encoded images
	void loadTables() {
		byte[] header = new byte[4];
		String s = "/gfx.bin";
		try {
			// Resolved through String's class, so the leading slash makes the path absolute within
			// the jar.
			DataInputStream resourceAsStream = new DataInputStream(s.getClass().getResourceAsStream(s));
			resourceAsStream.readFully(header);
			int offsetCount = readIntAt(header, 0);
			int imageCount = offsetCount - 1;
			images = new Image[imageCount];
			int[] offsets = new int[offsetCount];
			byte[] table = new byte[4 * offsetCount];
			resourceAsStream.readFully(table);
			for (int i2 = 0; i2 < offsetCount; i2++) {
				offsets[i2] = readIntAt(table, 4 * i2);
			}
			for (int i2 = 0; i2 < imageCount; i2++) {
				int size = offsets[i2 + 1] - offsets[i2];
				byte[] data = new byte[size];
				resourceAsStream.readFully(data, 0, size);
				images[i2] = Image.createImage(data, 0, data.length);
			}
			resourceAsStream.close();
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
		// Leaving state 30 when hidden switches to 23 through command 139 and marks a resume for
		// when the canvas returns.
		if (bestScore == 30) {
			bestScore = 23;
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
            readCell(x, i, Fighter.presets[x][i], Competitor.teamData[x][7 + i]);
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


                playSound(10);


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


                    playSound(10);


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

        teams[0].setup(this.teams[1], finished, achievementFlags[1] ? 1 : 0, matchStarted ? 0 : 1);

        this.teams[1].setup(this.teams[0], !this.finished, 1, this.matchStarted ? 1 : 0);


        for (byte b = 0; b < 2; b = (byte) (b + 1)) {

            this.teams[b].hasBall = this.teams[b].defendsLeft;

            this.teams[b].members[9].resetState();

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


                    if ((lastKey == 33 || lastKey == 35 || lastKey == 36 || lastKey == 34) && !achievementFlags[1])


                        this.teams[0].stance = 0;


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


                    Fighter ld = this.teams[b3].members[b2];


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


                    ((Player) this.teams[i].members[i2]).resetPose();


                else {


                    Fighter ld = this.teams[i].members[i2];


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


        activeSprite = this.teams[i].members[9];


        targetIndex = 10;


        activeSprite.setPosition(520 * 256, 305 * 256, 0);


        activeSprite.takePossession();


        Actor.focus = null;


        this.teams[i].members[targetIndex].setPosition(520 * 256, 280 * 256, 0);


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


            playSound(12);


        int i = this.teams[0].hasBall ? 0 : 1;


        // CPU-controlled sides kick automatically after 30 ticks. Otherwise the pass to the target
        // is forced at 40 ticks.
        if (activeMover == null)


            if (this.teams[i].stance == 0 && this.delay > 30) {


                activeSprite.autoKick(true);


            } else if (this.delay >= 40) {


                activeSprite.passTo(targetIndex);

            }


        activeSprite.halt();


        short angle = activeSprite.angleTo(this.teams[i].members[targetIndex].posX, this.teams[i].members[targetIndex].posY);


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


        activeSprite = this.teams[i].members[0];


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


        if (activeSprite.team.stance == 0 && activeSprite.kickType == 0) {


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


            if (this.teams[i].stance == 0 && this.delay > 10) {


                activeSprite.aimAuto();
                activeSprite.autoKick(true);

            } else if (this.teams[i].stance == 1 && this.delay >= i2)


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


        activeSprite = this.teams[i].members[6];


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


        activeSprite = this.teams[i].members[6];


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


        firstHit = this.teams[1 - i].members[i2];


        i2 = findNearest(1 - i, firstHit, null, null);


        secondHit = this.teams[1 - i].members[i2];


        i2 = findNearest(1 - i, firstHit, secondHit, null);


        thirdHit = this.teams[1 - i].members[i2];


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
        Player lb = (Player) this.activeSprite.opponent.members[0];


        lb.setPosition((lb.team.defendsLeft ? 5 : 1035) * 256, 300 * 256, 0);


        int i4 = (s + 180) % 360;


        lb.posY += sinTable[this.heading] * 30;


    }

    public void setupPenalty() {


        for (int i = 0; i < 2; i++)


            this.teams[i].hasBall = (servingSide == i);


        int i = this.teams[0].hasBall ? 0 : 1;


        if (inPlay) {


            // In a shootout the taker rotates by takerIndex; otherwise player 6 takes the kick.
            activeSprite = this.teams[i].members[this.teams[i].takerIndex];

        } else {


            activeSprite = this.teams[i].members[6];

        }

        moveView((activeSprite.team.defendsLeft ? 945 * 256 : 95 * 256), 300 * 256);


        this.heading = this.baseHeading = activeSprite.defaultHeading();

        this.headingOffset = 0;


        activeSprite.setPosition((activeSprite.team.defendsLeft ? 915 * 256 : 125 * 256), 300 * 256, 0);


        activeSprite.takePossession();


        syncSprites();


        Player lb = (Player) activeSprite.opponent.members[0];


        lb.setPosition((lb.team.defendsLeft ? 0 : 1040 * 256), 300 * 256, 0);


        if (activeSprite.opponent.stance == 0)

            Player.saveMode = 1;


    }


    /**
     * Returns the outfield player nearest the ball, skipping up to three given actors. If none is
     * within 1000 units, it falls back to index 1.
     */
    int findNearest(int teamIdx, Fighter exclude1, Fighter exclude2, Fighter exclude3) {


        int bestDist = 1000 * 256, bestIdx = 1;


        for (int i = 1; i < 11; i++) {


            Actor ac = this.teams[teamIdx].members[i];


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


        activeSprite = this.teams[i].members[6];


        activeSprite.posX = this.kickX;


        // kickSide 0 places the taker just above the top touchline, and any other value places it
        // below the bottom one. The receiver stands 50 units inside the pitch.
        activeSprite.posY = (this.kickSide == 0 ? -1 * 256 : 601 * 256);


        activeSprite.takePossession();


        int i2 = findNearest(i, activeSprite, null, null);


        kickSprite = this.teams[i].members[i2];


        kickSprite.posX = this.kickX;


        kickSprite.posY = (this.kickSide == 0 ? 50 * 256 : 550 * 256);


        moveView(activeSprite.posX, this.kickSide == 0 ? 0 : 600 * 256);


        syncSprites();


    }
}
