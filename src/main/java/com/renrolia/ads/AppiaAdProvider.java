/*
 * Adapts Appia to AdProvider. The interstitial is Appia's app wall, which loadInterstitial caches
 * and showInterstitial displays as a popup. Banner methods do nothing, and destroy clears Appia's
 * cache. The constructor sets a fixed site ID on the object returned by Appia.getAppia().
 */
package com.renrolia.ads;

import android.app.Activity;

import com.appia.sdk.Appia;

public final class AppiaAdProvider implements AdProvider {

    private final Appia appia;
    /**Site ID belonging to a game*/
    private final int siteId;

    public AppiaAdProvider() {
        appia = Appia.getAppia();
        siteId = 4426;
        appia.setSiteId(siteId);
    }

    @Override
    public final void removeBanner() {
    }

    @Override
    public final void loadInterstitial(Activity activity) {
        appia.cacheAppWall(activity);
    }

    @Override
    public final void destroy() {
        appia.clearCache();
    }

    @Override
    public final void showBanner(Activity activity) {
    }

    @Override
    public final boolean showInterstitial(Activity activity) {
        appia.displayWall(activity, Appia.WallDisplayType.POPUP);
        return true;
    }
}
