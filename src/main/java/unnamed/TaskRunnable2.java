/*
 * Runs one of three background jobs chosen by kind, reading the loosely typed fields differently
 * for each job. Kind 1 computes similar titles. Kind 0 checks which logo address for a list entry
 * can be decoded and tallies the outcome. Any other kind fetches full details for a title; the
 * first constructor uses 2. Kind 1 and the default job hand their result to the sink by posting to
 * CatalogManager.mainHandler, so the callback runs on that handler's thread. Kind 0 reports
 * instead through shared concurrent maps and a queue supplied by the caller.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TaskRunnable2 implements Runnable {

    /**
     * Fields are typed Object so one class can carry every job's arguments. run() casts each field
     * to the type its kind needs, so a kind paired with the wrong arguments fails with
     * ClassCastException.
     */
    public final Object owner;
    public final Object input;
    public final Object extra;
    public final Object store;
    /**
     * Declared Serializable because it holds either a String name (detail job) or a HashSet (kinds
     * 0 and 1), and both implement it.
     */
    public final Serializable label;
    public final Object sink;
    public final int kind;

    /**
     * Builds a detail-loading job. Kind is fixed at 2, which run() handles in its default branch.
     */
    public TaskRunnable2(CatalogManager owner, ChannelEntry2 input, MediaType2 extra, Candidate store, String label, ResultCallback sink) {
        kind = 2;
        this.owner = owner;
        this.input = input;
        this.extra = extra;
        this.store = store;
        this.label = label;
        this.sink = sink;
    }

    /**
     * General form used for kinds 0 and 1. The parameter order puts label before store, unlike the
     * first constructor.
     */
    public TaskRunnable2(Object owner, Object input, Object extra, HashSet label, Object store, Object sink, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
        this.extra = extra;
        this.label = label;
        this.store = store;
        this.sink = sink;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // When the event is not available, the job returns without calling the sink at
                // all.
                if (!((PlayerEvent) input).isAvailable()) {
                    return;
                }
                long t0 = SystemClock.elapsedRealtime();
                List semelhantes;
                try {
                    // A RuntimeException from the recommendation is logged and replaced by an
                    // empty list, so the sink is still called once.
                    semelhantes = RecommendationHelper.recommend(
                            (FilterState) extra, (HashSet) label, (List) store);
                    AppUtil.logInfo("semelhantes: " + semelhantes.size() + " em " + (SystemClock.elapsedRealtime() - t0)
                            + " ms (" + ((List) store).size() + " títulos)");
                } catch (RuntimeException e) {
                    Strings.logException(e, new StringBuilder("semelhantes: conta falhou ("), ")");
                    semelhantes = Collections.emptyList();
                }
                // Copied to a final local because the lambda can only capture effectively final
                // variables.
                final List s = semelhantes;
                ((CatalogManager) owner).mainHandler.post(() -> ((MapResultRow) sink).accept(s));
                return;
            }
            case 0: {
                CategoryFilter filters = (CategoryFilter) owner;
                CoverCache fetcher = (CoverCache) input;
                ConcurrentHashMap porTela = (ConcurrentHashMap) extra;
                HashSet logosDaLista = (HashSet) label;
                ConcurrentHashMap resumo = (ConcurrentHashMap) store;
                ConcurrentLinkedQueue logosQuebrados = (ConcurrentLinkedQueue) sink;
                // Builds the addresses in the order they are tried: the excluded term first when
                // non-empty, then each recent term that is non-null, non-empty and not already
                // listed. Each address is therefore probed at most once.
                List<String> tentativa = new ArrayList<>();
                if (!filters.excludedTerm.isEmpty()) {
                    tentativa.add(filters.excludedTerm);
                }
                for (String recente : (CopyOnWriteArrayList<String>) filters.recentTerms) {
                    if (recente != null && !recente.isEmpty() && !tentativa.contains(recente)) {
                        tentativa.add(recente);
                    }
                }
                // Keeps this default reason only when nothing was tried. Each failure overwrites
                // it, so the reported reason belongs to the last address that failed.
                boolean exibiu = false;
                String falha = "nenhum logo (nem da lista, nem nosso)";
                for (String url : tentativa) {
                    String problema;
                    if (url != null && !url.isEmpty()) {
                        // Every address is recorded as attempted before it is loaded, whether or
                        // not it decodes.
                        fetcher.pinnedUrls.add(url);
                        try {
                            // The bitmap is decoded only to prove the logo works, and on success
                            // it is recycled at once.
                            Bitmap bitmap = fetcher.decodeCover(156, 102, url);
                            if (bitmap == null) {
                                problema = "não decodificou";
                            } else {
                                bitmap.recycle();
                                problema = null;
                            }
                        } catch (IOException | RuntimeException | OutOfMemoryError e) {
                            // OutOfMemoryError is caught as well, so an oversized image counts as
                            // one failed address instead of ending the job.
                            String message = e.getMessage();
                            // endereços são trocados por um marcador na mensagem
                            problema = e.getClass().getSimpleName()
                                    + (message == null ? "" : ": " + message.replaceAll("\\S+://\\S+", "<endereço>"));
                        }
                    } else {
                        problema = "vazio";
                    }
                    // The first success stops the loop, so later candidates are neither recorded
                    // nor loaded.
                    if (problema == null) {
                        // One fixed logo address is tallied under the category name with a marker
                        // prefix. Other successes are counted only if the address came from the
                        // list and lies outside the fixed panel prefix.
                        if (url.equals("https://panel.logohost.example/logos/" + "24h" + ".png")) {
                            // computeIfAbsent creates each counter once even when several jobs
                            // race. The increment is synchronized on the array because all jobs
                            // share it.
                            int[] contagem = (int[]) porTela.computeIfAbsent("(o nosso 24 Horas) " + filters.category, k -> new int[1]);
                            synchronized (contagem) {
                                contagem[0]++;
                            }
                        } else if (logosDaLista.contains(url) && !url.startsWith("https://panel.logohost.example/")) {
                            int[] contagem = (int[]) porTela.computeIfAbsent(filters.category, k -> new int[1]);
                            synchronized (contagem) {
                                contagem[0]++;
                            }
                        }
                        exibiu = true;
                        break;
                    }
                    String dominio;
                    try {
                        // Only the host goes into the reason; an address that cannot be parsed
                        // gives "?".
                        dominio = new URL(url).getHost();
                    } catch (MalformedURLException e) {
                        dominio = "?";
                    }
                    falha = Strings.concatThree(dominio, ": ", problema);
                }
                // Per-category totals: index 0 counts every entry checked and index 1 counts those
                // with no decodable logo. For example, three entries with one failure leave {3,
                // 1}.
                int[] totais = (int[]) resumo.computeIfAbsent(filters.category, k -> new int[2]);
                synchronized (totais) {
                    totais[0]++;
                    if (!exibiu) {
                        totais[1]++;
                    }
                }
                if (!exibiu) {
                    // Each entry with no working logo is queued as "category | title | reason".
                    logosQuebrados.add(filters.category + " | " + filters.title + " | " + falha);
                }
                return;
            }
            default: {
                String name = (String) label;
                CatalogManager catalog = (CatalogManager) owner;
                // Starts as an empty summary so the sink always gets a non-null value, even when
                // there is no entry or the load fails.
                ContentSummary full = new ContentSummary();
                if (input != null) {
                    try {
                        // Series use the series loader and any other type uses the VOD loader;
                        // both look up the title by the candidate's id.
                        if (extra == MediaType2.SERIE) {
                            full = IptvApi.loadSeriesInfo((ChannelEntry2) input, ((Candidate) store).idText());
                        } else {
                            full = IptvApi.loadVodInfo((ChannelEntry2) input, ((Candidate) store).idText());
                        }
                        // Cached in groupMap under the given name, but only after a successful
                        // load.
                        catalog.groupMap.put(name, full);
                        // Saved to the database only when storage is not low and the entry is
                        // not hidden. A database RuntimeException is only logged, and the loaded
                        // details are still delivered.
                        if (!catalog.hasLowStorage() && !((ChannelEntry2) input).isHidden()) {
                            try {
                                catalog.database().saveDetails(((ChannelEntry2) input).key,
                                        (MediaType2) extra, ((Candidate) store).idText(), full);
                            } catch (RuntimeException dbError) {
                                AppUtil.logInfo("detalhes: não guardei no banco");
                            }
                        }
                    } catch (IOException | RuntimeException e) {
                        // A failed load is logged and leaves full empty; the callback below still
                        // runs.
                        Strings.logException(e, new StringBuilder("detalhes: a lista não respondeu ("), ")");
                    }
                }
                final ContentSummary d = full;
                catalog.mainHandler.post(() -> ((ResultCallback) sink).accept(d));
            }
        }
    }
}
