/*
 * Runnable that carries out one queued job chosen by kind, with target, index and payload as its
 * arguments. Kind 2 checks a stream host and posts the verdict to PlayerAntigoActivity's
 * handler. Kind 3 stores an EpgSlot on a SkipBanner if
 * the request is still current. Any other kind refreshes the chosen lists of a CatalogManager and
 * then probes up to 8 of their video sources for resolution, stopping once index no longer matches
 * the manager's openCount.
 */
package unnamed;

import android.os.SystemClock;

import app.nortavo.filmes.PlayerAntigoActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class TaskRunner implements Runnable {
    public final Object target;
    public final int index;
    public final Object payload;
    public final int kind;

    public TaskRunner(Object target, int flags, Object message, int kind) {
        this.kind = kind;
        this.target = target;
        index = flags;
        payload = message;
    }

    /**
     * Sets the same fields as the other constructor; only the order of the int and Object
     * parameters differs.
     */
    public TaskRunner(Object target, Object message, int flags, int kind) {
        this.kind = kind;
        this.target = target;
        payload = message;
        index = flags;
    }

    @Override
    public final void run() {
        switch (kind) {
            // library-internal branch removed: see README
            case 2:
                // Checks the stream's host off the main thread, then reports
                // the result back on the activity's handler.
                String url = (String) payload;
                PlayerAntigoActivity f = (PlayerAntigoActivity) target;
                // Starts as blocked so that only a BlockedAddressException leaves it true; other IO or
                // runtime failures count as not blocked, and a URL HostValidator does not match
                // skips the fetch and is not blocked.
                boolean blocked = true;
                try {
                    ResponseCache2 cache = Tracker.cache;
                    long vs = SystemClock.elapsedRealtime();
                    if (HostValidator.isHttpUrl(url))
                        cache.fetchIfStale(vs, url);
                    blocked = false;
                } catch (BlockedAddressException gb) {
                    // blocked stays true
                } catch (IOException | RuntimeException ignored) {
                    blocked = false;
                }
                // The verdict goes back to the activity's handler as a PendingAction carrying
                // index and url along with it.
                f.handler.post(new PendingAction(f, index, blocked, url));
                break;
            case 3:
                SkipBanner banner = (SkipBanner) target;
                // index is the counter at request time; a newer request or a disabled banner
                // discards this result.
                if (!banner.disabled &&
                    index == banner.requestCounter) {
                    banner.skipInfo = (TrackSet) payload;
                }
                break;
            default:
                CatalogManager self = (CatalogManager)target;
                ArrayList chosen = (ArrayList) payload;
                // token is the openCount at submission; each step below stops once openCount has
                // moved on or self.active is set.
                int token = index;
                LinkedHashMap<String, ChannelEntry2> uniqueLists = new LinkedHashMap();

                // Keyed by id so each list is refreshed once even when many chosen items share it,
                // in first-seen order.
                for (Object row : chosen) {
                    ChannelEntry2 list = self.findList((Candidate) row);
                    if (list != null)
                        uniqueLists.put(list.key, list);
                }

                for (ChannelEntry2 list : uniqueLists.values()) {

                    // Stop once this request is outdated.
                    if (token != self.openCount || self.active) return;

                    if (self.isEligible(list)) {
                        // A true result from tryFetchList is only logged; failures are silent.
                        if (self.tryFetchList(list))
                        Strings.logAppendedTwo(new StringBuilder("lotadas: "), list.name, " conferida agora (página)");
                    }
                }

                // Measures the video size of up to 8 sources from their first
                // bytes and keeps the result in qualidades.txt.
                self.messageMap.putAll
                        (PlaylistUtils2.toCategoryMap
                                (PlaylistUtils2.readFileText
                                        (self.appContext, "qualidades.txt")));
                // probedLists limits the refetch attempt below to once per list per run.
                HashSet probedLists = new HashSet();
                // Maps list name to a skip reason for the closing log line; a later item of the
                // same list overwrites the reason.
                LinkedHashMap<String, String> skipped =
                        new LinkedHashMap<String, String>();

                int measured = 0;
                int skippedCount = 0;
                // The cap counts sources actually requested, so items already known, unsupported
                // or skipped don't use up the 8.
                for (int m = 0; m < chosen.size(); m++) {
                    Candidate w = (Candidate) chosen.get(m);
                    if (token != self.openCount || self.active ||
                            measured >= 8) break;
                    ChannelEntry2 list = self.findList(w);
                    if (list == null) continue;
                    // List id and stream id joined by a bar; the same key is looked up and stored
                    // in messageMap.
                    String key = list.key + "|" + w.idText();
                    String ext = w.extension == null ? "" :
                            w.extension.toLowerCase(Locale.ROOT);
                    if (self.messageMap.containsKey(key)) continue;
                    // Only an empty extension or mp4, m4v, mkv, mov or webm is probed; ext is
                    // lowercased first, so MKV also counts.
                    if (!(ext.isEmpty() || ext.equals("mp4") ||
                            ext.equals("m4v") || ext.equals("mkv") ||
                            ext.equals("mov") || ext.equals("webm")))
                        continue;
                    // When canRetry is false, the list is refetched at most once per run and
                    // probed only if that refetch makes canRetry true.
                    if (!self.canRetry(list)) {
                        boolean freed = false;
                        if (probedLists.add(list.key)) {
                            // Lists limited to a single screen are not rechecked.
                            int[] k = (int[]) self.lastErrors.get(list.key);
                            boolean fetched;
                            // The skip text reads k[1] of k[0]; a k[0] of exactly 1 skips the
                            // refetch.
                            if (k != null && k[0] > 0 && k[0] < 2) {
                                fetched = false;
                            } else {
                                fetched = self.tryFetchList(list);
                            }
                            freed = fetched && self.canRetry(list);
                        }
                        if (!freed) {
                            skippedCount++;
                            String nome = list.name;
                            int[] k = (int[]) self.lastErrors.get(list.key);
                            Long ck = (Long) self.checkTimes.get(list.key);
                            // The reason is sem conta when lastErrors has no entry, otherwise the
                            // counts plus how long ago checkTimes recorded the list, e.g. an entry
                            // 42000 ms old shows 42 s.
                            skipped.put(nome, k == null ? "sem conta" :
                                    k[1] + " de " + k[0] +
                                            " telas em uso, conta de " +
                                            (ck == null ? "?" : ((SystemClock.elapsedRealtime() - ck) / 1000) + " s"));
                            continue;
                        }
                    }
                    MediaType2 type = MediaType2.FILME;
                    ChannelEntry2 owner = self.findList(w);
                    String direct = null;
                    if (owner != null) {
                        if (owner.key.equals(self.pilotCategory) || "*todas*".equals(self.pilotCategory)) {
                            // Port 9 (discard): nothing is read for this list.
                            direct = "http://127.0.0.1:9/teste.mp4";
                        } else {
                            direct = IptvApi.resolveStreamUrl(owner, type, w.idText(), w.extension);
                        }
                    }
                    if (direct != null) {
                        // A request counts toward the cap even when it then fails.
                        measured++;
                        // lastLoadTime is stamped both before and after the request.
                        self.lastLoadTime =
                                SystemClock.elapsedRealtime();
                        boolean strict = list.isFromPanel();
                        int[] vw = null;
                        HttpURLConnection conn = null;
                        try {
                            conn = MediaUtils2.openWithRedirects(direct, 6, strict,
                                    new ErrorCode(22));
                            int code = conn.getResponseCode();
                            // Only 200 and 206 are read, filling up to 65536 bytes in a loop
                            // because a single read may return fewer bytes than asked.
                            if (code == 200 || code == 206) {
                                byte[] head = new byte[65536];
                                int read = 0;
                                InputStream input = conn.getInputStream();
                                try {
                                    while (read < 65536) {
                                        int n = input.read(head, read, 65536 - read);
                                        if (n <= 0) break;
                                        read += n;
                                    }
                                } finally {
                                    if (input != null) input.close();
                                }
                                // parseDimensions gets the buffer and the number of bytes actually
                                // read; null means no size was found.
                                vw = PlaylistUtils2.parseDimensions(head, read);
                            }
                        } catch (IOException | RuntimeException ignored) {
                        } finally {
                            if (conn != null) conn.disconnect();
                        }
                        self.lastLoadTime =
                                SystemClock.elapsedRealtime();
                        String quality = vw == null ? "" :
                                PlaylistUtils2.qualityLabel(vw[0], vw[1]);
                        // An empty quality is still put in messageMap, so the key is skipped later
                        // while the entry remains, but only non-empty results go to
                        // qualidades.txt.
                        self.messageMap.put(key, quality);
                        if (!quality.isEmpty()) {
                            PlaylistUtils2.updateLockedFile(self.appContext,
                                    "qualidades.txt", new CallbackAdapter
                                            (list, quality, 7, w));
                        }
                    }
                }
                // Logs only when this run was not superseded.
                if (token == self.openCount && !self.active) {
                    if (measured > 0)
                        AppUtil.logInfo("qualidade: " + measured + " fonte(s) medida(s) pelo cabeçalho");
                    if (skippedCount > 0)
                        AppUtil.logInfo("qualidade: " + skippedCount + " fonte(s) sem medir (lista de 1 tela livre — a medição gastaria a tela do filme): " + skipped);
                }
        }
    }

}
