/*
 * Picks one ad provider from the app's meta-data and drives it from a background polling thread.
 * The constructor reads provider_id (0 Appia, 1 Amobee, 2 Miterix when services are on), builds
 * that provider, starts an interstitial load for Amobee and Miterix, then starts the thread. Every
 * 700 ms the thread posts ShowInterstitialTask while interstitialPending is set; otherwise it acts
 * on adMode by posting ShowBannerTask or HideBannerTask to the UI thread. The static fields are
 * shared state that those tasks and MiterixAdProvider's callbacks read and write, and release
 * clears instance, which ends the loop.
 */
package com.renrolia.ads;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class AdsManager implements Runnable {

    public static boolean interstitialPending = false;
    /**
     * Banner state: 1 asks for a banner and ShowBannerTask sets 2 once shown; 3 asks for a hide
     * and HideBannerTask sets 4. On 2 and 4 the polling loop does nothing.
     */
    public static int adMode = 4;
    public static boolean debugEnabled = false;
    /**Provider ID in use, that information is read from meta-data*/
    public static int providerId;
    /**A quick way to know if we are using modern android or not*/
    public static final boolean modernAndroid;
    public static boolean servicesEnabled;

    private static AdsManager instance;
    Activity activity;
    AdProvider provider;


    static {
        // True unless the release string starts with 1.5; services stay off on both 1.5 and 1.6.
        modernAndroid = !Build.VERSION.RELEASE.startsWith("1.5");
        servicesEnabled = !Build.VERSION.RELEASE.startsWith("1.5") && !Build.VERSION.RELEASE.startsWith("1.6");
    }


    private AdsManager(Activity activity) {
        this.activity = activity;
        try {
            Bundle metaData = this.activity.getPackageManager().getApplicationInfo(this.activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                // Bundle.getInt yields 0 for a missing key, so a missing provider_id selects
                // Appia. With no meta-data at all, providerId keeps its current value, which is 0
                // at first.
                providerId = metaData.getInt("provider_id");
            } else {
                servicesEnabled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            servicesEnabled = false;
            Logger.getLogger(MiterixAdProvider.class.getName()).log(Level.SEVERE, "Miterix's game ID was not loaded", e);
        }

        switch (providerId) {
            case 0:
                this.provider = new AppiaAdProvider();
                break;
            case 1:
                this.provider = new AmobeeAdProvider(this.activity);
                // Amobee and Miterix start loading an interstitial right away; Appia waits for
                // the first loadProvider call.
                loadProvider();
                break;
            case 2:
                if (servicesEnabled) {
                    this.provider = new MiterixAdProvider(this.activity);
                    loadProvider();
                }
                break;
            default:
                System.out.println("Incorrect provider. Only GA will be activated.");
                servicesEnabled = false;
                break;
        }
        new Thread(this).start();
    }

    public static AdsManager getOrCreate(Activity activity) {
        if (instance == null) {
            instance = new AdsManager(activity);
        }
        return instance;
    }

    public static void setModeBanner() {
        adMode = 1;
    }

    public static void setModeInterstitial() {
        adMode = 3;
    }

    /**
     * Unlike getOrCreate, this never builds a manager: before creation or after release it prints
     * a warning and returns null.
     */
    static AdsManager getInstance() {
        if (instance == null) {
            System.out.println("The context is not set. This might make some services to fail.");
        }
        return instance;
    }

    /**
     * Clearing instance stops the polling thread at its next check and lets getOrCreate build a
     * new manager.
     */
    final void release() {
        // an unknown provider id, or services off for Miterix, leaves no provider
        if (this.provider != null) {
            this.provider.destroy();
        }
        this.provider = null;
        instance = null;
    }

    public final void showInterstitial() {
        if (servicesEnabled) {
            this.activity.runOnUiThread(new ShowInterstitialTask(this));
        }
    }

    public final void loadProvider() {
        if (servicesEnabled) {
            this.provider.loadInterstitial(this.activity);
        }
    }

    @Override
    public final void run() {
        // Any exception, including an interrupt during either sleep, ends the thread silently.
        try {
            //Initial Delay
            Thread.sleep(700);
            while (instance != null && servicesEnabled) {
                AdsManager adsMgr = instance;
                if (adsMgr.servicesEnabled) {
                    // A pending interstitial takes priority, so banner mode changes wait until
                    // ShowInterstitialTask clears the flag.
                    if (interstitialPending) {
                        adsMgr.showInterstitial();
                    } else {
                        switch (adMode) {
                            case 1:
                                if (adsMgr.servicesEnabled) {
                                    adsMgr.activity.runOnUiThread(new ShowBannerTask(adsMgr));
                                }
                                break;
                            case 3:
                                if (adsMgr.servicesEnabled) {
                                    adsMgr.activity.runOnUiThread(new HideBannerTask(adsMgr));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                Thread.sleep(700);
            }
        } catch (Exception e) {
            //Stop the thread
        }
    }
}
