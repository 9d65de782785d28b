/*
 * Holds one AdResponse in a field the package can read or replace.
 */
package com.miterix.api.ads;

final class ResponseHolder {
   protected AdResponse response;

   public ResponseHolder(AdResponse hostResponse) {
      this.response = hostResponse;
   }
}
