/*
 * Steps the fullscreen web view back one page when the toolbar's back button is clicked.
 */
package com.miterix.api.ads;

import android.view.View;

/**
 * A simple listener for back-button clicking in the fullscreen.
 */
final class BackClickListener implements View.OnClickListener
{
    final ToolbarImageTask task;

    BackClickListener(ToolbarImageTask task)
    {
        this.task = task;
    }

    @Override
    public final void onClick(View view)
    {
        // The canGoBack guard makes the click do nothing when the history holds no earlier page.
        if (this.task.fullScreenView.webView.canGoBack())
        {
            this.task.fullScreenView.webView.goBack();
        }
    }
}
