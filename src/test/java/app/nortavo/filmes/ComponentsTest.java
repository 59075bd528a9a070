package app.nortavo.filmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import unnamed.CatalogManager;
import unnamed.ChannelEntry2;
import unnamed.MediaType2;
import unnamed.MessageException;
import unnamed.UpdateInfo;
import unnamed.UpdateManager;
import unnamed.UpdateVerifier;

/** Self-update, boot preparation, warm-up, the showcase provider and the test broadcasts, each started as the system starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentsTest {
    final Application app = RuntimeEnvironment.getApplication();

    static boolean logged(String start) {
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("VistaplayFilmes")) if (l.msg.startsWith(start)) return true;
        return false;
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new user adds the stub panel's list through the entry form (StartTest's start); the catalogue and the live list load. */
    static InicioActivity startWithList() throws Exception {
        InicioActivity activity = StartTest.startWithList(null);
        assertTrue("no catalogue", Screens.runUntil(15000, () -> activity.repository.hasCatalog() && !activity.repository.aoVivoList.isEmpty()));
        return activity;
    }

    /** Each test is a new process, also those that start no screen (broadcasts, jobs). */
    @Before
    public void freshProcess() throws Exception {
        StartTest.endProcess();
    }

    @After
    public void stubData() {
        Stubs.data = "stubs/data";
    }

    static JobParameters jobParameters(int id) {
        return new JobParameters(null, null, id, new PersistableBundle(), null, null, 0, false, false, false, null, null, null);
    }

    /** Points the stub at a copy of its data (Stubs.data), which a test edits as the panel's owner would. */
    static Path panelCopy() throws Exception {
        Path dir = Files.createDirectories(Path.of("target", "painel-copia"));
        try (java.util.stream.Stream<Path> files = Files.list(Path.of("stubs", "data"))) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                Files.copy(f, dir.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Stubs.data = dir.toString();
        return dir;
    }

    /** The panel gets a new film. */
    static void addFilm(Path panel) throws Exception {
        Files.write(panel.resolve("filmes.tsv"), "207\tFilme Novo\t10\t2024\tmp4\t6.5\tA\u00e7\u00e3o\t\tUm filme que o painel acabou de ganhar.\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    @Test
    public void idleJobDownloadsTheListsAndTheCatalogueFollowsThePanel() throws Exception {
        Path panel = panelCopy();
        // A TV with a list, done with its start (the posters' lookups too); the panel gets a new film.
        CatalogManager m = startWithList().repository;
        assertTrue(Screens.runUntil(20000, () -> m.isIdle() && m.ordered.isEmpty() && !m.draining.get()));
        addFilm(panel);
        UpdateManager.prefs(app).edit().putString("endereco", Stubs.base() + "/atualizacao.txt").commit();
        // The system runs the idle job (the TV is idle): it refreshes the lists, and the catalogue has the new film.
        AtualizarJob job = Robolectric.buildService(AtualizarJob.class).create().get();
        assertTrue(job.onStartJob(jobParameters(AtualizarJob.JOB_ID)));
        assertTrue("the idle job downloaded nothing", Screens.runUntil(15000, () -> m.findTitle(MediaType2.FILME, "Filme Novo", 2024) != null));
    }

    @Test
    public void updateCheckIsRefusedByTheVerifierAndTheAppRunsOn() throws Exception {
        StartTest.pointAtStubs();
        // The test broadcast that points the update address at this machine.
        broadcast(new Intent().setClass(app, SimularReceiver.class).putExtra("atualizacaoEndereco", Stubs.base() + "/atualizacao.txt"));
        // A check an earlier opening started in this JVM ends first (one check at a time).
        Screens.runUntil(5000, () -> !((AtomicBoolean) UpdateManager.checkState.target).get());
        UpdateManager.checkForUpdate(app, true, null);
        assertTrue("no verdict", Screens.runUntil(8000, () -> logged("atualiza\u00e7\u00e3o: recusada")));
        assertTrue(logged("atualiza\u00e7\u00e3o: recusada (a assinatura n\u00e3o confere)"));
        // Nothing kept, nothing pending, and the next check may start.
        assertEquals("", UpdateManager.prefs(app).getString("arquivo", ""));
        assertNull(UpdateManager.getPendingUpdate(app));
        assertFalse(((AtomicBoolean) UpdateManager.checkState.target).get());
        assertFalse(new File(app.getFilesDir(), "atualizacao/NortaVo-2.apk").exists());
    }

    @Test
    public void verifierRefusesWhatIsNotSignedWithTheEmbeddedKey() {
        String json = "{\"codigo\":2,\"nome\":\"1.1.0\",\"apk\":\"a.apk\",\"tamanho\":10,\"sha256\":\"" + "ab".repeat(32) + "\",\"canal\":\"teste\"}";
        String[][] cases = {
                {"", "arquivo vazio"},
                {json, "sem a linha da assinatura"},
                {json + "\n***", "assinatura ileg\u00edvel"},
                {json + "\nAAAAAAAAAAAAAAAAAAAAAA==", "a assinatura n\u00e3o confere"},
        };
        for (String[] c : cases) {
            try {
                UpdateVerifier.parseSignedManifest("http://x.example/atualizacao.txt", c[0].getBytes(StandardCharsets.UTF_8));
                throw new AssertionError("accepted: " + c[1]);
            } catch (MessageException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
        assertNull(UpdateVerifier.decodeBase64("A"));
        assertFalse(UpdateVerifier.isHttpUrl("file:///sdcard/x.apk"));
    }

    @Test
    public void postponedUpdateCardHoldsItsChoice() throws Exception {
        StartTest.pointAtStubs();
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertTrue(Screens.runUntil(8000, () -> activity.activeOverlay != null && activity.activeOverlay.isShown()));
        UpdateInfo info = new UpdateInfo(2, "1.1.0", Stubs.base() + "/atualizacao/NortaVo-2.apk", "ab".repeat(32), 10, "Guia mais r\u00e1pido.", false, "teste", "");
        activity.showUpdateDialog(info, false);
        AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(card);
        assertTrue(card.isShowing());
        // It names the version installed (the manifest's, older than the stub's offered 1.1.0).
        assertTrue(shadowOf(card).getMessage().toString(), shadowOf(card).getMessage().toString().contains("Voc\u00ea est\u00e1 com a 1.0.0."));
        assertTrue(UpdateManager.installedVersionCode(app) < info.versionCode);
        card.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(card.isShowing());
        // "Depois" postpones this version for a day; nothing installs.
        SharedPreferences prefs = UpdateManager.prefs(app);
        assertEquals(2, prefs.getInt("adiada", 0));
        assertFalse(logged("atualiza\u00e7\u00e3o: instalando"));
        activity.showUpdateDialog(info, false);
        assertTrue("the card came back", ShadowAlertDialog.getLatestAlertDialog() == card);
        // A newer version is offered again.
        activity.showUpdateDialog(new UpdateInfo(3, "1.2.0", info.apkUrl, info.sha256, 10, "", false, "teste", ""), false);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != card && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void installResultBroadcastDoesWhatEachStatusSays() {
        Intent result = new Intent("app.nortavo.filmes.ATUALIZACAO_RESULTADO").setClass(app, AtualizacaoReceiver.class).putExtra("codigo", 2);
        SharedPreferences prefs = UpdateManager.prefs(app);
        // -1: the system's confirmation screen opens.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        broadcast(new Intent(result).putExtra("android.content.pm.extra.STATUS", -1).putExtra(Intent.EXTRA_INTENT, confirm));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // 0: installed, nothing recorded.
        broadcast(new Intent(result).putExtra("android.content.pm.extra.STATUS", 0));
        assertTrue(logged("atualiza\u00e7\u00e3o: instalada"));
        assertEquals(0, prefs.getInt("falhou", 0));
        // A failure is recorded with a toast; the user's own abort (3) gets no toast.
        prefs.edit().putLong("instalando_em", System.currentTimeMillis()).commit();
        broadcast(new Intent(result).putExtra("android.content.pm.extra.STATUS", 1).putExtra("android.content.pm.extra.STATUS_MESSAGE", "sem espa\u00e7o"));
        assertEquals(2, prefs.getInt("falhou", 0));
        assertFalse(prefs.contains("instalando_em"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(logged("atualiza\u00e7\u00e3o: n\u00e3o instalou (situa\u00e7\u00e3o 1: sem espa\u00e7o)"));
        broadcast(new Intent(result).putExtra("android.content.pm.extra.STATUS", 3).putExtra("codigo", 5));
        assertEquals(5, prefs.getInt("falhou", 0));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void packageReplacedClearsTheUpdateStateAndReopens() throws Exception {
        SharedPreferences prefs = UpdateManager.prefs(app);
        prefs.edit().putLong("instalando_em", System.currentTimeMillis() - 60_000).putInt("falhou", 2).putInt("adiada", 2)
                .putLong("adiada_em", 1).putString("arquivo", "x").putString("arquivo_de", "y").commit();
        File apk = new File(app.getFilesDir(), "atualizacao/NortaVo-2.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        for (String key : new String[] {"instalando_em", "falhou", "adiada", "adiada_em", "arquivo", "arquivo_de"})
            assertFalse(key, prefs.contains(key));
        assertFalse(apk.exists());
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(InicioActivity.class.getName(), reopened.getComponent().getClassName());
    }

    @Test
    public void bootSchedulesThePreparationJobWhichDownloadsTheLists() throws Exception {
        Path panel = panelCopy();
        // A TV with a list; the panel gets a new film while the TV is off.
        startWithList();
        StartTest.closeStarted();
        addFilm(panel);
        StartTest.endProcess();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(PrepararJob.JOB_ID);
        assertNotNull("job 4302 not scheduled", job);
        assertEquals(4302, job.getId());
        assertTrue(scheduler.getPendingJob(AtualizarJob.JOB_ID).isPeriodic());
        // The system runs the job: it downloads the lists, then finishes; the catalogue has the new film.
        PrepararJob service = Robolectric.buildService(PrepararJob.class).create().get();
        assertTrue(service.onStartJob(jobParameters(job.getId())));
        assertTrue("job not finished", Screens.runUntil(15000, () -> shadowOf(service).getIsJobFinished()));
        assertTrue(logged("ligou a TV: preparado em"));
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertTrue("the boot job downloaded nothing", CatalogManager.instance.findTitle(MediaType2.FILME, "Filme Novo", 2024) != null);
    }

    @Test
    public void bootPreparesNothingWithoutListsOrForABlockedDevice() throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        assertNull(scheduler.getPendingJob(PrepararJob.JOB_ID));
        assertNotNull(scheduler.getPendingJob(AtualizarJob.JOB_ID));
        assertTrue(new File(app.getFilesDir(), "listas.bin").createNewFile());
        app.getSharedPreferences("aparelho", 0).edit().putBoolean("bloqueado", true).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        assertNull(scheduler.getPendingJob(PrepararJob.JOB_ID));
        assertTrue(logged("ligou a TV: aparelho sem acesso"));
        // The job itself checks again and ends at once.
        PrepararJob service = Robolectric.buildService(PrepararJob.class).create().get();
        assertFalse(service.onStartJob(new JobParameters(null, null, 4302, new PersistableBundle(), null, null, 0, false, false, false, null, null, null)));
    }

    @Test
    public void warmUpBroadcastRunsItsTask() throws Exception {
        // A new process: no warm-up ran and no player is open.
        AquecerReceiver.warmingUp = false;
        unnamed.PlayerShutdown.activePlayerCount.set(0);
        broadcast(new Intent().setClass(app, AquecerReceiver.class));
        assertTrue("no warm-up", Screens.runUntil(8000, () -> logged("player: aquecido em")));
        assertTrue(AquecerReceiver.warmingUp);
    }

    @Test
    public void showcaseProviderGivesASectionsRowsUnlessBlocked() throws Exception {
        startWithList();
        Uri canais = VitrineProvider.contentUriFor("canais");
        int[] rows = {0};
        boolean filled = Screens.runUntil(15000, () -> {
            try (Cursor c = app.getContentResolver().query(canais, null, null, null, null)) {
                rows[0] = c.getCount();
                return rows[0] > 0;
            }
        });
        assertTrue("no showcase rows", filled);
        try (Cursor c = app.getContentResolver().query(canais, null, null, null, null)) {
            c.moveToFirst();
            assertFalse(c.getString(c.getColumnIndexOrThrow("titulo")).isEmpty());
            assertTrue(c.getString(c.getColumnIndexOrThrow("imagem")).startsWith("content://app.nortavo.filmes.vitrine/imagem/"));
        }
        // Only the sections the catalogue writes are served.
        for (String none : new String[] {"outra", "series", "continuar"})
            assertNull(none, app.getContentResolver().query(VitrineProvider.contentUriFor(none), null, null, null, null));
        // A device the backend blocked shows nothing to other apps.
        app.getSharedPreferences("aparelho", 0).edit().putBoolean("bloqueado", true).commit();
        try (Cursor c = app.getContentResolver().query(canais, null, null, null, null)) {
            assertEquals(0, c.getCount());
            assertEquals(6, c.getColumnCount());
        }
    }

    static int rows(Uri section) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(section, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void anExpiredDeviceIsRefusedByTheIdleJobAndTheShowcaseUntilAccessIsBack() throws Exception {
        InicioActivity activity = startWithList();
        Uri canais = VitrineProvider.contentUriFor("canais");
        assertTrue("no showcase rows", Screens.runUntil(15000, () -> rows(canais) > 0));
        UpdateManager.prefs(app).edit().putString("endereco", Stubs.base() + "/atualizacao.txt").commit();
        // The grace window ends (49 hours later the report is refused again): no lists at night, no rows for the launcher.
        AccountTest.lapse(activity);
        assertFalse(Robolectric.buildService(AtualizarJob.class).create().get().onStartJob(jobParameters(AtualizarJob.JOB_ID)));
        assertTrue(logged("atualiza\u00e7\u00e3o com a TV parada: aparelho sem acesso"));
        assertEquals(0, rows(canais));
        // Access comes back (the licence stub never renews: the window the app keeps is open again) with the next report.
        SharedPreferences prefs = app.getSharedPreferences("aparelho", 0);
        prefs.edit().putLong("primeira_abertura", prefs.getLong("primeira_abertura", 0) + 49 * 3_600_000L).commit();
        broadcast(new Intent().setClass(app, SimularReceiver.class).putExtra("avisarAgora", true));
        assertTrue("still refused", Screens.runUntil(30000, () -> rows(canais) > 0));
    }

    @Test
    public void testBroadcastsTakeTheNetworkAndAListDownAndLog() throws Exception {
        Intent simular = new Intent().setClass(app, SimularReceiver.class);
        // "semRede": a new TV counts as offline (the entry form says so) until the broadcast is undone.
        StartTest.pointAtStubs();
        broadcast(new Intent(simular).putExtra("semRede", true));
        InicioActivity a = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertTrue(Screens.runUntil(8000, () -> a.activeOverlay != null && a.activeOverlay.isShown()));
        assertEquals("Sem confirma\u00e7\u00e3o do servidor: confira a internet", a.activeOverlay.statusText.getText().toString());
        broadcast(new Intent(simular).putExtra("semRede", false));
        assertTrue("still offline", Screens.runUntil(5000, () -> a.activeOverlay.statusText.getText().toString()
                .equals("Sem resposta do servidor: liberado por enquanto")));
        a.finish();
        CatalogManager m = startWithList().repository;
        assertTrue(Screens.runUntil(10000, m::isIdle));
        ChannelEntry2 list = m.getLists().get(0);
        // "lista=1 fora": the list fails to download as an unreachable one does, and is reported.
        broadcast(new Intent(simular).putExtra("lista", 1));
        assertTrue("the list still downloads", Screens.runUntil(10000, () -> "n\u00e3o baixou (ConnectException)".equals(m.listStatus.get(list.key))));
        // The status is set on the download worker just before the line is logged there.
        assertTrue(Screens.runUntil(5000, () -> logged("lista \u201c" + list.name + "\u201d: n\u00e3o baixou")));
        // "fora=false" brings it back: within a minute the app's probe of down lists finds it answering and downloads it.
        broadcast(new Intent(simular).putExtra("lista", 1).putExtra("fora", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue("the list did not come back", Screens.runUntil(40000, () -> m.listStatus.get(list.key).startsWith("ok \u00b7 ")));
        assertTrue(logged("lista 1: voltou a responder (sonda)"));
        // "principalFora": where the list's address is chosen, its primary address (its only one here) is down.
        broadcast(new Intent(simular).putExtra("principalFora", 1));
        // The status is set on the worker just before the list is marked down there.
        assertTrue("the primary address still answers", Screens.runUntil(10000, () -> m.listStatus.get(list.key).startsWith("n\u00e3o respondeu")
                && m.blocked.contains(list.key)));
        // Brought back, the probe of down lists finds it answering.
        broadcast(new Intent(simular).putExtra("principalFora", 1).putExtra("fora", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue("the primary address did not come back", Screens.runUntil(20000, () -> !m.blocked.contains(list.key)));
        // "foraHa" and "filmeHa" log what they pretend.
        broadcast(new Intent(simular).putExtra("foraHa", 20 * 60_000L));
        assertTrue(logged("teste: a tela 'fechou' h\u00e1 20 min"));
        broadcast(new Intent(simular).putExtra("filmeHa", 5 * 60_000L));
        assertTrue(logged("teste: o app 'morreu' num filme visto na tela pela \u00faltima vez h\u00e1 5 min"));
    }

    @Test
    public void testBroadcastsChangeTheUpdateSettings() {
        SharedPreferences prefs = UpdateManager.prefs(app);
        Intent simular = new Intent().setClass(app, SimularReceiver.class);
        broadcast(new Intent(simular).putExtra("atualizacaoEndereco", "http://teste.example/a.txt"));
        assertEquals("http://teste.example/a.txt", prefs.getString("endereco", ""));
        broadcast(new Intent(simular).putExtra("atualizacaoEndereco", "file:///sdcard/a.txt"));
        assertEquals("http://teste.example/a.txt", prefs.getString("endereco", ""));
        broadcast(new Intent(simular).putExtra("atualizacaoEndereco", ""));
        assertFalse(prefs.contains("endereco"));
        prefs.edit().putLong("ultima", 5).putInt("adiada", 2).putLong("adiada_em", 5).putInt("falhou", 2).commit();
        broadcast(new Intent(simular).putExtra("esquecerAtualizacao", true));
        for (String key : new String[] {"ultima", "adiada", "adiada_em", "falhou"}) assertFalse(key, prefs.contains(key));
    }
}
