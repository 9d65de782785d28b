package com.miterix.api.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FullScreenWebViewClient extends WebViewClient {
   final MiterixFullScreenView a;

   FullScreenWebViewClient(MiterixFullScreenView fullScreenView) {
      this.a = fullScreenView;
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
	   
      if(url.contains("youtube.com") || url.contains("vimeo.com")) {
         MiterixFullScreenView.access$100(this.a, url);
         this.a.finish();      
      }    
   }

   @Override
   public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
      webView.setVisibility(8);
      if(errorCode == -10) {
         try {
            Intent intent;
            if(failingUrl.startsWith("tel:")) {
               intent = new Intent("android.intent.action.DIAL", Uri.parse(failingUrl));
            } else {
               intent = new Intent("android.intent.action.VIEW", Uri.parse(failingUrl));
            }

            intent.addFlags(268435456);
            if(intent.resolveActivity(this.a.getPackageManager()) != null) {
               this.a.startActivity(intent);
            } else {
               AdLog.d("MiterixAd", "MiterixFullScreenActivity.WebViewClient.onReceivedError --> CANT HANDLE INTENT!!!");
            }
         } catch (Exception e) {
         }
      }

      this.a.finish();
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
