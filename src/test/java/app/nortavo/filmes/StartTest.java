package app.nortavo.filmes;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.junit.Test;
import unnamed.ActivationView;
import unnamed.CatalogManager;
import unnamed.CoverCache;
import unnamed.DeviceManager;
import unnamed.TvDisplayUtils;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start as a new user runs it: the launcher opens, the splash shows, then the hub or the activation screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    public static void pointAtStubs() throws Exception {
        // Native graphics and their java.nio class table load on the test thread first: an app image
        // thread that got there first would abort the JVM ("JniConstants: Class not found: java/nio/...").
        android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16));
        // Each test is a new process: the app's singletons from an earlier test go.
        endProcess();
        TvDisplayUtils.cachedTelevision = null;
        String base = Stubs.base();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("aparelho", 0).edit()
                .putString("api_endereco", base).putString("logos_endereco", base + "/logos/nomes.json")
                .putString("relogio_endereco", base + "/").putString("tmdb_endereco", base + "/3")
                .putString("pulos_endereco", base).putString("imagens_endereco", base + "/t/p/").commit();
        // The device is a TV (its Android UI mode says so, as the qualifiers do for the resources).
        shadowOf(app.getSystemService(android.app.UiModeManager.class))
                .setCurrentModeType(android.content.res.Configuration.UI_MODE_TYPE_TELEVISION);
        // The TV is online: the app's own grace window starts (the licence server always refuses).
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void launcherShowsSplashThenAScreen() throws Exception {
        pointAtStubs();
        ActivityController<InicioActivity> controller = Robolectric.buildActivity(InicioActivity.class).setup();
        InicioActivity activity = controller.get();
        Screens.shot(activity, "start-1");
        assertTrue("no splash", activity.splash != null && activity.splash.isShown());
        // A new user has no list yet: after the splash the entry form (activation overlay) asks for one.
        boolean shown = Screens.runUntil(8000, () -> activity.activeOverlay != null && activity.activeOverlay.isShown());
        Screens.shot(activity, "start-2");
        assertTrue("no screen after the splash", shown);
    }

    @Test
    public void theStartFetchesTheLogoMap() throws Exception {
        pointAtStubs();
        Robolectric.buildActivity(InicioActivity.class).setup();
        // A minute on, the channel logo names (logos_endereco) that the live list's logos are taken from.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1));
        // The map is stored on the worker just before the line is logged there.
        assertTrue("no logo map", Screens.runUntil(15000, () -> "globo-news".equals(DeviceManager.instance.logoStore.names.get("globo news"))
                && ComponentsTest.logged("logos: mapa novo do servidor")));
    }

    /**
     * Ends the app's process as the system does: the singletons' workers stop (what they queue later is
     * dropped, or refused by a single-thread executor) and their main-thread tasks go, then the singletons. A worker left running would go on
     * working through a later test and could build a singleton again on the earlier test's application
     * (its settings and files), which the later test's screens would then use.
     */
    static void endProcess() throws Exception {
        java.util.List<java.util.concurrent.ExecutorService> pools = new java.util.ArrayList<>();
        java.util.List<android.os.Handler> handlers = new java.util.ArrayList<>();
        replaced.addAll(java.util.Arrays.asList(CatalogManager.instance, DeviceManager.instance, CoverCache.instance));
        for (Object single : replaced) {
            for (java.lang.reflect.Field f : single == null ? new java.lang.reflect.Field[0] : single.getClass().getFields()) {
                Object v = f.get(single);
                if (v instanceof android.os.Handler) handlers.add((android.os.Handler) v);
                if (!(v instanceof java.util.concurrent.ExecutorService)) continue;
                if (v instanceof java.util.concurrent.ThreadPoolExecutor)
                    ((java.util.concurrent.ThreadPoolExecutor) v).setRejectedExecutionHandler(new java.util.concurrent.ThreadPoolExecutor.DiscardPolicy());
                ((java.util.concurrent.ExecutorService) v).shutdownNow();
                pools.add((java.util.concurrent.ExecutorService) v);
            }
        }
        for (java.util.concurrent.ExecutorService pool : pools) pool.awaitTermination(20, java.util.concurrent.TimeUnit.SECONDS);
        // Their main-thread tasks go once the workers have stopped: a worker still running posts its result there.
        for (android.os.Handler handler : handlers) handler.removeCallbacksAndMessages(null);
        replaced.clear();
        CatalogManager.instance = null;
        DeviceManager.instance = null;
        CoverCache.instance = null;
    }

    /** Singletons a restart inside a test left behind: their saves run on, and their workers end with the test's process. */
    static final java.util.List<Object> replaced = new java.util.ArrayList<>();

    /** The TV is switched off and on inside a test: the next start is a new process (new singletons). */
    static void restart() {
        replaced.add(CatalogManager.instance);
        replaced.add(DeviceManager.instance);
        CatalogManager.instance = null;
        DeviceManager.instance = null;
    }

    /** The screen startWithList started last, for closeStarted. */
    static ActivityController<InicioActivity> started;

    /**
     * Closes the screen startWithList started as the system closes it (pause, stop, destroy), so the
     * app lets go of its players and tasks: a test's app left running in the class's JVM goes on
     * playing and working through the later tests, and starves them on a slow machine.
     */
    static void closeStarted() {
        if (started != null && !started.get().isDestroyed()) started.pause().stop().destroy();
        started = null;
    }

    /** Adds a list as a user would (the entry form's "Meu servidor"); the splash gives way to the hub. */
    public static InicioActivity startWithList(String shot) throws Exception {
        return startWithList(shot, "ana", "1234");
    }

    public static InicioActivity startWithList(String shot, String user, String password) throws Exception {
        DiscoverTest.TvKeyStore.install();
        pointAtStubs();
        started = Robolectric.buildActivity(InicioActivity.class).setup();
        InicioActivity activity = started.get();
        assertTrue("no entry form", Screens.runUntil(8000, () -> activity.activeOverlay != null && activity.activeOverlay.isShown()));
        ActivationView form = activity.activeOverlay;
        form.dnsField.setText(Stubs.base());
        form.userField.setText(user);
        form.passwordField.setText(password);
        form.enterButton.performClick();
        if (shot != null) Screens.shot(activity, shot + "-form");
        boolean hub = Screens.runUntil(15000, () -> activity.activeOverlay == null && activity.splash == null
                && activity.contentPanel.isShown());
        if (shot != null) Screens.shot(activity, shot);
        assertTrue("no hub after adding a list", hub);
        return activity;
    }

    @Test
    public void withAListTheHubOpens() throws Exception {
        startWithList("start-3").finish();
        // The TV is switched off and on: a new process finds the saved list; the splash gives way to the hub and
        // the entry window does not ask for a list again (inside the grace window it may show only the validity,
        // which "Fechar" closes).
        restart();
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        Screens.shot(activity, "start-4");
        assertTrue("the entry form asks for a list again", !Screens.runUntil(3000, () -> activity.activeOverlay != null
                && !activity.activeOverlay.state.isPreview));
        if (activity.activeOverlay != null) activity.activeOverlay.codeButton.performClick();
        assertTrue("no hub after the splash", Screens.runUntil(15000, () -> activity.activeOverlay == null
                && activity.splash == null && activity.startupDone && activity.contentPanel.isShown()
                && activity.contentPanel.getHomeState() == 1));
        Screens.shot(activity, "start-5");
    }

    @Test
    public void aSavedCatalogueWithoutListsStillClosesTheSplash() throws Exception {
        InicioActivity first = startWithList(null);
        java.io.File files = first.getFilesDir();
        assertTrue("no saved catalogue", Screens.runUntil(15000, () -> new java.io.File(files, "catalogo.bin").isFile()));
        first.finish();
        // The lists are gone but the catalogue they made is still saved: the splash closes and the entry form asks for a list.
        new java.io.File(files, "listas.bin").delete();
        restart();
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertTrue("the splash stays", Screens.runUntil(15000, () -> activity.splash == null));
    }
}
