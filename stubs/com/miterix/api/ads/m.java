/*
 * Stand-in for the Miterix SDK's interstitial listener (not in the tree); MiterixAd calls none of it.
 */
package com.miterix.api.ads;

public interface m {

    /** Interstitial loaded. */
    void i();

    /** Default interstitial loaded. */
    void j();

    /** Interstitial failed. */
    void k();

    /** Interstitial dismissed. */
    void l();

    /** Interstitial clicked. */
    void m();
}
