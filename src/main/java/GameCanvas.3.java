import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
    private static int counter3 = 0;
    public static Image ballImage;
    public static Image bannerImage;
    public static Image coverImage;

    public static Actor opponentBoard;
    public static Actor headerSprite;
    static int bestScore;

    public byte[][] board;
    int groupIndex;
    int[] cardIndexes;
    byte[] grid;
    byte depth;
    byte fixedIndex;

    String[] labels;

    int originX;
    int originY;

    int boxWidth;
    boolean ready;

    static final short[] powersOfTwo = new short[] { 1, 2, 4, 8,
            16, 32, 64, 128, 256 };
    
    static Graphics screenGraphics2 = null;

    static final byte[] dealt = new byte[48];
    static byte[] buffer = new byte[10];
    private static final byte keyBlockB[] = new byte[48];
    void drawBoard() {
        // entries equal to cardIndexes[0] blink
        for(int i = 0; i < 8/(groupIndex+1); ++i) {
            // Cards equal to cardIndexes[0] are skipped while boxWidth % 10 is 5 to 9, so they
            // blink with a period of 10.
            if(grid[16*groupIndex + i] != cardIndexes[0] || boxWidth % 10 < 5) {
                drawCard(screenGraphics2, originX + 15+groupIndex*20, originY + 8*(groupIndex+1) +i*(16+16*groupIndex), dealt[32*groupIndex+grid[16*groupIndex+i]], true);
            }
            // The right-hand half starts 8/(groupIndex+1) entries after the left-hand half in
            // grid.
            if(grid[16*groupIndex + i+8/(groupIndex+1)] != cardIndexes[0] || boxWidth % 10 < 5) {
                drawCard(screenGraphics2, originX + 250-15-groupIndex*20-13, originY + 8*(groupIndex+1) +i*(16+16*groupIndex), dealt[32*groupIndex+grid[16*groupIndex+i+8/(groupIndex+1)]], true);
            }
            resetClip(screenGraphics2);
            screenGraphics2.setColor(66, 113, 148);
            headerSprite.setFrame(0+3*groupIndex, 0);
            (headerSprite.opponentBoard).paint(screenGraphics2, originX+108+18, 200-60, false, false, headerSprite.frameIndex, 0);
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

    void drawFrame(int xGrid, int yGrid, int wGrid, int hGrid) {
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
                        slot = wrapIndex(slot, 32);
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
                        slot = wrapIndex(slot, 16);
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
}
