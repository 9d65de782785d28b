/*
 * A fixed-size list of score rows that ScoreTables.loadTable fills. The array has one slot per
 * expected row plus a final slot for the current player. addEntry fills the rows in order, and
 * setCurrent fills the final slot. The getters check index against count, so they never return the
 * current-player slot, and an out-of-range index yields "nobody", "noavatar" or -1.
 */
package app.raltator;

final class ScoreTable
{
    final ScoreTables owner;

    ScoreEntry entries[];

    int count;

    int currentPosition;

    ScoreTable(final ScoreTables owner, int count)
    {
        this.owner = owner;
        // A negative count is treated as zero, so the table still has its current-player slot.
        if (count < 0)
        {
            count = 0;
        }
        // the extra last slot holds the current player's entry
        this.entries = new ScoreEntry[count + 1];
        this.count = 0;
    }

    String getName(final int index)
    {
        return index >= 0 && index < this.count ? this.entries[index].name : "nobody";
    }

    void clear()
    {
        if (this.entries != null)
        {
            for (int entry = 0; entry < this.entries.length; entry++)
            {
                this.entries[entry] = null;
            }
            this.entries = null;
            this.count = 0;
        }
    }

    void setCurrent(final int position, final String name, final String avatar,
            final int score)
    {
        // Only the first valid call stores an entry, because afterwards the slot is no longer
        // null. A position or score of zero or less, an empty name or a null avatar is ignored.
        if (this.entries[this.entries.length - 1] == null && position > 0 && name != null && name.length() > 0
                && avatar != null && score > 0)
        {
            this.currentPosition = position;
            this.entries[this.entries.length - 1] = new ScoreEntry(this, name, avatar, score);
        }
    }

    void addEntry(final String name, final String avatar, final int score)
    {
        // For example, a table built with count 3 has 4 slots and accepts rows while count is
        // below 3. A rejected row leaves no gap because count grows only when a row is stored.
        if (this.count < this.entries.length - 1 && name != null && name.length() > 0 && avatar != null
                && score > 0)
        {
            this.entries[this.count] = new ScoreEntry(this, name, avatar, score);
            this.count++;
        }
    }

    String getAvatar(final int index)
    {
        return index >= 0 && index < this.count ? this.entries[index].avatar : "noavatar";
    }

    int getScore(final int index)
    {
        return index >= 0 && index < this.count ? this.entries[index].score : -1;
    }
}
