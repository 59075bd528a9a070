/*
 * One game of a team's season as LeagueParser reads it: opponent, home or away, kick-off date
 * in ms, goals for and against (-1 before the game), penalties, outcome and venue.
 */
package unnamed;

public final class MatchData {
    public String adversary = "";
    public String adversaryId = "";
    public String opponentKey = "";
    public String opponentName = "";
    public String outcome = "";
    public String result = "";
    public String stadium = "";
    public String venue = "";
    public String penalties = "";
    public boolean home;
    public long date;
    public int goalsFor = -1;
    public int goalsAgainst = -1;
}
