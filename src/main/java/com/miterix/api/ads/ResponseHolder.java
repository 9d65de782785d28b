package com.miterix.api.ads;

final class a_2 {
   protected b_2 a;

   public a_2(b_2 hostResponse) {
      this.a = hostResponse;
   }
}
