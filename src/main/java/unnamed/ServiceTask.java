/*
 * Runs one of many jobs for a DeviceManager, with the job chosen by the integer id given at
 * construction, so one Runnable type can be posted to the main handler or handed to a work
 * executor. Jobs are often chained: a job posts a new ServiceTask with another id to
 * d.mainHandler. The logo fetch posts 21 or 22, the device-key wipe posts 13 (which refreshes),
 * and case 4 posts 11 and 12. All state lives on the shared DeviceManager. Ids 12, 18, 21, 22 and
 * any id not listed only run every Runnable in observers.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import app.nortavo.filmes.InicioActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tarefa do gerenciador do aparelho; o trabalho é escolhido pelo identificador.
 */
public final class ServiceTask implements Runnable {
    /**
     * Picks the branch in run; any value outside 0–24 reaches the default branch, which notifies
     * observers.
     */
    public final int id;
    /**
     * Shared manager whose stores, handler, executor and listener lists every case reads or
     * changes; one instance is passed on to each chained task.
     */
    public final DeviceManager outer;

    public ServiceTask(DeviceManager outer, int id) {
        this.id = id;
        this.outer = outer;
    }

    /** Baixa o mapa de nomes dos logos, mandando o ETag salvo para evitar baixar de novo. */
    private void fetchLogoMap() {
        DeviceManager d = outer;
        // When a saved map loads, observers are told at once through id 21 so cached names can be
        // used before the network answers; the download below still runs either way.
        if (d.logoStore.loadCached()) d.mainHandler.post(new ServiceTask(d, 21));
        HttpURLConnection uc = null;
        try {
            // A stored "logos_endereco" replaces the built-in address of the map; empty keeps it.
            String mapa = d.prefs.getString("logos_endereco", "");
            uc = (HttpURLConnection) new URL(mapa.isEmpty() ? "https://painel.example/logos/nomes.json" : mapa).openConnection();
            uc.setConnectTimeout(8_000);
            uc.setReadTimeout(15_000);
            // Redirects are not followed, so a 3xx answer falls into the non-200 branch and counts
            // as a failure.
            uc.setInstanceFollowRedirects(false);
            uc.setRequestProperty("User-Agent", "NortaVo");
            String etag = d.logoStore.label;
            // Conditional request: with a stored ETag the server may answer 304, which keeps the
            // current map and only resets the failure count. An empty ETag sends a plain request.
            if (!etag.isEmpty()) uc.setRequestProperty("If-None-Match", etag);
            int code = uc.getResponseCode();
            if (code == 304) {
                synchronized (d.logoStore) {
                    d.logoStore.failureCount = 0;
                }
            } else if (code != 200) {
                d.logoStore.scheduleRetry(SystemClock.elapsedRealtime());
            } else {
                // The body is capped at 4,000,000 bytes. A null result, or a body LogoNameCache.parseNames
                // rejects, counts as a failure, and in that case updateNames is never called, so the
                // saved map stays as it was.
                byte[] body = DeviceManager.readLimited(uc.getInputStream(), 4_000_000);
                if (body == null || LogoNameCache.parseNames(body) == null) {
                    d.logoStore.scheduleRetry(SystemClock.elapsedRealtime());
                } else {
                    d.logoStore.resetBackoff();
                    // The response ETag is stored with the body for the next If-None-Match.
                    // Observers get id 22 only when updateNames returns true.
                    if (d.logoStore.updateNames(uc.getHeaderField("ETag"), body)) {
                        AppUtil.logInfo("logos: mapa novo do servidor");
                        d.mainHandler.post(new ServiceTask(d, 22));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            d.logoStore.scheduleRetry(SystemClock.elapsedRealtime());
        } finally {
            // Runs on every path, including 304, error statuses and exceptions.
            if (uc != null) uc.disconnect();
        }
    }

    @Override
    public final void run() {
        switch (id) {
            case 0: {
                // Diagnóstico: uma linha curta sobre o acesso e o registro.
                DeviceManager d = outer;
                // Diagnostic line, e.g. "teste: acesso <status> até <date> · pacote 'x' · ainda
                // sem código do servidor · confirmada 60 s atrás". The date part is added only
                // when since is above zero.
                AccessState st = d.computeStatus();
                boolean conv = !d.getConversionCode().isEmpty();
                StringBuilder msg = new StringBuilder()
                        .append("teste: acesso ")
                        .append(Strings.accessStatusName(st.status));
                if (st.since > 0) msg.append(" até ").append(AccessState.formatDate(st.since, TimeZone.getDefault()));
                msg.append(" · pacote '").append(st.plan).append("'")
                        .append(conv ? " · com código do servidor" : " · ainda sem código do servidor")
                        .append(" · confirmada ");
                // lastServerAt of -1 means never confirmed and prints "não". Otherwise the elapsed
                // seconds are shown: with now at 65,000 ms and lastServerAt at 5,000 ms, (65,000 −
                // 5,000) / 1000 = 60 is formatted with the " s atrás" suffix.
                Strings.logAppended(msg, d.lastServerAt >= 0
                        ? Strings.appendLongAndString(new StringBuilder(),
                                (SystemClock.elapsedRealtime() - d.lastServerAt) / 1000, " s atrás")
                        : "não");
                return;
            }
            case 1: {
                DeviceManager d = outer;
                d.scheduleCheck();
                return;
            }
            case 2: {
                DeviceManager d = outer;
                d.sendSituation();
                return;
            }
            case 3: {
                DeviceManager d = outer;
                d.requestPanelCheck();
                return;
            }
            case 4: {
                DeviceManager d = outer;
                // Invalidates the first three keys of ResponseCache.RELATIVE_DAYS while holding the
                // gamesStore lock, so the array must have at least three entries. Cached games are
                // cleared next, and timeReady is set before id 11 is posted so the tab reselect
                // sees it.
                synchronized (d.gamesStore) {
                    String[] keys = ResponseCache.RELATIVE_DAYS;
                    for (int i = 0; i < 3; i++) {
                        d.gamesStore.invalidate(keys[i]);
                    }
                }
                d.gamesStore.clear();
                d.timeReady = true;
                d.mainHandler.post(new ServiceTask(d, 11));
                // updateCount is bumped, and observers are notified through id 12, only when
                // refreshIfStale reports true.
                if (d.epgStore.refreshIfStale()) {
                    d.updateCount++;
                    d.mainHandler.post(new ServiceTask(d, 12));
                }
                return;
            }
            case 5: {
                outer.notifyStatus();
                return;
            }
            case 6: {
                DeviceManager d = outer;
                d.getClass();
                // The finally block clears identityRequested and posts the tick (id 10) even if
                // tryLoadSeed throws, so the request flag is never left set. The exception still
                // propagates afterwards.
                try {
                    d.tryLoadSeed();
                } finally {
                    d.identityRequested = false;
                    d.mainHandler.post(new ServiceTask(d, 10));
                }
                return;
            }
            case 7: {
                DeviceManager d = outer;
                // Marking the confirmation time unknown before refresh makes the diagnostic line
                // print "não" until the server answers again.
                d.lastServerAt = -1;
                d.refresh();
                return;
            }
            case 8: {
                outer.notifyListeners();
                return;
            }
            case 9: {
                DeviceManager d = outer;
                d.getClass();
                ApiSession c = null;
                // A failing getClient is tolerated; CatalogTask then gets a null client. It runs
                // in mode 2 here and in mode 4 in case 23.
                try { c = d.getClient(); } catch (RuntimeException ignored) {}
                CatalogTask task = new CatalogTask(d, c, 2);
                d.workExecutor.execute(task);
                return;
            }
            case 10: {
                DeviceManager.tickRefresh(outer);
                return;
            }
            case 11: {
                // Iterating a CopyOnWriteArrayList walks a snapshot, so callbacks added or removed
                // meanwhile cause no ConcurrentModificationException. Each callback gets "hoje"
                // and then "amanha".
                CopyOnWriteArrayList<TabClickListener> snapshot = outer.callbacks;
                for (TabClickListener cb : snapshot) {
                    cb.selectTab("hoje");
                    cb.selectTab("amanha");
                }
                return;
            }
            case 12: {
                CopyOnWriteArrayList<Runnable> snapshot = outer.observers;
                for (Runnable r : snapshot) r.run();
                return;
            }
            case 13: {
                DeviceManager d = outer;
                // Drops the cached token and the confirmation time, then notifies status before
                // refresh so the next server notice registers again.
                d.getClient().clearToken();
                d.lastServerAt = -1;
                AppUtil.logInfo("teste: registro esquecido (o próximo aviso registra de novo)");
                d.notifyStatus();
                d.refresh();
                return;
            }
            case 14: {
                DeviceManager d = outer;
                // The whole wipe of the handle, keystore entry and key files runs while holding
                // the keyStore lock, so code synchronizing on it never sees a partly wiped key.
                synchronized (d.keyStore) {
                    d.keyStore.keyHandle = null;
                    d.keyStore.publicKeyText = null;
                    try {
                        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                        // AndroidKeyStore must be loaded before alias queries; load(null) is how
                        // it is opened.
                        ks.load(null);
                        if (ks.containsAlias("nortavo-aparelho")) ks.deleteEntry("nortavo-aparelho");
                    } catch (Exception e) {
                        AppUtil.logInfo("aparelho: não apaguei a chave do cofre (" + e.getClass().getSimpleName() + ")");
                    }
                    MediaUtils2.deleteSecret((Context) d.keyStore.context, "aparelho_chave.bin");
                    File plain = new File(((Context) d.keyStore.context).getFilesDir(),
                            "aparelho_chave_aberta.bin");
                    // Logs only when the file exists and cannot be deleted; a missing file is no
                    // error.
                    if (plain.exists() && !plain.delete())
                        AppUtil.logInfo("aparelho: não apaguei a chave reserva");
                }
                // commit writes synchronously, so the registration, situation and blocked keys are
                // gone before id 13 is posted and triggers refresh.
                d.prefs.edit()
                        .remove("conv_codigo").remove("conv_chave_registrada")
                        .remove("sit_corpo").remove("sit_assinatura")
                        .remove("sit_nonce").remove("sit_chave")
                        .remove("bloqueado")
                        .commit();
                ApiSession cli = d.serverClient;
                // serverClient may still be null if no client was ever built; in that case there
                // is no token to clear.
                if (cli != null) cli.clearToken();
                d.mainHandler.post(new ServiceTask(d, 13));
                return;
            }
            case 15: {
                CopyOnWriteArrayList<HomeStateHandler> snapshot = outer.statusObservers;
                for (HomeStateHandler handler : snapshot) {
                    InicioActivity host = handler.activity;
                    // Skips destroyed activities and those with auto refresh off. The others store
                    // the navigator's current access state, then call showInputWindow(false, false).
                    if (host.isDestroyed()) continue;
                    if (!host.autoRefreshEnabled) continue;
                    host.accessState = host.navigator.getCurrent();
                    host.showInputWindow(false, false);
                }
                return;
            }
            case 16: {
                DeviceManager d = outer;
                d.getClass();
                java.net.HttpURLConnection uc = null;
                // HEAD request made only to read the Date header for syncClockFromDate. No body is
                // read, and caches and redirects are disabled so the header comes from this host.
                try {
                    // A stored "relogio_endereco" replaces the built-in clock site; empty keeps it.
                    String relogio = d.prefs.getString("relogio_endereco", "");
                    uc = (java.net.HttpURLConnection)
                            new java.net.URL(relogio.isEmpty() ? "https://site.example/" : relogio).openConnection();
                    uc.setConnectTimeout(10_000);
                    uc.setReadTimeout(10_000);
                    uc.setRequestMethod("HEAD");
                    uc.setUseCaches(false);
                    uc.setInstanceFollowRedirects(false);
                    uc.setRequestProperty("User-Agent",
                            "NortaVo/" + d.deviceFingerprint
                                    + " (Android " + Build.VERSION.SDK_INT + ")");
                    // getResponseCode sends the request. Its value is ignored because only the
                    // Date header is used.
                    uc.getResponseCode();
                    d.syncClockFromDate(uc);
                    // Reports "usada" when parseHttpDate gives a value above zero, and "sem Date
                    // válido" otherwise.
                    AppUtil.logInfo("aparelho: servidor sem responder — a hora do Date de"
                            + " https://site.example/ conferida ("
                            + (AppUtils.parseHttpDate(uc.getHeaderField("Date")) > 0
                            ? "usada" : "sem Date válido") + ")");
                } catch (IOException | RuntimeException e) {
                    AppUtil.logInfo("aparelho: sem a hora de https://site.example/ ("
                            + e.getClass().getSimpleName() + ")");
                } finally {
                    if (uc != null) uc.disconnect();
                }
                return;
            }
            case 17: {
                fetchLogoMap();
                return;
            }
            case 18: {
                CopyOnWriteArrayList<Runnable> snapshot = outer.observers;
                for (Runnable r : snapshot) r.run();
                return;
            }
            case 19: {
                CatalogManager.getInstance(outer.context).resetState();
                return;
            }
            case 20: {
                DeviceManager d = outer;
                d.getClass();
                try {
                    // Only builds or warms the client. Any runtime error is swallowed and nothing
                    // else follows.
                    d.getClient();
                } catch (RuntimeException ignored) {}
                return;
            }
            case 21: {
                CopyOnWriteArrayList<Runnable> snapshot = outer.observers;
                for (Runnable r : snapshot) r.run();
                return;
            }
            case 22: {
                CopyOnWriteArrayList<Runnable> snapshot = outer.observers;
                for (Runnable r : snapshot) r.run();
                return;
            }
            case 23: {
                DeviceManager d = outer;
                d.getClass();
                ApiSession c = null;
                try { c = d.getClient(); } catch (RuntimeException ignored) {}
                CatalogTask task = new CatalogTask(d, c, 4);
                d.workExecutor.execute(task);
                return;
            }
            case 24: {
                outer.refresh();
                return;
            }
            default: {
                CopyOnWriteArrayList<Runnable> snapshot = outer.observers;
                for (Runnable r : snapshot) r.run();
                return;
            }
        }
    }
}
