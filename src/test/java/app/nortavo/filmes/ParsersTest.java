package app.nortavo.filmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import unnamed.ApiCallbackAdapter;
import unnamed.AppConfig;
import unnamed.BlockedAddressException;
import unnamed.CatalogBuilder;
import unnamed.ChannelEntry;
import unnamed.ChannelEntry2;
import unnamed.DeviceKeyStore;
import unnamed.EpisodeList;
import unnamed.FilterState;
import unnamed.HostValidator;
import unnamed.ImportContext;
import unnamed.M3uParser;
import unnamed.MediaUtils2;
import unnamed.MediaType2;
import unnamed.PlayerEventAction;
import unnamed.PlaylistParser;
import unnamed.TimeSpan;
import unnamed.TitleParser;

/** The rules the catalogue engine and the "Minhas listas" form rest on: M3U entries, typed addresses, panel hosts, grouping. */
public class ParsersTest {

    @Test
    public void m3uReadsAttributesAndSortsEntriesByTheirHints() throws Exception {
        String m3u = "\ufeff#EXTM3U\r\n"
                + "#EXTINF:-1 tvg-id=\"globo.br\" tvg-name=\"Globo\" tvg-logo=\"http://h/l.png\" group-title=\"Notícias, SP\" tvg-chno=\"5\" catchup-days=\"400\",Globo HD\r\n"
                + "#EXTVLCOPT:http-user-agent=TV/1\r\n"
                + "http://h/live/u/p/101.ts|Referer=http%3A%2F%2Fr.example\r\n"
                + "#EXTINF:-1 group-title=\"Lançamentos\",Corrida Mortal (2019)\n"
                + "http://h/movie/u/p/201.mkv\n"
                + "#EXTINF:-1 group-title=\"Séries | Drama\",Cidade Sombria S02E05 - O Retorno\n"
                + "http://h/series/u/p/3011.mp4\n"
                + "#EXTINF:-1 group-title=\"Séries\",Vizinhos de Porta 1x02\n"
                + "http://h/x/3012\n"
                + "#EXTINF:-1 group-title=\"Filmes 24h\",Telecine (2020)\n"
                + "http://h/x/tc\n"
                + "#EXTINF:-1,Sem endereço\n"
                + "rtmp://h/x\n"
                + "http://h/media/Big.Film.MKV\n";
        EpisodeList counts = new EpisodeList();
        ImportContext ctx = new ImportContext("teste", counts, null, null, null);
        M3uParser.parse(new StringReader(m3u), ctx, new ApiCallbackAdapter(counts, 0));
        List<ChannelEntry> e = ctx.pending;
        assertEquals(6, e.size());
        assertEquals("the line that is no http(s) address is skipped", 1, counts.skipped);
        // Attributes: the text after the comma names it, quoted values keep commas, catch-up days cap at 365.
        ChannelEntry globo = e.get(0);
        assertEquals("Globo HD", globo.name);
        assertEquals("globo.br", globo.epgId);
        assertEquals("Notícias, SP", globo.group);
        assertEquals(5, globo.channelNumber);
        assertTrue(globo.catchup);
        assertEquals(365, globo.catchupDays);
        assertEquals("TV/1", globo.userAgent);
        assertEquals("http://r.example", globo.referrer);
        assertEquals("http://h/live/u/p/101.ts", globo.url);
        // Types (1 channel, 2 film, 3 episode): path hint, then extension, then the group's words.
        assertEquals(1, globo.type);
        assertEquals(2, e.get(1).type);
        assertEquals("mkv", e.get(1).extension);
        ChannelEntry episode = e.get(2);
        assertEquals(3, episode.type);
        assertEquals("Cidade Sombria", episode.seriesName);
        assertEquals(2, episode.season);
        assertEquals(5, episode.episode);
        assertEquals("O Retorno", episode.episodeTitle);
        assertEquals(3, e.get(3).type);
        assertEquals("Vizinhos de Porta", e.get(3).seriesName);
        assertEquals("a 24h group stays live", 1, e.get(4).type);
        assertEquals("Big.Film", e.get(5).name);
        assertEquals(2, e.get(5).type);
        // An HLS address is one channel, not a list.
        try {
            M3uParser.parse(new StringReader("#EXTM3U\n#EXT-X-TARGETDURATION:6\n"), new ImportContext("hls", counts, null, null, null),
                    new ApiCallbackAdapter(counts, 0));
            fail("HLS read as a list");
        } catch (java.io.IOException expected) {
            assertTrue(expected.getMessage().contains("HLS"));
        }
        // An address with a control character is dropped with its group and user agent: the next bare address has neither.
        ctx = new ImportContext("teste", counts, null, null, null);
        M3uParser.parse(new StringReader("#EXTM3U\n#EXTINF:-1,Ruim\n#EXTGRP:Adultos\n#EXTVLCOPT:http-user-agent=X/1\nhttp://h/a\u0001b\nhttp://h/media/Outro.mp4\n"),
                ctx, new ApiCallbackAdapter(counts, 0));
        assertEquals(1, ctx.pending.size());
        assertEquals("", ctx.pending.get(0).group);
        assertEquals("", ctx.pending.get(0).userAgent);
    }

    /** The short guide (get_short_epg) keeps each programme's decoded description, cut at 1000 characters. */
    @Test
    public void shortGuideKeepsEachProgrammesDescription() throws Exception {
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        String text = "Debate com correspondentes. ".repeat(40);
        String json = "{\"epg_listings\":[{\"title\":\"" + b64.encodeToString("Em Pauta".getBytes("UTF-8")) + "\",\"description\":\""
                + b64.encodeToString(text.getBytes("UTF-8")) + "\",\"start_timestamp\":\"100\",\"stop_timestamp\":\"200\"}]}";
        TimeSpan p = MediaUtils2.parseEpgListings(new java.io.InputStreamReader(new java.io.ByteArrayInputStream(json.getBytes("UTF-8")), "UTF-8")).get(0);
        assertEquals("Em Pauta", p.label);
        assertEquals(text.substring(0, 1000), p.description);
    }

    @Test
    public void typedAddressGivesServerUserAndPassword() {
        List<ChannelEntry2> none = Collections.emptyList();
        // A get.php link: the panel account comes out of its query; the address keeps scheme and host.
        ChannelEntry2 p = list(PlaylistParser.validateXtreamInput("", " http://Painel.Example:8080/get.php?username=ana&password=12%2034&type=m3u_plus#x ", "", "", none));
        assertEquals("http://painel.example:8080", p.server);
        assertEquals("ana", p.username);
        assertEquals("12 34", p.password);
        assertEquals("", p.link);
        assertEquals("Lista 1", p.name);
        assertEquals(PlaylistParser.sha256Prefix("http://painel.example:8080|ana"), p.key);
        // What the user typed wins over the link; a missing scheme becomes http://.
        p = list(PlaylistParser.validateXtreamInput("Sala", "painel.example/player_api.php?username=x&password=y", "bruno", "", none));
        assertEquals("http://painel.example", p.server);
        assertEquals("bruno", p.username);
        assertEquals("y", p.password);
        // /playlist/user/pass/... paths unpack the same way.
        p = list(PlaylistParser.validateXtreamInput("", "https://painel.example/playlist/ana/abc/m3u_plus", "", "", none));
        assertEquals("https://painel.example", p.server);
        assertEquals("abc", p.password);
        // Any other path is an M3U link, kept whole.
        p = list(PlaylistParser.validateXtreamInput("", "http://cdn.example/lista.m3u?username=ana&password=1", "", "", none));
        assertTrue(p.isM3u());
        assertEquals("http://cdn.example/lista.m3u?username=ana&password=1", p.link);
        // Refusals name their field.
        assertRefused(PlaylistParser.validateXtreamInput("", "", "ana", "1", none), "dns", "Falta o endereço (DNS).");
        assertRefused(PlaylistParser.validateXtreamInput("", "http://painel.example:8080", "ana", "", none), "senha", "Falta a senha.");
        assertRefused(PlaylistParser.validateXtreamInput("", "http://painel.example:0", "ana", "1", none), "dns",
                "Porta inválida no endereço (o número depois dos dois-pontos).");
        assertRefused(PlaylistParser.validateXtreamInput("", "http://ana:1@cdn.example/lista.m3u", "", "", none), "dns",
                "Link com \"usuário:senha@\" não funciona. Peça o link com username= e password=, ou use DNS + usuário + senha.");
        ChannelEntry2 saved = list(PlaylistParser.validateXtreamInput("Casa", "http://painel.example:8080", "ana", "1", none));
        assertRefused(PlaylistParser.validateXtreamInput("", "HTTP://PAINEL.EXAMPLE:8080/get.php?username=ana&password=2", "", "",
                Collections.singletonList(saved)), "usuario", "Essa lista já está cadastrada (Casa).");
    }

    @Test
    public void panelAddressesInsideTheTvsNetworkAreRefused() throws Exception {
        for (String inside : new String[] {"http://192.168.0.10:8080", "http://10.1.2.3", "http://127.0.0.1:25461", "http://172.20.0.1",
                "http://169.254.1.1", "http://[::ffff:192.168.0.1]", "http://[2002:c0a8:1::1]", "http://[fe80::1]", "http://[::1]"}) {
            try {
                HostValidator.checkPanelAddress(inside);
                fail(inside + " passed");
            } catch (BlockedAddressException expected) {
                assertTrue(inside, expected.getMessage().contains("rede"));
            }
        }
        try {
            HostValidator.checkPanelAddress("http://ana:1@8.8.8.8");
            fail("user info passed");
        } catch (BlockedAddressException expected) {
            assertTrue(expected.getMessage().contains("não se lê"));
        }
        // A public address passes; 172.32 is outside 172.16/12.
        HostValidator.checkPanelAddress("http://8.8.8.8:8080/get.php");
        HostValidator.checkPanelAddress("http://172.32.0.1");
    }

    @Test
    public void builderJoinsOneTitleAcrossListsAndTagsItFromItsCategory() {
        CatalogBuilder builder = new CatalogBuilder(System.currentTimeMillis());
        long[] counted = new long[1];
        add(builder, 1, counted, MediaType2.FILME, "201", "Corrida Mortal (2019)", "Filmes | Ação");
        add(builder, 2, counted, MediaType2.FILME, "9201", "CORRIDA MORTAL (2019) 4K", "Filmes | Ação");
        add(builder, 2, counted, MediaType2.FILME, "9202", "Corrida Mortal (1985)", "Filmes | Ação");
        add(builder, 1, counted, MediaType2.SERIE, "301", "Cidade Sombria", "Séries | Drama");
        ArrayList<FilterState> built = builder.buildCatalog();
        FilterState recent = null, old = null, series = null;
        for (FilterState f : built) {
            if (f.type == MediaType2.SERIE) series = f;
            else if (f.count == 2019) recent = f;
            else if (f.count == 1985) old = f;
        }
        assertEquals(3, built.size());
        // The same film in two lists is one title with two variants, named by the better-written name.
        assertEquals("Corrida Mortal", recent.name);
        assertEquals(2, recent.items.size());
        assertEquals("4K", recent.items.get(recent.items.get(0).quality.isEmpty() ? 1 : 0).quality);
        // Another year is another film.
        assertEquals(1, old.items.size());
        // Tags come from the list's category, not from the title.
        assertTrue(recent.sortedKeys.toString(), recent.sortedKeys.contains("Ação e Crime"));
        assertFalse(series.sortedKeys.isEmpty());
    }

    static void add(CatalogBuilder builder, int source, long[] counted, MediaType2 type, String id, String name, String group) {
        AppConfig a = new AppConfig();
        a.id = id;
        a.name = name;
        a.group = group;
        new PlayerEventAction(builder, source, counted).onResult(type, a, TitleParser.parseTitle(name, group));
    }

    static ChannelEntry2 list(DeviceKeyStore form) {
        assertTrue(String.valueOf(form.error), form.usingVaultKey);
        return (ChannelEntry2) form.keyHandle;
    }

    static void assertRefused(DeviceKeyStore form, String field, String message) {
        assertFalse(form.usingVaultKey);
        assertEquals(message, form.error);
        assertEquals(field, form.errorField);
    }
}
