/*
 * Adapts the Miterix SDK to AdProvider and serves as the SDK's banner and interstitial listener.
 * The constructor configures SDK timeouts and reads both ad IDs from meta-data, turning services
 * off on failure. A banner failure switches AdsManager to hide mode and starts BannerReloadTask,
 * which later asks for the banner again. An interstitial failure starts InterstitialDismissTask,
 * which later calls loadProvider. Success callbacks reset the matching failure count and delay to
 * 2000 ms; beyond ten consecutive failures the delay becomes 10000 ms. The counters belong to each
 * instance, while the IDs and delays are static and shared.
 */
package com.renrolia.ads;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miterix.api.ads.MiterixAd;
import com.miterix.api.ads.BannerAdListener;
import com.miterix.api.ads.InterstitialAdListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Passed to MiterixAd as the callback target for both the banner and the interstitial loads.
 */
public class MiterixAdProvider implements BannerAdListener, InterstitialAdListener, AdProvider {

    private MiterixAd bannerAd;
    private boolean bannerShown = false;
    private int bannerFailCount = 0;
    private int interstitialFailCount = 0;
    /**
     * Both IDs stay "NONE" until the constructor reads them, and Bundle.getString gives null for a
     * missing key.
     */
    private static String interstitialId = "NONE";
    private static String bannerId = "NONE";

    /**
     * Package-private so that BannerReloadTask and InterstitialDismissTask can read the current
     * back-off.
     */
    static int reloadDelayMs = (2 * 1000);
    static int dismissDelayMs = (2 * 1000);

    public MiterixAdProvider(Activity activity) {
        com.miterix.api.ads.TimeoutConfig.configureConnectionTimeout();
        com.miterix.api.ads.TimeoutConfig.configureSocketTimeout();
        try {
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                interstitialId = metaData.getString("miterix_interstitial_id");
                bannerId = metaData.getString("miterix_banner_id");
                // In MessageFormat the doubled quote prints a single apostrophe, and {0} is
                // replaced by the interstitial ID.
                Logger.getLogger(MiterixAdProvider.class.getName()).log(Level.INFO, "Miterix''s game ID loaded: {0}", interstitialId);
            } else {
                // With services off, the loadProvider call that AdsManager makes right after
                // construction loads nothing.
                AdsManager.servicesEnabled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("sservice: ERROR: " + interstitialId);
            AdsManager.servicesEnabled = false;
            Logger.getLogger(MiterixAdProvider.class.getName()).log(Level.SEVERE, "Miterix's game ID was not loaded", e);
        }
    }

    @Override
    public final void removeBanner() {
        // Dropping the view lets the next showBanner build a new MiterixAd.
        if (bannerAd != null) {
            ((ViewGroup)bannerAd.getParent()).removeView(bannerAd);
            bannerAd = null;
            bannerShown = false;
        }

    }

    @Override
    public final void loadInterstitial(Activity activity) {
        MiterixAd.loadInterstitial(activity, interstitialId, this);
    }

    @Override
    public final void onAdReceived() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: AD RECEIVED");
        }
        // A received banner ends any 10000 ms back-off.
        bannerFailCount = 0;
        reloadDelayMs = 2000;
    }

    @Override
    public final void destroy() {
        if (bannerAd != null) {
            bannerAd.release();
        }

        // Called through AdsManager.release; it frees the banner view and every interstitial the
        // SDK holds.
        MiterixAd.releaseInterstitials();
    }

    @Override
    public final void showBanner(Activity activity) {
        // Once shown, further calls do nothing until removeBanner resets the flag.
        if (!bannerShown) {
            if (bannerAd == null) {
                bannerAd = new MiterixAd(activity, bannerId, com.miterix.api.ads.AdType.Banner);
                // Math.min(240, 300) evaluates to 240.
                bannerAd.setRefreshInterval(Math.min(240, 300));
                bannerAd.setAlignment(com.miterix.api.ads.AdAlignment.TOP_LEFT);
                bannerAd.setBannerListener(this);
            }

            if (bannerAd.getParent() == null) {
            	
            	// Full width and content height, added on top of the activity's existing content.
            	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            	
                activity.addContentView(bannerAd, params);
            }

            bannerShown = true;
        }

    }

    @Override
    public final void onDefaultAdReceived() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: DEFAULT AD RECEIVED");
        }

    }

    @Override
    public final void onAdFailed() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: AD FAILED");
        }
        // The eleventh consecutive failure gives 11 > 10, so the delay becomes 10000 ms and stays
        // there until onAdReceived.
        bannerFailCount++;
        if (bannerFailCount > 10) {
            reloadDelayMs = 10000;
        }
        // Mode 3 makes the next polling tick post HideBannerTask, which removes the banner and
        // sets mode 4. BannerReloadTask later sets mode 1, so the banner is rebuilt.
        AdsManager.getInstance().setModeInterstitial();
        (new Thread(new BannerReloadTask(this))).start();
    }

    @Override
    public final boolean showInterstitial(Activity activity) {
        // When no interstitial is ready, a load is started instead and false is returned.
        if (!MiterixAd.isInterstitialReady()) {
            // Passing this as listener routes the load's result to onInterstitialAdReceived or
            // onInterstitialAdFailed.
            MiterixAd.loadInterstitial(activity, interstitialId, this);
            return false;
        } else {
            MiterixAd.showInterstitial(activity);
            return true;
        }
    }

    @Override
    public final void onAdClicked() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: AD CLICKED");
        }

    }

    @Override
    public final void onAdResized() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: AD RESIZED");
        }

    }

    @Override
    public final void onAdResizeClosed() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: AD CLOSED");
        }

    }

    @Override
    public final void onAdExpanded() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: AD EXPANDED");
        }

    }

    @Override
    public final void onAdCollapsed() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: AD EXPAND CLOSED");
        }

    }

    @Override
    public final void onInterstitialAdReceived() {
        // Resets the back-off that onInterstitialAdFailed may have raised.
        interstitialFailCount = 0;
        dismissDelayMs = 2 * 1000;
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: INTERSTITIAL LOADED");
        }

    }

    @Override
    public final void onInterstitialDefaultAdReceived() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: DEFAULT INTERSTITIAL LOADED");
        }

    }

    @Override
    public final void onInterstitialAdFailed() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: FAILED TO RECEIVE INTERSTITIAL");
        }

        // Each failure starts another delayed retry, so retries continue for as long as loads fail
        // and services stay on.
        interstitialFailCount += 1;
        if (interstitialFailCount > 10) {
            dismissDelayMs = 10000;
        }
        (new Thread(new InterstitialDismissTask(this))).start();
    }

    @Override
    public final void onInterstitialDismissed() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: INTERSTITIAL DISMISS SCREEN");
        }
        // Starts a new interstitial load when none is ready here.
        if (!MiterixAd.isInterstitialReady()) {
            // Going through AdsManager means the load happens only while servicesEnabled is true.
            AdsManager.getInstance().loadProvider();
        }

    }

    @Override
    public final void onInterstitialClicked() {
        if (AdsManager.debugEnabled) {
            System.out.println("MiterixAdsService: INTERSTITIAL CLICKED");
        }

    }
}
