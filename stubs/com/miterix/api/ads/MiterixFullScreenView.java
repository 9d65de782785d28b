/*
 * Stand-in for the Miterix SDK's full-screen ad activity (not in the tree): it shows nothing, and its
 * views stay unset.
 */
package com.miterix.api.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class MiterixFullScreenView extends Activity {

    static WebView sharedWebView;
    static ViewGroup contentLayout;

    WebView webView;
    RelativeLayout mainLayout;

    /** An interstitial finished loading. */
    static void setInterstitialLoaded(boolean loaded) {
    }

    /** Opens a video site's url outside the app. */
    static void openOutside(MiterixFullScreenView view, String url) {
    }

    void handleClose() {
    }
}
