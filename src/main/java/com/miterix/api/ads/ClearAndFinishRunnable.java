package com.miterix.api.ads;

/**
 * A simple runnable that clears the shared web view and finishes the fullscreen activity.
 */
final class ClearAndFinishRunnable implements Runnable
{
    final MiterixFullScreenView fullScreenView;

    ClearAndFinishRunnable(MiterixFullScreenView fullScreenView)
    {
        this.fullScreenView = fullScreenView;
    }

    @Override
    public final void run()
    {
        // Blanks the static shared web view, replacing its page, before the activity is finished.
        MiterixFullScreenView.sharedWebView.loadUrl("about:blank");
        this.fullScreenView.finish();
    }
}
