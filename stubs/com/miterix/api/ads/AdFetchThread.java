/*
 * Stand-in for the Miterix SDK's ad request thread (not in the tree): it fetches nothing and only
 * ends the request the view marked as in flight.
 */
package com.miterix.api.ads;

final class AdFetchThread extends Thread {

    private final AdWebView adView;

    AdFetchThread(AdWebView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        synchronized (adView) {
            adView.requestInFlight = false;
        }
    }
}
