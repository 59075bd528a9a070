/*
 * Ranks and groups a FilterState's candidates into the order in which they are tried.
 * sortCandidates sorts enabled candidates into buckets by language, CAM/CINEMA and a tier from
 * PlaylistUtils2.resolutionLevel, then emits the tiers in a fixed priority. Within each group,
 * dedupeByKey interleaves ids and prioritizeIds moves demoted ids to the end. The other helpers
 * build language and label choices and decide whether two FilterStates are the same source.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Ordenação e agrupamento dos candidatos de um {@link FilterState}.
 */
public abstract class MediaUtils3 {

    /** Troca a ordem de prioridade das faixas de qualidade em {@link #sortCandidates}. */
    public static volatile boolean altOrder = false;

    /** true se a qualidade é CAM/CINEMA. */
    public static boolean isCamRip(String quality) {
        return quality != null && (quality.contains("CAM") || quality.contains("CINEMA"));
    }

    /**
     * Último trecho do caminho, sem query e após o último '_'; vazio se tiver menos de 12 caracteres.
     */
    public static String cleanTitleKey(String title) {
        if (title == null) return "";
        String s = title.trim();
        int q = s.indexOf('?'); if (q >= 0) s = s.substring(0, q);
        int slash = s.lastIndexOf('/'); if (slash >= 0) s = s.substring(slash + 1);
        // The cut happens only when '_' is not the last character. Example: "
        // /v/abc_0123456789AB?x=1" is trimmed, loses its query, becomes abc_0123456789AB and then
        // 0123456789AB, whose 12 characters pass.
        int bar = s.lastIndexOf('_'); if (bar >= 0 && bar < s.length() - 1) s = s.substring(bar + 1);
        return s.length() >= 12 ? s : "";
    }

    /** Modos de idioma presentes entre os candidatos habilitados: dublado antes de legendado. */
    public static ArrayList<SubtitleMode> buildLanguageOptions(FilterState f, HashSet<Integer> enabled) {
        boolean leg = false, dub = false;
        for (Candidate c : f.items) {
            if (enabled != null && !enabled.contains(c.id)) continue;
            // subtitled false counts as dubbed; a null enabled set means every candidate is
            // enabled.
            if (c.subtitled) leg = true; else dub = true;
        }
        ArrayList<SubtitleMode> r = new ArrayList<>();
        if (dub) r.add(new SubtitleMode(false));
        if (leg) r.add(new SubtitleMode(true));
        return r;
    }

    /**
     * Mesmo tipo e mesmo gênero; se as contagens diferem em mais de 1, exige também a mesma
     * chave de título.
     */
    public static boolean isSameSource(FilterState a, FilterState b) {
        if (b == null) return false;
        if (a == b) return true;
        if (a.type != b.type) return false;
        // A null or empty genre on a never matches, unless a and b are the same object.
        if (a.genre == null || a.genre.isEmpty() || !a.genre.equals(b.genre)) return false;
        // Counts within 1 of each other, or a non-positive count on either side, skip the title
        // check; 10 and 12 need equal, non-empty cleanTitleKey values of sortKey.
        if (a.count > 0 && b.count > 0 && Math.abs(a.count - b.count) > 1) {
            String ka = cleanTitleKey(a.sortKey);
            if (ka.isEmpty() || !ka.equals(cleanTitleKey(b.sortKey))) return false;
        }
        return true;
    }

    /** Rótulos distintos "Dublado"/"Legendado" mais a qualidade, ordenados. */
    public static ArrayList<String> buildLabels(FilterState f, HashSet<Integer> enabled) {
        ArrayList<String> r = new ArrayList<>();
        for (Candidate c : f.items) {
            if (enabled != null && !enabled.contains(c.id)) continue;
            // A subtitled candidate with quality 1080p gives "Legendado 1080p"; an empty quality
            // gives just "Dublado".
            String l = (c.subtitled ? "Legendado" : "Dublado") + (c.quality.isEmpty() ? "" : " " + c.quality);
            if (!r.contains(l)) r.add(l);
        }
        Collections.sort(r, new ItemComparator(1));
        return r;
    }

    /** Peso de um rótulo: legendado +10, CAM +100, CINEMA +50, com qualidade +1. */
    public static int labelRank(String label) {
        int rank = label.startsWith("Legendado") ? 10 : 0;
        if (label.contains("CAM")) return rank + 100;
        if (label.contains("CINEMA")) return rank + 50;
        // Only the first match counts: "Legendado CAM" scores 110, "Dublado 720p" scores 1 because
        // a space follows the language word, and plain "Legendado" scores 10.
        return label.indexOf(' ') > 0 ? rank + 1 : rank;
    }

    /**
     * Ordem de teste: faixas de qualidade do idioma escolhido na ordem de prioridade, depois os
     * candidatos do outro idioma e por fim CAM/CINEMA.
     */
    public static ArrayList<Candidate> sortCandidates(FilterState f, SubtitleMode prefLegenda, HashSet<Integer> enabled, ListStore streamCache, HashSet<Integer> demoted) {
        ArrayList<SubtitleMode> opts = buildLanguageOptions(f, enabled);
        // With no preference, the first option wins, which is dubbed whenever any enabled dubbed
        // candidate exists.
        SubtitleMode pref = prefLegenda != null ? prefLegenda : (opts.isEmpty() ? null : opts.get(0));
        boolean alt = altOrder;
        // Lists tier numbers in emission order: by default tier 3 comes first, while altOrder puts
        // tier 4 first.
        int[] prio = alt ? new int[]{4, 3, 0, 2, 1, 5} : new int[]{3, 0, 2, 1, 5, 4};
        java.util.Map<Integer, List<Candidate>> tierFhd = new HashMap<>(), tierHdr = new HashMap<>();
        ArrayList<Candidate> cam = new ArrayList<>(), rest = new ArrayList<>();
        for (Candidate c : f.items) {
            if (enabled != null && !enabled.contains(c.id)) continue;
            boolean langOk = pref == null || c.subtitled == pref.subtitled;
            // CAM/CINEMA is tested before language, so such candidates go to cam in either
            // language; other non-CAM candidates in the unpreferred language go to rest.
            if (isCamRip(c.quality)) cam.add(c);
            else if (langOk) {
                String rawEp = streamCache != null ? streamCache.owner.lookupMessage(c) : null;
                int tier = PlaylistUtils2.resolutionLevel(c.quality, rawEp != null ? rawEp : "");
                boolean hdr = c.quality != null && (c.quality.contains("HDR") || c.quality.contains("DV"));
                // HDR or DV at tier 0 moves to tier 5 in the main map; at any other tier it goes
                // to tierHdr under the same number, so HDR tier 3 follows plain tier 3.
                if (hdr && tier == 0) tier = 5;
                java.util.Map<Integer, List<Candidate>> m = hdr && tier != 5 ? tierHdr : tierFhd;
                List<Candidate> b = m.get(tier);
                if (b == null) { b = new ArrayList<>(); m.put(tier, b); }
                b.add(c);
            }
            else rest.add(c);
        }
        ArrayList<Candidate> ordered = new ArrayList<>(), h264Later = new ArrayList<>();
        for (int t : prio) {
            List<Candidate> a = tierFhd.get(t), b = tierHdr.get(t);
            // fora da ordem alternativa, a faixa 4 vai depois de todas as outras
            List<Candidate> bucket = (t == 4 && !alt) ? h264Later : ordered;
            if (a != null) bucket.addAll(dedupeByKey(a));
            if (b != null) bucket.addAll(dedupeByKey(b));
        }
        // Demotion applies inside each group only, so a demoted candidate in ordered still comes
        // before h264Later, rest and cam.
        ArrayList<Candidate> r = new ArrayList<>(prioritizeIds(ordered, demoted));
        r.addAll(prioritizeIds(h264Later, demoted));
        r.addAll(prioritizeIds(dedupeByKey(rest), demoted));
        r.addAll(prioritizeIds(dedupeByKey(cam), demoted));
        return r;
    }

    /** Move para o fim os candidatos cujo id está em demoted, mantendo a ordem relativa. */
    public static List<Candidate> prioritizeIds(ArrayList<Candidate> src, HashSet<Integer> demoted) {
        // Returns src itself, not a copy, when nothing is demoted.
        if (demoted == null || demoted.isEmpty()) return src;
        ArrayList<Candidate> front = new ArrayList<>(), back = new ArrayList<>();
        for (Candidate c : src) (demoted.contains(c.id) ? back : front).add(c);
        front.addAll(back);
        return front;
    }

    /** Ordena e intercala em rodadas: cada rodada pega no máximo um candidato de cada id. */
    public static ArrayList<Candidate> dedupeByKey(List<Candidate> src) {
        ArrayList<Candidate> sorted = new ArrayList<>(src);
        // Nothing is removed. If sorting yields ids 7, 7, 8, 9, 9, round one emits 7, 8 and 9, and
        // round two emits the remaining 7 and 9.
        Collections.sort(sorted, new ItemComparator(0));
        ArrayList<Candidate> r = new ArrayList<>();
        ArrayList<Candidate> pending = new ArrayList<>(sorted);
        while (!pending.isEmpty()) {
            HashSet<Integer> win = new HashSet<>();
            ArrayList<Candidate> next = new ArrayList<>();
            for (Candidate c : pending) {
                if (win.add(c.id)) r.add(c); else next.add(c);
            }
            pending = next;
        }
        return r;
    }
}
