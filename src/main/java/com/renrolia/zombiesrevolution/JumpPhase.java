/*
 * Three ordered phases, which EnumSwitchMap maps to 1, 2 and 3.
 */
package com.renrolia.zombiesrevolution;

enum JumpPhase
{
    RISING, CENTER, FALLING;
}
