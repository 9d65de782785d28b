/*
 * Holds one decoded Android Bitmap; load builds it from an asset file, opened through the context
 * that Graphics sets.
 */
package compat.midp.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** A bitmap loaded from the app's assets. */
public final class Image {
    private final Bitmap bitmap;

    Image(Bitmap b) {
        this.bitmap = b;
    }

    public static Image createImage(String path) throws IOException {
        return load(path);
    }

    /**
     * Opens "/name.png" as assets/name.png. Assets are not density-scaled, so the size is the
     * file's. Graphics.context must be set first.
     */
    public static Image load(String path) throws IOException {
        // The leading slash is dropped because asset paths are relative, and try-with-resources
        // closes the stream even when decoding fails.
        try (InputStream in = Graphics.context.getAssets().open(path.startsWith("/") ? path.substring(1) : path)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode, so that case becomes an
            // IOException that names the path.
            if (b == null) {
                throw new IOException("not an image: " + path);
            }
            return new Image(b);
        }
    }

    public int getWidth() {
        return this.bitmap.getWidth();
    }

    public int getHeight() {
        return this.bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
