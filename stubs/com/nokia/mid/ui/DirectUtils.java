// A small stand-in for the Nokia UI API's DirectUtils, which no registry serves;
// written from the game's calls. The DirectGraphics it returns draws for real
// through the MIDP 2.0 Graphics it wraps (flips and 180-degree turns only).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    static class Direct implements DirectGraphics {
        final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        // ROTATE_180 is the same as both flips together.
        static boolean flipH(int m) {
            // Turns of 90 or 270 degrees are ignored here; Nokia's DirectGraphics performs them.
            return ((m & FLIP_HORIZONTAL) != 0) ^ ((m & 0xFFF) == ROTATE_180);
        }

        static boolean flipV(int m) {
            return ((m & FLIP_VERTICAL) != 0) ^ ((m & 0xFFF) == ROTATE_180);
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            boolean h = flipH(manipulation), v = flipV(manipulation);
            int t = h ? (v ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
                    : (v ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y, anchor);
        }

        public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                int x, int y, int width, int height, int manipulation, int format) {
            // Only 4444 ARGB works; Nokia's DirectGraphics also takes other pixel formats.
            if (format != TYPE_USHORT_4444_ARGB) throw new IllegalArgumentException("format " + format);
            if (width <= 0 || height <= 0) return;
            boolean h = flipH(manipulation), v = flipV(manipulation);
            int[] argb = new int[width * height];
            for (int row = 0; row < height; row++) {
                int src = offset + (v ? height - 1 - row : row) * scanlength;
                for (int col = 0; col < width; col++) {
                    int p = pixels[src + (h ? width - 1 - col : col)];
                    int a = transparency ? (p >> 12) & 0xF : 0xF;
                    argb[row * width + col] = a * 17 << 24 | (p >> 8 & 0xF) * 17 << 16
                            | (p >> 4 & 0xF) * 17 << 8 | (p & 0xF) * 17;
                }
            }
            // An RGB image rather than Graphics.drawRGB: MicroEmulator 2.0.4's drawRGB
            // copies pixels without blending, translation or clip.
            g.drawImage(Image.createRGBImage(argb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
