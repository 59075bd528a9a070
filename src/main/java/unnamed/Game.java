/*
 * One game of the day schedule as the backend's /jogos sends it: teams (display and canonical
 * names), score (-1 while unknown), status ("LIVE", "HT", "FT", "NS", postponed...), live clock
 * data, times in ms, competition and stage, venue, and the channel names that show it.
 */
package unnamed;

import java.util.ArrayList;

public final class Game {
    public String id = "";
    public String key = "";
    public String title = "";
    public String subtitle = "";
    public String competition = "";
    public String stage = "";
    public String status = "";
    public String statusText = "";
    public String period = "";
    public String timeLabel = "";
    public String venue = "";
    public String homeTeam = "";
    public String awayTeam = "";
    public String homeName = "";
    public String awayName = "";
    public String homeCrest = "";
    public String awayCrest = "";
    public int homeGoals = -1;
    public int awayGoals = -1;
    public int minute = -1;
    public long startsAt;
    public long sortKey;
    public long startTime = -1;
    public long endTime = -1;
    public long liveStart = -1;
    public long liveEnd = -1;
    public boolean flagged;
    public final ArrayList channels = new ArrayList();
}
