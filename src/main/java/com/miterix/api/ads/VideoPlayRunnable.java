package com.miterix.api.ads;

import android.os.SystemClock;
import android.view.MotionEvent;

final class aa implements Runnable {
   final z a;

   aa(z owner) {
      this.a = owner;
   }

   // dispatches a synthetic touch-up event at the centre of the view
   @Override
   public final void run() {
      MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis() + 100L, 1,
            this.a.a.T / 2,
            this.a.a.U / 2, 0);
      this.a.a.dispatchTouchEvent(motionEvent);
   }
}
