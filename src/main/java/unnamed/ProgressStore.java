/*
 * Keeps download progress records in two access-ordered LinkedHashMaps, one keyed by item key and
 * one by "key#title", and converts both to and from a compact JSON array. The untyped fields
 * primary and secondary, and changeCount, change meaning with the constructor. The no-argument
 * form holds the two maps, the three-argument form holds a byte array and a lowercase name-to-key
 * map, and enterPin uses changeCount as a step counter with the current and new PIN strings. Every
 * accessor casts without checking, so an instance must only be used in the role its constructor
 * set up. Map access is synchronized on the instance.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Progresso guardado por item (chave) e por episódio ("chave#título"), os dois
 * em ordem de acesso.
 *
 * <p>Os mesmos campos também servem a uma resposta (código, corpo e
 * cabeçalhos) e aos passos da troca de uma senha de 4 números.
 *
 * <p>No JSON, {@code k = 0} marca um registro por chave e {@code k = 1} um
 * registro por episódio.
 */
@SuppressWarnings("unchecked")
public final class ProgressStore {

    /**
     * Cast by each method to the map, array or String its role expects; using the wrong role
     * throws ClassCastException.
     */
    public Serializable primary;
    public Serializable secondary;
    /**
     * Counts the changes made by put2 and rename, or holds the PIN step from 0 to 3.
     */
    public int changeCount;

    public ProgressStore() {
        // With access order on, every get or put moves the entry to the end, so the trimming in
        // put2 removes the least recently used entries first.
        primary = new LinkedHashMap<String, DownloadProgress>(16, 0.75f, true);
        secondary = new LinkedHashMap<String, DownloadProgress>(16, 0.75f, true);
    }

    public ProgressStore(int kind) {
    }

    public ProgressStore(int contador, byte[] companhia, HashMap<String, String> nomeParaChave) {
        changeCount = contador;
        // null is stored as an empty array.
        primary = companhia == null ? new byte[0] : companhia;
        HashMap<String, String> porNome = new HashMap<>();
        for (Map.Entry<String, String> e : nomeParaChave.entrySet()) {
            // Null names are dropped, and names are lowercased with Locale.ROOT so that lookups
            // ignore case the same way on every device locale.
            if (e.getKey() != null) porNome.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
        }
        secondary = porNome;
    }

    /** A chave de um episódio de uma temporada. */
    public static String episodeKey(int season, int episode) {
        // e.g. season 2, episode 5 gives "2:5".
        return season + ":" + episode;
    }

    public static String cacheKey(FilterState state) {
        // Joins type, genre and count with "|", so two states with equal values share a key.
        return state.type + "|" + state.genre + "|" + state.count;
    }

    /** Lê a lista salva; se estiver inválida, começa vazia. */
    public static ProgressStore fromJson(String json) {
        ProgressStore p = new ProgressStore();
        if (json.isEmpty()) return p;
        try {
            JsonReader r = new JsonReader(new StringReader(json));
            r.beginArray();
            ArrayList<DownloadProgress> byId = new ArrayList<>();
            ArrayList<DownloadProgress> tempo = new ArrayList<>();
            while (r.hasNext()) {
                DownloadProgress e = new DownloadProgress();
                // A record without "k" counts as 0 and goes to the by-key map.
                int estado = 0;
                r.beginObject();
                while (r.hasNext()) {
                    String k = r.nextName();
                    // Valor que não é primitivo (objeto, lista) é pulado.
                    if (!r.isPrimitiveValue()) {
                        r.skipValue();
                        continue;
                    }
                    String v = r.nextValueString();
                    // A null value is skipped, so that field keeps its default.
                    if (v == null) continue;
                    switch (k) {
                        case "t": e.key = v; break;
                        case "e": e.title = v; break;
                        case "r": e.url = v; break;
                        // A non-numeric "p", "d" or "q" throws NumberFormatException, which is
                        // caught below and discards the whole list.
                        case "p": e.downloaded = Long.parseLong(v); break;
                        case "d": e.total = Long.parseLong(v); break;
                        case "q": e.lastSeen = Long.parseLong(v); break;
                        case "k": estado = Integer.parseInt(v); break;
                    }
                }
                r.endObject();
                e.nextEpisode = e.label = e.url;
                (estado == 0 ? byId : tempo).add(e);
            }
            r.endArray();
            // Records are inserted only after the whole array has parsed, so a failure midway
            // leaves nothing partial; for a duplicate key, the later record wins.
            for (DownloadProgress e : byId) ((LinkedHashMap<String, DownloadProgress>) p.primary).put(e.key, e);
            for (DownloadProgress e : tempo) {
                ((LinkedHashMap<String, DownloadProgress>) p.secondary).put(e.key + "#" + e.title, e);
            }
        } catch (IOException | RuntimeException e) {
            return new ProgressStore(); // lista inválida: começa limpa
        }
        return p;
    }

    public String lookupByName(String name) {
        // The query is lowercased with the same rule as the stored names.
        return ((HashMap<String, String>) secondary).get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Um passo da troca de senha: a atual, a nova e a confirmação da nova.
     * Devolve a mensagem de erro, ou null.
     */
    public String enterPin(String pin) {
        if (pin == null) {
            pin = "";
        }
        // Step 0 stores the current PIN without checking it, step 1 takes a valid new PIN, step 2
        // confirms it and step 3 means done.
        int passo = changeCount;
        if (passo == 0) {
            primary = pin;
            changeCount = 1;
            return null;
        }
        if (passo == 1) {
            if (!InputRules.isValidPin(pin)) {
                return "Use 4 números.";
            }
            // The new PIN must differ from the one stored at step 0.
            if (pin.equals((String) primary)) {
                return "A nova é igual à atual.";
            }
            secondary = pin;
            changeCount = 2;
            return null;
        }
        if (passo == 2) {
            // A wrong confirmation clears the new PIN and goes back to step 1, so the user types
            // the new one again.
            if (!pin.equals((String) secondary)) {
                secondary = "";
                changeCount = 1;
                return "As duas não batem. Digite a nova de novo.";
            }
            changeCount = 3;
            return null;
        }
        // From step 3 on, further calls change nothing and return no error.
        return null;
    }

    public synchronized DownloadProgress getEpisode(String key, String title) {
        return ((LinkedHashMap<String, DownloadProgress>) secondary).get(key + "#" + title);
    }

    public synchronized DownloadProgress getById(String key) {
        return ((LinkedHashMap<String, DownloadProgress>) primary).get(key);
    }

    public synchronized String toJson() {
        StringBuilder j = new StringBuilder("[");
        for (Map<String, DownloadProgress> origem : Arrays.asList((LinkedHashMap<String, DownloadProgress>) primary,
                (LinkedHashMap<String, DownloadProgress>) secondary)) {
            for (DownloadProgress e : origem.values()) {
                // "[" already has length 1, so a comma goes before every record except the first.
                if (j.length() > 1) j.append(',');
                j.append("{\"t\":").append(ChannelEntry2.quote(e.key))
                        .append(",\"e\":").append(ChannelEntry2.quote(e.title))
                        .append(",\"r\":").append(ChannelEntry2.quote(e.url))
                        .append(",\"p\":").append(e.downloaded)
                        .append(",\"d\":").append(e.total)
                        .append(",\"q\":").append(e.lastSeen)
                        .append(",\"k\":").append(origem == primary ? 0 : 1)
                        .append('}');
            }
        }
        return j.append(']').toString();
    }

    public synchronized void put2(String key, String titleKey, String url, long downloaded, long total, long lastSeen) {
        LinkedHashMap<String, DownloadProgress> porId = (LinkedHashMap<String, DownloadProgress>) primary;
        LinkedHashMap<String, DownloadProgress> porEpisodio = (LinkedHashMap<String, DownloadProgress>) secondary;
        // Um registro com pouco progresso não sobrescreve um já avançado ou
        // terminado da mesma chave.
        if (downloaded < 30000) {
            DownloadProgress ExistenteAntes = porId.get(key);
            // e.g. an existing record with 45 000 downloaded and a new call with 12 000 returns
            // here without changing anything, not even changeCount.
            if (ExistenteAntes != null && (ExistenteAntes.downloaded >= 30000 || ExistenteAntes.finished())) return;
        }
        changeCount++;
        DownloadProgress e = new DownloadProgress();
        e.key = key;
        e.title = titleKey == null ? "" : titleKey;
        e.url = url == null ? "" : url;
        e.nextEpisode = e.label = e.url;
        // Negative counts are stored as 0.
        e.downloaded = Math.max(0, downloaded);
        e.total = Math.max(0, total);
        e.lastSeen = lastSeen;
        // When the title is non-empty, the same object is stored in both maps, so a later change
        // to one copy also shows in the other.
        porId.put(key, e);
        if (!e.title.isEmpty()) porEpisodio.put(key + "#" + e.title, e);
        // Limite de tamanho: saem primeiro os acessados há mais tempo.
        Iterator<String> X = porId.keySet().iterator();
        // The new entry sits at the end of access order, so it is removed only if it is the last
        // one left above the limit; the limits are 500 keys and 3000 episodes.
        while (porId.size() > 500 && X.hasNext()) {
            X.next();
            X.remove();
        }
        X = porEpisodio.keySet().iterator();
        while (porEpisodio.size() > 3000 && X.hasNext()) {
            X.next();
            X.remove();
        }
    }

    public synchronized boolean rename(String Diferentes, String NOVO) {
        // Renaming a key to itself reports no change.
        if (Diferentes.equals(NOVO)) return false;
        LinkedHashMap<String, DownloadProgress> porId = (LinkedHashMap<String, DownloadProgress>) primary;
        LinkedHashMap<String, DownloadProgress> porEpisodio = (LinkedHashMap<String, DownloadProgress>) secondary;
        boolean mudou = false;
        DownloadProgress en = porId.remove(Diferentes);
        if (en != null) {
            mudou = true;
            DownloadProgress atual = porId.get(NOVO);
            // On collision, the entry with the later lastSeen wins; if the existing one is newer
            // or equally recent, the moved entry is dropped.
            if (atual == null || atual.lastSeen < en.lastSeen) {
                en.key = NOVO;
                porId.put(NOVO, en);
            }
        }
        // As chaves por episódio são "chave#título": o prefixo "antiga#" acha
        // todas as da chave antiga.
        ArrayList<DownloadProgress> lá = new ArrayList<>();
        Iterator<Map.Entry<String, DownloadProgress>> X = porEpisodio.entrySet().iterator();
        while (X.hasNext()) {
            Map.Entry<String, DownloadProgress> e = X.next();
            if (e.getKey().startsWith(Diferentes + "#")) {
                lá.add(e.getValue());
                X.remove();
                mudou = true;
            }
        }
        // Entries are put back only after the iteration ends, because putting into the map while
        // iterating it would throw ConcurrentModificationException.
        for (DownloadProgress e : lá) {
            // The title part of the key stays the same; only the key prefix changes.
            String chave = NOVO + "#" + e.title;
            DownloadProgress atual = porEpisodio.get(chave);
            if (atual == null || atual.lastSeen < e.lastSeen) {
                e.key = NOVO;
                porEpisodio.put(chave, e);
            }
        }
        // A rename bumps changeCount once, however many entries moved.
        if (mudou) changeCount++;
        return mudou;
    }
}
