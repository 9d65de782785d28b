package com.miterix.api.ads;

import java.util.Timer;
import java.util.TimerTask;

final class RefreshTimer implements TaskListener {
   private boolean b;
   private Timer a = new Timer();

   public RefreshTimer() {
   }

   final synchronized void cancelRefresh() {
      this.b = false;
      AdLog.d("MiterixAd", "cancel refresh task" + this.b);
      if(this.a != null) {
         this.a.cancel();
         AdLog.d("MiterixAd", "Cancel the refresh task");
         this.a = null;
      }

   }

   final synchronized void scheduleRefresh(TimerTask timerTask, int autoRefreshInterval) {
      if(this.a != null) {
         this.a.cancel();
         this.a = null;
      }

      if(autoRefreshInterval > 0) {
         this.a = new Timer();
         this.a.schedule(timerTask, autoRefreshInterval * 1000);
         this.b = true;
      } else {
         this.b = false;
      }

   }

   @Override
   public final synchronized void onComplete() {
      AdLog.d("MiterixAd", "IN TASK ENDED");
      this.b = false;
   }

   final synchronized boolean isBusy(){
      AdLog.v("MiterixAd", "mIsBusy = " + this.b);
      return this.b;
   }
}
