/*
 * Holds five score tables read from a JSON object with keys "table1" to "table5". Each table has
 * an optional "results" array of name, avatar and score rows, and currentposition, currentname,
 * currentavatar and currentscore fields for the current player. load discards the previous tables
 * before rebuilding. On any JSONException it discards everything, so the getters fall back to
 * "nobody", "noavatar" or -1. The getters accept table indexes 0 to 4 only.
 */
package app.raltator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ScoreTables
{
    ScoreTable tables[];

    ScoreTables()
    {}

    String getName(final int table, final int index)
    {
        return this.tables != null && table >= 0 && table < 5 && this.tables[table] != null
                ? this.tables[table].getName(index) : "nobody";
    }

    final void clear()
    {
        if (this.tables != null)
        {
            for (int table = 0; table < this.tables.length; table++)
            {
                if (this.tables[table] != null)
                {
                    this.tables[table].clear();
                    this.tables[table] = null;
                }
            }
            this.tables = null;
        }
    }

    /**
     * Needs tables already allocated, as load does. A null results array gives a table holding
     * only its current-player slot.
     */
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

                    currentTable.addEntry(name, avatar, score);
                }
                catch (final JSONException e)
                {
                    // A malformed row is skipped and the remaining rows still load.
                    e.printStackTrace();
                }
            }
        }
        else
        {
            this.tables[table] = new ScoreTable(this, 0);
        }
    }

    void load(final JSONObject data)
    {
        try
        {
            this.clear();
            // The size 5 matches the bound checked by every getter.
            this.tables = new ScoreTable[5];
            for (int table = 0; table < 5; table++)
            {
                // Table index 0 reads the key "table1", index 4 reads "table5".
                final JSONObject tableData = data.getJSONObject("table" + (table + 1));
                // opt returns JSONObject.NULL for an explicit JSON null, which gives an empty
                // table. An absent "results" key makes getJSONArray throw, which ends the load in
                // the catch below.
                this.loadTable(table,
                        tableData.opt("results") != JSONObject.NULL ? tableData.getJSONArray("results") : null);
                this.tables[table].setCurrent(tableData.getInt("currentposition"),
                        tableData.getString("currentname"), tableData.getString("currentavatar"),
                        tableData.getInt("currentscore"));
            }
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
            // Discards the tables already built in earlier loop passes, so a failed load leaves no
            // tables at all.
            this.clear();
        }
    }

    String getAvatar(final int table, final int index)
    {
        return this.tables != null && table >= 0 && table < 5 && this.tables[table] != null
                ? this.tables[table].getAvatar(index) : "noavatar";
    }

    int getScore(final int table, final int index)
    {
        return this.tables != null && table >= 0 && table < 5 && this.tables[table] != null
                ? this.tables[table].getScore(index) : -1;
    }
}
