/*
 * A single Comparator class that covers many orderings, chosen by kind when it is built. compare
 * casts both arguments to the type its kind expects, so each instance must only sort that type, or
 * it throws ClassCastException. The kinds compare fields directly, some ascending and some
 * descending, breaking ties where noted. Kinds 1 to 4, 6 to 14 and 16 to 27 are handled
 * explicitly; any other value falls through to SlowMotionData.Segment's public start, end and
 * divisor ordering.
 */
package unnamed;

import androidx.media3.extractor.metadata.mp4.SlowMotionData;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

public final class SortComparator2 implements Comparator {
    public final int kind;

    public SortComparator2(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            // library-internal branch removed: see README

            case 1: {
                CacheSlot x = (CacheSlot) a;
                CacheSlot y = (CacheSlot) b;
                // Newest first, except that a zero timestamp counts as the largest value, so those
                // slots come before all others. For example, timestamps 0, 5 and 9 sort as 0, 9,
                // 5.
                return Long.compare(y.timestamp == 0 ? Long.MAX_VALUE : y.timestamp, x.timestamp == 0 ? Long.MAX_VALUE : x.timestamp);
            }

            case 14: {
                TimeSpan x = (TimeSpan) a;
                TimeSpan y = (TimeSpan) b;
                return Long.compare(x.start, y.start);
            }

            // library-internal branch removed: see README

            case 2: {
                Map.Entry<String, Long> x = (Map.Entry<String, Long>) a;
                Map.Entry<String, Long> y = (Map.Entry<String, Long>) b;
                // Kinds 2 and 3 both sort ascending by value. Unboxing throws NullPointerException
                // if either value is null.
                return Long.compare(x.getValue(), y.getValue());
            }

            case 27: {
                IndexedItem x = (IndexedItem) a;
                IndexedItem y = (IndexedItem) b;
                // Higher index first, then higher count, then name in natural order.
                int indexCmp = Integer.compare(y.index, x.index);
                if (indexCmp != 0) return indexCmp;
                int countCmp = Integer.compare(y.item.count, x.item.count);
                if (countCmp != 0) return countCmp;
                return x.item.name.compareTo(y.item.name);
            }

            case 3: {
                Map.Entry<String, Long> x = (Map.Entry<String, Long>) a;
                Map.Entry<String, Long> y = (Map.Entry<String, Long>) b;
                return Long.compare(x.getValue(), y.getValue());
            }

            // library-internal branch removed: see README

            case 16: {
                File x = (File) a;
                File y = (File) b;
                // Oldest modification first. File.lastModified returns 0 for a missing file, so
                // missing files sort first.
                return Long.compare(x.lastModified(), y.lastModified());
            }

            // library-internal branch removed: see README

            case 4: {
                Map.Entry<String, Integer> x = (Map.Entry<String, Integer>) a;
                Map.Entry<String, Integer> y = (Map.Entry<String, Integer>) b;
                // Larger value first.
                return Integer.compare(y.getValue(), x.getValue());
            }

            case 8: {
                ChannelFailure x = (ChannelFailure) a;
                ChannelFailure y = (ChannelFailure) b;
                return Long.compare(x.since, y.since);
            }

            case 18: {
                PendingItem x = (PendingItem) a;
                PendingItem y = (PendingItem) b;
                return Long.compare(x.timestamp, y.timestamp);
            }

            case 6: {
                EpisodeItem x = (EpisodeItem) a;
                EpisodeItem y = (EpisodeItem) b;
                // Kinds 6, 7, 10, 20, 21 and 22 all sort episodes by number, ascending.
                return Integer.compare(x.episode, y.episode);
            }

            case 20: {
                EpisodeItem x = (EpisodeItem) a;
                EpisodeItem y = (EpisodeItem) b;
                return Integer.compare(x.episode, y.episode);
            }

            case 22: {
                EpisodeItem x = (EpisodeItem) a;
                EpisodeItem y = (EpisodeItem) b;
                return Integer.compare(x.episode, y.episode);
            }

            case 10: {
                EpisodeItem x = (EpisodeItem) a;
                EpisodeItem y = (EpisodeItem) b;
                return Integer.compare(x.episode, y.episode);
            }

            case 21: {
                EpisodeItem x = (EpisodeItem) a;
                EpisodeItem y = (EpisodeItem) b;
                return Integer.compare(x.episode, y.episode);
            }

            case 26: {
                Candidate x = (Candidate) a;
                Candidate y = (Candidate) b;
                boolean r1 = PlaylistUtils2.qualityFromName(x.quality) > 0;
                boolean r2 = PlaylistUtils2.qualityFromName(y.quality) > 0;
                // Boolean.compare puts false first, so candidates whose quality is not positive
                // come before those whose quality is positive.
                return Boolean.compare(r1, r2);
            }

            case 7: {
                EpisodeItem x = (EpisodeItem) a;
                EpisodeItem y = (EpisodeItem) b;
                return Integer.compare(x.episode, y.episode);
            }

            case 19: {
                String x = (String) a;
                String y = (String) b;
                // Strings accepted by isAllDigits come first, ordered by length and then by text,
                // so "9" comes before "10". All other strings follow in plain string order.
                boolean r1 = PlaylistUtils2.isAllDigits(x);
                boolean r2 = PlaylistUtils2.isAllDigits(y);
                if (r1 && r2) {
                    int lengthCompare = Integer.compare(x.length(), y.length());
                    return lengthCompare != 0 ? lengthCompare : x.compareTo(y);
                }
                if (r1 != r2) {
                    return r1 ? -1 : 1;
                }
                return x.compareTo(y);
            }

            case 11: {
                Map.Entry<String, Integer> x = (Map.Entry<String, Integer>) a;
                Map.Entry<String, Integer> y = (Map.Entry<String, Integer>) b;
                // Larger value first, with ties in ascending key order. For example, (b,3), (a,3),
                // (c,5) sort as c, a, b.
                return y.getValue().intValue() != x.getValue().intValue() ? y.getValue() - x.getValue() : x.getKey().compareTo(y.getKey());
            }

            case 25: {
                FilterState x = (FilterState) a;
                FilterState y = (FilterState) b;
                // Kinds 12 and 25 both put the largest count first.
                return Integer.compare(y.count, x.count);
            }

            case 13: {
                FilterState x = (FilterState) a;
                FilterState y = (FilterState) b;
                // Newest timestamp first, then higher sortOrder, then higher count.
                int cmp = Long.compare(y.timestamp, x.timestamp);
                if (cmp == 0) {
                    cmp = Integer.compare(y.sortOrder, x.sortOrder);
                    if (cmp == 0) cmp = Integer.compare(y.count, x.count);
                }
                return cmp;
            }

            case 23: {
                DownloadProgress x = (DownloadProgress) a;
                DownloadProgress y = (DownloadProgress) b;
                // Kinds 23 and 24 both put the most recently seen first.
                return Long.compare(y.lastSeen, x.lastSeen);
            }

            case 24: {
                DownloadProgress x = (DownloadProgress) a;
                DownloadProgress y = (DownloadProgress) b;
                return Long.compare(y.lastSeen, x.lastSeen);
            }

            case 12: {
                FilterState x = (FilterState) a;
                FilterState y = (FilterState) b;
                return Integer.compare(y.count, x.count);
            }

            case 9: {
                long[] x = (long[]) a, y = (long[]) b;
                // Sorts by element 0, then by element 2. Element 1 never affects the order, so
                // arrays that differ only there compare equal.
                if (x[0] != y[0]) return Long.compare(x[0], y[0]);
                return Long.compare(x[2], y[2]);
            }

            default:
                break;
        }
        return SlowMotionData.Segment.BY_START_THEN_END_THEN_DIVISOR.compare((SlowMotionData.Segment) a, (SlowMotionData.Segment) b);
    }
}
