/*
 * Closes an expanded ad with the Back key by sending the ad view a render message.
 */
package com.miterix.api.ads;

import android.view.KeyEvent;
import android.view.View;

final class ExpandedKeyListener implements View.OnKeyListener {
	final AdWebView adView;
	

	ExpandedKeyListener(AdWebView adView) {
		this.adView = adView;
	}

	public final boolean onKey(View view, int keyCode,
			KeyEvent event) {
		AdLog.debug("MiterixAd", "doExpand--onKeyListener");
		// Only the first event of a held key closes an expanded ad, and only
		// then is the event consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// In any state but EXPANDED the key is left unconsumed, so Back works as it would
			// without this listener.
			switch (adView.viewState) {
			default:
				break;
			case EXPANDED:
				adView.sendRenderMessage();
				return true;
		
			}
		}
		return false;
	}
}
