/*
 * Lookup sets built once and read many times. Kind 0 is the channel search index (parallel lists
 * of channels, their compact names and word arrays); kind 2 holds the episode titles, title keys
 * and subtitle keys that occur more than once in a series, so EpisodeMatcher can tell generic
 * names from real ones.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public final class EpisodeIndexes {
    public final Serializable items;
    public final Serializable compactNames;
    public final Serializable wordLists;
    public final Serializable titles;
    public final Serializable titlesByKey;
    public final Serializable subtitlesByKey;

    public EpisodeIndexes(int kind) {
        boolean search = kind == 0;
        items = search ? new ArrayList<>() : null;
        compactNames = search ? new ArrayList<>() : null;
        wordLists = search ? new ArrayList<>() : null;
        titles = search ? null : new HashSet<String>();
        titlesByKey = search ? null : new HashSet<String>();
        subtitlesByKey = search ? null : new HashSet<String>();
    }
}
