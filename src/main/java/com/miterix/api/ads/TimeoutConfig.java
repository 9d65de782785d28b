/*
 * Clamps the fixed 10000 ms load timeout and 8000 ms retry delay into min/max bounds and writes
 * the results into static fields of AdWebView. The bounds are static, mutable and package-visible,
 * so any change to them takes effect only if it is made before the configure methods are called.
 */
package com.miterix.api.ads;

/**
 * 
 * This class is used for config minimum/maximum timeout values 
 *
 */
public final class TimeoutConfig
{

    static int minSocketTimeout = 5000;

    static int minConnectionTimeout = 3000;

    static int maxSocketTimeout = 60000;

    static int maxConnectionTimeout = 60000;

    /**
     * Socket timeout configuration
     */
    public static void configureSocketTimeout()
    {
        // The minimum is checked first: with the defaults, 10000 is neither below 5000 nor above
        // 60000, so loadTimeout becomes 10000; if minSocketTimeout were 12000, loadTimeout would
        // become 12000 instead.
        if (10000 < TimeoutConfig.minSocketTimeout)
        {
            AdWebView.loadTimeout = TimeoutConfig.minSocketTimeout;

            AdLog.debug("MiterixAd", "Cannot set 10000 milliseconds as a socket"
                    + " timeout. Minimum timeout value is " + TimeoutConfig.minSocketTimeout
                    + " milliseconds. Using the minimum timeout(" + TimeoutConfig.minSocketTimeout
                    + " milliseconds).");

        }
        else
            if (10000 > TimeoutConfig.maxSocketTimeout)
            {
                AdWebView.loadTimeout = TimeoutConfig.maxSocketTimeout;

                AdLog.debug("MiterixAd", "Cannot set 10000 milliseconds as a "
                        + "socket timeout. Maximum timeout value is " + TimeoutConfig.maxSocketTimeout
                        + " milliseconds. Using the maximum timeout (" + TimeoutConfig.maxSocketTimeout
                        + " milliseconds).");

            }
            else
            {
                // Reached only when 10000 lies inside the current bounds, inclusive at both ends.
                AdWebView.loadTimeout = 10000;

                AdLog.debug("MiterixAd", "Socket timeout configured to be 10000 milliseconds.");
            }
    }

    /**
     * Connection timeout configuration
     */
    public static void configureConnectionTimeout()
    {
        // With the defaults, 8000 lies between 3000 and 60000, so retryDelay becomes 8000; raising
        // maxConnectionTimeout has no effect on the result unless it drops below 8000.
        if (8000 < TimeoutConfig.minConnectionTimeout)
        {
            // This connection-timeout setting is written to AdWebView.retryDelay in all three
            // branches.
            AdWebView.retryDelay = TimeoutConfig.minConnectionTimeout;

            AdLog.debug("MiterixAd", "Cannot set 8000 milliseconds as a"
                    + " connection timeout. Minimum timeout value is " + TimeoutConfig.minConnectionTimeout
                    + " milliseconds. Using the minimum timeout(" + TimeoutConfig.minConnectionTimeout
                    + " milliseconds).");

        }
        else
            if (8000 > TimeoutConfig.maxConnectionTimeout)
            {
                AdWebView.retryDelay = TimeoutConfig.maxConnectionTimeout;

                AdLog.debug("MiterixAd", "Cannot set 8000 milliseconds as a "
                        + "connection timeout. Maximum timeout value is " + TimeoutConfig.maxConnectionTimeout
                        + " milliseconds. Using the maximum timeout (" + TimeoutConfig.maxConnectionTimeout + " milliseconds).");

            }
            else
            {
                AdWebView.retryDelay = 8000;

                AdLog.debug("MiterixAd", "Connection timeout configured to be 8000 milliseconds.");
            }
    }
}
