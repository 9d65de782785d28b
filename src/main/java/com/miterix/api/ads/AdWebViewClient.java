/*
 * Watches page loads and link clicks in an AdWebView. When a page finishes it either completes a
 * pending expand or runs a script that passes the ad's id, error, size and type out through a
 * JavaScript alert. Links are never loaded by the web view itself: a skip marker closes the ad, a
 * load marker flags an interstitial as loaded, and every other URL goes to adView.open.
 */
package com.miterix.api.ads;

import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
   private Handler handler;
   final AdWebView adView;
   private boolean handleUrls = true;

   AdWebViewClient(AdWebView adview) {
      this.adView = adview;
   }

   final void setHandler(Handler handler) {
      this.handler = handler;
   }

   @Override
   public final void onPageFinished(WebView webView, String url) {
      // On KitKat this block runs only while adView.ready is set; on every other release it runs
      // on each finished load.
      if(this.adView.ready || Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
         if(this.adView.expandOnLoad) {
            AdWebView.finalizeExpand(this.adView);
         } else {
            // A detached view returns here before ready is cleared below.
            if(this.adView.getParent() == null) {
               return;
            }

            // The values reach the app as the alert's message, which a chrome client's onJsAlert,
            // such as FullScreenChromeClient's, hands to AdWebView.handleJsAlert.
            webView.loadUrl("javascript:alert(GetIaCid() + \'error\' + GetIaError() + \'width\' + GetIaAdWidth() + \'height\' + GetIaAdHeight() + \'adtype\' + GetIaType())");
         }
      }

      // Cleared after each finished load, so on KitKat a later load reports again only if ready is
      // set anew.
      this.adView.ready = false;
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
      if(this.handleUrls) {
         if(url.endsWith("miterix-skip")) {
            if(this.adView.adListener != null) {
               this.adView.adListener.onAdHidden();
               this.adView.adListener.onAdCycleFinished();
            }
         } else if(url.startsWith("iaadfinishedloading")) {
            if(this.adView.adType == AdType.Interstitial) {
               AdLog.d("MiterixAd", "ShouldOverrideUrlLoading - case Interstitial iaadfinishedloading");
               MiterixFullScreenView.setInterstitialLoaded(true);
            }
         } else {
            this.adView.open(url);
         }
      }

      // Returning true keeps the web view from loading any of these URLs itself.
      return true;
   }
}
