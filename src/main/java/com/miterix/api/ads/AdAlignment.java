/*
 * Lists the nine positions an ad can take: four corners, four edge midpoints and the center.
 */
package com.miterix.api.ads;

/**
 * Possible Ad alignments.
 */
public enum AdAlignment
{
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT,
    CENTER_LEFT,
    CENTER,
    CENTER_RIGHT;
}
