/*
 * Runs one of many small jobs, chosen by the integer kind, and reads each job's inputs from the
 * three untyped slots owner, firstArg and secondArg, casting them to whatever that job expects.
 * The jobs include installing a downloaded update through PackageInstaller, routing update
 * outcomes to the start screen, cache-backed loading of discovery data, rechecking unreachable
 * lists, building a scrolling logo strip and finding a face focus point for posters. Many jobs do
 * their work on the calling thread and hand results back by posting another task to a main Handler
 * or a view. For example, the default kind computes a focus and posts kind 5 with it to the poster
 * view. Each kind must be built with slot values of exactly the types its branch casts, or run
 * throws ClassCastException.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.nortavo.filmes.AtualizacaoReceiver;
import app.nortavo.filmes.AtualizarJob;
import app.nortavo.filmes.InicioActivity;
import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.TrailerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WorkTask implements Runnable {
    /**
     * The object the chosen job acts on, usually a catalog, view or activity. Only kind 1 uses it
     * differently: there it holds the message text.
     */
    public final Object owner;
    public final Object firstArg;
    /**
     * Chooses the branch in run. Values 0 to 28 have their own cases, and any other value goes to
     * the face-focus job.
     */
    public final int kind;

    public final Object secondArg;

/**
 * Builds a kind 1 task with the slots in a different order from the general constructor: the
 * activity reference goes to secondArg, the update to firstArg and the message to owner, matching
 * the casts in case 1.
 */
public WorkTask(ActivityRef activityRef, UpdateInfo update, String message) {
    this.kind = 1;
    this.secondArg = activityRef;
    this.firstArg = update;
    this.owner = message;
}

/**
 * Stores the slots exactly as given with no checks. A wrong type only shows up when run casts it.
 */
public WorkTask(Object owner, int kind, Object firstArg, Object secondArg) {
    this.kind = kind;
    this.owner = owner;
    this.firstArg = firstArg;
    this.secondArg = secondArg;
}

    /**
     * For each category filter in firstArg, looks up its programs and keeps the current and next
     * entries relative to now, keyed by the filter id. A later filter with the same id overwrites
     * an earlier one. The finished map is posted to the main handler inside a DeferredCall for the
     * MapResultRow in secondArg, so the consumer sees it on the main thread.
     */
    private void buildProgressMap() {
            CatalogManager catalog = (CatalogManager) this.owner;
            long agoraMs = catalog.nowMillis();
            // The time passed to findCurrentAndNext is whole seconds. For example, 5,250 ms
            // becomes 5, because integer division drops the remainder.
            long agora = agoraMs / 1000L;
            HashMap map = new HashMap();
            ArrayList candidatos1 = (ArrayList) this.firstArg;
            int size = candidatos1.size();
            for (int i = 0; i < size; i++) {
                Object obj = candidatos1.get(i);
                CategoryFilter canal = (CategoryFilter) obj;
                List programas = catalog.findPrograms(canal, 2);
                map.put(canal.name, MediaUtils2.findCurrentAndNext(programas, agora));
            }
            catalog.mainHandler.post(new DeferredCall(0, (MapResultRow) this.secondArg, map));
    }

    /**
     * Runs prepare on the catalog and always posts the Runnable from secondArg to the main handler
     * afterwards, so the follow-up step happens whether prepare succeeded or not.
     */
    private void logPreparing() {
            String url = (String) this.firstArg;
            Runnable run = (Runnable) this.secondArg;
            CatalogManager catalog = (CatalogManager) this.owner;
                // The handler is read before the try so the finally block can still post with it
                // after prepare throws.
                Handler handler = catalog.mainHandler;
                try {
                    catalog.prepare("preparado: " + url);
                } catch (RuntimeException ex) {
                    // A RuntimeException is logged by simple class name only and then swallowed.
                    // Errors that are not RuntimeExceptions still post through finally, and then
                    // propagate.
                    AppUtil.logInfo("preparar ao ligar: parou (" + ex.getClass().getSimpleName() + ")");
                } finally {
                    handler.post(run);
                }
    }

    /**
     * Filters the candidate lists through the catalog and passes the result straight to the
     * callback on the current thread, with no handoff to the main thread.
     */
    private void applyFilteredList() {
            ArrayList candidatos2 = (ArrayList) this.secondArg;
            ScreenResultHandler callback = (ScreenResultHandler) this.firstArg;
            CatalogManager catalog = (CatalogManager) this.owner;
            candidatos2 = catalog.filterLists(candidatos2);
            callback.accept(candidatos2);
    }

    /**
     * Builds two parallel lists: each remote entry and the best address chosen for it. It then
     * submits a DemoLoginTask of kind 8 to refreshExecutor with them and the HashSet from
     * secondArg.
     */
    private void startPanelQuery() {
        List candidatas = (List) this.firstArg;
        CatalogManager catalog = (CatalogManager) this.owner;
        List lists2 = new ArrayList();
        List urls = new ArrayList();
        try {
            for (ChannelEntry2 lista : (List<ChannelEntry2>) candidatas) {
                // Local entries are left out, so only remote entries are queried.
                if (!lista.isLocalOnly()) {
                    lists2.add(lista);
                    urls.add(catalog.pickBestAddress(lista));
                }
            }
        } catch (RuntimeException ex) {
            Strings.logException(ex, new StringBuilder("painel: a pergunta \u00E0s listas novas parou ("), ")");
        }
        // Submitted even after the loop was cut short by an exception, so the query step runs with
        // whatever was gathered, possibly nothing.
        DemoLoginTask task = new DemoLoginTask(catalog, urls, lists2, (HashSet) this.secondArg, 8);
        catalog.refreshExecutor.execute(task);
    }

    /**
     * Pairs each list in firstArg with the ProbeResult at the same index in secondArg, so
     * secondArg must hold at least as many results. Only recent probes of lists that are still
     * blocked and still in the catalog are applied. If any list comes back, the catalog is cleaned
     * up, notified and refreshed.
     */
    private void probeDownLists() {
        List listas = (List) this.firstArg;
        List poor = (List) this.secondArg;
        CatalogManager catalog = (CatalogManager) this.owner;
        int recuperadas = 0;
        try {
            List todas = catalog.getLists();
            int i = 0;
            while (i < listas.size()) {
                ChannelEntry2 lista = (ChannelEntry2) listas.get(i);
                ProbeResult kc = (ProbeResult) poor.get(i);
                // The probe must be at most 120000 ms (two minutes) old. A probe taken 90 s ago is
                // applied, one taken 150 s ago is skipped. Lists that are no longer blocked are
                // skipped as well.
                if (System.currentTimeMillis() - kc.checkedAt <= 120000L && catalog.blocked.contains(lista.key)) {
                    int posicao = 0;
                    int j = 0;
                    // Scans the whole list without stopping early, so posicao ends as the 1-based
                    // index of the last match. It stays 0 when the list has since been removed.
                    while (j < todas.size()) {
                        ChannelEntry2 mesma = (ChannelEntry2) todas.get(j);
                        if (mesma.key.equals(lista.key)) {
                            // For example, a match at j = 2 gives posicao 3, which the log reports
                            // as list 3.
                            posicao = j + 1;
                        }
                        j++;
                    }
                    if (posicao != 0) {
            catalog.handleCheckResult(lista, kc);
                        // Checked again after handleCheckResult because that call decides whether
                        // the list stays blocked. Only lists that left the blocked set count as
                        // recovered and lose their cached details.
                        if (!catalog.blocked.contains(lista.key)) {
                            catalog.detailsCache.forget(lista.key);
                            recuperadas++;
                            AppUtil.logInfo("lista " + posicao + ": voltou a responder (sonda)");
                        }
                    }
                }
                i++;
            }
            if (recuperadas != 0) {
            // Once something recovered, every list that is still blocked has its entry removed
            // from channelIndex2.
            for (ChannelEntry2 lista : (List<ChannelEntry2>) todas) {
                if (catalog.blocked.contains(lista.key)) {
                    catalog.channelIndex2.remove(lista.key);
                }
            }
            // Read before notifyChanged, so the decision reflects the download state from before
            // the notification.
            boolean baixavaAntes = catalog.isDownloading();
            catalog.notifyChanged();
                if (baixavaAntes) {
                // When a download was running, the lists are joined and the catalog is notified a
                // second time before the refresh starts.
                catalog.joinLists();
                catalog.notifyChanged();
                AppUtil.logInfo("sonda: os canais j\u00E1 entraram; os filmes e s\u00E9ries entram quando o v\u00EDdeo parar");
            }
            catalog.startRefresh(false);
        }
        } catch (RuntimeException ex) {
            // Any RuntimeException stops the remaining work and is only logged. Changes already
            // made to the catalog stay in place.
            Strings.logException(ex, new StringBuilder("sonda das listas ca\u00EDdas: n\u00E3o aplicou ("), ")");
        }
    }

    /**
     * Runs when logo bitmaps for the strip have loaded. It picks, in the order of firstArg, each
     * distinct URL that has a bitmap in secondArg, then rebuilds the strip as repeated rows of
     * chips. Unless light mode is on, it animates the strip sideways in an endless loop.
     */
    private void showReadyLogos() {
            ShimmerCardView recorreEsp = (ShimmerCardView) this.owner;
            List listasJaCarregadas = (List) this.firstArg;
            // Compared by identity. Results that belong to a list that is no longer the current
            // listeners list are dropped.
            if (recorreEsp.listeners != listasJaCarregadas) {
                return;
            }
            HashMap carregados = (HashMap) this.secondArg;
            Set<String> urls = carregados.keySet();
            ArrayList prontos = new ArrayList();
            if (urls != null) {
                for (String url : (List<String>) listasJaCarregadas) {
                    if (url != null && urls.contains(url) && !prontos.contains(url)) {
                        prontos.add(url);
                    }
                }
            }
            // With no loaded logo yet, the strip is left as it was.
            if (prontos.isEmpty()) {
                return;
            }
            // The same list is only rebuilt when more logos are ready than last time. For example,
            // with animationStep 3, three ready logos return here and a fourth causes a rebuild.
            if (recorreEsp.pendingItems == listasJaCarregadas) {
                if (prontos.size() <= recorreEsp.animationStep) {
                    return;
                }
            }
            float progresso = 0.0f;
            boolean temAnterior = recorreEsp.pendingItems == listasJaCarregadas;
            FrameLayout area = recorreEsp.badgeContainer;
            // On a rebuild of the same list, saves how far through one loop the strip had moved so
            // the new strip can resume from there. For example, translationX -250 with
            // shimmerOffset 200 gives 250 % 200 = 50, so progress is 0.25.
            if (temAnterior) {
            // guarda em que ponto a faixa estava para continuar dali
            if (recorreEsp.content != null) {
                if (recorreEsp.shimmerOffset > 0) {
                        float percorrido = (-recorreEsp.content.getTranslationX()) % recorreEsp.shimmerOffset;
                        progresso = percorrido / recorreEsp.shimmerOffset;
                }
            }
            // The old animator is cancelled before its views are removed, so it stops driving
            // content that is about to be discarded.
            if (recorreEsp.shimmerAnimator != null) {
            recorreEsp.shimmerAnimator.cancel();
            recorreEsp.shimmerAnimator = null;
            }
            area.removeAllViews();
            }
            // The list and logo count are recorded so the next call can make the comparisons
            // above.
            recorreEsp.pendingItems = listasJaCarregadas;
            recorreEsp.animationStep = prontos.size();
            recorreEsp.shimmerLayer.setVisibility(8);
            long desdeAbertura = SystemClock.elapsedRealtime() - MainMenuView.appStartMillis;
            AppUtil.logInfo("faixa: pronta (" + prontos.size() + " de " + listasJaCarregadas.size() + " logos) +" + desdeAbertura + " ms da abertura");
        // In light mode the strip is built once, centred and not animated. Otherwise it is
        // repeated and scrolled.
        boolean recorrer = PlaylistUtils2.isLightMode(recorreEsp.getContext());
        MainMenuView owner = recorreEsp.owner;
                float f = owner.metrics.density;
        int width = recorreEsp.width;
        int height = recorreEsp.height;
        // The four values are used below as chip width, chip height, gap and top margin, in that
        // order.
        int[] larguras = PlaylistUtils2.computeRingSizes(width, height, f);
                    int largura = larguras[0];
                    int altura = larguras[1];
                    int proporcao = larguras[2];
                    int topo = larguras[3];
                    // Length of one loop of all ready logos. For example, chips 100 wide with a 20
                    // gap and 5 logos give passo 600.
                    int passo = (largura + proporcao) * prontos.size();
                    recorreEsp.shimmerOffset = passo;
        // Enough copies to cover the width plus one extra loop, and never fewer than 2. For
        // example, width 1280 and passo 600 give (1280+599)/600 = 3, plus 1, so 4 copies. The
        // result is 0 when passo is not positive, and 1 in light mode.
        int max = recorrer ? 1 : passo <= 0 ? 0 : Math.max(2, ((width + passo) - 1) / passo + 1);
                    recorreEsp.content = new LinearLayout(recorreEsp.getContext());
            recorreEsp.content.setClipChildren(false);
        ScreenLayout metrics = owner.metrics;
        for (int i4 = 0; i4 < max; i4++) {
            Iterator<String> iterator = prontos.iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(largura, altura);
                params.rightMargin = proporcao;
                FrameLayout chip = new FrameLayout(recorreEsp.getContext());
                chip.setBackground(MainMenuView.roundedDrawable(ColorPalettes.HIGHLIGHT_COLOR, metrics.dp(10)));
                ImageView logo = new ImageView(recorreEsp.getContext());
                logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                logo.setImageBitmap((Bitmap) carregados.get(str));
                // The logo is inset by 16% of the chip height on each side. For example, a height
                // of 60 gives round(9.6) = 10.
                int margem = Math.round(altura * 0.16F);
                FrameLayout.LayoutParams margens = new FrameLayout.LayoutParams(-1, -1);
                margens.setMargins(margem, margem, margem, margem);
                chip.addView(logo, margens);
                recorreEsp.content.addView(chip, params);
                }
            }
                    // The container is as wide as all copies together, for example 600 × 4 = 2400.
                    FrameLayout.LayoutParams conteudo = new FrameLayout.LayoutParams(passo * max, altura, 8388659);
                    conteudo.topMargin = topo;
        // In light mode, a strip no wider than the area is centred. For example, width 1280 and
        // passo 600 give a left margin of 340. A strip wider than the area gets 0.
        conteudo.leftMargin = recorrer ? Math.max(0, (width - Math.min(width, passo)) / 2) : 0;
        area.addView(recorreEsp.content, conteudo);
        area.setVisibility(0);
        if (recorreEsp.badge != null) {
            recorreEsp.badge.setVisibility(8);
        }
        if (recorrer) {
            return;
        }
        // The duration of one loop corresponds to 28 dp per second. For example, passo 600 at
        // density 2 gives 600/56 ≈ 10.714 s, so 10714 ms. If passo or density is not positive it
        // stays 0, and the Math.max below keeps it at 1 ms.
        long playTime = 0L;
        if (passo > 0) {
            float scaleFactor0 = metrics.density;
            if (scaleFactor0 > 0.0f) {
                playTime = Math.round(((passo / (scaleFactor0 * 28.0f)) * 1000.0d));
            }
        }
        // Moves the row left by exactly one loop and repeats. Because each copy looks the same,
        // jumping back to 0 does not show.
        recorreEsp.shimmerAnimator = ValueAnimator.ofFloat(new float[]{0.0f, -passo});
        recorreEsp.shimmerAnimator.setDuration(Math.max(1L, playTime));
        recorreEsp.shimmerAnimator.setInterpolator(new LinearInterpolator());
        recorreEsp.shimmerAnimator.setRepeatCount(-1);
        recorreEsp.shimmerAnimator.addUpdateListener(new ViewAnimatorUpdateListener(recorreEsp.content, 2));
        recorreEsp.updateAnimation();
        // The saved phase is restored only when it lies strictly between 0 and 1. For example,
        // 0.25 of 10714 ms starts the animation at 2678 ms.
        if (progresso > 0.0f && progresso < 1.0f) {
        recorreEsp.shimmerAnimator.setCurrentPlayTime((long) (recorreEsp.shimmerAnimator.getDuration() * progresso));
        }
    }

    /**
     * Ignored once the player is closing. A null list means opening failed: a toast is shown and
     * PlayerAction kind 11 is scheduled 5 s later. Otherwise, each list's chosen address index,
     * the list itself and the resulting stream URL are stored in the player's three maps under the
     * list id. Playback is then started once.
     */
    private void openPlayerLists() {
        PlayerActivity player = (PlayerActivity) this.owner;
        if (!player.handingOff) {
            ArrayList listas = (ArrayList) this.firstArg;
            if (listas == null) {
            player.showMessage(5000L, "N\u00E3o consegui abrir as suas listas agora. Tente de novo.");
                player.handler.postDelayed(new PlayerAction(player, 11), 5000L);
            return;
            }
            for (ChannelEntry2 lista : (List<ChannelEntry2>) listas) {
                String url = lista.key;
                HashMap porDentro = (HashMap) this.secondArg;
                Integer valor = (Integer) porDentro.get(url);
                int idx = valor == null ? 0 : valor;
                // um endereço alternativo só vale se a lista ainda o tiver
                if (idx < 1 || idx >= (lista.isLocalOnly() ? 1 : AppUtil.collectUrls(lista).size())) {
                    idx = 0;
                }
                player.originalPlaylists.put(lista.key, lista);
                player.endpointIndices.put(lista.key, idx);
                player.playlistsById.put(lista.key, AppUtil.selectUrl(lista, idx));
                if (idx > 0) {
                    AppUtil.logInfo("player: uma lista usa o " + AppUtil.addressLabel(idx) + " (o principal n\u00E3o respondeu)");
                }
            }
            player.listsReady = true;
            AppUtil.logInfo("player: listas abertas " + PlaylistUtils2.formatDelay(player.okPressedAt, SystemClock.elapsedRealtime()) + " desde o OK");
            // The playStarted flag makes sure the first attempt starts once even if this task runs
            // again.
            if (!player.playStarted && player.listsReady) {
                player.playStarted = true;
                player.tryNextSource(null);
            }
        }
    }

    /**
     * Stores a loaded cache under its name, or records the time of a failed load in aliases when
     * the cache is null. It then hands the same result, null on failure, to every callback queued
     * under that name.
     */
    private void finishCacheLoad() {
            CatalogManager catalog = (CatalogManager) this.owner;
            LinkedHashMap cache = (LinkedHashMap) this.firstArg;
            String nome = (String) this.secondArg;
        if (cache != null) {
            catalog.chunkStore.put(nome, cache);
        } else {
                catalog.aliases.put(nome, System.currentTimeMillis());
            }
            // The queue is removed from fileSizes2 before delivery, so each waiting callback is
            // called once. A missing queue means nobody was waiting.
            List esperando = (List) catalog.fileSizes2.remove(nome);
            if (esperando == null) {
            return;
            }
            for (ResultCallback cb : (List<ResultCallback>) esperando) {
                cb.accept(cache);
                }
            }

    /**
     * Removes the callbacks queued under the name in channelIndex3 and gives each the same
     * ProfileData. Nothing happens if no queue exists.
     */
    private void notifyQueuedCallbacks() {
            CatalogManager catalog = (CatalogManager) this.owner;
            String name = (String) this.firstArg;
            ProfileData resultado = (ProfileData) this.secondArg;
            List fila = (List) catalog.channelIndex3.remove(name);
            if (fila != null) {
                for (ResultCallback cb : (List<ResultCallback>) fila) {
            cb.accept(resultado);
                }
            }
    }

    /**
     * Updates qualidades.txt through updateLockedFile, using an AppDataTask of kind 1 that carries
     * the quality data and the name.
     */
    private void saveQualities() {
        PlayerEventListener3 listener = (PlayerEventListener3) this.owner;
        DisabledChannel qualidades = (DisabledChannel) this.firstArg;
        String nome = (String) this.secondArg;
        PlaylistUtils2.updateLockedFile(listener.activity.getApplicationContext(), "qualidades.txt", new AppDataTask(qualidades, nome, 1));
    }

    /**
     * Fetches the list again only if the catalog still considers it eligible, and logs when the
     * fetch succeeds.
     */
    private void recheckList() {
        CatalogManager catalog = (CatalogManager) this.owner;
        ChannelEntry2 lista = (ChannelEntry2) this.firstArg;
        String address = (String) this.secondArg;
        Set outras = catalog.pendingIds;
            try {
            if (catalog.isEligible(lista)) {
                if (catalog.tryFetchList(lista)) {
                    AppUtil.logInfo("lotadas: " + lista.name + " conferida agora (" + address + ")");
                }
            }
            } finally {
                // In finally, so the id never stays in pendingIds after this task, even when the
                // eligibility check or the fetch throws.
                outras.remove(lista.key);
            }
    }

    /**
     * Writes the text in secondArg to the file named by firstArg, through updateLockedFile and an
     * StringSource over that text.
     */
    private void saveSearchFile() {
        CatalogManager catalog = (CatalogManager) this.owner;
        String conteudo = (String) this.secondArg;
        StringSource fonte = new StringSource(conteudo);
        PlaylistUtils2.updateLockedFile(catalog.appContext, (String) this.firstArg, fonte);
    }

    private void startChannel() {
    ((LiveTvView) this.owner).startChannel((CategoryFilter) this.firstArg, (String) this.secondArg);
    }

    /**
     * Looks up programs for the filter on the current thread, then posts a DemoLoginTask of kind
     * 11 to the main handler with the list, the callback and the filter.
     */
    private void loadTitleList() {
            CatalogManager catalog = (CatalogManager) this.owner;
            CategoryFilter g = (CategoryFilter) this.firstArg;
            List list = catalog.findPrograms(g, 49);
            catalog.mainHandler.post(new DemoLoginTask(catalog, list, (ChannelLoadCallback) this.secondArg, g, 11));
    }

    /**
     * Same pattern as loadTitleList, but the programs are handed to the ResultCallback through a
     * ListTask of kind 1 posted to the main handler.
     */
    private void loadRowForCallback() {
        CategoryFilter channelCategory0 = (CategoryFilter) this.firstArg;
        CatalogManager catalog = (CatalogManager) this.owner;
    List programas = catalog.findPrograms(channelCategory0, 4);
    catalog.mainHandler.post(new ListTask((ResultCallback) this.secondArg, programas, 1));
    }

    /**
     * Receives the result of the face-focus job. It does nothing once the card is closed.
     * Otherwise it copies the two focus values, where a first value of -1 means no face was found,
     * and shows the bitmap.
     */
    private void notifyChanged5() {
        PosterImageView poster = (PosterImageView) this.owner;
        if (poster.loader.pending) {
            return;
        }
        float[] foco = (float[]) this.firstArg;
        poster.focusX = foco[0];
        poster.focusY = foco[1];
        poster.showBitmap((Bitmap) this.secondArg, true);
    }

/**
 * Looks for one face in a 128-pixel-wide copy of the bitmap. On success the focus is the face
 * midpoint's height and the eye distance, both divided by the copy's height; otherwise it is [-1,
 * 0]. The focus is cached under the key in firstArg and posted as kind 5 to the poster view held
 * by the adapter.
 */
private void buildRequest() {
Bitmap bitmap0 = (Bitmap) this.owner;
String s = (String) this.firstArg;
CallbackAdapter2 callbackAdapter0 = (CallbackAdapter2) this.secondArg;
        long l = System.nanoTime();
        Bitmap rgbCopy = null;
        Bitmap scaledCopy0 = null;
        float[] focoQrd = new float[]{-1.0f, 0.0f};
        try {
            if (bitmap0 != null && !bitmap0.isRecycled()) {
                // Bitmaps that are null, recycled, or under 16 pixels in either direction are not
                // searched and keep the [-1, 0] result.
                if (bitmap0.getWidth() >= 16) {
                    if (bitmap0.getHeight() >= 16) {
                        // Keeps the aspect ratio at width 128, with the height never below 16. For
                        // example, 500×750 gives 192, and 1000×100 gives 12.8, which is raised to
                        // 16.
                        int redHeight0 = Math.max(16, Math.round((128.0f / ((float) bitmap0.getWidth())) * ((float) bitmap0.getHeight())));
                        scaledCopy0 = Bitmap.createScaledBitmap(bitmap0, 128, redHeight0, true);
                        // o FaceDetector só aceita RGB_565
                        rgbCopy = scaledCopy0.copy(Bitmap.Config.RGB_565, false);
                        FaceDetector.Face[] faces = new FaceDetector.Face[1];
                        // The detector is sized to the scaled copy and looks for at most one face.
                        // A face below 0.3 confidence is ignored.
                        if (new FaceDetector(128, redHeight0, 1).findFaces(rgbCopy, faces) >= 1) {
                            if (faces[0] != null) {
                                if (faces[0].confidence() >= 0.3f) {
                                    PointF ponto = new PointF();
                                    faces[0].getMidPoint(ponto);
                                    // For example, a midpoint at y 64 in a copy 192 pixels high
                                    // gives 0.333.
                                    float yNorm0 = ponto.y / ((float) redHeight0);
                                    float distItems = faces[0].eyesDistance() / ((float) redHeight0);
                                    focoQrd = new float[]{yNorm0, distItems};
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Any Throwable, including errors thrown by the detector or by bitmap creation, falls
            // back to no face.
            focoQrd = new float[]{-1.0f, 0.0f};
        }
        // The identity checks keep the caller's bitmap alive, because createScaledBitmap can
        // return the source itself when the size already matches.
        if (rgbCopy != null && rgbCopy != bitmap0) {
            rgbCopy.recycle();
        }
        if (scaledCopy0 != null && scaledCopy0 != bitmap0) {
            scaledCopy0.recycle();
        }
        // Only the first five searches log their time in milliseconds.
        int registrados = FaceFocusCache.logCount;
        if (registrados < 5) {
            FaceFocusCache.logCount = registrados + 1;
            Strings.logAppended(new StringBuilder("elenco: rosto procurado em ").append((System.nanoTime() - l) / 1000000L), " ms");
        }
        HashMap mapa = FaceFocusCache.focusByUrl;
        // The put is done while holding the shared map's monitor.
        synchronized (mapa) {
        mapa.put(s, focoQrd);
        }
        PosterImageView imageView = (PosterImageView) callbackAdapter0.owner;
        Bitmap bitmap1 = (Bitmap) callbackAdapter0.argument;
    // Posted to the view so kind 5 runs on the view's thread.
    imageView.post(new WorkTask(imageView, 5, focoQrd, bitmap1));
    }

    /**
     * Serves a discovery URL from a file cache when the cached copy is usable. If the copy is
     * stale, it also schedules one background refresh. Otherwise it fetches from the network,
     * posts the parsed result, and saves the raw text when it is worth keeping. fetchCount is
     * decremented first, on every path.
     */
    private void loadDiscoverCache() {
            String url = (String) this.firstArg;
            CatalogManager catalog = (CatalogManager) this.owner;
            ReaderParser callbackAdapter0 = (ReaderParser) this.secondArg;
        catalog.fetchCount.decrementAndGet();
        File cacheDir = catalog.appContext.getCacheDir();
        File dir = new File(cacheDir, "descobrir");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        String nomeCache;
            try {
                // The file name is the first 16 bytes of the SHA-256 of the URL as 32 hex
                // characters. A null URL hashes as the empty string. If SHA-256 is unavailable,
                // the name falls back to the string hash in hex.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest((url != null ? url : "").getBytes(StandardCharsets.UTF_8));
                StringBuilder nome = new StringBuilder(36);
                for (int i = 0; i < 16; i++) {
                    // Masking with 15 removes sign extension. For example, byte -91 (0xA5) shifted
                    // right by 4 is -6, and -6 & 15 = 10, giving 'a'; then -91 & 15 = 5 gives '5',
                    // so the byte becomes "a5".
                    nome.append(Character.forDigit((digest[i] >> 4) & 15, 16));
                    nome.append(Character.forDigit(digest[i] & 15, 16));
                }
                nome.append(".json");
                nomeCache = nome.toString();
            } catch (NoSuchAlgorithmException unused) {
                nomeCache = Integer.toHexString((url != null ? url : "").hashCode()) + ".json";
            }
            File arquivo = new File(dir, nomeCache);
            // Search URLs are never read from or written to the cache.
            boolean podeCache = url != null && !url.contains("/search/");
            Object lido = null;
            long fraleVal = 0;
            int frescor = 0;
            if (podeCache) {
                if (arquivo.isFile()) {
                    long agoraVal = System.currentTimeMillis();
                    long modificado = arquivo.lastModified();
                    fraleVal = agoraVal - modificado;
                    // Matches the airing lists, plus URLs whose path ends in /tv/ followed by
                    // digits with an optional query. For example, ".../tv/1399?language=pt"
                    // matches but ".../tv/1399/season/1" does not. For these URLs only a copy from
                    // the same day counts.
                    boolean emissoresSemana = url != null && (url.contains("/tv/airing_today") || url.contains("/tv/on_the_air") || url.matches(".*/tv/\\d+(\\?.*)?$"));
                    // dia do calendário no fuso UTC-3
                    long diaBrtCache = (modificado + -10800000) >= 0 ? (modificado + -10800000) / 86400000 : -(((-(modificado + -10800000)) + 86399999) / 86400000);
                    // Floor division of the shifted time by one day. The negative branch rounds
                    // toward minus infinity, so a shifted value of -1 ms gives day -1 rather than
                    // 0.
                    long diaBrtAgora = (agoraVal + -10800000) >= 0 ? (agoraVal + -10800000) / 86400000 : -(((-(agoraVal + -10800000)) + 86399999) / 86400000);
                    boolean mesmoDiaBrasil = diaBrtCache == diaBrtAgora;
                    if (!emissoresSemana || mesmoDiaBrasil) {
                        // Freshness 0 means unusable, 1 fresh, 2 usable but due for renewal. More
                        // than a day in the future or older than 7 days gives 0, up to a day in
                        // the future gives 2, and 0 to 3 h gives 1. For example, an age of 2 h
                        // gives 1, 5 h gives 2 and 8 days gives 0.
                        if (fraleVal < -86400000) {
                            frescor = 0;
                        } else if (fraleVal > 604800000) {
                            frescor = 0;
                        } else if (fraleVal < 0) {
                            frescor = 2;
                        } else {
                            frescor = fraleVal <= 10800000 ? 1 : 2;
                        }
                    } else {
                        frescor = 0;
                    }
                    if (frescor != 0) {
                        try (Reader reader = new InputStreamReader(new FileInputStream(arquivo), StandardCharsets.UTF_8)) {
                            lido = callbackAdapter0.parse(reader);
                        } catch (RuntimeException | IOException ignored) {
                            lido = null;
                        }
                    }
                }
            }
            Handler mainHandler = catalog.mainHandler;
            if (lido != null) {
                Strings.logAppendedTwo(new StringBuilder("descobrir: do aparelho ("), frescor == 1 ? "fresco" : "renova por tr\u00E1s", ")");
                // A stale copy gets a delay of 10740000 ms (2 h 59 min). A fresh one gets its age,
                // capped at 3 h; for example, an age of 1 h gives 3600000.
                long atraso = frescor == 2 ? Math.max(0L, 10740000) : Math.max(0L, Math.min(fraleVal, 10800000));
            mainHandler.post(new ResultRunnable(catalog, url, lido, atraso, 1));
                // activeKeys.add returns false when the URL is already present, so at most one
                // background refresh per URL is started while it stays in the set.
                if (frescor == 2 && catalog.activeKeys.add(url)) {
                    DemoLoginTask task = new DemoLoginTask(catalog, url, callbackAdapter0, arquivo, 7);
                    catalog.exportExecutor.execute(task);
                }
            } else {
                String texto2 = null;
                lido = null;
                try (InputStreamReader reader = catalog.openTmdbStream(url)) {
                    Object[] partes = MediaUtils2.readTextLimited(reader);
                    texto2 = (String) partes[0];
                    // The text is kept only when readTextLimited returned it. Otherwise the reader
                    // in partes[1] is parsed, texto2 stays null, and nothing is written to the
                    // cache.
                    lido = callbackAdapter0.parse(texto2 != null ? new StringReader(texto2) : (Reader) partes[1]);
                } catch (RuntimeException | IOException erro) {
                    Strings.logException(erro, new StringBuilder("descobrir: sem resposta agora ("), ")");
                }
            // Posted even when lido is null after a failed fetch, so the main side always receives
            // an answer for the URL.
            mainHandler.post(new TmdbRefreshTask(catalog, lido, url));
                // Saved only when the text was buffered, the URL is cacheable and the result is
                // not a JsonResult with no items, so an empty answer is never stored.
                if (lido != null && texto2 != null && podeCache && (!(lido instanceof Bucket) || !((Bucket) lido).items.isEmpty())) {
                    synchronized (catalog.cacheDirLock) {
                        catalog.writeFileAtomically(arquivo, texto2);
                    }
                }
            }
    }

    /**
     * Calls the job that matches kind. Every branch returns after its job, so at most one job runs
     * per call.
     */
    @Override
    public void run() {
            switch (kind) {
                // Installs a downloaded update. It abandons this app's earlier sessions, checks
                // the file's size and validity, copies it into a new session while hashing the
                // bytes written, and commits only if that hash matches the published one. On
                // failure a message is posted back through postResult.
                case 0: {
                    UpdateInfo info0 = (UpdateInfo) this.firstArg;
                    TaskWrapper guard = UpdateManager.installState;
                    Context context0 = (Context) this.owner;
                    PackageInstaller installer = context0.getPackageManager().getPackageInstaller();
                    String mensagem = null;
                    int sessionId = -1;
                    try {
                        // descarta instalações anteriores que ficaram abertas
                        for (PackageInstaller.SessionInfo sessao0 : installer.getMySessions()) {
                            try {
                                installer.abandonSession(sessao0.getSessionId());
                            } catch (RuntimeException ignored) {
                            }
                        }
                        File apk = UpdateManager.apkFile(context0, info0);
                        // A missing file or a size different from the published size, such as a
                        // partial download, stops the install before any session is created.
                        if (!apk.isFile() || apk.length() != info0.size) {
                            throw new IOException("o APK baixado sumiu");
                        }
                        if (!UpdateManager.pacoteDoApkBate(context0, apk, info0)) {
                            apk.delete();
                            throw new UpdateException("o APK n\u00E3o \u00E9 a vers\u00E3o publicada");
                        }
                        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(1);
                        params.setAppPackageName(context0.getPackageName());
                        params.setSize(apk.length());
                        // setRequireUserAction is reached through reflection only on SDK 31 or
                        // later. Any failure there is ignored and the install continues without
                        // it.
                        if (Build.VERSION.SDK_INT >= 31) {
                            try {
                                params.getClass().getMethod("setRequireUserAction", Integer.TYPE).invoke(params, 2);
                            } catch (Exception ignored) {
                            }
                        }
                        sessionId = installer.createSession(params);
                        // The digest is fed the same buffers that reach the session, so the later
                        // check covers exactly what was handed to the installer.
                        MessageDigest digest = UpdateManager.sha256();
                        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                            try (OutputStream out = session.openWrite("NortaVo.apk", 0L, apk.length())) {
                                try (InputStream in = new FileInputStream(apk)) {
                                    byte[] buffer = new byte[65536];
                                    while (true) {
                                        int read = in.read(buffer);
                                        // read returns -1 at end of stream. The loop also stops on
                                        // 0.
                                        if (read <= 0) {
                                            break;
                                        }
                                        digest.update(buffer, 0, read);
                                        out.write(buffer, 0, read);
                                    }
                                    // fsync asks the session to flush the written bytes before the
                                    // streams close and the session is committed.
                                    session.fsync(out);
                                }
                            }
                            // confere o que foi de fato entregue ao instalador
                            if (!info0.sha256.equals(UpdateVerifier.toHex(digest.digest()))) {
                                session.abandon();
                                apk.delete();
                                throw new UpdateException("o APK guardado n\u00E3o confere mais");
                            }
                            Intent resultIntent = new Intent(context0, AtualizacaoReceiver.class)
                                    .setAction("app.nortavo.filmes.ATUALIZACAO_RESULTADO")
                                    .putExtra("codigo", info0.versionCode);
                            // The session id is used as the request code, so each session gets its
                            // own PendingIntent. The extra carries the update code to the result
                            // receiver.
                            PendingIntent pending = PendingIntent.getBroadcast(context0, sessionId, resultIntent, (Build.VERSION.SDK_INT >= 31 ? 33554432 : 0) | 134217728);
                            // The install start time is stored and any earlier failure mark is
                            // cleared before commit, so they are in place when the result arrives.
                            context0.getApplicationContext().getSharedPreferences("atualizacao", 0).edit().putLong("instalando_em", System.currentTimeMillis()).remove("falhou").apply();
                            session.commit(pending.getIntentSender());
                            AppUtil.logInfo("atualiza\u00E7\u00E3o: a " + info0.versionName + " foi entregue ao instalador do Android");
                        }
                    } catch (UpdateException erro) {
                        AppUtil.logInfo("atualiza\u00E7\u00E3o: n\u00E3o instalei (" + erro.getMessage() + ")");
                        mensagem = "A vers\u00E3o baixada n\u00E3o confere. Ela ser\u00E1 baixada de novo.";
                        // On a failed check, the stored "ultima" value is set to 0, matching the
                        // message that the version will be downloaded again.
                        context0.getApplicationContext().getSharedPreferences("atualizacao", 0).edit().putLong("ultima", 0L).apply();
                    } catch (IOException | RuntimeException erro) {
                        AppUtil.logInfo("atualiza\u00E7\u00E3o: n\u00E3o deu para come\u00E7ar a instalar (" + erro.getClass().getSimpleName() + ")");
                        mensagem = "N\u00E3o consegui come\u00E7ar a atualiza\u00E7\u00E3o. Tente de novo.";
                        // sessionId only becomes non-negative once createSession has succeeded, so
                        // only a session that actually exists is abandoned.
                        if (sessionId >= 0) {
                            try {
                                installer.abandonSession(sessionId);
                            } catch (RuntimeException ignored) {
                            }
                        }
                    } finally {
                        // The guard is released on every path, including failures.
                        guard.resetFlag();
                    }
                    // Only failures produce a message. A successful commit reports back through
                    // the broadcast receiver instead.
                    if (mensagem != null) {
                        UpdateManager.postResult((ActivityRef) this.secondArg, null, mensagem);
                    }
                    return;
                }
                // Shows an update outcome on the start screen. The activity reference's own kind
                // chooses how; owner holds the message and firstArg the update, either of which
                // may be null.
                case 1:
                    UpdateInfo update = (UpdateInfo) this.firstArg;
                    String fileFormatErrorTask = (String) this.owner;
                    ActivityRef player = (ActivityRef) this.secondArg;
                    switch (player.mode) {
                        case 0:
                            InicioActivity inicioActivity0 = player.activity;
                            if (fileFormatErrorTask == null) {
                                return;
                            } else {
                                inicioActivity0.showStatus(fileFormatErrorTask);
                                return;
                            }
                        // With an update, offers it. Without one, it shows the deadline notice
                        // only if the notice is due and the screen is in front and free. Any open
                        // panel, shown update panel, suppression or already visible dialog stops
                        // it.
                        case 1:
                            InicioActivity inicioActivity1 = player.activity;
                            if (update != null) {
                                inicioActivity1.showUpdateDialog(update, false);
                                return;
                            } else if (inicioActivity1.accessState == null) {
                                return;
                            } else if (!inicioActivity1.accessState.isAccessible()) {
                                return;
                            } else if (!inicioActivity1.inForeground) {
                                return;
                            } else if (!inicioActivity1.busy) {
                                if (inicioActivity1.isFinishing()) {
                                    return;
                                } else if (inicioActivity1.focusedPopup != null) {
                                    return;
                                } else if (!(inicioActivity1.accessState = inicioActivity1.navigator.current()).isAccessible()) {
                                    return;
                                } else if (inicioActivity1.activeOverlay != null && inicioActivity1.activeOverlay.state.isEnded) {
                                    return;
                                } else if (inicioActivity1.updatePostponed) {
                                    return;
                                } else {
                                    Dialog dialog0 = inicioActivity1.dialog;
                                    if (dialog0 != null && dialog0.isShowing()) {
                                        return;
                                    }
                                    String texto = "Saiu uma vers\u00E3o nova do NortaVo. " + UpdateVerifier.humanizeMessage(fileFormatErrorTask) + "\n\n" + inicioActivity1.accessState.describeDeadline(TimeZone.getDefault());
                                    AlertDialog aviso = new AlertDialog.Builder(inicioActivity1, 4).setTitle("Atualiza\u00E7\u00E3o do NortaVo").setMessage(texto).setPositiveButton("Procurar agora", new InstallSourcesClickListener(inicioActivity1, 1)).setNegativeButton("Depois", new InstallSourcesClickListener(inicioActivity1, 2)).setOnCancelListener(new InicioCancelListener(inicioActivity1)).show();
                                    inicioActivity1.dialog = aviso;
                                    // Gives initial focus to the "Procurar agora" button when the
                                    // dialog returns one.
                                    View ajustesRequest0 = aviso.getButton(-1);
                                    if (ajustesRequest0 != null) {
                                        ajustesRequest0.requestFocus();
                                    }
                                    // A null message is logged as "baixando".
                                    Strings.logAppendedTwo(new StringBuilder("atualiza\u00E7\u00E3o: aviso do prazo sem a vers\u00E3o baixada ("), fileFormatErrorTask == null ? "baixando" : "motivo da procura", ")");
                                    return;
                                }
                            } else {
                                return;
                            }
                        // Changes the update panel only while it is shown. An update gives the
                        // ready text. Otherwise the message is shown, with null as empty and the
                        // "already newest" text replaced by a longer explanation.
                        case 2:
                            InicioActivity inicioActivity2 = player.activity;
                            if (inicioActivity2.isDestroyed() || inicioActivity2.activeOverlay == null || !inicioActivity2.activeOverlay.state.isEnded) {
                                return;
                            } else if (update != null) {
                                inicioActivity2.activeOverlay.setMessage("A vers\u00E3o nova " + update.versionName + " est\u00E1 pronta: aperte \"Atualizar agora\".");
                                return;
                            } else {
                                String real0 = fileFormatErrorTask == null ? "" : fileFormatErrorTask;
                                if (real0.startsWith("Voc\u00EA j\u00E1 tem a vers\u00E3o mais nova")) {
                                    real0 = "A vers\u00E3o nova ainda n\u00E3o chegou para esta TV. O app tenta de novo sozinho; se continuar, fale com o seu revendedor.";
                                }
                                inicioActivity2.activeOverlay.setMessage(real0);
                                return;
                            }
                        // An update is offered with the second argument true. Otherwise a non-null
                        // message is shown as an error.
                        case 3:
                            InicioActivity inicioActivity3 = player.activity;
                            if (update != null) {
                                inicioActivity3.showUpdateDialog(update, true);
                                return;
                            } else if (fileFormatErrorTask == null) {
                                return;
                            } else {
                                inicioActivity3.showMessage(fileFormatErrorTask, null);
                                return;
                            }
                        case 4:
                            InicioActivity inicioActivity4 = player.activity;
                            if (inicioActivity4.isDestroyed() || inicioActivity4.activeOverlay == null || !inicioActivity4.activeOverlay.state.isEnded) {
                                return;
                            }
                            // When the update has a version name, the ready text is used.
                            // Otherwise the message is used, or empty when it is null.
                            String real1 = (update == null ? null : update.versionName) != null ? "A vers\u00E3o nova est\u00E1 pronta. Preparando a atualiza\u00E7\u00E3o\u2026" : fileFormatErrorTask == null ? "" : fileFormatErrorTask;
                            if (real1.startsWith("Voc\u00EA j\u00E1 tem a vers\u00E3o mais nova")) {
                                real1 = "A vers\u00E3o nova ainda n\u00E3o chegou para esta TV. O app tenta de novo sozinho; se continuar, fale com o seu revendedor.";
                            }
                            inicioActivity4.activeOverlay.setMessage(real1);
                            // The update starts right after the panel text changes, and only when
                            // there is an update.
                            if (update != null) {
                                inicioActivity4.startUpdate(update);
                            }
                            return;
                        case 5:
                            InicioActivity inicioActivity5 = player.activity;
                            if (fileFormatErrorTask == null) {
                                return;
                            } else {
                                inicioActivity5.showStatus(fileFormatErrorTask);
                                return;
                            }
                        // Any other reference kind offers the update. Without one, it shows the
                        // humanized message, and a null message is humanized as well.
                        default:
                            InicioActivity inicioActivity6 = player.activity;
                            if (update != null) {
                                inicioActivity6.showUpdateDialog(update, true);
                                return;
                            } else {
                                inicioActivity6.getClass();
                                inicioActivity6.showStatus(UpdateVerifier.humanizeMessage(fileFormatErrorTask));
                                return;
                            }
                    }
                // Ends the update job when 15 minutes have passed. compareAndSet lets only the
                // first path that flips the flag from false to true call jobFinished, here without
                // a reschedule. Later calls do nothing.
                case 2:
                AtualizarJob updateFragment0 = (AtualizarJob) this.owner;
                    updateFragment0.getClass();
                    if (((AtomicBoolean) this.firstArg).compareAndSet(false, true)) {
                        AppUtil.logInfo("atualiza\u00E7\u00E3o com a TV parada: passou de 15 min; encerrada");
                        updateFragment0.jobFinished((JobParameters) this.secondArg, false);
                        return;
                    }
                    return;
                // library-internal branch removed: see README
                case 5:
                    notifyChanged5();
                    return;
                // library-internal branch removed: see README
                // Renames a list through the catalog loader and notifies the catalog only when the
                // rename was accepted. An IOException turns into a failed SaveResult with a
                // message. Either way the result is handed to the UI thread through UiUpdateTask2
                // kind 1.
                case 7:
                    String nomeNovo0 = (String) this.secondArg;
                    InicioActivity inicioActivity7 = (InicioActivity) this.owner;
                    CatalogManager street0 = inicioActivity7.repository;
                    String address0 = ((ChannelEntry2) this.firstArg).key;
                    street0.getClass();
                    SaveResult openSubtitlesResult0;
                    try {
                        openSubtitlesResult0 = street0.catalogLoader().renamePlaylist(address0, nomeNovo0);
                        boolean renomeou = openSubtitlesResult0.ok;
                        AppUtil.logInfo("lista renomeada: " + (renomeou ? "sim" : "recusado"));
                        if (renomeou) {
                            street0.notifyChanged();
                        }
                    } catch (IOException erro0) {
                        AppUtil.logInfo("n\u00E3o consegui renomear a lista");
                        openSubtitlesResult0 = new SaveResult(false, "N\u00E3o consegui guardar o nome. Tente de novo.", "", null);
                    }
                    inicioActivity7.runOnUiThread(new UiUpdateTask2(inicioActivity7, openSubtitlesResult0, 1));
                    return;
                // Reports a login result unless the activity is destroyed. A successful result that is
                // not a backup gets the loading note appended before it goes to the handler.
                case 8:
                    if (!((InicioActionHandler) this.owner).activity.isDestroyed()) {
                        SaveResult openSubtitlesResult1 = (SaveResult) this.secondArg;
                        boolean isLive1 = openSubtitlesResult1.ok;
                        String texto1 = openSubtitlesResult1.message;
                        if (isLive1) {
                            if (!openSubtitlesResult1.addedAsBackup) {
                                texto1 = Strings.concatStrings(texto1, " Carregando os filmes e s\u00E9ries\u2026");
                            }
                        }
                        ((LoginResultHandler) this.firstArg).onResult(texto1, openSubtitlesResult1.field, isLive1);
                    }
                    return;
                // Registers test lists from owner's text: one per line, with fields split by tabs.
                // Only lines with exactly four fields are counted and registered. It logs how many
                // succeeded out of how many were tried, then runs the ActivityActionTask in
                // secondArg.
                case 9:
                    String oQueChegou0 = (String) this.owner;
                    int fetchCount0 = 0;
                    int tabelaCategorias0 = 0;
                    String quota0 = "\n";
                    for (String aviso0 : oQueChegou0.split(quota0)) {
                        // The -1 limit keeps trailing empty fields, so "a\tb\tc\t" still has four
                        // fields, with an empty fourth.
                        String[] intBuf0 = aviso0.split("\t", -1);
                        if (intBuf0.length == 4) {
                            fetchCount0 = fetchCount0 + 1;
                            String odeRef0 = intBuf0[0];
                            String descaracterizado0 = intBuf0[1];
                            String senha0 = intBuf0[2];
                            String tipo0 = intBuf0[3];
                            if (((CatalogManager) this.firstArg).registerFromTv(odeRef0, descaracterizado0, senha0, tipo0).ok) {
                                tabelaCategorias0 = tabelaCategorias0 + 1;
                            }
                        }
                    }
                    long length0 = tabelaCategorias0;
                    long handlers0 = fetchCount0;
                    AppUtil.logInfo("teste F91.1: listas de teste cadastradas " + length0 + " de " + handlers0);
                    ((ActivityActionTask) this.secondArg).run();
                    return;
                case 10:
                    startChannel();
                    return;
                // Scrolls so the view's top sits 60 dp below the top of the visible area, never
                // below 0. For example, if dp(60) is 120 px, a top of 300 scrolls to 180 and a top
                // of 90 scrolls to 0.
                case 11:
                    LiveTvView liveTvView0 = (LiveTvView) this.owner;
                    liveTvView0.getClass();
                    View glideDrawable0 = (View) this.secondArg;
                    ((ScrollView) this.firstArg).smoothScrollTo(0, Math.max(0, glideDrawable0.getTop() - liveTvView0.settings.dp(60)));
                    return;
                // Opens a trailer along with up to six other trailers from the cast list. A
                // trailer that buildYoutubePlayerHtml rejects is ignored. Without a WebView, or
                // when the activity cannot be started, a message is shown instead.
                case 12:
                    MovieDetailView movieDetailView0 = (MovieDetailView) this.owner;
                    movieDetailView0.getClass();
                    MediaEntry2 trailer0 = (MediaEntry2) this.firstArg;
                    ArrayList cast0 = (ArrayList) this.secondArg;
                    // The other trailers are gathered only when the current trailer appears among
                    // all trailers of the list. For example, 7 collected URLs that include the
                    // current one leave 6 after it is removed. If the current trailer does not
                    // appear, the list is empty.
                    ArrayList urls0 = !TagTranslations.collectTrailers(cast0, Integer.MAX_VALUE).contains(trailer0.imageUrl) ? new ArrayList() : new ArrayList(TagTranslations.collectTrailers(cast0, 7));
                    urls0.remove(trailer0.imageUrl);
                    // If the current trailer was not among the first 7, removing it does nothing
                    // and the list is cut to 6.
                    while (urls0.size() > 6) {
                        urls0.remove(urls0.size() - 1);
                    }
                    PlaybackCallbacks playbackCallbacks0 = movieDetailView0.backListener;
                    if (IptvApi.buildYoutubePlayerHtml(trailer0.imageUrl) != null) {
                        try {
                            if (!movieDetailView0.hasWebView) {
                                playbackCallbacks0.onMessage("Não foi possível abrir o vídeo neste aparelho.");
                            } else {
                                String trailer1 = trailer0.imageUrl;
                                Intent hdPt0 = new Intent(movieDetailView0.getContext(), TrailerActivity.class).putExtra("video", trailer1.trim());
                                if (!urls0.isEmpty()) {
                                    hdPt0.putStringArrayListExtra("videos", urls0);
                                }
                                movieDetailView0.getContext().startActivity(hdPt0);
                            }
                        } catch (ActivityNotFoundException | SecurityException itemWidth0) {
                            playbackCallbacks0.onMessage("Não foi possível abrir o vídeo neste aparelho.");
                        }
                    }
                    return;
                case 13:
                    showReadyLogos();
                    return;
                // Acts only if the holder still waits for the URL that just loaded. A recycled
                // holder now waiting for another URL is left alone.
                case 14:
                    SeasonPickerView seasonPickerView0 = (SeasonPickerView) this.owner;
                    MediaRowHolder holder0 = (MediaRowHolder) this.secondArg;
                    if (((String) this.firstArg).equals(holder0.pendingUrl)) {
                        seasonPickerView0.pendingIds.add(holder0.currentUrl);
                        seasonPickerView0.refreshImage(holder0);
                    }
                    return;
                case 15:
                    openPlayerLists();
                    return;
                case 16:
                    saveQualities();
                    return;
                case 17:
                    finishCacheLoad();
                    return;
                case 18:
                    recheckList();
                    return;
                case 19:
                    notifyQueuedCallbacks();
                    return;
                case 20:
                    loadDiscoverCache();
                    return;
                case 21:
                    applyFilteredList();
                    return;
                case 22:
                    startPanelQuery();
                    return;
                case 23:
                    buildProgressMap();
                    return;
                case 24:
                    loadRowForCallback();
                    return;
                case 25:
                    loadTitleList();
                    return;
                case 26:
                    saveSearchFile();
                    return;
                case 27:
                    logPreparing();
                    return;
                case 28:
                    probeDownLists();
                    return;
                // Every kind without its own case, meaning any value outside 0 to 28, runs the
                // face-focus job.
                default:
                    buildRequest();
                    return;
            }
    }
}
