import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class GameCanvas extends FullCanvas implements Runnable {
    final  boolean enabled;

    /**
     * Starts a new pace window from the current frame count and clears the accumulated pace ticks.
     */
    public static void setPace(int pace)
    {
        bestScore = pace;
        startTick = frameCount;
        paceTicks = 0;
    }
    static void initAssets()
    {
        SpriteSet.clearImageCache();
        spriteCountA = 29;
        spriteCountB = 34;
        // The allocation size is read from Actor.size after each call, giving the sizes for the
        // two configurations.
        Actor.allocate(0, 153600, 0);
        sizeA = Actor.size;
        Actor.allocate(0, 0, 0);
        sizeB = Actor.size;
        cachedStamp = -1;
    }


    public GameCanvas()
    {
        enabled = true;
        counter2 = 0;
        lineupMode = 0;
        groupIndex = 0;
        difficulty = 0;
        matchDay = 1;
        cursorY = 0;
        pendingState = 0;
        sideChoice = 0;
        optionTwo = 0;
        bonus = 0;
        lastKey = 0;
        frameIndex = 0;
        loadProgress = 0;
        glyphWidths = new byte[] {4, 1, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 
        4, 1, 3, 4, 3, 4, 4, 4, 4, 4, 4, 4, 3, 
        4, 4, 4, 4, 3, 4, 2, 2, 2, 2, 4, 4, 4};
        textWidth = 0;
        spacedGlyphWidths = new byte[] {17, 16, 15, 16, 14, 14, 16, 16, 8, 14, 16, 13, 17, 17, 16, 15, 
        16, 16, 15, 14, 16, 17, 17, 16, 16, 15, 8, 16, 8, 10, 
        15, 17, 16, 16};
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
        phase = 0;
        boxWidth = 0;
        shadowColor = 0x808080;
        lastChoice = 0;
        needsRedraw2 = true;
        digitX = new int[2];
        cells = new byte[32][6];
        grid = new byte[32];
        awaySlot = 0;
        colorIndex = 0;
        pageIndex = 0;
        powerLevel = 0;
        matchOver = false;
        resultCode = 0;
        isFinished = false;
        depth = 0;
        cornerIndex = 16;
        rowLimit = 70;
        stateBuf = new byte[64];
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
        keyMap = new int[5];
        flagAlt = false;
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
        setPace(10);
    }

    public static void clipToScreen(Graphics g)
    {
        g.setClip(0, 0, 176, 208);
    }

    /** Reads a resource into the buffer; returns the byte count or -1 on failure. */
    public static int readResource(String path, byte[] buffer)
    {
        try
        {
            InputStream in = path.getClass().getResourceAsStream(path);
            int read = in.read(buffer);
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

    void loadLevelData()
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
            messages[98] = buffer.append(messages[98]).append(((MIDlet)RealFootball.midlet).getAppProperty("MIDlet-Version")).toString();
            String temp = ((MIDlet)RealFootball.midlet).getAppProperty("MIDlet-1");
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
            size += readPlayfieldChunk(dataInputStream, j);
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
    void drawPlayfield(Graphics g, int x, int y)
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
        clipToScreen(g);
    }

    void drawPanel(int page)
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
            drawIcon(menuGraphics, i % 8 * 17, 15 * (i / 8), j, true);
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

    public static int wrapIndex(int idx, int rowLength)
    {
        // Works for idx down to -rowLength; for example, wrapIndex(-1, 8) is 7.
        return (idx + rowLength) % rowLength;
    }

    public static int signum(int num)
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
            if(wrapIndex(++idx, 8) == target)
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
            Actor actor = teams[1].slots[i];
            if(actor != null)
            {
                // The selected player is drawn in a highlight color, and the team color is then
                // restored for the rest.
                if(actor == selectedB)
                    g.setColor(255, 240, 60);
                g.fillRect(60 + (actor.posX >> 8) / 16, 160 + (actor.posY >> 8) / 16, 3, 3);
                g.setColor(255, 0, 0);
            }
        }

        g.setColor(0, 0, 255);
        for(int i = 0; i < 11; i++)
        {
            Actor actor = teams[0].slots[i];
            if(actor != null)
            {
                if(actor == selectedA)
                    g.setColor(20, 240, 255);
                g.fillRect(60 + (actor.posX >> 8) / 16, 160 + (actor.posY >> 8) / 16, 3, 3);
                g.setColor(0, 0, 255);
            }
        }

        g.setColor(0);
        g.fillRect((ball.posX >> 8) / 16 + 60, (ball.posY >> 8) / 16 + 160, 2, 2);
    }

    void drawIndicator(int x, int y, int id)
    {
        clipToScreen(screenGraphics2);
        screenGraphics2.setColor(198, 227, 247);
        screenGraphics2.fillRect(x, y, 8, 11);
        screenGraphics2.setColor(129, 129, 129);
        screenGraphics2.fillRect(x, y, 1, 11);
        screenGraphics2.fillRect(x, y, 8, 1);
        if(id == 1)
        {
            kicker.setFrame(9, 0);
            kicker.sprites.drawFrame(screenGraphics2, x + 4, y + 9, false, false, kicker.frame, 0);
        } else
        if(id == 0)
        {
            kicker.setFrame(8, 0);
            kicker.sprites.drawFrame(screenGraphics2, x + 4, y + 9, false, false, kicker.frame, 0);
        } else
        if(id == 3)
        {
            // Ids 2 to 4 blink, showing for 5 ticks out of every 10 of delay.
            if(delay % 10 < 5)
            {
                kicker.setFrame(9, 0);
                kicker.sprites.drawFrame(screenGraphics2, x + 4, y + 9, false, false, kicker.frame, 0);
            }
        } else
        if(id == 2)
        {
            if(delay % 10 < 5)
            {
                kicker.setFrame(8, 0);
                kicker.sprites.drawFrame(screenGraphics2, x + 4, y + 9, false, false, kicker.frame, 0);
            }
        } else
        if(id == 4 && delay % 10 < 5)
        {
            ball.refresh(false);
            ball.sprites.drawFrame(screenGraphics2, x + 4, y + 7, false, false, ball.frame, 0);
        }
    }

    public static GameCanvas instance;
    static Graphics screenGraphics2;
    int counter2;
    int lineupMode;
    int groupIndex;
    int difficulty;
    int matchDay;
    int cursorY;
    int pendingState;
    int sideChoice;
    int optionTwo;
    int bonus;
    int lastKey;
    int frameIndex;
    public int loadProgress;
    final byte[] glyphWidths;
    int textWidth;
    final byte[] spacedGlyphWidths;
    int selectedIndex;
    final byte[] data;
    int smallTextWidth;
    int cursor;
    int cardIndexes[];
    int slotA;
    int offsetY;
    int pairIndex;
    int highlightIndex;
    int hitCount;
    int tickCount;
    String labels[];
    int originX;
    int originY;
    int scrollSpeed;
    int entryCount;
    int slideX;
    int creditsY;
    int rowY;
    int itemCount;
    int pageOffset;
    int phase;
    int boxWidth;
    int shadowColor;
    boolean isActive;
    boolean isReady;
    int lastChoice;
    boolean needsRedraw2;
    int digitX[];
    byte cells[][];
    byte grid[];
    byte awaySlot;
    byte colorIndex;
    byte pageIndex;
    byte powerLevel;
    boolean matchOver;
    byte resultCode;
    boolean isFinished;
    byte depth;
    byte cornerIndex;
    int rowLimit;
    byte stateBuf[];
    int matchCount;
    byte offsets[];
    boolean isReplay;
    public static int paceTicks = 0;
    public static int pauseTicks = 0;
    public int durationMinutes;
    public boolean extraTime;
    public boolean finished;
    int baseDuration;
    public int endTick;
    public int limitOption;
    long lastTickMillis;
    static int bestScore;
    static String messages[];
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
    static Image tileImage = null;
    static Graphics menuGraphics = null;
    public static Font captionFont = Font.getFont(64, 1, 8);
    int stateIndex;
    int keyMap[];
    boolean flagAlt;
    String message;
    public byte board[][];
    static long frameCount = 0L;
    static long startTick = 0L;
    static boolean isPainting = false;
    private static int counter3 = 0;
    public static int numTactics = 0;
    static final byte dealt[] = new byte[48];
    public int delay;
    public Competitor teams[];
    public int targetX;
    public int targetY;
    boolean inMenu;
    public static Actor kicker;
    public static Actor ball;
    public static Fighter selectedA;
    public static Fighter selectedB;
    static SpriteSet spriteSets[];
    public static int sizeA;
    public static int sizeB;
    public static int spriteCountA;
    public static int spriteCountB;
    boolean isSuspended;

}
