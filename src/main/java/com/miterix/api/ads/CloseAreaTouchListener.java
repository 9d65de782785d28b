package com.miterix.api.ads;

import android.view.MotionEvent;
import android.view.View;

final class ab implements View.OnTouchListener {
   final n a;

   ab(n adview) {
      this.a = adview;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent motionEvent) {
      if (motionEvent.getAction() == 1 && motionEvent.getX() >= this.a.aD
            .getLeft() && motionEvent.getX() <= this.a.aD
            .getRight() && motionEvent.getY() >= this.a.aD
            .getTop() && motionEvent.getY() <= this.a.aD.getBottom()) {
         this.a.l();
      }

      return true;
   }
}
