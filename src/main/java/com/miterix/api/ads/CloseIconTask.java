package com.miterix.api.ads;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.URL;

/**
 * A simple AsyncTask to load the icon of the button that closes the fullscreen video,
 * then sets the icon on that button.
 */
final class CloseIconTask extends AsyncTask<Void, Void, Bitmap>
{
    /**
     * Kept so the task holds the client it was created by; only closeButton is read here.
     */
    final VideoChromeClient chromeClient;
    private final ImageView closeButton;

    CloseIconTask(VideoChromeClient chromeClient, ImageView closeButton)
    {
        this.chromeClient = chromeClient;
        this.closeButton = closeButton;
    }

    /**
     * Any failure, including network errors and malformed URLs, is swallowed and yields null.
     */
    private static Bitmap loadCloseIcon()
    {
        Bitmap closeIcon = null;
        try
        {
            final URL closeIconUrl = new URL("http://cdn.ads.example/m2m-statics/ia_x.png");
            closeIcon = AdWebView.decodeUrl(closeIconUrl);
        }
        catch (Exception e)
        {
        }
        return closeIcon;
    }

    @Override
    protected final Bitmap doInBackground(Void... params)
    {
        return CloseIconTask.loadCloseIcon();
    }

    @Override
    protected final void onPostExecute(Bitmap result)
    {
        // A null bitmap leaves the button without an image, but it still responds to clicks.
        this.closeButton.setImageBitmap(result);
    }
}
