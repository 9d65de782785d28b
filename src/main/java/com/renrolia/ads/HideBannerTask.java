package com.renrolia.ads;

/**
 * On the UI thread, removes the banner and then sets adMode 4, so hides stop being posted.
 */
final class HideBannerTask implements Runnable {
	
	final AdsManager manager;
	
	HideBannerTask(AdsManager manager){
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		manager.provider.removeBanner();
        AdsManager.adMode = 4;
	}

}
