/*
 * Starts a video as soon as its media player is prepared. FullScreenChromeClient sets it only on
 * jsAdType 9 interstitial videos.
 */
package com.miterix.api.ads;

import android.media.MediaPlayer;
import android.widget.VideoView;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
   final FullScreenChromeClient chromeClient;
   private final VideoView videoView;

   VideoPreparedListener(FullScreenChromeClient client, VideoView videoView) {
      this.chromeClient = client;
      this.videoView = videoView;
   }

   @Override
   public final void onPrepared(MediaPlayer mp) {
      this.videoView.start();
   }
}
