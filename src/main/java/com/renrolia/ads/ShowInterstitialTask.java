package com.renrolia.ads;

/**
 * On the UI thread, shows the provider's interstitial and then clears interstitialPending,
 * whatever the show returned.
 */
final class ShowInterstitialTask implements Runnable {

	final AdsManager manager;
	
	ShowInterstitialTask(AdsManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		manager.provider.showInterstitial(manager.activity);
        AdsManager.interstitialPending = false;
	}

}
