/*
 * Steps the fullscreen web view forward one page when the toolbar's forward button is clicked.
 */
package com.miterix.api.ads;

import android.view.View;

/**
 * A simple listener for forward-button clicking in the fullscreen.
 */
final class ForwardClickListener implements View.OnClickListener
{
    final ToolbarImageTask task;

    ForwardClickListener(ToolbarImageTask task)
    {
        this.task = task;
    }

    @Override
    public final void onClick(View view)
    {
        // The canGoForward guard makes the click do nothing unless the user has gone back and a
        // later page exists in history.
        if (this.task.fullScreenView.webView.canGoForward())
        {
            this.task.fullScreenView.webView.goForward();
        }
    }
}
