/*
 * Stand-in for the Miterix SDK's internal ad listener (not in the tree); nothing sets one here.
 */
package com.miterix.api.ads;

interface AdEventListener {

    void onAdReceived();

    void onDefaultAdReceived();

    void onAdFailed();

    void onAdClicked();

    void onAdResized();

    void onAdResizeClosed();

    void onAdExpanded();

    void onAdCollapsed();

    void onAdHidden();

    void onAdCycleFinished();

    void onInterstitialAdReceived();

    void onInterstitialDefaultAdReceived();

    void onInterstitialAdFailed();
}
