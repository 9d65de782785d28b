package com.miterix.api.ads;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

final class VideoBackKeyListener implements View.OnKeyListener {
   final FullScreenChromeClient a;
   private final ImageView b;

   VideoBackKeyListener(FullScreenChromeClient client, ImageView imageView) {
      this.a = client;
      this.b = imageView;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
      boolean isBackKeyPressed = false;
      if(keyCode == 4 && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
         ViewState state = this.a.f.viewState;
         isBackKeyPressed = false;
         switch(state) {
         case EXPANDED:
            FullScreenChromeClient.closeVideo(this.a);
            this.a.b.removeView(this.b);
            isBackKeyPressed = true;
            break;
         default:
            break;
         }
      }

      return isBackKeyPressed;
   }
}
