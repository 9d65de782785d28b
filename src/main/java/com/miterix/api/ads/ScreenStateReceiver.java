/*
 * Pauses and resumes the ad's refresh cycle as the screen turns off and on, but only while the ad
 * is in the foreground. On screen-off it records whether refresh was enabled before stopping it;
 * on wake it restores that saved setting and restarts refresh when nothing is already running. The
 * saved state lives on the MiterixAd, so the off and on broadcasts share it.
 */
package com.miterix.api.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver
{
    final MiterixAd miterixAd;

    ScreenStateReceiver(MiterixAd miterixAd)
    {
        this.miterixAd = miterixAd;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        AdLog.debug("MiterixAd", "registerScreenStateBroadcastReceiver.onReceive");

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            // don't enable / disable when the ad is in background

            if (this.miterixAd.adInForeground)
            {
                AdLog.verbose("MiterixAd", "Screen sleep with ad in foreground, disable the refresh mechanism");

                if (this.miterixAd.adWebView != null)
                {
                    // The state must be saved before the refresh interval is changed on the next
                    // line; saving it afterwards would record the stopped state, and the wake
                    // branch would never turn refresh back on.
                    this.miterixAd.savedRefreshState = this.miterixAd.adWebView.isRefreshEnabled();

                    // stop the ad refresh mechanism
                    AdLog.verbose("MiterixAd", "onVisibilityChanged - stop refreshing");
                    this.miterixAd.adWebView.setRefreshInterval(-22, false);
                }
            }
            else
            {
                AdLog.verbose("MiterixAd", "Screen sleep but ad in background. refresh should already be disabled.");
            }
        }
        else
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            {
                // don't enable / disable when the ad is in background
                if (this.miterixAd.adInForeground)
                {
                    AdLog.verbose("MiterixAd", "Screen wake / ad in foreground, reset refresh");

                    if (this.miterixAd.adWebView != null)
                    {
                        // Restores the enabled flag saved at screen-off; if no screen-off was seen
                        // while in the foreground, whatever savedRefreshState already held is
                        // used.
                        this.miterixAd.adWebView.setRefreshEnabled(this.miterixAd.savedRefreshState);
                        AdLog.verbose("MiterixAd", "register Broadcast-onReceive. setting to originalRefresh");
                        // The restart is skipped while the scheduler is busy or a request is in
                        // flight, so a second wake broadcast does not start another refresh on top
                        // of a running one.
                        if (this.miterixAd.adWebView.refreshScheduler != null
                                && (!this.miterixAd.adWebView.refreshScheduler.isBusy() && !this.miterixAd.adWebView.isRequestInFlight()))
                        {
                            AdLog.debug("MiterixAd", "broadcast.onReceive - Screen wake-setting the refresh to the origin");
                            this.miterixAd.adWebView.setRefreshInterval(1, true);
                        }
                    }

                }
                else
                {
                    AdLog.debug("MiterixAd", "Screen wake but ad in background. don't enable refresh mechanism");
                }
            }
    }
}
