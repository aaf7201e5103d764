import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: menus, team selection, tournament screens and match flow
class GameCanvas extends FullCanvas implements Runnable {
    public static GameCanvas instance;
    static int sharedCounter;
    public static boolean dirty = false;
    static Graphics graphics;
    public static int state = 109;
    int menuIndex;
    int lineupMode;
    int groupIndex;
    int durationIndex;
    int matchDay;
    int sideChoice;
    int optionTwo;
    int bonus;
    static int soundSetting = 0;
    int frameValue;
    static int extraOption = 0;
    public static boolean inGame = false;
    int cursor;
    int[] cardIndexes;
    int slotA;
    int slotB;
    public static int cursorRow = 0;
    public static int cursorCol = 0;
    int pairIndex;
    int highlightIndex;
    String[] groupLabels;
    int originX;
    int scrollSpeed;
    static final short[] powersOfTwo = {1, 2, 4, 8, 16, 32, 64, 128, 256};
    int matchCount;
    int leftEdge;
    int creditsY;
    int rowY;
    int itemCount;
    int pageOffset;
    int pickStage;
    int frameCount;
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
    int auxCounter;
    static short[] records = new short[4];
    static byte[] buffer = new byte[10];
    byte[][] cells;
    byte[] grid;
    byte fixedIndex;
    byte opponentIndex;
    byte pageIndex;
    byte playerGroup;
    byte resultCode;
    boolean eliminated;
    byte depth;
    byte roundSize;
    int waitCounter;
    byte[] schedule;
    byte[] offsets;
    public static int frameCounter2 = 0;
    public static Image imgBall;
    public static Image bannerImage;
    public int durationMinutes;
    boolean extraTime;
    public boolean finished;
    int baseDuration;
    public int difficultyLevel;
    static String[] messages;
    static Image backImage = null;
    static Image frameB = null;
    static Graphics offscreenGraphics = null;
    static int visibleRows = 0;
    static boolean sliding = false;
    static int slideStart = 0;
    static boolean slideLeft = false;
    public static int[] sinTable = {-2048, -1448, 0, 1448, 2048, 1448, 0, -1448};
    int stepCount;
    int auxOffset;
    public byte[][] board;
    private static int internalCounter = 0;
    public static int[][][] ratings = new int[2][11][10];
    public static int sharedIndex = 0;
    public static int lastValue = 0;
    static final byte[] cardIndex = new byte[38];
    static final byte[] dealt = new byte[48];
    static String teamName;
    public static Random random = new Random();
    private static int seed;
    public Competitor[] teams;
    public long gameClock;
    public static short[] mapData = new short[484];
    boolean active;
    public static Actor leftSprite;
    public static Actor markerActor;
    public static Fighter[] leftBars = new Fighter[11];
    public static Fighter[] opponentSlots = new Fighter[11];
    public static Actor ball;
    public static Actor headerSprite;
    public static Actor footerSprite;
    public static int cameraX;
    public static int cameraY;
    static Fighter previewFighter;
    static Image[] images;
    static boolean extendedMenu = false;
    public static boolean newRecord = false;

    /**
     * Runs one frame of the current screen: samples input, plays the matching key sound, then
     * draws and handles keys for the branch selected by state. Every branch that changes screens
     * returns through break, so a screen change takes effect on the next call.
     */
    public void updateScreen() {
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
        if (!upPressed && !downPressed && !leftPressed && !rightPressed || state == 219 || state == 129) {
            if (xPressed && state != 219 && state != 129) {
                playSound(8);
            } else if (softKeyPressed && state != 219 && state != 129 && state != 169 && state != 8) {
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
        switch (state) {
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
                        offscreenGraphics = backImage.getGraphics();
                        renderTeamPage(0);
                        if (itemCount > 24) {
                            frameB = Image.createImage(136, 45);
                            offscreenGraphics = frameB.getGraphics();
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
                        Match.reset();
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
                        changeState(22);
                    }
                    loadTeamData(0, slotA);
                    loadTeamData(1, slotB);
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
                    Match.reset();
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
                    baseDuration = durationIndex < 2 ? 3 + durationIndex * 3 : 10;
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
                        instance.extraTime = sideChoice == 0;
                        instance.difficultyLevel = bonus;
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
                            roundSize = (byte) (16 / (1 + groupIndex));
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
                            durationIndex = wrap(durationIndex + n15, 3);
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
                            drawText(graphics, Fighter.playerNames[0][n15], x + w / 2, y + 2 + n15 * 9, true);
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
                        drawText(graphics, Fighter.playerNames[0][highlightIndex], 59, 131, true);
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
                        palette = Match.keeperPalette;
                    } else {
                        palette = previewFighter.stats[5];
                    }
                    previewFighter.sprite.drawFrame(graphics, 20, 136, previewFighter.flips[0],
                            previewFighter.flips[1], previewFighter.frameIndex, palette);
                    if (xPressed | softKeyPressed) {
                        if (!inGame) {
                            changeState(22);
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
                            Match.reset();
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
                    screenGroup = state % 10;
                    if (screenGroup < 9) {
                        drawTitle(59, messages[68 + screenGroup]);
                        resetClip(graphics);
                    } else {
                        drawTitle(59, "");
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
                        resetTournament();
                        resetDeck();
                        break;
                    }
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
                    resetScores();
                    creditsY = 130;
                    break;
                }
                if (backPressed) {
                    setState(4);
                }
                break;
            case 7:
                if (imgBall == null) {
                    imgBall = images[3];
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
                matchCount = 0;
                drawBox(20, 75, 136, 100);
                // The fixture list ends at the first slot whose home index is -1, with at most 16
                // matches of 4 bytes each: home, away, and two scores.
                while (matchCount < 16 && schedule[matchCount * 4] != -1) {
                    matchCount++;
                }
                rowY = creditsY;
                // scrolling list of fixtures
                for (int group = 0; group < matchCount && frameCount >= 4; group++) {
                    // During the group stage a header is drawn before every second fixture.
                    // imgBall is clipped to a 5x6 window so that it shows one 6-pixel strip per
                    // group.
                    if (group % 2 == 0 && depth <= 2) {
                        rowY += 36;
                        if (rowY + 3 > 100 && rowY + 3 < 160) {
                            drawText(graphics, messages[184], 67, rowY + 3, false);
                            graphics.setClip(103, rowY + 3, 5, 6);
                            graphics.drawImage(imgBall, 103, rowY - 6 * (10 + group / 2) + 3, 0);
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
                        drawText(graphics, groupLabels[dealt[32 * groupIndex + schedule[group * 4]]], 60, rowY + 3, false);
                        drawText(graphics, groupLabels[dealt[32 * groupIndex + schedule[group * 4 + 1]]], 103, rowY + 3, false);
                    }
                }
                creditsY--;
                // The list scrolls up one pixel per frame and restarts at 130 once its end has
                // passed y = 100.
                if (creditsY + matchCount * 4 * 18 / 2 < 100) {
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
                                    playSample();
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
                            Fighter.deluxeFlag = extraOption == 1;
                            // extraOption only toggles between 0 and 1 here, so fullFlag is set
                            // from this screen only if extraOption already held 2.
                            Fighter.fullFlag = extraOption == 2;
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
                            changeState(22);
                        }
                    } else {
                        finished = true;
                        setState(4);
                    }
                    durationMinutes = baseDuration;
                }
                break;
            case 27:
                if (imgBall == null) {
                    imgBall = images[3];
                }
                if (redraw) {
                    drawBanner(graphics, messages[87], 51, 104, 169, -1, true);
                    redraw = false;
                }
                prepareFrame();
                setTimer(29);
                matchCount = 0;
                drawBox(20, 75, 136, 100);
                while (matchCount < 16 && schedule[matchCount * 4] != -1) {
                    matchCount++;
                }
                rowY = creditsY;
                // scrolling list of results
                for (int group = 0; group < matchCount && frameCount >= 4; group++) {
                    // Group headers stay visible up to depth 3 here, one round longer than in the
                    // fixture list.
                    if (group % 2 == 0 && depth <= 3) {
                        rowY += 36;
                        if (rowY + 3 > 100 && rowY + 3 < 160) {
                            drawText(graphics, messages[184], 67, rowY + 3, false);
                            graphics.setClip(103, rowY + 3, 5, 6);
                            graphics.drawImage(imgBall, 103, rowY - 6 * (10 + group / 2) + 3, 0);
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
                        drawText(graphics, groupLabels[dealt[32 * groupIndex + schedule[group * 4]]], 58, rowY + 3, false);
                        drawText(graphics, groupLabels[dealt[32 * groupIndex + schedule[group * 4 + 1]]], 105, rowY + 3, false);
                        drawText(graphics, "" + schedule[group * 4 + 2], 81, rowY + 3, false);
                        drawText(graphics, "" + schedule[group * 4 + 3], 94, rowY + 3, false);
                    }
                }
                creditsY--;
                if (creditsY + matchCount * 4 * 18 / 2 < 100) {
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
                    changeState(30);
                    inGame = false;
                    break;
                }
                if (xPressed | softKeyPressed) {
                    switch (menuIndex) {
                        case 0:
                            changeState(30);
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
                        drawSpaced(s, leftEdge, 70, false, 0);
                    }
                    leftEdge -= 2;
                    if (leftEdge + s.length() * 17 < 0) {
                        leftEdge = 176;
                    }
                    if (depth == 3) {
                        drawSmallText(messages[180], 88, 120, 1, 255, 255, 0);
                    } else if (depth == 7) {
                        drawSmallText(messages[180], 88, 160, 1, 255, 255, 0);
                    }
                    // The banner screen waits for a key, or for the scrolling text to pass the
                    // left edge.
                    if (!xPressed && !softKeyPressed && !backPressed && leftEdge + s.length() * 17 >= 2) {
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
                        Match.reset();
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
                    extraTime = true;
                } else {
                    extraTime = false;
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
                    if (eliminated || resultCode == 1) {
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
                Match.reset();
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
                    drawSpaced(s, leftEdge, 40, false, 0);
                    leftEdge -= 2;
                    if (leftEdge + s.length() * 17 < 0) {
                        leftEdge = 176;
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
                    if (!rightPressed && !xPressed && leftEdge + messages[11 + groupIndex].length() * 17 >= 2) {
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
                        stopMatch();
                        clearProgress();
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
                drawLoading();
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
                    if (!GameFlags.isContinueOpen) {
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
}
