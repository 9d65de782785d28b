/*
 * Stand-in for the Miterix SDK's script result callback (not in the tree): it ignores the result.
 */
package com.miterix.api.ads;

import android.webkit.ValueCallback;

final class IgnoringValueCallback implements ValueCallback<String> {

    IgnoringValueCallback(AdWebView adView) {
    }

    @Override
    public void onReceiveValue(String value) {
    }
}
