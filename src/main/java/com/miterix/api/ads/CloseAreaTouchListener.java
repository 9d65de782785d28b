package com.miterix.api.ads;

import android.view.MotionEvent;
import android.view.View;

final class CloseAreaTouchListener implements View.OnTouchListener {
   final AdWebView a;

   CloseAreaTouchListener(AdWebView adview) {
      this.a = adview;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent motionEvent) {
      if (motionEvent.getAction() == 1 && motionEvent.getX() >= this.a.closeButton
            .getLeft() && motionEvent.getX() <= this.a.closeButton
            .getRight() && motionEvent.getY() >= this.a.closeButton
            .getTop() && motionEvent.getY() <= this.a.closeButton.getBottom()) {
         this.a.sendRenderMessage();
      }

      return true;
   }
}
