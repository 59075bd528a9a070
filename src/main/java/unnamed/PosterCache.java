/*
 * Keeps a bounded in-memory map from a content key to a TMDB poster URL, plus the time each entry
 * was written, filled from a tab-separated file by load. pickPoster chooses a URL from search
 * results by matching title and year. filterItems applies known covers to FilterState items and
 * returns those that still need a lookup. needsRefresh lets empty ("no cover") entries be retried
 * only after seven days. put writes and evicts the same key in both maps, so urls and timestamps
 * stay in step.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

// cache de capas do TMDB por chave de conteúdo, carregado de arquivo (linhas "chave\turl\tcarimbo")
public final class PosterCache {

    public final HashMap urls       = new HashMap();       // chave do conteúdo -> url da capa ("" = sem capa)
    public final HashMap timestamps = new HashMap();       // chave do conteúdo -> carimbo de quando foi gravada
    // chaves cujo sortKey foi confirmado pelo tmdbCache; um item sem sortKey só volta a ser tratado se a chave estiver aqui
    public final HashSet pendingKeys = new HashSet();
    /**
     * Once urls grows past this, put trims the surplus back to exactly 20000 entries.
     */
    private static final int CACHE_MAX = 20000;             // limite de entradas em memória
    /**
     * 604800000 ms. Only empty entries age out; a stored cover never becomes due again through
     * needsRefresh.
     */
    private static final long REFRESH_AFTER = 7 * 86400000L; // capas marcadas como "sem capa" voltam a ser tentadas após 7 dias
    /**
     * Every line read counts, valid or not, so a 50000-line file has only its first 40000 lines
     * examined.
     */
    private static final int STORE_CAP = 40000;             // máximo de linhas lidas do arquivo; as seguintes são ignoradas
    public static final Pattern IMAGE_URL =
            Pattern.compile("https://image\\.tmdb\\.org/t/p/w[0-9]{2,4}/[A-Za-z0-9_-]{1,80}\\.(jpg|png)");

    // a capa só pode ser um caminho de imagem do próprio TMDB
    public static boolean isImageUrl(String url) {          // aceita só url de imagem do TMDB, curta
        // The length check runs before the regex, which must match the whole string: a "w" plus 2
        // to 4 digits, a name of 1 to 80 letters, digits, '_' or '-', and a .jpg or .png ending.
        return url != null && url.length() <= 200 && IMAGE_URL.matcher(url).matches();
    }

    /**
     * Rejecting every char below 32 also keeps tabs and line breaks out of keys; those are the
     * separators that load splits the file on.
     */
    public static boolean isValidText(String text) {       // aceita só texto curto, sem caractere de controle
        if (text == null || text.isEmpty() || text.length() > 400) return false;
        for (int i = 0; i < text.length(); i++) if (text.charAt(i) < 32) return false;
        return true;
    }

    // escolhe a capa entre os resultados cujo título ou subtítulo normalizado coincide com o do conteúdo
    // e que têm url de imagem válida; "" quando não há escolha segura
    public static String pickPoster(ArrayList results, FilterState content) {
        // A result qualifies when its normalized title or its normalized subtitle equals
        // content.genre and its url passes isImageUrl.
        ArrayList exact = new ArrayList();
        for (int i = 0, n = results.size(); i < n; i++) {
            MediaEntry entry = (MediaEntry) results.get(i);
            if ((TitleParser.normalizeTitle(entry.title).equals(content.genre) || TitleParser.normalizeTitle(entry.subtitle).equals(content.genre))
                    && isImageUrl(entry.url)) exact.add(entry);
        }
        if (exact.isEmpty()) return "";
        // A lone match with no known year is returned before any year check, even when a year is
        // requested.
        if (exact.size() == 1 && ((MediaEntry) exact.get(0)).getYear() == 0) return ((MediaEntry) exact.get(0)).url;
        // com ano pedido: primeiro o ano exato
        if (!content.hasMore && content.count > 0) {
            // content.count holds the requested year here, and the first exact match wins; for
            // example, count 2020 with years [2019, 2020] returns the second entry.
            for (int i = 0, n = exact.size(); i < n; i++) {
                if (((MediaEntry) exact.get(i)).getYear() == content.count) return ((MediaEntry) exact.get(i)).url;
            }
            // senão tolera ±1, desde que todos os vizinhos tenham o mesmo ano; fica com o primeiro deles
            MediaEntry near = null;
            // With count 2020, years [2021, 2021] give the first 2021 entry. [2019, 2021] give ""
            // because the neighbours disagree, and [2018] gives "" because it is two years off.
            for (int i = 0, n = exact.size(); i < n; i++) {
                int etag = ((MediaEntry) exact.get(i)).getYear();
                if (etag == 0 || Math.abs(etag - content.count) != 1) continue;
                if (near != null && near.getYear() != etag) return "";
                if (near == null) near = (MediaEntry) exact.get(i);
            }
            return near == null ? "" : near.url;
        }
        // With no requested year, every match must share one known year. [2010, 2010] picks the
        // first entry, while [2010, 0] or [2010, 2011] give "".
        int lastSeason = ((MediaEntry) exact.get(0)).getYear();
        for (int i = 0, n = exact.size(); i < n; i++) {
            // sem ano pedido: todos precisam ter o mesmo ano conhecido
            if (((MediaEntry) exact.get(i)).getYear() == 0 || ((MediaEntry) exact.get(i)).getYear() != lastSeason) return "";
        }
        return ((MediaEntry) exact.get(0)).url;
    }

    // carrega o cache de capas do arquivo (linhas "title\turl\ttimestamp")
    public static PosterCache load(File root) {            // arquivo ausente ou maior que 8 MB: cache vazio
        // Each load builds a new instance, so a skipped or failed read still returns an empty,
        // usable cache.
        PosterCache cache = new PosterCache();
        if (!root.isFile() || root.length() > 8388608L) return cache;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(root), StandardCharsets.UTF_8))) {
            String line;
            int entries = 0;
            // entries++ is evaluated after readLine, so reading stops once 40000 lines have been
            // consumed, including lines that fail validation.
            while ((line = br.readLine()) != null && entries++ < STORE_CAP) {
                // The -1 limit keeps trailing empty fields, so "key<TAB><TAB>123" yields three
                // parts. Its empty URL is accepted as a known "no cover" entry.
                String[] parts = line.split("\t", -1);
                try {
                    // The trimmed timestamp must be positive. Because put overwrites, a later line
                    // for the same key replaces an earlier one.
                    if (parts.length == 3 && isValidText(parts[0])
                            && (parts[1].isEmpty() || isImageUrl(parts[1]))
                            && Long.parseLong(parts[2].trim()) > 0) cache.put(Long.parseLong(parts[2].trim()), parts[0], parts[1]);
                } catch (NumberFormatException ignored) {          // carimbo inválido: ignora a linha e segue
                }
            }
        } catch (IOException | RuntimeException ignored) {    // erro de leitura: descarta o que foi lido
            // Replacing the cache drops lines already accepted, so a read error partway never
            // leaves a partial cache.
            cache = new PosterCache();
        }
        return cache;
    }

    // aplica as capas já conhecidas aos itens e devolve, em result.items, os que ainda precisam ser consultados
    public NoveltyResult filterItems(List input, HostCache tmdbCache, long now) {
        NoveltyResult result = new NoveltyResult();
        for (FilterState content : (List<FilterState>) input) {
            if (content == null) continue;
            String key = ProgressStore.cacheKey(content);
            // positive means the item has a sortKey that the host cache still reports as fresh;
            // coldStart means it has no sortKey.
            boolean positive = content.sortKey != null && !content.sortKey.isEmpty() && tmdbCache.isFresh(now, content.sortKey);
            boolean coldStart = content.sortKey == null || content.sortKey.isEmpty();
            // An item whose non-empty sortKey is stale is skipped. An item without a sortKey is
            // handled only if an earlier positive pass put its key in pendingKeys.
            synchronized (this) {
                if (positive) pendingKeys.add(key);
                else if (!coldStart || !pendingKeys.contains(key)) continue;
                // Past 40000 keys the whole set is dropped, so cold-start items lose their pending
                // mark until they are seen positive again.
                if (pendingKeys.size() > 40000) pendingKeys.clear(); // protege a memória
            }
            String cachedCover = getPoster(key);
            // A known cover replaces sortKey and counts in result.start, and the item is never
            // queued for lookup.
            if (!cachedCover.isEmpty()) {
                content.sortKey = cachedCover;               // capa já conhecida
                result.start++;
                continue;
            }
            // When no cover is known, a positive item gets its sortKey cleared and counts in
            // result.end. On a later call it is cold start with a pending key, so it is handled
            // again.
            if (positive) {
                content.sortKey = "";
                result.end++;
            }
            // Items whose sortedKeys contain "Adultos" are never queued. Others are queued only
            // when the key is unknown or its empty entry is stale.
            if (!content.sortedKeys.contains("Adultos") && needsRefresh(now, key)) result.items.add(content);
        }
        return result;
    }

    // capa já conhecida de um conteúdo; "" se desconhecida ou marcada como sem capa
    public synchronized String getPoster(String key) {
        // An absent key and a key mapped to "" both read as ""; only needsRefresh tells them
        // apart.
        String value = (String) urls.get(key);
        return value == null ? "" : value;
    }

    // registra um conteúdo sem capa, sem sobrescrever uma capa já conhecida
    public synchronized void markSeen(long now, String title) {
        // Writing an already-empty key again refreshes its timestamp, which restarts its seven-day
        // wait.
        if (isValidText(title) && getPoster(title).isEmpty()) put(now, title, "");
    }

    /**
     * put takes no lock itself. It runs under the lock when called from markSeen, and on a cache
     * that load has not yet returned when called from load.
     */
    public void put(long now, String title, String url) {   // grava a capa e descarta o excedente
        urls.put(title, url);
        timestamps.put(title, Long.valueOf(now));
        if (urls.size() > CACHE_MAX) {
            // The timestamp entries are ordered with SortComparator2(2), and the first (size −
            // 20000) of them are removed from both maps; with 20001 entries, exactly one goes.
            ArrayList entries = new ArrayList(timestamps.entrySet());
            Collections.sort(entries, new SortComparator2(2));
            for (int i = 0; i < entries.size() - CACHE_MAX; i++) {
                urls.remove(((Map.Entry) entries.get(i)).getKey());
                timestamps.remove(((Map.Entry) entries.get(i)).getKey());
            }
        }
    }

    public synchronized boolean needsRefresh(long now, String title) { // true se a capa deve ser consultada
        String cached = (String) urls.get(title);
        if (cached == null) return true;                       // desconhecida: consulta
        if (!cached.isEmpty()) return false;                   // capa conhecida
        Long firstSeen = (Long) timestamps.get(title);
        // A missing timestamp, or a clock earlier than the write time, forces a lookup. For
        // example, an entry written at 0 becomes due at 604800001.
        return firstSeen == null || now < firstSeen.longValue() || now - firstSeen.longValue() > REFRESH_AFTER; // "sem capa" antigo volta a ser consultado
    }
}
