/*
 * Turns a finger lifted inside an ad view's close button into a render message.
 */
package com.miterix.api.ads;

import android.view.MotionEvent;
import android.view.View;

final class CloseAreaTouchListener implements View.OnTouchListener {
   final AdWebView adView;

   CloseAreaTouchListener(AdWebView adview) {
      this.adView = adview;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent motionEvent) {
      // The bounds check is inclusive on all four edges.
      if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getX() >= this.adView.closeButton
            .getLeft() && motionEvent.getX() <= this.adView.closeButton
            .getRight() && motionEvent.getY() >= this.adView.closeButton
            .getTop() && motionEvent.getY() <= this.adView.closeButton.getBottom()) {
         this.adView.sendRenderMessage();
      }

      // Every touch is consumed, inside the button or not, so the touched view's own touch
      // handling never runs.
      return true;
   }
}
