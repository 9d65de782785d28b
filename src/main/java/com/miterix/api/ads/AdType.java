package com.miterix.api.ads;

/**
 * Possible Ad types.
 */
public enum AdType
{
    /**
     * Names are mixed case, so name() gives exactly "Banner", "Text", and so on.
     */
    Banner,
    Text,
    Interstitial,
    Rectangle
}
