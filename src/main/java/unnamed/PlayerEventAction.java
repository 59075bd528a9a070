/*
 * kind records which constructor built the instance. As a ListenerSet.Event, invoke forwards a
 * media item transition analytics event to each listener. As
 * a TripleCallback, onResult expects the kind-2 fields and indexes one catalog entry into a
 * CatalogBuilder. It flags adult categories or titles, finds the file-name span of an
 * image.tmdb.org poster URL, and inserts or replaces the entry in builder.indexById and
 * builder.entries. Each call adds one to the shared long array.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class PlayerEventAction implements ListenerSet.Event, TripleCallback {
    // 0 = evento de analytics, 1 = evento de posição do player,
    // 2 = indexação de item do catálogo.
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int index;

    public PlayerEventAction(AnalyticsListener.EventTime eventTime, MediaItem newSessions, int openSegmentStrategy) {
        this.kind = 0;
        this.target = eventTime;
        this.payload = newSessions;
        this.index = openSegmentStrategy;
    }

    @Override
    public void invoke(Object listener) {
        switch (kind) {
            case 0:
                ((AnalyticsListener) listener).onMediaItemTransition(
                        (AnalyticsListener.EventTime)target, (MediaItem)payload, index);
                break;
            // library-internal branch removed: see README
        }
    }

    // library-internal constructor (kind 1, player position pair) removed: see README

    public PlayerEventAction(CatalogBuilder builder, int i, long[] groups) {
        this.kind = 2;
        this.target = builder;
        this.index = i;
        this.payload = groups;
    }

    @Override
    public void onResult(MediaType2 store, AppConfig catalog, ViewState ref) {
        final CatalogBuilder builder = (CatalogBuilder) target;
        final ConfigState cfg = new ConfigState();
        // An index and ref of -1 mean no file-name span was found in the poster URL.
        cfg.index = -1;
        cfg.position = -1;
        final int group = cfg.retryCount = index;
        cfg.mediaType = store;
        cfg.source = FilmRow.from(catalog, ref);
        cfg.target = ref;
        final String cacheKey = catalog.group;
        final boolean isAdult;
        if (cacheKey == null) {
            isAdult = false;
        } else {
            // The cache is shared by category string, so each category is scanned once until the
            // cache fills.
            Boolean cached = (Boolean) GenreTags.sharedCache.get(cacheKey);
            if (cached != null) {
                isAdult = cached;
            } else {
                // Stripping accents and upper-casing with Locale.ROOT makes the match ignore case
                // and accents, whatever the device locale.
                final String folded = TitleParser.stripDiacritics(cacheKey).toUpperCase(Locale.ROOT);
                isAdult = folded.contains("ADULTO") || folded.contains("ADULTS") || folded.contains("XXX") || folded.contains("+18") || folded.contains("18+")
                        || folded.contains("ONLYFANS") || folded.contains("PRIVACY") || folded.contains("EROTIC") || folded.contains("PORN")
                        || folded.contains("BRASILEIRINHA") || folded.contains("SEXY HOT") || folded.contains("SEXYHOT");
                // The cache stops growing at 5000 entries. Categories past that are rescanned on
                // every call.
                if (GenreTags.sharedCache.size() < 5_000) {
                    GenreTags.sharedCache.put(cacheKey, isAdult);
                }
            }
        }
        cfg.enabled = isAdult || TitleParser.isAdultContent(catalog.name);
        // With no valid poster URL and a blank overview the entry counts as a placeholder, and the
        // URL scan is skipped.
        final boolean placeholder = !AppUtil.isUsableUrl(catalog.logoUrl) && catalog.url.trim().isEmpty();
        cfg.paused = placeholder;
        long range = -1L;
        if (!placeholder) {
            final String u = catalog.logoUrl;
            if (u != null) {
                int from = u.indexOf("image.tmdb.org/t/p/");
                if (from >= 0) {
                    int to = u.indexOf('?', from);
                    // The span ends before any '?', and the loop then trims trailing whitespace
                    // and control characters.
                    to = to < 0 ? u.length() : to;
                    while (to > from && u.charAt(to - 1) <= ' ') to--;
                    // Último segmento do caminho (sem query), e só se a
                    // extensão do arquivo vier depois do '/'.
                    final int slash = u.lastIndexOf('/', to - 1);
                    final int start = slash + 1;
                    // The span needs a '/' past the host part and a '.' at least 9 characters
                    // after it. For "…/t/p/w500/abcdefgh.jpg" the dot sits exactly 9 past the
                    // slash, so start and end are packed as start<<32 | to.
                    if (start > from && u.lastIndexOf('.', to - 1) >= slash + 9) {
                        range = ((long) start << 32) | to;
                    }
                }
            }
        }
        if (range >= 0) {
            // Unpacks the span: index is the first character of the file name, ref is the
            // exclusive end.
            cfg.index = (int) (range >>> 32);
            cfg.position = (int) range;
        }
        // Clearing the title only after the adult check keeps that check working on the real text.
        if (!builder.pinned) catalog.name = "";
        // Combines the store ordinal and the group into one key. For example, ordinal 1 with group
        // 3 gives 7.
        final Integer profileKey = store.ordinal() + group * 2;
        HashMap bucket = (HashMap) builder.indexById.get(profileKey);
        if (bucket == null) {
            bucket = new HashMap<>();
            builder.indexById.put(profileKey, bucket);
        }
        // put returns the entry previously stored under the same id, if any.
        final ConfigState prev = (ConfigState) bucket.put(catalog.id, cfg);
        final ArrayList entries = builder.entries;
        if (prev != null) {
            // A replacement takes over the old slot and maxRetries, so the order of entries stays
            // stable.
            cfg.offset = prev.offset;
            cfg.maxRetries = prev.maxRetries;
            entries.set(cfg.offset, cfg);
        } else {
            cfg.offset = entries.size();
            entries.add(cfg);
            // A new entry's maxRetries is its 1-based position, which is the size after the add.
            cfg.maxRetries = entries.size();
        }
        ((long[]) payload)[0] += 1L;
    }
}
