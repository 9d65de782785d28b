/*
 * Five screen transition stages, declared in order from closing to opening.
 */
package com.renrolia.zombiesrevolution;

enum TransitionState2
{
	CLOSING,
	ZOOM_OUT,
	LOADING,
	ZOOM_IN,
	OPENING
}
