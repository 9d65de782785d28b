/*
 * Stand-in for the Miterix SDK's expand report to the ad server (not in the tree): it reports nothing.
 */
package com.miterix.api.ads;

import android.os.AsyncTask;

final class ExpandReportTask extends AsyncTask<Void, Void, Void> {

    ExpandReportTask(AdWebView adView) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
