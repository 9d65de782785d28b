/*
 * States of an ad view; the listeners shown act only in EXPANDED.
 */
package com.miterix.api.ads;

enum ViewState {
   DEFAULT,
   RESIZED,
   EXPANDED,
   HIDDEN,
   LEFT_BEHIND,
   OPENED;
}
