/*
 * What the title information page shows, built once from the cached details: highlight pills,
 * release timeline, crew, production, tagline, main cast, money figures with their bar ratios and
 * themes.
 */
package unnamed;

import java.util.ArrayList;

public final class TitleInfo {
    public final ArrayList<SourceEntry> highlights = new ArrayList<>();
    public final ArrayList<RankedItem> releases = new ArrayList<>();
    public final ArrayList<SourceEntry> crew = new ArrayList<>();
    public final ArrayList<SourceEntry> production = new ArrayList<>();
    public String tagline = "";
    public String cast = "";
    public long budget;
    public long boxOffice;
    public String budgetText = "";
    public String boxOfficeText = "";
    public float budgetRatio;
    public float boxOfficeRatio;
    public ArrayList<String> themes = new ArrayList<>();
}
