/*
 * Keeps one parsed body per relative-day keyword, in memory and in storage, together with its
 * validated etag. accept merges a fetch result into that keyword's entry. When a new body is
 * taken, accept writes it under a version number so that an older write cannot replace a newer
 * one. getEntry reads the stored file lazily the first time a keyword is touched. Entry fields and
 * retryAfter are guarded by this object's monitor, while lock serializes file writes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.regex.Pattern;

public final class ResponseCache {
    public static final String[] RELATIVE_DAYS = new String[]{"hoje", "amanha", "ontem"};
    /**
     * Fixed offset of -10800000 ms, that is UTC minus three hours, with no daylight-saving rule.
     */
    public static final SimpleTimeZone BRAZIL_TZ = new SimpleTimeZone(-10800000, "BRT");
    /**
     * Accepts an optional W/ prefix followed by 1 to 96 printable ASCII characters between double
     * quotes, excluding space and the quote itself.
     */
    public static final Pattern ETAG_PATTERN = Pattern.compile("^(W/)?\"[\\x21\\x23-\\x7E]{1,96}\"$");
    public final HashMap entries = new HashMap();
    /**
     * Earliest retry time in ms. Starting at Long.MIN_VALUE lets the first Math.max take any new
     * value, and later results can only move it later.
     */
    public long retryAfter = Long.MIN_VALUE;
    /**
     * Serializes storage writes. saveToStorage takes it before this object's monitor, and accept
     * releases the monitor before writing.
     */
    public final Object lock = new Object();
    public final PersistentStringSet storage;

    public ResponseCache(PersistentStringSet storage) {
        this.storage = storage;
    }

    public static boolean isRelativeDay(String value) {
        return "hoje".equals(value) || "amanha".equals(value) || "ontem".equals(value);
    }

    public static boolean isValidEtag(String value) {
        return value != null && ETAG_PATTERN.matcher(value).matches();
    }

    public static SearchFilter parseBody(byte[] body) {
        // Rejects empty bodies and bodies over 2097152 bytes (2 MiB); a parse failure also yields
        // null.
        if (body == null || body.length == 0 || body.length > 2097152) {
            return null;
        }
        try {
            return DateParser.parse(new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8));
        }
        catch (IOException | RuntimeException iOException) {
            return null;
        }
    }

    public final void accept(String keyword, MessageResult result, long now) {
        if (!ResponseCache.isRelativeDay(keyword)) {
            return;
        }
        SearchFilter semanaGuide = null;
        // Parsing happens before the monitor is taken, so a large body does not block other
        // callers.
        if (result != null && result.kind == 1 && !result.ok) {
            semanaGuide = ResponseCache.parseBody(result.body);
        }
        byte[] blob;
        long version;
        synchronized (this) {
            DownloadState entry = this.getEntry(keyword);
            entry.hidden = false;
            // A result of another kind, or no result, marks the entry active. A positive code
            // counts seconds: code 30 at now 1000 raises retryAfter to at least 31000.
            if (result == null || result.kind != 1) {
                entry.active = true;
                if (result != null && result.code > 0) {
                    this.retryAfter = Math.max(this.retryAfter, (long)result.code * 1000L + now);
                }
                return;
            }
            // With ok (not modified) set, no new body is used. An existing parsed entry is kept and marked
            // enabled; otherwise the entry stays active.
            if (result.ok) {
                if (entry.info == null) {
                    entry.active = true;
                    return;
                }
                entry.active = false;
                entry.enabled = true;
                return;
            }
            // A body that fails to parse or names another keyword leaves the stored data
            // untouched.
            if (semanaGuide == null || !keyword.equals(semanaGuide.keyword)) {
                entry.active = true;
                return;
            }
            entry.active = false;
            entry.enabled = true;
            // A result with nothing selected and no options does not replace cached options of the
            // same category; the old data is kept and marked ready.
            if (!semanaGuide.selected && semanaGuide.options.isEmpty()
                    && entry.info != null && !entry.info.options.isEmpty() && entry.info.category.equals(semanaGuide.category)) {
                entry.ready = true;
                return;
            }
            entry.info = semanaGuide;
            entry.ready = false;
            // Invalid etags are stored as empty, so getDescription only ever returns a well-formed
            // etag or "".
            String normalizedKey = ResponseCache.isValidEtag(result.title) ? result.title : "";
            entry.text = normalizedKey;
            byte[] payload = result.body;
            byte[] header = Strings.concatStrings(normalizedKey, "\n").getBytes(StandardCharsets.UTF_8);
            blob = new byte[header.length + payload.length];
            System.arraycopy(header, 0, blob, 0, header.length);
            System.arraycopy(payload, 0, blob, header.length, payload.length);
            // Each accepted body bumps endedAt. The write below carries this version and is
            // dropped if a later accept has bumped it again.
            version = ++entry.endedAt;
        }
        // Runs outside the monitor, after the entry is already updated.
        this.saveToStorage(keyword, version, blob);
    }

    /**
     * Returns the etag only while a parsed body exists. Unknown keywords and entries without data
     * give an empty string.
     */
    public final synchronized String getDescription(String keyword) {
        if (!ResponseCache.isRelativeDay(keyword)) {
            return "";
        }
        DownloadState entry = this.getEntry(keyword);
        return entry.info == null ? "" : entry.text;
    }

    /** Marks a day's games as stale and forgets their etag, so the next fetch takes a full body. */
    public final synchronized void invalidate(String keyword) {
        DownloadState entry = this.getEntry(keyword);
        entry.active = true;
        entry.text = "";
        ++entry.endedAt;
        // The saved copy is another day's now: it goes, so the day is asked for again when next read.
        if (this.storage != null) new java.io.File((java.io.File) this.storage.storage, "jogos_" + keyword + ".json").delete();
    }

    /** Drops the games kept in memory; each day is read again from storage when next asked. */
    public final synchronized void clear() {
        this.entries.clear();
    }

    public final void saveToStorage(String keyword, long version, byte[] blob) {
        if (this.storage == null) {
            return;
        }
        synchronized (this.lock) {
            synchronized (this) {
                // The check needs this object's monitor because accept changes endedAt under it.
                // Older versions are skipped, so a slower stale write cannot land after a newer
                // one.
                if (version != this.getEntry(keyword).endedAt) {
                    return;
                }
            }
            try {
                this.storage.writeFile("jogos_" + keyword, blob);
            }
            catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Callers hold this object's monitor, because the method itself is not synchronized. It
     * creates the entry on first use and reads the file at most once, since loading is set before
     * the read and never cleared. A missing, oversized or unparsable file leaves the entry empty.
     */
    public final DownloadState getEntry(String keyword) {
        DownloadState entry = (DownloadState)this.entries.get(keyword);
        if (entry == null) {
            entry = new DownloadState();
            entry.text = "";
            entry.startedAt = Long.MIN_VALUE;
            this.entries.put(keyword, entry);
        }
        if (entry.loading) {
            return entry;
        }
        entry.loading = true;
        byte[] blob = null;
        try {
            blob = this.storage == null ? null : this.storage.readFile("jogos_" + keyword);
        }
        catch (RuntimeException runtimeException) {
            blob = null;
        }
        // 2097352 is the 2097152-byte body limit of parseBody plus the 200 bytes scanned for the
        // etag line.
        if (blob == null || blob.length > 2097352) {
            return entry;
        }
        // The stored blob is "<etag>\n<body>", with the etag line at most 200 bytes long.
        int separator = -1;
        int i = 0;
        while (i < blob.length && i < 200) {
            // Byte 10 is the newline that ends the etag line; a file with none in its first 200
            // bytes is ignored.
            if (blob[i] == 10) {
                separator = i;
                break;
            }
            ++i;
        }
        if (separator < 0) {
            return entry;
        }
        String etag = new String(blob, 0, separator, StandardCharsets.UTF_8);
        byte[] body = Arrays.copyOfRange(blob, separator + 1, blob.length);
        SearchFilter parsed = ResponseCache.parseBody(body);
        // A file whose parsed keyword differs from the keyword it was stored under is ignored.
        if (parsed == null || !keyword.equals(parsed.keyword)) {
            return entry;
        }
        entry.info = parsed;
        entry.text = ResponseCache.isValidEtag(etag) ? etag : "";
        return entry;
    }

}
