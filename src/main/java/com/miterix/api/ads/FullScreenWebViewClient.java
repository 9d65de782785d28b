/*
 * Drives the web view of the full-screen ad activity. Store links are reloaded as market: URLs,
 * and video site links are opened outside while the activity finishes. A load error always closes
 * the activity, after first trying to hand a URL with an unsupported scheme to another app. Every
 * other link loads in the same web view.
 */
package com.miterix.api.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FullScreenWebViewClient extends WebViewClient {
   final MiterixFullScreenView fullScreenView;

   FullScreenWebViewClient(MiterixFullScreenView fullScreenView) {
      this.fullScreenView = fullScreenView;
   }

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
	   
	   // Google Play store links are reloaded with the market: scheme
	   if (url.contains("play.google.com/store"))
	   {
		   if (url.contains("apps/details?id="))
		   {
			   view.loadUrl("market://details?id=" + url.substring(url.indexOf("=") + 1));
		   }
		   else if (url.contains("search?q=pub:"))
		   {
			   view.loadUrl("market://search?q=pub:" + url.substring(url.lastIndexOf(":") + 1));
		   }
		   else if (url.contains("search?q="))
		   {
			   view.loadUrl("market://search?q=" + url.substring(url.indexOf("=") + 1));
		   }
	   }
	   
      // This check has no else tied to the store branch, so both can act on one URL.
      if(url.contains("youtube.com") || url.contains("vimeo.com")) {
         MiterixFullScreenView.openOutside(this.fullScreenView, url);
         this.fullScreenView.finish();      
      }    
   }

   @Override
   public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
      webView.setVisibility(View.GONE);
      // tel: links open the dialler with the number; other unsupported schemes get a VIEW intent.
      if(errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
         try {
            Intent intent;
            if(failingUrl.startsWith("tel:")) {
               intent = new Intent("android.intent.action.DIAL", Uri.parse(failingUrl));
            } else {
               intent = new Intent("android.intent.action.VIEW", Uri.parse(failingUrl));
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity checks that some app takes the intent, so startActivity is never
            // called for one nothing handles.
            if(intent.resolveActivity(this.fullScreenView.getPackageManager()) != null) {
               this.fullScreenView.startActivity(intent);
            } else {
               AdLog.d("MiterixAd", "MiterixFullScreenActivity.WebViewClient.onReceivedError --> CANT HANDLE INTENT!!!");
            }
         } catch (Exception e) {
         }
      }

      // Every error finishes the activity, whether or not an intent was started.
      this.fullScreenView.finish();
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
      if(url.startsWith("file://")) {
         webView.goForward();
      } else {
         webView.loadUrl(url);
      }

      return true;
   }
}
