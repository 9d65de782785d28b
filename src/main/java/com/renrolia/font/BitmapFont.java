/*
 * Measures and locates glyphs for FontManager's text drawing. A font is built once, from either a
 * glyph sheet with {x, y, width} triples or a colour and size for system text, and both kinds
 * answer the same queries: char width, glyph position, spacing, line height and wave offsets. The
 * wave offsets depend on a tick shared by all fonts and on a per-font index of the char within the
 * text, so chars must be queried in order from the first. release frees the sheet, after which
 * getSourceFont returns null.
 */
package com.renrolia.font;

import android.graphics.Paint;
import android.util.Log;

import compat.midp.graphics.Image;

import java.io.IOException;

/**
 * One of FontManager's fonts: glyphs cut from a sheet (fonts 0 and 3), or the system typeface drawn
 * with Graphics.drawString (fonts 1, 2 and 4). Sizes are in px; the scaled getters multiply by the
 * scale given to setScale.
 *
 * Sheet font (cellHeight, spacing, spaceWidth, lineHeight, glyphs, wavePeriod, waveX, waveY):
 * cellHeight is the glyph height in the sheet, spacing the gap after each glyph, spaceWidth the
 * advance of a space or of a char the font lacks, lineHeight the distance from line to line, glyphs
 * holds {x, y, width} in the sheet for each charset char, and the animations are waves wavePeriod
 * ticks (and chars) long: animation 0 adds up to waveX to each advance, animation 1 moves each
 * glyph up to waveY up or down.
 * System font (rgb, size, textSize): the colour, a MIDP font size (8 small, 0 medium, 16 large) and
 * the medium text size in px.
 */
public final class BitmapFont {
    /** Graphics.applyStyle argument of the outline pass: text size in px << 24 | colour. */
    public int outlineStyle;
    /** Graphics.applyStyle argument of the fill pass, the same style. */
    public int fillStyle;
    /** The x offset getWaveAdvance returned last. */
    public int waveAdvance;
    /**
     * Static and shared by all fonts; it only moves forward, one step per text start in
     * getWaveOffsetY or per requestAnimationTick call.
     */
    private static int animationTick;
    /**
     * A char's index here picks its glyph triple, so for sheet fonts glyphs must hold three ints
     * for every charset char.
     */
    private final String charset;
    private Image sheet;
    private final int[] glyphs;
    /**
     * Null for sheet fonts; measures text for system fonts.
     */
    private final Paint measure;
    private final int cellHeight;
    private final int spacing;
    private final int spaceWidth;
    private final int lineHeight;
    private final int wavePeriod;
    private final int waveX;
    private final int waveY;
    /**
     * The current char's position in the text, reset by a firstChar call and moved on by each call
     * of either wave method.
     */
    private int waveIndex;
    private float scaleX = 1f;
    private float scaleY = 1f;

    public BitmapFont(String sheetPath, String charset, int cellHeight, int spacing, int spaceWidth, int lineHeight, int[] glyphs, int wavePeriod, int waveX, int waveY) {
        this.charset = charset;
        this.glyphs = glyphs;
        this.measure = null;
        this.cellHeight = cellHeight;
        this.spacing = spacing;
        this.spaceWidth = spaceWidth;
        this.lineHeight = lineHeight;
        this.wavePeriod = wavePeriod;
        this.waveX = waveX;
        this.waveY = waveY;
        try {
            // A missing sheet is logged, not thrown; sheet stays null.
            this.sheet = Image.createImage(sheetPath);
        } catch (IOException e) {
            Log.e("BitmapFont", "no font sheet " + sheetPath, e);
        }
    }

    public BitmapFont(int rgb, String charset, int size, int textSize) {
        // Small is 4/5 and large 5/4 of the medium size, with integer division: textSize 18 gives
        // 14 small and 22 large.
        int px = size == 8 ? textSize * 4 / 5 : size == 16 ? textSize * 5 / 4 : textSize;
        this.charset = charset;
        this.glyphs = null;
        this.measure = new Paint();
        this.measure.setTextSize(px);
        Paint.FontMetricsInt metrics = this.measure.getFontMetricsInt();
        // ascent is negative, so this is the full span: -17 and 5 give 22.
        this.cellHeight = metrics.descent - metrics.ascent;
        this.spacing = 1;
        this.spaceWidth = Math.round(this.measure.measureText(" "));
        this.lineHeight = this.cellHeight;
        this.wavePeriod = 1;
        this.waveX = 0;
        this.waveY = 0;
        // Text size in the top 8 bits and colour in the low 24: px 22 with rgb 0xFFFFFF gives
        // 0x16FFFFFF.
        this.outlineStyle = px << 24 | rgb;
        this.fillStyle = this.outlineStyle;
    }

    public void setScale(float sx, float sy) {
        this.scaleX = sx;
        this.scaleY = sy;
    }

    /** True for the system fonts, which FontManager draws with drawString. */
    public boolean isSystemFont() {
        return this.glyphs == null;
    }

    /** 0 when the font lacks the char. */
    public int getCharWidth(char c) {
        // Unlike getUnscaledCharWidth, a missing char gives 0 here; a 14 px glyph at scaleX 1.5
        // gives 21.
        return this.charset.indexOf(c) < 0 ? 0 : Math.round(this.getUnscaledCharWidth(c) * this.scaleX);
    }

    /** The space advance when the font lacks the char. */
    public int getUnscaledCharWidth(char c) {
        int i = this.charset.indexOf(c);
        if (i < 0) {
            return this.spaceWidth;
        }
        // Sheet fonts read the third int of the char's triple, glyphs[8] for index 2; system fonts
        // measure the one-char substring.
        return this.glyphs != null ? this.glyphs[i * 3 + 2] : Math.round(this.measure.measureText(this.charset, i, i + 1));
    }

    public int getSpacing() {
        return this.spacing;
    }

    public int getScaledSpacing() {
        return Math.round(this.spacing * this.scaleX);
    }

    public int getScaledSpaceWidth() {
        return Math.round(this.spaceWidth * this.scaleX);
    }

    public int getSpaceWidth() {
        return this.spaceWidth;
    }

    public int getLineHeight() {
        return this.cellHeight;
    }

    public int getScaledLineHeight() {
        // Never below 1: lineHeight 20 at scaleY 0.02 rounds to 0 and becomes 1.
        return Math.max(1, Math.round(this.lineHeight * this.scaleY));
    }

    public int getLineAdvance() {
        return this.getScaledLineHeight();
    }

    /** Animation 1: the y offset of the next glyph. The first glyph of a text moves the wave one tick on. */
    public int getWaveOffsetY(boolean firstChar) {
        if (firstChar) {
            requestAnimationTick();
        }
        return this.wave(firstChar, this.waveY * this.scaleY);
    }

    /** Animation 0: the extra x advance after the next glyph. */
    public int getWaveAdvance(boolean firstChar) {
        this.waveAdvance = this.wave(firstChar, this.waveX * this.scaleX);
        return this.waveAdvance;
    }

    private int wave(boolean firstChar, float amplitude) {
        // firstChar restarts the index at 0; every other call moves it one char on.
        this.waveIndex = firstChar ? 0 : this.waveIndex + 1;
        // A sine of period wavePeriod over tick plus index: with period 12, amplitude 3 and tick
        // 0, index 3 gives 3 and index 9 gives -3. System fonts have amplitude 0, so they always
        // get 0.
        return (int) Math.round(amplitude * Math.sin(2 * Math.PI * (animationTick + this.waveIndex) / this.wavePeriod));
    }

    /** {x, y} of the glyph in the sheet ({0, 0} for a system font), or null when the font lacks the char. */
    public int[] getGlyphOffset(char c) {
        int i = this.charset.indexOf(c);
        if (i < 0) {
            return null;
        }
        // new int[2] is {0, 0}; every call returns a new array.
        return this.glyphs != null ? new int[]{this.glyphs[i * 3], this.glyphs[i * 3 + 1]} : new int[2];
    }

    public Image getSourceFont() {
        return this.sheet;
    }

    public void release() {
        if (this.sheet != null) {
            // The sheet must not be drawn after this, as its bitmap is recycled; a second call
            // does nothing.
            this.sheet.getBitmap().recycle();
            this.sheet = null;
        }
    }

    public static void requestAnimationTick() {
        // Moves every font's wave one tick on at once.
        ++animationTick;
    }
}
