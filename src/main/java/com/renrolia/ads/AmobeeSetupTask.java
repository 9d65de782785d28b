/*
 * Writes the provider's adManager and interstitial fields instead of returning them, so the
 * provider sees them only after run has executed.
 */
package com.renrolia.ads;

import android.app.Activity;

import com.amobee.adsdk.AdManager;
import com.amobee.adsdk.AmobeeInterstitial;

/**
 * Runs on the UI thread: gives the provider its banner manager and its interstitial, which
 * reports to an AmobeeInterstitialListener2.
 */
final class AmobeeSetupTask implements Runnable {

    /**
     * Package-private, so the interstitial listener given this task can reach the provider through
     * it.
     */
    final AmobeeAdProvider provider;
    private final Activity activity;

    AmobeeSetupTask(AmobeeAdProvider provider, Activity activity) {
        this.provider = provider;
        this.activity = activity;
    }

    @Override
    public final void run() {
        provider.adManager = AdManager.getInstance(activity);
        provider.interstitial = new AmobeeInterstitial(activity);
        // The listener gets this task, not the provider.
        provider.interstitial.setListener(new AmobeeInterstitialListener2(this));
    }
}
