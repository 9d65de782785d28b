/*
 * Handles HTML5 video full screen and JavaScript alerts for an AdWebView. onShowCustomView hides
 * the ad, wraps the video's view in a new container laid over the interstitial's content layout or
 * the activity's content frame, and schedules a close button; onHideCustomView undoes this and
 * tells the web view the custom view is gone. The fields hold that full-screen state between the
 * two calls and are shared with the listeners and runnables created here, which reach them through
 * this client. closeVideo lets those helpers stop the video from script.
 */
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
   /**
    * The view the web view asked to show full screen; non-null exactly while one is shown, which
    * is how a second request is refused.
    */
   View customView;
   /**
    * Holds customView and the close button; set back to null on hide, which AddCloseButtonRunnable
    * checks before adding the button.
    */
   FrameLayout customViewContainer;
   /**
    * Set only for non-interstitial ads, as the frame the container was added to.
    */
   FrameLayout contentFrame;
   /**
    * The custom view's focused child, which gets the Back key listener.
    */
   View focusedChild;
   /**
    * Must be told once when full screen ends; onHideCustomView calls it and then drops it.
    */
   WebChromeClient.CustomViewCallback customViewCallback;
   final AdWebView adView;

   FullScreenChromeClient(AdWebView adView) {
      this.adView = adView;
   }

   // pauses the first HTML5 video and closes its full screen view
   static void closeVideo(FullScreenChromeClient client) {
      // The page must define GeneralControllerBridge; the script calls it even when no video is
      // found.
      client.adView.loadUrl("javascript:(function() { \n\tvar videos = document.getElementsByTagName(\'video\'); \n\t \n\tif (videos.length > 0) { \n\t\tvar video = videos[0]; \n\t\tif (video != null) { \n\t\t\tvideo.pause(); \n\t\t} else { \n\t\t} \n\t} else {\n\t}\n\tGeneralControllerBridge.closeHTML5VideoFullScreen(); \n})();");
   }

   @Override
   public final Bitmap getDefaultVideoPoster() {
      // A 1 by 1 black bitmap as poster, so a video shows black before its first frame.
      Bitmap poster = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      poster.eraseColor(Color.BLACK);
      return poster;
   }

   @Override
   public final View getVideoLoadingProgressView() {
      return LayoutInflater.from(this.adView.context)
            .inflate(android.R.layout.simple_spinner_item, null);
   }

   @Override
   public final boolean onConsoleMessage(ConsoleMessage cm) {
      // Returning true marks every console message as handled, so the default handler logs none.
      return true;
   }

   @Override
   public final void onHideCustomView() {
      super.onHideCustomView();
      // A hide with no custom view shown does nothing.
      if(this.customView != null) {
         this.customView.setVisibility(View.GONE);
         this.customViewContainer.setVisibility(View.GONE);
         this.customViewContainer.removeAllViews();
         // contentFrame is null for interstitials, whose container was added to
         // MiterixFullScreenView.contentLayout.
         if(this.contentFrame != null) {
            this.contentFrame.removeView(this.customViewContainer);
         }

         this.customView = null;
         this.customViewContainer = null;
         this.contentFrame = null;
         this.adView.setVisibility(View.VISIBLE);
         // The fields are cleared first, so a callback that leads back into this client sees no
         // view shown.
         this.customViewCallback.onCustomViewHidden();
         this.customViewCallback = null;
      }
   }

   @Override
   public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      AdLog.d("MiterixAd", "IaAdvancedWebChromeClient - on JsAlert");
      AdWebView.handleJsAlert(this.adView, message, result);
      return true;
   }

   @Override
   public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      super.onShowCustomView(view, callback);
      // A second request while one is shown is ended at once through its own callback.
      if(this.customView != null) {
         callback.onCustomViewHidden();
      } else {
         this.customView = view;
         this.customViewCallback = callback;
         // The cast throws ClassCastException if the platform's view is not a FrameLayout.
         this.focusedChild = ((FrameLayout) this.customView).getFocusedChild();
         VideoView videoView;
         if(this.focusedChild instanceof VideoView) {
            videoView = (VideoView) this.focusedChild;
            // Only jsAdType 9 interstitials start playing when prepared and stop on touch.
            if(this.adView.jsAdType == 9 && this.adView.adType == AdType.Interstitial) {
               videoView.setOnPreparedListener(new VideoPreparedListener(this, videoView));
               videoView.setOnTouchListener(new VideoTouchListener(this, videoView));
            }
         }

         // The ad stays hidden while the video covers the screen; onHideCustomView shows it again.
         this.adView.setVisibility(View.GONE);
         this.customViewContainer = new FrameLayout(this.adView.context);
         this.customViewContainer.addView(view);

         if(this.adView.adType == AdType.Interstitial) {
            MiterixFullScreenView.contentLayout.addView(this.customViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         } else {
            // Found through the ad's parent, so the ad view must be attached here.
            this.contentFrame = (FrameLayout) ((ViewGroup) this.adView.getParent())
                  .getRootView().findViewById(android.R.id.content);
            this.contentFrame.addView(this.customViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         }

         this.customViewContainer.setVisibility(View.VISIBLE);
         ImageView imageView = new ImageView(this.adView.context);
         imageView.setOnClickListener(new VideoCloseClickListener(this, imageView));
         int timeToRevealCloseButton;
         // The image is downloaded once and kept in adView.bitmap; while the download runs the
         // button has no image.
         if(this.adView.bitmap == null) {
            (new VideoCloseImageTask(this, imageView)).execute();
         } else {
            imageView.setImageBitmap(this.adView.bitmap);
         }

         timeToRevealCloseButton = 0;
         if(this.adView.jsAdType == 9 && this.adView.adType == AdType.Interstitial) {
            timeToRevealCloseButton = 5000;
         }

         // A delay of 0 still runs on a later pass of the UI thread's queue, after this method
         // returns.
         this.adView.postDelayed(new AddCloseButtonRunnable(this, imageView), timeToRevealCloseButton);
         // With no focused child, Back is not handled by this client.
         if(this.focusedChild != null) {
            this.focusedChild.setOnKeyListener(new VideoBackKeyListener(this, imageView));
         }
      }
   }
}
