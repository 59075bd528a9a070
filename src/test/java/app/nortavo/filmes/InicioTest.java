package app.nortavo.filmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import java.net.URLEncoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import unnamed.CatalogManager;
import unnamed.CategoryFilter;
import unnamed.FilterState;
import unnamed.HomeView;
import unnamed.PinPadView;
import unnamed.ProgressStore;

/** The start's links and remote keys, and the settings with the adult PIN, from the hub with the stub panel's list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InicioTest {
    static InicioActivity hub() throws Exception {
        return hub("ana", "1234");
    }

    static InicioActivity hub(String user, String password) throws Exception {
        InicioActivity activity = StartTest.startWithList(null, user, password);
        assertTrue("catalogue never ready", Screens.runUntil(15000, () -> activity.contentPanel.getHomeState() == 1
                && activity.contentPanel.getLoadState() == 1));
        return activity;
    }

    /** A link as the system delivers it to the running launcher screen. */
    static void link(InicioActivity activity, String uri) throws Exception {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        Screens.runUntil(600, () -> false);
    }

    static void key(InicioActivity activity, int code) throws Exception {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        Screens.runUntil(500, () -> false);
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        InicioActivity activity = hub();
        link(activity, "telatvfilmes://buscar");
        Screens.shot(activity, "inicio-link-buscar");
        assertTrue("search not open", activity.homeView.isShown() && activity.homeView.tab == 4 && !activity.contentPanel.isShown());

        FilterState title = activity.repository.allTitles().get(0);
        String titleLink = "telatvfilmes://titulo/" + URLEncoder.encode(ProgressStore.cacheKey(title), "UTF-8");
        link(activity, titleLink);
        Screens.shot(activity, "inicio-link-titulo");
        assertTrue("title page not open", activity.activeRequest != null && activity.activeRequest.isShown());

        CategoryFilter channel = (CategoryFilter) activity.repository.aoVivoList.get(0);
        link(activity, "telatvfilmes://canal/" + URLEncoder.encode(channel.id, "UTF-8"));
        Screens.shot(activity, "inicio-link-canal");
        assertTrue("channel not open", activity.catalogView != null && activity.catalogView.isShown() && activity.activeRequest == null);

        String category = activity.repository.categoryMap.keySet().iterator().next();
        link(activity, "telatvfilmes://categoria/" + URLEncoder.encode(category, "UTF-8"));
        Screens.shot(activity, "inicio-link-categoria");
        assertTrue("category not open", activity.dialogHelper != null && activity.dialogHelper.isShown());

        // A link that launches the app in a new process opens its page once the saved catalogue is read.
        activity.finish();
        StartTest.restart();
        InicioActivity launched = Robolectric.buildActivity(InicioActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(titleLink))).setup().get();
        assertTrue("title page not open from the launch", Screens.runUntil(15000, () -> launched.activeRequest != null
                && launched.activeRequest.isShown()));
        Screens.shot(launched, "inicio-link-abertura");
    }

    /** The hub once the list's live channels are counted and the catalogue is idle. */
    static InicioActivity hubWithLiveCounted() throws Exception {
        InicioActivity activity = hub();
        unnamed.ChannelEntry2 list = (unnamed.ChannelEntry2) activity.repository.getLists().get(0);
        assertTrue(Screens.runUntil(20000, () -> activity.repository.prefs().getInt("aovivo_" + list.key, 0) > 0 && activity.repository.isIdle()));
        return activity;
    }

    /** The app closed, then started in a new process by a link. */
    static InicioActivity linkStart(String uri) throws Exception {
        StartTest.closeStarted();
        StartTest.restart();
        StartTest.started = Robolectric.buildActivity(InicioActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
        return StartTest.started.get();
    }

    /** With the list's live channels counted, a title link that starts the app in a new process opens that title's page. */
    @Test
    public void aTitleLinkStartsTheAppOnItsPage() throws Exception {
        InicioActivity activity = hubWithLiveCounted();
        String key = ProgressStore.cacheKey(activity.repository.allTitles().get(0));
        InicioActivity launched = linkStart("telatvfilmes://titulo/" + URLEncoder.encode(key, "UTF-8"));
        assertTrue("title page not open", Screens.runUntil(15000, () -> launched.activeRequest != null && launched.activeRequest.isShown()
                && ProgressStore.cacheKey(launched.activeRequest.item).equals(key)));
        Screens.shot(launched, "inicio-link-start");
        // Two days on, the grace window has passed (the licence stand-in refuses): the same link starts the app on the lock window.
        android.content.SharedPreferences prefs = unnamed.DeviceManager.instance.prefs;
        prefs.edit().putLong("primeira_abertura", prefs.getLong("primeira_abertura", 0) - 49 * 3_600_000L).commit();
        InicioActivity locked = linkStart("telatvfilmes://titulo/" + URLEncoder.encode(key, "UTF-8"));
        assertTrue("no lock window", Screens.runUntil(15000, () -> locked.activeOverlay != null && locked.activeOverlay.isShown()));
        Screens.shot(locked, "inicio-link-start-locked");
    }

    /** With the list's live channels counted, a category link and the search link that start the app keep their screens through the start's refreshes. */
    @Test
    public void aCategoryOrSearchLinkStartsTheAppOnItsScreen() throws Exception {
        InicioActivity activity = hubWithLiveCounted();
        String category = activity.repository.categoryMap.keySet().iterator().next();
        InicioActivity byCategory = linkStart("telatvfilmes://categoria/" + URLEncoder.encode(category, "UTF-8"));
        Screens.runUntil(8000, () -> false);
        Screens.shot(byCategory, "inicio-link-start-categoria");
        assertTrue("category page not kept", byCategory.splash == null && byCategory.dialogHelper != null
                && byCategory.dialogHelper.isShown() && !byCategory.contentPanel.isShown());
        InicioActivity bySearch = linkStart("telatvfilmes://buscar");
        Screens.runUntil(8000, () -> false);
        Screens.shot(bySearch, "inicio-link-start-buscar");
        assertTrue("search tab not kept", bySearch.splash == null && bySearch.homeView.isShown() && bySearch.homeView.tab == 4
                && !bySearch.contentPanel.isShown());
    }

    @Test
    public void remoteKeysMoveBetweenScreens() throws Exception {
        InicioActivity activity = hub();
        // Left reaches live TV (the first card), right "Filmes e séries" beside it, OK opens it.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Screens.shot(activity, "inicio-keys-1");
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Screens.shot(activity, "inicio-keys-2");
        assertTrue("films and series not open", activity.homeView.isShown() && !activity.contentPanel.isShown()
                && activity.catalogView == null);
        // The first back moves to the tab bar, the second leaves for the hub.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue("back left the tab bar out", activity.homeView.isShown() && activity.homeView.onTabRow);
        key(activity, KeyEvent.KEYCODE_BACK);
        Screens.shot(activity, "inicio-keys-3");
        assertTrue("back did not return to the hub", activity.contentPanel.isShown() && !activity.homeView.isShown());
    }

    @Test
    public void theStartScreenTheHubSavedOpensTheHubAgain() throws Exception {
        InicioActivity activity = hub();
        CatalogManager repository = activity.repository;
        assertTrue(Screens.runUntil(20000, repository::hasPendingWork));
        // The list's live channel count as the hub reads it ("aovivo_" + its key; the engine does not store it yet).
        unnamed.ChannelEntry2 list = (unnamed.ChannelEntry2) repository.getLists().get(0);
        repository.prefs().edit().putInt("aovivo_" + list.key, repository.aoVivoList.size()).commit();
        // The user leaves for another app and comes back: the resume saves the hub as the start screen.
        StartTest.started.pause().stop().restart().start().resume();
        Screens.runUntil(500, () -> false);
        assertEquals("INICIAL", repository.prefs().getString("entrada", null));
        // Later the app is opened again (a new process) and reads the saved screen.
        StartTest.closeStarted();
        StartTest.restart();
        StartTest.started = Robolectric.buildActivity(InicioActivity.class).setup();
        InicioActivity again = StartTest.started.get();
        if (Screens.runUntil(6000, () -> again.activeOverlay != null && again.activeOverlay.isShown())) again.activeOverlay.codeButton.performClick();
        assertTrue("no hub", Screens.runUntil(15000, () -> again.splash == null && again.activeOverlay == null
                && again.contentPanel.isShown() && again.contentPanel.getHomeState() == 1));
        StartTest.closeStarted();
    }

    /** Opens the settings from the hub's gear and shows a section through its sidebar button. */
    static void settings(InicioActivity activity, int section) throws Exception {
        activity.contentPanel.settingsButton.performClick();
        Screens.runUntil(500, () -> false);
        ((View) activity.buttons.get(section)).performClick();
        Screens.runUntil(500, () -> false);
        assertTrue("settings not open", activity.overlayFrame.isShown() && activity.focusIndex == section);
    }

    @Test
    public void aSettingHoldsAcrossARestart() throws Exception {
        InicioActivity activity = hub();
        settings(activity, 2);
        assertEquals("Ligado", activity.scoreValue.getText().toString());
        activity.gridLayout.getChildAt(2).performClick();
        Screens.runUntil(500, () -> false);
        Screens.shot(activity, "inicio-settings-1");
        assertEquals("Desligado", activity.scoreValue.getText().toString());
        activity.finish();
        InicioActivity again = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertTrue("no hub", Screens.runUntil(15000, () -> again.splash == null && again.activeOverlay == null
                && again.contentPanel.isShown()));
        settings(again, 2);
        Screens.shot(again, "inicio-settings-2");
        assertEquals("Desligado", again.scoreValue.getText().toString());
    }

    @Test
    public void adultPinRefusesAWrongOneAndTheFactoryOneUnlocks() throws Exception {
        // Carla's package has the Adultos category: in "Filmes e séries" its row stays locked until the PIN,
        // and a link to one of its titles opens no page (nor its "Assistir") before it.
        InicioActivity activity = hub("carla", "9876");
        FilterState adult = null;
        for (FilterState title : activity.repository.allTitles()) if (adult == null && title.sortedKeys.contains("Adultos")) adult = title;
        assertNotNull("no Adultos title", adult);
        String adultLink = "telatvfilmes://titulo/" + URLEncoder.encode(ProgressStore.cacheKey(adult), "UTF-8");
        link(activity, adultLink);
        Screens.shot(activity, "inicio-pin-link-1");
        assertTrue("the adult title opened without the PIN", activity.activeRequest == null);
        assertEquals("Este t\u00edtulo est\u00e1 na se\u00e7\u00e3o Adultos: abra pelo app, com a senha.", ShadowToast.getTextOfLatestToast());
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        HomeView home = activity.homeView;
        home.tabViews[1].performClick();
        Screens.runUntil(500, () -> false);
        for (int i = 0; i < 12 && !home.isLocked(); i++) key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue("no locked Adultos row", home.isLocked());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        PinPadView pad = home.pinPad;
        assertNotNull("no PIN pad", pad);
        for (int digit : new int[] {1, 2, 3, 4}) key(activity, KeyEvent.KEYCODE_0 + digit);
        Screens.shot(activity, "inicio-pin-1");
        assertEquals("Senha errada.", pad.messageText.getText().toString());
        assertTrue(home.isLocked());
        for (int i = 0; i < 4; i++) key(activity, KeyEvent.KEYCODE_0);
        Screens.shot(activity, "inicio-pin-2");
        assertTrue("the factory PIN did not unlock", home.adultsUnlocked && home.pinPad == null && !home.isLocked());
        // Once unlocked, the link opens the title's page.
        link(activity, adultLink);
        Screens.shot(activity, "inicio-pin-link-2");
        assertTrue("the adult title's page did not open after the PIN", activity.activeRequest != null
                && activity.activeRequest.isShown() && ProgressStore.cacheKey(activity.activeRequest.item).equals(ProgressStore.cacheKey(adult)));
    }
}
