/*
 * Stand-in for the Miterix SDK's public ad view and interstitial calls (not in the tree): it loads
 * and shows no ad and reports none to its listeners, so no failure callback starts a reload.
 */
package com.miterix.api.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public class MiterixAd extends RelativeLayout {

    // read and written by ScreenStateReceiver
    boolean adInForeground;
    AdWebView adWebView;
    boolean savedRefreshState;

    public MiterixAd(Context context, String adSpaceId, AdType adType) {
        super(context);
    }

    /** Refresh interval in seconds. */
    public void a(int seconds) {
    }

    public void a(AdAlignment alignment) {
    }

    public void a(az listener) {
    }

    /** Releases this banner. */
    public void n() {
    }

    /** Releases what the interstitials hold. */
    public static void o() {
    }

    /** Whether an interstitial is loaded; none ever is. */
    public static boolean p() {
        return false;
    }

    /** Loads an interstitial for the ad space. */
    public static void a(Activity activity, String adSpaceId, m listener) {
    }

    /** Shows the loaded interstitial. */
    public static void a(Activity activity) {
    }
}
