/*
 * Turns the active network's connectivity state and type into one of four labels for the ad code.
 */
package com.miterix.api.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkUtils
{
    /**
     * 
     * @param context
     * @return The current network type - cell / wifi / offline / unknown
     */
    protected static String getNetworkType(final Context context)
    {
        // The fallback label, used for an unknown state, for connected types other than mobile and
        // Wi-Fi, and whenever any exception is swallowed below.
        String networkType = "unknown";

        try
        {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

            if (activeNetwork != null)
            {
                // For example, a connected Wi-Fi network falls to the default branch and yields
                // "wifi", while a disconnected one yields "offline" without its type being
                // checked.
                switch (activeNetwork.getState())
                {
                case UNKNOWN:
                    networkType = "unknown";
                    break;

                case DISCONNECTED:
                    networkType = "offline";
                    break;

                default:
                    int currentNetworkType = activeNetwork.getType();

                    if (currentNetworkType == ConnectivityManager.TYPE_MOBILE)
                    {
                        networkType = "cell";
                    }
                    else
                        if (currentNetworkType == ConnectivityManager.TYPE_WIFI)
                        {
                            networkType = "wifi";
                        }
                    break;
                }
            }
            else
            {
                // No active network at all is reported the same as a disconnected one.
                networkType = "offline";
            }
        }
        catch (Exception e)
        {
        }

        return networkType;
    }
}
