package com.miterix.api.ads;

import android.view.View;

/**
 * A simple listener for refresh-button clicking in the fullscreen.
 * Refreshes the web view.
 */
final class RefreshClickListener implements View.OnClickListener
{
    final ToolbarImageTask task;

    RefreshClickListener(ToolbarImageTask task)
    {
        this.task = task;
    }

    @Override
    public final void onClick(View v)
    {
        // Reloads the current page unconditionally, with no check on history or load state.
        this.task.fullScreenView.webView.reload();
    }
}
