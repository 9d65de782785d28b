/*
 * Five kinds of decoration: bat, skull, tomb, snake and bone.
 */
package com.renrolia.zombiesrevolution;

enum DecorType
{
	BAT,
	SKULL,
	TOMB,
	SNAKE,
	BONE
}
