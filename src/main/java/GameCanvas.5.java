import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class GameCanvas extends FullCanvas implements Runnable
{

    public static GameCanvas instance;
    
    static int counter;
    
    public static boolean dirty = false;
    
    static Graphics screenGraphics2;
    
    int lineupMode;

    int groupIndex;

    int difficulty;

    int matchDay;

    static int savedTeam = 0;

    static int extraOption = 0;

    int selectedIndex;

    int[] cardIndexes;

    String[] labels;

    int boxWidth;

    boolean isActive;

    boolean ready;

    int leftEdge;

    int rightEdge;

    int middleX;

    int[] digitX;

    static Image[] barImages = new Image[2];

    static short[] records = new short[4];

    static RecordStore store = null;

    static byte[] buffer = new byte[10];

    static byte[] fullRecord = new byte[326];

    static byte[] partialRecord = new byte[198];

    byte[][] cells;

    byte[] grid;

    byte fixedIndex;

    boolean matchOver;

    byte resultCode;

    boolean isFinished;

    byte depth;

    byte cornerIndex;

    byte[] dealt;

    int matchCount;

    byte[] offsets;

    long lastFrameMillis;

    public static int frameCounter2 = 0;

    public static Image headerImage;

    public static Image digitSheet;

    public static Image bigFont;

    public static Image iconImage;

    public static Image ballImage;

    public static Image bannerImage;

    public static Image splashImage;

    public static Image arrowImage;

    public static Image digitImage;

    public static int cornerTick = 0;

    public static int celebrateTick = 0;

    public static int[] clockDigits = new int[5];

    public int durationMinutes;

    boolean timeUp;

    boolean deluxe;

    public boolean extraTime;

    public boolean finished;

    int baseDuration;

    public int endTick;

    public int limitOption;

    
    static int bestScore;

    static String[] messages;

    static byte[] scratch;

    static Image backImage = null;

    public static int[] sinTable = new int[]{
        -2048, -1448, 0, 1448,
        2048, 1448, 0, -1448
    };

    int cursorIndex;

    static boolean debugFlag = false;

    public static int count = 0;

    static final byte[] selections = new byte[48];

    public static Random random = new Random();

    public Competitor[] teams;

    public long gameClock;

    public static byte state;

    static boolean inPlay = false;

    public static short[] cellMap = new short[484];

    public static Fighter[] leftBars = new Fighter[11];

    public static Fighter[] opponentSlots = new Fighter[11];

    public static Actor ball;

    public static Fighter homeSlot;

    public static Fighter awaySlot;

    static byte[] tempBuf;

    static Image[] images;

    /**
     * Colours are set, then replaced with no drawing in between; only the final colour before each
     * fill or line takes effect.
     */
    void drawStandings()
    {
        clearScreen(screenGraphics2);
        screenGraphics2.setColor(66, 113, 148);
        screenGraphics2.fillRect(0, 73, 176, 20);
        screenGraphics2.fillRect(20, 105, 136, 80);
        clearScreen(screenGraphics2);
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

        clearScreen(screenGraphics2);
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
                clearScreen(screenGraphics2);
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
        // A score of exactly 9 is one digit but takes the wide layout, because the check is < 9
        // while the drawing branch below checks > 9.
        if (instance.teams[0].score < 9)
        {
            middleX = digitX[0] + 8;
        }
        else
        {
            middleX = digitX[0] + 16;
        }

        digitX[1] = middleX + 8;
        if (instance.teams[1].score < 9)
        {
            rightEdge = digitX[1] + 8;
        }
        else
        {
            rightEdge = digitX[1] + 16;
        }

        if (lineupMode == 0)
        {
            drawCardSlot(graphics, leftEdge, 4, cardIndexes[0], false);
            drawCardSlot(graphics, rightEdge, 4, cardIndexes[1], false);
        }
        else
        {
            drawCardSlot(graphics, leftEdge, 4, selections[groupIndex * 32 + cardIndexes[0]], false);
            drawCardSlot(graphics, rightEdge, 4, selections[groupIndex * 32 + cardIndexes[1]], false);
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
                GameCanvas.buffer[0] = (byte) savedTeam;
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
                    savedTeam = buffer[0];
                    extraOption = buffer[1];

                    for (int i = 0; i < 4; ++i)
                    {
                        GameCanvas.records[i] = GameCanvas.getShort(GameCanvas.buffer, 2 + i * 2);
                    }

                    savedTeam = savedTeam;
                }

                // Only values 1 and 2 switch a mode on; any other option value leaves both modes
                // off.
                Fighter.hardMode = extraOption == 1;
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
        System.arraycopy(dealt, 0, fullRecord, 226, 64);
        GameCanvas.fullRecord[290] = (byte) difficulty;
        GameCanvas.fullRecord[291] = (byte) matchDay;

        for (int i = 0; i < 32; ++i)
        {
            GameCanvas.fullRecord[292 + i] = (byte) GameCanvas.selections[i];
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
        System.arraycopy(fullRecord, 226, dealt, 0, 64);
        difficulty = fullRecord[290];
        matchDay = fullRecord[291];

        for (int i = 0; i < 32; ++i)
        {
            GameCanvas.selections[i] = GameCanvas.fullRecord[292 + i];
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
        System.arraycopy(dealt, 0, partialRecord, 114, 64);
        GameCanvas.partialRecord[178] = (byte) difficulty;
        GameCanvas.partialRecord[179] = (byte) matchDay;

        for (int i = 0; i < 16; ++i)
        {
            // Selections 32..47 belong to this mode; 0..31 go to the full record, so both saves
            // can share one array.
            GameCanvas.partialRecord[180 + i] = (byte) GameCanvas.selections[32 + i];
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
        System.arraycopy(partialRecord, 114, dealt, 0, 64);
        difficulty = partialRecord[178];
        matchDay = partialRecord[179];

        for (int i = 0; i < 16; ++i)
        {
            GameCanvas.selections[32 + i] = GameCanvas.partialRecord[180 + i];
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
            dealt[matchCount * 4] = (byte) slotA;
            dealt[matchCount * 4 + 1] = (byte) slotB;
            dealt[matchCount * 4 + 2] = teams[0].score;
            dealt[matchCount * 4 + 3] = teams[1].score;
            ++matchCount;
            return resultCode;
        }
        else if (slotB == fixedIndex)
        {
            dealt[matchCount * 4 + 1] = (byte) slotB;
            dealt[matchCount * 4] = (byte) slotA;
            dealt[matchCount * 4 + 3] = teams[0].score;
            dealt[matchCount * 4 + 2] = teams[1].score;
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
                dealt[matchCount * 4] = (byte) slotA;
                dealt[matchCount * 4 + 1] = (byte) slotB;
                dealt[matchCount * 4 + 2] = (byte) strongGoals;
                dealt[matchCount * 4 + 3] = (byte) weakGoals;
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
                dealt[matchCount * 4] = (byte) slotA;
                dealt[matchCount * 4 + 1] = (byte) slotB;
                dealt[matchCount * 4 + 2] = (byte) weakGoals;
                dealt[matchCount * 4 + 3] = (byte) strongGoals;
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
            dealt[i] = -1;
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
            dealt[i] = -1;
        }

        if (depth < 3)
        {
            for (int i = 0; i < cornerIndex / 2; ++i)
            {
                dealt[matchCount * 4] = (byte) (i * 4);
                dealt[matchCount * 4 + 1] = (byte) (i * 4 + depth + 1);
                ++matchCount;
                dealt[matchCount * 4] = (byte) (i * 4 + (4 - depth) / 2);
                dealt[matchCount * 4 + 1] = (byte) (i * 4 + 3 - depth / 2);
                ++matchCount;
            }
        }
        else if (depth < 7)
        {
            for (int i = 0; i < intPower(2, 6 - depth); ++i)
            {
                dealt[matchCount * 4] = grid[offsets[depth - 3] + i * 2];
                dealt[matchCount * 4 + 1] = grid[offsets[depth - 3] + i * 2 + 1];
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

    void loadImages()
    {
        headerImage = images[1];
        digitSheet = images[2];
        ballImage = images[3];
        bigFont = images[6];
        iconImage = images[7];
        arrowImage = images[8];
        digitImage = images[9];
        bannerImage = SpriteSet.loadImage("menu_title.png");
        splashImage = SpriteSet.loadImage("splash.png");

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
        boolean ballIdle = Actor.current == null && Actor.phase != 2 && ball.getState() == 0 && (ball.posX < 51200 || ball.posX > 51200) && (ball.posY > 38400 || ball.posY < 227840);
        // The whistle waits for the current action to finish or the ball to be idle, unless dirty
        // forces it.
        if (!inPlay && timeUp && state == 4 && (actionDone || ballIdle || dirty))
        {
            if (finished)
            {
                showScreen(11);
            }
            else
            {
                showScreen(10);
            }

            instance.gameClock = 0L;
            // End of a period that continues: play goes on with the next half or period instead of
            // ending the match.
            if (finished)
            {
                matchOver = false;
                instance.finished = false;
            }
            else if (!deluxe)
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
            leftBars[i].isActive = false;
            opponentSlots[i].isActive = false;
        }

        finished = false;
        // The clock starts 10 seconds past the full duration, so it is already beyond endTick.
        gameClock = durationMinutes * 60000 + 10000;
    }
}
