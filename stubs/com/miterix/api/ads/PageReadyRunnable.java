/*
 * Stand-in for the Miterix SDK's page-ready task (not in the tree): it does nothing.
 */
package com.miterix.api.ads;

final class PageReadyRunnable implements Runnable {

    PageReadyRunnable(AdWebView adView) {
    }

    @Override
    public void run() {
    }
}
