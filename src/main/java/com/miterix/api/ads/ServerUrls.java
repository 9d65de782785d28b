package com.miterix.api.ads;

final class am {
   protected static String a = "http://wv.inner-active.mobi/simpleM2M/";
   protected static String b = "http://ia-test.inner-active.mobi:8080/simpleM2M/";
   protected static String c = "http://ia-test01.inner-active.mobi:8080/simpleM2M/";
   protected static String d = "http://ia-test02.inner-active.mobi:8080/simpleM2M/";
   protected static String e = "http://ia-cert.inner-active.mobi:8080/simpleM2M/";
   protected static String f = "http://ia-dev01.inner-active.mobi:8080/simpleM2M/";
   protected static String g = "http://ia-dev02.inner-active.mobi:8080/simpleM2M/";
   protected static String h = "http://ia-client01.inner-active.mobi:8080/simpleM2M/";
   protected static String i = "http://register.inner-active.mobi/simpleM2M/";
   protected static String j = "actions/createClient?";
}
