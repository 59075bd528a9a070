package app.nortavo.filmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.os.Looper;
import java.time.Duration;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.shadows.ShadowAlertDialog;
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
import unnamed.BadgedPosterView;
import unnamed.DownloadProgress;
import unnamed.ProgressStore;
import unnamed.CategoryFilter;
import unnamed.NoticeCache;
import unnamed.ContentRowView;
import unnamed.ContinueWatchingRow;
import unnamed.PosterCard;
import unnamed.FilterState;
import unnamed.HomeView;
import unnamed.MainMenuView;
import unnamed.MediaSection;
import unnamed.MediaType2;
import unnamed.PosterCard2;
import unnamed.SearchPanelView;
import unnamed.SaveResult;

/** The home hub, the films and series rows, continue watching, notices and reminders, from the start with two lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    @Before
    public void freshProcess() throws Exception {
        StartTest.endProcess();
    }

    /** The start with two panel lists, saved as the entry form saves them (CatalogManager.registerFromTv); returns at the ready hub. */
    static InicioActivity startWithLists() throws Exception {
        return startWithLists("/3");
    }

    /** The same with the metadata API at the stub's address plus this path. */
    static InicioActivity startWithLists(String metadata) throws Exception {
        DiscoverTest.TvKeyStore.install();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StartTest.pointAtStubs();
        RuntimeEnvironment.getApplication().getSharedPreferences("aparelho", 0).edit().putString("tmdb_endereco", Stubs.base() + metadata).commit();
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
        return launch();
    }

    static ActivityController<InicioActivity> controller;

    /** The launcher (again, as a new process: the singletons are dropped); returns at the ready hub. */
    static InicioActivity startAgain() throws Exception {
        StartTest.restart();
        return launch();
    }

    static InicioActivity launch() throws Exception {
        controller = Robolectric.buildActivity(InicioActivity.class).setup();
        InicioActivity activity = controller.get();
        boolean ok = Screens.runUntil(20000, () -> activity.splash == null && activity.contentPanel.isShown()
                && activity.contentPanel.getHomeState() == 1 && activity.contentPanel.getLoadState() == 1);
        assertTrue("hub never ready", ok);
        // Inside the grace window the app shows its entry window once ("Código da TV", Fechar): the user closes it. It
        // follows the answer to the start's situation request (the licence stand-in refuses), which comes first.
        Screens.runUntil(20000, () -> unnamed.DeviceManager.instance != null && unnamed.DeviceManager.instance.siteClockAsked);
        if (Screens.runUntil(6000, () -> activity.activeOverlay != null && activity.activeOverlay.isShown())) {
            activity.activeOverlay.codeButton.performClick();
            assertTrue(Screens.runUntil(2000, () -> activity.activeOverlay == null || !activity.activeOverlay.isShown()));
        }
        return activity;
    }

    /** A remote key press (down and up, stamped now as the system stamps them). */
    static void key(Activity activity, int code) throws Exception {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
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
            // Back (a second one from a row: the first goes up to the tabs) returns to the hub.
            for (int k = 0; k < 2 && !hub.isShown(); k++) key(activity, KeyEvent.KEYCODE_BACK);
            assertTrue("Back from " + names[i] + " did not return to the hub", Screens.runUntil(3000, hub::isShown));
        }
    }

    /** The hub's live card when the only list's channels are down (the app's test broadcast "lista=1" takes the list down). */
    @Test
    public void liveCardSaysTheChannelsAreDownWhenTheOnlyListIs() throws Exception {
        InicioActivity activity = StartTest.startWithList(null);
        MainMenuView hub = activity.contentPanel;
        assertTrue(Screens.runUntil(15000, () -> hub.getLoadState() == 1 && activity.repository.isIdle()));
        activity.sendBroadcast(new Intent().setClass(activity, SimularReceiver.class).putExtra("lista", 1));
        boolean down = Screens.runUntil(15000, () -> hub.liveRow.subtitleView.getText().toString()
                .equals("Canais fora do ar agora. Tente mais tarde."));
        Screens.shot(activity, "home-live-down");
        assertTrue("live card reads " + hub.liveRow.subtitleView.getText(), down);
    }

    /** The start's poster pass saves the posters it finds and has the catalogue rebuilt with them, downloading no list. */
    @Test
    public void posterPassRebuildsTheCatalogueWithoutADownload() throws Exception {
        InicioActivity activity = startWithLists();
        CatalogManager m = activity.repository;
        int built = m.catalogGeneration;
        assertTrue(Screens.runUntil(20000, m::isIdle));
        int downloads = m.attemptCount.get();
        assertTrue("no rebuild after the poster pass", Screens.runUntil(40000, () -> m.catalogGeneration > built
                && m.ordered.isEmpty() && !m.draining.get() && m.isIdle()));
        assertEquals("the poster pass downloaded the lists", downloads, m.attemptCount.get());
    }

    /** The games card as the hub's channel check last chose it shows from the next start's first frame. */
    @Test
    public void theGamesCardHoldsFromTheFirstFrame() throws Exception {
        InicioActivity activity = startWithLists();
        assertTrue("no games card", Screens.runUntil(5000, () -> activity.contentPanel.gamesShown));
        controller.pause().stop().destroy();
        StartTest.restart();
        controller = Robolectric.buildActivity(InicioActivity.class).create();
        assertTrue("the hub's first frame shows Favoritos", controller.get().contentPanel.gamesShown);
        controller.start().resume().visible();
        Screens.shot(controller.get(), "home-games-again");
    }

    static boolean postersShown(HomeView home) {
        BadgedPosterView card = home.rowViews[0].cards[0];
        return card.item != null && card.poster.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) card.poster.getDrawable()).getBitmap() != null;
    }

    /** Without the metadata API (its address serves nothing), Início leads with the lists' own most-watched group, ranked. */
    @Test
    public void withoutTheMetadataApiInicioLeadsWithTheListsTop10() throws Exception {
        // The panel also files three of its films under "Mais Assistidos", as lists do.
        Stubs.data = DiscoverTest.dataWith("dados-top", "categorias.tsv", "vod\t15\tMais Assistidos", "filmes.tsv",
                "221\tCorrida Mortal\t15\t2019\tmp4\t7.1\tAção, Suspense\t1001\tUm piloto aposentado volta às pistas para salvar o irmão.",
                "222\tFérias Trocadas\t15\t2020\tmp4\t6.2\tComédia\t1003\tDuas famílias alugam a mesma casa de praia por engano.",
                "223\tA Casa do Lago\t15\t2018\tmp4\t7.9\tDrama, Romance\t1004\tDois desconhecidos trocam cartas através do tempo.");
        InicioActivity activity;
        try {
            activity = startWithLists("/sem-metadados");
        } finally {
            Stubs.data = "stubs/data";
        }
        activity.contentPanel.moviesRow.performClick();
        HomeView home = activity.homeView;
        home.tabViews[0].performClick();
        boolean top = Screens.runUntil(10000, () -> !home.rows.isEmpty()
                && ((MediaSection) home.rows.get(0)).title.equals("Top 10 nas suas listas") && postersShown(home)
                && "1".contentEquals(home.rowViews[0].cards[0].subtitleView.getText()));
        assertTrue("Início does not lead with the Top 10: " + home.rows, top);
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            BadgedPosterView card = home.rowViews[0].cards[i];
            names.add(card.item.name);
            assertEquals(String.valueOf(i + 1), card.subtitleView.getText().toString());
            assertTrue(card.subtitleView.isShown());
        }
        assertEquals(new HashSet<>(Arrays.asList("Corrida Mortal", "Férias Trocadas", "A Casa do Lago")), names);
        assertEquals(3, ((MediaSection) home.rows.get(0)).items.size());
        Screens.runUntil(500, () -> false);
        Screens.shot(activity, "home-top10");
    }

    /** After the lists download, a film released 20 days ago and series of this year are releases (Início shows rows of three or more); a 2015 film is not. */
    @Test
    public void thisYearsTitlesFillTheReleaseRows() throws Exception {
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.ofHours(-3));
        Stubs.data = DiscoverTest.dataWith("dados-lancamentos", "filmes.tsv",
                "213\tTempestade no Litoral\t10\t" + today.minusDays(20).getYear() + "\tmp4\t6.5\tAção\t1007\tUma tempestade.",
                "210\tO Último Pistoleiro\t10\t2015\tmp4\t6.4\tFaroeste, Drama\t\tUm pistoleiro volta à cidade onde nasceu.",
                "series.tsv", "303\tFaróis do Sul (" + today.getYear() + ")\t20\t" + today.getYear() + "\t7.8\tDrama\t\tUm faroleiro guarda o último farol da costa.",
                "304\tIlha Norte (" + today.getYear() + ")\t20\t" + today.getYear() + "\t7.1\tDrama\t\tUma ilha isolada pelo inverno.",
                "305\tVale Escuro (" + today.getYear() + ")\t20\t" + today.getYear() + "\t6.9\tDrama\t\tUm vale onde ninguém dorme.");
        InicioActivity activity;
        try {
            activity = startWithLists();
        } finally {
            Stubs.data = "stubs/data";
        }
        activity.contentPanel.moviesRow.performClick();
        HomeView home = activity.homeView;
        // Filmes, Séries, Início: the row and the title that must be in it.
        String[][] wanted = {{"1", "Lançamentos", "Tempestade no Litoral"}, {"2", "Lançamentos", "Faróis do Sul"}, {"0", "Séries novas", "Faróis do Sul"}};
        for (String[] w : wanted) {
            home.tabViews[Integer.parseInt(w[0])].performClick();
            java.util.List<String> names = new java.util.ArrayList<>();
            Screens.runUntil(10000, () -> {
                names.clear();
                for (Object row : home.rows)
                    if (((MediaSection) row).title.startsWith(w[1])) for (Object t : ((MediaSection) row).items) names.add(((FilterState) t).name);
                return names.contains(w[2]);
            });
            Screens.shot(activity, "home-releases-" + w[0]);
            assertTrue(w[1] + ": " + names, names.contains(w[2]) && !names.contains("O Último Pistoleiro"));
        }
    }

    /** Films and series: the catalogue's Filmes and Séries tabs show genre rows with posters; a category opens filtered. */
    @Test
    public void filmsAndSeriesRowsAndCategories() throws Exception {
        InicioActivity activity = startWithLists();
        activity.contentPanel.moviesRow.performClick();
        HomeView home = activity.homeView;
        assertTrue(Screens.runUntil(3000, home::isShown));
        // Início: the shelves the metadata API's trending and top lists name, as titles of the lists.
        home.tabViews[0].performClick();
        boolean shelves = Screens.runUntil(10000, () -> {
            for (Object row : home.rows) if (((MediaSection) row).title.equals("Em alta hoje")) return postersShown(home);
            return false;
        });
        Screens.shot(activity, "home-start-tab");
        assertTrue("no trending shelf", shelves);
        // The popular and top-rated shelves that Início builds its rows from (titles shown in an earlier row are left out
        // there) mix films and series of the lists.
        for (String shelf : new String[] {"Mais populares agora", "Mais bem avaliados"}) {
            List<FilterState> titles = activity.repository.getCategoryMap().get(shelf);
            assertTrue("no shelf " + shelf, titles != null && titles.size() >= 4 && activity.repository.allTitles().containsAll(titles));
        }
        MediaType2[] types = {MediaType2.FILME, MediaType2.SERIE};
        for (int tab = 1; tab <= 2; tab++) {
            home.tabViews[tab].performClick();
            boolean posters = Screens.runUntil(8000, () -> postersShown(home));
            Screens.shot(activity, tab == 1 ? "home-films" : "home-series");
            assertTrue("no posters on tab " + tab, posters);
            assertTrue(home.rows.size() >= 2);
            for (MediaSection row : (List<MediaSection>) home.rows)
                for (FilterState title : (List<FilterState>) row.items)
                    assertEquals(row.title + ": " + title.name, types[tab - 1], title.type);
        }
        // The shelves' posters arrive and the catalogue is rebuilt with them, which closes open menus: that settles first.
        for (int quiet = 0; quiet < 6; quiet++) {
            String before = home.stateKey;
            Screens.runUntil(1500, () -> false);
            if (before.equals(home.stateKey) && activity.repository.ordered.isEmpty() && !activity.repository.draining.get()) break;
        }
        DiscoverTest.settle(activity);
        // A poster chosen from a title's details is its cover, never its genres.
        for (Object url : home.posterCache.values()) assertTrue("chosen poster " + url, ((String) url).endsWith(".png"));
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

    static TextView findText(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), part);
            if (found != null) return found;
        }
        return null;
    }

    static ContinueWatchingRow openContinue(InicioActivity activity) throws Exception {
        activity.contentPanel.continueCard.performClick();
        assertTrue(Screens.runUntil(3000, () -> activity.bannerView != null && activity.bannerView.isShown()));
        return activity.bannerView;
    }

    /** The hub's "Continuar assistindo" card names "Noite no Museu Paulista" and shows its poster. */
    static void cardNamesTheFilm(InicioActivity activity) throws Exception {
        PosterCard2 card = activity.contentPanel.continueCard;
        boolean named = Screens.runUntil(8000, () -> card.subtitleView.getText().toString().replace('\n', ' ').equals("1 começado: Noite no Museu Paulista")
                && card.tagsRow.getChildCount() == 1 && ((ImageView) ((ViewGroup) card.tagsRow.getChildAt(0)).getChildAt(1)).getDrawable() != null);
        assertTrue("continue card reads " + card.subtitleView.getText(), named);
    }

    /**
     * Continue watching: a film played past 30 s and left is in the row with its progress and named on the hub's card (which
     * read "Nada começado ainda" before), after a restart too; clearing the history (Ajustes) empties it.
     */
    @Test
    public void playingPutsTheTitleInContinueWatching() throws Exception {
        new PlayerTest().setUp(); // the TV's decoders, as the player's tests give them
        InicioActivity activity = startWithLists();
        assertEquals("Nada começado ainda", activity.contentPanel.continueCard.subtitleView.getText().toString());
        activity.contentPanel.moviesRow.performClick();
        HomeView home = activity.homeView;
        home.tabViews[1].performClick();
        BadgedPosterView card = null;
        for (ContentRowView row : home.rowViews)
            for (BadgedPosterView c : row.cards) if (c.item != null && c.item.name.equals("Noite no Museu Paulista")) card = c;
        card.performClick();
        assertTrue("no title page", Screens.runUntil(5000, () -> activity.activeRequest != null && findText(activity.activeRequest, "Assistir") != null));
        findText(activity.activeRequest, "Assistir").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop();
        ActivityController<PlayerActivity> playerController = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = playerController.get();
        assertTrue("not playing", Screens.runUntil(15000, () -> player.player != null && player.playerReady && player.player.getCurrentPosition() > 500));
        // Right on the remote seeks ahead: past 30 s of the three-minute film, then Back leaves the player.
        for (int i = 0; i < 4 && player.player.getCurrentPosition() < 33000; i++) {
            long before = player.player.getCurrentPosition();
            key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
            Screens.runUntil(5000, () -> player.player.getCurrentPosition() > before + 5000);
        }
        Screens.shot(player, "home-playing");
        long position = player.player.getCurrentPosition();
        assertTrue("did not seek past 30 s: " + position, position > 30000);
        key(player, KeyEvent.KEYCODE_BACK);
        playerController.pause().stop().destroy();
        controller.restart().resume();
        for (int i = 0; i < 3 && !activity.contentPanel.isShown(); i++) key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue("no hub after the player", Screens.runUntil(3000, activity.contentPanel::isShown));
        cardNamesTheFilm(activity);
        // Saved for the next start, which shows it until its catalogue is indexed.
        assertTrue(activity.getSharedPreferences("continuar_imagens", 0).getString("resumo_entrada_capas", "").contains("Noite no Museu Paulista"));
        Screens.shot(activity, "home-continue-hub");
        ContinueWatchingRow row = openContinue(activity);
        Screens.shot(activity, "home-continue");
        assertEquals(1, row.items.size());
        assertEquals("Noite no Museu Paulista", row.items.get(0).mediaSource.name);
        long saved = row.items.get(0).dataSource.downloaded;
        assertTrue("progress " + saved, saved > 30000 && saved <= position + 1000);

        // The TV is switched off and on: the row is read back from progresso.json.
        controller.pause().stop().destroy();
        InicioActivity again = startAgain();
        cardNamesTheFilm(again);
        row = openContinue(again);
        Screens.shot(again, "home-continue-restart");
        assertEquals(1, row.items.size());
        assertEquals(saved, row.items.get(0).dataSource.downloaded);
        String title = row.items.get(0).dataSource.key;
        key(again, KeyEvent.KEYCODE_BACK);

        // In the settings, clearing the history (its confirmation, "Sim, limpar") empties it; the message's undo puts it back.
        again.contentPanel.settingsButton.performClick();
        assertTrue("no settings", Screens.runUntil(3000, () -> again.overlayFrame != null && again.overlayFrame.isShown()));
        again.showSettingsSection(4); // "Dados e histórico"
        Screens.runUntil(500, () -> false);
        View clear = findText(again.overlayFrame, "Limpar o histórico de assistidos");
        while (!clear.hasOnClickListeners()) clear = (View) clear.getParent();
        clear.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("history not cleared", Screens.runUntil(5000, () -> again.repository.getProgressStore().getById(title) == null
                && again.headerText.getText().toString().equals("Histórico limpo.")));
        Screens.shot(again, "home-history-cleared");
        // The message's "Desfazer" puts the history back.
        assertTrue("no undo", again.undoButton.isShown());
        again.undoButton.performClick();
        assertTrue("undo did not restore", Screens.runUntil(5000, () -> again.repository.getProgressStore().getById(title) != null));
        for (int i = 0; i < 3 && !again.contentPanel.isShown(); i++) key(again, KeyEvent.KEYCODE_BACK);
        assertEquals(1, openContinue(again).items.size());
    }

    /**
     * An episode watched to its end (the stub's 10 s clip) keeps its series in "Continuar assistindo" as "Série · próximo
     * episódio", on the hub's card and in the row, and OK there plays the next episode.
     */
    @Test
    public void aFinishedEpisodeKeepsItsSeriesToContinue() throws Exception {
        new PlayerTest().setUp();
        InicioActivity activity = startWithLists();
        DiscoverTest.page(activity, "Cidade Sombria", "O Começo");
        Screens.runUntil(1000, () -> false);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop();
        ActivityController<PlayerActivity> playerController = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = playerController.get();
        assertTrue("not playing", Screens.runUntil(15000, () -> player.player != null && player.playerReady && player.player.getCurrentPosition() > 1500));
        assertTrue(player.activePlayUrl.endsWith("/3011.mp4"));
        key(player, KeyEvent.KEYCODE_BACK);
        playerController.pause().stop().destroy();
        controller.restart().resume();
        for (int i = 0; i < 3 && !activity.contentPanel.isShown(); i++) key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue("hub card reads " + activity.contentPanel.continueCard.subtitleView.getText(),
                Screens.runUntil(8000, () -> activity.contentPanel.continueCard.subtitleView.getText().toString().contains("Cidade Sombria")));
        ContinueWatchingRow row = openContinue(activity);
        Screens.shot(activity, "home-continue-next-episode");
        assertEquals(1, row.items.size());
        assertEquals("Série  ·  próximo episódio", ((PosterCard) row.itemViews.get(0)).subtitle.getText().toString());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Screens.runUntil(100, () -> false);
            next = shadowOf(activity).getNextStartedActivity();
        }
        ActivityController<PlayerActivity> nextController = Robolectric.buildActivity(PlayerActivity.class, next).setup();
        PlayerActivity nextPlayer = nextController.get();
        assertTrue("next episode not playing", Screens.runUntil(15000, () -> String.valueOf(nextPlayer.activePlayUrl).endsWith("/3012.mp4")));
        nextController.pause().stop().destroy();
    }

    /** Notices and reminders: a programme reminder that comes due shows its banner; the bell opens the notices panel and Back closes it. */
    @Test
    public void dueReminderShowsAndTheBellListsNotices() throws Exception {
        InicioActivity activity = startWithLists();
        CatalogManager repository = activity.repository;
        CategoryFilter channel = (CategoryFilter) repository.aoVivoList.get(0);
        // Marked as the live screen marks a programme (OK on it): starting in 10 s.
        NoticeCache reminders = repository.getReminderCache();
        long now = repository.nowMillis() / 1000L;
        assertEquals(1, reminders.addOrRemove(channel.name, channel.title, "Jornal da Noite", now + 10, now, repository.createIndexView()));
        repository.saveReminders(reminders);
        // The reminder check runs every 20 s: the due reminder shows on top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue("no reminder banner", Screens.runUntil(3000, () -> activity.infoText != null && activity.infoText.isShown()));
        Screens.shot(activity, "home-reminder");
        assertTrue(activity.infoText.getText().toString().startsWith("🔔 Começou: Jornal da Noite — " + channel.title));
        assertTrue("a shown reminder leaves the queue", repository.getReminderCache().items.isEmpty());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue("Back did not dismiss the reminder", !activity.infoText.isShown());

        // A game reminder in an hour, as the games screen sets it (channel Premiere Clubes), is listed in the bell.
        long later = repository.nowMillis() / 1000L;
        assertEquals(1, repository.addEntry("", "Premiere Clubes", "Flamengo x Palmeiras", later + 3600, later, "bra.1-819-2029"));
        // A film marked in Discover ("avisar quando chegar") is in the lists: at the next catalogue change it arrives in
        // the bell, saved and read back.
        unnamed.ItemState wanted = new unnamed.ItemState();
        wanted.position = 9001;
        wanted.title = "A Casa do Lago";
        repository.getProbeCache().addRecord(wanted);
        repository.saveDiscoveredAlerts();
        repository.notifyChanged();
        assertTrue("no notice", Screens.runUntil(5000, () -> repository.getAlerts().countUnread() == 1));
        CatalogManager.instance = null;
        assertEquals(1, CatalogManager.getInstance(activity).getAlerts().countUnread());
        StartTest.replaced.add(CatalogManager.instance);
        CatalogManager.instance = repository;
        MainMenuView hub = activity.contentPanel;
        hub.notificationsButton.performClick();
        assertTrue("bell did not open", Screens.runUntil(3000, () -> hub.overlay != null && hub.overlay.isShown()));
        Screens.runUntil(500, () -> false);
        Screens.shot(activity, "home-bell");
        assertEquals(1, hub.overlay.notices.size());
        assertEquals(1, hub.overlay.games.size());
        assertEquals("opening the bell reads the notices", 0, activity.repository.getAlerts().countUnread());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue("Back did not close the notices", Screens.runUntil(3000, () -> hub.overlay == null));
        // The day's games move the kick-off to a few seconds from now: at kick-off the prompt offers the game.
        java.util.HashMap<String, Long> moved = new java.util.HashMap<>();
        moved.put("bra.1-819-2029", repository.nowMillis() / 1000L + 15);
        repository.updateTimestamps(moved);
        // The reminder check runs every 20 s. Animations off on this TV (the simulated clock would otherwise run the 45 s countdown bar to its end at once).
        android.provider.Settings.Global.putFloat(activity.getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        for (int second = 0; second < 25 && activity.overlayView == null; second++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("no game prompt", activity.overlayView != null && activity.overlayView.isShown());
        Screens.shot(activity, "home-game-reminder");
    }

    /** OK on a live reminder's banner plays the reminded channel full screen. */
    @Test
    public void okOnALiveRemindersBannerPlaysItsChannel() throws Exception {
        InicioActivity activity = startWithLists();
        CatalogManager repository = activity.repository;
        CategoryFilter channel = (CategoryFilter) repository.aoVivoList.get(0);
        // Marked as the live screen marks a programme, keyed by the channel's name: starting in 10 s.
        NoticeCache reminders = repository.getReminderCache();
        long now = repository.nowMillis() / 1000L;
        reminders.addOrRemove(channel.name, "Jornal da Noite", channel.title, now + 10, now, repository.createIndexView());
        repository.saveReminders(reminders);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue("no reminder banner", Screens.runUntil(3000, () -> activity.infoText != null && activity.infoText.isShown()));
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        boolean playing = Screens.runUntil(3000, () -> activity.catalogView != null && activity.catalogView.isShown()
                && activity.catalogView.fullscreen && activity.catalogView.currentChannel == channel);
        Screens.shot(activity, "home-reminder-ok");
        assertTrue("the reminded channel did not open full screen", playing);
    }

    /** ProgressStore's rules (progresso.json): what a save keeps, what survives the file, when a title counts as finished. */
    @Test
    public void progressStoreRules() {
        ProgressStore store = new ProgressStore();
        store.put2("FILME|a casa do lago|2018", "", "u", 45000, 600000, 1);
        // A short watch does not overwrite an advanced one; a longer one does.
        store.put2("FILME|a casa do lago|2018", "", "u", 12000, 600000, 2);
        assertEquals(45000, store.getById("FILME|a casa do lago|2018").downloaded);
        store.put2("FILME|a casa do lago|2018", "", "u", 90000, 600000, 3);
        assertEquals(90000, store.getById("FILME|a casa do lago|2018").downloaded);
        // An episode is kept under its title and by episode; negative figures are stored as 0.
        store.put2("SERIE|cidade sombria|0", "1:2", "v", -5, -1, 4);
        assertEquals(0, store.getById("SERIE|cidade sombria|0").total);
        // The file keeps both kinds; a damaged file starts clean.
        ProgressStore again = ProgressStore.fromJson(store.toJson());
        assertEquals(90000, again.getById("FILME|a casa do lago|2018").downloaded);
        assertEquals("1:2", again.getById("SERIE|cidade sombria|0").title);
        assertEquals(1, ((java.util.Map) again.secondary).size());
        assertEquals(store.toJson(), again.toJson());
        assertTrue(((java.util.Map) ProgressStore.fromJson("[{\"t\":\"x\",\"p\":\"muito\"}]").primary).isEmpty());
        // Finished: 95 % seen or at most 2 minutes left.
        DownloadProgress p = new DownloadProgress();
        p.total = 600000;
        p.downloaded = 479999;
        assertTrue(!p.finished());
        p.downloaded = 480000;
        assertTrue(p.finished());
        p.total = 10000000;
        p.downloaded = 9500000;
        assertTrue(p.finished());
        p.downloaded = 9000000;
        assertTrue(!p.finished());
    }
}
