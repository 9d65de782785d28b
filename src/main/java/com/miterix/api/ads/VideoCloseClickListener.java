/*
 * Handles a tap on the full-screen video's close button: it pauses the video and leaves full
 * screen through FullScreenChromeClient.closeVideo, removes the button, then asks the ad view's
 * handler to render an ad.
 */
package com.miterix.api.ads;

import android.view.View;
import android.widget.ImageView;

final class VideoCloseClickListener implements View.OnClickListener {
   final FullScreenChromeClient chromeClient;
   private final ImageView closeButton;

   VideoCloseClickListener(FullScreenChromeClient client, ImageView imageView) {
      this.chromeClient = client;
      this.closeButton = imageView;
   }

   @Override
   public final void onClick(View view) {
      FullScreenChromeClient.closeVideo(this.chromeClient);
      this.chromeClient.customViewContainer.removeView(this.closeButton);
      // Sent with no delay, after the button is gone.
      this.chromeClient.adView.handler.sendEmptyMessage(AdWebView.RENDER_AD);
   }
}
