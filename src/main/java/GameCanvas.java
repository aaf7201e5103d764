import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class GameCanvas extends FullCanvas implements Runnable {
    final boolean useAltLayout;
    public static GameCanvas instance;
    static int soundPhase = 0;
    static Sound[] soundClips;
    static byte[][] soundData;
    static Sound currentSound = null;
    static int soundCount;
    static int currentCategory;
    static int lastSoundIndex = -1;
    public static boolean dirty = false;
    static Graphics bufferGraphics;
    static Graphics drawGraphics;
    static DirectGraphics bufferDirectGraphics = null;
    static DirectGraphics directGraphics = null;
    static Image scratchImage = Image.createImage(8, 8);
    static Graphics scratchGraphics = scratchImage.getGraphics();
    public static int state = 109;
    int selection;
    int lineupMode;
    int competition;
    int menuTop;
    int menuBottom;
    int scrollY;
    int itemHeight;
    int sideChoice;
    int itemLeft;
    int pageStart;
    int pageEnd;
    static int soundMode = 0;
    int frameTick;
    static int tick = 0;
    public int animFrame;
    public static boolean paused = false;
    static int headlineIndex = -1;
    static long bannerUntil = 0L;
    final byte[] glyphData;
    int glyphCount;
    final byte[] glyphWidths;
    int glyphHeight;
    final byte[] spacedGlyphWidths;
    int textX;
    int textY;
    int[] optionValues;
    int lineCount;
    int lineIndex;
    public static int matchTime = 0;
    public static int inputMode = 0;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    String[] labels;
    int originX;
    int originY;
    int columnWidth;
    static final short[] powersOfTwo = {1, 2, 4, 8, 16, 32, 64, 128, 256};
    int rowHeight;
    int slideX;
    int slideY;
    int slideStep;
    public static int[] eventData = new int[120];
    int teamCount;
    int itemOffset;
    int visibleItems;
    int menuCursor;
    int menuLength;
    boolean showCursor;
    boolean showArrows;
    boolean keyRepeat;
    boolean confirmPending;
    boolean needsLayout;
    boolean showHelp;
    boolean canGoBack;
    boolean editing;
    String[] menuItems;
    int screenGroup;
    int lastChoice;
    boolean needsRedraw;
    int menuX;
    int menuY;
    int menuWidth;
    int[] menuValues;
    static Image[] barImages = new Image[2];
    static Graphics[] offscreen = new Graphics[2];
    static short[] keyBuffer = new short[4];
    static RecordStore recordStore = null;
    static byte[] settingsData = new byte[10];
    static byte[] largeSaveData = new byte[326];
    static byte[] smallSaveData = new byte[198];
    byte[][] tables;
    byte[] teamOrder;
    byte selectedTeam;
    byte opponent;
    byte round;
    byte selectedGroup;
    boolean groupFinished;
    byte stage;
    boolean knockout;
    byte matchIndex;
    byte tableSize;
    int seed;
    byte[] saveData;
    int saveLength;
    byte[] matchData;
    boolean loaded;
    long startTime;
    public static int loadStep = 0;
    public static Image checkboxImage;
    public static Image arrowImage;
    public static Image logoImage;
    public static Image ballImage;
    public static Image pitchImage;
    public static Image cupImage;
    public static Image flagImage;
    public static Image cursorImage;
    public static Image frameImage;
    public static Image iconImage;
    public static int loadProgress = 0;
    public static int matchLength = 15;
    public static int elapsed = 0;
    public static int extraTime = 0;
    public static int timer = 0;
    public static int bonus = 0;
    static boolean resumed = false;
    public static int vibration = 0;
    public static int[] highScores = new int[5];
    public int animCounter;
    boolean flash;
    boolean blink;
    public boolean showLeftSoftkey;
    public boolean showRightSoftkey;
    int softkeyTimer;
    public int viewX;
    public int viewY;
    public int viewSpeed;
    long lastFrameTime;
    static int loadIndex;
    static String[] messages;
    static int language;
    static int languageCount;
    static DataInputStream dataStream = null;
    String inputText;
    static int textOffset = 0;
    static Image fontImage;
    static Graphics fontGraphics;
    static Image smallFontImage;
    static byte[] fontMap;
    public static int charWidth;
    public static int charHeight;
    public static int lineSpacing;
    public static int spaceWidth;
    public static int baseline;
    static boolean largeFont;
    int pitchX;
    int pitchY;
    int cameraX;
    int cameraY;
    int targetX;
    int targetY;
    int scrollSpeed;
    static Image backImage = null;
    static Image frontImage = null;
    static Graphics backGraphics = null;
    static int bufferIndex = 0;
    static boolean repaintPending = false;
    static int repaintCount = 0;
    static boolean doubleBuffered = false;
    public static Font font = Font.getFont(64, 1, 8);
    public static int[] directionX = {0, 1448, 2048, 1448, 0, -1448, -2048, -1448};
    public static int[] directionY = {-2048, -1448, 0, 1448, 2048, 1448, 0, -1448};
    public static boolean[] flags = new boolean[10];
    public static final String[] aiModes = {"AI_MYTEAM_ONLY", "AI_CPU_VS_CPU", "QUICK MATCH", "AI_NORMAL"};
    int keyState;
    int keyPressed;
    int[] keyTimes;
    boolean keyHeld;
    String statusText;
    static boolean fastMode = false;
    public static boolean interrupted;
    public byte[][] lineupData;
    public static SpriteSet standings;
    static boolean firstRun = true;
    static long currentTime = 0L;
    static long lastTime = 0L;
    static boolean exiting = false;
    private static int fpsCount = 0;
    private static int fpsTime = 0;
    private static int fps = 0;
    private static int frameDelay = 0;
    private static int frameSkip = 0;
    public static boolean tournamentMode = false;
    public static int[][][] playerStats = new int[2][11][10];
    public static int statShots = 0;
    public static int statShotsOnTarget = 0;
    public static int statFouls = 0;
    public static int statCorners = 0;
    public static int statOffsides = 0;
    public static int statYellow = 0;
    public static int statRed = 0;
    public static int statSaves = 0;
    public static int statPasses = 0;
    public static int statTackles = 0;
    public static int statPossession = 0;
    static byte[] teamData;
    static final byte[] teamRatings = new byte[38];
    static final byte[] teamIds = new byte[48];
    static final byte[] teamColors = new byte[48];
    static String playerName;
    public static Random random = new Random();
    static short[] pitchLines;
    private static int shakeX;
    private static int shakeY;
    private static int shakeTime;
    public static short[] ballPathX;
    public static short[] ballPathY;
    public int possession;
    public Team[] teams;
    public static int playerCount = 22;
    public int half;
    public long matchStart;
    public int minute;
    public int second;
    public static byte aiReaction = 5;
    public static byte aiRange = 10;
    public static byte aiAccuracy = 8;
    public byte weather;
    public boolean extraTimeEnabled;
    public boolean penalties;
    public static byte substitutions = 5;
    public int injuryTime;
    public byte kickoffTeam;
    public boolean goalScored;
    public static byte menuId;
    public static byte controlMode = 0;
    public static byte viewMode = 0;
    static boolean replay = false;
    static int replayFrame;
    public static short[] replayX = new short[484];
    public static final short[] replayY = new short[484];
    boolean visible;
    public static Player controlledPlayer;
    public static Player nearestPlayer;
    byte setPiece;
    public short ballX;
    public short ballY;
    public short ballZ;
    static int setPieceTimer;
    static Player passer;
    static Player receiver;
    static Player marker;
    static Player blocker;
    public static int actorCount;
    public static Actor[] actors;
    static Actor[] sortedActors;
    public static Actor ball;
    public static Actor ballShadow;
    public static Actor homeGoal;
    public static Actor awayGoal;
    public static Actor homeNet;
    public static Actor awayNet;
    public static Actor referee;
    public static Actor linesman;
    public static Actor assistant;
    public static Actor selector;
    public static Actor arrow;
    public static Player[] homePlayers = new Player[11];
    public static Player[] awayPlayers = new Player[11];
    public static Actor highlight;
    public static Player homeKeeper;
    public static Player awayKeeper;
    public static Actor pointer;
    public static Actor banner;
    public static Actor backdrop;
    public static int[][] formations;
    static int[] formationIds;
    static byte[] tileMap;
    static byte[] tileFlags;
    static SpriteSet[] groupStandings;
    public static int cameraLeft;
    public static int cameraTop;
    static int cameraTarget;
    public static int screenOffsetX;
    public static int screenOffsetY;
    int zoom;
    static Player focusPlayer;
    static int focusTimer;
    public static int goalX;
    public static int goalY;
    static int imageCount;
    static Image[] images;
    boolean ready;
    static int[] cheatInput = new int[6];
    static int[] cheatState = new int[6];
    static int[] cheatCode = {50, 48, 48, 52, 48, 54};
    static boolean cheatEnabled = false;
    public static boolean unlockAll = false;
    public static boolean demoMode = false;

    // Reads a little-endian 32-bit integer
    static int readInt(byte[] bytes, int offset) {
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
            InputStream is = copy.getClass().getResourceAsStream(copy);
            is.read(ints);
            int entries = readInt(ints, 0);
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
            is.read(bbuf);

            for (int i = 0; i < entries; i++) {
                offs[i] = readInt(bbuf, 4 * i);
            }
            for (int i = 0; i < soundCount; i++) {
                // Clip length is the difference of two adjacent offsets; the clips are read back
                // to back in that order, so the offsets must rise.
                int l = offs[i + 1] - offs[i];

                byte[] bytes = new byte[l];
                // A single read may return fewer than l bytes, which would leave the rest of the
                // clip zero and misalign every later clip.
                is.read(bytes, 0, l);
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
        if (soundMode == 1) return;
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

    public static int keyToFlag(int i) {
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

    public static int keyToFlagAlt(int i) {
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
        state = newState;
        // States 199 and 239 open with the second item selected, every other state with the first.
        if (newState != 199 && newState != 239) {
            selection = 0;
        } else {
            selection = 1;
        }
        // 176 is the screen width, so header text starts just off the right edge.
        slideX = 176;
        menuCursor = 0;
        needsRedraw = true;

        if (state == 209) {
            playSound(9);
        } else if (state == 229) {
            playSound(6);
        } else if (state == 169) {
            playSound(13);
        } else if (state == 4) {
            // Returning to state 4 restores the previously chosen item instead of resetting to 0.
            selection = lastChoice;
            stopCurrent();
        } else if (state == 6) {
            originX = 5;
            originY = 55;
        } else if (state == 5) {
            // Progress is stored before the tournament tables are rebuilt below, using the store
            // that matches the competition.
            if (competition == 0) persistWorldCup(false);
            else persistClubCup(false);
            // Team ids are stored in blocks of 32 per competition, so selectedTeam indexes within
            // its competition's block.
            instance.setItemText(0, teamIds[32 * competition + selectedTeam]);
            // Competition 0 gives a table size of 16 and 16*2 = 32 teams; competition 1 gives 8
            // and 16.
            tableSize = (byte) (16 / (1 + competition));
            teamCount = 16 * (2 - competition);
            instance.drawOptions(0);
            optionValues[0] = selectedTeam;
            // Groups hold four teams, so team 9 falls in group 2.
            selectedGroup = (byte) (selectedTeam / 4);
            SpriteSet.computeFlags();
            resetRound();
            updateMatchClock();
        } else if (state == 2 && dirty) {
            sideChoice = 1;
        }
    }

    void drawRightSoftkey(int index) {
        drawColoredText(messages[index], 175, 198, 2, 181, 195, 231);
    }

    void drawLeftSoftkey(int index) {
        drawColoredText(messages[index], 2, 198, 0, 181, 195, 231);
    }

    // Red bar with text scrolling from right to left
    void drawHeader(int y, String text) {
        resetClip(bufferGraphics);
        bufferGraphics.setColor(255, 48, 0);
        // Four fills build a 13 pixel tall bar: a bright line, a light line, a 9 pixel body and a
        // 2 pixel darker edge.
        bufferGraphics.fillRect(0, y, 176, 1);
        bufferGraphics.setColor(253, 139, 112);
        bufferGraphics.fillRect(0, y + 1, 176, 1);
        bufferGraphics.setColor(255, 48, 0);
        bufferGraphics.fillRect(0, y + 2, 176, 9);
        bufferGraphics.setColor(207, 39, 0);
        bufferGraphics.fillRect(0, y + 11, 176, 2);
        if (text.length() > 0) {
            drawText(bufferGraphics, text, slideX, y + 4, false);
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
            status = Team.names[0] + " " + teams[0].goals + "-" + teams[1].goals + " " + Team.names[1];
        } else {
            status = Team.names[0] + " " + teams[0].goals + "-" + teams[1].goals + " " + Team.names[1];
        }
        int goalCount = teams[0].goals + teams[1].goals;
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

    void drawTitle() {
        // The last digit of the state picks the title text; a last digit of 9 shows the score line
        // instead.
        screenGroup = state % 10;
        String status = "";
        if (screenGroup < 9) {
            String title = messages[68 + screenGroup];
            if (state == 0) {
                if (lineupMode == 1) {
                    title = messages[77];
                } else if (lineupMode == 0) {
                    if (!Options.enabled)
                        title += messages[78];
                    else
                        title += messages[80];
                }
                if (dirty) title += messages[191];
            }
            if (screenGroup == 7 && Options.enabled) {
                title = messages[79];
            }
            drawHeader(48, title);
        } else {
            // The score line is only built in state 139 and not for the listed menu ids; elsewhere
            // the header bar is drawn with empty text.
            if (state == 139 && menuId != 10 && menuId != 36 && menuId != 40 && menuId != 14 && menuId != 25)
                status = buildStatus(false);
            drawHeader(48, status);
        }
    }

    // y == -1 draws the backdrop, y == 0 fills the whole body, otherwise top and bottom strips of height y
    void drawCaptionScreen(Graphics g, String name2, int r, int gt, int b, int y, boolean singleLine) {
        // The given colour applies only to the fills for y == 0 and the strip case; y == -1
        // replaces it with its own colour.
        g.setColor(r, gt, b);
        if (y == -1) {
            g.setColor(164, 182, 196);
            g.fillRect(0, 55, 176, 153);
            backdrop.update(0, 0);
            backdrop.sprite.draw(g, 88, 150, false, false, backdrop.frame, 0);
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
            drawAnchoredText(g, messages[headlineIndex], 88, 94, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void drawCheckbox(Graphics g, int x, int y, int i, boolean check) {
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

    String labelFor(byte i) {
        // Values above 9 share one label, so labels run from messages[50] for 1 to messages[59]
        // for 10 and up; 0 reaches messages[49].
        if (i > 9) i = 10;
        return messages[50 + i - 1];
    }
}
