/*
 * Stand-in for the Miterix SDK's location listener (not in the tree): it keeps the latest location
 * for the ad request.
 */
package com.miterix.api.ads;

import android.location.Location;
import android.location.LocationListener;

final class AdLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
        AdWebView.lastLocation = location;
    }
}
