/*
 * Stand-in for the Miterix SDK's ORMMA script bridge (not in the tree): it offers the page nothing.
 */
package com.miterix.api.ads;

import android.content.Context;

final class OrmmaBridge {

    OrmmaBridge(AdWebView adView, Context context, int width, int height) {
    }
}
