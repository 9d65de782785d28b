/*
 * Plain record of one score row (name, avatar and score), plus the table that created it.
 */
package app.raltator;

final class ScoreEntry
{
    final ScoreTable table;

    String name;

    String avatar;

    int score;

    ScoreEntry(final ScoreTable table, final String name, final String avatar, final int score)
    {
        this.table = table;
        this.name = name;
        this.avatar = avatar;
        this.score = score;
    }
}
