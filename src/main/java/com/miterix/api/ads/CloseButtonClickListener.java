/*
 * A tap on the close button built by CloseButtonImageTask makes the task's ad view send its render
 * message.
 */
package com.miterix.api.ads;

import android.view.View;

final class CloseButtonClickListener implements View.OnClickListener {
	final CloseButtonImageTask task;

	CloseButtonClickListener(CloseButtonImageTask task) {
		this.task = task;
	}

	public final void onClick(View view) {
		task.adView.sendRenderMessage();
	}
}
