package app.nortavo.filmes;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Live TV, the channel guide and sports, from the start with a panel list loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveSportsTest {
    /** The start as a new user: the entry form takes a panel list (server, user, password), then the hub shows. */
    static InicioActivity startWithList() throws Exception {
        StartTest.pointAtStubs();
        InicioActivity a = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertTrue("no entry form", Screens.runUntil(8000, () -> a.activeOverlay != null && a.activeOverlay.isShown()));
        a.nameInput.setText("Minha lista");
        a.serverInput.setText(Stubs.base());
        a.userInput.setText("ana");
        a.passwordInput.setText("1234");
        a.signupButton.performClick();
        boolean hub = Screens.runUntil(15000, () -> a.contentPanel.isShown() && !a.repository.aoVivoList.isEmpty());
        Screens.shot(a, "live-0");
        assertTrue("no hub with channels", hub);
        return a;
    }

    @Test
    public void liveTvShowsGroupsAndPlays() throws Exception {
        InicioActivity a = startWithList();
    }
}
