/*
 * Stand-in for the Appia SDK's app wall (not in the tree): it caches and shows nothing.
 */
package com.appia.sdk;

import android.app.Activity;

public class Appia {

    public enum WallDisplayType { POPUP }

    private static final Appia appia = new Appia();

    public static Appia getAppia() {
        return appia;
    }

    public void setSiteId(int siteId) {
    }

    public void cacheAppWall(Activity activity) {
    }

    public void clearCache() {
    }

    public void displayWall(Activity activity, WallDisplayType type) {
    }
}
