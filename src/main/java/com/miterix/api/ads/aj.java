package com.miterix.api.ads;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

final class aj implements View.OnKeyListener {
   final ad a;
   private final ImageView b;

   aj(ad client, ImageView imageView) {
      this.a = client;
      this.b = imageView;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
      boolean isBackKeyPressed = false;
      if(keyCode == 4 && keyEvent.getRepeatCount() == 0) {
         ak state = this.a.f.au;
         isBackKeyPressed = false;
         switch(state) {
         case EXPANDED:
            ad.access$000(this.a);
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
