package com.miterix.api.ads;

import java.util.Timer;
import java.util.TimerTask;

final class al implements bb {
   private boolean b;
   private Timer a = new Timer();

   public al() {
   }

   final synchronized void a() {
      this.b = false;
      k.d("MiterixAd", "cancel refresh task" + this.b);
      if(this.a != null) {
         this.a.cancel();
         k.d("MiterixAd", "Cancel the refresh task");
         this.a = null;
      }

   }

   final synchronized void a(TimerTask timerTask, int autoRefreshInterval) {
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
   public final void b() {
      k.d("MiterixAd", "IN TASK ENDED");
      this.b = false;
   }

   final synchronized boolean c(){
      k.a("MiterixAd", "mIsBusy = " + this.b);
      return this.b;
   }
}
