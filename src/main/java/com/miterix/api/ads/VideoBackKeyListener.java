/*
 * Closes a full-screen video with Back while the ad is expanded: the video is paused through
 * script, the page is asked to leave full screen, and the close button is removed.
 * FullScreenChromeClient sets it on the video's focused child.
 */
package com.miterix.api.ads;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

final class VideoBackKeyListener implements View.OnKeyListener {
   final FullScreenChromeClient chromeClient;
   private final ImageView closeButton;

   VideoBackKeyListener(FullScreenChromeClient client, ImageView imageView) {
      this.chromeClient = client;
      this.closeButton = imageView;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
      boolean isBackKeyPressed = false;
      // Only the first press down counts, so holding the key or releasing it does nothing more.
      if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
         ViewState state = this.chromeClient.adView.viewState;
         // In any other state the key is left unconsumed, so Back works as usual.
         switch(state) {
         case EXPANDED:
            FullScreenChromeClient.closeVideo(this.chromeClient);
            // Unlike a tap on the close button, Back sends no RENDER_AD message.
            this.chromeClient.customViewContainer.removeView(this.closeButton);
            isBackKeyPressed = true;
            break;
         default:
            break;
         }
      }

      return isBackKeyPressed;
   }
}
