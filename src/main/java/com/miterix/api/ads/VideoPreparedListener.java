package com.miterix.api.ads;

import android.media.MediaPlayer;
import android.widget.VideoView;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
   final FullScreenChromeClient a;
   private final VideoView b;

   VideoPreparedListener(FullScreenChromeClient client, VideoView videoView) {
      this.a = client;
      this.b = videoView;
   }

   @Override
   public final void onPrepared(MediaPlayer mp) {
      this.b.start();
   }
}
