package com.miterix.api.ads;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.URL;

final class VideoCloseImageTask extends AsyncTask {
   final FullScreenChromeClient a;
   private final ImageView b;

   VideoCloseImageTask(FullScreenChromeClient client, ImageView imageView) {
      this.a = client;
      this.b = imageView;
   }

   private Bitmap a() {
      try {
         if(this.a.f.jsAdType == 9 && this.a.f.adType == AdType.Interstitial) {
            this.a.f.bitmap = AdWebView.decodeUrl(new URL("http://cdn2.inner-active.mobi/m2m-statics/skip_btn.png"));
         } else {
            this.a.f.bitmap = AdWebView.decodeUrl(new URL("http://cdn2.inner-active.mobi/m2m-statics/ia_x.png"));
         }
      } catch (Exception e) {
      }

      Bitmap bitmap = this.a.f.bitmap;
      return bitmap;
   }

   @Override
   protected final Object doInBackground(Object... params) {
      return this.a();
   }

   @Override
   protected final void onPostExecute(Object result) {
      Bitmap bitmap = (Bitmap)result;
      this.b.setImageBitmap(bitmap);
   }
}
