package com.renrolia.ads;

/**
 * On the UI thread, shows the banner and then sets adMode 2, so ShowBannerTask stops being posted.
 */
final class ShowBannerTask implements Runnable {

	final AdsManager manager;
	
	ShowBannerTask(AdsManager manager){
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		manager.provider.showBanner(manager.activity);
        AdsManager.adMode = 2;
	}

}
