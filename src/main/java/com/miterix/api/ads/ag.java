package com.miterix.api.ads;

import android.view.View;
import android.widget.ImageView;

final class ag implements View.OnClickListener {
   final FullScreenChromeClient a;
   private final ImageView b;

   ag(FullScreenChromeClient client, ImageView imageView) {
      this.a = client;
      this.b = imageView;
   }

   @Override
   public final void onClick(View view) {
      FullScreenChromeClient.closeVideo(this.a);
      this.a.b.removeView(this.b);
      this.a.f.handler.sendEmptyMessage(1001);
   }
}
