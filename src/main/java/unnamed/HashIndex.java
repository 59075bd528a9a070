/*
 * Builds a lookup table from a hash of each title, its type character and its year to an int of
 * tag bits: services in bits 0 to 6, marvel in bit 7, dc in bit 8, and a country number in bits 9
 * to 13. readIndex streams a gzip JSON document, checks each item line, and inserts one key per
 * title through get, put and resize. toBytes and fromBytes save and restore the same arrays with a
 * header and a CRC-32, so the JSON need not be parsed again. Keys and values are parallel arrays
 * kept at a power-of-two length, with key 0 reserved for empty slots. The seed is mixed into every
 * key, so lookups match only a table built or restored with that seed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

/**
 * Índice de títulos em tabela de endereçamento aberto com sondagem linear.
 *
 * Formato da cópia binária (big-endian):
 *   "TVIX" int | versao int | itens int | puladas int | entradas int | capacidade int
 *   | tamanho de gerado_em int | semente long | gerado_em utf-8
 *   | capacidade * long (chave, 0 = vazio) | capacidade * int (valor)
 *   | CRC-32 de tudo o que vem antes (long)
 *
 * Uma chave que aparece com máscaras diferentes fica com o valor -1 (ambígua).
 */
public final class HashIndex {

    private static final int MAGIC = 0x54564958; // "TVIX"

    public static SecureRandom RAND;

    /**
     * A service's position in this array is the bit number its tag sets in a value mask, and
     * SERVICE_NAMES lines up with it index for index.
     */
    /** Shared source of the per-cache salts (IndexCache), created on first use under this class's lock. */
    public static java.security.SecureRandom random;

    public static final String[] SERVICE_KEYS = {"netflix", "prime", "max", "disney", "globoplay",
            "paramount", "apple"};

    public static final String[] SERVICE_NAMES = {"Netflix", "Prime Video", "Max", "Disney+",
            "Globoplay", "Paramount+", "Apple TV+"};

    /**
     * A country tag stores its position here plus one in bits 9 to 13 of the mask, so 0 means no
     * country and 31 means several. COUNTRY_ADJECTIVES lines up index for index.
     */
    public static final String[] COUNTRY_CODES = {"TR", "MX", "CO", "AR", "BR", "IN", "KR", "ES",
            "PT", "VE", "CL", "PH", "JP", "CN", "TW", "TH"};

    public static final String[] COUNTRY_ADJECTIVES = {"Turcas", "Mexicanas", "Colombianas",
            "Argentinas", "Brasileiras", "Indianas", "Coreanas", "Espanholas", "Portuguesas",
            "Venezuelanas", "Chilenas", "Filipinas", "Japonesas", "Chinesas", "Taiwanesas",
            "Tailandesas"};

    /**
     * Version of the binary copy written by toBytes; the JSON accepted by readIndex carries its
     * own number, which must be 1.
     */
    private static final int VERSION = 2;
    /**
     * Upper bound on slots probed by get and put, so a crowded run of slots cannot make one lookup
     * scan the whole table.
     */
    private static final int MAX_LOOKUPS = 256;
    /**
     * Caps accepted items in readIndex and the itemTotal restored by fromBytes. It also bounds the
     * table size the entradas field may request.
     */
    private static final int MAX_ITEMS = 100000;

    /**
     * Mixed into every key by hashTitle, so keys built with one seed do not line up with lookups
     * made under another. toBytes saves it and fromBytes restores it.
     */
    public final long seed;

    /**
     * The length must stay a power of two, because get and put use length - 1 as a bit mask for
     * the start slot.
     */
    public long[] keys = new long[1024]; // 0 = slot vazio
    /**
     * readIndex stores only masks above zero or -1, which is why get can use 0 to mean not found.
     */
    public int[] values = new int[1024]; // máscara de serviços e país, ou -1 = ambíguo
    /**
     * Count of occupied slots, kept by put and rebuilt by resize; fromBytes checks it against the
     * non-zero keys.
     */
    public int size;
    /**
     * Items accepted by readIndex, counted once each whatever number of titles they added.
     */
    public int itemTotal;
    /**
     * Array items that were not accepted, whether they were not a string or failed the format
     * checks.
     */
    public int skippedLines;
    /**
     * Raw gerado_em text, at most 40 characters when set by readIndex, and empty when the field is
     * absent.
     */
    public String generatedAt = "";

    public HashIndex(long seed) {
        this.seed = seed;
    }

    /** Inteiro não negativo em decimal; -1 se vazio, com mais de nove dígitos ou com caractere que não é dígito. */
    public static int parseSmallInt(String s) {
        if (s == null || s.isEmpty() || s.length() > 9) return -1; // até nove dígitos sempre cabe em um int
        int r = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') return -1;
            r = r * 10 + (c - '0');
        }
        return r;
    }

    /** Data ISO UTC de "gerado_em" em milissegundos; 0 se o campo vier torto. */
    public long generatedAtMillis() {
        String s = generatedAt;
        // Only the exact 20-character form with '-', 'T', ':' and a trailing 'Z' at fixed
        // positions gets past this check.
        if (s == null || s.length() != 20 || s.charAt(4) != '-' || s.charAt(7) != '-'
                || s.charAt(10) != 'T' || s.charAt(13) != ':' || s.charAt(16) != ':'
                || s.charAt(19) != 'Z') return 0;
        int y = parseDigits(0, 4, s);
        int mo = parseDigits(5, 7, s);
        int d = parseDigits(8, 10, s);
        int h = parseDigits(11, 13, s);
        int mi = parseDigits(14, 16, s);
        int se = parseDigits(17, 19, s);
        // A field with a non-digit comes back from parseDigits as -1, so it fails these range
        // checks as well.
        if (y < 2000 || y > 2100 || mo < 1 || mo > 12 || d < 1 || d > 31
                || h < 0 || h > 23 || mi < 0 || mi > 59 || se < 0 || se > 59) return 0;
        // dias desde 1970-01-01 pelo ciclo de 400 anos do calendário gregoriano
        long era = (mo <= 2 ? y - 1 : y) / 400;
        // January and February are counted as the last months of the previous year, so the leap
        // day falls at the end of the shifted year. yoe is the year within the 400-year era, from
        // 0 to 399.
        long yoe = (mo <= 2 ? y - 1 : y) - era * 400;
        // Day of the shifted year counted from March: month 3 gives (153*0+2)/5 = 0, month 4 gives
        // (153+2)/5 = 31, and month 1 gives (153*10+2)/5 = 306. Then d - 1 is added to that start.
        long doy = (153 * (mo + (mo > 2 ? -3 : 9)) + 2) / 5 + d - 1;
        // 146097 days fill one 400-year era, and yoe/4 - yoe/100 adds the leap days of the earlier
        // shifted years in it. The subtraction then moves day zero to the Unix epoch.
        long days = era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
        // Days are scaled to hours, then minutes, then milliseconds. The 60000L literal makes the
        // multiplication long before it can overflow an int.
        return ((days * 24 + h) * 60 + mi) * 60000L + se * 1000L;
    }

    /**
     * Starts at the key's low bits and probes forward with wrap-around. An empty slot ends the
     * search, because entries go into the first free slot of their run and nothing here removes
     * them. Returns 0 for an absent key and also after MAX_LOOKUPS probes without a match.
     */
    public int get(long key) {
        int mask = keys.length - 1;
        int i = (int) key & mask;
        for (int probe = 0; probe < MAX_LOOKUPS; probe++, i = (i + 1) & mask) {
            long k = keys[i];
            if (k == 0) return 0;
            if (k == key) return values[i];
        }
        return 0;
    }

    /**
     * Mixes the seed, the type character, the year and every non-space character of s from index
     * from up to to, FNV-1a style, then spreads the bits with the SplitMix64 finalizer.
     * Multiplication binds tighter than ^, so the first line multiplies before the year is xored
     * in. Titles that differ only in spacing share a key.
     */
    public static long hashTitle(long seed, char top, int year, String s, int from, int to) {
        long h = (0xcbf29ce484222325L ^ seed ^ top) * 0x100000001b3L ^ year;
        h *= 0x100000001b3L;
        for (int i = from; i < to; i++) {
            char c = s.charAt(i);
            if (c == ' ') continue; // espaços não entram na chave
            h = (h ^ c) * 0x100000001b3L;
        }
        // finalizador SplitMix64
        h = (h ^ (h >>> 30)) * 0xbf58476d1ce4e5b9L;
        h = (h ^ (h >>> 27)) * 0x94d049bb133111ebL;
        h = h ^ (h >>> 31);
        // 0 marks an empty slot in keys, so a zero hash is moved to 1.
        return h == 0 ? 1 : h;
    }

    /**
     * Lê o índice de um JSON compactado com gzip, item a item, direto para a tabela. A entrada compactada e a
     * descompactada têm teto de tamanho.
     */
    public static HashIndex readIndex(ByteArrayInputStream in, long seed) throws IOException {
        // The inner limit applies to the compressed bytes (1 MiB) and the outer one to the
        // decompressed text (8 MiB). A small gzip that expands hugely is therefore held to the
        // outer limit.
        GZIPInputStream gz = new GZIPInputStream(new SizeLimitedStream(in, 1048576L), 8192);
        try {
        JsonReader r = new JsonReader(new InputStreamReader(
                new SizeLimitedStream(gz, 8388608L), StandardCharsets.UTF_8));
        HashIndex d = new HashIndex(seed);
        r.beginObject();
        // Stays -1 until a versao field is read, so an itens array fails unless versao came before
        // it with the value 1.
        int ver = -1;
        boolean hasItens = false;
        while (r.hasNext()) {
            String name = r.nextName();
            // campo do tipo errado é pulado
            if ("versao".equals(name) && r.isPrimitiveValue()) {
                ver = parseSmallInt(r.nextValueString());
            } else if ("gerado_em".equals(name) && r.isPrimitiveValue()) {
                String g = r.nextValueString();
                // A null value or one longer than 40 characters is stored as empty, which
                // generatedAtMillis turns into 0.
                if (g == null || g.length() > 40) g = "";
                d.generatedAt = g;
            } else if ("entradas".equals(name) && r.isPrimitiveValue()) {
                // reserva de uma vez a tabela para o número de entradas anunciado
                int expected = parseSmallInt(r.nextValueString());
                // Zero, a -1 from a bad number, and counts over MAX_ITEMS leave the table as it
                // is. For 1000 announced entries the capacity doubles 1024, 2048, 4096, the first
                // power of two of at least 4000, so the table is a quarter full at that count.
                if (expected > 0 && expected <= MAX_ITEMS) {
                    int cap = d.keys.length;
                    while (cap < expected * 4) cap <<= 1;
                    // Only grows; a smaller request keeps the current table and its keys.
                    if (cap > d.keys.length) d.resize(cap);
                }
            } else if ("itens".equals(name) && r.isBeginArray()) {
                if (ver != 1) throw new IOException("índice de outra versão (" + ver + ")");
                if (hasItens) throw new IOException("índice com os itens duas vezes");
                hasItens = true;
                r.beginArray();
                while (r.hasNext()) {
                    if (!r.isPrimitiveValue()) { // item que não é texto é pulado
                        r.skipValue();
                        d.skippedLines++;
                        continue;
                    }
                    String line = r.nextValueString();
                    // Checked before parsing, so it throws on the next string item once MAX_ITEMS
                    // items were accepted. Skipped lines do not count toward the limit.
                    if (d.itemTotal >= MAX_ITEMS) throw new IOException("índice com itens demais");
                    // formato do item: tipo|ano|tags|título[|título[|título]]
                    boolean added = false;
                    if (line != null) {
                        int len = line.length();
                        // The fixed positions put a one-letter type at 0, a '|' at 1, four year
                        // digits at 2 to 5 and a '|' at 6. The length bounds leave at least three
                        // characters after that and limit hashing work per item.
                        if (len >= 10 && len <= 600 && line.charAt(1) == '|' && line.charAt(6) == '|') {
                            char type = line.charAt(0);
                            int startAno = 2;
                            // tipo f ou s seguido de ano com quatro dígitos
                            if ((type == 'f' || type == 's')) {
                                int year = 0;
                                boolean ok = true;
                                for (int i = startAno; i < 6; i++) {
                                    char c = line.charAt(i);
                                    if (c < '0' || c > '9') { ok = false; break; }
                                    year = year * 10 + (c - '0');
                                }
                                if (ok && year >= 1880 && year <= 2100) {
                                    int startTag = 7;
                                    // sep ends the tag list; without another '|' it is -1 and the
                                    // item is skipped.
                                    int sep = line.indexOf('|', startTag);
                                    if (sep >= startTag) {
                                        int mask = 0;
                                        int countries = 0; // índice +1 do único país visto; 31 quando há mais de um
                                        int segment = startTag;
                                        while (segment < sep) {
                                            // a vírgula só separa tags até o próximo '|'
                                            int ix = line.indexOf(',', segment);
                                            // A missing comma, or one past sep, ends this tag at
                                            // sep, so a comma inside a title is never taken as a
                                            // tag separator.
                                            if (ix < 0 || ix > sep) ix = sep;
                                            int segLen = ix - segment;
                                            boolean known = false;
                                            for (int sv = 0; sv < 7 && !known; sv++) {
                                                if (segLen == SERVICE_KEYS[sv].length()
                                                        && line.regionMatches(segment, SERVICE_KEYS[sv], 0, segLen)) {
                                                    known = true;
                                                    mask |= (1 << sv);
                                                }
                                            }
                                            // marvel and dc are tested before countries, and
                                            // regionMatches here is case-sensitive, so dc is not
                                            // confused with the upper-case country codes.
                                            if (!known && segLen == 6 && line.regionMatches(segment, "marvel", 0, 6)) {
                                                mask |= (1 << 7);
                                                known = true;
                                            }
                                            if (!known && segLen == 2 && line.regionMatches(segment, "dc", 0, 2)) {
                                                mask |= (1 << 8);
                                                known = true;
                                            }
                                            // código de país de duas letras
                                            if (!known && segLen == 2) {
                                                for (int cv = 0; cv < 16; cv++) {
                                                    if (line.regionMatches(segment, COUNTRY_CODES[cv], 0, 2)) {
                                                        // The first country stores its index plus one (BR
                                                        // gives 5). Any later country tag, even the same one
                                                        // again, sets 31.
                                                        countries = countries == 0 ? cv + 1 : 31;
                                                        break;
                                                    }
                                                }
                                            }
                                            // Moves past the comma; after the last tag this
                                            // becomes sep + 1, which ends the loop.
                                            segment = ix + 1;
                                        }
                                        // For example, the tags netflix,BR give bit 0 plus 5 << 9,
                                        // a mask of 2561.
                                        mask |= countries << 9;
                                        // An item needs at least one recognized tag; unknown tags
                                        // alone leave mask 0 and the item is skipped.
                                        if (mask > 0) {
                                            int startTitulo = sep + 1;
                                            int comp = 0;
                                            int c0 = startTitulo;
                                            // até três títulos não vazios; só então o item entra na tabela
                                            while (true) {
                                                // The first pass only validates. Each '|' piece must
                                                // be non-empty, so a trailing or doubled '|' rejects
                                                // the item, and so does a fourth piece. Hashing
                                                // starts only when the last piece reaches the end of
                                                // the line.
                                                int pos = line.indexOf('|', c0);
                                                if (pos < 0) pos = len;
                                                if (pos == c0) break;
                                                if (++comp > 3) break;
                                                if (pos == len) {
                                                    int b0 = startTitulo;
                                                    // The second pass hashes each title between bars;
                                                    // after the last title b0 becomes len + 1, which
                                                    // ends the loop.
                                                    while (b0 <= len) {
                                                        int bar = line.indexOf('|', b0);
                                                        if (bar < 0) bar = len;
                                                        long key = hashTitle(d.seed, type, year, line, b0, bar);
                                                        int ex = d.get(key);
                                                        // ex of 0 means no entry yet. Growth is checked
                                                        // before put, so put always runs on a table below
                                                        // 60% occupancy: with 1024 slots, (size + 1) * 10 >
                                                        // 6144 first holds at size 614 and doubles the table
                                                        // to 2048. A key already at -1 stays -1, and a
                                                        // repeat with the same mask changes nothing.
                                                        if (ex == 0) {
                                                            // cresce acima de 60% de ocupação
                                                            if ((d.size + 1) * 10 > d.keys.length * 6) d.resize(d.keys.length << 1);
                                                            d.put(mask, key);
                                                        } else if (ex != mask && ex != -1) {
                                                            // mesma chave com máscara diferente: ambígua
                                                            d.put(-1, key);
                                                        }
                                                        b0 = bar + 1;
                                                    }
                                                    d.itemTotal++;
                                                    added = true;
                                                    break;
                                                }
                                                c0 = pos + 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Every string item ends up counted in either itemTotal or skippedLines.
                    if (!added) d.skippedLines++;
                }
                r.endArray();
            } else {
                // Unknown fields, and known fields holding the wrong kind of value, are consumed
                // whole.
                r.skipValue();
            }
        }
        r.endObject();
        if (r.hasNext()) throw new IOException("sobrou conteúdo depois do índice");
        // Checked again here because a document without itens never reaches the version check
        // inside the loop.
        if (ver != 1) throw new IOException("índice de outra versão (" + ver + ")");
        if (!hasItens) throw new IOException("índice sem itens");
        return d;
        } finally {
            gz.close();
        }
    }

    /** Grava ou atualiza a chave; false se a sondagem esgotar sem achar lugar. */
    public boolean put(int cert, long key) {
        // Uses the same probe order as get, so a key stored here is found by get. An existing key
        // has its value overwritten and size stays the same.
        int mask = keys.length - 1;
        int i = (int) key & mask;
        for (int probe = 0; probe < MAX_LOOKUPS; probe++, i = (i + 1) & mask) {
            long k = keys[i];
            if (k == 0) {
                keys[i] = key;
                values[i] = cert;
                size++;
                return true;
            }
            if (k == key) {
                values[i] = cert;
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the characters from start up to end as an unsigned decimal and returns -1 on any
     * non-digit; an empty span returns 0. Callers pass fixed spans of two or four digits, so the
     * value fits an int.
     */
    public static int parseDigits(int start, int end, String s) {
        int value = 0;
        for (int i = start; i < end; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') return -1;
            value = value * 10 + (c - '0');
        }
        return value;
    }

    /**
     * Reinserts every occupied slot into new arrays of newCap slots, and put's counting rebuilds
     * size. newCap must be a power of two for the masks in get and put.
     */
    public void resize(int newCap) {
        long[] oldKeys = keys;
        int[] oldValues = values;
        keys = new long[newCap];
        values = new int[newCap];
        size = 0;
        for (int i = 0; i < oldKeys.length; i++) {
            if (oldKeys[i] != 0) put(oldValues[i], oldKeys[i]);
        }
    }

    /** Cópia binária do índice, lida de volta por fromBytes. */
    public byte[] toBytes() {
        byte[] generatedBytes = generatedAt.getBytes(StandardCharsets.UTF_8);
        int cap = keys.length;
        // Seven int fields and the seed take 36 bytes, then come the UTF-8 text, 8 bytes per key,
        // 4 per value and the 8-byte CRC. With 1024 slots and 20 text bytes that is 36 + 20 +
        // 12288 + 8 = 12352.
        ByteBuffer buf = ByteBuffer.allocate(4 + 4 + 4 + 4 + 4 + 4 + 4 + 8 + generatedBytes.length + cap * 8 + cap * 4 + 8);
        buf.putInt(MAGIC).putInt(VERSION)
                .putInt(itemTotal).putInt(skippedLines)
                .putInt(size).putInt(cap)
                .putInt(generatedBytes.length).putLong(seed)
                .put(generatedBytes);
        // The view buffer writes from buf's current position but does not move it, so the position
        // is advanced by hand past the keys, and likewise after the values.
        buf.asLongBuffer().put(keys);
        ((Buffer) buf).position(buf.position() + cap * 8);
        buf.asIntBuffer().put(values);
        ((Buffer) buf).position(buf.position() + cap * 4);
        CRC32 crc = new CRC32();
        // The checksum covers every byte written so far, header included, and is stored as a long
        // holding the unsigned 32-bit CRC value.
        crc.update(buf.array(), 0, buf.position());
        buf.putLong(crc.getValue());
        return buf.array();
    }

    /** Lê a cópia gravada por toBytes, conferindo cabeçalho, tamanhos, CRC e contagem de entradas. */
    public static HashIndex fromBytes(byte[] data) throws IOException {
        // 44 bytes is the fixed header plus the CRC, with no text and no slots.
        if (data.length < 44) throw new IOException("cópia do índice estragada");
        ByteBuffer buf = ByteBuffer.wrap(data);
        if (buf.getInt() != MAGIC || buf.getInt() != VERSION) {
            throw new IOException("cópia do índice de outra versão");
        }
        int itemTotal = buf.getInt();
        int skippedLines = buf.getInt();
        int size = buf.getInt();
        int cap = buf.getInt();
        int generatedLength = buf.getInt();
        // The restored index uses the seed saved in the copy; this method takes no seed from its
        // caller.
        HashIndex index = new HashIndex(buf.getLong());
        index.itemTotal = itemTotal;
        index.skippedLines = skippedLines;
        // capacidade potência de dois, ocupação dentro do limite de crescimento
        if (cap >= 16 && cap <= 1048576 && (cap - 1 & cap) == 0 && size >= 0 && size * 10L <= cap * 6L + 10L
                && generatedLength >= 0 && generatedLength <= 40 && itemTotal >= 0 && itemTotal <= MAX_ITEMS) {
            // The header takes 36 bytes, so the keys start right after the gerado_em text.
            int keysStart = generatedLength + 36;
            // The length must match exactly; any other length falls through to the final throw.
            if (data.length == cap * 12 + keysStart + 8) {
                CRC32 crc = new CRC32();
                crc.update(data, 0, data.length - 8);
                // Compares the stored long with the CRC-32 of all bytes before it, as toBytes
                // wrote them.
                if (ByteBuffer.wrap(data, data.length - 8, 8).getLong() != crc.getValue()) {
                    throw new IOException("cópia do índice estragada (CRC)");
                }
                index.generatedAt = new String(data, 36, generatedLength, StandardCharsets.UTF_8);
                ((Buffer) buf).position(keysStart);
                index.keys = new long[cap];
                index.values = new int[cap];
                buf.asLongBuffer().get(index.keys);
                ((Buffer) buf).position(cap * 8 + buf.position());
                buf.asIntBuffer().get(index.values);
                int used = 0;
                for (long key : index.keys) {
                    if (key != 0L) used++;
                }
                // size must equal the number of non-zero keys, because later growth checks in
                // readIndex-style inserts rely on it.
                if (used != size) throw new IOException("cópia do índice estragada (contagem)");
                index.size = size;
                return index;
            }
        }
        throw new IOException("cópia do índice estragada");
    }


}
