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
    public void setRefreshInterval(int seconds) {
    }

    public void setAlignment(AdAlignment alignment) {
    }

    public void setBannerListener(BannerAdListener listener) {
    }

    /** Releases this banner. */
    public void release() {
    }

    /** Releases what the interstitials hold. */
    public static void releaseInterstitials() {
    }

    /** Whether an interstitial is loaded; none ever is. */
    public static boolean isInterstitialReady() {
        return false;
    }

    /** Loads an interstitial for the ad space. */
    public static void loadInterstitial(Activity activity, String adSpaceId, InterstitialAdListener listener) {
    }

    /** Shows the loaded interstitial. */
    public static void showInterstitial(Activity activity) {
    }
}
