/*
 * Three phases of a bob cycle: rest low, rise, rest high.
 */
package com.renrolia.zombiesrevolution;

enum BobPhase
{
	WAITING_DOWN,
	RISING,
	WAITING_UP
}
