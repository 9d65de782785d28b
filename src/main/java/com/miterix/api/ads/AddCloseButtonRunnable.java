package com.miterix.api.ads;

import android.widget.FrameLayout;
import android.widget.ImageView;

final class AddCloseButtonRunnable implements Runnable {
   final FullScreenChromeClient a;
   private final ImageView b;

   AddCloseButtonRunnable(FullScreenChromeClient client, ImageView imageView) {
      this.a = client;
      this.b = imageView;
   }

   @Override
   public final void run() {
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(50, 50, 53);
      // the video may have left full screen before the button is due
      if(this.a.b != null) {
         this.a.b.addView(this.b, layoutParams);
      }
   }
}
