package app.nortavo.filmes;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ActivationView;

/** Discover, title pages, search and trailers, from the start with the stub panel's list and metadata API. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverTest {
    /** Starts the app as a new user and adds the stub panel's account through the entry form; returns at the hub. */
    static InicioActivity startWithList() throws Exception {
        StartTest.pointAtStubs();
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertTrue(Screens.runUntil(8000, () -> activity.activeOverlay != null && activity.activeOverlay.isShown()));
        ActivationView form = activity.activeOverlay;
        form.dnsField.setText(Stubs.base());
        form.userField.setText("ana");
        form.passwordField.setText("1234");
        form.enterButton.performClick();
        boolean hub = Screens.runUntil(15000, () -> activity.contentPanel != null && activity.contentPanel.isShown()
                && (activity.activeOverlay == null || !activity.activeOverlay.isShown()));
        Screens.shot(activity, "discover-hub");
        assertTrue("no hub after adding the list", hub);
        return activity;
    }

    @Test
    public void discoverShelvesFill() throws Exception {
        InicioActivity activity = startWithList();
    }
}
