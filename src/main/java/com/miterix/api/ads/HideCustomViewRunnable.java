/*
 * Hides the chrome client's custom view when one is set, as a Runnable that can be posted to
 * another thread.
 */
package com.miterix.api.ads;

final class HideCustomViewRunnable implements Runnable {

	final AdWebView adView;
	
	HideCustomViewRunnable(AdWebView adView)
	{
		this.adView = adView;
	}

	public final void run() {
			if (adView.chromeClient != null) 
			{
				adView.chromeClient.onHideCustomView();
			}
	}
}
