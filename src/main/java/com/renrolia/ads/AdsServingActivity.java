/*
 * Ties the shared AdsManager and an optional USER_PRESENT receiver to the activity lifecycle. The
 * manager is obtained in onPostCreate and released in onDestroy. The receiver that a subclass
 * supplies is registered on each onResume and unregistered on onPause or onDestroy. The receiver,
 * its filter and the manager are static fields, so all subclasses share them.
 */
package com.renrolia.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.analytics.tracking.android.p;

public abstract class AdsServingActivity extends Activity {

    /**A Broadcast Receiver for USER_PRESENT action*/
    protected static BroadcastReceiver userPresentReceiver;
    /**Filter for the USER_PRESENT action*/
    protected static IntentFilter presentFilter;
    public static AdsManager adsManager;

    /**
     * When a subclass returns null, registration is skipped, and the pause and destroy checks then
     * skip unregistering.
     */
    private void registerUserPresentReceiver(){
        userPresentReceiver = createUserPresentReceiver();
        if(userPresentReceiver !=null){
            presentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            this.registerReceiver(userPresentReceiver, presentFilter);
        }
    }

    /**This method shall be override by activities in order to create the adsreceiver
     * @return BroadcastReceiver or Null to not create any*/
    public abstract BroadcastReceiver createUserPresentReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        adsManager = AdsManager.getOrCreate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregister the broadcast reciever
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerUserPresentReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }

        // After release, the next activity's onPostCreate builds a fresh manager.
        adsManager.release();
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		
		// Skipped when the release string starts with 1.5.
		if (AdsManager.modernAndroid) {
            p.a((Context) this).a(this);
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (AdsManager.modernAndroid) {
            p.a((Context) this).a();
        }
	}
}
