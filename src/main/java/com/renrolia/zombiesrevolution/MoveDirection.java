/*
 * Three movement states declared in order: down, rising, then up.
 */
package com.renrolia.zombiesrevolution;

enum MoveDirection
{
	DOWN,
	RISING,
	UP
}
