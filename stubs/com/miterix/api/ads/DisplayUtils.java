/*
 * Stand-in for the Miterix SDK's display helpers (not in the tree): pixel and dp conversions by the
 * screen density, and the API level check.
 */
package com.miterix.api.ads;

import android.content.Context;
import android.os.Build;

final class DisplayUtils {

    static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    static boolean isKitKatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
