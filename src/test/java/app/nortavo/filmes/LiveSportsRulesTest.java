/*
 * Checks the rules behind live TV and sports against hand-built inputs: channel-name cleaning,
 * variants and aliases, the standings parser, the team-data parser, and a day of games that is
 * asked for again after a failure. The helpers table and row build the standings JSON that the
 * parser test feeds in. In the retry test, DeviceManager is reached only after
 * StartTest.pointAtStubs, and the outage is switched on and off through two preference values.
 */
package app.nortavo.filmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.ChannelNameUtils;
import unnamed.CompetitionParser;
import unnamed.ContentItem;
import unnamed.DeviceManager;
import unnamed.LeagueParser;
import unnamed.Match;
import unnamed.NamedGroup;
import unnamed.ParsedConfig;

/** The rules live TV and sports rest on: broadcaster name matching and the /tabelas parsers (android.util.JsonReader, hence Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class LiveSportsRulesTest {
    @Test
    public void channelNamesMatchAcrossSpellingsQualitiesAndNumbers() {
        // Cleaning lowercases the name and drops a country prefix and a quality tag, so "BR:
        // SporTV 2 FHD" becomes "sportv 2" and "Globo News HD" becomes "globo news".
        assertEquals("sportv 2", ChannelNameUtils.cleanName("BR: SporTV 2 FHD"));
        assertEquals("globo news", ChannelNameUtils.cleanName("Globo News HD"));
        // A number gives both its plain and zero-padded forms ("ESPN 03" gives "espn 3" and "espn
        // 03"), and an unnumbered name also gets a " 1" form ("SporTV" gives "sportv" and "sportv
        // 1").
        assertEquals(Arrays.asList("espn 3", "espn 03"), ChannelNameUtils.channelVariants("ESPN 03"));
        assertEquals(Arrays.asList("sportv", "sportv 1"), ChannelNameUtils.channelVariants("SporTV"));
        assertEquals(Arrays.asList("premiere clubes", "premiere clube", "premiere fc"), ChannelNameUtils.premiereVariants("Premiere Clube HD"));
        assertEquals("Prime Video", ChannelNameUtils.lookupChannelName("Amazon Prime Video"));
        assertEquals("Premiere", ChannelNameUtils.lookupChannelName("Premiere Clubes"));
        // Numbered channels are never an alias, and a name with an alias has no plain variant.
        assertEquals("", ChannelNameUtils.lookupChannelName("ESPN 2"));
        assertEquals(Collections.emptyList(), ChannelNameUtils.channelVariants("Disney Plus"));
    }

    /**
     * Puts every row in one unnamed group and fixes the season at "2026", which the parser then
     * returns as the competition's label; only the competition code varies.
     */
    static byte[] table(String code, String rows) {
        return ("{\"ok\":\"true\",\"competicao\":{\"codigo\":\"" + code + "\",\"temporada\":\"2026\",\"atualizada_em\":\"2026-12-16T15:00:00Z\","
                + "\"grupos\":[{\"nome\":\"\",\"linhas\":[" + rows + "]}]}}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Fixes every statistic (4 played, 10 points, zone Libertadores), so rows differ only in
     * position, team, id and crest, and the points check expects 10.
     */
    static String row(int pos, String team, String id, String crest) {
        return "{\"pos\":" + pos + ",\"time\":\"" + team + "\",\"id\":\"" + id + "\",\"escudo\":\"" + crest + "\",\"j\":4,\"v\":3,\"e\":1,\"d\":0,"
                + "\"gp\":10,\"gc\":3,\"sg\":7,\"p\":10,\"zona\":\"Libertadores\",\"nome_longo\":\"" + team + " FC\"}";
    }

    @Test
    public void standingsParserKeepsAGoodTableAndRejectsABadOne() {
        ContentItem ok = CompetitionParser.parseCompetitionResponse(table("bra.1",
                row(1, "Flamengo", "819", "/escudos/espn-819.png") + "," + row(2, "Palmeiras", "2029", "http://outro.example/x.png")));
        assertEquals("bra.1", ok.key);
        assertEquals("2026", ok.label);
        NamedGroup group = (NamedGroup) ok.items.get(0);
        Match first = (Match) group.items.get(0), second = (Match) group.items.get(1);
        assertEquals("Flamengo", first.name);
        assertEquals(10, first.points);
        assertTrue(first.badge.endsWith("/escudos/espn-819.png"));
        // Flamengo's crest is a relative /escudos/ path and is kept with a prefix added in front,
        // so the check only tests its ending; Palmeiras' is an absolute link elsewhere and comes
        // back empty.
        assertEquals("a crest outside the crest paths is dropped", "", second.badge);
        // One bad row rejects the whole competition: position 0, a repeated team, an unknown competition.
        assertNull(CompetitionParser.parseCompetitionResponse(table("bra.1", row(0, "Flamengo", "819", ""))));
        assertNull(CompetitionParser.parseCompetitionResponse(table("bra.1", row(1, "Flamengo", "819", "") + "," + row(2, "Flamengo", "819", ""))));
        assertNull(CompetitionParser.parseCompetitionResponse(table("xyz.9", row(1, "Flamengo", "819", ""))));
        // A refusal ("ok" false) is an empty competition, not a failure.
        assertEquals("", CompetitionParser.parseCompetitionResponse("{\"ok\":\"false\"}".getBytes(StandardCharsets.UTF_8)).key);
    }

    @Test
    public void teamDataKeepsValidTeamsOfAKnownCompetition() {
        // Team "819" carries the id 819 under the key "819"; the other entries, "2029" with id
        // "13" and "abc", are dropped by the checks below.
        String good = "\"819\":{\"id\":\"819\",\"em_casa\":{\"v\":2,\"e\":0,\"d\":0},\"fora\":{\"v\":1,\"e\":1,\"d\":0},\"outras\":[]}";
        ParsedConfig league = LeagueParser.parseLeague(("{\"ok\":\"true\",\"competicao\":\"bra.1\",\"times\":{" + good
                + ",\"2029\":{\"id\":\"13\"},\"abc\":{\"id\":\"abc\"}}}").getBytes(StandardCharsets.UTF_8));
        assertTrue(league.enabled);
        assertEquals("bra.1", league.name);
        assertEquals("only the team whose id matches its key", Collections.singleton("819"), league.values.keySet());
        assertNull(LeagueParser.parseLeague(("{\"ok\":\"true\",\"competicao\":\"xyz.9\",\"times\":{" + good + "}}").getBytes(StandardCharsets.UTF_8)));
        // A refusal still returns a league, just disabled, while an unknown competition code
        // returns null.
        assertFalse(LeagueParser.parseLeague("{\"ok\":\"false\",\"competicao\":\"bra.1\",\"times\":{}}".getBytes(StandardCharsets.UTF_8)).enabled);
    }

    /** A day of games whose request failed is asked again on the next read (the games screen's minute tick). */
    @Test
    public void aDayWhoseRequestFailedIsAskedAgain() throws Exception {
        StartTest.pointAtStubs();
        DeviceManager device = DeviceManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The backend is down for an hour (the test setting SimularReceiver writes): today's request fails.
        device.prefs.edit().putLong("teste_fora_desde", android.os.SystemClock.elapsedRealtime()).putLong("teste_fora_ms", 3_600_000L).commit();
        // The first read gives no schedule for "hoje"; the test then polls until the games store
        // marks that day's entry active.
        assertNull(device.getSearchFilter("hoje").schedule);
        assertTrue("no failed answer", Screens.runUntil(30000, () -> device.gamesStore.getEntry("hoje").active));
        // It is back: the next read asks again and the day's games come.
        device.prefs.edit().putLong("teste_fora_ms", 0).commit();
        // Each poll calls getSearchFilter again, and that fresh read is what makes the app ask for
        // the day once more.
        assertTrue("the day was not asked again", Screens.runUntil(30000, () -> device.getSearchFilter("hoje").schedule != null));
    }
}
