/*
 * Base URLs of the ad servers, one per environment, plus a registration server and the
 * createClient action path. The fields are static and not final, so code can switch servers by
 * reassigning them.
 */
package com.miterix.api.ads;

final class ServerUrls {
   protected static String productionUrl = "http://wv.inner-active.mobi/simpleM2M/";
   protected static String testUrl = "http://ia-test.inner-active.mobi:8080/simpleM2M/";
   protected static String testUrl01 = "http://ia-test01.inner-active.mobi:8080/simpleM2M/";
   protected static String testUrl02 = "http://ia-test02.inner-active.mobi:8080/simpleM2M/";
   protected static String certUrl = "http://ia-cert.inner-active.mobi:8080/simpleM2M/";
   protected static String dev01Url = "http://ia-dev01.inner-active.mobi:8080/simpleM2M/";
   protected static String dev02Url = "http://ia-dev02.inner-active.mobi:8080/simpleM2M/";
   protected static String client01Url = "http://ia-client01.inner-active.mobi:8080/simpleM2M/";
   protected static String registerUrl = "http://register.inner-active.mobi/simpleM2M/";
   /**
    * Ends in "?" so query parameters go straight after it.
    */
   protected static String createClientPath = "actions/createClient?";
}
