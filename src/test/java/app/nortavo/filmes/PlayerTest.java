/*
 * Runs PlayerActivity, PlayerAntigoActivity and the two test screens under Robolectric on a
 * simulated TV, against the stub panel that StartTest.pointAtStubs sets up. Each test saves panel
 * lists to listas.bin, builds a JSON plan naming its sources, opens the player with that plan in
 * the "plano" extra, and polls with Screens.runUntil until playback passes a position or a log
 * line appears. setUp must run first: it registers fake H.264 and AAC decoders through
 * MediaCodecList and an in-memory key provider named AndroidKeyStore, whose keys live in the
 * static KEYS map. Every activity opened through start is kept in opened so closeScreens can
 * destroy it.
 */
package app.nortavo.filmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import unnamed.ChannelEntry2;
import unnamed.DeviceManager;
import unnamed.DownloadProgress;
import unnamed.MediaUtils2;
import unnamed.Plan;
import unnamed.ProgressStore;
import unnamed.TvDisplayUtils;

/** Playback: PlayerActivity (media3) on the stub panel's stream files, its failover and hand-over, and the test screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {
    /**
     * Base address of the stub panel, read in setUp. Each list's server and every expected play
     * address (base + "/movie/ana/1234/201.mp4") are built from it, so they always agree.
     */
    private String base;

    /**
     * Runs before each test. media3 keeps decoder lookups in a static cache, and
     * unsupportedVideoHandsOverToTheOldPlayerWhichPlays empties the codec list, so the cache is
     * cleared before the decoders below are registered again.
     */
    @Before
    public void setUp() throws Exception {
        StartTest.pointAtStubs();
        base = Stubs.base();
        installKeyStore();
        MediaCodecUtil.clearDecoderInfoCache();
        // A TV box: leanback, so the player builds its TV layout.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // Cleared so a television answer cached by an earlier test is not reused. The leanback
        // feature set just above is the state this test runs with.
        TvDisplayUtils.cachedTelevision = null;
        // media3's own Robolectric approach: pass-through H.264 and AAC decoders behind MediaCodecList.
        for (String mime : new String[] {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            // Each decoder is described by a MediaFormat that carries only its MIME type. That
            // type is what MediaCodecList matches a stream's track against.
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format);
            boolean video = mime.startsWith("video");
            if (video) {
                // Only the video decoder gets profile levels and a colour format; the AAC one has
                // just its format. Two entries are declared: Baseline and Constrained Baseline,
                // both at level 3.1.
                MediaCodecInfo.CodecProfileLevel[] levels = new MediaCodecInfo.CodecProfileLevel[2];
                for (int i = 0; i < 2; i++) {
                    levels[i] = new MediaCodecInfo.CodecProfileLevel();
                    levels[i].profile = i == 0 ? MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline : MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline;
                    levels[i].level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
                }
                caps.setProfileLevels(levels).setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
            }
            // The codec name is built from the MIME type. For example, "video/avc" becomes
            // "teste.video.avc". The same name links the MediaCodecList entry to the
            // ShadowMediaCodec decoder added below it.
            String name = "teste." + mime.replace('/', '.');
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps.build()).build());
            // The two 100_000 figures are the input and output buffer sizes. The lambda is the
            // whole decoder: it is called once per input buffer.
            ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> {
                // All remaining input bytes are drained, so each buffer counts as consumed, even
                // the empty end-of-stream ones. For audio, 1024 mono samples at 2 bytes each give
                // the 2048 zero bytes written out.
                byte[] bytes = new byte[in.remaining()];
                in.get(bytes);
                // Video passes through; an AAC frame (1024 samples, the stub's clip is mono) comes out as silence.
                if (video) out.put(bytes);
                else if (bytes.length > 0) out.put(new byte[2048]);
            }));
        }
    }

    /** The user's saved panel lists (listas.bin), as "Minhas listas" stores them. */
    private void saveLists(ChannelEntry2... lists) throws Exception {
        // List.of takes the lists exactly as given and throws on a null element. The serialized
        // bytes go to listas.bin through saveSecret, which is where the player looks lists up by
        // key.
        MediaUtils2.saveSecret(RuntimeEnvironment.getApplication(), "listas.bin", ChannelEntry2.serialize(List.of(lists)));
    }

    /**
     * The key must match the "l" field of a plan source. The server is always the stub base, so a
     * test that needs another address, as deadFirstSourceFailsOverToTheNext does, overwrites
     * server afterwards.
     */
    private ChannelEntry2 list(String key, String name, String user, String password) {
        ChannelEntry2 list = new ChannelEntry2();
        list.key = key;
        list.name = name;
        list.server = base;
        list.username = user;
        list.password = password;
        return list;
    }

    /** A plan as the title page builds it (InicioActionHandler.openPlayer): sources are list key, list name, stream id, extension, resolution. */
    private static String plan(String key, String title, long start, String... sources) {
        // Reads sources five at a time, so a length that is not a multiple of five throws
        // ArrayIndexOutOfBoundsException. Quality comes from the resolution: "3840x2160" gives
        // "4K", "1280x720" gives "HD", and "" gives "". The "g" flag is always "0".
        StringBuilder fontes = new StringBuilder();
        for (int i = 0; i < sources.length; i += 5) {
            String quality = sources[i + 4].startsWith("3840") ? "4K" : sources[i + 4].isEmpty() ? "" : "HD";
            // A comma goes before every source except the first, giving a valid JSON array. Values
            // are not escaped, so names with quotes would break the plan.
            fontes.append(i > 0 ? "," : "").append("{\"l\":\"").append(sources[i]).append("\",\"n\":\"").append(sources[i + 1])
                    .append("\",\"i\":\"").append(sources[i + 2]).append("\",\"e\":\"").append(sources[i + 3])
                    .append("\",\"q\":\"").append(quality).append("\",\"r\":\"").append(sources[i + 4]).append("\",\"g\":\"0\"}");
        }
        // The fields serie, temporada, episodio and tmdb are written in this exact order and form.
        // episodeSkipsItsIntroAndNextEpisodeFollows replaces that literal substring, so changing
        // it here silently stops that test's replacement. The start position goes in "inicio" as a
        // string.
        return "{\"chave\":\"" + key + "\",\"titulo\":\"" + title + "\",\"versao\":\"\",\"serie\":\"0\",\"temporada\":\"0\",\"episodio\":\"0\",\"tmdb\":\"1001\",\"inicio\":\""
                + start + "\",\"enderecos\":{},\"fontes\":[" + fontes + "]}";
    }

    /**
     * Every activity started by this test, in order. closeScreens empties it, so an activity is
     * never torn down twice.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * setup() takes the activity through create, start and resume, and makes it visible. The
     * activity has therefore already read its intent when start returns.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * The plan travels as a string extra under "plano". sourceRankingAndPlanRules shows that a
     * missing or unreadable plan makes the activity finish.
     */
    private PlayerActivity open(String plan) {
        return start(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("plano", plan));
    }

    /** Players left open would go on logging into the next test. */
    @After
    public void closeScreens() {
        // Pausing before stopping and destroying is the lifecycle order Robolectric expects.
        // leavingSavesThePositionAndReopeningResumes also calls this mid-test to force the player
        // to close before it reads the saved progress.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        opened.clear();
    }

    /**
     * The null check comes first, so this is false until the player exists. The position must be
     * strictly greater than beyondMs, so playing(p, 0) needs real progress and not merely a ready
     * state.
     */
    private static boolean playing(PlayerActivity p, long beyondMs) {
        return p.player != null && p.playerReady && p.player.getCurrentPosition() > beyondMs;
    }

    /**
     * Joins every ShadowLog entry as "tag: message", adding the throwable if there is one. Tests
     * use it both as a failure message and to look for specific log lines.
     */
    private static String log() {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) b.append(item.tag).append(": ").append(item.msg).append(item.throwable == null ? "" : " " + item.throwable).append('\n');
        return b.toString();
    }

    /**
     * Depth-first search in child order: the first TextView whose text starts with prefix wins,
     * and null means none was found.
     */
    private static TextView findText(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sends both down and up, because some handlers act on only one of the two events.
     */
    private static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void filmPlaysFromTheStub() throws Exception {
        saveLists(list("L1", "Lista Ana", "ana", "1234"));
        PlayerActivity p = open(plan("filme|201", "Corrida Mortal", 0, "L1", "Lista Ana", "201", "mp4", ""));
        // The budget is 15 s to get past 1.5 s of playback. The screenshot is taken whether or not
        // playback started, so a failure still leaves an image.
        boolean advanced = Screens.runUntil(15000, () -> playing(p, 1500));
        Screens.shot(p, "player-1");
        assertTrue("not playing:\n" + log(), advanced);
        assertEquals(Player.STATE_READY, p.player.getPlaybackState());
        assertEquals("L1", p.currentListId);
        assertEquals(base + "/movie/ana/1234/201.mp4", p.activePlayUrl);
        // With the footer's "Sair" focused, the remote's pause key pauses and does not close the player.
        key(p, KeyEvent.KEYCODE_DPAD_DOWN);
        key(p, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 1; i < p.footButtons.size(); i++) key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(p, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue("the pause key closed the player", !p.isFinishing());
        assertTrue("not paused", !p.player.getPlayWhenReady());
    }

    @Test
    public void qualityChangeThenSeekAct() throws Exception {
        saveLists(list("L1", "Lista Ana", "ana", "1234"), list("L2", "Lista Bruno", "bruno", "abcd"));
        PlayerActivity p = open(plan("filme|203", "Férias Trocadas", 0, "L1", "Lista Ana", "203", "mp4", "1280x720", "L2", "Lista Bruno", "203", "ts", "3840x2160"));
        assertTrue("not playing:\n" + log(), Screens.runUntil(15000, () -> playing(p, 500)));
        assertEquals("L1", p.currentListId);
        // Qualidade: the menu lists the versions; OK on the one not playing switches to it.
        findText(p.rootLayout, "Qualidade").performClick();
        // The condition is never true, so this just runs the clock for 300 ms to let the menu
        // open.
        Screens.runUntil(300, () -> false);
        Screens.shot(p, "player-quality");
        TextView other = null;
        // The scan starts at child 2 and keeps the last row that is not marked as playing.
        for (int i = 2; i < p.qualityPanel.getChildCount(); i++) {
            TextView row = (TextView) p.qualityPanel.getChildAt(i);
            if (!row.getText().toString().contains("tocando")) other = row;
        }
        assertTrue("no other version in the menu", other != null && other.getText().toString().contains("Lista Bruno"));
        other.performClick();
        assertTrue("quality did not switch:\n" + log(), Screens.runUntil(15000, () -> "L2".equals(p.currentListId) && playing(p, 0)));
        assertEquals(base + "/movie/bruno/abcd/203.ts", p.activePlayUrl);
        // Right on the remote seeks 10 s (at most to 2 s before the end of the 10 s clip).
        long before = p.player.getCurrentPosition();
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("seek did not act", Screens.runUntil(8000, () -> playing(p, 7000)));
        assertTrue(before < 6000);
    }

    @Test
    public void leavingSavesThePositionAndReopeningResumes() throws Exception {
        saveLists(list("L1", "Lista Ana", "ana", "1234"));
        PlayerActivity first = open(plan("filme|204", "A Casa do Lago", 0, "L1", "Lista Ana", "204", "mp4", ""));
        // Left before the 10 s progress tick: on this 10 s clip any saved record counts as watched to the end, and
        // ProgressStore keeps it against later smaller positions, so the tick's save would hide the one from leaving.
        assertTrue(Screens.runUntil(15000, () -> playing(first, 1500)));
        // Back asks the player to leave, and closeScreens then completes the lifecycle, so the
        // leaving save has happened before the file is read.
        key(first, KeyEvent.KEYCODE_BACK);
        closeScreens();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "progresso.json");
        // The progress record is read straight from progresso.json under the title's key. Its
        // downloaded field holds the position in milliseconds, as the comparison with 1500 shows.
        DownloadProgress saved = ProgressStore.fromJson(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getById("filme|204");
        assertTrue("nothing saved", saved != null && saved.downloaded >= 1500);
        // Reopened as the title page's "Continuar" does: the plan starts at the saved position.
        PlayerActivity again = open(plan("filme|204", "A Casa do Lago", saved.downloaded, "L1", "Lista Ana", "204", "mp4", ""));
        assertTrue(Screens.runUntil(15000, () -> again.player != null && again.playerReady));
        // Allows 500 ms before the saved point. For example, saved at 1800, any position of 1300
        // or more counts as resumed.
        assertTrue("did not resume", again.player.getCurrentPosition() >= saved.downloaded - 500);
    }

    @Test
    public void episodeSkipsItsIntroAndNextEpisodeFollows() throws Exception {
        saveLists(list("L1", "Lista Ana", "ana", "1234"));
        // The app's process is up: the launcher made its DeviceManager, which reads the skip-times address.
        DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        // Turns the film plan into season 1, episode 1, with tmdb 2001 and an imdb id. This works
        // only while plan() writes that exact substring.
        String plan = plan("serie|301", "Cidade Sombria", 0, "L1", "Lista Ana", "301", "", "")
                .replace("\"serie\":\"0\",\"temporada\":\"0\",\"episodio\":\"0\",\"tmdb\":\"1001\"",
                        "\"serie\":\"1\",\"temporada\":\"1\",\"episodio\":\"1\",\"tmdb\":\"2001\",\"imdb\":\"tt9200201\"");
        PlayerActivity p = open(plan);
        assertTrue("episode not playing:\n" + log(), Screens.runUntil(15000, () -> playing(p, 0)));
        assertEquals(base + "/series/ana/1234/3011.mp4", p.activePlayUrl);
        // The stub's skip times put this episode's intro at 1-4 s: the banner offers the skip and OK takes it.
        assertTrue("no skip banner:\n" + log(), Screens.runUntil(6000, () -> p.skipBanner.isShowing()));
        Screens.shot(p, "player-episode");
        // With the banner showing, OK takes the skip. The log line checked below records the jump
        // to 4 s.
        key(p, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue("intro not skipped:\n" + log(), Screens.runUntil(5000, () -> playing(p, 4000)));
        assertTrue(log().contains("pulos: OK no Pular abertura → 4 s"));
        findText(p.rootLayout, "Próximo episódio").performClick();
        assertTrue("next episode not playing:\n" + log(), Screens.runUntil(15000,
                () -> String.valueOf(p.activePlayUrl).endsWith("/3012.mp4") && playing(p, 500)));
    }

    @Test
    public void episodeFromTheSeriesPageSkipsItsIntro() throws Exception {
        // From the launcher: the series' page (its metadata id, whose IMDb id is looked up), then "Assistir".
        InicioActivity activity = DiscoverTest.start();
        DiscoverTest.page(activity, "Cidade Sombria", "O Começo");
        Screens.runUntil(1000, () -> false);
        DiscoverTest.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        PlayerActivity p = start(PlayerActivity.class, shadowOf(activity).getNextStartedActivity());
        assertTrue("episode not playing:\n" + log(), Screens.runUntil(15000, () -> playing(p, 0)));
        assertEquals(base + "/series/ana/1234/3011.mp4", p.activePlayUrl);
        // The stub's skip times for the series' IMDb id put this episode's intro at 1-4 s.
        assertTrue("no skip banner:\n" + log(), Screens.runUntil(6000, () -> p.skipBanner.isShowing()));
        Screens.shot(p, "player-episode-from-page");
        assertTrue(findText(p.rootLayout, "Pular abertura") != null);
    }

    @Test
    public void deadFirstSourceFailsOverToTheNext() throws Exception {
        int deadPort;
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        ChannelEntry2 dead = list("L0", "Lista Fora", "ana", "1234");
        dead.server = "http://127.0.0.1:" + deadPort;
        saveLists(dead, list("L1", "Lista Ana", "ana", "1234"));
        PlayerActivity p = open(plan("filme|201", "Corrida Mortal", 0, "L0", "Lista Fora", "201", "mp4", "", "L1", "Lista Ana", "201", "mp4", ""));
        // The budget here is 20 s, longer than the other tests, because the first source must fail
        // before L1 is tried.
        assertTrue("no failover:\n" + log(), Screens.runUntil(20000, () -> "L1".equals(p.currentListId) && playing(p, 500)));
        assertTrue(log().contains("tentativa 2 de 2 pela Lista Ana"));
    }

    @Test
    public void unsupportedVideoHandsOverToTheOldPlayerWhichPlays() throws Exception {
        // This TV has no decoder media3 can use for the stream: the code hands the plan to PlayerAntigoActivity (MediaPlayer).
        ShadowMediaCodecList.reset();
        ShadowMediaCodec.clearCodecs();
        MediaCodecUtil.clearDecoderInfoCache();
        saveLists(list("L1", "Lista Ana", "ana", "1234"));
        // The plan starts at 2000 ms. The hand-over intent must carry that same start position,
        // which the parse below checks.
        PlayerActivity p = open(plan("filme|201", "Corrida Mortal", 2000, "L1", "Lista Ana", "201", "mp4", ""));
        assertTrue("no hand-over:\n" + log(), Screens.runUntil(15000, p::isFinishing));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerAntigoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2000L, Plan.parse(next.getStringExtra("plano")).startPosition);
        String url = base + "/movie/ana/1234/201.mp4";
        // The system MediaPlayer, scripted: the 10 s clip, its first frame drawn just after the resume point.
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(10000, 300);
        clip.scheduleInfoAtOffset(2100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), clip);
        PlayerAntigoActivity old = start(PlayerAntigoActivity.class, next);
        assertTrue("old player not playing:\n" + log(), Screens.runUntil(15000,
                () -> old.player != null && old.playerReady && old.player.getCurrentPosition() > 3000));
        assertEquals(View.GONE, old.loadingView.getVisibility());
        Screens.shot(old, "player-antigo");
    }

    @Test
    public void testScreenWithMediaPlayerLogsItsFigures() throws Exception {
        String url = base + "/movie/ana/1234/201.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 200));
        String bad = base + "/movie/ana/1234/999.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("404"));
        for (String address : new String[] {url, bad}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TesteActivity.class).putExtra("url", address).putExtra("titulo", "filme");
            TesteActivity t = start(TesteActivity.class, intent);
            // The SurfaceView is the first child of the content view's first child. Robolectric
            // creates no surfaces, so surfaceCreated is called by hand on every registered
            // callback.
            SurfaceView surface = (SurfaceView) ((ViewGroup) ((ViewGroup) t.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(surface.getHolder());
            // Waits up to 2 s for readyMs to become non-negative. The failing address never gets
            // there and just spends the wait.
            Screens.runUntil(2000, () -> t.readyMs >= 0);
            // Advances the main looper 33 s so the screen's timers reach the point where reported
            // is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
            assertTrue(t.reported);
        }
        String log = log();
        assertTrue(log, log.contains("RESULTADO filme · motivo=ok · pronto=") && log.contains("avançou1min="));
        assertTrue(log, log.contains("falha ao abrir: IOException") && log.contains("motivo=falha ao abrir"));
    }

    @Test
    public void testScreenWithMedia3LogsItsFigures() throws Exception {
        for (String address : new String[] {base + "/movie/ana/1234/201.mp4", base + "/movie/ana/1234/999.mp4"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TesteMedia3Activity.class).putExtra("url", address).putExtra("segundos", 10);
            TesteMedia3Activity t = start(TesteMedia3Activity.class, intent);
            // Stops waiting once the player is ready or has been released, since a failed start
            // can leave player null. After that, 10 more seconds on the looper must end with the
            // screen finishing.
            Screens.runUntil(15000, () -> t.readyDelayMs >= 0 || t.player == null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(t.isFinishing());
        }
        String log = log();
        assertTrue(log, log.contains("media3: Android 35 · pronto em ") && log.contains(" · pausas para carregar 0"));
        assertTrue(log, log.contains("media3: erro ERROR_CODE_IO_BAD_HTTP_STATUS"));
    }

    /**
     * Rules the start rests on: the saved source ranking puts a list that failed a moment ago last; a panel list's
     * address must pass HostValidator; the access lock stops the player; an unreadable plan closes the screen.
     */
    @Test
    public void sourceRankingAndPlanRules() throws Exception {
        saveLists(list("L1", "Lista Ana", "ana", "1234"), list("L2", "Lista Bruno", "bruno", "abcd"));
        long now = java.time.Instant.now().toEpochMilli();
        // commit() writes synchronously, so the saved ranking is in place before the player is
        // opened. The L1 record holds the current time and the time one minute later, while the L2
        // record holds NaN and zeros.
        RuntimeEnvironment.getApplication().getSharedPreferences("player_ajustes", 0).edit()
                .putString("fontes", "N\tL1\t0.0\t0.0\t" + now + "\t0\t" + now + "\t" + (now + 60000) + "\nN\tL2\tNaN\t0\t0\t0\t0\n").commit();
        PlayerActivity p = open(plan("filme|201", "Corrida Mortal", 0, "L1", "Lista Ana", "201", "mp4", "", "L2", "Lista Bruno", "201", "mp4", ""));
        // L2 is listed second in the plan but ranked first, so this proves the saved ranking
        // reorders plan.sources.
        assertEquals("L2", p.plan.sources.get(0).id);
        assertTrue(log().contains("aprendizado — começa pela Lista Bruno (a Lista Ana falhou ou travou há pouco)"));
        // A reseller panel's list must pass HostValidator: its address on this machine's own network is refused.
        ChannelEntry2 panel = list("L3", "Lista do Painel", "ana", "1234");
        // A non-empty panelId marks the list as a panel list. Its server is the stub on this
        // machine, which HostValidator refuses.
        panel.panelId = "p1";
        saveLists(panel);
        PlayerActivity refused = open(plan("filme|202", "O Último Resgate", 0, "L3", "Lista do Painel", "202", "mkv", ""));
        assertTrue(Screens.runUntil(5000, () -> log().contains("(ExoPlaybackException ← BlockedAddressException) na fonte 1 de 1")));
        assertTrue(!refused.playerReady);
        // The access lock: a device told to stop (player_parar) closes the player before anything plays.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "player_parar").createNewFile();
        assertTrue(open(plan("filme|201", "Corrida Mortal", 0, "L3", "Lista do Painel", "201", "mp4", "")).isFinishing());
        assertEquals("Acesso não liberado: o vídeo foi parado.", ShadowToast.getTextOfLatestToast());
        // Three cases: no plan at all, a plan with no sources, and truncated JSON. Each must
        // finish the activity instead of crashing.
        for (String bad : new String[] {null, "{\"titulo\":\"x\",\"fontes\":[]}", "{\"chave\":"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
            if (bad != null) intent.putExtra("plano", bad);
            assertTrue(start(PlayerActivity.class, intent).isFinishing());
        }
        // Shows how parsing normalizes values: "-5" becomes 0, a non-numeric tmdb becomes 0, an
        // imdb of "nope" becomes "", "o":"1" sets full, and "g":"sim" leaves subtitled false.
        Plan parsed = Plan.parse("{\"chave\":\"k\",\"inicio\":\"-5\",\"tmdb\":\"x\",\"imdb\":\"nope\",\"fontes\":[{\"l\":\"L1\",\"o\":\"1\",\"g\":\"sim\"}]}");
        assertEquals(0L, parsed.startPosition);
        assertEquals(0, parsed.tmdbId);
        assertEquals("", parsed.imdbId);
        assertTrue(parsed.sources.get(0).full && !parsed.sources.get(0).subtitled);
        // Serializing, parsing and serializing again must give the same text, so toJson and parse
        // stay in step.
        assertEquals(parsed.toJson(), Plan.parse(parsed.toJson()).toJson());
    }

    // ---- a stand-in for the Android key store, which Robolectric does not provide (test side only) ----

    private static void installKeyStore() {
        // Security providers are global to the JVM, so the provider is added once and reused by
        // every later test.
        if (Security.getProvider("AndroidKeyStore") != null) return;
        // An instance initializer registers two services. newInstance is overridden to construct
        // the classes directly instead of loading them by class name.
        Provider provider = new Provider("AndroidKeyStore", "1.0", "chaves de teste em memória") {
            {
                putService(new Service(this, "KeyStore", "AndroidKeyStore", MemoryKeyStore.class.getName(), null, null) {
                    @Override public Object newInstance(Object param) { return new MemoryKeyStore(); }
                });
                // Security.addProvider appends at the lowest priority. A plain
                // KeyGenerator.getInstance("AES") still gets the JDK's generator; only a request
                // naming AndroidKeyStore reaches this one.
                putService(new Service(this, "KeyGenerator", "AES", MemoryKeyGenerator.class.getName(), null, null) {
                    @Override public Object newInstance(Object param) { return new MemoryKeyGenerator(); }
                });
            }
        };
        Security.addProvider(provider);
    }

    /**
     * Shared by every generator and key-store instance, and never cleared. Keys therefore persist
     * across tests in the same JVM, and a key generated under an alias is what the store later
     * returns for it.
     */
    static final Map<String, Key> KEYS = Collections.synchronizedMap(new HashMap<>());

    /**
     * Records the alias given at init, then generates a random AES key and stores it under that
     * alias.
     */
    public static final class MemoryKeyGenerator extends KeyGeneratorSpi {
        private String alias = "";
        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(int keySize, SecureRandom random) { }
        /**
         * The alias is read reflectively through a getKeystoreAlias method, so any spec with that
         * method works. A spec without it fails with IllegalArgumentException.
         */
        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
        /**
         * 32 random bytes make a 256-bit AES key. Putting it under the alias replaces any earlier
         * key stored with the same alias.
         */
        @Override protected SecretKey engineGenerateKey() {
            byte[] raw = new byte[32];
            new SecureRandom().nextBytes(raw);
            SecretKey key = new SecretKeySpec(raw, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    /**
     * Every instance reads and writes the same KEYS map and holds no certificates. load and store
     * do nothing, so the entries last only as long as the process.
     */
    public static final class MemoryKeyStore extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * The creation date is the time of the query, not the time the key was made.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        /**
         * Raw-byte keys and certificate entries are not supported and throw.
         */
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        /**
         * Enumerates a copy of the alias set, so concurrent changes to KEYS do not disturb the
         * caller.
         */
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(new ArrayList<>(KEYS.keySet())); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(java.io.OutputStream stream, char[] password) { }
        @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
    }
}
