/*
 * Stand-in for the Amobee SDK's interstitial (not in the tree): it loads and shows no ad and
 * reports nothing to its listener.
 */
package com.amobee.adsdk;

import android.app.Activity;
import android.content.Context;

public class AmobeeInterstitial {

    public AmobeeInterstitial(Context context) {
    }

    public void setListener(AmobeeInterstitialListener listener) {
    }

    /** Would load an interstitial for the ad space. */
    public void getInterstitial(String adSpaceId) {
    }

    public void show(Activity activity) {
    }
}
