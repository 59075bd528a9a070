/*
 * Runnable job whose work is chosen by mode, and all of it changes shared fields of one
 * CatalogManager. Modes 0 and 1 stamp a language as used in the repository's ResourceCache, and
 * mode 0 also runs every callback queued under that language. Mode 2 downloads the trending list
 * plus four home shelves, publishes them together and notifies. Any other mode fetches real
 * release dates from discover pages, stores them in doneCounts and preferences, then searches a
 * limited number of recent list titles by name.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class TmdbRefreshTask implements Runnable {

    /**
     * Selects the job in run: 0 is a stamp with callbacks, 1 is a stamp only, 2 is the trending
     * fetch, and any other value is the release-date pass.
     */
    public final int mode;

    public final CatalogManager repository;
    public final Object tag;

    public final String language;

    /**
     * Always mode 0; here tag comes before language, the reverse of the four-argument constructor.
     */
    public TmdbRefreshTask(CatalogManager repository, Object tag, String language) {
        this.mode = 0;
        this.repository = repository;
        this.tag = tag;
        this.language = language;
    }

    /**
     * The only way to reach modes 1, 2 and the release-date pass.
     */
    public TmdbRefreshTask(CatalogManager repository, String language, Object tag, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.language = language;
        this.tag = tag;
    }

    /**
     * With a tag, ResourceCache.put does the stamping; without one, the entries map is edited
     * directly here.
     */
    private void refreshMetadata() {
        // Relógio de uso
        long now = SystemClock.elapsedRealtime();

        // Metadados
        ResourceCache cache = repository.clock;

        if (tag != null) {
            cache.put(tag, language, now);
        } else {
            ((HashSet) cache.pendingKeys).remove(language);
            LinkedHashMap<String, Long> map = (LinkedHashMap<String, Long>) cache.entries;
            // The loop below evicts from the head of the map's iteration order until the size
            // fits: with capacity 2 and keys a, b present, adding c removes a. A capacity of 0
            // empties the map, new entry included.
            map.put(language, now);
            // Ajuste de capacidade
            while (map.size() > cache.capacity) {
                // Primeira chave
                String key = map.keySet().iterator().next();
                map.remove(key);
            }

        }

        // Callbacks de retorno de resultado
        List<ResultCallback> waiting = (List<ResultCallback>) repository.lastFetch
            .remove(language);
        // The list was removed rather than read, so each queued callback runs once and a later run
        // for the same language finds none; in the no-tag path callbacks receive null.
        if (waiting != null) {
            for (ResultCallback callback : waiting) {
                callback.accept(tag);
            }
        }

    }

    /**
     * Only the first fetch is required: if it fails, the method returns before any published field
     * changes. The four shelf fetches fail independently and just log.
     */
    private void runTrendingFetch() {
        // TMDB
        CatalogManager client = this.repository;
        // Idioma
        String locale = this.language;
        // Resultante
        Object callback = this.tag;

        ArrayList<MediaEntry> trending;
        try {
            // Em alta
            trending = client.fetchFromPages(new ErrorCode(locale, 11), null, 3, 20);
        } catch (IOException | RuntimeException network) {
            // Erro ou sem internet
            Strings.logException(network,
                new StringBuilder("tmdb: em alta sem resposta ("), ")");
            return;
        }

        // Faixas de descobertos
        HashMap<String, ArrayList<MediaEntry>> flags = new HashMap<>(client.flags);
        // Início: hoje
        try {
            // The map being filled is a copy of client.flags, so a shelf whose fetch fails keeps
            // its previous list, and readers keep the old map until the swap below.
            ArrayList<MediaEntry> today = client
                .fetchFromPages(new ErrorCode(locale, 12), null, 2, 10);
            flags.put("Em alta hoje", today);
        } catch (IOException | RuntimeException failure) {
            AppUtil.logInfo(
                "tmdb: em alta hoje sem resposta");
        }

        // Séries em alta
        try {
            ArrayList<MediaEntry> trendingSeries = client.fetchFromPages(new ErrorCode(locale, 13), Boolean.TRUE,
                2, 20);
            flags.put("Séries em alta", trendingSeries);
        } catch (IOException | RuntimeException failure) {
            AppUtil.logInfo(
                "tmdb: séries em alta sem resposta");
        }

        // Início: populares misturados filme/série
        try {
            // If the movie fetch succeeds but the series fetch throws, neither list is kept and
            // the old shelf stays.
            ArrayList<MediaEntry> movies = client
                    .fetchFromPages(new ErrorCode(locale, 14), Boolean.FALSE, 2, 12);
            ArrayList<MediaEntry> series = client
                    .fetchFromPages(new ErrorCode(locale, 15), Boolean.TRUE, 2, 12);
            flags.put("Mais populares agora", HomeSections.interleave(movies, series));
        } catch (IOException | RuntimeException failure) {
            AppUtil.logInfo(
                "tmdb: populares sem resposta");
        }

        // Início: melhores avaliados misturados filme/série
        try {
            ArrayList<MediaEntry> topMovies = client.fetchFromPages(new ErrorCode(locale, 16), Boolean.FALSE, 3,
                    12);
            ArrayList<MediaEntry> topSeries = client.fetchFromPages(
                    new ErrorCode(locale, 17), Boolean.TRUE, 3, 12);
            flags.put("Mais bem avaliados", HomeSections.interleave(topMovies, topSeries));
        } catch (IOException | RuntimeException failure) {
            AppUtil.logInfo(
                "tmdb: mais bem avaliados sem resposta");
        }

        // Publica as faixas
        client.flags = flags;

        // Set only after the required fetch succeeded; this time is wall-clock, unlike the
        // elapsedRealtime stamps in the cache paths.
        client.allLists = trending;
        client.lastHeaderFetchMillis = System.currentTimeMillis();
        client.cachedKey = callback;
        // Resumo
        StringBuilder summary = new StringBuilder(
                "tmdb: em alta = ").append(trending.size())
                .append(" títulos que existem nas listas; ").append("Início: hoje ");
        // A shelf missing from both the copy and this run reports 0 instead of throwing.
        ArrayList<MediaEntry> today = flags.get("Em alta hoje");
        // Hoje
        summary.append(today == null ? 0 : today.size())
                .append(", séries ");
        ArrayList<MediaEntry> trendingSeries = flags.get("Séries em alta");
        // Séries em alta
        summary.append(trendingSeries == null ? 0 : trendingSeries.size())
                .append(", populares ");
        ArrayList<MediaEntry> mostPopular = flags.get("Mais populares agora");
        // Mais populares
        summary.append(mostPopular == null ? 0 : mostPopular.size())
                .append(", bem avaliados ");
        ArrayList<MediaEntry> topRated = flags.get("Mais bem avaliados");
        // Mais bem avaliados
        summary.append(topRated == null ? 0 : topRated.size());
        AppUtil.logInfo(summary.toString());
        client.notifyChanged();

        client.scheduleDeferredRefresh(client.getSections(MenuSection.INICIO));

    }

    /**
     * Runs in two phases: discover pages across a date window give release dates matched to
     * catalog rows, and then a rate-limited name search follows. Any failure in the first phase
     * returns early, which skips checkedAt, the saved dates and notifyChanged. doneCounts still
     * keeps the entries from pages already read.
     */
    private void forgetDoneOnLan() {
        // Repositório
        CatalogManager repo = this.repository;
        // Idioma
        String code = this.language;
        Object token = this.tag;

        // Janela: 120 dias atrás até 2 dias à frente
        int today = CatalogManager.generation();
        // 2 dias à frente
        String weekday = PlaylistUtils2.formatDate(today + 2);
        // 120 dias atrás
        String weekdayPast = PlaylistUtils2.formatDate(today - 120);

        // Quantos itens ganharam data nova
        int freshRows;
        try {
            boolean[] kinds = { false, true };
            freshRows = 0;
            // Filmes, depois séries
            for (int round = 0; round < 2; round++) {
                boolean series = kinds[round];
                // 5 páginas de filmes, 3 de séries
                for (int item = 1; item <= (series ? 3 : 5);
                        item++) {
                    // One request per page, so a full pass makes 8 requests: 5 for movies and 3
                    // for series.
                    InputStreamReader stream = repo.openTmdbStream(
                        TmdbApi.discoverUrl(series, weekdayPast, item,
                            weekday));
                    try {
                        ArrayList<MediaEntry> page = TmdbApi.parseSearchResults(stream, series);
                        // Títulos
                        for (MediaEntry hit : page) {
                            // A null row means no catalog entry was found for the hit, and its
                            // date is then skipped.
                            FilterState row = AppUtil.findByTitlePrefix(
                                (Map<String, List<FilterState>>) repo.catalogIndex, (String[]) repo.channelKeys,
                                hit.flagged, hit.title, hit.subtitle,
                                hit.getYear());
                            int realDate = TmdbApi.dateToDays(hit.date);
                            Integer before = null;
                            // put returns the previous date, which decides below whether the row
                            // counts as fresh.
                            if (row != null && realDate > 0) {
                                before = repo.doneCounts.put(
                                    ProgressStore.cacheKey(row),
                                    realDate);
                            }
                            // Conta só o que é novo ou mudou
                            if (row != null && realDate > 0
                                    && (before == null || before != realDate)) {
                                // With a stored 19000 and realDate 19000 nothing is counted; a
                                // stored null or 18990 adds 1.
                                freshRows++;
                            }
                        }
                        // Called for every parsed page, including hits that matched no row.
                        repo.recordJunctions(page);
                    } catch (Throwable th) {
                        // Hand-written try-with-resources: the stream closes on both paths and a
                        // close failure is attached as suppressed. An IOException or
                        // RuntimeException that is rethrown then ends the whole discover loop
                        // through the outer catch.
                        try {
                            // Fecha o recurso quando o try normal lançar
                            stream.close();
                        } catch (Throwable t0) {
                            th.addSuppressed(t0);
                        }
                        throw th;
                    }
                    stream.close();
                }
            }
            // Sem internet ou sem resposta
        } catch (IOException | RuntimeException failure) {
            Strings.logException(failure,
                new StringBuilder("tmdb: datas reais sem resposta ("),
                ")");
            return;
        }

        // Stamped only after every page succeeded.
        repo.checkedAt = System.currentTimeMillis();
        repo.cachedValue = token;
        // Grava no máximo 5000 datas numa só string, uma linha "chave\tdata" por título
        if (code.equals(repo.baseUrl)) {
            // Saving happens only when the language equals repo.baseUrl; otherwise the dates stay
            // in memory.
            SharedPreferences datas = repo.tmdbPrefs();
            android.content.SharedPreferences.Editor dataEditor = datas.edit();
            // Cópia para não mutar o mapa ao vivo
            List<Map.Entry<String, Integer>> datosEntries = new ArrayList<>(repo.doneCounts.entrySet());
            // Só se passar do limite de tamanho é que ele vai truncar
            if (datosEntries.size() > 5000) {
                // Which 5000 entries survive depends on the order of SortComparator2(4); the rest
                // are left out of the saved string but stay in doneCounts.
                Collections.sort(datosEntries, new SortComparator2(4));
                datosEntries = datosEntries
                    .subList(0, 5000);
            }
            StringBuilder dataBuilder = new StringBuilder(datosEntries.size() * 32);
            for (Map.Entry<String, Integer> entry : datosEntries) {
                // A tab or newline inside a key would break the key, tab, date line format, and
                // null or non-positive dates are skipped too; key k with 19000 is written as k,
                // tab, 19000, newline.
                String chave = entry.getKey();
                // Aqui não teria tab, mas verificamos mesmo assim
                if (chave == null || chave.indexOf(9) >= 0 || chave.indexOf(10) >= 0
                        || entry.getValue() == null
                        || entry.getValue() <= 0) {
                    continue;
                }
                dataBuilder.append(chave).append('\t')
                    .append(entry.getValue()).append('\n');
            }
            // apply writes asynchronously and replaces the whole previous string each time.
            dataEditor.putString("datas", dataBuilder.toString()).apply();
        }
        // Registra quantos títulos ganharam data real (mesmo zero)
        Strings.logAppendedTwo(new StringBuilder("tmdb: data real de ")
            .append(freshRows).append(
                " título(s) novo(s) ou mudado(s) das listas (lançados de ")
            .append(weekdayPast).append(" a "), weekday,
            ")");
        // With zero fresh rows, requestRefresh is skipped, so unchanged dates cause no extra
        // refresh.
        if (freshRows > 0) {
            repo.requestRefresh();
        }

        // Títulos novos nas listas ainda sem data real: busca pelo nome, uma vez
        // por título (lista de buscados), no máximo a cada 12 horas e 40 por execução
        SharedPreferences prefs = repo.tmdbPrefs();
        // A missing timestamp reads as 0, so the first run always searches. The timestamp is
        // rewritten only when at least one search finished, so a run with nothing to search does
        // not restart the wait.
        if (System.currentTimeMillis()
                - prefs.getLong("buscados_em", 0L) >= 43_200_000L) {
            ArrayList<FilterState> lancamentos = new ArrayList<>();
            Map<String, ArrayList<FilterState>> source = repo.byName;
            // Listas que entram na busca
            for (String listName : new String[] { "Lançamentos", "Novidades nas listas" }) {
                ArrayList<FilterState> rows = source == null ? null
                    : source.get(listName);
                // Itens da lista
                if (rows == null) {
                    continue;
                }
                // Até 120 itens por lista, sem conteúdo adulto
                for (int rowIndex = 0; rowIndex < rows.size() && rowIndex < 120;
                        rowIndex++) {
                    FilterState candidate = rows.get(rowIndex);
                    // Candidates keep list order, so a row in both lists appears twice; the second
                    // copy is skipped because the first attempt put its key in tried.
                    if (!candidate.sortedKeys.contains("Adultos")) {
                       lancamentos
                        .add(candidate);
                    }
                    
                }
            }
            // Insertion-ordered, so keys added in this run land after the saved ones, which the
            // 3000 trim below relies on.
            HashSet<String> tried = new LinkedHashSet<>(
                    Arrays.asList(prefs.getString("buscados", "")
                            .split("\n")));
            int searched = 0;
            // Limite por execução: 40 buscas
            list: for (FilterState row : lancamentos) {
                if (searched >= 40) {
                    break;
                }
                String key = ProgressStore.cacheKey(row);
                if (tried.contains(key) || repo.doneCounts.containsKey(key)) {
                    continue;
                }
                try {
                    boolean series = row.type == MediaType2.SERIE;
                    InputStreamReader stream = repo.openTmdbStream(
                        TmdbApi.searchUrl(row));
                    try {
                        ArrayList<MediaEntry> hits = TmdbApi
                            .parseSearchResults(stream, series);
                        // Marked as tried only after parsing succeeded, so a title whose read
                        // fails is retried on a later run.
                        tried.add(key);
                        searched++;
                        repo.recordJunctions(hits);
                    } catch (Throwable th) {
                        try {
                            stream.close();
                        } catch (Throwable t1) {
                            th.addSuppressed(t1);
                        }
                        throw th;
                    }
                    stream.close();
                } catch (RequestRefusedException miss) {
                    tried.add(key);
                    // Não achou — decisão definitiva
                    searched++;
                } catch (IOException | RuntimeException failure) {
                    // Falha de rede encerra as buscas desta execução
                    break list;
                }
            }
            if (searched > 0) {
                // Remove a entrada vazia deixada pelo split
                ArrayList<String> keeplove = new ArrayList<>(tried);
                keeplove.remove("");
                // Keeps the newest 3000 keys: with 3100, the first 100, which are the oldest
                // saved, are dropped.
                if (keeplove.size() > 3000) {
                    keeplove = new ArrayList<>(
                        keeplove.subList(
                            keeplove.size() - 3000,
                            keeplove.size()));
                }
                prefs.edit()
                    .putString("buscados", CatalogManager.joinLines(keeplove))
                    .putLong("buscados_em", System.currentTimeMillis()).apply();
                AppUtil.logInfo("tmdb: " + searched
                    + " título(s) novo(s) buscado(s) pelo nome (repetidos em outra língua)");
            }
        }
        // Reached on every path past the discover phase, even when nothing changed.
        repo.notifyChanged();
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                refreshMetadata();
                break;
            }
            // Unlike mode 0, this calls put even with a null tag, and it neither touches
            // pendingKeys nor runs waiting callbacks.
            case 1: {
                // Relógio de uso
                long now = SystemClock.elapsedRealtime();

                // Metadados
                ResourceCache cache = repository.clock;

                cache.put(this.tag, this.language, now);
                break;
            }
            case 2: {
                runTrendingFetch();
                break;
            }
            default: {
                forgetDoneOnLan();
                break;
            }
        }

      
    }
}
