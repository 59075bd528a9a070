/*
 * Holds a map from slug keys to logo names, filled either once from a file saved in a
 * PersistentStringSet or from a server response, and tracks a retry backoff for fetching that
 * response. Both sources go through parseNames, which accepts a whole document or nothing.
 * loadCached runs at most once and installs its data only if the map is still empty. updateNames
 * wins over it, marks the cached load as started so it cannot run afterwards, and saves the label
 * plus the raw body for the next cached load. Every replacement of names happens under the
 * instance lock and bumps version, so readers can compare version numbers to notice a change.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public final class LogoNameCache {
    /**
     * Applied to each map value, not to the key: one lowercase ASCII letter or digit followed by
     * at most 60 more letters, digits or hyphens, so 1 to 61 characters.
     */
    public static final Pattern slugPattern = Pattern.compile("[a-z0-9][a-z0-9-]{0,60}");
    /** Espera entre novas tentativas, crescendo a cada falha seguida. */
    public static final long[] backoffDelays = {120_000L, 240_000L, 480_000L, 960_000L, 1_800_000L};
    /**
     * Count of consecutive failures, read and written only inside the synchronized scheduleRetry
     * and resetBackoff.
     */
    public int failureCount;
    /**
     * Incremented under the instance lock each time names is replaced, including the first cached
     * load; an unchanged server map leaves it alone.
     */
    public volatile int version;

    /**
     * Swapped for a whole new map rather than edited in place by this class, and volatile so
     * readers without the lock see the latest one; empty until the first successful load.
     */
    public volatile Map<String, String> names = Collections.emptyMap();
    /**
     * The first line of the saved file, or the cleaned server label; empty until one of them
     * arrives.
     */
    public volatile String label = "";
    public long lastAttempt = Long.MIN_VALUE;
    /**
     * Set only by scheduleRetry, to the caller's time plus the current backoff delay;
     * Long.MIN_VALUE until the first call.
     */
    public long nextRetry = Long.MIN_VALUE;
    /**
     * Becomes true on the first loadCached call or on any updateNames call whose body parses,
     * after which loadCached returns false at once; nothing here clears it, so a failed cached
     * load is not attempted again.
     */
    public final AtomicBoolean loadStarted = new AtomicBoolean();

    /**
     * May be null, in which case nothing is read or written.
     */
    public final PersistentStringSet store;

    public LogoNameCache(PersistentStringSet store) {
        this.store = store;
    }

    /**
     * Returns null for a null, empty or over 4,000,000 byte input, for any reader error, when
     * versao is missing or not "1", or when any logos entry is rejected; a partial map is never
     * returned.
     */
    public static HashMap<String, String> parseNames(byte[] data) {
        if (data != null && data.length != 0 && data.length <= 4_000_000) {
            HashMap<String, String> parsed = new HashMap<>();

            try {
                JsonTokenReader reader = new JsonTokenReader(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8));
                reader.beginObject();
                // Only a scalar versao equal to "1" sets this; a later versao key overwrites an
                // earlier one, so the last occurrence decides.
                boolean ok = false;

                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if ("versao".equals(key) && !reader.isBeginObject() && !reader.isBeginArray()) {
                        ok = "1".equals(reader.nextValueString());
                    } else if ("logos".equals(key) && reader.isBeginObject()) {
                        reader.beginObject();

                        while (true) {
                            if (reader.hasNext()) {
                                String slug = reader.nextName();
                                // A single nested value inside logos rejects the whole document
                                // instead of skipping that entry.
                                if (reader.isBeginObject() || reader.isBeginArray()) {
                                    return null;
                                }

                                String name = reader.nextValueString();
                                // The key must be 1 to 120 characters and the value must match
                                // slugPattern; "globo":"globo-sp" is stored, while "globo":"Globo
                                // SP" fails on the uppercase letter and the space and rejects
                                // everything.
                                if (slug != null
                                        && !slug.isEmpty()
                                        && slug.length() <= 120
                                        && name != null
                                        && slugPattern.matcher(name).matches()) {
                                    parsed.put(slug, name);
                                    // Checked after put, so the 60,001st distinct key aborts; a
                                    // repeated key overwrites its earlier value and does not raise
                                    // the count.
                                    if (parsed.size() <= 60000) {
                                        continue;
                                    }

                                    return null;
                                }

                                return null;
                            }

                            // Consumes the closing brace of logos once hasNext reports no more
                            // entries, then the top-level loop goes on.
                            reader.endObject();
                            break;
                        }
                    } else {
                        reader.skipValue();
                    }
                }

                reader.endObject();
                return ok ? parsed : null;
            } catch (IOException | RuntimeException ignored) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns true only when it installed the saved file's data.
     */
    public final boolean loadCached() {
        // Only the first caller across all threads gets past this; later calls, and calls after
        // updateNames, return false.
        if (!loadStarted.compareAndSet(false, true)) {
            return false;
        } else {
            byte[] raw = null;

            try {
                if (store != null) {
                    // A RuntimeException from the store is treated the same as a missing file.
                    raw = store.readFile("logos_nomes");
                }
            } catch (RuntimeException ignored) {
            }

            if (raw == null) {
                return false;
            } else {
                // Arquivo salvo: primeira linha é o rótulo, o resto é o JSON.
                int cut = -1;

                // Only the first 601 bytes are searched for the newline, enough for a 200-character
                // label at up to 3 UTF-8 bytes per character; for the bytes abc, a
                // newline and then the JSON, cut becomes 3, the label is bytes 0 to 2 and the JSON
                // starts at index 4.
                for (int i = 0; i < raw.length && i <= 600; i++) {
                    if (raw[i] == '\n') {
                        cut = i;
                        break;
                    }
                }

                // Without a newline in that range the file is not in the label-then-JSON layout,
                // so nothing is loaded.
                if (cut < 0) {
                    return false;
                } else {
                    HashMap<String, String> parsed = parseNames(Arrays.copyOfRange(raw, cut + 1, raw.length));
                    if (parsed == null) {
                        return false;
                    } else {
                        // Checked under the lock because updateNames may have installed server
                        // data while the file was being parsed; that data is kept and the file's
                        // data dropped.
                        synchronized (this) {
                            if (!this.names.isEmpty()) {
                                return false;
                            } else {
                                this.names = parsed;
                                // Decoded as UTF-8 from the bytes before the newline, and only
                                // once the map has been accepted.
                                this.label = new String(raw, 0, cut, StandardCharsets.UTF_8);
                                version++;
                                return true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the parsed map differs from the current one and has been installed.
     */
    public final boolean updateNames(String serverLabel, byte[] body) {
        Map<String, String> parsed = parseNames(body);
        // An invalid body leaves names, label, version and the saved file untouched; past this
        // point body is non-null, since parseNames returns null for null.
        if (parsed == null) {
            return false;
        } else {
            String label;
            if (serverLabel == null) {
                label = "";
            } else {
                // Newlines become spaces because loadCached splits the saved file at the first
                // newline; a newline inside the label would push the rest of it into the JSON
                // part.
                label = serverLabel.replace('\n', ' ').trim();
            }

            // Cut after trimming, so a 250-character label keeps its first 200 characters.
            if (label.length() > 200) {
                label = label.substring(0, 200);
            }

            synchronized (this) {
                // Set inside the lock so a loadCached that has not started yet returns at once;
                // one already past its compareAndSet is stopped by its own empty-map check
                // instead.
                loadStarted.set(true);
                // Equal content only refreshes the label; version is not bumped and the file is
                // not rewritten.
                if (parsed.equals(this.names)) {
                    this.label = label;
                    return false;
                }

                this.names = parsed;
                this.label = label;
                version++;
            }

            // Written outside the lock: the cleaned label ending in a newline, then the original
            // body bytes rather than a re-serialized map, which is the layout loadCached splits.
            if (store != null) {
                byte[] header = Strings.concatStrings(label, "\n").getBytes(StandardCharsets.UTF_8);
                byte[] full = new byte[header.length + body.length];
                System.arraycopy(header, 0, full, 0, header.length);
                System.arraycopy(body, 0, full, header.length, body.length);

                // A failed write is ignored and the method still returns true, since the map in
                // memory has already changed.
                try {
                    store.writeFile("logos_nomes", full);
                } catch (RuntimeException ignored) {
                }
            }

            return true;
        }
    }

    /**
     * Sets nextRetry from the delay for the current failure count, then counts this failure.
     * Counts 0 to 4 pick 120,000, 240,000, 480,000, 960,000 and 1,800,000 ms, and higher counts
     * stay at 1,800,000. With nowMs 10,000 and failureCount 2, nextRetry becomes 490,000 and the
     * count becomes 3.
     */
    public final synchronized void scheduleRetry(long nowMs) {
        long delay = backoffDelays[Math.min(failureCount, backoffDelays.length - 1)];
        nextRetry = nowMs + delay;
        failureCount++;
    }

    /**
     * The next scheduleRetry uses the first 120,000 ms delay again; nextRetry itself is left as it
     * was.
     */
    public final synchronized void resetBackoff() {
        failureCount = 0;
    }
}
