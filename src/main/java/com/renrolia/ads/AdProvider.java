package com.renrolia.ads;

import android.app.Activity;

/**This interface is provided to accept multiple ad mediation SDKs.
 * That way, we can provide our games with multiple ads as needed.*/
public interface AdProvider {

    public void removeBanner();

    public void loadInterstitial(Activity activity);

    public void destroy();

    public void showBanner(Activity activity);

    /**
     * Returns whether the ad was shown; Miterix returns false when it only started a load.
     */
    public boolean showInterstitial(Activity activity);
}
