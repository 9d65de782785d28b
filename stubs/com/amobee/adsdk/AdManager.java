/*
 * Stand-in for the Amobee SDK's banner manager (not in the tree): it requests and shows no ad.
 */
package com.amobee.adsdk;

import android.content.Context;

public class AdManager {

    private static final AdManager manager = new AdManager();

    public static AdManager getInstance(Context context) {
        return manager;
    }

    /** Would fill the placeholder with a banner; the placeholder stays empty. */
    public void getAd(AmobeeAdPlaceholder placeholder) {
    }
}
