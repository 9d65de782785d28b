/*
 * Adapts the Amobee SDK to AdProvider. The constructor posts AmobeeSetupTask to the UI thread.
 * showBanner lazily builds a placeholder, adds it to the activity's content once and requests an
 * ad into it. removeBanner hides, detaches and drops the placeholder, so the next showBanner
 * starts from a new one. destroy does nothing.
 */
package com.renrolia.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.amobee.adsdk.AdManager;
import com.amobee.adsdk.AmobeeAdPlaceholder;
import com.amobee.adsdk.AmobeeInterstitial;

public class AmobeeAdProvider implements AdProvider {

    AdManager adManager;
    AmobeeAdPlaceholder bannerPlaceholder;
    AmobeeInterstitial interstitial;
    private boolean bannerShown = false;
    private boolean initialized;
    private static int loadTimeoutMs;
    private static int retryTimeoutMs;
    private int errorCount = 0;
    private int retryCount = 0;

    static {
        // Both static timeouts start at 2000 ms.
        retryTimeoutMs = loadTimeoutMs = 2000;
    }

    public AmobeeAdProvider(Activity activity) {
        initialized = false;
        activity.runOnUiThread(new AmobeeSetupTask(this, activity));
    }

    @Override
    public final void removeBanner() {
        // Without a shown banner this is a no-op, so a second call is harmless.
        if (bannerShown) {
            bannerPlaceholder.setVisibility(View.INVISIBLE);
            bannerPlaceholder.refreshDrawableState();
            ((ViewGroup)bannerPlaceholder.getParent()).removeView(bannerPlaceholder);
            bannerPlaceholder = null;
            bannerShown = false;
        }
    }

    @Override
    public final void loadInterstitial(Activity activity) {
        interstitial.getInterstitial("AMOBEE_AD_SPACE_ID");
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void showBanner(Activity activity) {
        if (bannerPlaceholder == null) {
            bannerPlaceholder = new AmobeeAdPlaceholder(activity);
        }

        // Repeated showBanner calls reuse the attached placeholder instead of adding it again.
        if (bannerPlaceholder.getParent() == null) {
            activity.addContentView(bannerPlaceholder, bannerPlaceholder.getLayoutParams());
        }

        this.adManager.getAd(this.bannerPlaceholder);
        bannerShown = true;
    }

    @Override
    public final boolean showInterstitial(Activity activity) {
        // Always returns true, whatever show did.
        interstitial.show(activity);
        return true;
    }
}
