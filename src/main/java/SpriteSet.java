/*
 * Loads sprite animation data and draws its frames in one of two ways: by clipping the screen and
 * drawing rectangles cut from a cached sheet image, or by decoding palette-indexed, run-length
 * pixels into a shared 16-bit buffer that is drawn as ARGB 4444. readFrameTable must run first,
 * because it picks the mode from the kind code: 197 and 198 load a resource file through loadData,
 * and any other kind reads rectangles and part lists from the stream. Animation strips map each
 * position to a frame number and a duration. setPalette, setPaletteFull and layoutSquads compose
 * the static colorTable, which drawPaletteFrame indexes by slot. The decode cursor, frame geometry
 * and pixel buffers are static, so they are shared by every instance.
 */
import java.io.DataInputStream;

import com.nokia.mid.ui.DirectGraphics;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSet {
    /**
     * Indexed by kind minus 0xC0, so kind 0xC3 uses slot 3.
     */
    static Image[] imageCache = new Image[16];
    int kind = -1;
    int imageIndex = -1;
    boolean fromResource = false;
    /**
     * Four shorts per rectangle: x and y as unsigned 16-bit values, then width and height as
     * unsigned bytes, all in sheet coordinates.
     */
    short[] frameRects;
    /**
     * Each frame holds groups of four shorts: a rectangle index into frameRects, flip bits (bit 0
     * horizontal, bit 1 vertical), an x offset and a y offset.
     */
    short[][] frameParts;
    /**
     * Each strip holds two bytes per position. The first byte plus the low bit of the second form
     * a 9-bit frame number, and the second byte's upper seven bits hold the duration.
     */
    byte[][] stripData;
    byte[] stripCounts;
    /**
     * Shared scratch of 1024 pixels, so a palette frame fits only if width times height is at most
     * 1024, for example 32x32.
     */
    static short[] drawBuffer;
    /**
     * Copied over drawBuffer before each decode, so pixels that get no colour take its values.
     */
    static short[] blankBuffer;
    byte[] rleData;
    /**
     * Start of each frame's run-length bytes within rleData, read from the resource.
     */
    int[] rleOffsets;
    /**
     * Only for kind 198: the start of each frame within decodedIndices, a running sum of width
     * times height.
     */
    int[] decodedOffsets;
    short[][] palettes;
    /**
     * For each palette and colour, (255 >> rleShift) + 1 copies of that colour.
     */
    short[][][] expandedPalettes;
    long version;
    int rleSize;
    /**
     * The low rleShift bits of a run byte give the colour index and the upper bits give the run
     * length minus one. With rleShift 5, the mask is 31 and byte 0x65 gives a run of 4 in colour
     * 5.
     */
    int rleShift;
    int rleMask;
    int frameCount;
    /**
     * Four bytes per frame: unsigned width, unsigned height, signed x offset and signed y offset.
     */
    byte[] frameInfo;
    int frameTotal;
    static int frameW;
    static int frameH;
    static int offsetX;
    static int offsetY;
    byte[] decodedIndices;
    int decodedLength = 0;
    /**
     * Eighteen slots of 32 ARGB 4444 colours, built from palettes. An entry of 0 is skipped when
     * drawing, so it acts as transparent.
     */
    static short[][] colorTable = new short[18][32];
    /**
     * Static decode state, shared by all instances and rewritten on each drawPaletteFrame call.
     */
    static int cursor;
    static int pixelCount;
    static int runLength;
    static int pixelPos;
    static int rleByte;
    static short colour;
    /**
     * Colour slots assigned by layoutSquads.
     */
    public static byte homeKeeperSlot;
    public static byte awayKeeperSlot;
    public static byte squadSlotCount;

    /**
     * The shared buffers are allocated only on the first construction; later instances reuse them.
     */
    public SpriteSet() {
        if (drawBuffer == null) {
            drawBuffer = new short[1024];
            blankBuffer = new short[1024];
        }
    }

    /**
     * Clearing a slot makes the next readFrameTable for that kind fetch the image again through
     * getNamedImage.
     */
    public static void clearImageCache() {
        for (int i = 0; i < imageCache.length; i++) {
            imageCache[i] = null;
        }
    }

    /**
     * Returns the number of stream bytes consumed. For kinds 197 and 198 this counts only the kind
     * and strip data, because their frames come from a resource file. Kind 198 also registers this
     * instance as GameCanvas.playerSprite, which layoutSquads later needs.
     */
    public int readFrameTable(DataInputStream in) throws Exception {
        int bytesRead = 0;
        kind = in.readUnsignedShort();
        bytesRead += 2;
        imageIndex = kind - 0xC0;
        // Kinds 197 and 198 draw from palettes rather than a sheet, so they get no cached image.
        if (null == imageCache[imageIndex] && kind != 198 && kind != 197) {
            imageCache[imageIndex] = getNamedImage(kind);
        }
        if (kind == 198) {
            fromResource = true;
            loadData("/player.gli");
            GameCanvas.playerSprite = this;
        } else if (kind != 197) {
            int rectCount = in.readUnsignedShort();
            bytesRead += 2;
            frameRects = new short[rectCount * 4];
            for (int i = 0; i < rectCount; i++) {
                frameRects[4 * i] = (short) in.readUnsignedShort();
                bytesRead += 2;
                frameRects[4 * i + 1] = (short) in.readUnsignedShort();
                bytesRead += 2;
                frameRects[4 * i + 2] = (short) in.readUnsignedByte();
                bytesRead++;
                frameRects[4 * i + 3] = (short) in.readUnsignedByte();
                bytesRead++;
            }
            int partCount = in.readUnsignedShort();
            bytesRead += 2;
            frameParts = new short[partCount][];
            for (int i = 0; i < partCount; i++) {
                // Both header bytes are read only to advance the stream, but they still count
                // toward the returned total.
                int headerA = in.readUnsignedByte() & 0xFF;
                bytesRead++;
                int headerB = in.readUnsignedByte() & 0xFF;
                bytesRead++;
                int pairCount = in.readUnsignedByte() & 0xFF;
                bytesRead++;
                frameParts[i] = new short[pairCount * 4];
                // Each part has pairCount*4 shorts of two bytes each; for example, pairCount 2
                // gives 8 shorts from 16 bytes, decoded at offsets 0, 2, 4 and so on.
                byte[] partBytes = new byte[pairCount * 4 * 2];
                in.readFully(partBytes, 0, partBytes.length);
                bytesRead += partBytes.length;
                for (int j = 0; j < frameParts[i].length; j++) {
                    frameParts[i][j] = GameCanvas.readShort(partBytes, j << 1);
                }
            }
        } else {
            fromResource = true;
            loadData("/goalkeeper.gli");
        }
        int stripCount = in.readUnsignedShort();
        bytesRead += 2;
        stripCounts = new byte[stripCount];
        stripData = new byte[stripCount][];
        for (int i = 0; i < stripCount; i++) {
            // The leading byte of each strip is discarded, but it still counts toward the returned
            // total.
            in.readUnsignedByte();
            bytesRead++;
            int stripLength = in.readUnsignedByte();
            bytesRead++;
            stripCounts[i] = (byte) stripLength;
            stripData[i] = new byte[stripLength * 2];
            in.readFully(stripData[i], 0, stripLength * 2);
            bytesRead += stripLength * 2;
        }
        return bytesRead;
    }

    /**
     * Returns -1 for an out-of-range strip or position. Second byte 0x07 gives a duration of 3.
     */
    public int getStripDuration(int strip, int pos) {
        if (strip < 0 || strip >= stripCounts.length) {
            return -1;
        }
        if (pos < 0 || pos >= (stripCounts[strip] & 0xFF)) {
            return -1;
        }
        return (stripData[strip][(pos << 1) + 1] & 0xFF) >> 1;
    }

    /**
     * Returns -1 out of range. Bytes 0x12 and 0x07 give frame 18 + (1 << 8) = 274.
     */
    public int getStripFrame(int strip, int pos) {
        if (strip < 0 || strip >= stripCounts.length) {
            return -1;
        }
        if (pos < 0 || pos >= (stripCounts[strip] & 0xFF)) {
            return -1;
        }
        return (stripData[strip][pos << 1] & 0xFF)
                + ((stripData[strip][(pos << 1) + 1] & 1) << 8);
    }

    /**
     * fromResource is set by readFrameTable for kinds 197 and 198.
     */
    public void drawFrame(Graphics graphics, int x, int y, boolean flipX, boolean flipY,
                          int frame, int paletteIndex) {
        if (fromResource) {
            drawPaletteFrame(graphics, x, y, flipX, flipY, frame, paletteIndex);
        } else {
            drawParts(graphics, x, y, flipX, flipY, frame);
        }
    }

    /**
     * Decodes a frame into drawBuffer over a copy of blankBuffer and draws it as one block of
     * ARGB 4444 pixels.
     */
    public void drawPaletteFrame(Graphics graphics, int x, int y, boolean flipX, boolean flipY,
                                 int frame, int paletteIndex) {
        GameCanvas.resetClip(graphics);
        int flags = computeFlags(flipX, flipY);
        int drawX = x;
        int drawY = y;
        // A frame index past the loaded count draws nothing.
        if (frame >= frameTotal) {
            return;
        }
        cursor = frame * 4;
        frameW = frameInfo[cursor] & 0xFF;
        frameH = frameInfo[cursor + 1] & 0xFF;
        offsetX = frameInfo[cursor + 2];
        offsetY = frameInfo[cursor + 3];
        // A flip mirrors the horizontal offset: with x 100, width 20 and offsetX -5, the frame
        // spans 95..115 normally and 85..105 flipped. The vertical offset is not mirrored for
        // flipY.
        int left = drawX + (!flipX ? offsetX : -frameW - offsetX);
        int top = drawY + offsetY;
        // Culls frames lying wholly outside the 176x208 screen.
        if (top + frameH < 0 || top >= 208) {
            return;
        }
        if (left + frameW < 0 || left >= 176) {
            return;
        }
        // Resets the buffer so that skipped runs and the previous frame's pixels do not show.
        System.arraycopy(blankBuffer, 0, drawBuffer, 0, 1024);
        pixelCount = frameW * frameH;
        pixelPos = 0;
        cursor = this.rleOffsets[frame];
        // Kind 198 frames were expanded to one index per pixel by unpackFrames, so they skip run
        // decoding.
        if (kind != 198) {
            while (pixelPos < pixelCount) {
                rleByte = rleData[cursor++] & 0xFF;
                runLength = (rleByte >> rleShift) + 1;
                colour = colorTable[paletteIndex][rleByte & rleMask];
                // Colours whose alpha nibble was 0 were stored as 0 at load, so those runs are
                // left transparent.
                if (colour != 0) {
                    if (runLength != 1) {
                        for (int pixel = 0; pixel < runLength; pixel++) {
                            drawBuffer[pixelPos + pixel] = colour;
                        }
                    } else {
                        drawBuffer[pixelPos] = colour;
                    }
                }
                // The position advances by the full run even when the run is transparent.
                pixelPos += runLength;
            }
        } else {
            cursor = decodedOffsets[frame];
            for (int pixel = 0; pixel < pixelCount; pixel++) {
                colour = colorTable[paletteIndex][decodedIndices[cursor + pixel]];
                if (colour != 0) {
                    drawBuffer[pixel] = colour;
                }
            }
        }
        // The scan length equals frameW, so rows are packed with no padding in the buffer.
        drawPixelBuffer(drawBuffer, true, 0, frameW, left, top, frameW, frameH, flags, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    /**
     * For each part, clips to the destination rectangle and draws the whole sheet shifted so that
     * the chosen rectangle lands inside the clip.
     */
    public void drawParts(Graphics graphics, int x, int y, boolean flipX, boolean flipY, int frame) {
        short[] parts = frameParts[frame];
        int lastX = -1;
        int lastY = -1;
        int width = imageCache[imageIndex].getWidth();
        int height = imageCache[imageIndex].getHeight();
        for (int i = 0; i < parts.length; i += 4) {
            int rectIndex = (parts[i] & 0xFFFF) << 2;
            int partFlags = parts[i + 1] & 0xFFFF;
            int rectX = frameRects[rectIndex] & 0xFFFF;
            int rectY = frameRects[rectIndex + 1] & 0xFFFF;
            int rectW = frameRects[rectIndex + 2] & 0xFFFF;
            int rectH = frameRects[rectIndex + 3] & 0xFFFF;
            // Trims rectangles that run past the sheet edge, and drops them if nothing remains.
            if (rectX + rectW > width) {
                rectW = width - rectX;
            }
            if (rectY + rectH > height) {
                rectH = height - rectY;
            }
            if (rectW <= 0 || rectH <= 0) {
                continue;
            }
            // XOR makes a part that is flipped inside a flipped frame draw unflipped.
            boolean partFlipX = flipX ^ (partFlags & 1) != 0;
            boolean partFlipY = flipY ^ (partFlags & 2) != 0;
            int baseX = x;
            int baseY = y;
            int originX;
            // The caller's flip mirrors the part offset around (x, y).
            if (flipX) {
                originX = baseX - parts[i + 2];
            } else {
                originX = baseX + parts[i + 2];
            }
            int originY;
            if (flipY) {
                originY = baseY - parts[i + 3];
            } else {
                originY = baseY + parts[i + 3];
            }
            // A flipped part's origin is its right or bottom edge. With x 50, flipX, offset 10 and
            // width 8, it spans 32..40, mirroring 60..68.
            int dstX = originX - (partFlipX ? rectW : 0);
            int dstY = originY - (partFlipY ? rectH : 0);
            int clipW = rectW;
            int clipH = rectH;
            int flags = computeFlags(partFlipX, partFlipY);
            if (dstY + clipH < 0 || dstY >= 208 || dstX + clipW < 0 || dstX >= 176) {
                continue;
            }
            // Only the vertical clip is trimmed to the screen's 208 rows; the horizontal extent is
            // left as is.
            if (dstY < 0) {
                graphics.setClip(dstX, 0, clipW, clipH + dstY);
            } else if (dstY + clipH > 208) {
                graphics.setClip(dstX, dstY, clipW, 208 - dstY);
            } else {
                graphics.setClip(dstX, dstY, clipW, clipH);
            }
            if (flags == 0) {
                drawCachedImage(imageIndex, 0, dstX - rectX, dstY - rectY);
            } else {
                drawCachedImageFlipped(imageIndex, 0, rectX, rectY, rectW, rectH, flags, dstX, dstY);
            }
        }
    }

    /**
     * Reads in order: an int version, the palette and run block, the frame info, then one int
     * offset per frame. An exception stops reading at that point, leaving the remaining fields as
     * they were.
     */
    void loadData(String name) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(name));
            version = stream.readInt();
            readPalettes(stream);
            readFrameInfo(stream);
            frameTotal = frameCount;
            rleOffsets = new int[frameTotal];
            for (int i = 0; i < frameTotal; i++) {
                rleOffsets[i] = stream.readInt();
            }
            // == compares references; the literal passed by readFrameTable is the same interned
            // string, so only the player file is unpacked.
            if (name == "/player.gli") {
                unpackFrames();
            }
            stream.close();
        } catch (Exception ex) {
        }
        System.gc();
    }

    /**
     * Layout: a shift byte, an int run-data size, a palette count byte, a palette length byte,
     * each palette as unsigned shorts, then the run bytes.
     */
    void readPalettes(DataInputStream stream) {
        try {
            rleShift = stream.read() & 0xFF;
            rleSize = stream.readInt();
            // A shift of 5 gives 255 >> 3 = 31.
            rleMask = 255 >> (8 - rleShift);
            palettes = new short[stream.read() & 0xFF][];
            int paletteLength = stream.read() & 0xFF;
            expandedPalettes = new short[palettes.length][][];
            for (int i = 0; i < palettes.length; i++) {
                palettes[i] = new short[paletteLength];
                for (int j = 0; j < paletteLength; j++) {
                    short value = (short) stream.readUnsignedShort();
                    // A zero alpha nibble makes the whole colour 0, which drawPaletteFrame treats
                    // as transparent.
                    if ((value & 0xF000) == 0) {
                        value = 0;
                    }
                    palettes[i][j] = value;
                }
                expandPalette(i);
            }
            rleData = new byte[rleSize];
            stream.readFully(rleData);
        } catch (Exception ex) {
        }
        System.gc();
    }

    /**
     * The first pass lays out offsets, so frames of 10x12 and 8x8 get 0 and 120, for 184 bytes in
     * all. The second pass expands runs in order from the start of rleData and does not read
     * rleOffsets.
     */
    void unpackFrames() {
        decodedOffsets = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            decodedOffsets[i] = decodedLength;
            int width = frameInfo[i * 4] & 0xFF;
            int height = frameInfo[i * 4 + 1] & 0xFF;
            decodedLength += width * height;
        }
        decodedIndices = new byte[decodedLength];
        int rleIndex = 0;
        int run;
        for (int pos = 0; pos < decodedLength; pos += run) {
            int value = rleData[rleIndex++] & 0xFF;
            int count = (value >> rleShift) + 1;
            // run is also the outer step: after this loop it equals count, so pos moves past the
            // run.
            for (run = 0; run < count; run++) {
                decodedIndices[pos + run] = (byte) (value & rleMask);
            }
        }
    }

    /**
     * Builds a slot from ranges: entries 0-1 from fourth, 2-9 from first, 10-15 from fifth, 16-21
     * from second, 22-26 from third, and 27-31 from palette 0.
     */
    public void setPalette(int slot, byte first, byte second, byte third, byte fourth, byte fifth) {
        byte srcHead = first;
        byte srcSecond = second;
        byte srcThird = third;
        byte srcFourth = fourth;
        byte srcFifth = fifth;
        int zero = 0;
        System.arraycopy(palettes[srcFourth], 0, colorTable[slot], 0, 2);
        System.arraycopy(palettes[srcHead], 2, colorTable[slot], 2, 8);
        System.arraycopy(palettes[srcFifth], 10, colorTable[slot], 10, 6);
        System.arraycopy(palettes[srcSecond], 16, colorTable[slot], 16, 6);
        System.arraycopy(palettes[srcThird], 22, colorTable[slot], 22, 5);
        colorTable[slot][27] = palettes[zero][27];
        System.arraycopy(palettes[0], 28, colorTable[slot], 28, 3);
        colorTable[slot][31] = palettes[0][31];
    }

    /**
     * Entries 0-1 come from D, 2-11 from A, 12-16 from E's entries 10-14 (shifted up by two),
     * 17-22 from B, 23-25 from C, 26 from F, 27-28 from G, and 29-31 from palette 20.
     */
    public void setPaletteFull(int slot, byte first, byte second, byte third, byte fourth, byte fifth, byte sixth, byte seventh) {
        byte srcA = first;
        byte srcB = second;
        byte srcC = third;
        byte srcD = fourth;
        byte srcE = fifth;
        byte srcF = sixth;
        byte srcG = seventh;
        System.arraycopy(palettes[srcD], 0, colorTable[slot], 0, 2);
        System.arraycopy(palettes[srcA], 2, colorTable[slot], 2, 10);
        System.arraycopy(palettes[srcE], 10, colorTable[slot], 12, 5);
        System.arraycopy(palettes[srcB], 17, colorTable[slot], 17, 6);
        System.arraycopy(palettes[srcC], 23, colorTable[slot], 23, 3);
        colorTable[slot][26] = palettes[srcF][26];
        System.arraycopy(palettes[srcG], 27, colorTable[slot], 27, 2);
        System.arraycopy(palettes[20], 29, colorTable[slot], 29, 2);
        colorTable[slot][31] = palettes[20][31];
    }

    /**
     * An unsigned short frame count, followed by four bytes per frame.
     */
    void readFrameInfo(DataInputStream stream) {
        try {
            frameCount = stream.readUnsignedShort();
            frameInfo = new byte[frameCount * 4];
            stream.readFully(frameInfo);
        } catch (Exception ex) {
        }
        System.gc();
    }

    /**
     * Builds each palette's copies at most once; an out-of-range index or an existing entry leaves
     * it unchanged. A shift of 5 gives 8 copies per colour.
     */
    void expandPalette(int index) {
        if (index >= palettes.length) {
            return;
        }
        if (expandedPalettes[index] == null) {
            expandedPalettes[index] = new short[palettes[index].length][];
            for (int i = 0; i < expandedPalettes[index].length; i++) {
                expandedPalettes[index][i] = new short[(255 >> rleShift) + 1];
                for (int j = 0; j <= 255 >> rleShift; j++) {
                    expandedPalettes[index][i][j] = palettes[index][i];
                }
            }
            return;
        }
    }

    // ROTATE_180 turns by 180 degrees, FLIP_HORIZONTAL and FLIP_VERTICAL mirror one axis
    static int computeFlags(boolean flipX, boolean flipY) {
        int flags = 0;
        int result;
        if (flipX && flipY) {
            result = DirectGraphics.ROTATE_180;
        } else {
            // When both are set, the ROTATE_180 case above replaces them.
            result = flags | (flipX ? DirectGraphics.FLIP_HORIZONTAL : 0)
                    | (flipY ? DirectGraphics.FLIP_VERTICAL : 0);
        }
        return result;
    }

    /**
     * Draws the whole cached image with its top-left corner at (x, y); the second parameter is not
     * read.
     */
    static void drawCachedImage(int index, int unusedA, int x, int y) {
        GameCanvas.screenGraphics.drawImage(imageCache[index], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The flags mirror the whole sheet, so a mirrored rectangle starts at width - rectX - rectW.
     * With a sheet width of 64, rectX 10 and rectW 8, that is 46, so drawX = dstX - 46. ROTATE_180
     * mirrors both axes.
     */
    static void drawCachedImageFlipped(int index, int unusedA, int rectX, int rectY,
                                       int rectW, int rectH, int flags, int dstX, int dstY) {
        Image image = imageCache[index];
        int drawX;
        if ((flags & DirectGraphics.FLIP_HORIZONTAL) == 0 && flags != DirectGraphics.ROTATE_180) {
            drawX = dstX - rectX;
        } else {
            drawX = dstX - (image.getWidth() - rectX - rectW);
        }
        int drawY;
        if ((flags & DirectGraphics.FLIP_VERTICAL) == 0 && flags != DirectGraphics.ROTATE_180) {
            drawY = dstY - rectY;
        } else {
            drawY = dstY - (image.getHeight() - rectY - rectH);
        }
        GameCanvas.screenDirectGraphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT, flags);
    }

    /**
     * Passes straight through to drawPixels on the screen's DirectGraphics.
     */
    static void drawPixelBuffer(short[] pixels, boolean transparent, int srcX, int srcWidth,
                                int dstX, int dstY, int regionWidth, int regionHeight,
                                int flags, int pixelFormat) {
        GameCanvas.screenDirectGraphics.drawPixels(pixels, transparent, srcX, srcWidth, dstX, dstY,
                regionWidth, regionHeight, flags, pixelFormat);
    }

    /**
     * Draws the whole tile sheet onto the back buffer; the first parameter is not read.
     */
    static void drawTile(int unused, int x, int y) {
        GameCanvas.backGraphics.drawImage(GameCanvas.tileSheet, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shifts the sheet into the scratch image so that (sheetX, sheetY) lands at its origin, then
     * draws the scratch image onto the back buffer with the flags. The scratch image's size bounds
     * the tile.
     */
    static void drawFlippedTile(int unused, int sheetX, int sheetY, int flags, int bufferX, int bufferY) {
        GameCanvas.scratchGraphics.drawImage(GameCanvas.tileSheet, -sheetX, -sheetY, Graphics.TOP | Graphics.LEFT);
        GameCanvas.backDirectGraphics.drawImage(GameCanvas.scratchImage, bufferX, bufferY, Graphics.TOP | Graphics.LEFT, flags);
    }

    /**
     * Assigns colorTable slots to both sides in turn. Member 0 gets a full palette, the next slot
     * is the keeper's, and each later member shares an earlier slot of the same side when its two
     * palette indices match. GameCanvas.playerSprite must already be set by a kind-198
     * readFrameTable.
     */
    static void layoutSquads() {
        // Three kit bytes per kit after a leading entry, so homeKit 2 reads entries 7, 8 and 9.
        byte homeA = (byte) Competitor.teamData[0][1 + 3 * GameCanvas.homeKit];
        byte homeB = (byte) Competitor.teamData[0][2 + 3 * GameCanvas.homeKit];
        byte homeC = (byte) Competitor.teamData[0][3 + 3 * GameCanvas.homeKit];
        byte awayA = (byte) Competitor.teamData[1][1 + 3 * GameCanvas.awayKit];
        byte awayB = (byte) Competitor.teamData[1][2 + 3 * GameCanvas.awayKit];
        byte awayC = (byte) Competitor.teamData[1][3 + 3 * GameCanvas.awayKit];
        byte nextIndex = 0;
        // Holds the (B, A) pair of each slot of the current side, indexed relative to groupStart.
        byte[][] slots = new byte[12][2];
        byte groupStart = 0;
        for (int side = 0; side < 2; side++) {
            for (int slot = 0; slot < 8; slot++) {
                slots[slot][0] = -1;
                slots[slot][1] = -1;
            }
            short[][] sideA = Fighter.presets[0];
            short[][] sideB = Fighter.presets[1];
            // Bits 6-7 of field 6 give A in 12..15, and bits 3-5 give B in 15..22.
            byte teamPaletteA = (byte) (((side == 0 ? sideA[0][6] >> 6
                    : sideB[0][6] >> 6) & 3) + 12);
            byte teamPaletteB = (byte) (((side == 0 ? sideA[0][6] >> 3
                    : sideB[0][6] >> 3) & 7) + 15);
            if (side == 0) {
                sideA[0][5] = nextIndex;
            } else {
                sideB[0][5] = nextIndex;
            }
            GameCanvas.playerSprite.setPaletteFull(nextIndex, (byte) (20 + side),
                    (byte) (20 + side), (byte) (20 + side), teamPaletteB, teamPaletteA,
                    (byte) (20 + side), (byte) (20 + side));
            byte keeperIndex = (byte) (nextIndex + 1);
            if (side == 0) {
                homeKeeperSlot = keeperIndex;
                GameCanvas.playerSprite.setPalette(keeperIndex, (byte) 6, (byte) 6, (byte) 2,
                        teamPaletteB, teamPaletteA);
            } else {
                awayKeeperSlot = keeperIndex;
                GameCanvas.playerSprite.setPalette(keeperIndex, (byte) 2, (byte) 6, (byte) 2,
                        teamPaletteB, teamPaletteA);
            }
            nextIndex = (byte) (keeperIndex + 1);
            for (int member = 1; member < 11; member++) {
                // Stops at the first member whose name is the "null" literal, compared by
                // reference.
                if (Fighter.names[0][member] == "null" && side == 0) break;
                if (Fighter.names[1][member] == "null" && side == 1) break;
                byte fighterPaletteA = (byte) (((side == 0 ? sideA[member][6]
                        >> 6 : sideB[member][6] >> 6) & 3) + 12);
                byte fighterPaletteB = (byte) (((side == 0 ? sideA[member][6]
                        >> 3 : sideB[member][6] >> 3) & 7) + 15);
                // Any B from 19 up is then remapped by A: A 12 gives 19, A 13 gives 18, and other
                // values give 15. For example, B 21 with A 13 becomes 18.
                if (fighterPaletteB - 15 > 4) {
                    fighterPaletteB = 19;
                }
                if (fighterPaletteB - 15 == 4) {
                    if (fighterPaletteA - 12 == 0) {
                        fighterPaletteB = 19;
                    } else if (fighterPaletteA - 12 == 1) {
                        fighterPaletteB = 18;
                    } else {
                        fighterPaletteB = 15;
                    }
                }
                int found = 0;
                int searchIndex = 0;
                // The search covers only slots added for this side, so the two sides never share a
                // slot.
                while (searchIndex < nextIndex - groupStart) {
                    if (slots[searchIndex][0] != fighterPaletteB
                            || slots[searchIndex][1] != fighterPaletteA) {
                        searchIndex++;
                        continue;
                    }
                    found = 1;
                    if (side == 0) {
                        sideA[member][5] = (byte) (searchIndex + groupStart);
                    } else {
                        sideB[member][5] = (byte) (searchIndex + groupStart);
                    }
                    break;
                }
                if (found == 0) {
                    slots[nextIndex - groupStart][0] = fighterPaletteB;
                    slots[nextIndex - groupStart][1] = fighterPaletteA;
                    if (side == 0) {
                        sideA[member][5] = nextIndex;
                    } else {
                        sideB[member][5] = nextIndex;
                    }
                    if (side == 0) {
                        GameCanvas.playerSprite.setPalette(nextIndex, homeA, homeB, homeC,
                                fighterPaletteB, fighterPaletteA);
                    } else {
                        GameCanvas.playerSprite.setPalette(nextIndex, awayA, awayB, awayC,
                                fighterPaletteB, fighterPaletteA);
                    }
                    nextIndex++;
                }
            }
            groupStart = nextIndex;
        }
        // When GameCanvas.dirty is set, records the slot count and builds the next slot in
        // spriteSets[0] from palette 22 throughout.
        if (true == GameCanvas.dirty) {
            squadSlotCount = nextIndex;
            GameCanvas.spriteSets[0].setPalette(nextIndex, (byte) 22, (byte) 22, (byte) 22, (byte) 22, (byte) 22);
        }
    }

    /**
     * readFrameTable passes the kind as the message index. Names not listed here return null.
     */
    public static Image getNamedImage(int index) {
        System.gc();
        Image image = null;
        String name = GameCanvas.messages[index];
        if (name.compareTo("cup.png") == 0) {
            image = GameCanvas.images[0];
        } else if (name.compareTo("goal.png") == 0) {
            image = GameCanvas.images[4];
        } else if (name.compareTo("menu_ball.png") == 0) {
            image = GameCanvas.images[5];
        } else if (name.compareTo("pitch_3.png") == 0) {
            image = GameCanvas.images[10];
        } else if (name.compareTo("pitch_other.png") == 0) {
            image = GameCanvas.images[11];
        } else if (name.compareTo("shadow.png") == 0) {
            image = GameCanvas.images[12];
        }
        return image;
    }

    /**
     * Prefixes "/" to the path and returns null if loading throws.
     */
    public static Image loadImage(String path) {
        System.gc();
        Image image = null;
        String fullPath = new StringBuffer().append("/").append(path).toString();
        try {
            image = Image.createImage(fullPath);
        } catch (Exception ex) {
        }
        return image;
    }
}
