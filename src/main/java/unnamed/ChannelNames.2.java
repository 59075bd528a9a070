/*
 * Turns channel titles into normalized word lists and uses them to suggest exclusion terms for
 * category filters whose titles extend another channel's name. assignAliases makes two passes over
 * tokenize's output. The first indexes filters that already have a term, by full name and by every
 * prefix of two or more words, separately for selected and unselected filters. The second walks
 * each eligible title's prefixes from longest to shortest and takes suggestions from the first
 * prefix that yields any.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class ChannelNames {

	public static final HashSet<String> qualityTags = new HashSet<>(Arrays.asList("fhd", "hd", "sd", "uhd", "4k", "h265", "hevc", "alt", "backup", "fullhd"));
	// palavras genéricas, que não identificam canal, não devem ser usadas como chave de desambiguação
	public static final HashSet<String> stopWords = new HashSet<>(Arrays.asList("canal", "tv", "rede", "radio", "24h", "24", "the", "a", "o", "as", "os", "de", "da", "do", "e", "channel", "plus", "filmes", "series", "mix", "music", "musica", "news", "noticias", "esporte", "esportes", "sport", "sports", "kids", "infantil", "cine", "hits", "top", "serie", "desenho", "desenhos"));
	public static final Pattern nonAlphanumeric = Pattern.compile("[^a-z0-9]+");

	public static boolean isTwentyFourHour(ArrayList<String> tk) {
		return !tk.isEmpty() && (tk.get(0).equals("24h") || tk.get(0).equals("24"));
	}

	public static String joinFirst(ArrayList<String> tk, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "" : " ").append(tk.get(i));
		}
		return sb.toString();
	}

	// tokeniza um nome em palavras "de conteúdo": minúsculas, sem acento, sem pontuação (resultado fica em cache)
	public static ArrayList<String> tokenize(String raw) {
		// Cache slot 4 is keyed by the raw title. A copy is returned and a copy is stored, so
		// callers may change their list without touching the cache.
		List<String> cat = (List<String>)ThreadLocalCounters.get2(4, raw);
		if (cat != null) return new ArrayList<>(cat);
		// Example: "BR: ESPN HD 2" becomes "br: espn hd 2" and splits into br, espn, hd, 2. It
		// loses hd here and the leading br below, leaving espn, 2.
		String s = TitleNormalizer.stripAccents(raw == null ? "" : raw).toLowerCase(Locale.ROOT);
		ArrayList<String> out = new ArrayList<>();
		for (String t : nonAlphanumeric.split(s)) {
			// descarta tags de qualidade
			if (t.isEmpty() || qualityTags.contains(t)) continue;
			out.add(t);
		}
		// descarta códigos de país (br/pt/us/uk) no início do nome
		while (!out.isEmpty() && (out.get(0).equals("br") || out.get(0).equals("pt") || out.get(0).equals("us") || out.get(0).equals("uk")))
			out.remove(0);
		ThreadLocalCounters.put3(4, raw, new ArrayList<>(out));
		return out;
	}

	public static void assignAliases(ArrayList<CategoryFilter> sel) {
		// por grupo (isSelected): nome completo -> termo; prefixo de >= 2 palavras -> (nome completo -> termo)
		HashMap<Boolean, Map<String, String>> fixedIdx = new HashMap<>();
		HashMap<Boolean, Map<String, Map<String, String>>> tvIdx = new HashMap<>();
		// Both flag values get their maps up front, so the get calls below never return null.
		for (boolean v : new boolean[]{
				false,
				true
		}) {
			fixedIdx.put(v, new HashMap<>());
			tvIdx.put(v, new HashMap<>());
		}
		for (CategoryFilter c : sel)
			if (c.excludedTerm != null && !c.excludedTerm.isEmpty()) {
				ArrayList<String> tk = tokenize(c.title);
				if (tk.isEmpty() || isTwentyFourHour(tk)) continue;
				String tvKey = joinFirst(tk, tk.size());
				// When two filters share a full name, the first one's term wins; the same holds
				// for each prefix entry.
				if (!fixedIdx.get(c.isSelected).containsKey(tvKey))
					fixedIdx.get(c.isSelected).put(tvKey, c.excludedTerm);
				for (int tvLen = 2; tvLen <= tk.size(); tvLen++) {
					String pk = joinFirst(tk, tvLen);
					Map<String, String> tvIdxChild = tvIdx.get(c.isSelected).get(pk);
					if (tvIdxChild == null) tvIdx.get(c.isSelected).put(pk, (tvIdxChild = new LinkedHashMap<>()));
					if (!tvIdxChild.containsKey(tvKey))
						tvIdxChild.put(tvKey, c.excludedTerm);
				}
			}
		// Indexes are complete before this pass, so terms assigned here never become suggestions
		// for other filters in the same call.
		for (CategoryFilter c : sel) {
			boolean hasFixed = c.excludedTerm != null && !c.excludedTerm.isEmpty();
			ArrayList<String> tk = tokenize(c.title);
			// Titles of one word, 24h titles, and titles starting with a stop word or a word under
			// three letters get no suggestions.
			if (tk.size() < 2 || isTwentyFourHour(tk) || stopWords.contains(tk.get(0)) || tk.get(0).length() < 3) continue;
			String own = joinFirst(tk, tk.size());
			int pfxLen = tk.size() - 1;
			while (pfxLen >= 1) {
				String tvKey = joinFirst(tk, pfxLen);
				ArrayList<String> sugg = new ArrayList<>();
				// lado A: o prefixo é o nome completo de outro canal
				String fixedStr = fixedIdx.get(c.isSelected).get(tvKey);
				// Example: take a filter "espn" with term X and a filter "espn 2" without one. For
				// "espn 2" the prefix "espn" hits fixedIdx, so it receives X.
				if (fixedStr != null) sugg.add(fixedStr);
				// lado B: prefixo de >= 2 palavras compartilhado por 2+ canais, ou terminado em "tv"
				Map<String, String> tvChild = pfxLen >= 2 ? tvIdx.get(c.isSelected).get(tvKey) : null;
				// The filter's own full name is skipped, so a "tv" prefix shared with nobody else
				// yields nothing and a shorter prefix is tried.
				if (fixedStr == null && tvChild != null && (tvChild.size() >= 2 || tk.get(pfxLen - 1).equals("tv"))) {
					for (Map.Entry<? extends String, ? extends String> e : tvChild.entrySet())
						if (!e.getKey().equals(own))
							sugg.add(e.getValue());
				}
				// sem sugestão: tenta um prefixo menor
				if (sugg.isEmpty()) {
					pfxLen--;
					continue;
				}
				int si = 0;
				// o primeiro vai para excludedTerm (se ainda vazio); os demais viram termos recentes
				if (!hasFixed) c.excludedTerm = sugg.get(si++);
				while (si < sugg.size()) {
					c.addRecentTerm(sugg.get(si++));
				}
				break;
			}
		}
	}
}
