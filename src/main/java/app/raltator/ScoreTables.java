package app.raltator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ScoreTables
{
    ScoreTable tables[];

    ScoreTables()
    {}

    static String getName(final ScoreTables scoreTables, final int table, final int index)
    {
        return scoreTables.tables != null && table >= 0 && table < 5 && scoreTables.tables[table] != null
                ? ScoreTable.getName(scoreTables.tables[table], index) : "nobody";
    }

    final void clear()
    {
        if (this.tables != null)
        {
            for (int table = 0; table < this.tables.length; table++)
            {
                if (this.tables[table] != null)
                {
                    ScoreTable.clear(this.tables[table]);
                    this.tables[table] = null;
                }
            }
            this.tables = null;
        }
    }

    final void loadTable(final int table, final JSONArray results)
    {
        if (results != null)
        {
            final int count = results.length();
            this.tables[table] = new ScoreTable(this, count);

            for (int i = 0; i < count; i++)
            {
                JSONObject entry;
                try
                {
                    entry = results.getJSONObject(i);
                    final ScoreTable currentTable = this.tables[table];
                    final String name = entry.getString("name");
                    final String avatar = entry.getString("avatar");
                    final int score = entry.getInt("score");

                    ScoreTable.addEntry(currentTable, name, avatar, score);
                }
                catch (final JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            this.tables[table] = new ScoreTable(this, 0);
        }
    }

    static void load(final ScoreTables scoreTables, final JSONObject data)
    {
        try
        {
            scoreTables.clear();
            scoreTables.tables = new ScoreTable[5];
            for (int table = 0; table < 5; table++)
            {
                final JSONObject tableData = data.getJSONObject("table" + (table + 1));
                scoreTables.loadTable(table,
                        tableData.opt("results") != JSONObject.NULL ? tableData.getJSONArray("results") : null);
                ScoreTable.setCurrent(scoreTables.tables[table], tableData.getInt("currentposition"),
                        tableData.getString("currentname"), tableData.getString("currentavatar"),
                        tableData.getInt("currentscore"));
            }
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
            scoreTables.clear();
        }
    }

    static String getAvatar(final ScoreTables scoreTables, final int table, final int index)
    {
        return scoreTables.tables != null && table >= 0 && table < 5 && scoreTables.tables[table] != null
                ? ScoreTable.getAvatar(scoreTables.tables[table], index) : "noavatar";
    }

    static int getScore(final ScoreTables scoreTables, final int table, final int index)
    {
        return scoreTables.tables != null && table >= 0 && table < 5 && scoreTables.tables[table] != null
                ? ScoreTable.getScore(scoreTables.tables[table], index) : -1;
    }
}
