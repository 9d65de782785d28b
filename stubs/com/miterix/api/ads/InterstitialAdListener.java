/*
 * Stand-in for the Miterix SDK's interstitial listener (not in the tree); MiterixAd calls none of it.
 */
package com.miterix.api.ads;

public interface InterstitialAdListener {

    /** Interstitial loaded. */
    void onInterstitialAdReceived();

    /** Default interstitial loaded. */
    void onInterstitialDefaultAdReceived();

    /** Interstitial failed. */
    void onInterstitialAdFailed();

    /** Interstitial dismissed. */
    void onInterstitialDismissed();

    /** Interstitial clicked. */
    void onInterstitialClicked();
}
