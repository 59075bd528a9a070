/*
 * A team or competition heading as picked from a table: name, crest URL and competition key.
 */
package unnamed;

public final class TeamRecord {
    public String name = "";
    public String logoUrl = "";
    public String competitionKey = "";
}
