/*
 * EnumSwitchMap maps RISING through SWIPING to 1..4 and leaves WAIT_DOWN at 0.
 */
package com.renrolia.zombiesrevolution;

enum TransitionState
{
    WAIT_DOWN, RISING, RUMBLE, OPENING, SWIPING;
}
