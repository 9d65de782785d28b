/*
 * On a touch of a jsAdType 9 interstitial video, stops playback, schedules a render of the ad
 * view, and has the page follow the VAST video link if its script settings define one.
 */
package com.miterix.api.ads;

import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

final class VideoTouchListener implements View.OnTouchListener {
   final FullScreenChromeClient chromeClient;
   private final VideoView videoView;

   VideoTouchListener(FullScreenChromeClient client, VideoView videoView) {
      this.chromeClient = client;
      this.videoView = videoView;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent motionEvent) {
      // Every touch event runs this, down, move and up alike.
      this.videoView.stopPlayback();
      this.chromeClient.adView.scheduleDelayedRender();
      this.chromeClient.adView.loadUrl("javascript:(\tfunction() { \t\tif (iaVideoSettings != null && iaVideoSettings.iaVastVideoLink != null) { \t\t\twindow.location = iaVideoSettings.iaVastVideoLink; \t\t}\t} )();");
      // Returning false lets the touch go on to the video view's own handling.
      return false;
   }
}
