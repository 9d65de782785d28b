/*
 * Every public draw goes through begin, which saves the canvas and clips it, and then calls its
 * own restore, so a draw without that restore would carry the clip and any matrix into the next
 * call. Image drawing, with or without a region, ends in draw, which builds one matrix for
 * mirroring, rotation and placement. The constructor also puts its canvas, paint and context in
 * static fields, which Image.load reads to open assets.
 */
package compat.midp.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * J2ME-style drawing over an Android Canvas. Colours are 0xRRGGBB without an alpha byte; the
 * alpha comes from setAlpha. Scale only changes the size of what is drawn, never positions or
 * the clip. The clip is replaced by setClip/clipRect and applied to each draw on its own, so the
 * canvas keeps no clip between calls. Colour, alpha and style are put on the shared Paint at every
 * draw, because other code changes that Paint too.
 */
public final class Graphics {
    /**
     * Overwritten by every Graphics constructor, so they hold the objects of the most recently
     * built instance.
     */
    public static Context context;
    public static Canvas defaultCanvas;
    public static Paint defaultPaint;

    // MIDP anchor bits
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    private static final int RIGHT = 8;
    private static final int BOTTOM = 32;
    // MIDP Sprite transforms 0..7: clockwise rotation, and whether the region is mirrored first
    private static final int[] ROTATION = {0, 180, 0, 180, 270, 90, 270, 90};
    /**
     * For transform t, bit t of this mask tells draw whether to mirror the region before rotating
     * it.
     */
    private static final int MIRRORED = 0x96;

    private final Canvas canvas;
    private final Paint paint;
    private final Rect clip;
    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private final Rect source = new Rect();
    private int color;
    private int alpha = 255;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float textSize;

    public Graphics(Canvas c, Paint p, Context ctx) {
        this.canvas = c;
        this.paint = p;
        // The clip starts as the whole canvas, so draws before any setClip are bounded only by the
        // canvas size.
        this.clip = new Rect(0, 0, c.getWidth(), c.getHeight());
        this.textSize = p.getTextSize();
        defaultCanvas = c;
        defaultPaint = p;
        context = ctx;
    }

    public void setColor(int rgb) {
        // The top byte is dropped, so 0xFF112233 and 0x00112233 give the same colour.
        this.color = rgb & 0xFFFFFF;
    }

    public int getColor() {
        return this.color;
    }

    public void restoreColor(int rgb) {
        this.setColor(rgb);
    }

    public void setAlpha(int a) {
        // Not clamped: begin shifts it into the top byte, so only 0 to 255 gives the intended
        // alpha.
        this.alpha = a;
    }

    /**
     * Text style for drawString: the text size in px in the top byte and a 0xRRGGBB colour below
     * it, which becomes the current colour.
     */
    public void applyStyle(int style) {
        // The unsigned shift keeps the size positive, so style 0x0C00FF00 gives size 12 and colour
        // 0x00FF00.
        this.textSize = style >>> 24;
        this.setColor(style);
    }

    public void setScale(float sx, float sy) {
        this.scaleX = sx;
        this.scaleY = sy;
    }

    public void scale(float sx, float sy) {
        this.setScale(sx, sy);
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public void setClip(int x, int y, int w, int h) {
        // Stored as edges, so setClip(10, 20, 30, 40) keeps pixels from (10, 20) up to, but not
        // including, (40, 60).
        this.clip.set(x, y, x + w, y + h);
    }

    public void clipRect(int x, int y, int w, int h) {
        this.setClip(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h) {
        this.begin(Paint.Style.FILL);
        this.canvas.drawRect(x, y, x + w, y + h, this.paint);
        this.canvas.restore();
    }

    public void fillBox(int x, int y, int w, int h) {
        this.fillRect(x, y, w, h);
    }

    /** Covers w+1 by h+1 pixels, as in MIDP. */
    public void drawRect(int x, int y, int w, int h) {
        this.begin(Paint.Style.STROKE);
        // The half-pixel shift puts the stroke on pixel centres, so drawRect(0, 0, 10, 5) outlines
        // columns 0 to 10 and rows 0 to 5.
        this.canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, this.paint);
        this.canvas.restore();
    }

    public void drawBox(int x, int y, int w, int h) {
        this.drawRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        this.begin(Paint.Style.STROKE);
        this.canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, this.paint);
        this.canvas.restore();
    }

    /** Only the anchor 0 (TOP|LEFT) is used: y is the top of the text. */
    public void drawString(String s, int x, int y, int anchor) {
        this.begin(Paint.Style.FILL);
        // The size follows the vertical scale and the X scale takes the ratio, so glyphs come out
        // scaleX wide and scaleY tall.
        this.paint.setTextSize(this.textSize * this.scaleY);
        this.paint.setTextScaleX(this.scaleX / this.scaleY);
        // ascent is negative, so subtracting it puts the baseline below y and the top of the text
        // on y.
        this.canvas.drawText(s, x, y - this.paint.ascent(), this.paint);
        this.canvas.restore();
    }

    public void drawImage(Image img, int x, int y) {
        this.drawImage(img, x, y, 0);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        float left = x;
        float top = y;
        // The offsets use the scaled size because draw scales the image too: a 40 px wide image at
        // scale 2, HCENTER and x = 100 starts at 60.
        if ((anchor & HCENTER) != 0) {
            left -= img.getWidth() * this.scaleX / 2;
        } else if ((anchor & RIGHT) != 0) {
            left -= img.getWidth() * this.scaleX;
        }
        if ((anchor & VCENTER) != 0) {
            top -= img.getHeight() * this.scaleY / 2;
        } else if ((anchor & BOTTOM) != 0) {
            top -= img.getHeight() * this.scaleY;
        }
        this.draw(img, 0, 0, img.getWidth(), img.getHeight(), 0, left, top);
    }

    /** Unlike MIDP there is no anchor: the top-left of the transformed region goes at (x, y). */
    public void drawRegion(Image src, int sx, int sy, int w, int h, int transform, int x, int y) {
        this.draw(src, sx, sy, w, h, transform, x, y);
    }

    private void draw(Image img, int sx, int sy, int w, int h, int transform, float x, float y) {
        if (img == null) {
            return;
        }
        float dw = w * this.scaleX;
        float dh = h * this.scaleY;
        // Mirroring and rotation turn about the centre of the scaled region; mapRect then gives
        // the box that the turned region covers.
        this.matrix.setScale((MIRRORED >> transform & 1) != 0 ? -1f : 1f, 1f, dw / 2, dh / 2);
        this.matrix.postRotate(ROTATION[transform], dw / 2, dh / 2);
        this.bounds.set(0, 0, dw, dh);
        this.matrix.mapRect(this.bounds);
        // Shifting by that box's top-left puts the result at (x, y): with dw 20, dh 10 and a 90
        // degree turn, the box spans 5 to 15 across and -5 to 15 down, so the shift is (x - 5, y +
        // 5).
        this.matrix.postTranslate(x - this.bounds.left, y - this.bounds.top);
        this.begin(Paint.Style.FILL);
        this.canvas.concat(this.matrix);
        // drawBitmap clips a region that runs past the bitmap instead of throwing
        this.bounds.set(0, 0, dw, dh);
        this.source.set(sx, sy, sx + w, sy + h);
        this.canvas.drawBitmap(img.getBitmap(), this.source, this.bounds, this.paint);
        this.canvas.restore();
    }

    /** Sets up the shared paint and the clip; the caller restores the canvas after drawing. */
    private void begin(Paint.Style style) {
        this.paint.setColor(this.alpha << 24 | this.color);
        this.paint.setStyle(style);
        this.canvas.save();
        this.canvas.clipRect(this.clip);
    }
}
