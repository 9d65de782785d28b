/*
 * Started on its own thread after a Miterix banner failure. It waits reloadDelayMs and then sets
 * banner mode, so the polling loop shows the banner again; an interrupt only cuts the wait short.
 */
package com.renrolia.ads;

import java.util.logging.Level;
import java.util.logging.Logger;

final class BannerReloadTask implements Runnable {
	
	final MiterixAdProvider owner;
	
	BannerReloadTask(MiterixAdProvider provider) {
		this.owner = provider;
	}
	
	@Override
	public final void run() {
		try {
            Thread.sleep(MiterixAdProvider.reloadDelayMs);
        } catch (InterruptedException e) {
            Logger.getLogger(AmobeeAdProvider.class.getName()).log(Level.SEVERE, null, e);
        }
        System.out.println("sservice: trying to reload the banner");
        AdsManager.getInstance().setModeBanner();
	}

}
