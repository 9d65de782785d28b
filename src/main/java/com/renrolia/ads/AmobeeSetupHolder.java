/*
 * Holds the AmobeeSetupTask passed to its constructor.
 */
package com.renrolia.ads;

final class AmobeeSetupHolder {
	
final AmobeeSetupTask setupTask;
	
	AmobeeSetupHolder(AmobeeSetupTask task){
		this.setupTask = task;
	}
    
}
