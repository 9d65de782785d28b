/*
 * A Robolectric shadow that gives each shadowed SurfaceView a Screen as its holder, an in-memory
 * surface with one ARGB_8888 bitmap. Once the size is fixed, the game's render thread draws
 * through lockCanvas and unlockCanvasAndPost as on a device. A test thread calls nextFrame to
 * block for the next post and get a copy of its pixels. Screen's frame methods synchronize on the
 * Screen, which is the monitor that nextFrame waits on and that a post notifies.
 */
package com.renrolia.zombiesrevolution;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the device screen: each SurfaceView gets a holder whose canvas draws into a bitmap
 * of the size the game fixes, so the game's own thread renders real pixels (with native graphics).
 */
@Implements(SurfaceView.class)
public class ShadowGameSurfaceView extends ShadowSurfaceView {
    private final Screen screen = new Screen();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** A surface over one bitmap; the same canvas is handed out for every frame, as on a device. */
    public static class Screen extends FakeSurfaceHolder {
        /**
         * These are read only when the first lockCanvas creates the bitmap, so a later
         * setFixedSize does not resize it.
         */
        private int width = 1, height = 1;
        private Bitmap bitmap;
        private Canvas canvas;
        private Bitmap frame;
        private boolean wanted;
        private long frames;

        @Override
        public void setFixedSize(int w, int h) {
            width = w;
            height = h;
        }

        @Override
        public synchronized Canvas lockCanvas(Rect dirty) {
            if (canvas == null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }
            return canvas;
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas c) {
            frames++;
            if (wanted) {
                wanted = false;
                // This is a copy, so frames drawn later into the shared bitmap leave the one
                // handed to the test unchanged.
                frame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                notifyAll();
            }
        }

        /** The next frame posted after this call, waiting at most timeoutMs for it. */
        public synchronized Bitmap nextFrame(long timeoutMs) throws InterruptedException {
            frame = null;
            wanted = true;
            long end = System.currentTimeMillis() + timeoutMs;
            while (frame == null && System.currentTimeMillis() < end) {
                // wait releases the lock so the render thread can post. The 50 ms slices recheck
                // the deadline, and on timeout null is returned.
                wait(50);
            }
            return frame;
        }

        public synchronized long getFrames() {
            return frames;
        }
    }
}
