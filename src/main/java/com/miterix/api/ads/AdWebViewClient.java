package com.miterix.api.ads;

import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
   private Handler c;
   final AdWebView a;
   private boolean b = true;

   AdWebViewClient(AdWebView adview) {
      this.a = adview;
   }

   final void setHandler(Handler handler) {
      this.c = handler;
   }

   @Override
   public final void onPageFinished(WebView webView, String url) {
      if(this.a.ready || Build.VERSION.SDK_INT != 19) {
         if(this.a.expandOnLoad) {
            AdWebView.finalizeExpand(this.a);
         } else {
            if(this.a.getParent() == null) {
               return;
            }

            webView.loadUrl("javascript:alert(GetIaCid() + \'error\' + GetIaError() + \'width\' + GetIaAdWidth() + \'height\' + GetIaAdHeight() + \'adtype\' + GetIaType())");
         }
      }

      this.a.ready = false;
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
      if(this.b) {
         if(url.endsWith("miterix-skip")) {
            if(this.a.adListener != null) {
               this.a.adListener.onAdHidden();
               this.a.adListener.onAdCycleFinished();
            }
         } else if(url.startsWith("iaadfinishedloading")) {
            if(this.a.adType == AdType.Interstitial) {
               AdLog.d("MiterixAd", "ShouldOverrideUrlLoading - case Interstitial iaadfinishedloading");
               MiterixFullScreenView.a(true);
            }
         } else {
            this.a.open(url);
         }
      }

      return true;
   }
}
