/*
 * One row of a competition table: the team (id, names, crest), its position, points and record,
 * the zone it sits in and notes; CompetitionParser fills it from /tabelas.
 */
package unnamed;

public final class Match {
    public String id = "";
    public String key = "";
    public String name = "";
    public String teamName = "";
    public String longName = "";
    public String alias = "";
    public String primaryName = "";
    public String secondaryName = "";
    public String badge = "";
    public String badgeUrl = "";
    public String logoKey = "";
    public String competition = "";
    public String zone = "";
    public String notes = "";
    public String round = "";
    public String time = "";
    public int position;
    public int points;
    public int played;
    public int gamesPlayed;
    public int wins;
    public int draws;
    public int losses;
    public int goalsFor;
    public int goalsAgainst;
    public int goalDiff;
    public int goalDifference;
}
