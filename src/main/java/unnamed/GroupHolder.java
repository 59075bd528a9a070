/*
 * Holds one track group with its tracks and, optionally, an adaptive subset given as indices. A
 * null adaptiveTrackIndices means there is no subset, and size then counts all tracks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class GroupHolder {

    public final ListEntry2 groupInfo;

    public final List tracks;

    public final ArrayList adaptiveTrackIndices;

    public final boolean isAdaptiveGroup;

    public GroupHolder(ListEntry2 groupInfo, List tracks,
            ArrayList adaptiveTrackIndices, boolean isAdaptiveGroup) {
        this.groupInfo = groupInfo;
        this.tracks = tracks;
        this.adaptiveTrackIndices = adaptiveTrackIndices;
        this.isAdaptiveGroup = isAdaptiveGroup;
    }

    public boolean hasSubset() {
        return this.adaptiveTrackIndices != null;
    }

    /**
     * Counts the subset when present, e.g. 5 tracks with indices [0, 2] give 2.
     */
    public int size() {
        List list = this.adaptiveTrackIndices;
        if (list != null) {
            return list.size();
        }
        return this.tracks.size();
    }
}
