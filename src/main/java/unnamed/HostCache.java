/*
 * Serves two roles chosen by kind. As a store it keeps host-to-millisecond maps: kind 0 and most
 * other kinds use two HashMaps, read and written as a tab-separated file through load and save and
 * updated through recordHost and isFresh; kind 6 uses two ConcurrentHashMaps for removeHost and
 * isRecent. As a StatusCallback and UrlFilter, the primary and secondary fields hold a payload and
 * a screen: kind 4 expects an InicioActivity in secondary, and other kinds expect a LiveTvView.
 * Every method casts the fields for its own kind, so calling a method on an instance of the wrong
 * kind throws ClassCastException.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import app.nortavo.filmes.InicioActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HostCache implements StatusCallback, UrlFilter {

    public final int kind;
    public Object primary;
    public Object secondary;
    /** Writes of the file store (HostCacheTask), one at a time; its thread starts on first use. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(CatalogManager::newWorkerThread);

    /**
     * Kind 2 leaves both fields null, kind 6 builds concurrent maps, kind 8 pairs a HashMap with a
     * HashSet, and every other kind, including the 0 used by load, gets two HashMaps.
     */
    public HostCache(int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                break;
            case 6:
                primary = new ConcurrentHashMap<>();
                secondary = new ConcurrentHashMap<>();
                break;
            case 8:
                primary = new HashMap<>();
                secondary = new HashSet<>();
                break;
            default:
                primary = new HashMap<>();
                secondary = new HashMap<>();
                break;
        }
    }

    public HostCache(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Stores the arguments crosswise: the first Object ends up in secondary and the third in
     * primary.
     */
    public HostCache(Object primary, int kind, Object secondary, boolean swapped) {
        this.kind = kind;
        this.secondary = primary;
        this.primary = secondary;
    }

    public static String extractHost(String url) {
        if (url == null) return "";
        String s = url.trim();
        int i = s.indexOf("://");
        if (i >= 0) s = s.substring(i + 3);
        int end = s.length();
        // The earliest of '/', '?' and '#' ends the authority part, whichever of them comes first.
        for (char cut : new char[]{'/', '?', '#'}) {
            int at = s.indexOf(cut);
            if (at >= 0 && at < end) end = at;
        }
        s = s.substring(0, end);
        int p = s.lastIndexOf('@');
        if (p >= 0) s = s.substring(p + 1);
        int colon = s.lastIndexOf(':');
        // For "[::1]:443" the ']' comes before the last colon, so ":443" is cut. For a plain
        // "[::1]" the last colon is inside the brackets, so nothing is cut. A colon at index 0 is
        // never treated as a port.
        if (colon > 0 && s.indexOf(']') < colon) s = s.substring(0, colon);
        return s;
    }

    /**
     * A missing file gives an empty kind-0 cache. Any IOException or RuntimeException throws away
     * everything parsed so far and also returns an empty cache, never a partial one.
     */
    public static HostCache load(File file) {
        HostCache cache = new HostCache(0);
        if (file.isFile()) {
            // One "host<TAB>millis" per line; a leading '?' puts the host into the second map.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                // The 400 cap counts every line read, skipped lines included.
                for (int i = 0; (line = reader.readLine()) != null && i < 400; i++) {
                    int tab = line.indexOf('\t');
                    // A tab at index 0 means an empty host, so that line is skipped too.
                    if (tab <= 0) continue;
                    boolean marked = line.charAt(0) == '?';
                    // A marked line such as "?\t5" yields an empty host and is dropped by the
                    // isEmpty check below.
                    String host = normalizeHost(line.substring(marked ? 1 : 0, tab));
                    long expires;
                    try {
                        expires = Long.parseLong(line.substring(tab + 1).trim());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    // Non-positive times are dropped, and a later line for the same host
                    // overwrites an earlier one.
                    if (!host.isEmpty() && expires > 0)
                        ((HashMap<String, Long>) (marked ? cache.secondary : cache.primary)).put(host, expires);
                }
            } catch (IOException | RuntimeException ignored) {
                return new HostCache(0);
            }
        }
        return cache;
    }

    /**
     * Trims, lowercases with Locale.ROOT, and returns "" when the result is longer than 253
     * characters or contains anything besides letters, digits, '.', '-', '_', ':', '[' and ']'.
     * Example: " Foo.COM " becomes "foo.com", while "a b" becomes "". Character.isLetterOrDigit
     * also accepts non-ASCII letters.
     */
    public static String normalizeHost(String host) {
        if (host == null) return "";
        host = host.trim().toLowerCase(Locale.ROOT);
        if (host.length() > 253) return "";
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != '-' && c != '_'
                    && c != ':' && c != '[' && c != ']') return "";
        }
        return host;
    }

    /**
     * The choice on InicioActivity's reminder prompt (kind 3). Always dismisses the prompt first.
     * Only choice 0 ("Ir para o jogo") does more: the reminder's channel opens when the lists
     * have it; otherwise detail, menus, search and settings are closed and the games open.
     */
    @Override
    public void onProgress(int downloaded) {
        String[] names = InicioActivity.SECTION_NAMES;
        InicioActivity activity = (InicioActivity) secondary;
        activity.dismissOverlay(true);
        if (downloaded == 0) {
            // "Ir para o jogo": the reminder's channel plays when the lists still have it;
            // otherwise the screens on top close and the games open.
            PendingItem reminder = (PendingItem) primary;
            String channelId = reminder.key;
            if (!channelId.isEmpty() && activity.repository.findChannel(channelId) != null) {
                activity.showSearch(channelId, true, true);
                return;
            }
            activity.clearSelection();
            if (activity.activeRequest != null) {
                activity.closeTitlePage();
            }
            activity.closeMenus();
            if (activity.searchScreen != null) {
                activity.closeSearch();
            }
            activity.closeSettings();
            activity.showPanel(null);
        }
    }

    @Override
    public void onStateChanged(boolean exitPressed) {
        // Both branches first remove their popup or overlay view and null the reference. Only
        // exitPressed triggers the follow-up action.
        switch (kind) {
            case 4:
                InicioActivity activity = (InicioActivity) secondary;
                activity.container.removeView(activity.focusedPopup);
                activity.focusedPopup = null;
                // Focus is requested again only when the overlay frame is still visible and the
                // action button is not showing.
                if (activity.overlayFrame.getVisibility() == View.VISIBLE
                        && !activity.actionButton.isShown()) {
                    activity.requestInitialFocus();
                }
                if (exitPressed) {
                    ProgressStore pending = (ProgressStore) primary;
                    // The PIN change runs only when changeCount is exactly 3. The current PIN
                    // comes from primary and the new one from secondary.
                    if (pending.changeCount == 3) {
                        CatalogManager repository = activity.repository;
                        String currentPin = (String) pending.primary;
                        String newPin = (String) pending.secondary;
                        // The current PIN must pass repository.isBlocked and the new one
                        // InputRules.isValidPin; otherwise changed stays false and the failure
                        // message is shown.
                        boolean accepted = repository.isBlocked(currentPin);
                        boolean changed = false;
                        if (accepted && InputRules.isValidPin(newPin)) {
                            SharedPreferences.Editor editor =
                                    repository.appContext.getSharedPreferences("nortavo", 0).edit();
                            // Stored as "<hex salt>:<hex hash of salt + pin>".
                            byte[] salt = new byte[8];
                            // A fresh salt each time means the same PIN is stored differently on
                            // every change. The hash input is the hex salt text followed by the
                            // PIN.
                            new SecureRandom().nextBytes(salt);
                            String saltHex = MediaUtils2.toHex(salt);
                            // commit() writes synchronously, and its boolean alone decides which
                            // message the user sees.
                            changed = editor.putString("senha_adultos",
                                    Strings.newBuilder(saltHex, ":")
                                            .append(MediaUtils2.toHex(AppUtil.sha256(saltHex + newPin)))
                                            .toString()).commit();
                        }
                        activity.showMessage(changed ? "Senha dos adultos trocada."
                                : "Não consegui trocar a senha. Tente de novo.", null);
                    }
                }
                return;
            default:
                // For a LiveTvView the primary Runnable runs only after adultUnlocked is set, so
                // that code already sees the unlocked state.
                LiveTvView liveTvView = (LiveTvView) secondary;
                liveTvView.removeView(liveTvView.overlayView);
                liveTvView.overlayView = null;
                if (exitPressed) {
                    liveTvView.adultUnlocked = true;
                    ((Runnable) primary).run();
                }
                return;
        }
    }

    /**
     * Only dismisses the overlay, and it expects an InicioActivity in secondary.
     */
    @Override
    public void onComplete() {
        String[] names = InicioActivity.SECTION_NAMES;
        ((InicioActivity) secondary).dismissOverlay(true);
    }

    @Override
    public boolean shouldHandle(String url) {
        // The decision is delegated to the isBlocked of the screen's repository; kind 4 uses the
        // InicioActivity, and all other kinds use the LiveTvView.
        switch (kind) {
            case 4:
                return ((InicioActivity) secondary).repository.isBlocked(url);
            default:
                return ((LiveTvView) secondary).repo.isBlocked(url);
        }
    }

    /**
     * Needs the kind-6 concurrent maps. The host is used as given, without normalizeHost, so it
     * must match the stored key exactly.
     */
    public synchronized void removeHost(String host) {
        if (host != null) {
            ((ConcurrentHashMap) primary).remove(host);
            ((ConcurrentHashMap) secondary).remove(host);
        }
    }

    /**
     * Writes primary as "host\tmillis" and secondary with a '?' prefix, the format load reads,
     * into a ".tmp" sibling. If writing fails, the temp file is deleted and the target is left
     * untouched.
     */
    public synchronized void save(File file) {
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Long> e : ((HashMap<String, Long>) primary).entrySet())
                out.write(e.getKey() + "\t" + e.getValue() + "\n");
            for (Map.Entry<String, Long> e : ((HashMap<String, Long>) secondary).entrySet())
                out.write("?" + e.getKey() + "\t" + e.getValue() + "\n");
        } catch (IOException | RuntimeException e) {
            tmp.delete();
            return;
        }
        // If the rename fails, the target is deleted and the rename is tried once more.
        if (!tmp.renameTo(file)) {
            file.delete();
            tmp.renameTo(file);
        }
    }

    /**
     * Reads the kind-6 primary map. Example: a stored time of 1,000,000 with now at 4,500,000
     * gives a difference of 3,500,000, under one hour, so the result is true; with now at
     * 4,600,000 it is false. A stored time later than now counts as not recent.
     */
    public boolean isRecent(long now, String host) {
        Long lastSuccess = host == null ? null : (Long) ((ConcurrentHashMap) primary).get(host);
        return lastSuccess != null && now >= lastSuccess && now - lastSuccess < 3_600_000;
    }

    /**
     * Normalizes the host, rejects an empty result, and then overwrites the stored time with now.
     */
    public synchronized boolean recordHost(long now, String host) {
        host = normalizeHost(host);
        if (host.isEmpty()) return false;
        Long lastTunnel = (Long) ((HashMap<String, Long>) primary).put(host, now);
        // Over 200 entries, the entries that sort first under SortComparator2(3) are removed until
        // 200 remain.
        if (((HashMap<String, Long>) primary).size() > 200) {
            ArrayList<Map.Entry<String, Long>> list = new ArrayList<>(
                    ((HashMap<String, Long>) primary).entrySet());
            Collections.sort(list, new SortComparator2(3));
            // The list is a copy, so its size stays fixed while the map shrinks, and exactly size
            // minus 200 keys are removed.
            for (int i = 0; i < list.size() - 200; i++)
                ((HashMap<String, Long>) primary).remove(list.get(i).getKey());
        }
        // True for a new host, or when the previous time is at least 259,200,000 ms (72 hours)
        // before now. Example: previous 0 with now 259,200,000 gives true.
        return lastTunnel == null || now - lastTunnel >= 259_200_000;
    }

    public synchronized boolean isFresh(long now, String host) {
        Long memoryPin;
        if (host == null || host.isEmpty()) return false;
        host = normalizeHost(extractHost(host));
        memoryPin = ((HashMap<String, Long>) primary).get(host);
        return memoryPin != null && now >= memoryPin && now - memoryPin < 259_200_000;
    }
}
