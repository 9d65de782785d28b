/*
 * Schedules one delayed refresh task at a time and tracks whether one is pending. scheduleRefresh
 * cancels any timer before starting a new one, and busy stays set until onComplete, cancelRefresh
 * or a non-positive interval clears it. All methods are synchronized on the instance, so the timer
 * thread and the UI thread see the same state.
 */
package com.miterix.api.ads;

import java.util.Timer;
import java.util.TimerTask;

final class RefreshTimer implements TaskListener {
   private boolean busy;
   /**
    * A cancelled Timer can't schedule again, so a new one is made for each schedule.
    */
   private Timer timer = new Timer();

   public RefreshTimer() {
   }

   final synchronized void cancelRefresh() {
      this.busy = false;
      AdLog.d("MiterixAd", "cancel refresh task" + this.busy);
      if(this.timer != null) {
         this.timer.cancel();
         AdLog.d("MiterixAd", "Cancel the refresh task");
         this.timer = null;
      }

   }

   final synchronized void scheduleRefresh(TimerTask timerTask, int autoRefreshInterval) {
      if(this.timer != null) {
         this.timer.cancel();
         this.timer = null;
      }

      if(autoRefreshInterval > 0) {
         this.timer = new Timer();
         // The interval is in seconds, so 30 gives 30000 ms, and the task runs once. A TimerTask
         // can be scheduled only once, so passing the same one again throws IllegalStateException.
         this.timer.schedule(timerTask, autoRefreshInterval * 1000);
         this.busy = true;
      } else {
         this.busy = false;
      }

   }

   @Override
   public final synchronized void onComplete() {
      AdLog.d("MiterixAd", "IN TASK ENDED");
      this.busy = false;
   }

   final synchronized boolean isBusy(){
      AdLog.v("MiterixAd", "mIsBusy = " + this.busy);
      return this.busy;
   }
}
