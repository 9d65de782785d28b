package com.renrolia.ads;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Started on its own thread after a failed Miterix interstitial load. It waits dismissDelayMs,
 * then calls loadProvider again; an interrupt only shortens the wait.
 */
final class InterstitialDismissTask implements Runnable {
	
	final MiterixAdProvider owner;
	
	InterstitialDismissTask(MiterixAdProvider provider) {
		this.owner = provider;
	}
	
	@Override
	public final void run() {
		try {
            Thread.sleep(MiterixAdProvider.dismissDelayMs);
        } catch (InterruptedException e) {
            Logger.getLogger(AmobeeAdProvider.class.getName()).log(Level.SEVERE, null, e);
        }

        AdsManager.getInstance().loadProvider();
	}

}
