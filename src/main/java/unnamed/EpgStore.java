/*
 * The backend's channel guide (/v1/app/epg) for the live screens and the games: the parsed index
 * of channels and programmes, the etag it came with (signature) and when it was fetched; kept in
 * the guide's storage file "guia" as EpgGuide.buildRecord writes it.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class EpgStore {
    /** A guide older than 12 hours is fetched again. */
    private static final long MAX_AGE_MS = 12 * 3_600_000L;
    public final EpgGuide source;
    public volatile TitleIndex guide = new TitleIndex("");
    public volatile String signature = "";
    private boolean loaded;

    public EpgStore(EpgGuide source) {
        this.source = source;
    }

    /** Reads the stored guide once. */
    public synchronized void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        byte[] raw = source.storage.readFile("guia");
        if (raw == null) return;
        int cut = -1;
        for (int i = 0; i < raw.length && i < 200; i++) if (raw[i] == '\n') { cut = i; break; }
        if (cut < 0) return;
        String header = new String(raw, 0, cut, StandardCharsets.UTF_8);
        int space = header.indexOf(' ');
        TitleIndex index = EpgGuide.parseIndex(Arrays.copyOfRange(raw, cut + 1, raw.length));
        if (space <= 0 || index == null) return;
        try {
            source.epgTime = Long.parseLong(header.substring(0, space));
        } catch (NumberFormatException e) {
            return;
        }
        install(index, header.substring(space + 1));
    }

    private void install(TitleIndex index, String etag) {
        source.index = index;
        source.state = etag;
        guide = index;
        signature = etag;
    }

    /** True when the guide is missing or older than 12 hours. */
    public synchronized boolean refreshIfStale() {
        ensureLoaded();
        return source.epgTime <= 0 || System.currentTimeMillis() - source.epgTime > MAX_AGE_MS;
    }

    /** Fetches the guide (sending the stored etag); a new body is parsed, stored and installed. */
    public void fetch(ApiSession client, long now) {
        ensureLoaded();
        MessageResult r = client.getWithEtag("guia", "/v1/app/epg", "{}", signature, now);
        // New data comes as kind 1 with ok false (ok means "not modified").
        if (r.kind != 1 || r.ok || r.body == null) return;
        TitleIndex index = EpgGuide.parseIndex(r.body);
        if (index == null) return;
        String etag = ResponseCache.isValidEtag(r.title) ? r.title : "";
        long at = System.currentTimeMillis();
        synchronized (this) {
            source.epgTime = at;
            install(index, etag);
        }
        source.storage.writeFile("guia", EpgGuide.buildRecord(etag, at, r.body));
        AppUtil.logInfo("guia: " + index.byKey.size() + " canais do servidor");
    }
}
