/*
 * The competition heading of a game line on the matches screen, by its name as /jogos sends it.
 */
package unnamed;

public final class TeamRecord {
    public String name = "";
}
