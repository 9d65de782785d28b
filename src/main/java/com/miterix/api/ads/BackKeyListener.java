package com.miterix.api.ads;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Key listener set on the focused child of the custom video view, so the back key closes the
 * video.
 */
final class BackKeyListener implements View.OnKeyListener
{
    final VideoChromeClient chromeClient;
    private final ImageView closeButton;

    BackKeyListener(VideoChromeClient chromeClient, ImageView closeButton)
    {
        this.chromeClient = chromeClient;
        this.closeButton = closeButton;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent e)
    {
        boolean keyPressed = false;
        // A repeat count of zero ignores the auto-repeat events a held back key produces.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (e.getAction() == KeyEvent.ACTION_DOWN)
            && (e.getRepeatCount() == 0))
        {
            // This script matches CloseButtonListener's, so change both together. It pauses only
            // the first video tag, then calls the page bridge.
            final String js =
                "javascript:(function() { \n" +

                        // Get all video tags
                        "\tvar videos = document.getElementsByTagName('video'); \n" +

                        // Helper that removes the 'ended' listener of a video
                        "\tvar removeListreners = function(video) { \n" +
                        "\t\tvideo.removeEventListener('ended'); \n" + "\t}; \n" + "\t \n" +

                        // If any video tags exist, pause the first one
                        "\tif (videos.length > 0) { \n" + "\t\tvar video = videos[0]; \n" +
                        "\t\tif (video != null) { \n" +
                        "\t\t\tvideo.pause(); \n" +
                        "\t\t} else { \n" +

                        // The video tag is not found
                        "\t\t} \n" + "\t} \n" +

                        // Notify the ad that we closed the video
                        "\tGeneralControllerBridge.closeHTML5VideoFullScreen(); \n" +

                "})();";
            this.chromeClient.fullScreenView.webView.loadUrl(js);

            // Remove the close button from the video container
            this.chromeClient.customViewContainer.removeView(this.closeButton);

            // Returning true consumes the back key's press, so the activity does not see it and
            // ignores the release. Any other key, and the release, return false and pass on.
            keyPressed = true;
        }
        return keyPressed;
    }
}
