/*
 * Stand-in for the Amobee SDK's interstitial listener (not in the tree); the stand-in interstitial
 * reports nothing, so it has no methods.
 */
package com.amobee.adsdk;

public interface AmobeeInterstitialListener {
}
