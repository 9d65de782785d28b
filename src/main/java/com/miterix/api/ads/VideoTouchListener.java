package com.miterix.api.ads;

import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

final class VideoTouchListener implements View.OnTouchListener {
   final FullScreenChromeClient a;
   private final VideoView b;

   VideoTouchListener(FullScreenChromeClient client, VideoView videoView) {
      this.a = client;
      this.b = videoView;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent motionEvent) {
      this.b.stopPlayback();
      this.a.f.scheduleDelayedRender();
      this.a.f.loadUrl("javascript:(\tfunction() { \t\tif (iaVideoSettings != null && iaVideoSettings.iaVastVideoLink != null) { \t\t\twindow.location = iaVideoSettings.iaVastVideoLink; \t\t}\t} )();");
      return false;
   }
}
