package com.miterix.api.ads;

import android.view.View;
import android.widget.ImageView;

/**
 * Click handler for the close button over fullscreen video. It does not call onHideCustomView
 * itself; it pauses the page's first video and calls the page bridge.
 */
final class CloseButtonListener implements View.OnClickListener
{
    final VideoChromeClient chromeClient;
    private final ImageView closeButton;

    CloseButtonListener(VideoChromeClient chromeClient, ImageView closeButton)
    {
        this.chromeClient = chromeClient;
        this.closeButton = closeButton;
    }

    @Override
    public final void onClick(View v)
    {
        // The same script is in BackKeyListener, so change both together. Only videos[0] is
        // paused.
        final String js =
            "javascript:(function() { \n" +

                    // Get all video tags
                    "\tvar videos = document.getElementsByTagName('video'); \n" +

                    // Helper that removes the 'ended' listener of a video
                    "\tvar removeListreners = function(video) { \n" + "\t\tvideo.removeEventListener('ended'); \n" +
                    "\t}; \n" +
                    "\t \n" +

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
        // A javascript: URL runs the script inside the current page instead of navigating away.
        this.chromeClient.fullScreenView.webView.loadUrl(js);

        // Remove the close button from the video container
        this.chromeClient.customViewContainer.removeView(this.closeButton);
    }
}
