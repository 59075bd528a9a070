package app.nortavo.filmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import unnamed.DetailPageView;
import unnamed.FilterState;
import unnamed.IptvApi;
import unnamed.ProgressStore;
import unnamed.RankComparator;
import unnamed.SearchNormalizer;
import unnamed.TitleNormalizer;

/** Discover, title pages, search and trailers, from the start with the stub panel's list and metadata API. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverTest {
    /**
     * The TV's key store for the lists' vault: Robolectric has no "AndroidKeyStore" provider, so an AES key
     * generated under a KeyGenParameterSpec's alias is kept in memory and handed back by the KeyStore.
     */
    static final class TvKeyStore extends java.security.Provider {
        static final java.util.Map<String, java.security.Key> keys = new java.util.concurrent.ConcurrentHashMap<>();

        TvKeyStore() {
            super("AndroidKeyStore", "1", "test key store");
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
                @Override public Object newInstance(Object p) { return new Store(); }
            });
            putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
                @Override public Object newInstance(Object p) { return new Generator(); }
            });
        }

        static void install() {
            if (java.security.Security.getProvider("AndroidKeyStore") == null) java.security.Security.addProvider(new TvKeyStore());
        }

        static final class Generator extends javax.crypto.KeyGeneratorSpi {
            String alias;
            int size = 256;

            @Override protected void engineInit(java.security.SecureRandom r) { }
            @Override protected void engineInit(java.security.spec.AlgorithmParameterSpec spec, java.security.SecureRandom r) {
                alias = ((android.security.keystore.KeyGenParameterSpec) spec).getKeystoreAlias();
                size = ((android.security.keystore.KeyGenParameterSpec) spec).getKeySize();
            }
            @Override protected void engineInit(int keySize, java.security.SecureRandom r) { size = keySize; }
            @Override protected javax.crypto.SecretKey engineGenerateKey() {
                byte[] raw = new byte[size / 8];
                new java.security.SecureRandom().nextBytes(raw);
                javax.crypto.SecretKey key = new javax.crypto.spec.SecretKeySpec(raw, "AES");
                if (alias != null) keys.put(alias, key);
                return key;
            }
        }

        static final class Store extends java.security.KeyStoreSpi {
            @Override public java.security.Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
            @Override public java.security.cert.Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public java.security.cert.Certificate engineGetCertificate(String alias) { return null; }
            @Override public java.util.Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, java.security.Key key, char[] pw, java.security.cert.Certificate[] chain) { keys.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, java.security.cert.Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetCertificateEntry(String alias, java.security.cert.Certificate cert) { throw new UnsupportedOperationException(); }
            @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
            @Override public java.util.Enumeration<String> engineAliases() { return java.util.Collections.enumeration(keys.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
            @Override public int engineSize() { return keys.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(java.security.cert.Certificate cert) { return null; }
            @Override public void engineStore(java.io.OutputStream out, char[] pw) { }
            @Override public void engineLoad(java.io.InputStream in, char[] pw) { }
        }
    }

    /** Starts the app as a new user and adds the stub panel's account through the entry form; returns at the hub. */
    /** The remote's keys on the launcher screen, each pressed and released, with the looper run after each. */
    static void press(InicioActivity activity, int... codes) throws Exception {
        for (int code : codes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            Screens.runUntil(100, () -> false);
        }
    }

    /** Types letters with the remote's keyboard keys. */
    static void type(InicioActivity activity, String letters) throws Exception {
        for (char c : letters.toCharArray()) press(activity, KeyEvent.KEYCODE_A + (c - 'a'));
    }

    /** Every text shown under a view, one per line. */
    static String texts(View v) {
        StringBuilder s = new StringBuilder();
        if (v.isShown() && v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    static String screen(InicioActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown text view whose text is exactly text, or null. */
    static View find(View v, String text) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static InicioActivity start() throws Exception {
        TvKeyStore.install();
        // Native graphics set up their JNI class table on first use; done here on the test thread, the
        // app's image threads don't race to do it (a race aborts the JVM: "Class not found: java/nio/FloatBuffer").
        android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16));
        // A TV box (leanback), as the app tells one from a phone; its answer is kept per process.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true);
        unnamed.TvDisplayUtils.cachedTelevision = null;
        // The metadata API's images come from the stub too.
        RuntimeEnvironment.getApplication().getSharedPreferences("aparelho", 0).edit().putString("imagens_endereco", Stubs.base() + "/t/p/").commit();
        return StartTest.startWithList(null);
    }

    @Test
    public void discoverShelvesFillFromTheMetadataApi() throws Exception {
        InicioActivity activity = start();
        // The hub's small row (stacked cards): down, down, right, right is Discover; OK opens it.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_CENTER);
        boolean filled = Screens.runUntil(10000, () -> activity.extraView != null && screen(activity).contains("Corrida Mortal")
                && screen(activity).contains("Lançamentos que você já pode assistir"));
        Screens.shot(activity, "discover-shelves");
        assertTrue("Discover's shelves did not fill:\n" + screen(activity), filled);
        // A card's pill gives the day of a release still to come (the stub's sequel, in 30 days) and none for one already out.
        java.util.Map<String, unnamed.MediaCardView> cards = new java.util.HashMap<>();
        for (int i = 0; i < 4 && !cards.containsKey("Corrida Mortal 2"); i++) {
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            Screens.runUntil(3000, () -> { cards(activity.extraView, cards); return cards.containsKey("Corrida Mortal 2"); });
        }
        Screens.shot(activity, "discover-upcoming");
        String day = cards.get("Corrida Mortal 2").counterView.getText().toString();
        assertTrue("pill " + day, cards.get("Corrida Mortal 2").counterView.isShown() && day.matches("\\d\\d/\\d\\d"));
        assertEquals(View.GONE, cards.get("Tempestade no Litoral").counterView.getVisibility());
    }

    static void cards(View v, java.util.Map<String, unnamed.MediaCardView> out) {
        if (v instanceof unnamed.MediaCardView && v.isShown()) out.put(((unnamed.MediaCardView) v).titleView.getText().toString(), (unnamed.MediaCardView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) cards(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void seriesPageShowsSynopsisCastAndEpisodesBySeason() throws Exception {
        InicioActivity activity = start();
        String key = null;
        for (Object t : activity.repository.allTitles())
            if (((FilterState) t).name.equals("Cidade Sombria") || ((FilterState) t).genre.equals("Cidade Sombria")) key = ProgressStore.cacheKey((FilterState) t);
        // A launcher card's link opens the title page.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("telatvfilmes://titulo/" + Uri.encode(key))));
        boolean shown = Screens.runUntil(10000, () -> activity.activeRequest != null && screen(activity).contains("2 temporadas")
                && screen(activity).contains("O Começo"));
        String page = screen(activity);
        assertTrue("no title page with its seasons:\n" + page, shown);
        assertTrue(page, page.contains("Uma detetive investiga desaparecimentos em sua cidade natal."));
        // The remote: right to "Temporadas", OK opens the season picker with season 1's episodes.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen(activity), Screens.runUntil(2000, () -> activity.activeRequest.episodesOverlay != null && screen(activity).contains("Pistas")));
        Screens.shot(activity, "discover-seasons-1");
        // Left to the seasons, down to season 2, right to its episodes.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        boolean second = Screens.runUntil(3000, () -> screen(activity).contains("A Volta") && !screen(activity).contains("Pistas"));
        Screens.shot(activity, "discover-seasons-2");
        assertTrue("season 2 not shown:\n" + screen(activity), second);
        // Back closes the picker; right to "Elenco", OK shows the cast.
        press(activity, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        boolean cast = Screens.runUntil(3000, () -> activity.activeRequest.episodesOverlay == null && screen(activity).contains("Ana Lima"));
        Screens.shot(activity, "discover-page");
        assertTrue("no cast:\n" + screen(activity), cast);
        // OK on the actress finds her other titles in the lists (credits from the metadata API).
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        boolean person = Screens.runUntil(8000, () -> activity.dialogHelper != null && screen(activity).contains("Corrida Mortal"));
        Screens.shot(activity, "discover-person");
        assertTrue("no titles of the person:\n" + screen(activity), person);
    }

    @Test
    public void seasonsOfASeriesFromDiscoverShowStillsSynopsesAndTheEpisodeToAir() throws Exception {
        InicioActivity activity = start();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Screens.runUntil(10000, () -> activity.extraView != null));
        unnamed.DiscoverView discover = activity.extraView;
        // The series tab, down to the cards of "No ar esta semana", right to Mar Aberto (not in the lists), OK: its page.
        discover.tabViews[1].performClick();
        assertTrue(Screens.runUntil(10000, () -> discover.rows.size() > 3 && ((unnamed.GroupHolder) discover.rows.get(3)).tracks.size() > 1));
        for (int i = 0; i < 8 && !(discover.selectedIndex == 3 && !discover.rowHeaderFocused); i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Screens.runUntil(5000, () -> find(activity.getWindow().getDecorView(), "Temporadas") != null));
        CatalogTest.click(activity, "Temporadas");
        // Left to the seasons, down to season 2, right to its episodes: the sixth aired, the seventh airs in 3 days.
        assertTrue(Screens.runUntil(5000, () -> discover.overlays.size() == 2));
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        unnamed.SeasonPickerView seasons = ((unnamed.SeasonsView) discover.overlays.get(1)).seasonList;
        boolean shown = Screens.runUntil(8000, () -> seasons.episodeRows.size() == 7 && seasons.episodeRows.get(0).imageLoaded);
        Screens.shot(activity, "discover-seasons-to-air");
        assertTrue("no season 2 with its stills:\n" + screen(activity), shown);
        unnamed.MediaRowHolder first = seasons.episodeRows.get(0), last = seasons.episodeRows.get(6);
        assertTrue(first.currentUrl, first.currentUrl.endsWith("/e2003s2e1.png"));
        assertEquals("Episódio 1.", first.subtitleView.isShown() ? first.subtitleView.getText().toString() : "");
        assertTrue(last.metaView.getText().toString(), last.metaView.getText().toString().contains("Estreia em "));
    }

    /**
     * A series of the lists from Discover, its panel season 1 given out of order and a season 3 only the metadata API
     * knows: "Temporadas" opens with the episodes in order, season 3 empty, and OK on an episode plays it from the panel.
     */
    @Test
    public void seasonsOfASeriesInTheListsFromDiscoverOpenInOrderAndPlay() throws Exception {
        new PlayerTest().setUp(); // the TV's decoders, as the player's tests give them
        String dir = dataWith("dados-temporadas", "episodios.tsv", "301\t1\t4\t3014\tO Cerco\tmp4\t2700", "301\t1\t3\t3013\tO Suspeito\tmp4\t2700");
        java.nio.file.Path titles = java.nio.file.Path.of(dir, "titulos.tsv");
        java.nio.file.Files.writeString(titles, java.nio.file.Files.readString(titles).replace("rT5kQ2mZx21\t\t", "rT5kQ2mZx21\t3x2\t"));
        Stubs.data = dir;
        InicioActivity activity;
        try {
            activity = start();
        } finally {
            Stubs.data = "stubs/data";
        }
        // The series' tab, "Episódios novos hoje", OK on Cidade Sombria, then "Temporadas".
        discoverTab(activity, false, 0);
        discoverTab(activity, true, 1);
        int down = KeyEvent.KEYCODE_DPAD_DOWN;
        assertTrue(overlay(activity, 1, down, down, down, down, KeyEvent.KEYCODE_DPAD_CENTER).contains("Cidade Sombria"));
        unnamed.DiscoverView discover = activity.extraView;
        CatalogTest.click(activity, "Temporadas");
        assertTrue(Screens.runUntil(5000, () -> discover.overlays.size() == 2 && screen(activity).contains("O Cerco")));
        unnamed.SeasonsView seasons = (unnamed.SeasonsView) discover.overlays.get(1);
        Screens.runUntil(3000, () -> seasons.seasonIds.size() == 3);
        Screens.shot(activity, "discover-seasons-in-lists");
        StringBuilder order = new StringBuilder();
        for (Object e : (java.util.List) seasons.episodesBySeason.get(1)) order.append(((unnamed.EpisodeItem) e).episode);
        assertEquals("1234", order.toString());
        assertEquals(java.util.Arrays.asList(1, 2, 3), seasons.seasonIds);
        assertTrue(((java.util.List) seasons.episodesBySeason.get(3)).isEmpty());
        // Right to the episodes, down to the third, OK: the player with the panel's episode 3013.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, down, down, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing played", play != null && play.getComponent().getClassName().equals(PlayerActivity.class.getName()));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        assertTrue("not episode 3013: " + player.activePlayUrl, Screens.runUntil(15000, () -> String.valueOf(player.activePlayUrl).endsWith("/3013.mp4")));
    }

    /** Three Discover cards focused in turn, their details not cached: each one's details (runtime or seasons) reach the hero. */
    @Test
    public void theHeroShowsTheDetailsOfEachFocusedCard() throws Exception {
        InicioActivity activity = start();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Screens.runUntil(10000, () -> activity.extraView != null && activity.extraView.rows.size() > 3));
        unnamed.DiscoverView discover = activity.extraView;
        for (int i = 0; i < 6 && discover.pendingCard == null; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int card = 0; card < 3; card++) {
            // Three cards along: the hero fetched the details of the two after the last card already.
            if (card > 0) press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
            boolean details = Screens.runUntil(5000, () -> discover.pendingCard != null
                    && discover.titleView.getText().toString().equals(discover.pendingCard.source.title)
                    && discover.subtitleView.getText().toString().matches(".*( min| h|temporadas?)( ·.*)?"));
            Screens.shot(activity, "discover-hero-" + card);
            assertTrue("no details in the hero: " + discover.subtitleView.getText(), details);
        }
    }

    /** Waits until the catalogue's start-up passes (posters, release dates) and the rebuilds they ask for are over. */
    static void settle(InicioActivity activity) throws Exception {
        unnamed.CatalogManager m = activity.repository;
        for (int quiet = 0; quiet < 10; quiet++) {
            int built = m.catalogGeneration;
            Screens.runUntil(1500, () -> false);
            if (built == m.catalogGeneration && m.isIdle() && m.ordered.isEmpty() && !m.draining.get()) break;
        }
    }

    /** The spoken labels of a Discover overlay's focus page (a rail's cards in order). */
    static java.util.List<String> labels(unnamed.MovieDetailView overlay, String page) {
        java.util.List<String> out = new ArrayList<>();
        for (Object p : overlay.pages)
            if (((unnamed.SlotHolder) p).label.equals(page))
                for (Object item : ((unnamed.SlotHolder) p).items) out.add(((unnamed.DelayedViewAction) item).tag);
        return out;
    }

    @Test
    public void discoverOverlayShowsTheDetailsTheSagaInOrderAndStartsTheTrailer() throws Exception {
        InicioActivity activity = start();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_WEBVIEW, true);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Screens.runUntil(10000, () -> activity.extraView != null && activity.extraView.rows.size() > 3
                && ((unnamed.GroupHolder) activity.extraView.rows.get(3)).tracks.size() == 2));
        unnamed.DiscoverView discover = activity.extraView;
        // Down to "Em breve nos cinemas" (rows with "Ver todos" stop on their header first); OK on its first card, a film
        // not in the lists; OK on "Lembrar quando chegar nas minhas listas", Back: it is in "Seus avisos".
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Screens.runUntil(5000, () -> !discover.overlays.isEmpty() && texts((View) discover.overlays.get(0)).contains("🔔 Lembrar")));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK);
        for (int i = 0; i < 8 && discover.selectedIndex != 1; i++) press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("avisos", ((unnamed.GroupHolder) discover.rows.get(discover.selectedIndex)).groupInfo.name);
        // Opened from there it has only its id, title and poster: synopsis, genres and backdrop come from the details.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Screens.runUntil(5000, () -> discover.overlays.size() == 1
                && !labels((unnamed.MovieDetailView) discover.overlays.get(0), "saga").isEmpty()));
        unnamed.MovieDetailView overlay = (unnamed.MovieDetailView) discover.overlays.get(0);
        Screens.shot(activity, "discover-overlay");
        String shown = texts(overlay);
        assertTrue(shown, shown.contains("A última viagem da nave Aurora cruza o limite do sistema solar.\n"));
        // The chips (spaces kept together): the genres, no image address.
        assertTrue(shown, shown.contains("Ficção\u00a0científica\u00a0·\u00a0Aventura ") && !shown.contains("http"));
        assertTrue(overlay.lastImageUrl, overlay.lastImageUrl.endsWith("/b1012.png"));
        // "Saga: …, assista na ordem": the oldest part first.
        assertEquals(java.util.Arrays.asList("Operação Aurora", "Operação Aurora: Retorno", "Operação Aurora: Horizonte"), labels(overlay, "saga"));
        // Down to "Trailers e vídeos", OK on the trailer: the trailer screen with the title's video id.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent trailer = shadowOf(activity).getNextStartedActivity();
        assertTrue("no trailer started", trailer != null && trailer.getComponent().getClassName().equals(TrailerActivity.class.getName()));
        assertEquals("kP9wXa3Lm12", trailer.getStringExtra("video"));
    }

    /** Presses the keys in Discover, then waits for its overlay number depth over a title's overlay with its details; returns its text. */
    static String overlay(InicioActivity activity, int depth, int... keys) throws Exception {
        unnamed.DiscoverView discover = activity.extraView;
        press(activity, keys);
        assertTrue(Screens.runUntil(5000, () -> discover.overlays.size() == depth && ((unnamed.MovieDetailView) discover.overlays.get(0)).detail != null));
        return texts((View) discover.overlays.get(depth - 1)).replace('\u00a0', ' ');
    }

    /** Opens Discover from the hub (or, with back presses, goes back to its tabs) and the films' or series' tab, once its rows are in. */
    static void discoverTab(InicioActivity activity, boolean series, int backs) throws Exception {
        for (int i = 0; i < backs; i++) press(activity, KeyEvent.KEYCODE_BACK);
        if (series) press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        else press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        // Films: "Em breve nos cinemas" (row 3) has its two films; series: "Episódios novos hoje" (row 2) its two series.
        assertTrue(Screens.runUntil(10000, () -> activity.extraView != null && activity.extraView.seriesTab == series && activity.extraView.rows.size() > 3
                && ((unnamed.GroupHolder) activity.extraView.rows.get(series ? 2 : 3)).tracks.size() == 2));
    }

    @Test
    public void discoverOverlayShowsTheYearTheRuntimeAndOnlyAFilmsCinemaDate() throws Exception {
        InicioActivity activity = start();
        int down = KeyEvent.KEYCODE_DPAD_DOWN, ok = KeyEvent.KEYCODE_DPAD_CENTER;
        discoverTab(activity, false, 0);
        // Down to "Em breve nos cinemas", OK on its first film: out in Brazil's cinemas in 20 days, 120 min.
        java.time.LocalDate out = java.time.LocalDate.now(java.time.ZoneOffset.ofHours(-3)).plusDays(20);
        String film = overlay(activity, 1, down, down, down, down, down, ok);
        assertTrue(film, film.contains("Filme · " + out.getYear() + " 2 h ")
                && film.contains(" nos cinemas em " + out.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
        // The series' tab, down to "Episódios novos hoje", OK on its first series: airing since 2020, 45 min an episode.
        discoverTab(activity, true, 2);
        String series = overlay(activity, 1, down, down, down, down, ok);
        Screens.shot(activity, "discover-overlay-series");
        assertTrue(series, series.contains("Série · 2020– 2 temporadas · 3 episódios ~45 min ") && !series.contains("cinemas"));
    }

    @Test
    public void moreInformationShowsCrewStudiosChannelCountryAndLanguagesInPortuguese() throws Exception {
        InicioActivity activity = start();
        int down = KeyEvent.KEYCODE_DPAD_DOWN, right = KeyEvent.KEYCODE_DPAD_RIGHT, ok = KeyEvent.KEYCODE_DPAD_CENTER;
        discoverTab(activity, false, 0);
        // "Em breve nos cinemas", its second film (not in the lists): right to "Mais informações", OK.
        overlay(activity, 1, down, down, down, down, down, right, ok);
        String film = overlay(activity, 2, right, ok);
        Screens.shot(activity, "discover-info-film");
        assertTrue(film, film.contains("Roteiro \nElisa Martins\n") && film.contains("Música \nBruno Souza\n")
                && film.contains("ESTÚDIOS\nAurora Filmes · Estúdio Paulista\n") && film.contains("PAÍS\nBrasil\n")
                && film.contains("IDIOMA ORIGINAL\nPortuguês\n") && film.contains("IDIOMAS FALADOS\nPortuguês\n"));
        // The series' tab, "Episódios novos hoje", OK on its first series; right three times to "Mais informações", OK: its channel.
        discoverTab(activity, true, 3);
        overlay(activity, 1, down, down, down, down, ok);
        String series = overlay(activity, 2, right, right, right, ok);
        assertTrue(series, series.contains("CANAL\nTV Aurora\n"));
    }

    /**
     * Films of the panel beyond the stub's data (file, then its rows): one under another name than the metadata
     * API's with its id in the panel, one the panel gives no id for, and three only the panel knows, by genre
     * (one alone in a category of its own).
     */
    static final String[] MORE = {"filmes.tsv",
            "207\tMaré Alta no Litoral\t10\t2024\tmp4\t6.5\tAção, Drama\t1007\tPescadores enfrentam a maior tempestade em cem anos.",
            "208\tEcos do Sertão\t12\t2017\tmp4\t8.1\tDrama, História\t\tUma professora reconstrói a história de sua cidade natal.",
            "209\tPoeira Vermelha\t10\t2016\tmp4\t6.0\tFaroeste\t\tDois irmãos disputam a fazenda do pai.",
            "210\tO Último Pistoleiro\t10\t2015\tmp4\t6.4\tFaroeste, Drama\t\tUm pistoleiro volta à cidade onde nasceu.",
            "211\tVozes da Floresta\t14\t2023\tmp4\t7.5\tDocumentário\t\tOs povos da floresta contam sua história.",
            "categorias.tsv", "vod\t14\tDocumentários", "creditos.tsv", "1008\t5006\tcast\tTião Ferreiro"};

    /** The start on a copy of the stub's data with MORE's rows added. */
    static InicioActivity startWithMore() throws Exception {
        return startWith("dados-mais", MORE);
    }

    /** The start on a copy of the stub's data (in target/folder) with rows added (file, then its rows). */
    static InicioActivity startWith(String folder, String... more) throws Exception {
        Stubs.data = dataWith(folder, more);
        try {
            return start();
        } finally {
            Stubs.data = "stubs/data";
        }
    }

    /** A copy of the stub's data in target/folder with rows added (file, then its rows); returns the folder. */
    static String dataWith(String folder, String... more) throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createDirectories(java.nio.file.Path.of("target", folder));
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(java.nio.file.Path.of("stubs", "data"))) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(java.nio.file.Files::isRegularFile)::iterator)
                java.nio.file.Files.copy(f, dir.resolve(f.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        String file = null;
        for (String row : more)
            if (row.endsWith(".tsv")) file = row;
            else java.nio.file.Files.writeString(dir.resolve(file), row + "\n", java.nio.file.StandardOpenOption.APPEND);
        return dir.toString();
    }

    /** Opens a title's page by its launcher link; returns the page's text once it holds what is awaited. */
    static String page(InicioActivity activity, String name, String awaited) throws Exception {
        String key = null;
        for (Object t : activity.repository.allTitles()) if (((FilterState) t).name.equals(name)) key = ProgressStore.cacheKey((FilterState) t);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("telatvfilmes://titulo/" + Uri.encode(key))));
        Screens.runUntil(10000, () -> activity.activeRequest != null && activity.activeRequest.item.name.equals(name) && screen(activity).contains(awaited));
        return screen(activity);
    }

    @Test
    public void filmPageTakesCastAndMetadataFromTheList() throws Exception {
        InicioActivity activity = startWithMore();
        // The panel's metadata id (get_vod_info) finds the title under its other name: its details (runtime,
        // rating) and, right twice to "Elenco" and OK, its cast with their characters.
        String page = page(activity, "Maré Alta no Litoral", "1 h 41 min");
        assertTrue("no details by the metadata id:\n" + page, page.contains("1 h 41 min"));
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        boolean cast = Screens.runUntil(3000, () -> screen(activity).contains("Daniel Rocha") && screen(activity).contains("Zé do Barco"));
        Screens.shot(activity, "discover-film-cast");
        assertTrue("no cast:\n" + screen(activity), cast);
        // Without an id in the panel, the title is found by its name and year.
        page(activity, "Ecos do Sertão", "Elenco");
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("no cast found by name:\n" + screen(activity), Screens.runUntil(3000, () -> screen(activity).contains("Tião Ferreiro")));
    }

    /** The Filmes rows follow the row plan's order (HomeSections.allGenres: Drama before Documentários), not the names'. */
    @Test
    public void filmRowsFollowTheRowPlan() throws Exception {
        InicioActivity activity = startWithMore();
        activity.contentPanel.moviesRow.performClick();
        unnamed.HomeView home = activity.homeView;
        home.tabViews[1].performClick();
        java.util.List<String> rows = new ArrayList<>();
        Screens.runUntil(8000, () -> {
            rows.clear();
            for (Object row : home.rows) rows.add(((unnamed.MediaSection) row).title);
            return rows.size() >= 4;
        });
        Screens.shot(activity, "discover-film-rows");
        assertEquals(java.util.Arrays.asList("Ação e Crime", "Comédia", "Drama", "Documentários"), rows);
    }

    @Test
    public void similarTitlesShareAGenreOrThePageSaysThereAreNone() throws Exception {
        InicioActivity activity = startWithMore();
        page(activity, "Poeira Vermelha", "Semelhantes");
        StringBuilder similar = new StringBuilder();
        Screens.runUntil(5000, () -> !activity.activeRequest.similarItems.isEmpty());
        for (Object t : activity.activeRequest.similarItems) similar.append(((FilterState) t).name).append('\n');
        Screens.shot(activity, "discover-film-similar");
        assertEquals("O Último Pistoleiro\n", similar.toString());
        String page = page(activity, "Vozes da Floresta", "Nada parecido por aqui.");
        Screens.shot(activity, "discover-film-no-similar");
        assertTrue("still searching:\n" + page, page.contains("Nada parecido por aqui."));
    }

    /** The search's result rows, "Filmes: A, B" per row. */
    static String results(InicioActivity activity) {
        StringBuilder s = new StringBuilder();
        for (Object row : activity.homeView.rows) {
            s.append(((unnamed.MediaSection) row).title).append(':');
            for (Object t : ((unnamed.MediaSection) row).items) s.append(' ').append(((FilterState) t).name);
            s.append('\n');
        }
        return s.toString();
    }

    @Test
    public void searchFindsTitlesAndSaysWhenNothingMatches() throws Exception {
        InicioActivity activity = start();
        // The start's metadata passes may rebuild the catalogue, which brings the hub back: they settle first.
        settle(activity);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("telatvfilmes://buscar")));
        Screens.runUntil(500, () -> false);
        type(activity, "corrida");
        assertTrue(results(activity), Screens.runUntil(3000, () -> results(activity).equals("Filmes: Corrida Mortal\n")));
        Screens.shot(activity, "discover-search-1");
        for (int i = 0; i < 7; i++) press(activity, KeyEvent.KEYCODE_DEL);
        type(activity, "sombria");
        assertTrue(results(activity), Screens.runUntil(3000, () -> results(activity).equals("Séries: Cidade Sombria\n")));
        Screens.shot(activity, "discover-search-2");
        for (int i = 0; i < 7; i++) press(activity, KeyEvent.KEYCODE_DEL);
        type(activity, "xyzw");
        assertTrue(screen(activity), Screens.runUntil(3000, () -> screen(activity).contains("Nada encontrado para \"xyzw\".")));
        Screens.shot(activity, "discover-search-3");
    }

    /**
     * The start's catalogue runs the release-date pass once on the metadata API: the list names a recent film by its
     * original title, a year off. A search by its metadata name finds it, and its cast member's titles include it (its
     * release day agrees); both hold again after a restart, before the pass runs again.
     */
    @Test
    public void releaseDatePassNamesAndDatesAListTitleNamedOtherwise() throws Exception {
        int year = java.time.LocalDate.now(java.time.ZoneOffset.ofHours(-3)).minusDays(20).getYear() - 1;
        InicioActivity activity = startWith("dados-datas", "filmes.tsv", "212\tCoastal Storm\t10\t" + year + "\tmp4\t6.5\tAção\t\tUma tempestade.");
        Screens.runUntil(15000, () -> activity.repository.checkedAt > 0 && activity.repository.isIdle());
        long passed = activity.repository.checkedAt;
        findsByMetadataNameAndCast(activity, "datas-1");
        StartTest.closeStarted();
        StartTest.restart();
        InicioActivity again = Robolectric.buildActivity(InicioActivity.class).setup().get();
        Screens.runUntil(3000, () -> again.activeOverlay != null);
        if (again.activeOverlay != null) again.activeOverlay.codeButton.performClick();
        assertTrue("no hub after the restart", Screens.runUntil(15000, () -> again.activeOverlay == null && again.splash == null
                && again.startupDone && again.contentPanel.isShown()));
        // The saved release day reaches the rows: on Filmes, released 20 days ago, Coastal Storm's card says "NOVO";
        // Corrida Mortal (2019) says nothing.
        again.contentPanel.moviesRow.performClick();
        unnamed.HomeView home = again.homeView;
        home.tabViews[1].performClick();
        java.util.Map<String, String> badges = new java.util.HashMap<>();
        for (int i = 0; i < 8 && !(badges.containsKey("Coastal Storm") && badges.containsKey("Corrida Mortal")); i++) {
            Screens.runUntil(1500, () -> false);
            for (unnamed.ContentRowView row : home.rowViews)
                for (unnamed.BadgedPosterView card : row.cards)
                    if (row.isShown() && card.isShown() && card.item != null && !row.rowData.title.startsWith("Lançamentos")
                            && !row.rowData.title.startsWith("Novidades"))
                        badges.put(card.item.name, card.genreBadge.isShown() ? card.genreBadge.getText().toString() : "");
            press(again, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals("NOVO", badges.get("Coastal Storm"));
        assertEquals("", badges.get("Corrida Mortal"));
        findsByMetadataNameAndCast(again, "datas-2");
        assertEquals("the pass ran again", passed, again.repository.checkedAt);
    }

    static void findsByMetadataNameAndCast(InicioActivity activity, String shot) throws Exception {
        settle(activity);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("telatvfilmes://buscar")));
        Screens.runUntil(500, () -> false);
        type(activity, "tempestade");
        assertTrue(results(activity), Screens.runUntil(3000, () -> results(activity).equals("Filmes: Coastal Storm\n")));
        Screens.shot(activity, shot + "-search");
        // "A Casa do Lago": right twice to "Elenco", OK; OK on Daniel Rocha finds his titles in the lists.
        page(activity, "A Casa do Lago", "Elenco");
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen(activity), Screens.runUntil(3000, () -> screen(activity).contains("Daniel Rocha")));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        boolean found = Screens.runUntil(8000, () -> activity.dialogHelper != null && texts(activity.dialogHelper).contains("Coastal Storm"));
        Screens.shot(activity, shot + "-person");
        assertTrue("not among the person's titles:\n" + screen(activity), found);
    }

    static TrailerActivity trailer(String video, String... others) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrailerActivity.class).putExtra("video", video);
        if (others.length > 0) intent.putStringArrayListExtra("videos", new ArrayList<>(java.util.Arrays.asList(others)));
        return Robolectric.buildActivity(TrailerActivity.class, intent).setup().get();
    }

    static void key(TrailerActivity t, int code) {
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void trailerLoadsItsPageAndAnswersTheRemote() throws Exception {
        TrailerActivity t = trailer("rT5kQ2mZx01");
        ShadowWebView web = shadowOf(t.webView);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("videoId: 'rT5kQ2mZx01'"));
        Screens.shot(t, "discover-trailer");
        key(t, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("toggle()", web.getLastEvaluatedJavascript());
        key(t, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("seek(10)", web.getLastEvaluatedJavascript());
        key(t, KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals("seek(-10)", web.getLastEvaluatedJavascript());
        // The page says the video ended: the screen closes.
        web.getWebChromeClient().onConsoleMessage(new ConsoleMessage("NORTAVO:FIM", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertTrue(t.isFinishing());
    }

    @Test
    public void trailerTriesTheNextIdThenShowsItsMessage() throws Exception {
        // A malformed alternative is left out of the queue; the page's player refuses the first id.
        TrailerActivity t = trailer("AAAAAAAAAAA", "não é id", "rT5kQ2mZx02");
        ShadowWebView web = shadowOf(t.webView);
        web.getWebChromeClient().onConsoleMessage(new ConsoleMessage("NORTAVO:ERRO:100", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals("if(player&&player.loadVideoById){player.loadVideoById('rT5kQ2mZx02');}", web.getLastEvaluatedJavascript());
        // The next one never starts: after 15 s the screen shows its message, then closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Screens.shot(t, "discover-trailer-unavailable");
        assertEquals("Este vídeo não pode ser visto agora.", t.messageView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(t.isFinishing());
    }

    @Test
    public void youtubePageTakesOnlyAnElevenCharacterId() {
        assertNull(IptvApi.buildYoutubePlayerHtml(null));
        assertNull(IptvApi.buildYoutubePlayerHtml("   "));
        assertNull(IptvApi.buildYoutubePlayerHtml("rT5kQ2mZx0"));
        assertNull(IptvApi.buildYoutubePlayerHtml("rT5kQ2mZx012"));
        assertNull(IptvApi.buildYoutubePlayerHtml("rT5kQ2m'x01"));
        String html = IptvApi.buildYoutubePlayerHtml(" rT5kQ2-_x01 ");
        assertTrue(html.contains("videoId: 'rT5kQ2-_x01'"));
        // Every state the page reports carries the marker TrailerChromeClient reads.
        for (String marker : new String[] {"PRONTO", "FIM", "TOCANDO", "ERRO:"}) assertTrue(marker, html.contains("'NORTAVO:" + marker));
        assertTrue(html.contains("function toggle()") && html.contains("function seek(s)"));
    }

    @Test
    public void searchKeysAndRankingRules() {
        // Search text folds to lowercase ASCII words: accents and special letters to their base, separators to one space.
        assertEquals("ola mundo", SearchNormalizer.normalizeForSearch("  Olá, mundo!"));
        assertEquals("strase oresund lodz 2", SearchNormalizer.normalizeForSearch("Straße – Øresund/Łódź (2)"));
        // Title keys: "&" reads "and", quality tags drop; keys under 3 letters find nothing.
        assertEquals("theofficeandfriends", TitleNormalizer.normalize("The Office & Friends HD"));
        java.util.Map<String, String> names = new java.util.HashMap<>();
        names.put("serie", "Série");
        assertEquals("Série", TitleNormalizer.lookupByKey("SÉRIE fhd", names));
        assertNull(TitleNormalizer.lookupByKey("HD TV", names));
        assertEquals(java.util.Arrays.asList("filmes"), TitleNormalizer.tokenize("Canal & Filmes HD"));
        assertTrue(TitleNormalizer.containsAnyToken("globoplay", java.util.Arrays.asList("globo"), true));
        assertTrue(TitleNormalizer.containsAnyToken("globonews", java.util.Arrays.asList("globoplay"), true));
        // Ranking: lower score first, then the newer year, then the name.
        ArrayList<int[]> scores = new ArrayList<>(java.util.Arrays.asList(new int[] {2, 2019}, new int[] {1, 2018}, new int[] {1, 2021}, new int[] {1, 2021}));
        ArrayList<FilterState> titles = new ArrayList<>();
        for (String name : new String[] {"D", "C", "B", "A"}) {
            FilterState f = new FilterState();
            f.name = name;
            titles.add(f);
        }
        Integer[] order = {0, 1, 2, 3};
        java.util.Arrays.sort(order, new RankComparator(scores, titles));
        assertEquals(java.util.Arrays.asList(3, 2, 1, 0), java.util.Arrays.asList(order));
    }
}
