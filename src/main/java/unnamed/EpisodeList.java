/*
 * Plain mutable holder: a list plus index, start/end range, count, season and episode numbers.
 */
package unnamed;

import java.util.ArrayList;

public final class EpisodeList {
    public ArrayList items;
    public int index;

    public int start;
    public int end;

    public int count;

    public int season;
    public int episode;
    /** Lines of an M3U list that were not entries (M3uParser). */
    public int skipped;
}
