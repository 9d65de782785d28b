/*
 * Robolectric tests, run with native graphics so pixels are really drawn, of Graphics drawing on a
 * 20x20 bitmap whose pixels start transparent at 0; each test reads a few pixels back.
 */
package compat.midp.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
    private final Bitmap screen = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
    private final Graphics g = new Graphics(new Canvas(screen), new Paint(), null);

    /** 4x2: red left half, blue right half. */
    private static Image halves() {
        Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        for (int y = 0; y < 2; ++y) {
            b.setPixel(2, y, Color.BLUE);
            b.setPixel(3, y, Color.BLUE);
        }
        return new Image(b);
    }

    @Test
    public void clipRectReplacesTheClipAndRgbDrawsOpaque() {
        g.setColor(0x00FF00);
        g.setClip(0, 0, 4, 4);
        // The clip 0,0 4x4 and the rect 10,10 4x4 don't overlap, yet the fill is expected at
        // (11,11) and not at (1,1), so clipRect replaces the clip rather than intersecting it. The
        // colour 0x00FF00 has no alpha byte but reads back as opaque 0xFF00FF00.
        g.clipRect(10, 10, 4, 4);
        g.fillRect(0, 0, 20, 20);
        assertEquals(0, screen.getPixel(1, 1));
        assertEquals(0xFF00FF00, screen.getPixel(11, 11));
        g.clipRect(0, 0, 20, 20);
        g.fillRect(0, 0, 20, 20);
        assertEquals(0xFF00FF00, screen.getPixel(1, 1));
    }

    @Test
    public void centredAnchorCentresTheScaledImage() {
        g.scale(2f, 2f);
        // The 4x2 image scaled 2x covers 8x4 pixels. Centred on (10,10), it is expected at x 6..13
        // and y 8..11, red from x 6 and blue up to x 13.
        g.drawImage(halves(), 10, 10, Graphics.HCENTER | Graphics.VCENTER);
        assertEquals(0, screen.getPixel(5, 9));
        assertEquals(Color.RED, screen.getPixel(6, 8));
        assertEquals(Color.BLUE, screen.getPixel(13, 11));
        assertEquals(0, screen.getPixel(14, 11));
        assertEquals(0, screen.getPixel(13, 12));
    }

    @Test
    public void transform2MirrorsAndRegionPastTheEdgeIsClipped() {
        g.drawRegion(halves(), 0, 0, 4, 2, 2, 0, 0);
        assertEquals(Color.BLUE, screen.getPixel(0, 0));
        assertEquals(Color.RED, screen.getPixel(3, 1));
        // A region from x 2 that is 4 wide runs 2 columns past the image, so only its 2 blue
        // columns are expected, at x 0..1 of row 5.
        g.drawRegion(halves(), 2, 0, 4, 2, 0, 0, 5);
        assertEquals(Color.BLUE, screen.getPixel(1, 5));
        assertEquals(0, screen.getPixel(2, 5));
    }
}
