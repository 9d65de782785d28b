/*
 * Closes the fullscreen ad from the toolbar close button: handleClose runs first, and then the
 * activity finishes.
 */
package com.miterix.api.ads;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
    final ToolbarImageTask task;

    CloseClickListener(ToolbarImageTask task)
    {
        this.task = task;
    }

    @Override
    public final void onClick(View v)
    {
        this.task.fullScreenView.handleClose();
        this.task.fullScreenView.finish();
    }
}
