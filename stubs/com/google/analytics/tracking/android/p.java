/*
 * Stand-in for the analytics SDK's activity tracker (not in the tree): it records and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class p {

    private static final p tracker = new p();

    /** The tracker for an application. */
    public static p a(Context context) {
        return tracker;
    }

    /** An activity started. */
    public void a(Activity activity) {
    }

    /** An activity stopped. */
    public void a() {
    }
}
