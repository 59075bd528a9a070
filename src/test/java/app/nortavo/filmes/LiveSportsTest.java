package app.nortavo.filmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.media3.common.Player;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ChannelGuideView;
import unnamed.LiveTvView;
import unnamed.TimeSpan;

/** Live TV, the channel guide and sports, from the start with a panel list loaded (stub panel, user ana). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveSportsTest {
    @After
    public void closeApp() {
        StartTest.closeStarted();
    }

    /** The start with a panel list on a TV box whose decoders media3 finds (PlayerTest's set-up). */
    static InicioActivity start(String shot) throws Exception {
        new PlayerTest().setUp();
        // A TV with room to spare (the guide download wants 500 MB free).
        org.robolectric.shadows.ShadowStatFs.registerStats(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        // The native graphics runtime looks up its NIO classes once, on first use: do it here, so an
        // image worker the app interrupts is not the first (the lookup then fails and aborts the JVM).
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        return StartTest.startWithList(shot);
    }

    /** The start (as start does) on a copy of the stub's data with rows added (file, then its rows). */
    static InicioActivity startWith(String folder, String... more) throws Exception {
        Stubs.data = DiscoverTest.dataWith(folder, more);
        try {
            return start(null);
        } finally {
            Stubs.data = "stubs/data";
        }
    }

    /** The hub's live card: the live screen with its groups, pointing at the first channel of the first group. */
    static LiveTvView openLive(InicioActivity a) throws Exception {
        a.contentPanel.liveRow.performClick();
        assertTrue("no live screen", Screens.runUntil(3000, () -> a.catalogView != null && a.catalogView.isShown()));
        return a.catalogView;
    }

    static void key(InicioActivity a, int code) throws Exception {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Screens.runUntil(450, () -> false);
    }

    static boolean playing(LiveTvView tv, String title) throws Exception {
        return Screens.runUntil(8000, () -> tv.currentChannel != null && tv.currentChannel.title.equals(title)
                && tv.player != null && tv.player.getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void liveTvShowsGroupsAndPlaysInMiniAndFullScreen() throws Exception {
        InicioActivity a = start(null);
        LiveTvView tv = openLive(a);
        assertEquals("[Buscar canal, Notícias, Esportes, Filmes 24h]", tv.groupNames.toString());
        assertEquals("Notícias", tv.currentGroup());
        assertEquals(2, tv.currentChannels().size());
        // OK plays the pointed channel in the preview beside the list.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        boolean mini = playing(tv, "Globo News HD");
        Screens.shot(a, "live-1-mini");
        assertTrue("no preview playing", mini && !tv.fullscreen);
        // OK on the playing channel: full screen.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Screens.shot(a, "live-2-full");
        assertTrue("not full screen", tv.fullscreen && tv.player.getPlaybackState() == Player.STATE_READY);
    }

    /** "Formato do ao vivo" (Ajustes > Reprodução) set to m3u8: the next channel opened plays its panel address in that format. */
    @Test
    public void theLiveFormatChosenInAjustesOpensTheNextChannel() throws Exception {
        InicioActivity a = start(null);
        InicioTest.settings(a, 2);
        a.gridLayout.getChildAt(0).performClick();
        assertEquals("HLS (m3u8)", a.liveFormatValue.getText().toString());
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue("no hub", Screens.runUntil(3000, a.contentPanel::isShown));
        LiveTvView tv = openLive(a);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        boolean ok = playing(tv, "Globo News HD");
        Screens.shot(a, "live-format-m3u8");
        assertTrue("no channel playing", ok);
        String opened = tv.player.getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue("opened " + opened, opened.endsWith(".m3u8"));
        // The panel's live playlist is a live one: its first attempt plays, no failover.
        assertTrue("failed over", tv.player.isCurrentMediaItemLive() && !ComponentsTest.logged("ao vivo: fonte "));
    }

    /** A panel channel without a logo of its own shows the one the logo map names once the start's device jobs (a minute on) ran. */
    @Test
    public void aChannelWithoutItsOwnLogoShowsTheLogoMapsOne() throws Exception {
        InicioActivity a = startWith("dados-logos", "canais.tsv", "107\t7\tCanal Rural HD\t1\t\t\t\t\tnão");
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1));
        LiveTvView tv = openLive(a);
        java.util.List<unnamed.ChannelRow> rows = new java.util.ArrayList<>();
        boolean shown = Screens.runUntil(20000, () -> {
            rows.clear();
            channelRows(tv, rows);
            for (unnamed.ChannelRow row : rows)
                if (row.lastId.equals("Canal Rural HD")) return row.lastKey.endsWith("/logos/canal-rural.png") && row.logoView.getDrawable() != null;
            return false;
        });
        Screens.runUntil(500, () -> false);
        Screens.shot(a, "live-logo-map");
        assertTrue("no logo from the map: " + a.repository.findChannel("Canal Rural HD").excludedTerm, shown);
    }

    /** The Adultos group stays behind the PIN: channel down, a typed number and a reminder's channel play nothing before it. */
    @Test
    public void anAdultChannelPlaysOnlyAfterThePin() throws Exception {
        InicioActivity a = startWith("dados-adulto", "canais.tsv", "108\t8\tCanal Adulto\t1\t\t\t\t\t");
        LiveTvView tv = openLive(a);
        assertTrue("no Adultos group", tv.groupNames.contains("Adultos"));
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        while (!"Adultos".equals(tv.currentGroup())) key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertTrue("channel down played without the PIN", tv.overlayView != null && tv.currentChannel == null);
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue("Back did not close the PIN pad", tv.overlayView == null);
        key(a, KeyEvent.KEYCODE_1);
        Screens.runUntil(1500, () -> false);
        assertTrue("the number played without the PIN", tv.overlayView != null && tv.currentChannel == null);
        key(a, KeyEvent.KEYCODE_BACK);
        a.openPlaylist("Canal Adulto");
        Screens.runUntil(1500, () -> false);
        assertTrue("the reminder's channel played without the PIN", a.catalogView.currentChannel == null);
    }

    static void channelRows(View v, java.util.List<unnamed.ChannelRow> out) {
        if (v instanceof unnamed.ChannelRow) out.add((unnamed.ChannelRow) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) channelRows(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void typingANumberJumpsToThatChannel() throws Exception {
        InicioActivity a = start(null);
        LiveTvView tv = openLive(a);
        key(a, KeyEvent.KEYCODE_2);
        boolean ok = playing(tv, "CNN Brasil");
        Screens.shot(a, "live-3-number");
        assertTrue("number 2 did not play CNN Brasil", ok);
    }

    @Test
    public void aDeadSourceFailsOverToTheNextOne() throws Exception {
        InicioActivity a = start(null);
        // The panel lists SporTV HD twice; its first stream is off the air. A channel link opens it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a,
                new Intent(Intent.ACTION_VIEW, Uri.parse("telatvfilmes://canal/" + Uri.encode("SporTV HD"))));
        assertTrue("no live screen", Screens.runUntil(3000, () -> a.catalogView != null));
        LiveTvView tv = a.catalogView;
        boolean ok = playing(tv, "SporTV HD");
        Screens.shot(a, "live-4-failover");
        assertTrue("the second source did not play", ok && tv.sourceIndex == 1 && tv.failureCount == 1);
    }

    /** A channel whose every source is off the air queues a retry; leaving the live screen drops it, so no player comes back. */
    @Test
    public void leavingTheLiveScreenDropsTheQueuedRetry() throws Exception {
        InicioActivity a = startWith("dados-fora", "canais.tsv", "109\t9\tCanal Fora\t1\t\tnão");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a,
                new Intent(Intent.ACTION_VIEW, Uri.parse("telatvfilmes://canal/" + Uri.encode("Canal Fora"))));
        assertTrue("no live screen", Screens.runUntil(3000, () -> a.catalogView != null));
        LiveTvView tv = a.catalogView;
        assertTrue("no retry queued", Screens.runUntil(15000, () -> tv.retryAt >= 0));
        a.closeLiveTv();
        Screens.runUntil(8000, () -> false);
        assertTrue("the retry played after the live screen closed", tv.player == null && !ComponentsTest.logged("ao vivo: nova tentativa"));
    }

    /** SporTV HD's source chosen in the quality menu (Menu, down twice, OK: its second, working source) is still chosen after a restart. */
    @Test
    public void aChosenSourceHoldsAcrossARestart() throws Exception {
        InicioActivity a = start(null);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a,
                new Intent(Intent.ACTION_VIEW, Uri.parse("telatvfilmes://canal/" + Uri.encode("SporTV HD"))));
        assertTrue("no live screen", Screens.runUntil(3000, () -> a.catalogView != null));
        LiveTvView tv = a.catalogView;
        assertTrue("not playing", playing(tv, "SporTV HD"));
        if (!tv.fullscreen) key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        key(a, KeyEvent.KEYCODE_MENU);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        unnamed.ListEntry chosen = tv.currentSource();
        assertTrue("no source chosen", tv.sourceLocked && playing(tv, "SporTV HD"));
        Screens.runUntil(6000, () -> false);
        // The TV is switched off and on; the channel's link opens it on the chosen source at once.
        StartTest.closeStarted();
        StartTest.restart();
        StartTest.started = org.robolectric.Robolectric.buildActivity(InicioActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("telatvfilmes://canal/" + Uri.encode("SporTV HD")))).setup();
        InicioActivity again = StartTest.started.get();
        if (Screens.runUntil(6000, () -> again.activeOverlay != null && again.activeOverlay.isShown())) again.activeOverlay.codeButton.performClick();
        assertTrue("no live screen", Screens.runUntil(15000, () -> again.catalogView != null));
        boolean ok = playing(again.catalogView, "SporTV HD");
        Screens.shot(again, "live-chosen-source");
        assertTrue("the chosen source was forgotten", ok && again.catalogView.sourceIndex == 0 && again.catalogView.failureCount == 0
                && again.catalogView.currentSource().url.equals(chosen.url));
    }

    @Test
    public void anM3uChannelIsAskedForWithTheListsUserAgentAndReferrer() throws Exception {
        InicioActivity a = start(null);
        // Ajustes > Minhas listas > + Adicionar lista: another account's M3U link, whose Telecine Action names (#EXTVLCOPT)
        // the user agent and referrer its stream asks for; the panel's own copy, without them, is refused.
        assertTrue("no hub", Screens.runUntil(15000, () -> a.splash == null && a.startupDone && a.contentPanel.isShown()));
        InicioTest.settings(a, 1);
        CatalogTest.click(a, "+ Adicionar lista");
        a.nameInput.setText("Sala");
        a.serverInput.setText(Stubs.base() + "/lista.m3u?username=bruno&password=abcd");
        a.signupButton.performClick();
        assertTrue("the M3U list was not loaded", Screens.runUntil(15000, () -> a.repository.isIdle()
                && a.repository.findChannel("Telecine Action") != null && a.repository.findChannel("Telecine Action").items.size() == 2));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a,
                new Intent(Intent.ACTION_VIEW, Uri.parse("telatvfilmes://canal/" + Uri.encode("Telecine Action"))));
        assertTrue("no live screen", Screens.runUntil(3000, () -> a.catalogView != null));
        boolean ok = playing(a.catalogView, "Telecine Action");
        Screens.shot(a, "live-4b-m3u-headers");
        assertTrue("the M3U source did not play", ok);
    }

    @Test
    public void guideShowsNowAndNextFromTheXmltv() throws Exception {
        InicioActivity a = start(null);
        openLive(a);
        // The lists' XMLTV comes in the background after the channels load.
        unnamed.CategoryFilter channel = a.repository.findChannel("Globo News HD");
        Screens.runUntil(30000, () -> !a.repository.findPrograms(channel, 1).isEmpty());
        // The saved guide keeps each programme's summary (programas.tsv).
        TimeSpan first = (TimeSpan) a.repository.findPrograms(channel, 1).get(0);
        assertEquals(first.label, java.util.Map.of("Jornal das Dez", "Notícias do Brasil e do mundo.", "Em Pauta", "Debate com correspondentes.",
                "Conta Corrente", "Economia e mercado.").get(first.label), first.description);
        key(a, KeyEvent.KEYCODE_GUIDE);
        ChannelGuideView guide = a.guideView;
        assertTrue("no guide", guide != null);
        boolean filled = Screens.runUntil(30000, () -> {
            TimeSpan[] news = guide.programs.get("Globo News HD"), cnn = guide.programs.get("CNN Brasil");
            return news != null && news[0] != null && news[1] != null && cnn != null && cnn[0] != null && cnn[1] != null;
        });
        Screens.shot(a, "live-5-guide");
        assertTrue("no now and next", filled);
        // Now and next as the stub's XMLTV has them (programas.tsv), at the app's clock.
        for (String name : new String[] {"Globo News HD", "CNN Brasil"}) {
            TimeSpan[] p = guide.programs.get(name);
            assertTrue(name + ": " + p[0].label + " / " + p[1].label, p[0].start <= a.repository.nowMillis() / 1000 && p[1].start >= p[0].end
                    && java.util.List.of("Jornal das Dez", "Em Pauta", "Conta Corrente", "CNN Novo Dia", "Live CNN", "CNN Prime Time").containsAll(java.util.List.of(p[0].label, p[1].label)));
        }
        // A tap on Globo News HD marks the reminder of its next programme.
        guide.rows.getChildAt(1).performClick();
        Screens.runUntil(500, () -> false);
        Screens.shot(a, "live-6-guide-reminder");
        // The row shows the bell, as it reads the saved reminders back (NoticeCache).
        String next = ((android.widget.TextView) ((android.view.ViewGroup) guide.rows.getChildAt(1)).getChildAt(2)).getText().toString();
        boolean marked = next.startsWith("🔔") && next.contains(guide.programs.get("Globo News HD")[1].label);
        assertTrue("no reminder: " + next, marked);
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue("back did not close the guide", a.guideView == null);
    }

    /** While the start's poster lookups run, OK on a channel shows its now and next from the guide already saved. */
    @Test
    public void aChannelsNowAndNextShowWhileThePosterLookupsRun() throws Exception {
        InicioActivity a = start(null);
        unnamed.CatalogManager m = a.repository;
        assertTrue("no guide saved", Screens.runUntil(30000, () -> !m.findPrograms(m.findChannel("Globo News HD"), 1).isEmpty()));
        assertTrue("no poster lookups", Screens.runUntil(20000, m.draining::get));
        LiveTvView tv = openLive(a);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        boolean shown = Screens.runUntil(3000, () -> tv.infoNow.getText().toString().startsWith("Agora")
                && tv.infoNext.getText().toString().startsWith("Depois"));
        boolean during = m.draining.get();
        Screens.shot(a, "live-now-next-during-posters");
        assertTrue("now and next " + (shown ? "after" : "not before") + " the poster lookups", shown && during);
    }

    @Test
    public void remindersFromTheLiveListAndTheGuideNameTheProgrammeThenTheChannel() throws Exception {
        InicioActivity a = start(null);
        LiveTvView tv = openLive(a);
        Screens.runUntil(30000, () -> !a.repository.findPrograms(a.repository.findChannel("CNN Brasil"), 1).isEmpty()
                && !a.repository.findPrograms(a.repository.findChannel("Globo News HD"), 1).isEmpty());
        // Right from the groups to Globo News HD, right again: its coming programmes; OK marks the first.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("no programmes to remind", Screens.runUntil(15000, () -> tv.pendingReminder != null && !tv.reminders.isEmpty()));
        String news = ((TimeSpan) tv.reminders.get(0)).label;
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // The guide: a tap on CNN Brasil marks its next programme.
        key(a, KeyEvent.KEYCODE_GUIDE);
        ChannelGuideView guide = a.guideView;
        assertTrue("no guide", Screens.runUntil(30000, () -> guide.programs.get("CNN Brasil") != null && guide.programs.get("CNN Brasil")[1] != null));
        String cnn = guide.programs.get("CNN Brasil")[1].label;
        int row = 0;
        while (!guide.channels.get(row).name.equals("CNN Brasil")) row++;
        guide.rows.getChildAt(row).performClick();
        // Each is kept as the banner reads it at the programme's start ("🔔 Começou: <label> — <value>", as HomeTest
        // shows): the programme, then the channel.
        java.util.Set<String> kept = new java.util.HashSet<>();
        for (Object o : a.repository.getReminderCache().items) kept.add(((unnamed.PendingItem) o).label + " — " + ((unnamed.PendingItem) o).value);
        assertEquals(java.util.Set.of(news + " — Globo News HD", cnn + " — CNN Brasil"), kept);
    }

    @Test
    public void channelSearchFindsAChannelAndSaysWhenNoneMatches() throws Exception {
        InicioActivity a = start(null);
        LiveTvView tv = openLive(a);
        // Left to the groups, up to "Buscar canal", OK: the search panel with its key grid.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        unnamed.ChannelSearchView search = tv.searchView;
        assertTrue("no search panel", search != null);
        for (int code : new int[] {KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_Z}) key(a, code);
        Screens.shot(a, "live-7-search-none");
        assertEquals("Nenhum canal com “xyz”", search.statusText.getText().toString());
        // Down to the action keys, right to "limpar", OK; then "cnn" and right to the results.
        for (int i = 0; i < 6; i++) key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        for (int code : new int[] {KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_N}) key(a, code);
        Screens.shot(a, "live-8-search-found");
        assertEquals("1 canal", search.statusText.getText().toString());
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("the found channel did not play", tv.searchView == null && playing(tv, "CNN Brasil"));
    }

    /** The hub's games card: the matches screen with today's games from the stub's /jogos. */
    static unnamed.MatchesView openGames(InicioActivity a) throws Exception {
        assertTrue("no games card", Screens.runUntil(30000, () -> a.contentPanel.gamesShown));
        a.contentPanel.favoritesCard.performClick();
        assertTrue("no matches", Screens.runUntil(30000, () -> a.dialogs != null && !a.dialogs.dayList.isEmpty()));
        return a.dialogs;
    }

    static boolean hasGame(unnamed.ChannelNoticeOption day, String home, String away) {
        if (day.schedule != null) for (Object o : day.schedule.options) {
            unnamed.Game g = (unnamed.Game) o;
            if (g.homeName.equals(home) && g.awayName.equals(away)) return true;
        }
        return false;
    }

    @Test
    public void afterMidnightInBrasiliaTheHubHasTheNewDaysGames() throws Exception {
        java.nio.file.Path jogos = ComponentsTest.panelCopy().resolve("jogos.tsv");
        try {
            InicioActivity a = start(null);
            unnamed.DeviceManager d = a.deviceManager;
            assertTrue("no games card", Screens.runUntil(30000, () -> a.contentPanel.gamesShown && d.getSearchFilter("hoje").schedule != null));
            assertTrue(!hasGame(d.getSearchFilter("hoje"), "Palmeiras", "Corinthians"));
            // Midnight in Brasília passes with the hub open: the games were asked for the day before (the day the app keeps),
            // and the server's day turned (each game of a fixed hour a day earlier: yesterday's tomorrow is today).
            d.prefs.edit().putInt("jogos_dia", d.prefs.getInt("jogos_dia", 0) - 1).commit();
            java.util.List<String> lines = java.nio.file.Files.readAllLines(jogos);
            for (int i = 0; i < lines.size(); i++) {
                String[] c = lines.get(i).split("\t", -1);
                if (!c[0].startsWith("#") && c[4].contains(":")) c[3] = String.valueOf(Integer.parseInt(c[3]) - 1);
                lines.set(i, String.join("\t", c));
            }
            java.nio.file.Files.write(jogos, lines);
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(15));
            // The hub's games are the new day's, the matches screen never opened.
            boolean newDay = Screens.runUntil(20000, () -> hasGame(d.getSearchFilter("hoje"), "Palmeiras", "Corinthians"));
            Screens.shot(a, "sports-new-day");
            assertTrue("the hub keeps yesterday's games", newDay && a.contentPanel.gamesShown && a.dialogs == null);
        } finally {
            Stubs.data = "stubs/data";
        }
    }

    @Test
    public void matchesForTodayAndTomorrowWithTheScoreToggle() throws Exception {
        InicioActivity a = start(null);
        unnamed.MatchesView games = openGames(a);
        Screens.shot(a, "sports-1-today");
        java.util.List today = games.dayList;
        boolean shown = games.scoreBadge;
        games.tabRow.getChildAt(4).performClick();
        Screens.runUntil(500, () -> false);
        Screens.shot(a, "sports-2-scores");
        assertTrue("the score toggle did not flip", games.scoreBadge != shown);
        games.tabRow.getChildAt(4).performClick();
        assertTrue("the score toggle did not flip back", games.scoreBadge == shown);
        games.tabRow.getChildAt(1).performClick();
        boolean tomorrow = Screens.runUntil(5000, () -> games.selectedTab == 1 && !games.dayList.isEmpty() && games.dayList != today);
        Screens.shot(a, "sports-3-tomorrow");
        assertTrue("no games tomorrow", tomorrow);
    }

    /** A tap on the competition column's entry for this key. */
    static void choose(unnamed.StandingsWidget panel, String key) {
        java.util.List choices = panel.settings.showSidebar ? panel.rows : panel.uniqueRows;
        for (int i = 0; i < choices.size(); i++)
            if (((unnamed.TeamSlot) choices.get(i)).key.equals(key)) ((android.view.View) panel.rowViews.get(i)).performClick();
    }

    @Test
    public void standingsShowForTwoCompetitions() throws Exception {
        InicioActivity a = start(null);
        unnamed.MatchesView games = openGames(a);
        games.tabRow.getChildAt(2).performClick();
        boolean table = Screens.runUntil(8000, () -> games.detailPanel != null && games.detailPanel.isShown());
        Screens.runUntil(3000, () -> false);
        Screens.shot(a, "sports-4-standings");
        assertTrue("no standings", table);
        assertEquals("bra.1", games.detailPanel.selectedKey);
        // The competitions column offers both competitions of the stub's /tabelas.
        java.util.ArrayList<String> keys = new java.util.ArrayList<>();
        for (Object o : games.detailPanel.rows) keys.add(((unnamed.TeamSlot) o).key);
        assertTrue(keys.toString(), keys.contains("bra.1") && keys.contains("conmebol.libertadores"));
        // Choosing the second one shows its table, and the choice holds; then back to the first.
        unnamed.StandingsWidget panel = games.detailPanel;
        choose(panel, "conmebol.libertadores");
        boolean second = Screens.runUntil(30000, () -> panel.tableView.schedule != null && panel.tableView.schedule.key.equals("conmebol.libertadores"));
        Screens.runUntil(1000, () -> false);
        Screens.shot(a, "sports-4b-second-competition");
        assertEquals("conmebol.libertadores", panel.selectedKey);
        assertTrue("no second table", second);
        choose(panel, "bra.1");
        Screens.runUntil(3000, () -> panel.tableView.schedule != null && panel.tableView.schedule.key.equals("bra.1"));
        // A tap on a team's row (Flamengo, the first) opens the team page.
        android.view.View rows = games.detailPanel.tableView;
        int[] at = new int[2];
        rows.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 600 - at[0], 209 - at[1], 0));
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 600 - at[0], 209 - at[1], 0));
        boolean team = Screens.runUntil(5000, () -> games.teamSheet != null && games.teamSheet.isShown());
        Screens.runUntil(2000, () -> false);
        Screens.shot(a, "sports-5-team");
        assertTrue("no team page", team);
        // Its recent games name the opponent of the last one (the stub's Botafogo x Flamengo, yesterday).
        assertTrue("no opponent", Screens.runUntil(5000, () -> HomeTest.findText(games.teamSheet, "Botafogo") != null));
    }

    /** The card of today's game of this competition, once the screen has built it. */
    static unnamed.MatchCard card(unnamed.MatchesView games, String competition) throws Exception {
        unnamed.MatchCard[] found = new unnamed.MatchCard[1];
        Screens.runUntil(5000, () -> {
            for (unnamed.MatchCard c : games.cellViews.values())
                if (c.item != null && c.item.game.game.competition.equals(competition)) found[0] = c;
            return found[0] != null;
        });
        return found[0];
    }

    /** A tap on a card's team row (-2 home, -3 away), where the card's hit test puts it. */
    static void tapTeam(unnamed.MatchCard card, int row) {
        float x = card.getWidth() / 2f;
        for (int y = 0; y < card.getHeight(); y++) {
            if (card.hitTest(x, y) != row) continue;
            long t = android.os.SystemClock.uptimeMillis();
            card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y + 2, 0));
            card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y + 2, 0));
            return;
        }
    }

    @Test
    public void aMatchCardShowsEachTeamOnItsOwnRow() throws Exception {
        InicioActivity a = start(null);
        unnamed.MatchesView games = openGames(a);
        // Série B's game under way (Ceará x Santos, only in the test data): the home and the away team
        // each on a row with its crest and its score.
        unnamed.MatchCard card = card(games, "Brasileirão Série B");
        boolean crests = Screens.runUntil(8000, () -> card.primaryImage != null && card.secondaryImage != null);
        Screens.shot(a, "sports-12-card-rows");
        unnamed.Game game = card.item.game.game;
        assertEquals("Ceará|Santos", card.item.detail + "|" + card.item.venue);
        assertEquals(game.homeGoals + ":" + game.awayGoals, card.item.homeScore + ":" + card.item.awayScore);
        assertTrue("no crests", crests);
    }

    @Test
    public void standingsFollowTheRemote() throws Exception {
        InicioActivity a = start(null);
        unnamed.MatchesView games = openGames(a);
        // Right twice to "Tabelas", down into the competitions (the first one playing now), down to the next.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("no standings", Screens.runUntil(8000, () -> games.detailPanel != null && games.detailPanel.tableView.schedule != null));
        unnamed.StandingsWidget panel = games.detailPanel;
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("bra.1", panel.selectedKey);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        boolean second = Screens.runUntil(10000, () -> panel.tableView.schedule != null && panel.tableView.schedule.key.equals("bra.2"));
        assertTrue("the rail did not move to Série B: " + panel.selectedKey, second);
        // Right into its table, down a row: Santos, second (Ceará leads on goal difference).
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Screens.shot(a, "sports-13-standings-keys");
        unnamed.Match row = panel.tableView.itemAt(panel.tableView.selection);
        assertEquals("Santos", row == null ? null : row.name);
        // OK opens its page.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        boolean team = Screens.runUntil(5000, () -> games.teamSheet != null && games.teamSheet.isShown());
        Screens.shot(a, "sports-14-team-by-keys");
        assertTrue("no team page", team && games.teamSheet.teamName.equals("Santos"));
    }

    @Test
    public void aTeamPageFromAGameOpensItsTableAndItsChannel() throws Exception {
        InicioActivity a = start(null);
        unnamed.MatchesView games = openGames(a);
        // A tap on Santos, away in Série B's game: its page, whose table button opens the whole table.
        tapTeam(card(games, "Brasileirão Série B"), -3);
        assertTrue("no team page", Screens.runUntil(5000, () -> games.teamSheet != null && HomeTest.findText(games.teamSheet, "Tabela completa") != null));
        Screens.shot(a, "sports-15-team-from-game");
        HomeTest.findText(games.teamSheet, "Tabela completa").performClick();
        boolean table = Screens.runUntil(10000, () -> games.selectedTab == 2 && games.detailPanel.focusCell != null
                && games.detailPanel.tableView.schedule != null && games.detailPanel.tableView.schedule.key.equals("bra.2"));
        Screens.shot(a, "sports-16-game-table");
        assertTrue("no table", table);
        // Both teams of the game marked, the cursor on Santos.
        unnamed.StandingsWidget panel = games.detailPanel;
        assertEquals(new java.util.HashSet<>(java.util.List.of("9969", "2674")), panel.tableView.selectedKeys);
        assertEquals("Santos", panel.tableView.itemAt(panel.focusCell).name);
        // Back on today's games, the same page's channel button plays the game's channel.
        games.tabRow.getChildAt(0).performClick();
        tapTeam(card(games, "Brasileirão Série B"), -3);
        assertTrue("no team page", Screens.runUntil(5000, () -> games.teamSheet != null && HomeTest.findText(games.teamSheet, "ESPN Brasil") != null));
        HomeTest.findText(games.teamSheet, "ESPN Brasil").performClick();
        assertTrue("no live screen", Screens.runUntil(3000, () -> a.catalogView != null));
        boolean ok = playing(a.catalogView, "ESPN Brasil");
        Screens.shot(a, "sports-17-game-channel");
        assertTrue("the game's channel did not play", ok);
    }

    @Test
    public void aMatchWithAChannelOpensThatChannel() throws Exception {
        InicioActivity a = start(null);
        openGames(a);
        // Down to the first card (Flamengo x Palmeiras, on SporTV HD and Premiere Clubes), OK on its first channel.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Screens.shot(a, "sports-7-selected");
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("no live screen", Screens.runUntil(3000, () -> a.catalogView != null));
        boolean ok = playing(a.catalogView, "SporTV HD");
        Screens.shot(a, "sports-8-channel");
        assertTrue("the match's channel did not play", ok);
    }

    /** The game of the card the remote's selection is on, null when none is. */
    static unnamed.Game selectedGame(unnamed.MatchesView games) {
        return games.selection.slot < 0 ? null : games.cellGrid[games.selection.slot][games.selection.index].game.game;
    }

    /** From the tabs, down into the cards and right through them to this home team's game, on its first channel. */
    static unnamed.MatchCard selectGame(InicioActivity a, unnamed.MatchesView games, String home) throws Exception {
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 30 && !(selectedGame(games) != null && selectedGame(games).homeName.equals(home) && games.selection.group == 0); i++)
            key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(home, selectedGame(games).homeName);
        return games.cellViews.get(games.cellGrid[games.selection.slot][games.selection.index].key);
    }

    @Test
    public void theRemoteReachesEachPartOfACard() throws Exception {
        InicioActivity a = start(null);
        unnamed.MatchesView games = openGames(a);
        // Flamengo x Palmeiras, on SporTV HD and Premiere Clubes: left from its first channel to the away team's row, OK opens its page.
        unnamed.MatchCard card = selectGame(a, games, "Flamengo");
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(-3, card.selectedIndex);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Screens.shot(a, "sports-18-team-by-card");
        assertTrue("no team page", games.teamSheet != null && games.teamSheet.teamName.equals(card.item.game.game.awayTeam));
        // Back, then right past the first channel to the second: OK plays it.
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue("the team page did not close", Screens.runUntil(3000, () -> games.teamSheet == null));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The screen may have rebuilt its cards meanwhile (a refresh of the day's games): the selected one now.
        card = games.cellViews.get(games.cellGrid[games.selection.slot][games.selection.index].key);
        assertEquals(1, card.selectedIndex);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("no live screen", Screens.runUntil(3000, () -> a.catalogView != null));
        assertTrue("the second channel did not play", playing(a.catalogView, "Premiere Clubes"));
    }

    @Test
    public void aFollowedTeamsGameComesFirst() throws Exception {
        InicioActivity a = start(null);
        unnamed.MatchesView games = openGames(a);
        // Santos's page from its row on Ceará x Santos, down to "Seguir este time", OK; back to the hub.
        selectGame(a, games, "Ceará");
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        unnamed.TeamDetailView sheet = games.teamSheet;
        for (int i = 0; i < 10 && !((unnamed.SlotHolder) sheet.pages.get(sheet.selectedIndex)).label.equals("seguir"); i++)
            key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        key(a, KeyEvent.KEYCODE_BACK);
        key(a, KeyEvent.KEYCODE_BACK);
        // The games screen opens on the followed team's games.
        unnamed.MatchesView again = openGames(a);
        Screens.shot(a, "sports-19-followed-first");
        unnamed.Game first = ((unnamed.Section) ((unnamed.ScheduleTab) again.dayList.get(0)).channels.get(0)).game;
        assertEquals("Ceará x Santos", first.homeName + " x " + first.awayName);
    }

    @Test
    public void aGameStillToStartTakesAReminder() throws Exception {
        InicioActivity a = start(null);
        unnamed.MatchesView games = openGames(a);
        games.tabRow.getChildAt(1).performClick();
        assertTrue("no games tomorrow", Screens.runUntil(5000, () -> games.selectedTab == 1 && !games.dayList.isEmpty()));
        // Down to tomorrow's first card, OK on its channel: the choice between the reminder and the channel.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Screens.shot(a, "sports-9-reminder-choice");
        assertTrue("no choice", games.overlay instanceof unnamed.OptionsDialogView);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Screens.shot(a, "sports-10-reminder-set");
        unnamed.Game game = ((unnamed.ScheduleTab) games.dayList.get(0)).channels.isEmpty() ? null
                : ((unnamed.Section) ((unnamed.ScheduleTab) games.dayList.get(0)).channels.get(0)).game;
        assertTrue("no reminder", games.overlay == null && game != null && a.repository.collectIds().contains(game.id));
        // It keeps the channel, so at kick-off "Ir para o jogo" can open it.
        unnamed.PendingItem reminder = (unnamed.PendingItem) a.repository.getReminderCache().getFlagged().get(0);
        assertTrue("no channel: " + reminder.key, a.repository.findChannel(reminder.key) != null);
    }

    @Test
    public void aDayWithoutGamesSaysSo() throws Exception {
        // The stub's data without today's games.
        java.nio.file.Path dir = java.nio.file.Files.createDirectories(java.nio.file.Path.of("target", "sem-jogos-hoje"));
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(java.nio.file.Path.of("stubs", "data"))) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(java.nio.file.Files::isRegularFile)::iterator)
                java.nio.file.Files.copy(f, dir.resolve(f.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (String row : java.nio.file.Files.readAllLines(dir.resolve("jogos.tsv")))
            if (row.split("\t", -1).length < 4 || !row.split("\t", -1)[3].equals("0")) rows.add(row);
        java.nio.file.Files.write(dir.resolve("jogos.tsv"), rows);
        Stubs.data = dir.toString();
        InicioActivity a;
        try {
            a = start(null);
        } finally {
            Stubs.data = "stubs/data";
        }
        assertTrue("no games card", Screens.runUntil(30000, () -> a.contentPanel.gamesShown));
        a.contentPanel.favoritesCard.performClick();
        boolean said = Screens.runUntil(30000, () -> a.dialogs != null && a.dialogs.messageText.isShown()
                && a.dialogs.messageText.getText().toString().startsWith("Nenhum"));
        Screens.shot(a, "sports-11-no-games");
        assertTrue("no message", said);
        assertEquals("Nenhum jogo hoje nos campeonatos do app.", a.dialogs.messageText.getText().toString());
    }
}
