/*
 * Turns raw movie and series data into Brazilian Portuguese display text and list entries. The
 * tagPairs table fills tagMap once when the class loads. The date helpers turn YYYY-MM-DD strings
 * into day numbers through MovieFormatter.formatDate and PlaylistUtils2.daysFromCivil, and
 * availabilityMessage and addDatedEntry compare those numbers with a current day the caller passes
 * in. The other static helpers build money, episode and decimal labels, copy fields between
 * ChannelSource and ItemState, and add filtered entries to lists the caller owns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public abstract class TagTranslations {

	public static final Locale locale = new Locale("pt", "BR");
	/**
	 * Flat array of pairs: each even index holds a lower-case English tag and the next odd index
	 * its Portuguese label, so the length must stay even. Inserting or removing a single element
	 * would shift every later key onto a label. Different keys may share a label, as "football"
	 * and "soccer" both give "futebol".
	 */
	public static final String[] tagPairs = new String[] {
			"based on novel or book", "baseado em livro",
			"based on comic", "baseado em quadrinhos",
			"based on true story", "baseado em fatos reais",
			"biography", "biografia",
			"superhero", "super-herói",
			"sequel", "continuação",
			"remake", "refilmagem",
			"prequel", "prequência",
			"dystopia", "distopia",
			"time travel", "viagem no tempo",
			"space", "espaço",
			"alien", "alienígena",
			"robot", "robô",
			"artificial intelligence (a.i.)", "inteligência artificial",
			"artificial intelligence", "inteligência artificial",
			"zombie", "zumbi",
			"vampire", "vampiro",
			"werewolf", "lobisomem",
			"ghost", "fantasma",
			"haunted house", "casa mal-assombrada",
			"witch", "bruxa",
			"magic", "magia",
			"dragon", "dragão",
			"monster", "monstro",
			"post-apocalyptic future", "futuro pós-apocalíptico",
			"end of the world", "fim do mundo",
			"murder", "assassinato",
			"serial killer", "assassino em série",
			"detective", "detetive",
			"police", "polícia",
			"investigation", "investigação",
			"heist", "assalto",
			"revenge", "vingança",
			"kidnapping", "sequestro",
			"prison", "prisão",
			"mafia", "máfia",
			"drug trafficking", "tráfico de drogas",
			"corruption", "corrupção",
			"conspiracy", "conspiração",
			"spy", "espião",
			"terrorism", "terrorismo",
			"hostage", "refém",
			"lawyer", "advogado",
			"war", "guerra",
			"world war ii", "segunda guerra mundial",
			"world war i", "primeira guerra mundial",
			"soldier", "soldado",
			"military", "militar",
			"love", "amor",
			"romance", "romance",
			"friendship", "amizade",
			"family", "família",
			"father daughter relationship", "pai e filha",
			"mother daughter relationship", "mãe e filha",
			"father son relationship", "pai e filho",
			"mother son relationship", "mãe e filho",
			"brother sister relationship", "irmão e irmã",
			"sibling relationship", "irmãos",
			"marriage", "casamento",
			"divorce", "divórcio",
			"coming of age", "amadurecimento",
			"high school", "escola",
			"teenager", "adolescente",
			"teen drama", "drama adolescente",
			"school", "escola",
			"small town", "cidade pequena",
			"new york city", "nova york",
			"london, england", "londres",
			"paris, france", "paris",
			"island", "ilha",
			"lighthouse", "farol",
			"shipwreck", "naufrágio",
			"ocean", "oceano",
			"sea", "mar",
			"storm", "tempestade",
			"desert", "deserto",
			"jungle", "selva",
			"survival", "sobrevivência",
			"loneliness", "solidão",
			"mystery", "mistério",
			"secret", "segredo",
			"dark comedy", "comédia de humor negro",
			"satire", "sátira",
			"parody", "paródia",
			"musical", "musical",
			"music", "música",
			"dance", "dança",
			"sports", "esportes",
			"football", "futebol",
			"soccer", "futebol",
			"boxing", "boxe",
			"car race", "corrida de carros",
			"martial arts", "artes marciais",
			"sword fight", "luta de espadas",
			"anime", "anime",
			"based on video game", "baseado em videogame",
			"video game", "videogame",
			"fairy tale", "conto de fadas",
			"princess", "princesa",
			"pirate", "pirata",
			"treasure", "tesouro",
			"adventure", "aventura",
			"road trip", "viagem de carro",
			"journey", "jornada",
			"duringcreditsstinger", "cena durante os créditos",
			"aftercreditsstinger", "cena pós-créditos",
			"christmas", "natal",
			"halloween", "halloween",
			"holiday", "férias",
			"dog", "cachorro",
			"cat", "gato",
			"horse", "cavalo",
			"animal", "animais",
			"nature", "natureza",
			"politics", "política",
			"president", "presidente",
			"journalism", "jornalismo",
			"hospital", "hospital",
			"doctor", "médico",
			"cancer", "câncer",
			"mental illness", "doença mental",
			"suicide", "suicídio",
			"drug addiction", "vício em drogas",
			"alcoholism", "alcoolismo",
			"religion", "religião",
			"faith", "fé",
			"slavery", "escravidão",
			"racism", "racismo",
			"lgbt", "LGBT",
			"gay theme", "tema LGBT",
			"feminism", "feminismo",
			"woman director", "dirigido por mulher",
			"independent film", "cinema independente",
			"short film", "curta-metragem",
			"documentary", "documentário",
			"historical", "histórico",
			"period drama", "drama de época",
			"medieval", "medieval",
			"ancient rome", "roma antiga",
			"western", "faroeste",
			"cowboy", "caubói",
			"samurai", "samurai",
			"ninja", "ninja",
			"king", "rei",
			"queen", "rainha",
			"superpower", "superpoder",
			"parallel world", "mundo paralelo",
			"virtual reality", "realidade virtual",
			"hacker", "hacker",
			"computer", "computador",
			"experiment", "experimento",
			"scientist", "cientista",
			"virus", "vírus",
			"pandemic", "pandemia",
			"epidemic", "epidemia",
			"disaster", "desastre",
			"earthquake", "terremoto",
			"volcano", "vulcão",
			"tsunami", "tsunami",
			"shark", "tubarão",
			"dinosaur", "dinossauro",
			"giant monster", "monstro gigante",
			"kaiju", "kaiju",
			"psychological thriller", "suspense psicológico",
			"thriller", "suspense",
			"slasher", "slasher",
			"gore", "gore",
			"found footage", "found footage",
			"cult film", "filme cult",
			"stop motion", "stop motion",
			"cgi", "animação por computador"
	};

	// First translation of each tag wins
	public static final HashMap tagMap = new HashMap() {{
		// The i + 1 bound stops before a trailing unpaired element instead of reading past the
		// array end.
		for (int i = 0; i + 1 < tagPairs.length; i += 2) {
			if (!containsKey(tagPairs[i])) put(tagPairs[i], tagPairs[i + 1]);
		}
	}};

	// === visibility reason wording ===
	public static String availabilityMessage(boolean inLists, boolean hidden, String releaseDate, int nowDays) {
		// The order of checks sets precedence: an item both in the lists and hidden gives an empty
		// string even if its release is still ahead. Only after that does a future date win over
		// the in-lists wording.
		if (inLists && hidden) return "";
		int relDays = toDayNumber(releaseDate);
		// An unparseable date comes back as Integer.MIN_VALUE and is excluded here, so the release
		// branch is skipped for it.
		if (relDays != Integer.MIN_VALUE && relDays > nowDays) return "Estreia em ".concat(MovieFormatter.formatDate(releaseDate));
		if (inLists) return "Ainda não está nas suas listas";
		return "Não está nas suas listas";
	}

	public static int toDayNumber(String date) {
		// Integer.MIN_VALUE is the "no date" sentinel, and callers test for it before using the
		// result. Only the first ten characters are read, so a longer string with a YYYY-MM-DD
		// prefix is accepted.
		if (date == null || date.length() < 10) return Integer.MIN_VALUE;
		// An empty result from MovieFormatter.formatDate serves as the validity test before the
		// fixed-position parsing below.
		String formatted = MovieFormatter.formatDate(date);
		if (formatted.isEmpty()) return Integer.MIN_VALUE;
		// Year, month and day are read from characters 0-3, 5-6 and 8-9, so the separators at
		// positions 4 and 7 are not checked here.
		return PlaylistUtils2.daysFromCivil(
				Integer.parseInt(date.substring(0, 4)),
				Integer.parseInt(date.substring(5, 7)),
				Integer.parseInt(date.substring(8, 10)));
	}

	// === budget in US dollars, worded in Portuguese ===
	public static String formatBudget(long dollars) {
		// Zero and negative amounts give an empty string. The thresholds sit at the rounding
		// points so a unit never reads 1000. For example, 999_499 gives "US$ 999 mil", while
		// 999_500 moves to millions, where formatDecimal rounds 0.9995 to "1" and gives "US$ 1
		// milhão".
		if (dollars <= 0) return "";
		if (dollars < 1_000) return "US$ " + dollars;
		if (dollars < 999_500) return "US$ " + Math.round(dollars / 1_000.0) + " mil";
		// The singular holds while the rounded figure is below 2. So 1_949_999 gives "1,9 milhão",
		// 1_950_000 rounds to "2 milhões" and 2_500_000 gives "2,5 milhões".
		if (dollars < 999_500_000) return "US$ " + formatDecimal(dollars / 1_000_000.0) + (dollars < 1_950_000 ? " milhão" : " milhões");
		// From 999_500_000 up, the million figure would round to 1000, so billions are used
		// instead: 999_500_000 gives "US$ 1 bilhão".
		return "US$ " + formatDecimal(dollars / 1_000_000_000.0) + (dollars < 1_950_000_000L ? " bilhão" : " bilhões");
	}

	// === episode label: "T2:E3", optionally followed by the episode name ===
	public static String formatEpisodeTag(int season, int episode, String tmdbName) {
		// Negative numbers are clamped to 0, so season -1, episode 3 gives "T0:E3".
		String base = "T" + java.lang.Math.max(0, season) + ":E" + java.lang.Math.max(0, episode);
		// The name is dropped when it is blank or when EpisodeMatcher.matchesEpisodeNumber reports
		// a match with the episode number. Otherwise the trimmed name follows the base after " ·
		// ".
		if (tmdbName == null || tmdbName.trim().isEmpty() || EpisodeMatcher.matchesEpisodeNumber(episode, tmdbName)) return base;
		return Strings.newBuilder(base, " · ").append(tmdbName.trim()).toString();
	}

	// === list row / state row conversions ===

	public static ChannelSource fromRecord(ItemState row) {
		ChannelSource r = new ChannelSource();
		r.id = row.position;
		r.series = row.enabled;
		r.title = row.title;
		r.url = row.url;
		r.posterPath = row.group;
		r.total = row.total;
		return r;
	}

	public static ItemState toRecord(ChannelSource r, long now) {
		ItemState row = new ItemState();
		row.position = r.id;
		row.enabled = r.series;
		row.title = r.title;
		row.url = r.url;
		row.group = r.posterPath;
		// Takes currentTotal() rather than the total field, so the row stores whatever that method
		// gives at conversion time.
		row.total = r.currentTotal();
		// selected starts at -1 on every new row, and timestamp records the caller's now;
		// fromRecord carries neither back.
		row.selected = -1;
		row.timestamp = now;
		return row;
	}

	public static void addDatedEntry(java.util.ArrayList result, String loadState, String date, int todayDays, int[] ints, String suffix) {
		// A missing or unparseable date adds nothing to result.
		int d = toDayNumber(date);
		if (d == Integer.MIN_VALUE) return;
		// The first argument is true only when the date is strictly after todayDays, so a date
		// equal to today does not count as upcoming.
		RankedItem summary = new RankedItem(d > todayDays, loadState, d, MovieFormatter.formatDate(date));
		// ints is stored by reference, so later changes by the caller show in the entry. A null
		// suffix becomes an empty label.
		summary.levels = ints;
		summary.label = suffix == null ? "" : suffix;
		result.add(summary);
	}

	// One decimal with a comma below 100, e.g. "1,5"
	public static String formatDecimal(double v) {
		// Values of 100 and above round to whole numbers, so 150.4 gives "150". Below 100 the
		// value rounds to tenths: 1.25 becomes 13 tenths and "1,3", while 2.04 becomes 20 tenths
		// with a zero fraction and gives "2".
		if (v >= 100) return String.valueOf(Math.round(v));
		long tenths = Math.round(v * 10);
		long fraction = tenths % 10;
		if (fraction == 0) return String.valueOf(tenths / 10);
		return tenths / 10 + "," + fraction;
	}

	public static void addLabelledEntry(java.util.ArrayList result, String label, String value, int[] colors) {
		// Null or blank values add nothing. The stored value is trimmed, and colors is kept by
		// reference.
		if (value == null || value.trim().isEmpty()) return;
		SourceEntry summary = new SourceEntry(label, value.trim());
		summary.levels = colors;
		result.add(summary);
	}

	public static int findSeasonPosition(String seasonEpisode, java.util.ArrayList seasons) {
		// Expects "season:episode" with one to four and one to five digits. Any other shape, a
		// null string, an empty season list or a season not in the list gives position 0. For
		// "3:7" and seasons [1, 2, 3] the result is 2.
		if (seasons == null || seasons.isEmpty() || seasonEpisode == null || !seasonEpisode.matches("\\d{1,4}:\\d{1,5}")) return 0;
		// indexOf compares with a boxed Integer, so only Integer elements can match.
		int idx = seasons.indexOf(Integer.parseInt(seasonEpisode.split(":")[0]));
		return idx >= 0 ? idx : 0;
	}

	// Smallest number above every value in seen, or 0 if there is none
	public static int findNextValue(java.util.ArrayList releases, Set seen) {
		// 0 is both the "none found" result and the starting max, so negative values in seen are
		// ignored. For seen {1, 3} and release numbers 2, 4 and 5, the max is 3 and the result is
		// 4.
		int best = 0;
		if (releases == null || seen == null || seen.isEmpty()) return best;
		int max = 0;
		for (Integer i : (Set<Integer>) seen) max = java.lang.Math.max(max, i.intValue());
		for (Object item : releases) {
			int rel = ((SeasonEntry) item).number;
			if (rel > max && (best == 0 || rel < best)) best = rel;
		}
		return best;
	}

	// === trailer and teaser entries, without duplicates, up to limit ===

	public static java.util.ArrayList collectTrailers(java.util.ArrayList trailers, int limit) {
		// The result holds image URL strings, not the entries. A null list gives an empty result,
		// and a limit of 0 or less stops before the first element.
		java.util.ArrayList result = new java.util.ArrayList();
		if (trailers == null) return result;
		int count = 0;
		int end = trailers.size();
		for (; count < end; count++) {
			MediaEntry2 t = (MediaEntry2)trailers.get(count);
			if (result.size() >= limit) break;
			// Only non-null entries whose subtitle is exactly "Trailer" or "Teaser" and whose
			// imageUrl is non-empty are kept.
			if (t == null || (!t.subtitle.equals("Trailer") && !t.subtitle.equals("Teaser")) || t.imageUrl.isEmpty()) continue;
			// Duplicates are found by URL with a linear scan of the result, which never grows past
			// limit.
			if (result.contains(t.imageUrl)) continue;
			result.add(t.imageUrl);
		}
		return result;
	}
}
