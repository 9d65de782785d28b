package com.miterix.api.ads;

import android.view.View;
import android.widget.ImageView;

final class VideoCloseClickListener implements View.OnClickListener {
   final FullScreenChromeClient a;
   private final ImageView b;

   VideoCloseClickListener(FullScreenChromeClient client, ImageView imageView) {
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
