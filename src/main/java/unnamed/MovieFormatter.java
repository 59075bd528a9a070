/*
 * Static helpers that turn TMDB data into Brazilian Portuguese labels and build TMDB list URLs.
 * The date helpers share parseIsoDate for validation and PlaylistUtils2.daysFromCivil for day
 * numbers. The int "today" passed to releaseMessages and nextEpisodeLabel must therefore be on
 * that same day-number scale. filterUpcoming trims a fetched "embreve" page, and buildListUrl
 * picks the endpoint, sort order and page for a ListEntry2 menu entry.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class MovieFormatter {

    public static final Locale LOCALE_PT_BR = new Locale("pt", "BR");

    /**
     * Index 0 is Sunday, which the weekday arithmetic in nextEpisodeLabel relies on.
     */
    public static final String[] WEEKDAYS_PT = {"domingo", "segunda", "terça", "quarta", "quinta", "sexta", "sábado"};

    public static int[] parseIsoDate(String isoDate) {            // "YYYY-MM-DD" → {ano, mes, dia}; null se inválida
        // Only the first ten characters are read, so "2026-06-02T10:00" parses as {2026, 6, 2}.
        // Non-digit fields, or a date that PlaylistUtils2.isValidDate rejects, give null.
        if (isoDate == null || isoDate.length() < 10 || isoDate.charAt(4) != '-' || isoDate.charAt(7) != '-') return null;
        try {
            int year = Integer.parseInt(isoDate.substring(0, 4));
            int month = Integer.parseInt(isoDate.substring(5, 7));
            int day = Integer.parseInt(isoDate.substring(8, 10));
            return PlaylistUtils2.isValidDate(year, month, day) ? new int[]{year, month, day} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String formatDate(String isoDate) {             // "2026-06-02" → "02/06/2026"
        int[] ymd = parseIsoDate(isoDate);
        if (ymd == null) return "";
        return String.format(Locale.ROOT, "%02d/%02d/%04d", Integer.valueOf(ymd[2]), Integer.valueOf(ymd[1]), Integer.valueOf(ymd[0])); // Locale.ROOT: dígitos independentes da localidade do aparelho
    }

    public static ArrayList releaseMessages(int todaySrc, String releaseDate) { // estreia relativa a hoje: "Estreia nos cinemas em dd/mm/aaaa", "Estreia hoje…" ou "Estreou…"; lista vazia sem data válida
        ArrayList messages = new ArrayList();
        int releaseDay = daysUntil(releaseDate);
        if (releaseDay != Integer.MIN_VALUE) {
            // Both values are day numbers: a release on today's day number gives the "hoje" text,
            // a later day the dated one, and an earlier day the past-tense one.
            if (releaseDay == todaySrc) messages.add("Estreia hoje nos cinemas");
            else if (releaseDay > todaySrc) messages.add("Estreia nos cinemas em " + formatDate(releaseDate));
            else messages.add("Estreou nos cinemas em " + formatDate(releaseDate));
        }
        return messages;
    }

    public static int daysUntil(String isoDate) {                 // dias desde 1970-01-01 da data ISO; Integer.MIN_VALUE se inválida
        int[] ymd = parseIsoDate(isoDate);
        if (ymd == null) return Integer.MIN_VALUE;
        return PlaylistUtils2.daysFromCivil(ymd[0], ymd[1], ymd[2]);
    }

    public static String formatDayMonth(String isoDate) {         // "2026-06-02" → "02/06" (sem o ano, para rótulos compactos)
        int[] ymd = parseIsoDate(isoDate);
        if (ymd == null) return "";
        return String.format(Locale.ROOT, "%02d/%02d", Integer.valueOf(ymd[2]), Integer.valueOf(ymd[1]));
    }

    public static String formatRuntime(int minutesTotal) {  // minutos → "1 h 30 min"; "45 min" se < 1 hora
        if (minutesTotal <= 0) return "";
        if (minutesTotal < 60) return Strings.concatIntAndString(minutesTotal, " min");
        // For example, 125 gives hours 2, minutes 5 and "2 h 05 min"; 120 gives minutes 0 and goes
        // through withSuffix(2, " h").
        int hours = minutesTotal / 60;
        int minutes = minutesTotal % 60;
        if (minutes == 0) return Strings.concatIntAndString(hours, " h");
        return String.format(Locale.ROOT, "%d h %02d min", Integer.valueOf(hours), Integer.valueOf(minutes));   // Locale.ROOT: dígitos independentes da localidade do aparelho; "%02d": minutos com dois dígitos
    }

    public static String joinGenres(boolean isTv, ArrayList ids, int limit) { // ids → nomes, até o limite, "Drama, Terror"
        ArrayList names = new ArrayList();
        if (ids != null) {
            for (Object o : ids) {
                Integer id = (Integer) o;
                // Reaching the limit only stops adding, not the loop, so later elements are still
                // cast and must be Integers.
                if (id == null || names.size() >= limit) continue;
                String name = MediaParser2.genreName(id.intValue(), isTv);    // gênero desconhecido vem vazio e é omitido
                // Repeated names are dropped, so ids that map to the same name count once toward
                // the limit.
                if (!name.isEmpty() && !names.contains(name)) names.add(name);
            }
        }
        return PlaylistUtils2.joinStrings(", ", names);
    }

    public static ArrayList genreItems(boolean isTv) {     // gêneros como entradas "genero" do menu, na ordem do mapa; gênero sem nome entra como null
        ArrayList items = new ArrayList();
        // Iteration follows the order of the underlying genre map; the unmodifiable view only
        // blocks changes through this iterator.
        for (Iterator it = Collections.unmodifiableMap(isTv ? MediaParser2.TV_GENRES : MediaParser2.MOVIE_GENRES).entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            int id = ((Integer) entry.getKey()).intValue();
            String name = MediaParser2.genreName(id, isTv);
            // Keeping the null placeholder gives exactly one list element per map entry.
            ListEntry2 genre = name.isEmpty() ? null
                    : new ListEntry2(Strings.appendInt("genero", id),
                    name, 5, isTv, null, true, id, null);
            items.add(genre);
        }
        return items;
    }

    public static long dayIndex(long epochMillis) {        // instante → índice do bloco de 6 h, arredondado para baixo também antes de 1970
        // 21600000 ms is six hours. Division truncates toward zero, so a negative input off a
        // boundary is lowered by one: -1 ms gives 0, then -1.
        long index = epochMillis / 21600000L;
        return (epochMillis < 0 && 21600000L * index != epochMillis) ? index - 1 : index;
    }

    public static String formatRating(int voteCount, String voteAverage) { // nota "7,3" com vírgula (pt-BR); "" sem votos, sem nota ou fora de (0, 10]
        if (voteCount <= 0 || voteAverage == null) return "";
        double average;
        try {
            average = Double.parseDouble(voteAverage.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        // The negated comparison also rejects NaN, since NaN > 0 is false.
        if (!(average > 0) || average > 10) return "";
        // LOCALE_PT_BR makes the decimal separator a comma, so "7.34" gives "7,3".
        return String.format(LOCALE_PT_BR, "%.1f", Double.valueOf(average));
    }

    public static Bucket filterUpcoming(ListEntry2 link, Bucket page, long now) { // na linha "embreve", remove os itens cuja data já passou no horário de Brasília; item sem data fica
        // Any other entry, or a null argument, returns the same page object unfiltered.
        if (link == null || page == null || link.kind != 1 || !"embreve".equals(link.name)) return page;
        Locale appLocale = MediaParser2.LOCALE_PT_BR;
        SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        todayFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // o deslocamento de Brasília já vai somado ao instante
        // sanitizeOffset returns -10800000 for this zone id. The instant is shifted back three
        // hours and formatted in UTC, which gives today's São Paulo date as yyyy-MM-dd.
        String todaySrc = todayFormat.format(new Date(now + BrazilTime.sanitizeOffset(0, "America/Sao_Paulo")));
        Bucket filtered = new Bucket();
        // The count is copied from the original page, not recomputed from the items that are kept.
        filtered.count = page.count;
        // datas ISO: a comparação de texto segue a ordem cronológica
        for (Object o : page.items) {
            ChannelSource source = (ChannelSource) o;
            // Only dates strictly before today are dropped. With today "2026-06-02", "2026-06-01"
            // goes and "2026-06-02" stays.
            if (!source.releaseDate.isEmpty() && source.releaseDate.compareTo(todaySrc) < 0) continue;
            filtered.items.add(source);
        }
        return filtered;
    }

    // Brazilian age rating from [country, certification] pairs; "" when Brazil gives none no
    // longer than maxLength ("L", "10" ... "18").
    public static String certification(boolean series, ArrayList ratings, int maxLength) {
        for (Object o : ratings) {
            String[] pair = (String[]) o;
            if (pair.length > 1 && "BR".equals(pair[0]) && pair[1] != null) {
                String value = pair[1].trim();
                if (!value.isEmpty() && value.length() <= maxLength) return value;
            }
        }
        return "";
    }

    public static ListEntry2 newSection(String sectionKey, String title, boolean movie) { // linha fixa do menu (kind 1)
        return new ListEntry2(sectionKey, title, 1,
                movie, null, true, 0, null);
    }

    public static String nextEpisodeLabel(EpisodeInfo episode, int todaySrc) { // "Próximo episódio: T2:E5 · sexta, 06/06" (hoje/amanhã por extenso); "" se não há próximo
        // A number of zero or less means there is no next episode; a negative season is shown as
        // 0.
        if (episode == null || episode.episode <= 0) return "";
        String label = "Próximo " + "episódio: T"
                + Math.max(0, episode.season) + ":E" + episode.episode;
        int toDays = daysUntil((String) episode.airDate);
        // An unparseable or past air date leaves the label without any day text.
        if (toDays != Integer.MIN_VALUE && toDays >= todaySrc) {
            if (toDays == todaySrc) return Strings.concatStrings(label, " · hoje");
            if (toDays == todaySrc + 1) return Strings.concatStrings(label, " · amanhã");
            // Day 0 of the scale is a Thursday, so adding 4 maps it to index 4 of WEEKDAYS_PT. The
            // double modulo keeps negative days in range: -1 gives 3, "quarta".
            label += " · " + WEEKDAYS_PT[((toDays + 4) % 7 + 7) % 7] + ", " + formatDayMonth((String) episode.airDate);
        }
        return label;
    }

    public static ArrayList neighbourIndices(int anchor, int count, int lastIndex) { // até 2 índices a partir da célula focada, no sentido da navegação, dentro de [0, count)
        ArrayList indices = new ArrayList();
        // A negative lastIndex walks backward, so anchor 5 gives [4, 3]. Otherwise it walks
        // forward, and with count 6, anchor 5 gives an empty list.
        int direction = lastIndex < 0 ? -1 : 1;
        for (int step = 1; step <= 2; step++) {
            int candidate = anchor + direction * step;
            if (candidate >= 0 && candidate < count) indices.add(Integer.valueOf(candidate));
        }
        return indices;
    }

    // url do TMDB para a página pedida (1 a 20) de uma entrada do menu: busca salva (kind 5, só a
    // página 1), gênero (kind 4; listMode escolhe a ordenação) ou linha fixa pelo nome (kind 0); null se não houver
    public static String buildListUrl(ListEntry2 entry, int page, int listMode) {
        // Pages outside 1 to 20 return null before the kind is even checked.
        if (entry == null || page < 1 || page > 20) return null;
        switch (Strings.toZeroBased(entry.kind)) {
            case 5:
                // A saved search has only a first page; any later page returns null.
                return page == 1 ? MediaParser2.buildSearchUrl(entry.tag, entry.enabled) : null;
            case 0:
                break;
            case 4:
                // listMode 0 is treated as 1, so 1 and any value other than 2 or 3 sort by
                // popularity. Mode 2 sorts by vote average, and mode 3 by the newest release or
                // first air date.
                int mode = listMode == 0 ? 1 : listMode;
                if (!MediaParser2.isValidPage(page)) return null;
                if (MediaParser2.genreName(entry.priority, entry.enabled).isEmpty()) return null; // gênero desconhecido: sem requisição
                String sort = mode == 2 ? "vote_average.desc"
                        : mode == 3 ? (entry.enabled ? "first_air_date.desc" : "primary_release_date.desc")
                        : "popularity.desc";
                // entry.enabled picks the TV or movie discover endpoint, and entry.priority
                // supplies the genre id. Only titles with at least 50 votes are requested, with
                // adult content excluded.
                return TmdbApi.buildUrl(entry.enabled ? "/discover/tv" : "/discover/movie",
                        "with_genres", String.valueOf(entry.priority),
                        "sort_by", sort, "include_adult", "false",
                        "vote_count.gte", "50",
                        "page", String.valueOf(page));
            default:
                return null;
        }
        // Only kind 0 reaches this switch; the row name selects the endpoint, and an unknown name
        // returns null.
        switch (entry.name) {
            // The airing lists use the São Paulo time zone, and the movie lists below use region
            // BR.
            case "hoje":
                if (!MediaParser2.isValidPage(page)) return null;
                return TmdbApi.buildUrl("/tv/airing_today",
                        "timezone", "America/Sao_Paulo", "page", String.valueOf(page));
            case "emalta":
                if (!MediaParser2.isValidPage(page)) return null;
                return TmdbApi.buildUrl(entry.enabled ? "/trending/tv/week" : "/trending/movie/week",
                        "page", String.valueOf(page));
            case "bemavaliados":
                // Page validation for this row is left to TmdbApi.topRatedUrl.
                return TmdbApi.topRatedUrl(page, entry.enabled);
            case "embreve":
                if (!MediaParser2.isValidPage(page)) return null;
                return TmdbApi.buildUrl("/movie/upcoming", "region", "BR", "page", String.valueOf(page));
            case "noar":
                if (!MediaParser2.isValidPage(page)) return null;
                return TmdbApi.buildUrl("/tv/on_the_air",
                        "timezone", "America/Sao_Paulo", "page", String.valueOf(page));
            case "cinemas":
                if (!MediaParser2.isValidPage(page)) return null;
                return TmdbApi.buildUrl("/movie/now_playing", "region", "BR", "page", String.valueOf(page));
            default:
                return null;
        }
    }

}
