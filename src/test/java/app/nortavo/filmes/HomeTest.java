package app.nortavo.filmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import java.util.HashSet;
import java.io.File;
import java.io.FileOutputStream;
import android.view.KeyEvent;
import android.view.View;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.CatalogManager;
import unnamed.DeviceManager;
import unnamed.BadgedPosterView;
import unnamed.FilterState;
import unnamed.HomeView;
import unnamed.MainMenuView;
import unnamed.MediaSection;
import unnamed.MediaType2;
import unnamed.SearchPanelView;
import unnamed.SaveResult;

/** The home hub, the films and series rows, continue watching, notices and reminders, from the start with two lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    @Before
    public void freshProcess() {
        CatalogManager.instance = null;
        DeviceManager.instance = null;
    }

    /** The start with two panel lists, saved as the entry form saves them (CatalogManager.registerFromTv); returns at the ready hub. */
    static InicioActivity startWithLists() throws Exception {
        DiscoverTest.TvKeyStore.install();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StartTest.pointAtStubs();
        // Native graphics' JNI constants load on this thread first: loaded first on a cover worker they abort the JVM.
        File warm = File.createTempFile("warm", ".png");
        try (FileOutputStream out = new FileOutputStream(warm)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(warm.getPath());
        CatalogManager catalog = CatalogManager.getInstance(RuntimeEnvironment.getApplication());
        for (String[] list : new String[][] {{"Lista da Ana", "ana", "1234"}, {"Lista do Bruno", "bruno", "abcd"}}) {
            SaveResult saved = catalog.registerFromTv(list[0], Stubs.base(), list[1], list[2]);
            assertTrue(saved.message, saved.ok);
        }
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        boolean ok = Screens.runUntil(20000, () -> activity.splash == null && activity.contentPanel.isShown()
                && activity.contentPanel.getHomeState() == 1 && activity.contentPanel.getLoadState() == 1);
        System.out.println("DBG home=" + activity.contentPanel.getHomeState() + " load=" + activity.contentPanel.getLoadState() + " lists=" + activity.repository.getLists().size() + " titles=" + activity.repository.allTitles().size() + " live=" + activity.repository.aoVivoList.size() + " status=" + activity.repository.listStatus + " cats=" + activity.repository.categoryMap.keySet());
        Screens.shot(activity, "home-dbg");
        assertTrue("hub never ready", ok);
        return activity;
    }

    static void key(InicioActivity activity, int code) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Screens.runUntil(300, () -> false);
    }

    /** The hub's five cards: each opens its screen, and Back returns to the hub. */
    @Test
    public void hubCardsOpenTheirScreens() throws Exception {
        InicioActivity activity = startWithLists();
        Screens.shot(activity, "home-hub");
        MainMenuView hub = activity.contentPanel;
        View[] cards = {hub.liveRow, hub.moviesRow, hub.continueCard, hub.favoritesCard, hub.discoverCard};
        String[] names = {"live", "films", "continue", "games", "discover"};
        List<Supplier<View>> screens = Arrays.asList(() -> activity.catalogView, () -> activity.homeView,
                () -> activity.bannerView, () -> activity.dialogs, () -> activity.extraView);
        for (int i = 0; i < cards.length; i++) {
            cards[i].performClick();
            Supplier<View> screen = screens.get(i);
            boolean opened = Screens.runUntil(3000, () -> screen.get() != null && screen.get().isShown() && !hub.isShown());
            Screens.shot(activity, "home-card-" + names[i]);
            assertTrue("card " + names[i] + " did not open its screen", opened);
            key(activity, KeyEvent.KEYCODE_BACK);
            assertTrue("Back from " + names[i] + " did not return to the hub", Screens.runUntil(3000, hub::isShown));
        }
    }

    static boolean postersShown(HomeView home) {
        BadgedPosterView card = home.rowViews[0].cards[0];
        return card.item != null && card.poster.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) card.poster.getDrawable()).getBitmap() != null;
    }

    /** Films and series: the catalogue's Filmes and Séries tabs show genre rows with posters; a category opens filtered. */
    @Test
    public void filmsAndSeriesRowsAndCategories() throws Exception {
        InicioActivity activity = startWithLists();
        activity.contentPanel.moviesRow.performClick();
        HomeView home = activity.homeView;
        assertTrue(Screens.runUntil(3000, home::isShown));
        MediaType2[] types = {MediaType2.FILME, MediaType2.SERIE};
        for (int tab = 1; tab <= 2; tab++) {
            home.tabViews[tab].performClick();
            assertTrue("no posters on tab " + tab, Screens.runUntil(8000, () -> postersShown(home)));
            Screens.shot(activity, tab == 1 ? "home-films" : "home-series");
            assertTrue(home.rows.size() >= 2);
            for (MediaSection row : (List<MediaSection>) home.rows)
                for (FilterState title : (List<FilterState>) row.items)
                    assertEquals(row.title + ": " + title.name, types[tab - 1], title.type);
        }
        // The category menu (OK on the current tab) opens a row as the category panel, which lists only that genre's films.
        home.tabViews[1].performClick();
        Screens.runUntil(500, () -> false);
        home.tabViews[1].performClick();
        assertTrue("no category menu", home.categoryMenu != null);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        MediaSection chosen = (MediaSection) home.rows.get(home.menuIndex);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("no category panel", Screens.runUntil(3000, () -> activity.dialogHelper != null && activity.dialogHelper.isShown()));
        Screens.runUntil(1500, () -> false);
        Screens.shot(activity, "home-category");
        SearchPanelView panel = activity.dialogHelper;
        assertEquals(new HashSet<>(chosen.items), new HashSet<>(panel.visibleItems));
        assertTrue(panel.visibleItems.size() < activity.repository.movieCount);
    }
}
