/*
 * Stand-in for the Miterix SDK's banner listener (not in the tree); MiterixAd calls none of it.
 */
package com.miterix.api.ads;

public interface BannerAdListener {

    /** Ad received. */
    void onAdReceived();

    /** Default ad received. */
    void onDefaultAdReceived();

    /** Ad failed. */
    void onAdFailed();

    /** Clicked. */
    void onAdClicked();

    /** Resized. */
    void onAdResized();

    /** Resize closed. */
    void onAdResizeClosed();

    /** Expanded. */
    void onAdExpanded();

    /** Expand closed. */
    void onAdCollapsed();
}
