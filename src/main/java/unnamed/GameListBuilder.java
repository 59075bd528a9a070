/*
 * Background job that builds the matches page for one request of a MatchesView and posts the
 * result to the host's handler. It first indexes the channels, then groups the games either as
 * two-day matches or as single-day groups. Next it tags each section with an allowed competition
 * group and builds the rows through host.buildRows. A GameReminderTask carries the page and the
 * timing of each phase. The job does nothing if the host's generation has moved past requestId.
 * Any RuntimeException is turned into an empty page, so a result is still posted.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class GameListBuilder implements Runnable {
    public final MatchesView host;
    public final int requestId;
    public final List channels;
    public final LinkedHashSet categories;
    public final int filterMode;
    public final SearchFilter primary;
    public final long timestamp;
    public final SearchFilter secondary;
    public final HashSet favorites;
    public final boolean sortByName;
    public final boolean showAll;
    public final HashSet allowed;
    public final boolean compact;
    public final HashMap extras;
    public final HashSet hidden;
    public final long startedAt;

    public GameListBuilder(MatchesView host, int requestId, List channels, LinkedHashSet categories, int filterMode, SearchFilter primary, long timestamp, SearchFilter secondary, HashSet favorites, boolean sortByName, boolean showAll, HashSet allowed, boolean compact, HashMap extras, HashSet hidden, long startedAt) {
        this.host = host;
        this.requestId = requestId;
        this.channels = channels;
        this.categories = categories;
        this.filterMode = filterMode;
        this.primary = primary;
        this.timestamp = timestamp;
        this.secondary = secondary;
        this.favorites = favorites;
        this.sortByName = sortByName;
        this.showAll = showAll;
        this.allowed = allowed;
        this.compact = compact;
        this.extras = extras;
        this.hidden = hidden;
        this.startedAt = startedAt;
    }

    @Override
    public final void run() {
        final MatchesView host = this.host;
        final int requestId = this.requestId;
        List channelsRef = this.channels;
        final LinkedHashSet categoriesRef = this.categories;
        final int filterModeRef = this.filterMode;
        final SearchFilter primaryRef = this.primary;
        final long timestampRef = this.timestamp;
        final SearchFilter secondaryRef = this.secondary;
        final HashSet favoritesRef = this.favorites;
        final boolean sortByNameRef = this.sortByName;
        final boolean showAllRef = this.showAll;
        final HashSet allowedRef = this.allowed;
        final boolean compactRef = this.compact;
        final HashMap extrasRef = this.extras;
        final HashSet hiddenRef = this.hidden;
        final long startedAtRef = this.startedAt;

        // The generation is checked only here, at the start. A newer request makes this run post
        // nothing at all.
        if (requestId == host.generation) {
            final long t0 = SystemClock.uptimeMillis();
            LiveSources result;
            long indexDone = 0, groupDone = 0;
            try {
                Map streamAliases = Collections.emptyMap();
                TitleIndex titleIndex = null;
                // Without channels the title index stays null and the aliases stay empty, and the
                // games are grouped without an index.
                if (channelsRef != null && !channelsRef.isEmpty()) {
                    long indexStart = SystemClock.uptimeMillis();
                    DeviceKeyStore built = EntryListCache.buildCache(channelsRef, categoriesRef);
                    titleIndex = (TitleIndex) built.context;
                    streamAliases = (Map) built.keyHandle;
                    long indexMs = SystemClock.uptimeMillis() - indexStart;
                    // Indexing time is logged only when it exceeds 50 ms.
                    if (indexMs > 50)
                        AppUtil.logInfo("jogos: índice de " + ((List) titleIndex.originals).size() + " canais em " + indexMs + " ms");
                }
                indexDone = SystemClock.uptimeMillis();
                ArrayList matches;
                // Filter mode 3 groups the primary day and the optional secondary day and merges
                // them with the favourites and the name-sort flag. Every other mode groups the
                // primary day alone, passing whether the mode is 1 and the showAll flag.
                if (filterModeRef == 3) {
                    ArrayList gamesA = PlaylistUtils2.buildGameGroups(primaryRef.options, timestampRef, titleIndex, !host.liveOnly);
                    ArrayList gamesB = secondaryRef == null ? null : PlaylistUtils2.buildGameGroups(secondaryRef.options, timestampRef, titleIndex, !host.liveOnly);

                    matches = PlaylistUtils2.buildMatchGroups(gamesA, gamesB, favoritesRef, sortByNameRef);
                } else {
                    ArrayList games = PlaylistUtils2.buildGameGroups(primaryRef.options, timestampRef, titleIndex, !host.liveOnly);

                    matches = PlaylistUtils2.groupMatches(games, filterModeRef == 1, showAllRef);
                }
                List<ScheduleTab> filteredMatches = matches;
                for (ScheduleTab match : filteredMatches)
                    for (Section section : match.channels) {
                        String group = CompetitionParser.idForAlias(section.team.name);
                        // only competitions in the allowed set keep their group
                        if (group.isEmpty() || !allowedRef.contains(group)) {
                            // A competition id is kept only if it is non-empty and in the allowed
                            // set; every other section gets an empty group.
                            group = "";
                        }
                        section.group = group;
                    }
                groupDone = SystemClock.uptimeMillis();
                result = host.buildRows(filteredMatches, streamAliases, timestampRef, compactRef, extrasRef, hiddenRef);
            } catch (RuntimeException error) {
                // The fallback page has no rows, a layout built from an empty spec, no aliases and
                // an empty string.
                AppUtil.logInfo("jogos: não montei a tela (" + error.getClass().getSimpleName() + ")");
                result = new LiveSources(new ArrayList(), new GameRowItem[0][], host.layoutSpec.buildLayout(new int[0][], null), Collections.emptyMap(), "");
            }

            final long buildDone = SystemClock.uptimeMillis();
            // The timings cover wait (startedAt to t0), index, group and build. Example: startedAt
            // 1000, t0 1040, indexDone 1100, groupDone 1130 and buildDone 1200 give 40, 60, 30 and
            // 70 ms. A phase that did not finish before a failure reports 0.
            long waitMs = t0 - startedAtRef;
            long indexMsCapture = indexDone > 0 ? indexDone - t0 : 0;
            long groupMsCapture = groupDone > 0 ? groupDone - indexDone : 0;
            long buildMsCapture = groupDone > 0 ? buildDone - groupDone : 0;
            final LiveSources pageResult = result;
            // The posted task carries the request id, the filter mode and the primary day along
            // with the page, so it runs later on the host's handler thread.
            host.handler.post(new GameReminderTask(host, requestId, filterModeRef, primaryRef, pageResult, startedAtRef,
                    waitMs, indexMsCapture, groupMsCapture, buildMsCapture, buildDone));
        }
    }
}
