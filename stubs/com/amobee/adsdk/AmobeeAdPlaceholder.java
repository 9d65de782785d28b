/*
 * Stand-in for the Amobee SDK's banner view (not in the tree): an empty view of no size.
 */
package com.amobee.adsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AmobeeAdPlaceholder extends View {

    public AmobeeAdPlaceholder(Context context) {
        super(context);
        // the game adds the view with these params, so they must be set
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }
}
