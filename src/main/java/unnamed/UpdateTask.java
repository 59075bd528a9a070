/*
 * Runs one of three background jobs, chosen by the constructor used. Mode 0 downloads and checks a
 * signed update manifest. Mode 1 moves live-quality choices to renamed keys and can clear 4K
 * choices. Mode 2 searches TMDB for a person. The six final fields hold different types in each
 * mode, and run casts them back by mode. Results leave through UpdateManager.postResult or through
 * tasks posted on CatalogManager.mainHandler.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class UpdateTask implements Runnable {
    /**
     * Fixed by the constructor as 0, 1 or 2; run sends 2 and any other value to the default TMDB
     * branch.
     */
    public final int mode;
    public final Object whenConfigured;
    public final Object extra;
    public final Object detailRequestKeys;
    public final boolean whenAvailable;
    public final Object payload;

    /**
     * Mode 0: the update address goes in detailRequestKeys, the preferences in whenConfigured, the
     * context in extra and the activity reference in payload.
     */
    public UpdateTask(boolean foreground, String statePath, SharedPreferences sharedPreferences, Context appContext, ActivityRef activityRef) {
        mode = 0;
        whenAvailable = foreground;
        this.detailRequestKeys = statePath;
        this.whenConfigured = sharedPreferences;
        this.extra = appContext;
        this.payload = activityRef;
    }

    /**
     * Mode 2: the search name goes in detailRequestKeys and the cache key in payload.
     */
    public UpdateTask(CatalogManager catalogManager, Availability availability, String extra, String statePath, boolean whenAvailable, String payload) {
        mode = 2;
        this.whenConfigured = catalogManager;
        this.extra = availability;
        this.detailRequestKeys = extra;
        this.whenAvailable = whenAvailable;
        this.payload = payload;
    }

    /**
     * Mode 1: the key renames go in whenConfigured, the new list in extra and the blocked set in
     * payload.
     */
    public UpdateTask(CatalogManager catalogManager, Map map, boolean applyRules, List list, Set set) {
        this.mode = 1;
        this.detailRequestKeys = catalogManager;
        this.whenConfigured = map;
        this.whenAvailable = applyRules;
        this.extra = list;
        this.payload = set;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String message;
                UpdateInfo update;
                String estado = (String) detailRequestKeys;
                Context appContext = (Context) extra;
                TaskWrapper checkState = UpdateManager.checkState;
                boolean fromSettings = whenAvailable;
                SharedPreferences sharedPreferences = (SharedPreferences) whenConfigured;
                // The suffix is used only in the log line, to mark checks started from the
                // settings.
                String sufixo = fromSettings ? " (pedido nos Ajustes)" : "";
                try {
                    try {
                        AppUtil.logInfo("atualização: procurando" + sufixo);
                        byte[] manifestBytes = UpdateManager.downloadBytes(estado);
                        // "ultima" is written as soon as the download returns, before
                        // verification, so a rejected manifest still counts as a check.
                        sharedPreferences.edit().putLong("ultima", System.currentTimeMillis()).apply();
                        update = UpdateVerifier.parseSignedManifest(estado, manifestBytes);
                        String novoEndereco = update.address;
                        // The serial may not go back: with maior_serie at 7, serial 6 throws,
                        // serial 7 passes without a write, and serial 8 is stored as the new
                        // highest.
                        if (update.serial < sharedPreferences.getLong("maior_serie", 0)) {
                            throw new MessageException("arquivo mais antigo que o último aceito");
                        }
                        if (update.serial > sharedPreferences.getLong("maior_serie", 0)) {
                            sharedPreferences.edit().putLong("maior_serie", update.serial).apply();
                        }
                        // The new address is stored only when it is non-empty and differs; this
                        // run has already downloaded from estado.
                        if (!novoEndereco.isEmpty() && !novoEndereco.equals(estado)) {
                            sharedPreferences.edit().putString("endereco", novoEndereco).apply();
                            AppUtil.logInfo("atualização: o arquivo assinado mandou usar um endereço novo (guardado)");
                        }
                        message = null;
                        int installedVersionCode = UpdateManager.installedVersionCode(appContext);
                        // Only a strictly higher versionCode counts as new; an equal code takes
                        // the up-to-date branch.
                        if (update.versionCode > installedVersionCode) {
                            boolean isTesterChannel = "teste".equals(update.channel);
                            // Only the "teste" channel goes on to the APK; a newer version on any
                            // other channel is reported as up to date.
                            if (isTesterChannel) {
                                File apkFile = UpdateManager.downloadApk(appContext, update);
                                // A failed check deletes the file before rejecting it, so the file
                                // is not kept.
                                if (!UpdateManager.pacoteDoApkBate(appContext, apkFile, update)) {
                                    apkFile.delete();
                                    throw new MessageException("o APK não é a versão publicada (pacote, número ou assinatura)");
                                }
                                // The raw manifest text and the address it came from are saved
                                // only after the APK passes the check.
                                sharedPreferences.edit().putString("arquivo", new String(manifestBytes, StandardCharsets.UTF_8)).putString("arquivo_de", estado).apply();
                                // Passing the checked file to deleteDownloads keeps that file; the
                                // null calls in the other branches keep none.
                                UpdateManager.deleteDownloads(appContext, apkFile);
                                AppUtil.logInfo("atualização: a " + update.versionName + " está baixada e conferida (" + (update.size / 1024L) + " KB)");
                            } else {
                                AppUtil.logInfo("atualização: em dia (no ar a " + update.versionName + ", canal " + update.channel + ")");
                                message = "Você já tem a versão mais nova (" + UpdateManager.installedVersionName(appContext) + ").";
                                UpdateManager.deleteDownloads(appContext, null);
                                update = null;
                            }
                        } else {
                            AppUtil.logInfo("atualização: em dia (no ar a " + update.versionName + ", canal " + update.channel + ")");
                            message = "Você já tem a versão mais nova (" + UpdateManager.installedVersionName(appContext) + ").";
                            UpdateManager.deleteDownloads(appContext, null);
                            update = null;
                        }
                    } catch (MessageException e) {
                        // Every failure branch sets update to null, so postResult gets only a user
                        // message.
                        AppUtil.logInfo("atualização: recusada (" + e.getMessage() + ")");
                        message = "O arquivo da atualização não confere. Nada foi instalado.";
                        update = null;
                    } catch (NotEnoughSpaceException e2) {
                        AppUtil.logInfo("atualização: sem espaço para baixar");
                        message = "Falta espaço nesta TV para baixar a versão nova.";
                        update = null;
                    } catch (IOException | RuntimeException e3) {
                        AppUtil.logInfo("atualização: não deu para procurar agora (" + e3.getClass().getSimpleName() + ")");
                        // backdate the last check so the next attempt comes sooner
                        sharedPreferences.edit().putLong("ultima", System.currentTimeMillis() - 780000L).apply();
                        message = "Não consegui procurar agora (internet ou o site fora). O app tenta de novo sozinho.";
                        update = null;
                    }
                } catch (Throwable th) {
                    checkState.resetFlag();
                    throw th;
                }
                checkState.resetFlag();
                // Exactly one of update and message is non-null here: update on a checked tester
                // download, message in every other case.
                UpdateManager.postResult((ActivityRef) payload, update, message);
                return;
            }
            case 1: {
                CatalogManager this$0 = (CatalogManager) detailRequestKeys;
                Map aTrocar = (Map) whenConfigured;
                boolean limparFaixa = whenAvailable;
                List novas = (List) extra;
                Set bloqueados = (Set) payload;
                LiveSources cache = this$0.memoryCache();
                boolean mexeu = false;
                // With no renames to apply, the cache lock is never taken.
                if (!aTrocar.isEmpty()) {
                    synchronized (cache) {
                        LinkedHashMap remontado = new LinkedHashMap();
                        boolean trocouAlgo = false;
                        for (Map.Entry par : (Set<Map.Entry>) ((LinkedHashMap) cache.choiceKeys).entrySet()) {
                            String chaveNova = (String) (aTrocar.containsKey(par.getKey()) ? aTrocar.get(par.getKey()) : par.getKey());
                            if (!chaveNova.equals(par.getKey())) trocouAlgo = true;
                            // An entry already under the target key wins. For {a:"hd", b:"4k"} and
                            // a→b, b:"hd" is put and then overwritten by b:"4k". For {b:"4k",
                            // a:"hd"}, the renamed a is skipped.
                            if (!remontado.containsKey(chaveNova) || chaveNova.equals(par.getKey())) {
                                remontado.put(chaveNova, (String) par.getValue());
                            }
                        }
                        // The map is rebuilt in place, under the same lock, and only when some key
                        // changed, so other holders of choiceKeys see the new contents.
                        if (trocouAlgo) {
                            ((LinkedHashMap) cache.choiceKeys).clear();
                            ((LinkedHashMap) cache.choiceKeys).putAll(remontado);
                            mexeu = true;
                        }
                    }
                }
                if (mexeu) AppUtil.logInfo("ao vivo: escolhas de qualidade levadas para as chaves novas");
                if (limparFaixa) {
                    boolean limpou = cache.removeUnavailable4k(novas, bloqueados);
                    if (limpou) AppUtil.logInfo("ao vivo: escolha 4K de canal que só tinha 4K voltou à Automática");
                    // "regras_escolhas" is written after every cleanup, even one that removed
                    // nothing.
                    this$0.appContext.getSharedPreferences("nortavo_aovivo", 0).edit().putInt("regras_escolhas", 11).apply();
                    mexeu = mexeu || limpou;
                }
                // Removing the callback before posting it again means several changes within 5
                // seconds lead to one pendingLoad run.
                if (mexeu) {
                    Handler handler = this$0.mainHandler;
                    Runnable tarefa = this$0.pendingLoad;
                    handler.removeCallbacks(tarefa);
                    handler.postDelayed(tarefa, 5000L);
                }
                return;
            }
            default: {
                String endereco = (String) detailRequestKeys;
                boolean deSistema = whenAvailable;
                CatalogManager catalogManager = (CatalogManager) whenConfigured;
                ConcurrentHashMap cache = catalogManager.detailIndex;
                String chave = (String) payload;
                boolean encontrada = false;
                ProfileData dados = null;
                // When the check fails, encontrada stays false, nothing is cached, and a null
                // result is still posted.
                if (((Availability) extra).isAvailable()) {
                    try (InputStreamReader reader = catalogManager.openTmdbStream(TmdbApi.buildPath("/search/person", new String[] {"query", TmdbApi.normalizeTitle(endereco), "include_adult", "false"}))) {
                        dados = TmdbApi.findPersonByName(reader, endereco, deSistema);
                        encontrada = true;
                    } catch (IOException | RuntimeException ex) {
                        AppUtil.logInfo("tmdb: pessoa sem resposta (" + ex.getClass().getSimpleName() + ")");
                        // detailIndex records when the request failed for this key.
                        cache.put(chave, System.currentTimeMillis());
                    }
                }
                ProfileData dadosFinais = null;
                if (encontrada) {
                    // A finished search with no match becomes an empty ProfileData, so a no-match
                    // result is cached and is not confused with the null of a failure.
                    dadosFinais = dados != null ? dados : new ProfileData();
                }
                if (dadosFinais != null) {
                    catalogManager.cachedCategories.put(chave, dadosFinais);
                    // On success the result is cached and any failure time for this key is
                    // cleared.
                    cache.remove(chave);
                }
                // Code 19 is always posted to the main thread, carrying null when the search was
                // skipped or failed.
                catalogManager.mainHandler.post(new WorkTask(catalogManager, 19, chave, dadosFinais));
            }
        }
    }

}
