/*
 * Builds two tables that map each enum constant's ordinal to a case number counted from 1, so a
 * switch can branch on small constants. Any slot not assigned keeps the array default of 0, so
 * WAIT_DOWN maps to 0. Each assignment catches NoSuchFieldError, so a constant missing at runtime
 * only leaves its slot at 0 and class initialization still completes.
 */
package com.renrolia.zombiesrevolution;

// Ordinal lookup tables for switches over TransitionState and JumpPhase
final class EnumSwitchMap
{
    static final int[] transitionStateMap = new int[TransitionState.values().length];
    static final int[] jumpPhaseMap;

    static
    {
        try
        {
            transitionStateMap[TransitionState.RISING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            transitionStateMap[TransitionState.RUMBLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            transitionStateMap[TransitionState.OPENING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            transitionStateMap[TransitionState.SWIPING.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        // This array is sized from the enum's current constant count before any slot is filled.
        jumpPhaseMap = new int[JumpPhase.values().length];
        try
        {
            jumpPhaseMap[JumpPhase.RISING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            jumpPhaseMap[JumpPhase.CENTER.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            jumpPhaseMap[JumpPhase.FALLING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
