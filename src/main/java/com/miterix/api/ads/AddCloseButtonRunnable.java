/*
 * Adds the full-screen video's close button, 50 by 50 px in the top right corner of the chrome
 * client's container. FullScreenChromeClient posts it with a delay, 5000 ms for jsAdType 9
 * interstitials and 0 for the rest.
 */
package com.miterix.api.ads;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class AddCloseButtonRunnable implements Runnable {
   final FullScreenChromeClient chromeClient;
   private final ImageView closeButton;

   AddCloseButtonRunnable(FullScreenChromeClient client, ImageView imageView) {
      this.chromeClient = client;
      this.closeButton = imageView;
   }

   @Override
   public final void run() {
      // The size is in raw pixels, as LayoutParams takes them, not scaled for screen density.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(50, 50, Gravity.TOP | Gravity.RIGHT);
      // the video may have left full screen before the button is due
      if(this.chromeClient.customViewContainer != null) {
         this.chromeClient.customViewContainer.addView(this.closeButton, layoutParams);
      }
   }
}
