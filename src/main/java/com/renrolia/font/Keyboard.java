/*
 * Lays out and draws a three-row on-screen letter keyboard centred on GameView2.centerX, and turns
 * touch points into typed characters. The constructor computes each key's top-left corner once
 * into keyBounds, and draw repaints the keys from the same layout, shifted by a caller's yOffset.
 * A touch goes first through pickKey, which records the hit cell and sets the static pressed flag
 * so draw shows an enlarged preview. It then goes through releaseKey, which stores the released
 * key's character for hasChar and takeChar to hand out once.
 */
package com.renrolia.font;

import com.renrolia.zombiesrevolution.GameView2;

import compat.midp.graphics.Graphics;

public final class Keyboard {
    private int keyWidth = 0;
    private int keyHeight = 0;
    /**
     * Rows hold 10, 10 and 8 keys; releaseKey stores the first character of each string, and '>'
     * is turned into a space there.
     */
    private static String[][] KEYS = new String[][]{
        {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"}, 
        {"A", "S", "D", "F", "G", "H", "J", "K", "L", " "}, 
        {"Z", "X", "C", "V", "B", "N", "M", ">"}};
    private FontManager font;
    private BitmapFont metrics;
    /**
     * Sized from the first row, so every row has 10 slots and row 2 fills only its first 8; each
     * slot holds the key's left x and top y.
     */
    private int[][][] keyBounds = new int[KEYS.length][KEYS[0].length][2];
    private int originX;
    private int originY;
    private int totalHeight;
    private int rowWidth;
    private int[] rowOffsets;
    private int gap;
    /**
     * Row and column of the last hit key; it starts at {0, 0}, so draw previews the Q key until
     * something is picked.
     */
    private int[] selectedCell = new int[2];
    /**
     * Static, so a press on one Keyboard is seen by every instance's draw and releaseKey.
     */
    public static boolean pressed;
    /**
     * '#' is the sentinel meaning no character is waiting.
     */
    private char pendingChar = '#';

    public Keyboard(FontManager fontIn, BitmapFont metrIn, int baseY, int kw, int kh, int spacing) {
        this.rowOffsets = new int[3];
        this.font = fontIn;
        this.metrics = metrIn;
        this.originY = baseY;
        this.keyWidth = kw;
        this.keyHeight = kh;
        this.gap = spacing;
        // Row width is ten key pitches less two gaps; for example kw 20 and gap 4 give 10 * 24 - 8
        // = 232, and originX becomes centerX - 116.
        this.rowWidth = KEYS[0].length * (this.keyWidth + this.gap) - this.gap * 2;
        this.originX = GameView2.centerX - (this.rowWidth >> 1);
        this.totalHeight = (this.metrics.getScaledLineHeight() + this.gap) * KEYS.length;
        this.rowOffsets[0] = 0;
        // Each row is centred under row 0 by taking half its own width from half of rowWidth; row
        // 1 has ten keys so its offset is 0, and with kw 20 and gap 4 row 2 is 184 wide, giving
        // 116 - 92 = 24.
        this.rowOffsets[1] = (this.rowWidth >> 1) - (KEYS[1].length * (this.keyWidth + this.gap) - this.gap * 2 >> 1);
        this.rowOffsets[2] = (this.rowWidth >> 1) - (KEYS[2].length * (this.keyWidth + this.gap) - this.gap * 2 >> 1);
        int cy = this.originY;
        // Bounds are fixed here from originY with no yOffset, rows stepping by keyHeight + gap;
        // pickKey and releaseKey test touches against these stored corners.
        for (int r = 0; r < KEYS.length; ++r) {
            int cx = this.originX + this.rowOffsets[r];
            for (int k = 0; k < KEYS[r].length; ++k) {
                this.keyBounds[r][k][0] = cx;
                this.keyBounds[r][k][1] = cy;
                cx += this.keyWidth + this.gap;
            }
            cy += this.keyHeight + this.gap;
        }
    }

    public final void draw(Graphics g, int yOffset) {
        int py;
        int px;
        // Positions are recomputed each frame so yOffset can move the drawn keys; the stored
        // keyBounds are not changed by it.
        int cx = this.originX;
        int cy = this.originY + yOffset;
        int pressedRect = -1;
        int py2 = -1;
        String letter = "";
        for (int r = 0; r < KEYS.length; ++r) {
            px = cx + this.rowOffsets[r];
            py = cy;
            for (int k = 0; k < KEYS[r].length; ++k) {
                // Remembers the selected key's corner and label during the walk, so the preview
                // can be drawn after all keys and sit on top of them.
                if (r == this.selectedCell[0] && k == this.selectedCell[1]) {
                    letter = KEYS[r][k];
                    py2 = py;
                    pressedRect = px;
                }
                g.setColor(0xEDA53A);
                // Shadow first, 2 pixels down and right, then the face and outline over it.
                g.fillRect(px + 2, py + 2, this.keyWidth, this.keyHeight);
                g.setColor(0xDF8D07);
                g.fillRect(px, py, this.keyWidth, this.keyHeight);
                g.setColor(0x000000);
                g.drawRect(px, py, this.keyWidth, this.keyHeight);
                this.font.drawTextSimple(g, KEYS[r][k], px + (this.keyWidth >> 1), py + (this.keyHeight >> 1) - FontManager.getHalfLineHeight());
                px += this.keyWidth + this.gap;
            }
            cy += this.keyHeight + this.gap;
        }
        if (pressed) {
            // enlarged preview of the pressed key above it
            GameView2.drawHighlight(g, pressedRect, py2, this.keyWidth, this.keyHeight, GameView2.highlightColor);
            g.setColor(0xEDA53A);
            g.fillRect(pressedRect + 2, py2 + 2, this.keyWidth, this.keyHeight);
            // The preview is twice the key size, starting half a key to the left and one and a
            // half keys above, so its bottom overlaps the upper half of the pressed key.
            g.fillRect(pressedRect - (this.keyWidth >> 1) + 2, py2 - this.keyHeight - (this.keyHeight >> 1) + 2, this.keyWidth * 2, this.keyHeight * 2);
            g.setColor(0xDF8D07);
            g.fillRect(pressedRect, py2, this.keyWidth, this.keyHeight);
            g.setColor(0);
            g.drawRect(pressedRect, py2, this.keyWidth, this.keyHeight);
            g.setColor(0xDF8D07);
            g.fillRect(pressedRect - (this.keyWidth >> 1), py2 - this.keyHeight - (this.keyHeight >> 1), this.keyWidth * 2, this.keyHeight * 2);
            g.setColor(0);
            g.drawRect(pressedRect - (this.keyWidth >> 1), py2 - this.keyHeight - (this.keyHeight >> 1), this.keyWidth * 2, this.keyHeight * 2);
            this.font.drawTextSimple(g, letter, pressedRect + (this.keyWidth >> 1), py2 - this.keyHeight - FontManager.getHalfLineHeight());
        }
    }

    public final boolean hasChar() {
        return this.pendingChar != '#';
    }

    /**
     * Consumes the waiting character and resets to '#', so a second call without a new release
     * returns an empty string.
     */
    public final String takeChar() {
        if (this.pendingChar == '#') {
            return "";
        }
        String s = "" + this.pendingChar;
        this.pendingChar = '#';
        return s;
    }

    /**
     * Picks the row from the vertical offset, with rows h + g apart (g the gap): 0..h+g,
     * h+g..2(h+g), then 2(h+g)..2(h+g)+1.5h, with the first matching band winning at shared
     * edges. The point must also fall inside a key's rectangle. The result is kept in the static
     * pressed, shared by all instances.
     */
    public final boolean pickKey(int px, int py) {
        // Cleared before the test, so any miss, including a touch outside every band, leaves no
        // key shown as pressed.
        pressed = false;
        int row = -1;
        int offsetY = py - this.originY;
        if (offsetY >= 0 && offsetY <= this.keyHeight + this.gap) {
            row = 0;
        } else if (offsetY >= this.keyHeight + this.gap && offsetY <= (this.keyHeight + this.gap) << 1) {
            row = 1;
        } else if (offsetY >= (this.keyHeight + this.gap) << 1 && offsetY <= ((this.keyHeight + this.gap) << 1) + this.keyHeight + (this.keyHeight >> 1)) {
            row = 2;
        }
        if (row < 0) {
            return pressed;
        }
        for (int k = 0; k < KEYS[row].length; ++k) {
            int kx = this.keyBounds[row][k][0];
            int ky = this.keyBounds[row][k][1];
            // Edges are inclusive, so px == kx + keyWidth still hits; a point inside a row band
            // but in a gap between or below keys matches none and gives false.
            if (px < kx ||
                px > kx + this.keyWidth || 
                py < ky || 
                py > ky + this.keyHeight) continue;
            this.selectedCell[0] = row;
            this.selectedCell[1] = k;
            pressed = true;
            return true;
        }
        return pressed;
    }

    public final boolean releaseKey(int px, int py) {
        // Nothing happens unless pickKey set pressed; the flag is cleared at once, so a release
        // outside every key also ends the press.
        if (pressed) {
            pressed = false;
            int row = -1;
            int offsetY = py - this.originY;
            // Same row bands as pickKey, so the character comes from the key under the release
            // point, which may differ from the key first pressed.
            if (offsetY >= 0 && offsetY <= this.keyHeight + this.gap) {
                row = 0;
            } else if (offsetY >= this.keyHeight + this.gap && offsetY <= (this.keyHeight + this.gap) << 1) {
                row = 1;
            } else if (offsetY >= (this.keyHeight + this.gap) << 1 && offsetY <= ((this.keyHeight + this.gap) << 1) + this.keyHeight + (this.keyHeight >> 1)) {
                row = 2;
            }
            if (row < 0) return false;
            for (int k = 0; k < KEYS[row].length; ++k) {
                int kx = this.keyBounds[row][k][0];
                int ky = this.keyBounds[row][k][1];
                if (px < kx ||
                    px > kx + this.keyWidth || 
                    py < ky || 
                    py > ky + this.keyHeight) continue;
                // Only the label's first character is kept, so both the blank row-1 key and '>'
                // give a space.
                this.pendingChar = KEYS[row][k].charAt(0);
                if (this.pendingChar == '>') {
                    this.pendingChar = ' ';
                }
                this.selectedCell[0] = row;
                this.selectedCell[1] = k;
                return true;
            }
        }
        return false;
    }
}
