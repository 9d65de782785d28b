/*
 * Chooses whether Easing ramps fall from 1 to 0 or rise.
 */
package com.renrolia.zombiesrevolution;

public enum EaseDirection
{
	HIGH_TO_LOW,
	LOW_TO_HIGH
}
