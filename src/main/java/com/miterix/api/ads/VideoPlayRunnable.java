/*
 * Simulates a tap on an ad view by sending it a touch-up event.
 */
package com.miterix.api.ads;

import android.os.SystemClock;
import android.view.MotionEvent;

final class VideoPlayRunnable implements Runnable {
   final AdWebView adView;

   VideoPlayRunnable(AdWebView owner) {
      this.adView = owner;
   }

   // dispatches a synthetic touch-up event at the centre of the view
   @Override
   public final void run() {
      // Down time is now and event time 100 ms later; coordinates are view-relative, so a 320 by
      // 50 view is touched at (160, 25).
      MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis() + 100L, MotionEvent.ACTION_UP,
            this.adView.getWidth() / 2,
            this.adView.getHeight() / 2, 0);
      this.adView.dispatchTouchEvent(motionEvent);
   }
}
