package com.miterix.api.ads;

final class ResponseHolder {
   protected AdResponse a;

   public ResponseHolder(AdResponse hostResponse) {
      this.a = hostResponse;
   }
}
