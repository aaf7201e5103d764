import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
	static Graphics screenGraphics2;
	int counter2;
	final byte[] glyphWidths;
	int textWidth;
	final byte[] spacedGlyphWidths;
	int selectedIndex;
	final byte[] data;
	int smallTextWidth;
	int highlightIndex;
	String[] labels;
	boolean flag;
	int state;
	static Graphics[] offscreen = new Graphics[2];
	public static Image bigFont;
	public static Image iconImage;
	public static Image ballImage;
	static String[] messages;
	public static int[][][] ratings = new int[2][11][10];
	public static int dataOffset = 0;
	public static int count = 0;
	public static int dataEnd = 0;
	static byte[] data2;
	public static Actor ball;
	static Image[] images;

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
				charWidth += (this.spacedGlyphWidths[28 + (line2.charAt(i2) - '0')] + 1) - space;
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
				// Digits use glyph rows 28 + digit, for example '3' at y - 31 * 17 = y - 527.
				GameCanvas.screenGraphics2.drawImage(bigFont, x3, y - ((28 + (s2.charAt(i) - '0')) * 17), 0);
				x3 += (this.spacedGlyphWidths[28 + (s2.charAt(i) - '0')] + 1) - space;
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
			prepareGraphics(GameCanvas.screenGraphics2);
			GameCanvas.screenGraphics2.setColor(0, 0, 49);
			GameCanvas.screenGraphics2.fillRect((88 - (widestItem / 2)) - 16, y + (i2 * 15), widestItem + 32, 12);
			// The highlighted row is drawn in white and the others in light blue.
			if (counter2 == i2) {
				drawSmallText(menu2[i2], 88, y + (i2 * 15) + 2, 1, 255, 255, 255);
			} else {
				drawSmallText(menu2[i2], 88, y + (i2 * 15) + 2, 1, 181, 195, 231);
			}
		}
		// The ball marker is drawn at the highlighted row (counter2), 5 pixels inside the box's
		// left edge.
		ball.setPaused(false);
		GameCanvas.ball.sprite.draw(GameCanvas.screenGraphics2, ((88 - (widestItem / 2)) - 16) + 5, y + 8 + (counter2 * 15), false, false, GameCanvas.ball.frameIndex, 0);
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

	void drawTitledRow(Graphics g, int k, String title, int x, int y, boolean mirrored) {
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
		drawCellAt(g, xBase, y, k, true);
		drawCaption(g, title.toUpperCase(), xTxt, y + 1);
	}

	void drawCaption(Graphics g, String s, int x, int y) {
		// The caption is centered 25 pixels right of x and 1 pixel lower.
		drawText(g, s, x + 25, y + 1, true);
	}

	void drawBar(Graphics g, int k, int x, int y, int length, boolean l) {
		prepareGraphics(g);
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

	void drawOptions(int x, int y, int width, int height) {
		for (int i = 0; i < 4; i++) {
			prepareGraphics(GameCanvas.screenGraphics2);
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
			scores[r] = TeamData.stats[side][r][col];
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
		drawBar(g, 0, x, y, TeamData.stats[selectedTeamIndex][selectedPlayerIndex][3] * 4, l);
		drawBar(g, 1, x, y + 10, TeamData.stats[selectedTeamIndex][selectedPlayerIndex][4] * 4, l);
		drawBar(g, 2, x, y + 20, TeamData.stats[selectedTeamIndex][selectedPlayerIndex][1] * 4, l);
		drawBar(g, 3, x, y + 30, TeamData.stats[selectedTeamIndex][selectedPlayerIndex][2] * 4, l);
	}

	void renderOffscreen() {
		for (int s = 0; s < 2; s++) {
			offscreen[s].setColor(16, 97, 49);
			offscreen[s].fillRect(0, 0, 60, 77);
			// Each side's buffer is 60x77: 11 names on a 7-pixel pitch, centered at x = 30.
			for (int i = 0; i < 11; i++) {
				drawText(offscreen[s], TeamData.names[s][i].toUpperCase(), 30, (i * 7) + 1, true);
			}
		}
	}

	void clearScreen() {
		prepareGraphics(GameCanvas.screenGraphics2);
		GameCanvas.screenGraphics2.setColor(0, 0, 66);
		// Covers the full 176x208 screen, then leaves white as the current colour.
		GameCanvas.screenGraphics2.fillRect(0, 0, 176, 208);
		GameCanvas.screenGraphics2.setColor(16777215);
	}

	void drawWheel(Graphics g, int x, int y, int w, int h, boolean l) {
		prepareGraphics(g);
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
}
