/*
 * Holds one playback plan and converts it to and from a compact JSON object whose scalar values
 * are all strings. parse streams tokens through JsonTokenReader and fills top-level fields by key.
 * It reads fontes into DisabledChannel entries, aceitas into a set and enderecos into a name-to-int
 * map, and skips any non-primitive value it does not expect. toJson writes the same keys back, so
 * its output parses again.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Plano de reprodução, lido de e gravado em JSON; todos os valores vão como strings.
 */
public final class Plan {
    /**
     * parse fails unless this is non-empty; the other strings default to empty rather than null.
     */
    public String key = "";
    public String title = "";
    public String version = "";
    public String broken = "";
    public String slow = "";
    public boolean testB;
    public boolean series;
    public boolean adult;
    public int season;
    public int episode;
    public int tmdbId;
    public String imdbId = "";
    /**
     * After parse this is never negative, because parse clamps it with Math.max; the same holds
     * for tmdbId.
     */
    public long startPosition;

    /**
     * Insertion-ordered, so toJson writes entries in parse order; a repeated name keeps its first
     * position but takes the last value.
     */
    public final LinkedHashMap<String, Integer> endpoints = new LinkedHashMap<>();
    public final ArrayList<DisabledChannel> sources = new ArrayList<>();
    /**
     * Repeated aceitas entries collapse to one and keep first-seen order; parse drops empty
     * strings.
     */
    public final LinkedHashSet<String> accepted = new LinkedHashSet<>();

    public static Plan parse(String json) throws IOException {
        // Null or empty input fails before any tokens are read.
        if (json == null || json.isEmpty()) throw new IOException("sem plano");
        Plan p = new Plan();
        try {
            JsonTokenReader jr = new JsonTokenReader(new StringReader(json));
            jr.beginObject();
            while (jr.hasNext()) {
                String key = jr.nextName();
                // A special key is treated as a container only when the next token has that shape;
                // otherwise it falls through, so for example a string fontes is read by the
                // generic branch and ignored by its switch.
                if (key.equals("fontes") && jr.isBeginArray()) {
                    jr.beginArray();
                    while (jr.hasNext()) {
                        DisabledChannel s = new DisabledChannel();
                        jr.beginObject();
                        while (jr.hasNext()) {
                            String k = jr.nextName();
                            // Nested values inside a source are skipped, and unknown keys are read
                            // and ignored; g and o are true only for the exact string "1".
                            if (!jr.isPrimitiveValue()) { jr.skipValue(); continue; }
                            String v = jr.nextValueString();
                            if (v == null) v = "";
                            switch (k) {
                                case "l": s.id = v; break;
                                case "n": s.channelName = v; break;
                                case "i": s.contentId = v; break;
                                case "e": s.containerExt = v; break;
                                case "q": s.quality = v; break;
                                case "r": s.resolution = v; break;
                                case "g": s.subtitled = v.equals("1"); break;
                                case "o": s.full = v.equals("1"); break;
                            }
                        }
                        jr.endObject();
                        p.sources.add(s);
                    }
                    jr.endArray();
                } else if (key.equals("aceitas") && jr.isBeginArray()) {
                    jr.beginArray();
                    while (jr.hasNext()) {
                        if (!jr.isPrimitiveValue()) { jr.skipValue(); continue; }
                        String b = jr.nextValueString();
                        if (b != null && !b.isEmpty()) p.accepted.add(b);
                    }
                    jr.endArray();
                } else if (key.equals("enderecos") && jr.isBeginObject()) {
                    jr.beginObject();
                    while (jr.hasNext()) {
                        String host = jr.nextName();
                        if (!jr.isPrimitiveValue()) { jr.skipValue(); continue; }
                        String v = jr.nextValueString();
                        // Values that do not parse as an int after trimming leave the entry out: "
                        // 8080 " stores 8080, while "80a" or a null value is skipped.
                        if (v != null) try { p.endpoints.put(host, Integer.parseInt(v.trim())); } catch (NumberFormatException ignored) {}
                    }
                    jr.endObject();
                } else if (!jr.isPrimitiveValue()) {
                    jr.skipValue();
                } else {
                    String v = jr.nextValueString();
                    if (v == null) v = "";
                    // números inválidos viram 0
                    switch (key) {
                        case "chave": p.key = v; break;
                        case "titulo": p.title = v; break;
                        case "versao": p.version = v; break;
                        case "quebrada": p.broken = v; break;
                        case "lenta": p.slow = v; break;
                        case "testeB": p.testB = v.equals("1"); break;
                        case "serie": p.series = v.equals("1"); break;
                        case "adulto": p.adult = v.equals("1"); break;
                        // Unlike tmdb and inicio, season and episode are not clamped, so "-1"
                        // stays -1.
                        case "temporada": { int n = 0; try { n = Integer.parseInt(v.trim()); } catch (NumberFormatException ignored) {} p.season = n; break; }
                        case "episodio": { int n = 0; try { n = Integer.parseInt(v.trim()); } catch (NumberFormatException ignored) {} p.episode = n; break; }
                        case "tmdb": { int n = 0; try { n = Integer.parseInt(v.trim()); } catch (NumberFormatException ignored) {} p.tmdbId = Math.max(0, n); break; }
                        // An imdb value that fails PlaylistUtils2.isImdbId is stored as empty, and
                        // toJson then omits the key.
                        case "imdb": p.imdbId = PlaylistUtils2.isImdbId(v) ? v : ""; break;
                        case "inicio": { long n = 0L; try { n = Long.parseLong(v.trim()); } catch (NumberFormatException ignored) {} p.startPosition = Math.max(0L, n); break; }
                    }
                }
            }
            jr.endObject();
        } catch (RuntimeException e) {
            throw new IOException("plano estragado");
        }
        // Checked only after the whole object is read, so a plan without chave fails even if
        // everything else parsed.
        if (p.key.isEmpty()) throw new IOException("plano sem título");
        return p;
    }

    public static void appendPair(StringBuilder b, String key, String value) {
        // A null value is written as an empty string, which parse reads back as empty.
        b.append(ChannelEntry2.quote(key)).append(':').append(ChannelEntry2.quote(value == null ? "" : value));
    }

    /** Mesmo formato lido por {@link #parse}: todos os valores como strings. */
    public final String toJson() {
        StringBuilder b = new StringBuilder("{");
        appendPair(b, "chave", key); b.append(',');
        appendPair(b, "titulo", title); b.append(',');
        appendPair(b, "versao", version); b.append(',');
        appendPair(b, "quebrada", broken); b.append(',');
        appendPair(b, "lenta", slow); b.append(',');
        appendPair(b, "testeB", testB ? "1" : "0"); b.append(',');
        appendPair(b, "serie", series ? "1" : "0"); b.append(',');
        // adulto and imdb are written only when set or valid; parse defaults them to false and
        // empty when absent, so the round trip holds.
        if (adult) { appendPair(b, "adulto", "1"); b.append(','); }
        appendPair(b, "temporada", String.valueOf(season)); b.append(',');
        appendPair(b, "episodio", String.valueOf(episode)); b.append(',');
        appendPair(b, "tmdb", String.valueOf(tmdbId)); b.append(',');
        if (PlaylistUtils2.isImdbId(imdbId)) { appendPair(b, "imdb", imdbId); b.append(','); }
        appendPair(b, "inicio", String.valueOf(startPosition));
        // enderecos and fontes are always written, possibly empty, but aceitas only when
        // non-empty; ints go out as strings, e.g. 443 as "443", for Integer.parseInt on the way
        // back.
        b.append(",\"enderecos\":{");
        int i = 0;
        for (Map.Entry<String, Integer> e : endpoints.entrySet()) {
            if (i++ > 0) b.append(',');
            appendPair(b, e.getKey(), String.valueOf(e.getValue()));
        }
        b.append('}');
        if (!accepted.isEmpty()) {
            b.append(",\"aceitas\":[");
            int j = 0;
            for (String a : accepted) b.append(j++ > 0 ? "," : "").append(ChannelEntry2.quote(a != null ? a : ""));
            b.append(']');
        }
        b.append(",\"fontes\":[");
        for (int k = 0; k < sources.size(); k++) {
            DisabledChannel s = sources.get(k);
            if (k > 0) b.append(',');
            b.append('{');
            appendPair(b, "l", s.id); b.append(',');
            appendPair(b, "n", s.channelName); b.append(',');
            appendPair(b, "i", s.contentId); b.append(',');
            appendPair(b, "e", s.containerExt); b.append(',');
            appendPair(b, "q", s.quality); b.append(',');
            appendPair(b, "r", s.resolution); b.append(',');
            appendPair(b, "g", s.subtitled ? "1" : "0");
            // g is always written, o only when true.
            if (s.full) { b.append(','); appendPair(b, "o", "1"); }
            b.append('}');
        }
        return b.append("]}").toString();
    }
}
