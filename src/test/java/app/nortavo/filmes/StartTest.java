package app.nortavo.filmes;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.junit.Test;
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
        String base = Stubs.base();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("aparelho", 0).edit()
                .putString("api_endereco", base).putString("logos_endereco", base + "/logos/nomes.json")
                .putString("relogio_endereco", base + "/").putString("tmdb_endereco", base + "/3")
                .putString("pulos_endereco", base).commit();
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
        // A new user has no list yet: after the splash the entry form (activation overlay) asks for one.
        boolean shown = Screens.runUntil(8000, () -> activity.activeOverlay != null && activity.activeOverlay.isShown());
        Screens.shot(activity, "start-2");
        assertTrue("no screen after the splash", shown);
    }
}
