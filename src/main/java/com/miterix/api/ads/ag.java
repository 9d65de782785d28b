package com.miterix.api.ads;

import android.view.View;
import android.widget.ImageView;

final class ag implements View.OnClickListener {
   final ad a;
   private final ImageView b;

   ag(ad client, ImageView imageView) {
      this.a = client;
      this.b = imageView;
   }

   @Override
   public final void onClick(View view) {
      ad.access$000(this.a);
      this.a.b.removeView(this.b);
      this.a.f.aU.sendEmptyMessage(1001);
   }
}
