/*
 * Amobee interstitial listener that holds the AmobeeSetupTask it was built with.
 */
package com.renrolia.ads;

import com.amobee.adsdk.AmobeeInterstitialListener;

final class AmobeeInterstitialListener2 implements AmobeeInterstitialListener {
	
	final AmobeeSetupTask setupTask;

    AmobeeInterstitialListener2(AmobeeSetupTask task) {
        this.setupTask = task;
    }

}
