/*
 * A flag that starts true and reads true only once: the first getAndClear returns true and every
 * later call returns false.
 */
package app.raltator;

final class OneShotFlag
{
    boolean value = true;
    
    OneShotFlag()
    {}

    /** Returns the current value and clears it. */
    boolean getAndClear()
    {
        final boolean value = this.value;
        this.value = false;
        return value;
    }
}
