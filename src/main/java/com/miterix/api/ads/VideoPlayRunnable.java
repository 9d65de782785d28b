package com.miterix.api.ads;

import android.os.SystemClock;
import android.view.MotionEvent;

final class VideoPlayRunnable implements Runnable {
   final AdWebView a;

   VideoPlayRunnable(AdWebView owner) {
      this.a = owner;
   }

   // dispatches a synthetic touch-up event at the centre of the view
   @Override
   public final void run() {
      MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis() + 100L, 1,
            this.a.getWidth() / 2,
            this.a.getHeight() / 2, 0);
      this.a.dispatchTouchEvent(motionEvent);
   }
}
