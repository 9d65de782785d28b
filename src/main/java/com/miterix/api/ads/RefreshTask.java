package com.miterix.api.ads;

import java.util.TimerTask;

/**
 * A refresh task which is being initialized by the refresh scheduler
 */
final class RefreshTask extends TimerTask
{
    /**
     * Used on the timer thread in run, not on the UI thread.
     */
    private AdWebView adWebView;

    TaskListener listener;

    public RefreshTask(AdWebView adWebView, TaskListener listener)
    {
        this.adWebView = adWebView;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        AdLog.verbose("MiterixAd", "RUN - MiterixRefreshTask");

        // The ids report starts only after AdWebView.started is set. The request URL is rebuilt
        // before each refresh.
        if (AdWebView.started)
        {
            adWebView.startIdsReport();
        }
        // build ad request url
        adWebView.buildRequestUrl();
        // refresh ad
        adWebView.refreshAd();
        // The listener is cleared after its first call, so on a repeating schedule it fires once
        // only.
        if (listener != null)
        {
            listener.onComplete();
            listener = null;
        }
    }

}
