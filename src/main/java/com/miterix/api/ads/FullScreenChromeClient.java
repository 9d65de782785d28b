package com.miterix.api.ads;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

final class FullScreenChromeClient extends WebChromeClient {
   View a;
   FrameLayout b;
   FrameLayout c;
   View d;
   WebChromeClient.CustomViewCallback e;
   final AdWebView f;

   FullScreenChromeClient(AdWebView adWebViewView) {
      this.f = adWebViewView;
   }

   // pauses the first HTML5 video and closes its full screen view
   static void closeVideo(FullScreenChromeClient client) {
      client.f.loadUrl("javascript:(function() { \n\tvar videos = document.getElementsByTagName(\'video\'); \n\t \n\tif (videos.length > 0) { \n\t\tvar video = videos[0]; \n\t\tif (video != null) { \n\t\t\tvideo.pause(); \n\t\t} else { \n\t\t} \n\t} else {\n\t}\n\tGeneralControllerBridge.closeHTML5VideoFullScreen(); \n})();");
   }

   @Override
   public final Bitmap getDefaultVideoPoster() {
      Bitmap poster = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      poster.eraseColor(Color.BLACK);
      return poster;
   }

   @Override
   public final View getVideoLoadingProgressView() {
      View view = LayoutInflater.from(this.f.context)
            .inflate(android.R.layout.simple_spinner_item, null);
      return view;
   }

   @Override
   public final boolean onConsoleMessage(ConsoleMessage cm) {
      return true;
   }

   @Override
   public final void onHideCustomView() {
      super.onHideCustomView();
      if(this.a != null) {
         this.a.setVisibility(8);
         this.b.setVisibility(8);
         this.b.removeAllViews();
         if(this.c != null) {
            this.c.removeView(this.b);
         }

         this.a = null;
         this.b = null;
         this.c = null;
         this.f.setVisibility(0);
         this.e.onCustomViewHidden();
         this.e = null;
      }
   }

   @Override
   public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      AdLog.d("MiterixAd", "IaAdvancedWebChromeClient - on JsAlert");
      AdWebView.handleJsAlert(this.f, message, result);
      return true;
   }

   @Override
   public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      super.onShowCustomView(view, callback);
      if(this.a != null) {
         callback.onCustomViewHidden();
      } else {
         this.a = view;
         this.e = callback;
         this.d = ((FrameLayout) this.a).getFocusedChild();
         VideoView videoView;
         if(this.d instanceof VideoView) {
            videoView = (VideoView) this.d;
            if(this.f.jsAdType == 9 && this.f.adType == AdType.Interstitial) {
               videoView.setOnPreparedListener(new VideoPreparedListener(this, videoView));
               videoView.setOnTouchListener(new VideoTouchListener(this, videoView));
            }
         }

         this.f.setVisibility(8);
         this.b = new FrameLayout(this.f.context);
         this.b.addView(view);

         if(this.f.adType == AdType.Interstitial) {
            MiterixFullScreenView.contentLayout.addView(this.b, new ViewGroup.LayoutParams(-1, -1));
         } else {
            this.c = (FrameLayout) ((ViewGroup) this.f.getParent())
                  .getRootView().findViewById(android.R.id.content);
            this.c.addView(this.b, new ViewGroup.LayoutParams(-1, -1));
         }

         this.b.setVisibility(0);
         ImageView imageView = new ImageView(this.f.context);
         imageView.setOnClickListener(new VideoCloseClickListener(this, imageView));
         int timeToRevealCloseButton;
         if(this.f.bitmap == null) {
            (new VideoCloseImageTask(this, imageView)).execute(new Void[0]);
         } else {
            imageView.setImageBitmap(this.f.bitmap);
         }

         timeToRevealCloseButton = 0;
         if(this.f.jsAdType == 9 && this.f.adType == AdType.Interstitial) {
            timeToRevealCloseButton = 5000;
         }

         this.f.postDelayed(new AddCloseButtonRunnable(this, imageView), timeToRevealCloseButton);
         if(this.d != null) {
            this.d.setOnKeyListener(new VideoBackKeyListener(this, imageView));
         }
      }
   }
}
