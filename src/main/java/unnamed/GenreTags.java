/*
 * Turns catalog items' free-text genres and tag sets into a small set of canonical category tags.
 * parseGenres maps genre strings to tags through keywordTable. countTags tallies tag use
 * separately for series and for other items. mergeRareTags uses those tallies to move tags carried
 * by fewer than 10 items into a frequent tag of the same item or into "Outros", then calls
 * pruneItemTags on every item so each keeps one lowest-ranked category besides the ignored tags.
 * Dropped tags go to the item's selectedIds, whose sets are pooled by internSet and may be shared
 * between items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/** Regras de classificação de grupo/tag do app. Catálogos e normalização de nomes de grupo para tags. */
public abstract class GenreTags {

    /** Cache compartilhado. */
    public static final ConcurrentHashMap<String, Boolean> sharedCache = new ConcurrentHashMap<>();

    /** Catálogo GÊNEROS (temas): { token, tag }. Tag vazia ("") marca tokens sem tema próprio. */
    public static final String[][] genreTable = {
        {"DRAMAS CURTOS","Curtas"}, {"REEL","Curtas"}, {"CURTA","Curtas"},
        {"CLASSICO","Clássicos"},
        {"CINEMA TV","Filmes de TV"},
        {"COLETANEA","Coleções"}, {"FUTEBOL","Esportes"}, {"ESPORTE","Esportes"},
        {"STAND UP","Comédia"},
        {"BIOGRAFIA","Drama"}, {"HISTORIA","Drama"}, {"FATOS REAIS","Drama"},
        {"MISTERIO","Suspense e Terror"},
        {"DUBLAGEM",""},
        {"LANCAMENTO","Lançamentos"}, {"CINEMA","Lançamentos"},
        {"MAIS ASSISTIDOS","Em alta"},
        {" ACAO","Ação e Crime"}, {"CRIME","Ação e Crime"},
        {"GUERRA","Ação e Crime"},
        {"AVENTURA","Aventura e Fantasia"}, {"FICCAO","Aventura e Fantasia"},
        {"FANTASIA","Aventura e Fantasia"},
        {"COMEDIA","Comédia"}, {"DRAMA","Drama"},
        {"TERROR","Suspense e Terror"}, {"SUSPENSE","Suspense e Terror"}, {"THRILLER","Suspense e Terror"},
        {"ROMANCE","Romance"},
        {"ANIMACAO","Animação e Família"}, {"INFANTI","Animação e Família"}, {"FAMILIA","Animação e Família"},
        {"NACIONA","Nacionais"}, {"RELIGIOS","Religiosos"}, {"GOSPEL","Religiosos"},
        {"FAROESTE","Faroeste"}, {"NATAL","Natal"},
        {"SHOW","Shows e Musicais"}, {"MUSICA","Shows e Musicais"},
        {"OSCAR","Oscar"},
        {"DOCUMENT","Documentários"},
        {"LEGENDAD","Legendados"},
        {" 4K ","4K"},
        {" RUIM ",""}, {" CAM ",""},
        {" PROPAGANDA ",""},
        {" FILMES ",""}};

    /** Catálogo STREAMINGS / conteúdo curado: { token na categoria, tag }. */
    public static final String[][] streamingTable = {
        {"NETFLIX","Netflix"}, {"GLOBOPLAY","Globoplay"}, {"HBO","Max"},
        {"DISNEY","Disney+"}, {"PARAMOUNT","Paramount+"}, {"AMAZON","Prime Video"},
        {"PRIME","Prime Video"}, {"APPLE","Outros"}, {"DISCOVERY","Outros"}, {"SBT","Outros"},
        {"CRUNCHYROLL","Animes"}, {"FUNIMATION","Animes"}, {"ANIME","Animes"},
        {"CLARO","Outros"}, {"DIRECTV","Outros"}, {" AMC","Outros"},
        {"PLUTO","Outros"}, {"LIONSGATE","Outros"}, {"BRASIL PARALELO","Outros"},
        {"OUTRAS PRODUTORAS","Outros"},
        {"NOVELA","Novelas"}, {"DORAMA","Doramas"}, {"TURCA","Novelas"},
        {"MEXICANA","Novelas"},
        {"DOCUMENT","Documentários"}, {"LEGENDAD","Legendados"},
        {"LANCAMENTO","Lançamentos"},
        {"PRODUTORAS INDEPENDENTES","Outros"},
        {"TOKUSATSU","Animes"},
        {"DESENHO","Animação e Família"}, {"INFANTI","Animação e Família"},
        {"ANIMACAO","Animação e Família"}, {"KIDS","Animação e Família"},
        {"REALITY","Reality shows"},
        {"REEL","Curtas"},
        {"COLETANEA","Coleções"}, {"OLDFLIX","Clássicos"}, {"CLASSICO","Clássicos"},
        {"COMEDIA","Comédia"}, {"DRAMA","Drama"},
        {" ACAO","Ação e Crime"}, {"CRIME","Ação e Crime"},
        {"TERROR","Suspense e Terror"}, {"SUSPENSE","Suspense e Terror"}, {"MISTERIO","Suspense e Terror"},
        {"THRILLER","Suspense e Terror"},
        {"ROMANCE","Romance"},
        {"FANTASIA","Aventura e Fantasia"}, {"FICCAO","Aventura e Fantasia"},
        {"AVENTURA","Aventura e Fantasia"},
        {"FANTASY","Aventura e Fantasia"},    {"SCI-FI","Aventura e Fantasia"}, {"SCI FI","Aventura e Fantasia"}};

    /** Tags ignoradas na contagem, na fusão de raras e na poda. */
    public static final HashSet<String> ignoredTags = new HashSet<>(Arrays.asList("Lançamentos","Novidades nas listas", "Legendados", "4K", "Em alta", "Adultos"));

    /** Ordem canônica das categorias: o índice é o rank (menor vem antes). Rótulo fora da
     *  lista recebe rank 10000; "Outros", 20000. */
    public static final String[] categoryOrder = {
        "Coleções","Turcas e Mexicanas","Novelas","Doramas","Animes",
        "Netflix","Prime Video","Max","Disney+","Globoplay", "Apple TV+","Paramount+","Star+","Discovery+","SBT+", "Claro Video","DirecTV","AMC+","Pluto TV","Lionsgate","Brasil Paralelo", "Documentários","Reality shows",
        "Curtas","Nacionais","Clássicos","Faroeste","Natal","Oscar","Religiosos","Shows e Musicais","Esportes",
        "Filmes de TV",
        "Animação e Família","Suspense e Terror","Ação e Crime","Aventura e Fantasia",
        "Comédia","Romance","Drama","Outras produtoras"
        };
    /**
     * Maps each label in categoryOrder to its index and is filled once by the static block below;
     * callers fall back to 10000 for labels it does not contain.
     */
    public static final HashMap<String, Integer> categoryRank = new HashMap<>();
    static {
        for (int i = 0; i < categoryOrder.length; i++) categoryRank.put(categoryOrder[i], i);
    }

    public static final ConcurrentHashMap<Set<String>,Set<String>> setInterner = new ConcurrentHashMap<>();

    /**
     * nonTagChars matches anything other than uppercase ASCII letters, digits, '+' and space, so
     * it only works as intended after upper-casing; whitespace collapses runs of spaces into one.
     */
    public static final Pattern nonTagChars = Pattern.compile("[^A-Z0-9+ ]"),
            whitespace = Pattern.compile("\\s+"),
            separators = Pattern.compile("[|/]");
    /** Palavras-chave de gênero: { token, tag }. */
    public static final String[][] keywordTable = {
            {"ACAO","Ação e Crime"}, {"ACTION","Ação e Crime"}, {"CRIME","Ação e Crime"},
            {"GUERRA","Ação e Crime"}, {"WAR","Ação e Crime"},
            {"AVENTURA","Aventura e Fantasia"}, {"ADVENTURE","Aventura e Fantasia"},
            {"FANTASIA","Aventura e Fantasia"}, {"FANTASY","Aventura e Fantasia"},
            {"FICCAO","Aventura e Fantasia"}, {"SCI FI","Aventura e Fantasia"}, {"SCIENCE FICTION","Aventura e Fantasia"},
            {"COMEDIA","Comédia"}, {"COMEDY","Comédia"},
            {"DRAMA","Drama"}, {"HISTORIA","Drama"}, {"HISTORY","Drama"},
            {"TERROR","Suspense e Terror"}, {"HORROR","Suspense e Terror"},
            {"SUSPENSE","Suspense e Terror"}, {"THRILLER","Suspense e Terror"},
            {"MISTERIO","Suspense e Terror"}, {"MYSTERY","Suspense e Terror"},
            {"ROMANCE","Romance"},
            {"ANIMACAO","Animação e Família"}, {"ANIMATION","Animação e Família"},
            {"FAMILIA","Animação e Família"}, {"FAMILY","Animação e Família"},
            {"KIDS","Animação e Família"}, {"INFANTIL","Animação e Família"},
            {"ANIME","Animes"},
            {"DOCUMENTARIO","Documentários"}, {"DOCUMENTARY","Documentários"},
            {"FAROESTE","Faroeste"}, {"WESTERN","Faroeste"},
            {"MUSICA","Shows e Musicais"}, {"MUSIC","Shows e Musicais"},
            {"REALITY","Reality shows"},
            {"SOAP","Novelas"}, {"NOVELA","Novelas"},
            {"CINEMA TV","Filmes de TV"}, {"TV MOVIE","Filmes de TV"}};

    /** Pool de conjuntos de tags imutáveis usado por internSet. */
    public static final ConcurrentHashMap<Set<String>,Set<String>> setCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String,Set<String>> auxCache = new ConcurrentHashMap<>();
    /** Tags derived from a category name, per "type|name"; filled by CatalogBuilder. */
    public static final ConcurrentHashMap<String,Set<String>> categoryCache = new ConcurrentHashMap<>();

    /** Conta itens por tag: [0]=não-séries, [1]=séries. Pula ignoredTags. */
    public static List<Map<String, int[]>> countTags(ArrayList<FilterState> all) {
        List<Map<String,int[]>> c = Arrays.asList(new HashMap<>(), new HashMap<>()); // [0]=não-séries [1]=séries
        for (FilterState m : all) {
            // Any type other than SERIE, including null, is counted at index 0.
            Map<String,int[]> biz = c.get(m.type==MediaType2.SERIE ? 1 : 0);
            for (String t : m.sortedKeys) {
                if (ignoredTags.contains(t)) continue;
                int[] cell = biz.get(t);
                // Each count lives in a one-element int array, so incrementing needs no second
                // put; because item tags are a set, a tag adds at most 1 per item.
                if (cell == null) { cell = new int[1]; biz.put(t, cell); }
                cell[0]++;
            }
        }
        return c;
    }

    /** Converte string livre de GÊNERO em tags canônicas via keywordTable.
     *  Conservador: sem tag inventada. */
    public static HashSet<String> parseGenres(String genreStr) {
        // Null or blank input returns an empty, modifiable set; the method never returns null.
        HashSet<String> out = new HashSet<>();
        if (genreStr == null || genreStr.trim().isEmpty()) return out;
        String s = TitleNormalizer.stripAccents(genreStr).toUpperCase(Locale.ROOT).replace('-', ' '); // remove acentos e troca '-' por espaço
        // Divide nos separadores
        String[] parts = s.split("[,/|&;]");
        for (String part : parts) {
            String cleaned = nonTagChars.matcher(part).replaceAll(" "); // caracteres fora do catálogo viram espaço
            cleaned = whitespace.matcher(cleaned).replaceAll(" ").trim();
            // Padding the part with spaces lets the same ' KW ' test find whole words at its start
            // and end.
            String normalizedPart = " " + cleaned + " ";
            // Procura tag correspondente na tabela de palavra-chave
            for (String[] pair : keywordTable) {
                String kw = pair[0];
                // Keywords of five letters or fewer must match a whole word, so 'WAR' does not
                // fire inside 'AWARDS'; longer ones also match inside words, so 'DOCUMENTARIOS'
                // yields 'Documentários'. The first hit in table order wins: 'ROMANCE DRAMA'
                // without a separator gives only 'Drama', because DRAMA comes before ROMANCE.
                if (normalizedPart.contains(' ' + kw + ' ') || (kw.length() > 5 && normalizedPart.contains(kw))) {
                    out.add(pair[1]);
                    break; // Cada parte dispara no máximo 1 gênero
                }
            }
        }
        return out;
    }
    /**
     * Returns an unmodifiable, sorted set equal to s, reusing a pooled instance when an equal set
     * is already pooled. Lookup uses set equality, so a HashSet argument finds a pooled TreeSet.
     * The argument is copied, not changed. Once the pool holds 20000 sets, new sets are returned
     * without being pooled.
     */
    public static Set<String> internSet(Set<String> s) {
        if(s.isEmpty()) return Collections.emptySet(); //Immutable empty set
        // Reduz conjuntos de tag duplicados
        Set<String> existing = setCache.get(s);
        if (existing != null) return existing;
        Set<String> internalized = Collections.unmodifiableSet(new TreeSet<>(s)); // Crie imutável/ordenado uma vez
        if(setCache.size() < 20000) existing = setCache.putIfAbsent(internalized, internalized); // O método atômico evita condição de corrida SE o tamanho estiver OK
        // Non-null here means another thread pooled an equal set first, and that instance is
        // shared instead; when the pool is full, existing is still null from the get above and the
        // fresh copy is returned.
        if(existing != null) return existing;
        return internalized;
    }

    /** Funde tags RARAS (< 10 itens, só em tipos com >= 500 itens fora de "Adultos") numa tag
     *  frequente do próprio item, ou em "Outros"; depois poda as tags de todos os itens. */
    public static void mergeRareTags(ArrayList<FilterState> all) {
        if (all.isEmpty()) return;
        // Counts are taken once and are not updated as tags move, so every rarity and frequency
        // test below sees the tallies from before the merge.
        List<Map<String,int[]>> counts = countTags(all);
        int[] biz = new int[2];
        // Conta itens fora de "Adultos" por tipo
        for (FilterState m : all) {
            if (!m.sortedKeys.contains("Adultos")) biz[(m.type == MediaType2.SERIE?1:0)]++;
        }
        for (int k = 0; k < 2; k++) {
            // A type with fewer than 500 items outside "Adultos" gets a threshold of 0 and is
            // skipped entirely.
            int min = biz[k] < 500 ? 0 : 10;
            if (min == 0) continue;
            // Tags raras deste tipo
            TreeSet<String> rareTags = new TreeSet<>();
            Map<String, int[]> map = counts.get(k);
            for(Map.Entry<String, int[]> mapEntry : map.entrySet())
            {
                String tag = mapEntry.getKey();
                // A tag is rare when 1 to 9 items of this type carry it; "Outros" and "Adultos"
                // are never rare.
                if(!"Outros".equals(tag) && !"Adultos".equals(tag) && mapEntry.getValue()[0] > 0 && mapEntry.getValue()[0] < min) rareTags.add(tag);
            }
            if (rareTags.isEmpty()) continue;
            // Busca a substituta em cada item
            for (FilterState emissora : all) {
                if ((emissora.type == MediaType2.SERIE) != (k == 1)) continue; // só itens do tipo atual
                TreeSet<String> itemTags = emissora.sortedKeys;
                if (itemTags.contains("Adultos")) continue;
                String rare = null;
                // TreeSet order makes rare the item's alphabetically first rare tag; that is the
                // tag excluded as a candidate and saved in extraTags.
                for (String tag : itemTags) {
                    if (rareTags.contains(tag)) {
                        rare = tag;
                        break;
                    }
                }
                if (rare == null) continue;
                // Candidates include the item's extraTags as well as its non-ignored tags, so a
                // tag pruned earlier can become the destination.
                TreeSet<String> mergeBag = new TreeSet<>(emissora.selectedIds);
                for(String tag : itemTags) {
                    if (!ignoredTags.contains(tag)) mergeBag.add(tag);
                }
                // Candidata frequente de menor rank
                String destiny = null;
                int bestRank = Integer.MAX_VALUE;
                for (String cand : mergeBag) {
                    if (cand.equals(rare) || "Outros".equals(cand) || ignoredTags.contains(cand) || rareTags.contains(cand)) continue;
                    int[] c = counts.get(k).get(cand);
                    if (c == null || c[0] < min) continue;
                    int rank ="Outros".equals(cand) ? 20000 : categoryRank.getOrDefault(cand, 10000);
                    // For example, with tags Faroeste (3 items) and Drama (200) and extraTags
                    // Comédia (50), Faroeste is rare. Comédia (rank 37) beats Drama (rank 39) and
                    // is added. The final prune then keeps Comédia and moves Drama to extraTags.
                    if (rank < bestRank) {
                        bestRank = rank;
                        destiny = cand;
                    }
                }
                // Sem candidata: usa "Outros"
                if (destiny == null) destiny = "Outros";
                Iterator<String> it = itemTags.iterator();
                while (it.hasNext()) {
                    // Every rare tag is removed from the item, but only the one held in rare is
                    // copied to extraTags below.
                    if (rareTags.contains(it.next())) it.remove();
                }
                itemTags.add(destiny);
                // Guarda a tag rara em extraTags
                if (!emissora.selectedIds.contains(rare)) {
                    // extraTags may hold an unmodifiable pooled set from internSet, so the change
                    // is made on a copy that is then interned.
                    HashSet<String> s = new HashSet<>(emissora.selectedIds);
                    s.add(rare);
                    emissora.selectedIds = internSet(s);
                }
            }
        }
        // Poda final de todos os itens
        for (FilterState m : all) {
            // Pruning runs on every item, including items of skipped types and items tagged
            // "Adultos".
            pruneItemTags( m);
        }
    }

    /** Mantém no item só a tag de menor rank (além das ignoradas); as removidas, exceto
     *  "Outros", vão para extraTags. Retorna as removidas, ou null se não houver. */
    public static HashSet<String> pruneItemTags(FilterState item) {
        if(item == null || item.sortedKeys.size() < 2) return null;
        int count = 0; String keeper = null; int bestRank = Integer.MAX_VALUE;
        // Encontre a tag "guardiã" (menor rank) e conte as tags classificáveis
        for (String t : item.sortedKeys) {
            if (ignoredTags.contains(t)) continue;
            count++;
            // On equal ranks the first tag in iteration order stays, since only a strictly lower
            // rank replaces the keeper; "Outros" ranks after every other label, so it is never the
            // keeper once two classifiable tags exist.
            int rank = "Outros".equals(t) ? 20000 : categoryRank.getOrDefault(t, 10000);
            if (rank < bestRank) { bestRank = rank; keeper = t; }
        }
        // Menos de 2 tags classificáveis: nada a podar
        if(count < 2) return null;
        // Remove as demais, guardando as removidas
        HashSet<String> h = new HashSet<>();
        Set<String> newExtraTags = null;
        Iterator<String> it = item.sortedKeys.iterator();
        while(it.hasNext()) {
            String tag = it.next();
            if(ignoredTags.contains(tag) || tag.equals(keeper)) continue;
            it.remove();
            // A removed "Outros" is neither returned nor stored, so when it is the only tag
            // removed the result is null.
            if ("Outros".equals(tag)) continue;
            h.add(tag);
            if (!item.selectedIds.contains(tag)) {
                // The copy is built only when a new extra tag must be added, and it is interned
                // once after the loop.
                if(newExtraTags == null) newExtraTags = new HashSet<>(item.selectedIds);
                newExtraTags.add(tag);
            }
        }
        if(newExtraTags != null) item.selectedIds = internSet(newExtraTags);
        if(h.isEmpty()) return null;
        return h;
    }
}
