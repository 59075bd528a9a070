/*
 * One row of a competition table as CompetitionParser reads it from /tabelas: the team (numeric id,
 * name, long name, crest URL), its zone, position, points and record.
 */
package unnamed;

public final class Match {
    public String id = "";
    public String name = "";
    public String longName = "";
    public String badge = "";
    public String zone = "";
    public int position;
    public int points;
    public int played;
    public int wins;
    public int draws;
    public int losses;
    public int goalsFor;
    public int goalsAgainst;
    public int goalDiff;
}
