/*
 * Downloads the close button's image off the UI thread and sets it on the button when done. The
 * image is kept in adView.bitmap too, so FullScreenChromeClient reuses it for later videos instead
 * of downloading again.
 */
package com.miterix.api.ads;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.URL;

final class VideoCloseImageTask extends AsyncTask {
   final FullScreenChromeClient chromeClient;
   private final ImageView closeButton;

   VideoCloseImageTask(FullScreenChromeClient client, ImageView imageView) {
      this.chromeClient = client;
      this.closeButton = imageView;
   }

   private Bitmap downloadCloseImage() {
      try {
         // jsAdType 9 interstitials get the skip image, all other ads the X image.
         if(this.chromeClient.adView.jsAdType == 9 && this.chromeClient.adView.adType == AdType.Interstitial) {
            this.chromeClient.adView.bitmap = AdWebView.decodeUrl(new URL("http://cdn2.inner-active.mobi/m2m-statics/skip_btn.png"));
         } else {
            this.chromeClient.adView.bitmap = AdWebView.decodeUrl(new URL("http://cdn2.inner-active.mobi/m2m-statics/ia_x.png"));
         }
      } catch (Exception e) {
      }

      // After a failure adView.bitmap keeps its earlier value, null on a first download, and the
      // button is then left with no image.
      return this.chromeClient.adView.bitmap;
   }

   @Override
   protected final Object doInBackground(Object... params) {
      return this.downloadCloseImage();
   }

   @Override
   protected final void onPostExecute(Object result) {
      // Runs on the UI thread, where the view may be changed.
      this.closeButton.setImageBitmap((Bitmap) result);
   }
}
