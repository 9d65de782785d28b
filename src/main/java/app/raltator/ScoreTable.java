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
        if (count < 0)
        {
            count = 0;
        }
        // the extra last slot holds the current player's entry
        this.entries = new ScoreEntry[count + 1];
        this.count = 0;
    }

    static String getName(final ScoreTable table, final int index)
    {
        return index >= 0 && index < table.count ? table.entries[index].name : "nobody";
    }

    static void clear(final ScoreTable table)
    {
        if (table.entries != null)
        {
            for (int entry = 0; entry < table.entries.length; entry++)
            {
                table.entries[entry] = null;
            }
            table.entries = null;
            table.count = 0;
        }
    }

    static void setCurrent(final ScoreTable table, final int position, final String name, final String avatar,
            final int score)
    {
        if (table.entries[table.entries.length - 1] == null && position > 0 && name != null && name.length() > 0
                && avatar != null && score > 0)
        {
            table.currentPosition = position;
            table.entries[table.entries.length - 1] = new ScoreEntry(table, name, avatar, score);
        }
    }

    static void addEntry(final ScoreTable table, final String name, final String avatar, final int score)
    {
        if (table.count < table.entries.length - 1 && name != null && name.length() > 0 && avatar != null
                && score > 0)
        {
            table.entries[table.count] = new ScoreEntry(table, name, avatar, score);
            table.count++;
        }
    }

    static String getAvatar(final ScoreTable table, final int index)
    {
        return index >= 0 && index < table.count ? table.entries[index].avatar : "noavatar";
    }

    static int getScore(final ScoreTable table, final int index)
    {
        return index >= 0 && index < table.count ? table.entries[index].score : -1;
    }
}
