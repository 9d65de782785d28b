package com.miterix.api.ads;

import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ac extends WebViewClient {
   private Handler c;
   final n a;
   private boolean b = true;

   private ac(n adview) {
      this.a = adview;
   }

   ac(n adview, byte marker) {
      this(adview);
   }

   final void a(Handler handler) {
      this.c = handler;
   }

   @Override
   public final void onPageFinished(WebView webView, String url) {
      if(this.a.u || Build.VERSION.SDK_INT != 19) {
         if(this.a.aE) {
            n.access$7300(this.a);
         } else {
            if(this.a.getParent() == null) {
               return;
            }

            webView.loadUrl("javascript:alert(GetIaCid() + \'error\' + GetIaError() + \'width\' + GetIaAdWidth() + \'height\' + GetIaAdHeight() + \'adtype\' + GetIaType())");
         }
      }

      this.a.u = false;
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
      if(this.b) {
         if(url.endsWith("miterix-skip")) {
            if(this.a.ay != null) {
               this.a.ay.a();
               this.a.ay.j();
            }
         } else if(url.startsWith("iaadfinishedloading")) {
            if(this.a.B == i.Interstitial) {
               k.d("MiterixAd", "ShouldOverrideUrlLoading - case Interstitial iaadfinishedloading");
               MiterixFullScreenView.a(true);
            }
         } else {
            this.a.c(url);
         }
      }

      return true;
   }
}
