/*
 * Checks under Robolectric which ad provider AdsServingActivity picks from the provider_id
 * meta-data, and how it sets that provider up and releases it. Each test calls start, which puts
 * the meta-data into the shadow package manager before the activity is built, so the choice is
 * made during setup. The tests then inspect the static AdsServingActivity.adsManager. finish
 * destroys the activity if the test has not, and restores the process-wide
 * AdsManager.servicesEnabled flag so one test's unknown id cannot carry into the next.
 */
package com.renrolia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /** The smallest AdsServingActivity: its receiver does nothing. */
    public static class TestActivity extends AdsServingActivity {
        @Override
        public BroadcastReceiver createUserPresentReceiver() {
            return new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
        }
    }

    private ActivityController<TestActivity> activity;

    /** Starts the activity with the given provider_id in the manifest meta-data (null: absent). */
    private void start(Integer providerId) {
        // A new Bundle replaces the previous test's meta-data, so with a null id the key is really
        // absent.
        Bundle metaData = new Bundle();
        if (providerId != null) {
            metaData.putInt("provider_id", providerId);
        }
        // The meta-data has to be in the package info before buildActivity, because the provider
        // is chosen while the activity is set up.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // setup runs create, start, postCreate, resume and visible, so the provider is chosen and
        // any preload has begun before start returns.
        activity = Robolectric.buildActivity(TestActivity.class).setup();
    }

    @After
    public void finish() {
        // Skips the life cycle calls for a test that has already destroyed the activity itself.
        if (!activity.get().isDestroyed()) {
            activity.pause().stop().destroy();
        }
        // an unknown provider id turns the services off for the whole process
        AdsManager.servicesEnabled = true;
    }

    @Test
    public void absentProviderIdPicksAppia() {
        start(null);
        assertTrue(AdsServingActivity.adsManager.provider instanceof AppiaAdProvider);
    }

    @Test
    public void amobeePreloadsAfterItsSetup() {
        start(1);
        // The cast makes any other provider fail with a ClassCastException rather than at the
        // assertion.
        assertNotNull(((AmobeeAdProvider) AdsServingActivity.adsManager.provider).interstitial);
    }

    @Test
    public void miterixPreloadsWithoutRetryLoop() throws InterruptedException {
        start(2);
        assertTrue(AdsServingActivity.adsManager.provider instanceof MiterixAdProvider);
        // Gives any background load 100 ms to report before the thread stacks are inspected.
        Thread.sleep(100);
        // a reported failure would leave a thread waiting in InterstitialDismissTask to load again
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A frame of InterstitialDismissTask on any live thread fails the test, whichever
                // thread it is on.
                assertFalse(frame.getClassName().equals(InterstitialDismissTask.class.getName()));
            }
        }
    }

    @Test
    public void unknownProviderIdReleasesWithoutProvider() {
        start(7);
        // Id 7 maps to no provider, so this passes if the full teardown runs without throwing.
        activity.pause().stop().destroy();
        assertTrue(activity.get().isDestroyed());
    }

    @Test
    public void userPresentReceiverIsRegisteredOnceAndReleased() {
        start(null);
        // Exactly one: a second registration during setup would count 2, and a receiver left
        // registered after destroy would leave 1.
        assertEquals(1, userPresentReceivers());
        activity.pause().stop().destroy();
        assertEquals(0, userPresentReceivers());
    }

    private static int userPresentReceivers() {
        int count = 0;
        // Only receivers whose filter has ACTION_USER_PRESENT are counted, so other receivers the
        // application holds do not affect the result.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_USER_PRESENT)) {
                count++;
            }
        }
        return count;
    }
}
