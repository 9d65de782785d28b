package app.raltator;

final class OneShotFlag
{
    boolean value = true;
    
    OneShotFlag()
    {}

    /** Returns the current value and clears it. */
    static boolean getAndClear(final OneShotFlag flag)
    {
        final boolean value = flag.value;
        flag.value = false;
        return value;
    }

    static void set(final OneShotFlag flag)
    {
        flag.value = true;
    }
}
