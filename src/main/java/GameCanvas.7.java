import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
    static Graphics screenGraphics2;
    int lineupMode;
    int groupIndex;
    final byte[] colours;
    int[] cardIndexes;
    String[] labels;
    int slideX;
    int creditsY;
    int rowY;
    boolean ready;
    public static Image bannerImage;
    public static Image digitImage;
    public static int lineupTick = 0;
    public static int introTick = 0;
    public static int messageTick = 0;
    public static int resultTick = 0;
    public static int finalTick = 0;
    public boolean extraTime;
    public boolean finished;
    static String[] messages;
    int[] tileX;
    boolean retakeFlag;
    String message;
    private static int count = 0;
    public static int[][][] ratings = new int[2][11][10];
    public static int frameCounter = 0;
    static final byte[] dealt = new byte[48];
    public static Random random = new Random();
    public int delay;
    public Competitor[] teams;
    public static byte state;
    public static byte eventType = 0;
    boolean resultKnown;
    static Image[] images;

    void drawCards() {
        drawBackground(screenGraphics2);
        screenGraphics2.setColor(68, 138, 206);
        screenGraphics2.fillRect(0, 60, 176, 23);
        if (lineupMode == 0) {
            drawSpaced(labels[cardIndexes[0]], 10, 63, false, 0);
            drawSpaced(labels[cardIndexes[1]], 120, 63, false, 0);
            drawCard(screenGraphics2, 65, 65, cardIndexes[0], true);
            drawCard(screenGraphics2, 100, 65, cardIndexes[1], true);
        } else if (lineupMode == 1) {
            // Cards are picked from the dealt table of the current group
            drawSpaced(labels[dealt[groupIndex * 32 + cardIndexes[0]]], 10, 63, false, 0);
            drawSpaced(labels[dealt[groupIndex * 32 + cardIndexes[1]]], 120, 63, false, 0);
            drawCard(screenGraphics2, 65, 65, dealt[groupIndex * 32 + cardIndexes[0]], true);
            drawCard(screenGraphics2, 100, 65, dealt[groupIndex * 32 + cardIndexes[1]], true);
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
                if (state == 11 && finalTick == 51 && teams[0].controller == 0 && teams[0].goals > teams[1].goals) {
                    playSound(14);
                }
                // Tick 1 is the first frame of the result screen, so the ticker restarts from the
                // right edge with a fresh message.
                if (resultTick == 1 || finalTick == 1) {
                    slideX = 176;
                    message = composeMessage(false);
                }
                // Pressing key 256 skips the wait. Both ticks are pinned to 51 so the test stays
                // true on later frames and the sound check above fires at finalTick 51.
                if (resultTick > 50 && state == 1 || finalTick > 50 && state == 11 || isKeyDown(256)) {
                    resultTick = 51;
                    finalTick = 51;
                    drawCards();
                    drawBackground(g);
                    g.setColor(255, 255, 255);
                    g.fillRect(85, 70, 8, 3);
                    g.setColor(16, 69, 115);
                    g.fillRect(0, 83, 176, 32);
                    // Score digits: one digit centred, or two digits side by side
                    for (int i = 0; i < 2; i++) {
                        if (teams[i].goals < 10) {
                            g.setClip(40 + i * 80, 88, 20, 23);
                            // digitImage is a vertical strip of 23-pixel glyphs: shifting it up by
                            // goals*23 and clipping to a 20x23 box shows one digit, e.g. 3 goals
                            // draws at y 88-69=19.
                            g.drawImage(digitImage, 40 + i * 80, 88 - teams[i].goals * 23, 0);
                        } else {
                            // Two digits need a 41-pixel clip: the tens glyph sits at the left
                            // edge and the units glyph 21 pixels to its right.
                            g.setClip(20 + i * 90, 88, 41, 23);
                            g.drawImage(digitImage, 20 + i * 90, 88 - teams[i].goals / 10 * 23, 0);
                            g.drawImage(digitImage, 41 + i * 90, 88 - teams[i].goals % 10 * 23, 0);
                        }
                    }
                    if (!GameFlags.isR) {
                        drawTicker(115, message + "   " + messages[75]);
                    } else {
                        drawTicker(115, message + "   " + messages[79]);
                    }
                }
                break;
            case 32:
                if (delay > 5 && delay < 30) {
                    drawBackground(g);
                    g.setColor(68, 138, 206);
                    g.fillRect(0, 60, 176, 23);
                    if (resultKnown) {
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
                if (lineupTick == 150) {
                    creditsY = 115;
                    slideX = 176;
                }
                // Rows are 7 pixels apart and drawn only inside the 83..115 band. Eleven rows span
                // 77 pixels, so once creditsY+77 falls above 83 the whole list has scrolled out
                // and restarts at 115.
                if (lineupTick > 150) {
                    g.setColor(16, 69, 115);
                    g.fillRect(0, 83, 176, 32);
                    // Scrolling line-up: player names with their positions
                    rowY = creditsY;
                    for (int i = 0; i < 11; i++) {
                        if (rowY < 115 && rowY > 83) {
                            for (int side = 0; side < 2; side++) {
                                drawText(g, TeamData.playerNames[side][i], 10 + side * 85, rowY, false);
                                // Index 0 is always labelled GK; other players take their position
                                // from rating slot 8.
                                if (i == 0) {
                                    drawText(g, "GK", 75 + side * 85, rowY, false);
                                } else {
                                    drawText(g, positionName((byte) ratings[side][i][8]), 75 + side * 85, rowY, false);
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
                    if (!GameFlags.isR) {
                        drawTicker(115, messages[91]);
                    } else {
                        drawTicker(115, messages[92]);
                    }
                }
                drawCards();
                drawBackground(g);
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
                        message = composeMessage(true);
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
                        if (bannerImage == null) {
                            bannerImage = images[8];
                        }
                        for (int i = 0; i < 5; i++) {
                            g.setClip(tileX[i] - 5, 89, 30, 30);
                            // The banner is a vertical strip of 30-pixel tiles; tile i shows band
                            // i by shifting the image up i*30 under its own clip.
                            g.drawImage(bannerImage, tileX[i] - 5, 89 - i * 30, 0);
                        }
                        break;
                    }
                    drawCards();
                    drawBackground(g);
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
                            if (teams[side].goals < 10) {
                                g.setClip(40 + side * 80, 88, 20, 23);
                                g.drawImage(digitImage, 40 + side * 80, 88 - teams[side].goals * 23, 0);
                            } else {
                                g.setClip(20 + side * 90, 88, 41, 23);
                                g.drawImage(digitImage, 20 + side * 90, 88 - teams[side].goals / 10 * 23, 0);
                                g.drawImage(digitImage, 41 + side * 90, 88 - teams[side].goals % 10 * 23, 0);
                            }
                        }
                    }
                    drawTicker(115, message);
                    break;
                }
            case 35:
                if (messageTick > 5 && messageTick < 40) {
                    drawBackground(g);
                    g.setColor(68, 138, 206);
                    g.fillRect(0, 60, 176, 23);
                    if (eventType == 7) {
                        drawSpaced(messages[1], 88, 63, true, 2);
                        break;
                    }
                    if (eventType == 6) {
                        drawSpaced(messages[3], 88, 63, true, 2);
                        break;
                    }
                    if (eventType == 8) {
                        drawSpaced(messages[2], 88, 63, true, 2);
                        break;
                    }
                    if (eventType != 9 && eventType != 10) {
                        break;
                    }
                    // For penalty events, ticks 6..19 show the set-up text, 20..25 show nothing,
                    // and 26..39 show the outcome.
                    if (messageTick < 20) {
                        if (retakeFlag) {
                            drawSpaced(messages[8], 88, 63, true, 2);
                            break;
                        }
                        drawSpaced(messages[6], 88, 63, true, 2);
                        break;
                    }
                    if (messageTick > 25) {
                        if (eventType == 9) {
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
                    drawBackground(g);
                    g.setColor(255, 255, 255);
                    g.fillRect(85, 70, 8, 3);
                    g.setColor(16, 69, 115);
                    g.fillRect(0, 83, 176, 32);
                    // Penalty shoot-out: five result marks per side
                    int taken0 = teams[0].penaltiesTaken;
                    int taken1 = teams[1].penaltiesTaken;
                    // When both sides have taken the fifth kick of a round and the delay has
                    // reached 50, the row is cleared for the next round of five.
                    int resetRow = taken0 % 5 == 4 && taken1 % 5 == 4 && delay >= 50 ? 1 : 0;
                    for (int slot = 0; slot < 5; slot++) {
                        // Slots up to taken0 % 5 show the stored result; later slots show blank
                        // mark 10. A count of -1 gives -1 % 5 == -1, so no slot is filled.
                        if (slot <= taken0 % 5 && resetRow == 0) {
                            drawPenaltyMark(25 + slot * 10, 90, teams[0].penaltyResults[slot]);
                        } else {
                            drawPenaltyMark(25 + slot * 10, 90, 10);
                        }
                        // Side 1's marks are hidden when side 0 has just started a new round (0)
                        // while side 1 is still on the fourth slot of the previous one.
                        if (slot <= taken1 % 5 && resetRow == 0 && (taken0 % 5 != 0 || taken1 % 5 != 4)) {
                            drawPenaltyMark(97 + slot * 10, 90, teams[1].penaltyResults[slot]);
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
                                drawPenaltyMark(97 + taken1 % 5 * 10, 90, 2 + teams[1].penaltyResults[taken1 % 5]);
                            } else {
                                drawPenaltyMark(25 + (taken0 + 1) % 5 * 10, 90, 4);
                            }
                        } else if (taken0 > taken1 || taken0 % 5 == 0 && taken1 % 5 == 4) {
                            if (delay < 50) {
                                drawPenaltyMark(25 + taken0 % 5 * 10, 90, 2 + teams[0].penaltyResults[taken0 % 5]);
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
}
