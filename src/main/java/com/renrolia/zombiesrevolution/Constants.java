/*
 * Computes the screen-dependent sizes once, when the class first loads, from
 * ActivityMain.screenSize and GameView's size, so both must be set before then. Field initialisers
 * run in textual order before the static block, so boardX sees screenWidth, cellSize and
 * cellSpacing already set. The static block fills the font tables, building each glyph table from
 * a list of widths instead of storing positions.
 */
package com.renrolia.zombiesrevolution;

/**
 * Sizes that depend on the screen size. Tables indexed [ActivityMain.screenSize] hold a row for each
 * of 240x320, 320x480 and 480x800.
 */
public final class Constants {
    /**
     * Font 0 (big_fuuny.png) and font 3 (numbers.png), the arguments of BitmapFont's sheet
     * constructor: {cellHeight, spacing, spaceWidth, lineHeight, wavePeriod, waveX, waveY}.
     * FontManager passes [6] as waveX too, and adds 4 and 6 to font 3's [2] and [3] on 480x800.
     */
    public static int[][] bigFontParams;
    /**
     * Same layout, for font 3; its wave values are 0, so digits never move.
     */
    public static int[][] numberFontParams;
    /** {x, y, width} in the sheet for each char of the font's charset (one sheet serves all sizes). */
    public static int[][] bigFontGlyphs;
    /**
     * Same layout as bigFontGlyphs, for font 3.
     */
    public static int[][] numberFontGlyphs;
    /** Only [6] is read: the medium text size in px of the system fonts 1, 2 and 4. */
    public static int[] textFontParams;

    /** The game's drawing size, the same as GameView's (the surface is fixed to it). */
    public static int screenWidth = GameView.screenWidth;
    /**
     * Copied once at class load; later changes to GameView's size don't reach these.
     */
    public static int screenHeight = GameView.screenHeight;
    /**
     * Base names of the images and sprite data, by AnimationPlayer pool id: the creature types 0..17,
     * 19 the score popup, 21 the board, 24..26 the achievement ribbon. The leading "/" is dropped by
     * the loaders.
     */
    public static final String[] spriteNames = {"/brain", "/franky", "/pumpkin", "/vampire", "/devil", "/tongue",
        "/mask", "/halfface", "/mummy", "/eye", "/girl", "/burned", "/worms", "/death", "/tentacles", "/bomb", "/tomb",
        "/blocker", null, "/score_popup", null, "/board", null, null, "/achievement_icons", "/achievement_banner",
        "/achievement_cap"};
    /** The AnimationPlayer pool size, one slot per spriteNames entry. */
    public static final int poolSize = spriteNames.length;
    /** Board layout: cell size, gap between columns, top-left corner (ScreenManager adds to y). */
    public static int cellSize = new int[]{32, 44, 66}[ActivityMain.screenSize];
    public static int cellSpacing = new int[]{3, 4, 6}[ActivityMain.screenSize];
    /**
     * Centres six columns of cell plus gap: at 320 px wide with cellSize 44 and spacing 4, (320 -
     * 6 * 48) / 2 gives 16.
     */
    public static int boardX = (screenWidth - 6 * (cellSize + cellSpacing)) / 2;
    public static int boardY = new int[]{20, 36, 90}[ActivityMain.screenSize];
    /** HUD: top bar and footer (score and clock) y, score x offset, message alpha ceiling. */
    public static int topBarY = 0;
    public static int footerY = new int[]{290, 428, 712}[ActivityMain.screenSize];
    public static int scoreOffsetX = 0;
    public static int messageAlphaMax = 255;
    /** Menu labels wider than this are squeezed. */
    public static int itemWidth = new int[]{120, 160, 240}[ActivityMain.screenSize];
    /** Read on the first frame to initialise this class; not a compile-time constant. */
    public static int initValue = ActivityMain.screenSize;

    static {
        bigFontParams = new int[][]{
            {22, 0, 8, 24, 12, 2, 2},
            {22, 0, 9, 27, 12, 3, 3},
            {22, 0, 11, 32, 12, 4, 4}};
        numberFontParams = new int[][]{
            {20, 0, 6, 20, 12, 0, 0},
            {20, 0, 7, 22, 12, 0, 0},
            {20, 0, 6, 20, 12, 0, 0}};
        textFontParams = new int[7];
        // Only index 6 is set; the rest stay 0.
        textFontParams[6] = new int[]{14, 18, 26}[ActivityMain.screenSize];

        // Glyph widths in the sheets, charsets as in FontManager.loadFont. Glyphs are packed 27
        // (font 0) or 12 (font 3) a row, 1 px apart, rows cellHeight + 1 apart.
        int[][] widths = {
            {16, 13, 13, 14, 12, 12, 15, 14, 7, 9, 15, 12, 16, 14, 15, 13, 15, 14, 13, 14, 14, 16, 20, 15, 15, 14, 11,
             16, 12, 7, 15, 14, 16, 16, 16, 16, 16, 13, 12, 12, 12, 8, 9, 8, 14, 15, 15, 15, 15, 14, 14, 14, 15, 6, 7,
             11, 11, 16, 11, 14, 7, 8, 6, 6, 6, 13, 12, 12, 12, 13, 12, 13, 12, 13, 13, 13, 12, 14, 13, 14, 14},
            {17, 17, 15, 15, 16, 17, 16, 16, 16, 16, 16, 7}};
        int[] perRow = {27, 12};
        // Row pitch comes from the first size's cellHeight, 23 for font 0 and 21 for font 3, since
        // one sheet serves all sizes.
        int[] rowHeight = {bigFontParams[0][0] + 1, numberFontParams[0][0] + 1};
        int[][] tables = new int[2][];
        for (int f = 0; f < 2; ++f) {
            // Three ints per glyph, in the order x, y, width.
            tables[f] = new int[widths[f].length * 3];
            int x = 0;
            for (int i = 0; i < widths[f].length; ++i) {
                // x restarts at each new row: glyph 27 of font 0 starts row 1 at x 0.
                if (i % perRow[f] == 0) {
                    x = 0;
                }
                tables[f][i * 3] = x;
                // Integer division gives the row: glyph 28 of font 0 is in row 1 at y 23, and at x
                // 17 after glyph 27's 16 px and the gap.
                tables[f][i * 3 + 1] = i / perRow[f] * rowHeight[f];
                tables[f][i * 3 + 2] = widths[f][i];
                // Adds the 1 px gap: glyph 1 of font 0 starts at 17 and glyph 2 at 31.
                x += widths[f][i] + 1;
            }
        }
        // All three sizes share one array, so writing one row changes all three.
        bigFontGlyphs = new int[][]{tables[0], tables[0], tables[0]};
        numberFontGlyphs = new int[][]{tables[1], tables[1], tables[1]};
    }
}
