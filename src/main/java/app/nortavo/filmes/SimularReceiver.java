/*
 * Acts on test commands that arrive as broadcast extras, checking them in a fixed order and
 * handling only the first extra that matches before returning, so each broadcast triggers one
 * command. Most commands set static test fields on CatalogManager, PlaylistUtils2, LiveTvView or
 * HomeView, write test keys to shared preferences, or queue numbered tasks on the CatalogManager
 * or DeviceManager executors and main handler. Preferences are written with commit before a task
 * is posted, so the stored values are already on disk when the task runs. If no recognized extra
 * is present, the "lista" number decides what happens: 0 starts an immediate refresh, and any
 * other value simulates that list going down.
 */
package app.nortavo.filmes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.CatalogManager;
import unnamed.CategoryFilter;
import unnamed.ChannelEntry2;
import unnamed.DelayedMessage;
import unnamed.DeviceManager;
import unnamed.FilterState;
import unnamed.GuideRefreshTask;
import unnamed.HomeView;
import unnamed.ItemState;
import unnamed.LiveTvView;
import unnamed.MediaType2;
import unnamed.NetworkTestToggleTask;
import unnamed.NotifyTask;
import unnamed.PlaylistUtils2;
import unnamed.ProgressStore;
import unnamed.AppUtil;
import unnamed.SimulateOutageTask;
import unnamed.Selection;
import unnamed.ServiceTask;
import unnamed.Strings;
import unnamed.SyncTask;
import unnamed.UiTask;
import unnamed.UpdateManager;
import unnamed.UpdateVerifier;

/**
 * Recebe comandos de teste por broadcast e simula, conforme os extras, cenários do app.
 */
public class SimularReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Read up front but used only by the fallback at the end; a missing extra gives 0, which
        // means "check now".
        int lista = intent.getIntExtra("lista", 0);

        if (intent.getBooleanExtra("medir", false)) {
            CatalogManager mc = CatalogManager.getInstance(context);
            mc.executor.execute(new SyncTask(mc, 18));
            return;
        }

        // Memória da junção fingida, em MB. Fora de 64..4096 volta a usar a de verdade.
        if (intent.hasExtra("memoriaMaxMb")) {
            int mb = intent.getIntExtra("memoriaMaxMb", 0);
            // Casting to long before shifting keeps large values in range: 4096 << 20 is 2^32 and
            // would overflow an int. For example, 512 becomes 536,870,912 bytes, while 32 or 5000
            // become 0, which means the real memory figure.
            CatalogManager.memoryLimitOverride = (mb >= 64 && mb <= 4096) ? (long) mb << 20 : 0;
            Strings.logAppended(new StringBuilder("teste: memória da junção "),
                    CatalogManager.memoryLimitOverride > 0
                            ? Strings.concatIntAndString(mb, " MB") : "a de verdade");
            return;
        }

        // Faz as próximas N (0 a 10) leituras dos canais ao vivo falharem.
        if (intent.hasExtra("falharAoVivo")) {
            // Clamped to 0..10, so 25 becomes 10 and -3 becomes 0; the counter is atomic because
            // the failures are used up elsewhere.
            int n = Math.max(0, Math.min(10, intent.getIntExtra("falharAoVivo", 0)));
            CatalogManager.forcedFailures.set(n);
            AppUtil.logInfo("teste: as próximas " + n + " leituras dos canais ao vivo falham");
            return;
        }

        if (intent.getBooleanExtra("gruposAoVivo", false)) {
            CatalogManager mc = CatalogManager.getInstance(context);
            mc.executor.execute(new UiTask(mc.aoVivoList, 21));
            return;
        }

        if (intent.getBooleanExtra("conferirLogos", false)) {
            CatalogManager mc = CatalogManager.getInstance(context);
            List<CategoryFilter> al = mc.aoVivoList;
            if (al == null || al.isEmpty()) {
                AppUtil.logInfo("logos-conferencia: sem canais ainda");
                return;
            }
            // Runs on its own named thread instead of a manager executor, and is handed the list
            // reference that was just checked as non-empty.
            new Thread(new DelayedMessage(24, mc, al), "conferir-logos").start();
            return;
        }

        // Agenda um jogo de teste no primeiro canal ao vivo; "jogoTesteEm" é quanto falta, em segundos.
        if (intent.hasExtra("jogoTesteEm")) {
            CatalogManager mc = CatalogManager.getInstance(context);
            int emSeg = intent.getIntExtra("jogoTesteEm", 60);
            // Holds the manager's monitor while reading the first channel and adding the entry, so
            // both steps see the same list.
            synchronized (mc) {
                List<CategoryFilter> al = mc.aoVivoList;
                CategoryFilter c = (al == null || al.isEmpty()) ? null : al.get(0);
                long agora = mc.nowMillis() / 1000;
                // The start time is at least 5 s ahead: emSeg 2 gives now + 5 s and emSeg 90 gives
                // now + 90 s. The log still prints the requested emSeg.
                long ini = agora + Math.max(5, emSeg);
                // With no live channel, empty name and title are passed. The last argument makes
                // each test entry key unique per second, for example "teste-" followed by the
                // current epoch seconds.
                int id = mc.addEntry(c == null ? "" : c.name, c == null ? "" : c.title,
                        "Time de Teste x Outro Teste", ini, agora, "teste-" + agora);
                AppUtil.logInfo("teste: jogo de teste agendado (" + id + ") para daqui a "
                        + emSeg + " s" + (c == null ? " sem canal" : ""));
            }
            return;
        }

        // Liga a sonda de desenho por 3 s.
        if (intent.getBooleanExtra("quemDesenha", false)) {
            PlaylistUtils2.counter = 0;
            // Resets the counter and keeps the probe active until 3000 ms past the current uptime.
            PlaylistUtils2.timestampCache = SystemClock.uptimeMillis() + 3000;
            AppUtil.logInfo("teste: sonda de desenho por 3 s");
            return;
        }

        // Finge o servidor fora por "segundos" (no máximo 30 min); false o traz de volta.
        if (intent.hasExtra("servidorFora")) {
            DeviceManager d = DeviceManager.getInstance(context);
            // true without "segundos" gives 1800 s; false gives 0, which brings the server back.
            int segundos = intent.getBooleanExtra("servidorFora", false) ? intent.getIntExtra("segundos", 1800) : 0;
            // Multiplying as long avoids int overflow. For example, 4000 s becomes 4,000,000 ms
            // and is capped at 1,800,000 ms, and negative input becomes 0.
            long duracao = Math.max(0L, Math.min(1800000L, segundos * 1000L));
            // The start is stored in elapsedRealtime, which restarts at boot, so the boot count is
            // saved alongside it. commit writes synchronously, so the ServiceTask posted below
            // reads the new values.
            d.prefs.edit().putLong("teste_fora_desde", SystemClock.elapsedRealtime()).putLong("teste_fora_ms", duracao)
                    .putLong("teste_fora_boot", DeviceManager.bootCount(d.context)).commit();
            Strings.logAppended(new StringBuilder("teste: servidor "), duracao == 0
                    ? "de volta" : Strings.appendLongAndString(
                    new StringBuilder("'fora' por "), duracao / 1000L, " s (no máximo 30 min)"));
            d.mainHandler.post(new ServiceTask(d, 7));
            return;
        }

        // Atrasa (positivo) ou adianta (negativo) o relógio da TV em horas; 0 volta ao de verdade.
        if (intent.hasExtra("relogioAtrasadoHoras")) {
            DeviceManager d = DeviceManager.getInstance(context);
            // Hours become ms with long arithmetic, so 3 becomes 10,800,000 ms. The clamp of
            // ±315,360,000,000 ms limits the shift to 87,600 h in either direction.
            long atraso = intent.getIntExtra("relogioAtrasadoHoras", 0) * 3600000L;
            long limitado = Math.max(-315360000000L, Math.min(315360000000L, atraso));
            d.prefs.edit().putLong("teste_atraso_ms", limitado).commit();
            StringBuilder builder = new StringBuilder("teste: relógio da TV ");
            StringBuilder sentido;
            if (limitado >= 0L) {
                sentido = new StringBuilder("'atrasado' ");
            } else {
                sentido = new StringBuilder("'adiantado' ");
                // The sign is dropped only for the log, after the signed value has been saved. For
                // example, -5 is logged as "'adiantado' 5 h".
                limitado = -limitado;
            }
            Strings.logAppendedTwo(builder, sentido.append(limitado / 3600000L).toString(), " h");
            d.mainHandler.post(new ServiceTask(d, 5));
            return;
        }

        if (intent.hasExtra("semRede")) {
            DeviceManager d = DeviceManager.getInstance(context);
            boolean semRede = intent.getBooleanExtra("semRede", false);
            // Saved before posting ServiceTask 5, the same task the clock command posts.
            d.prefs.edit().putBoolean("teste_sem_rede", semRede).commit();
            AppUtil.logInfo("teste: aparelho " + (semRede ? "'sem internet'" : "com a rede de verdade"));
            d.mainHandler.post(new ServiceTask(d, 5));
            return;
        }

        if (intent.getBooleanExtra("esquecerRegistro", false)) {
            DeviceManager d = DeviceManager.getInstance(context);
            d.ioExecutor.execute(new ServiceTask(d, 14));
            return;
        }

        if (intent.getBooleanExtra("janela", false)) {
            DeviceManager d = DeviceManager.getInstance(context);
            d.mainHandler.post(new ServiceTask(d, 15));
            return;
        }

        if (intent.getBooleanExtra("avisarAgora", false)) {
            DeviceManager.getInstance(context).refresh();
            return;
        }

        if (intent.getBooleanExtra("acesso", false)) {
            DeviceManager d = DeviceManager.getInstance(context);
            d.mainHandler.post(new ServiceTask(d, 0));
            return;
        }

        if (intent.hasExtra("obrigacaoTesteHoras")) {
            // Hour count with the gate switched on; the "obrigacaoTeste" branch below passes 0
            // hours and a caller-chosen flag instead.
            DeviceManager.getInstance(context).setFakeUpdateGate(
                    intent.getIntExtra("obrigacaoTesteHoras", 0), true);
            return;
        }

        if (intent.hasExtra("obrigacaoTeste")) {
            DeviceManager.getInstance(context).setFakeUpdateGate(0,
                    intent.getBooleanExtra("obrigacaoTeste", false));
            return;
        }

        // Esquece a fluidez medida para que a próxima abertura meça de novo.
        if (intent.getBooleanExtra("fluidezDeNovo", false)) {
            // Removes the stored measurement and version and also clears the in-memory cached
            // value.
            PlaylistUtils2.getPlayerPrefs(context).edit()
                    .remove("fluidez_ms").remove("fluidez_versao").commit();
            PlaylistUtils2.lightModeCache = null;
            AppUtil.logInfo("teste: fluidez medida esquecida (a próxima abertura mede de novo)");
            return;
        }

        if (intent.hasExtra("aquecer")) {
            // The field holds the inverse of the extra: aquecer=true stores false, and a missing
            // boolean value defaults to "on".
            PlaylistUtils2.cachedFlag = !intent.getBooleanExtra("aquecer", true);
            AppUtil.logInfo("teste: aquecer " + (PlaylistUtils2.cachedFlag ? "desligado" : "ligado"));
            return;
        }

        // Endereço de atualização de teste; vazio volta ao de fábrica.
        if (intent.hasExtra("atualizacaoEndereco")) {
            String ep = intent.getStringExtra("atualizacaoEndereco");
            // Null or empty removes the override. A non-empty value that fails the HTTP URL check
            // leaves the setting unchanged, although the log still says "de teste".
            if (ep == null || ep.isEmpty()) {
                UpdateManager.prefs(context).edit().remove("endereco").apply();
            } else if (UpdateVerifier.isHttpUrl(ep)) {
                UpdateManager.prefs(context).edit().putString("endereco", ep).apply();
            }
            AppUtil.logInfo("teste: endereço da atualização "
                    + (ep == null || ep.isEmpty() ? "de fábrica" : "de teste"));
            return;
        }

        // Esquece a última procura de atualização e o "Depois".
        if (intent.getBooleanExtra("esquecerAtualizacao", false)) {
            UpdateManager.prefs(context).edit().remove("ultima").remove("adiada").remove("adiada_em").remove("falhou").apply();
            AppUtil.logInfo("teste: a última procura de atualização e o \"Depois\" esquecidos");
            return;
        }

        // Faz o TMDB "não achar" um título: marca a falha e apaga o detalhe salvo dele.
        if (intent.hasExtra("semTmdb")) {
            CatalogManager mc = CatalogManager.getInstance(context);
            String sk = intent.getStringExtra("semTmdb");
            if (sk != null && !sk.isEmpty()) {
                // Records the failure time in memory and drops the cached detail, then deletes the
                // stored row.
                mc.tmdbFailures.put(sk, System.currentTimeMillis());
                mc.tmdbCache.remove(sk);
                try {
                    SQLiteOpenHelper helper = mc.database();
                    // The key prefix selects the media type, and its ordinal is matched against
                    // the "tipo" column of the "det" table.
                    MediaType2 tipo = sk.startsWith("SERIE|") ? MediaType2.SERIE : MediaType2.FILME;
                    helper.getWritableDatabase()
                            .delete("det", "lista=? AND tipo=? AND id=?",
                            new String[]{"tmdb", String.valueOf(tipo.ordinal()), sk});
                } catch (RuntimeException e) {
                    AppUtil.logInfo("teste: banco ilegível");
                }
                AppUtil.logInfo("teste: o TMDB \"não acha\" um título por 10 min");
            }
            return;
        }

        // Planta avisos de teste no sino (de 1 a 40), um por título fora de "Adultos".
        if (intent.hasExtra("sinoTeste")) {
            CatalogManager mc = CatalogManager.getInstance(context);
            int quantos = intent.getIntExtra("sinoTeste", 3);
            ArrayList<Selection> avisos = new ArrayList<>();
            int n = 0;
            for (List<FilterState> itens : mc.titleIndex.values()) {
                // The cap is clamped to 1..40, so 0 or a negative count still plants one notice
                // and 100 plants at most 40.
                if (avisos.size() >= Math.max(1, Math.min(quantos, 40))) {
                    break;
                }
                // Only the first item of each title group is considered; empty groups, titles
                // tagged "Adultos" and items with empty names are skipped.
                FilterState item = itens.isEmpty() ? null : itens.get(0);
                if (item != null && !item.sortedKeys.contains("Adultos") && !item.name.isEmpty()) {
                    // Aviso: id, série, título, capa e chave do título.
                    ItemState sel = new ItemState();
                    int proximo = n + 1;
                    // Gives each notice a distinct high position: the first gets 1,999,999,999,
                    // the second 1,999,999,998, and so on.
                    sel.position = 2000000000 - proximo;
                    sel.enabled = item.type == MediaType2.SERIE;
                    sel.title = item.name;
                    sel.group = item.sortKey;
                    sel.url = ProgressStore.cacheKey(item);
                    // Series get n + 1002 and other types get 0. Here n counts every notice added
                    // so far, so a series added third gets 1004.
                    avisos.add(new Selection(sel, sel.enabled ? n + 1002 : 0, -1));
                    n = proximo;
                }
            }
            // merge returns the total notice count, which is only logged. The bell is then saved
            // and refreshed.
            int total = mc.notifications().merge(avisos, System.currentTimeMillis());
            mc.saveBell();
            AppUtil.logInfo("sino de teste: " + total + " aviso(s) no sino");
            mc.updateBell();
            return;
        }

        if (intent.hasExtra("lembreteTeste")) {
            CatalogManager.getInstance(context).addReminder(intent.getStringExtra("lembreteTeste"));
            return;
        }

        // Ressincroniza o guia na hora.
        if (intent.getBooleanExtra("guiaDeNovo", false)) {
            CatalogManager mc = CatalogManager.getInstance(context);
            mc.downloadExecutor2.execute(new NotifyTask(mc, 0));
            // sendChanges is cleared after NotifyTask is queued. The listsRequested flag makes
            // sure only one GuideRefreshTask is queued while the flag stays set, and that task
            // gets a copy of the lists.
            mc.sendChanges.clear();
            if (!mc.listsRequested) {
                mc.listsRequested = true;
                ArrayList<ChannelEntry2> lists = new ArrayList<>(mc.getLists());
                mc.downloadExecutor2.execute(new GuideRefreshTask(mc, lists, 1));
            }
            return;
        }

        if (intent.hasExtra("planoB")) {
            boolean ligado = intent.getBooleanExtra("planoB", false);
            CatalogManager.getInstance(context).ready = ligado;
            AppUtil.logInfo("teste: plano B do player " + (ligado ? "ligado" : "desligado"));
            return;
        }

        if (intent.hasExtra("largo")) {
            boolean largo = intent.getBooleanExtra("largo", true);
            // Stores the inverse, so largo=true turns sharedFlag off; a missing boolean value
            // counts as "largo".
            HomeView.sharedFlag = !largo;
            AppUtil.logInfo("teste: cartão largo " + (HomeView.sharedFlag ? "desligado" : "ligado"));
            return;
        }

        // Apaga o aprendizado do player (fontes e servidor não confiável).
        if (intent.getBooleanExtra("esquecerPlayer", false)) {
            // Multi-process mode is used for this preferences file here and in the branches below,
            // the same file that holds "filme_visto_em" and the no-internet deadline.
            context.getSharedPreferences("player_ajustes", Context.MODE_MULTI_PROCESS)
                    .edit().remove("fontes").remove("rede_nao_confiar_ate").commit();
            AppUtil.logInfo("teste: aprendizado do player apagado");
            return;
        }

        // Roda a limpeza na hora; com "apertado", fingindo pouco espaço.
        if (intent.getBooleanExtra("limpar", false)) {
            // The same SyncTask type runs with code 6 for the low-space run and code 12 for the
            // normal cleanup.
            if (intent.getBooleanExtra("apertado", false)) {
                CatalogManager mc = CatalogManager.getInstance(context);
                AppUtil.logInfo("teste: limpeza fingindo pouco espaço");
                mc.refreshExecutor.execute(new SyncTask(mc, 6));
            } else {
                CatalogManager mc = CatalogManager.getInstance(context);
                mc.refreshExecutor.execute(new SyncTask(mc, 12));
            }
            return;
        }

        // Troca o vídeo de uma lista (99 = todas) por um endereço quebrado ou lento.
        if (intent.hasExtra("quebrar")) {
            String delayed = intent.getStringExtra("endereco");
            CatalogManager mc = CatalogManager.getInstance(context);
            int listaTeste = intent.getIntExtra("quebrar", 0);
            // "endereco" takes priority, and "lenta" is used only when it is missing.
            if (delayed == null) delayed = intent.getStringExtra("lenta");
            List<ChannelEntry2> entries = mc.getLists();
            // List numbers are 1-based: quebrar=2 with three lists picks the second list's key, 99
            // means every list, and anything else gives "", which leaves the video normal.
            mc.pilotCategory = (listaTeste == 99) ? "*todas*"
                    : (listaTeste >= 1 && listaTeste <= entries.size()) ? entries.get(listaTeste - 1).key : "";
            mc.pilotChannel = (delayed != null && delayed.startsWith("http://") && delayed.length() < 200)
                    ? delayed : "http://127.0.0.1:9/teste.ts";
            // The log label is derived from the stored fields: an empty category gives "normal",
            // the built-in address gives "quebrado", and any other address gives "lento".
            Strings.logAppended(new StringBuilder("teste: vídeo ")
                    .append((listaTeste == 99) ? "de todas as listas" : Strings.appendInt("da lista ", listaTeste)),
                    mc.pilotCategory.isEmpty() ? " normal"
                            : mc.pilotChannel.equals("http://127.0.0.1:9/teste.ts") ? " quebrado" : " lento");
            return;
        }

        if (intent.hasExtra("principalFora")) {
            CatalogManager mc = CatalogManager.getInstance(context);
            int e = intent.getIntExtra("principalFora", 0);
            boolean cheia = intent.getBooleanExtra("fora", true);
            // Same toggle task as the "lotada" branch below, but with mode 1 and the flag read
            // from "fora".
            mc.refreshExecutor.execute(new NetworkTestToggleTask(mc, e, cheia, 1));
            return;
        }

        if (intent.getBooleanExtra("enderecos", false)) {
            CatalogManager mc = CatalogManager.getInstance(context);
            mc.refreshExecutor.execute(new SyncTask(mc, 9));
            return;
        }

        // Registra que a tela "fechou" há "foraHa" ms.
        if (intent.hasExtra("foraHa")) {
            CatalogManager mc = CatalogManager.getInstance(context);
            long ha = intent.getLongExtra("foraHa", 0);
            // Negative input becomes 0. Both clocks are moved back by the same amount so they stay
            // consistent, and 600,000 is logged as 10 min.
            long saiuPorEstesHaTanto = Math.max(0, ha);
            long agora = System.currentTimeMillis() - saiuPorEstesHaTanto;
            long agoraElapsed = SystemClock.elapsedRealtime() - saiuPorEstesHaTanto;
            mc.budget.updateState(agora, agoraElapsed, false);
            Strings.logAppendedLong(new StringBuilder("teste: a tela 'fechou' há "),
                    saiuPorEstesHaTanto / 60000L, " min");
            return;
        }

        // Registra que o app "morreu" num filme visto na tela pela última vez há "filmeHa" ms.
        if (intent.hasExtra("filmeHa")) {
            CatalogManager mc = CatalogManager.getInstance(context);
            long haMinutos = intent.getLongExtra("filmeHa", 0);
            long haMin = Math.max(0, haMinutos);
            long agora = System.currentTimeMillis() - haMin;
            // Both clocks are moved back one extra minute, so the recorded state is 60,000 ms
            // older than the "filme_visto_em" time saved below. The log divides the value by
            // 60,000.
            long agoraElapsed = SystemClock.elapsedRealtime() - haMin - 60_000L;
            mc.budget.updateState(agora - 60_000L, agoraElapsed, true);
            mc.appContext.getSharedPreferences("player_ajustes", Context.MODE_MULTI_PROCESS)
                    .edit().putLong("filme_visto_em", agora).commit();
            Strings.logAppendedLong(new StringBuilder("teste: o app 'morreu' num filme visto na tela pela última vez há "),
                    haMin / 60000L, " min");
            return;
        }

        // A qualidade que está tocando "falha" dentro de 5 s.
        if (intent.getBooleanExtra("falharFonte", false)) {
            // The failure is due 5000 ms after the current uptime.
            LiveTvView.lastNetworkCheckMillis = SystemClock.uptimeMillis() + 5000;
            AppUtil.logInfo("teste: a qualidade que está tocando vai 'falhar'");
            return;
        }

        // Aparelho "sem internet" por até 600 s; o prazo também fica salvo para o outro processo.
        if (intent.hasExtra("semInternet")) {
            // Clamped to 0..600 s, and 0 clears both the in-memory deadline and the saved one.
            int s = Math.max(0, Math.min(600, intent.getIntExtra("semInternet", 0)));
            LiveTvView.lastNetworkFailMillis = s == 0 ? 0
                    : SystemClock.uptimeMillis() + s * 1000L;
            SharedPreferences prefs = context.getSharedPreferences("player_ajustes", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            if (s == 0) editor.remove("teste_sem_internet_ate");
            else editor.putLong("teste_sem_internet_ate", System.currentTimeMillis() + (long) s * 1000L);
            editor.commit();
            AppUtil.logInfo("teste: aparelho 'sem internet' por " + s + " s (ao vivo e player de filmes)");
            return;
        }

        if (intent.hasExtra("escolherFonte")) {
            String motivo = intent.getStringExtra("escolherFonte");
            // Values of 60 characters or more, or null, clear the override; the log still prints
            // the raw value.
            LiveTvView.testSourceOverride = (motivo != null && motivo.length() < 60) ? motivo : null;
            AppUtil.logInfo("teste: escolher a fonte '" + motivo + "'");
            return;
        }

        if (intent.hasExtra("lotada")) {
            CatalogManager mc = CatalogManager.getInstance(context);
            int e = intent.getIntExtra("lotada", 0);
            boolean cheia = intent.getBooleanExtra("cheia", true);
            // Mode 0 of the same toggle task used for "principalFora", with the flag read from
            // "cheia".
            mc.refreshExecutor.execute(new NetworkTestToggleTask(mc, e, cheia, 0));
            return;
        }
        // Sem "lista": confere agora; com ela, simula a lista fora do ar.
        if (lista == 0) {
            CatalogManager mc = CatalogManager.getInstance(context);
            AppUtil.logInfo("teste: conferir agora");
            mc.startRefresh(false);
            return;
        }
        CatalogManager mc = CatalogManager.getInstance(context);
        // "fora" defaults to true, simulating the outage, and "quieto" defaults to false.
        mc.refreshExecutor.execute(new SimulateOutageTask(mc, lista,
                intent.getBooleanExtra("fora", true), intent.getBooleanExtra("quieto", false)));
    }
}
