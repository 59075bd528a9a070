/*
 * Static helpers used across the app. They stream server JSON arrays of categories, movies or
 * series, and channels into records, and they write channel files to a temporary path before
 * moving them into place. They also turn tab-separated lines into records, find titles in indexes
 * keyed by type plus normalized title, map ratings to the app's age bands, build badge views and
 * format sports standings. The map from parseCategoryMap is the category table that
 * parseStreamList and parseChannelList take, and saveChannelCopy/readChannelCopy and
 * serializeRecords/parseRecords each share one format, so each pair must change together. The one
 * static flag, fallbackTrustInstalled, makes installFallbackTrust do its work at most once for the
 * life of the class.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;

/**
 * Funções estáticas usadas em várias partes do app.
 */
public abstract class AppUtil {
    /**
     * Built with new String, so it is a different object from the literal; code that checks
     * identity with == against this field will not match the literal, even though equals does.
     */
    public static final String EMPTY = new String("");
    // fases conferidas por isRelegationStage
    public static final String[] relegationStages = {"Rebaixamento", "Repescagem do rebaixamento", "Eliminado"};

    // Junta as entradas como chave=valor separadas por ';', olhando só as 300 primeiras.
    public static String joinMap(java.util.LinkedHashMap<String, ?> fixedHeaders) {
        StringBuilder headerString = new StringBuilder();
        int count = 0;
        for (java.util.Map.Entry<String, ?> header : fixedHeaders.entrySet()) {
            // count goes up for every entry visited, including ones skipped for a null key or
            // value, so the 300 limit caps entries examined, not entries written.
            if (count++ >= 300) break;
            // A null key or value is skipped without adding a separator, so no empty pair appears
            // in the output.
            if (header.getKey() == null || header.getValue() == null) continue;
            // The separator goes only before the second and later written pairs; for {a=1, b=null,
            // c=2} the result is a=1;c=2.
            if (headerString.length() > 0) headerString.append(';');
            headerString.append(header.getKey()).append('=').append(header.getValue());
        }
        return headerString.toString();
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first, so the output is twice as
     * long as the input; the mask after the shift removes sign extension, so byte 0xFF gives ff
     * and never a negative index.
     */
    public static String toHex(byte[] data) {
        char[] hex = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            hex[i * 2] = "0123456789abcdef".charAt((data[i] >> 4) & 0xF);
            hex[i * 2 + 1] = "0123456789abcdef".charAt(data[i] & 0xF);
        }
        return new String(hex);
    }

    // true depois que a confiança reserva foi instalada, para não instalar duas vezes
    public static volatile boolean fallbackTrustInstalled;

    /**
     * Antes do Android 8.0 (API 26), acrescenta como reserva as autoridades empacotadas em
     * res/raw/raizes, sem tirar a confiança padrão do aparelho. Só roda uma vez.
     */
    public static synchronized void installFallbackTrust(Context context) {
        // With the method synchronized and the flag volatile, a second caller waits for the first
        // and then returns here without loading anything again.
        if (fallbackTrustInstalled) return;
        // The flag is set before the version check and before the try, so newer devices and failed
        // attempts also count as done, and no later call retries.
        fallbackTrustInstalled = true;
        // From API 26 on the method returns with the platform defaults left untouched.
        if (android.os.Build.VERSION.SDK_INT >= 26) return;
        try {
            // confiança padrão do aparelho
            javax.net.ssl.X509TrustManager platform = getX509TrustManager(null);

            // load(null, null) makes an empty in-memory key store, which must happen before any
            // entry can be added.
            java.security.KeyStore keyStore = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
            keyStore.load(null, null);
            // getIdentifier returns 0 when the resource is missing; openRawResource then throws,
            // and the outer catch logs that no backup was installed.
            int resId = context.getResources().getIdentifier("raizes", "raw", context.getPackageName());
            int roots = 0;
            try (java.io.InputStream pem = context.getResources().openRawResource(resId)) {
                java.security.cert.CertificateFactory factory = java.security.cert.CertificateFactory.getInstance("");
                // Every certificate in the stream is stored under an alias built from a running
                // index, so aliases never collide and roots ends as the number stored.
                for (java.security.cert.Certificate root : factory.generateCertificates(pem)) {
                    keyStore.setCertificateEntry("raiz" + roots, root);
                    roots++;
                }
            }
            // A trust manager built from this key store trusts only the bundled roots, unlike
            // platform, which uses the device store.
            javax.net.ssl.X509TrustManager backup = getX509TrustManager(keyStore);

            // junta a confiança do aparelho com a reserva
            FallbackTrustManager combined = new FallbackTrustManager(platform, backup);
            // The combined manager is the only trust manager given to this TLS context; no client
            // key managers and the default random source are used.
            javax.net.ssl.SSLContext context2 = javax.net.ssl.SSLContext.getInstance("TLS");
            context2.init(null, new javax.net.ssl.TrustManager[]{combined}, null);
            // Replaces the process-wide default factory, so HttpsURLConnection instances that use
            // the default from then on get the combined trust; any later change to the default
            // replaces it.
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context2.getSocketFactory());
            // The log records how many roots were added and the API level, which is the only trace
            // of the install.
            logInfo("certificados: " + roots + " autoridades atuais como reserva (Android "
                    + android.os.Build.VERSION.SDK_INT + ")");
        } catch (Exception e) {
            // sem a reserva, fica só a confiança padrão
            logInfo("certificados: não instalei a reserva (" + e.getClass().getSimpleName() + ")");
        }
    }

    // Itens em andamento (até 12), olhando no máximo 46 registros na ordem do comparador.
    public static java.util.ArrayList<PlaylistSourcePair> buildEntryList(ProgressStore downloads, ListStore listStore) {
        // Null downloads give an empty list; listStore is only used after the lock is released.
        ArrayList<PlaylistSourcePair> result = new ArrayList<>();
        if (downloads == null) return result;
        ArrayList<DownloadProgress> active;
        // Copying, sorting and filtering happen under the lock on downloads, so other code that
        // locks the same object cannot change the map while it is read; title lookups run after
        // the lock is released.
        synchronized (downloads) {
            // primary is cast to a LinkedHashMap and its values are copied, so sorting never
            // reorders the stored map.
            active = new ArrayList<>(((LinkedHashMap<String, DownloadProgress>) downloads.primary).values());
            // The order from SortComparator2 decides which entries reach the 46 and 12 limits
            // first.
            java.util.Collections.sort(active, new SortComparator2(24));
            ArrayList<DownloadProgress> limited = new ArrayList<>();
            for (DownloadProgress download : active) {
                // The 46 limit counts only entries that pass the filters below, which leaves spare
                // candidates for titles the lookup later drops.
                if (limited.size() >= 46) break;
                // nextEpisode must be non-null here; an empty value means no next episode is
                // known.
                boolean noNextEpisode = download.nextEpisode.isEmpty();
                // pula o que mal começou e o que terminou sem próximo episódio
                if (download.downloaded < 30000L && !download.finished()) continue;
                // A finished entry stays only if it has a next episode, so a finished movie is
                // dropped and a finished series episode with a following one is kept.
                if (download.finished() && noNextEpisode) continue;
                limited.add(download);
            }
            active = limited;
        }
        for (DownloadProgress download : active) {
            String id = download.key;
            // Entries whose key no longer matches a title, or whose title is in the adult
            // category, are skipped without counting toward the 12.
            FilterState item = listStore.owner.findTitle(id);
            if (item == null || item.sortedKeys.contains("Adultos")) continue;

            result.add(new PlaylistSourcePair(item, download));
            // At most 12 pairs are returned, in the sorted order.
            if (result.size() >= 12) break;
        }
        return result;
    }

    // Lê um JSON de filmes ou séries item a item, cortando cada campo no tamanho máximo, e entrega
    // cada item com id ao gravador; sinopse, elenco e afins vão também para o banco quando houver.
    public static void parseStreamList(java.io.InputStreamReader serverReader, MediaType2 contentType, HashMap<String, String> categoryMap, StreamCounter counter) throws java.io.IOException {
        // Series and movies use different field names for the id, the age timestamp and the
        // poster; only the names picked here are read for those roles.
        boolean isSeries = (contentType == MediaType2.SERIE);
        final String idField = isSeries ? "series_id" : "stream_id";
        final String ageField = isSeries ? "last_modified" : "added";
        final String posterField = isSeries ? "cover" : "stream_icon";
        // The array is read one object at a time, so a large list is never held in memory as a
        // whole.
        JsonReader readStream = new JsonReader(serverReader);
        readStream.beginArray();
        while (readStream.hasNext()) {
            // A fresh item per object, so fields not present in this object keep the item's own
            // defaults and never carry over from the previous one.
            AppConfig rawItem = new AppConfig();
            readStream.beginObject();
            while (readStream.hasNext()) {
                String name = readStream.nextName();
                // backdrop_path is checked before the primitive test because it may come as an
                // array of strings.
                if (name.equals("backdrop_path")) {
                    // Quando vem em lista, fica só com o primeiro texto.
                    String first = "";
                    if (readStream.isPrimitiveValue()) {
                        String s = readStream.nextValueString();
                        // A single string value is decoded, trimmed and cut to 500 characters.
                        if (s != null) first = truncateText(500, s);
                    } else if (readStream.isBeginArray()) {
                        readStream.beginArray();
                        while (readStream.hasNext()) {
                            if (readStream.isPrimitiveValue()) {
                                String s = readStream.nextValueString();
                                // Only the first non-null string in the array is kept; later
                                // strings and any nested values are still read so the reader stays
                                // aligned.
                                if (first.isEmpty() && s != null) first = truncateText(500, s);
                            } else readStream.skipValue();
                        }
                        readStream.endArray();
                    } else {
                        // Any other shape, such as an object, leaves the backdrop empty.
                        readStream.skipValue();
                    }
                    // Assigned in every branch, so a backdrop_path that holds nothing usable still
                    // sets backdrop to the empty result.
                    rawItem.backdrop = first;
                } else if (!readStream.isPrimitiveValue()) {
                    // For every other key an object or array is skipped whole, so unknown nested
                    // data never breaks the parse.
                    readStream.skipValue();
                } else {
                    String v = readStream.nextValueString();
                    // A null value leaves the field as it was.
                    if (v == null) continue;
                    if (name.equals("genre")) rawItem.genre = truncateText(200, v);
                    else if (name.equals("plot")) rawItem.plot = truncateText(2000, v);
                    // "description" só entra quando "plot" não preencheu
                    else if (name.equals("description")) { if (rawItem.plot.isEmpty()) rawItem.plot = truncateText(2000, v); }
                    else if (name.equals("cast")) rawItem.cast = truncateText(500, v);
                    else if (name.equals("director")) rawItem.director = truncateText(200, v);
                    else if (name.equals("releaseDate") || name.equals("release_date")) { if (rawItem.releaseDate.isEmpty()) rawItem.releaseDate = truncateText(20, v); }
                    else if (name.equals(idField)) rawItem.id = v;
                    else if (name.equals("name")) rawItem.name = v;
                    else if (name.equals("year")) rawItem.year = v;
                    else if (name.equals("category_id")) {
                        // An unknown category id leaves group empty but still stores the raw id in
                        // categoryId, which the counters below use.
                        String cat = categoryMap.get(v);
                        rawItem.group = (cat != null) ? cat : "";
                        rawItem.categoryId = v;
                    }
                    else if (name.equals("container_extension")) rawItem.extension = v;
                    else if (name.equals("rating")) rawItem.rating = v;
                    else if (name.equals(posterField)) rawItem.logoUrl = v;
                    else if (name.equals(ageField)) {
                        // The age field is parsed as a whole number of seconds or whatever unit
                        // the server sends; a value that does not parse leaves 0.
                        long lastModified = 0;
                        try { lastModified = Long.parseLong(v.trim()); } catch (NumberFormatException ignored) {}
                        rawItem.addedAt = lastModified;
                    }
                }
            }
            readStream.endObject();

            // Objects without an id are dropped before any counter or write, so they leave no
            // trace.
            if (!rawItem.id.isEmpty()) {
                StreamCounter tab = counter;

                CatalogManager tab2 = tab.manager;
                MediaType2 stream1 = tab.type;
                int[] hist = tab.counts;

                // With reverse set, the counter goes up here and every 512th item (low nine bits
                // zero, such as 512 or 1024) checks isDownloading and aborts the parse by
                // throwing.
                if (tab.reverse && ((++hist[0] & 0x1FF) == 0) && tab2.isDownloading()) {
                    throw new InvalidDataException("um vídeo começou");
                }
                // Without reverse the increment above is skipped by short-circuit, so this keeps
                // hist[0] counting every written item in both modes.
                if (!tab.reverse) {
                    hist[0]++;
                }

                // Items whose category id did not match the map are counted as uncategorized.
                if (rawItem.group.isEmpty()) tab.uncategorizedCount[0]++;
                String id = rawItem.categoryId;
                String name = tab.namesById.get(id);
                // The category id is looked up again in namesById, so a missing id or a blank name
                // adds to the unnamed count.
                if (name == null || name.trim().isEmpty()) tab.unnamedCategoryCount[0]++;

                // Every item with an id is passed to the writer; the detail insert below is extra.
                tab.writer.writeMedia(stream1, rawItem);

                // grava sinopse, elenco, diretor, gênero e fundo só quando sinopse, elenco ou fundo vieram
                DetTransaction det = tab.tx;
                // A detail row is written only when plot, cast or backdrop is present; director or
                // genre alone do not cause one.
                if (det != null && (!rawItem.plot.isEmpty() || !rawItem.cast.isEmpty() || !rawItem.backdrop.isEmpty())) {
                    // After every 1000 detail inserts the open transaction is committed and a new
                    // one begun, which keeps each transaction bounded; the caller must already
                    // have a transaction open on this database when det is set.
                    if (det.count > 0 && det.count % 1000 == 0) {
                        det.database.setTransactionSuccessful();
                        det.database.endTransaction();
                        det.database.beginTransactionNonExclusive();
                    }
                    android.database.sqlite.SQLiteStatement put = det.statement;
                    // The same statement is reused for every row, so bindings are cleared before
                    // the 11 parameters are bound again.
                    put.clearBindings();
                    put.bindString(1, det.listName);
                    put.bindLong(2, stream1.ordinal());
                    put.bindString(3, rawItem.id);
                    // Parameter 4 is always bound to 0 for rows written here.
                    put.bindLong(4, 0);
                    put.bindString(5, rawItem.plot);
                    put.bindString(6, rawItem.cast);
                    put.bindString(7, rawItem.director);
                    put.bindString(8, rawItem.genre);
                    put.bindString(9, rawItem.backdrop);
                    put.bindString(10, rawItem.releaseDate);
                    // Every row from one parse gets the same startTime from the transaction
                    // holder.
                    put.bindLong(11, det.startTime);
                    put.executeInsert();
                    det.count++;
                }
            }
        }
        // Closing the array after the last object; a malformed tail makes the reader throw.
        readStream.endArray();
    }

    /**
     * Reads a JSON array of channel objects, keeps only string-like values, fills a RawItem per
     * object and hands it to out only when it has both a stream id and a name.
     */
    public static void parseChannelList(java.io.InputStreamReader serverReader, HashMap<String, String> categoryNames, RecordWriter out) throws java.io.IOException {
        final JsonReader readChannels = new JsonReader(serverReader);
        readChannels.beginArray();
        while (readChannels.hasNext()) {
            final RawItem raw = new RawItem();
            readChannels.beginObject();
            while (readChannels.hasNext()) {
                String key = readChannels.nextName();
                if (!readChannels.isPrimitiveValue()) {
                    readChannels.skipValue();
                    continue;
                }

                String value = readChannels.nextValueString();
                if (value == null) continue;

                switch (key) {
                    // The name is first passed through TitleParser.repairEncoding, then decoded,
                    // trimmed and cut to 200 characters.
                    case "name" -> raw.name = truncateName(200, TitleParser.repairEncoding(value));
                    case "stream_id" -> raw.streamId = value.trim();
                    case "stream_icon" -> raw.icon = truncateName(500, value);
                    // Unlike parseStreamList, the raw category id is not kept: categoryId receives
                    // the mapped name, or an empty text when the id is unknown.
                    case "category_id" -> {
                        String cat = categoryNames.get(value);
                        raw.categoryId = (cat != null) ? cat : "";
                    }
                    case "epg_channel_id" -> raw.epgChannelId = truncateName(200, value);
                    // Negative numbers become 0, values above the int range become
                    // Integer.MAX_VALUE, and text that does not parse as a long leaves 0; for
                    // example -5 gives 0 and 9999999999 gives 2147483647.
                    case "num" -> {
                        long v = 0;
                        try { v = Math.max(0, Long.parseLong(value.trim())); } catch (NumberFormatException ignored) {}
                        raw.num = (int) Math.min(Integer.MAX_VALUE, v);
                    }

                    // Only the exact text 1 after trimming turns the archive flag on; true or 2
                    // leave it off.
                    case "tv_archive" -> raw.tvArchive = value.trim().equals("1");
                    // Archive length is kept between 0 and 365; 400 gives 365 and bad text gives
                    // 0.
                    case "tv_archive_duration" -> {
                        long d = 0;
                        try { d = Math.max(0, Long.parseLong(value.trim())); } catch (NumberFormatException ignored) {}
                        raw.archiveDuration = (int) Math.min(365, d);
                    }
                }
            }
            readChannels.endObject();

            // Channels without a stream id or a name are skipped silently.
            if (raw.streamId.isEmpty() || raw.name.isEmpty()) continue;

            out.writeItem(raw);
        }
        readChannels.endArray();
    }

    /**
     * Reads the gzip file written by saveChannelCopy: a 4-byte marker, a version byte, then
     * entries each led by type byte 1, ending with byte 255; any other layout throws IOException.
     */
    public static java.util.ArrayList<RawItem> readChannelCopy(java.io.File copyFile) throws java.io.IOException {
        java.util.ArrayList<RawItem> entries = new java.util.ArrayList<>();
        // Both the gzip stream and the buffer above it use 32 KB buffers; closing the outer stream
        // closes the file.
        try (java.io.DataInputStream input = new java.io.DataInputStream(new java.io.BufferedInputStream(
                new java.util.zip.GZIPInputStream(new java.io.FileInputStream(copyFile), 32 * 1024), 32 * 1024))) {
            byte[] magic = new byte[4];
            input.readFully(magic);
            // The marker bytes are read as ISO-8859-1, one char per byte, matching the single-byte
            // chars that writeBytes wrote.
            if (!"TTAV".equals(new String(magic, "ISO-8859-1"))) throw new java.io.IOException("não é uma cópia de canais");
            // Only format version 2 is accepted.
            if (input.readUnsignedByte() != 2) throw new java.io.IOException("cópia de canais de outra versão");
            int type;
            while ((type = input.readUnsignedByte()) != 255) {
                // A type other than 1, or a count of 20,000,000 entries already read, is treated
                // as a damaged file rather than read further.
                if (type != 1 || entries.size() >= 20_000_000) throw new java.io.IOException("cópia de canais estragada");
                RawItem entry = new RawItem();
                // Field order and types here define an entry; whatever writes these files must
                // write the same fields in this same order.
                entry.streamId = input.readUTF();
                // The name goes through repairEncoding again on load.
                entry.name = TitleParser.repairEncoding(input.readUTF());
                entry.categoryId = input.readUTF();
                entry.icon = input.readUTF();
                entry.epgChannelId = input.readUTF();
                entry.num = input.readInt();
                entry.tvArchive = input.readBoolean();
                // archiveDuration is stored as a signed 16-bit value; the 0 to 365 range used by
                // parseChannelList fits.
                entry.archiveDuration = input.readShort();
                entry.userAgent = input.readUTF();
                entry.referrer = input.readUTF();
                entries.add(entry);
            }
            // Any byte after the end marker makes the whole file count as invalid, so a file with
            // extra data is rejected rather than half trusted.
            if (input.read() != -1) throw new java.io.IOException("sobrou conteúdo depois do fim");
        }
        return entries;
    }

    // Monta a lista de registros guardada.
    public static java.util.ArrayList<RecordRow> parseRecords(String raw) {
        // Null input gives an empty list.
        java.util.ArrayList<RecordRow> out = new java.util.ArrayList<>();
        if (raw == null) return out;
        java.util.HashSet<String> seen = new java.util.HashSet<>();
        // A trailing newline, as written by serializeRecords, leaves no extra line, and blank
        // lines fail the field-count check.
        for (String line : raw.split("\n")) {
            // The -1 limit keeps empty trailing fields, so the count is always the real number of
            // tabs plus one and a line with an empty last field is rejected by the check below.
            String[] f = line.split("\t", -1);
            if (f.length != 5 || f[1].isEmpty() || f[2].isEmpty()) continue;
            try {
                // valueOf throws IllegalArgumentException for an unknown kind and parseInt throws
                // NumberFormatException, a subclass, so one catch drops both kinds of bad line.
                MediaType2 kind = MediaType2.valueOf(f[0]);
                int points;
                // points is assigned inside the constructor call so the check below can use it
                // without reading the record again.
                RecordRow e = new RecordRow(kind, f[1], f[2],
                        Integer.parseInt(f[3]), points = Integer.parseInt(f[4]));
                // só entra com pontos e sem chave repetida
                if (points > 0 && seen.add(e.key())) out.add(e);
            } catch (IllegalArgumentException ignored) { /* linha estragada */ }
        }
        // Only the last 2000 accepted rows are kept, in order; the subList view is copied into a
        // new list.
        if (out.size() > 2000) out = new java.util.ArrayList<>(out.subList(out.size() - 2000, out.size())); // fica só com os últimos
        return out;
    }

    // Resto de divisão que nunca dá negativo; devolve 0 quando o divisor não é positivo.
    public static int positiveMod(int value, int divisor) {
        // A zero or negative divisor returns 0 instead of throwing or giving a negative result.
        if (divisor <= 0) return 0;
        int mod = value % divisor;
        // Java's % keeps the dividend's sign, so a negative remainder is shifted up: -7 with
        // divisor 3 gives -1, then 2.
        return mod < 0 ? mod + divisor : mod;
    }

    // Vira a partida de casa ou de fora em texto
    public static String homeOrAwayLabel(MatchData match) {
        // A null match reads as away.
        return match != null && match.home ? "em casa" : "fora";
    }

    // Endereço MAC fixo derivado do identificador do aparelho.
    public static String deviceMacAddress(String deviceId) {
        // The device id is hashed with SHA-256 together with fixed text, so the same id always
        // gives the same address and different ids give unrelated ones.
        byte[] h = sha256("vistaplay-mac|" + deviceId + "|app.vistaplay.filmes");
        int[] m = new int[6];
        // The first six hash bytes, made unsigned, become the six address bytes.
        for (int i = 0; i < 6; i++) m[i] = h[i] & 0xFF;
        // tira o bit de multicast
        m[0] = (m[0] & 0xFE);
        // dois endereços ficam de fora: nesses casos o segundo byte é invertido
        if ((m[0] == 126 && m[1] == 87) || (m[0] == 2 && m[1] == 0 && m[2] == 0 && m[3] == 0 && m[4] == 0 && m[5] == 0)) m[1] ^= 255;
        // Capacity 17 fits six two-digit bytes plus five colons.
        StringBuilder mac = new StringBuilder(17);
        for (int i = 0; i < 6; i++) {
            if (i > 0) mac.append(':');
            mac.append(Character.toUpperCase("".charAt(m[i] >> 4))).append(Character.toUpperCase("".charAt(m[i] & 0xF)));
        }
        return mac.toString();
    }

    // Maior chave temporada*1000+episódio entre os itens. Devolve -1 quando a lista está vazia ou,
    // com onServer, tem menos de watched itens.
    public static int maxSortKey(boolean onServer, int watched, java.util.List<ContentSummary> items) {
        // Null or empty lists give -1, as does a server list shorter than watched; with onServer
        // false the size is not checked.
        if (items == null || items.isEmpty() || (onServer && items.size() < watched)) return -1;
        int max = -1;
        java.util.Locale regional = TagTranslations.locale;
        for (ContentSummary item : items) {
            // Null items or items without sections are skipped and do not affect the result.
            if (item == null || item.sections == null) continue;
            int keyFirst = -1;
            // sections is cast to a TreeMap keyed by season number.
            for (java.util.Map.Entry<Integer, java.util.List<EpisodeItem>> section : ((java.util.TreeMap<Integer, java.util.List<EpisodeItem>>) item.sections).entrySet()) {
                if (section.getKey() == null || section.getValue() == null) continue;
                for (EpisodeItem ep : section.getValue()) {
                    if (ep == null) continue;
                    // The episode's own season wins; when it is 0 or less the season of the map
                    // entry is used.
                    int season = ep.season > 0 ? ep.season : section.getKey();
                    // só temporadas de 1 a 200 e episódios de 1 a 999
                    if (season <= 0 || season > 200 || ep.episode <= 0 || ep.episode > 999) continue;
                    // For season 2, episode 5 the key is 2005; the largest possible key is 200999,
                    // so it never overflows.
                    keyFirst = Math.max(keyFirst, season * 1000 + ep.episode);
                }
            }
            // An item with no valid episode leaves keyFirst at -1 and does not change max.
            max = Math.max(max, keyFirst);
        }
        return max;
    }

    // igualdade de texto entre sequências de caracteres; dois nulos contam como iguais
    public static boolean contentEquals(CharSequence a, CharSequence b) {
        // Exactly one null gives false; two nulls give true.
        if (a == null || b == null) return a == b;
        // Comparing toString results means a String and a StringBuilder holding the same
        // characters count as equal.
        return a.toString().equals(b.toString());
    }

    // Nota de um nome da lista contra a busca:
    //   0 = igual;  1 = começa igual;  2 = cada palavra da busca começa uma palavra do nome;
    //   3 = tem as palavras, mas não nesse formato;  -1 = não combina.
    public static int matchScore(String listName, String normalizedQuery, String[] queryTokens, String query) {
        int tokensFound = 0;
        // contains finds a token anywhere, even inside a word: the token cas is found in
        // casamento.
        for (String token : queryTokens) if (listName.contains(token)) tokensFound++;
        if (tokensFound != queryTokens.length) {
            // faltou palavra: ainda vale se o nome sem espaços contém a busca inteira
            if (query.length() >= 3 && listName.indexOf(' ') >= 0 && CatalogBuilder.removeSpaces(listName).contains(query)) {
                    // In the fallback, equality gives 0 and containment gives 3.
                    return CatalogBuilder.removeSpaces(listName).equals(query) ? 0 : 3;
            }
            // A token is missing and the fallback did not apply, so the name does not match.
            return -1;
        }
        // Equality with the normalized query is checked before prefix and word tests, so an exact
        // name always scores 0.
        if (listName.equals(normalizedQuery)) return 0;
        if (listName.startsWith(normalizedQuery)) return 1;
        for (String token : queryTokens) {
            // Each token must open the name or follow a space; for the name the dark knight and
            // tokens dark and knight both follow a space, giving 2, while the token ark gives 3.
            if (!listName.startsWith(token) && !listName.contains(" " + token)) return 3;
        }
        return 2;
    }

    // Nome humano do endereço pela posição.
    public static String addressLabel(int index) {
        // 0 and any negative index both mean the main address; 1 and up become a numbered backup
        // label.
        if (index <= 0) return "endereço principal";
        return Strings.appendInt("endereço reserva ", index);
    }

    // Rótulo da versão: faixa de qualidade pela resolução (ou, sem ela, pelas etiquetas) e as
    // marcas de Dolby Vision e de gravação em cinema.
    public static String formatVersionLabel(DisabledChannel mediaSource) {
        // A null quality reads as empty text; it is upper-cased with Locale.ROOT so the checks
        // below do not depend on the device language.
        String hdrFormat = mediaSource.quality == null ? "" : mediaSource.quality.toUpperCase(Locale.ROOT);
        String resolution = mediaSource.resolution;

        int quality;
        // A resolution that parses decides the quality band; only when parseResolution returns
        // null is the band guessed from the quality name.
        int[] wh = PlaylistUtils2.parseResolution(resolution);
        if (wh != null)  quality = PlaylistUtils2.sizeCategory(wh[0], wh[1]);
        else                 quality = PlaylistUtils2.qualityFromName(hdrFormat);
        // Band 0 or below gives no band text, so the label may start empty.
        StringBuilder label = new StringBuilder(quality > 0 ? PlaylistUtils2.qualityLabels[quality] : "");

        if (hdrFormat.contains("") || hdrFormat.contains("DOLBY")) {
            label.append(label.length() > 0 ? "" : "").append("Dolby Vision");
        } else if (hdrFormat.contains("")) {
            label.append(label.length() > 0 ? "" : "").append("");
        }
        if (hdrFormat.contains("") || hdrFormat.contains("CINEMA"))
            label.append(label.length() > 0 ? "" : "").append("gravado no cinema");

        String result = label.toString();
        // A label left empty falls back to a generic other-versions text.
        return result.isEmpty() ? "Outras versões" : result;
    }

    // Lista com nome de verdade, que não seja só "lista N".
    public static boolean isValidPlaylist(ChannelEntry2 extra) {
        // The regex must match the whole trimmed name, ignoring case: Lista 3 is rejected, Lista 3
        // HD is kept, as are names with no text other than spaces turned down first.
        return extra.name != null && !extra.name.trim().isEmpty() && !extra.name.trim().matches("(?i)lista \\d+");
    }

    // Os números da temporada de um time, cada um com sua cor.
    public static java.util.ArrayList<StatEntry> buildStats(Match row) {
        java.util.ArrayList<StatEntry> out = new java.util.ArrayList<>();
        // A null row gives an empty list rather than zeros.
        if (row == null) return out;
        out.add(new StatEntry(String.valueOf(row.points), "Pontos", 0xFFF7D79A));
        out.add(new StatEntry(String.valueOf(row.played), "Jogos", 0xFFE6E8EC));
        out.add(new StatEntry(String.valueOf(row.wins), "Vitórias", 0xFF6FD69A));
        out.add(new StatEntry(String.valueOf(row.draws), "Empates", 0xFFB8C4D6));
        out.add(new StatEntry(String.valueOf(row.losses), "Derrotas", 0xFFFF8A8E));
        out.add(new StatEntry(String.valueOf(row.goalsFor), "Gols marcados", 0xFFC9DCFF));
        out.add(new StatEntry(String.valueOf(row.goalsAgainst), "Gols sofridos", 0xFFC9DCFF));
        String bal = row.goalDiff > 0 ? Strings.appendInt("+", row.goalDiff) : (row.goalDiff < 0 ? "" + (-row.goalDiff) : "0");
        // Goal difference color follows the sign: above zero uses the win color, below zero the
        // loss color, zero the neutral color.
        out.add(new StatEntry(bal, "Saldo", row.goalDiff > 0 ? 0xFF6FD69A : row.goalDiff < 0 ? 0xFFFF8A8E : 0xFFE6E8EC));
        // aproveitamento: pontos sobre o máximo possível (3 por jogo)
        String winRate = "";
        // played above 0 avoids dividing by zero; 10 points from 6 games is 1000 / 18 = 55.6,
        // shown as 56%.
        if (row.played > 0 && row.points >= 0) {
            double perGame = row.points * 100.0 / (row.played * 3.0);
            winRate = Math.round(perGame) + "%";
        }
        // Without games played, or with negative points, the rate entry is left out, so the list
        // has 8 or 9 entries.
        if (!winRate.isEmpty()) out.add(new StatEntry(winRate, "Aproveitamento", 0xFFE4D4FF));
        return out;
    }

    // Reordena os índices: os que apontam para uma fonte com a mesma chave da fonte em rawIndex
    // vão para o fim, os outros ficam na frente na ordem original.
    public static java.util.ArrayList<Integer> reorderByName(Plan stored, java.util.List<Integer> legacyOrder, int rawIndex) {
        // An out-of-range rawIndex, or one already listed, returns an unchanged copy of the order.
        if (rawIndex < 0 || rawIndex >= stored.sources.size() || legacyOrder.contains(rawIndex))
            return new java.util.ArrayList<>(legacyOrder);
        // Sources are grouped by their id text, not by position.
        String anchorName = stored.sources.get(rawIndex).id;
        java.util.ArrayList<Integer> deferred = new java.util.ArrayList<>();
        java.util.List<Integer> matching = new java.util.ArrayList<>();
        // With ids a, b, a, a, rawIndex 3 and order 0, 1, 2, indices 0 and 2 match and index 1
        // does not, so the result is 1, 0, 2; out-of-range indices never match and stay in the
        // front group.
        for (int idx : legacyOrder)
            (idx >= 0 && idx < stored.sources.size() && stored.sources.get(idx).id.equals(anchorName)
                            ? matching
                            : deferred).add(idx);
        deferred.addAll(matching);
        return deferred;
    }

    // Linha de um registro: nome, complemento quando houver e os pontos.
    public static String formatPoints(MediaSummary record) {
        StringBuilder line = new StringBuilder().append(record.width).append("")
                .append(record.imagePath.isEmpty() ? "" : "".concat(record.imagePath)).append("");
        String points;
        // Exactly 1 takes the singular; 0 and negatives use the plural.
        if (record.height == 1) {
            points = "1 ponto";
        } else {
            points = Strings.appendIntAndString(record.height, " pontos", new StringBuilder());
        }
        return line.append(points).toString();
    }

    // Classificação indicativa: conteúdo adulto vira "18"; "?" ou nulo vira vazio.
    public static String resolveRating(FilterState parent, String fullContentRating) {
        // The adult category forces 18 whatever rating was given; otherwise a rating other than
        // null or ? passes through unchanged.
        return (parent != null && parent.sortedKeys.contains("Adultos")) ? "18" : fullContentRating != null && !"?".equals(fullContentRating) ? fullContentRating : "";
    }

    // Serializa os registros, um por linha, com os campos separados por tabulação.
    public static String serializeRecords(java.util.ArrayList<RecordRow> records) {
        // Output is the line format parseRecords reads: kind, name, label, rank and points split
        // by tabs, with a newline after each record.
        StringBuilder sb = new StringBuilder();
        for (RecordRow e : records)
            sb.append(e.kind).append('\t').append(e.name).append('\t').append(e.label)
                    .append('\t').append(e.rank).append('\t').append(e.points).append('\n');
        return sb.toString();
    }

    // Título do jogo: mandante, horário ou placar quando houver, e visitante.
    public static String formatMatchTitle(Game match, boolean hasScore) {
        // When formatSchedule returns nothing the title is built from the two team names only.
        String kickoff = DateParser.formatSchedule(match, hasScore);
        if (kickoff.isEmpty()) return match.homeTeam + "" + match.awayTeam;
        return match.homeTeam + " " + kickoff + " " + match.awayTeam;
    }

    public static String formatResult(MatchData match) {
        // A null match, or goalsFor below 0, gives empty text.
        return match == null || match.goalsFor < 0 ? "" : match.goalsFor + "" + match.goalsAgainst + (match.outcome.isEmpty() ? "" : Strings.appendTwoAndString(new StringBuilder(""), "".equals(match.outcome) ? "venceu" : "perdeu", ")"));
    }

    // Pontos no singular ou plural, conforme a conta.
    public static String formatPointsCount(int count) {
        // Only 1 takes the singular; 0 is written in the plural.
        return count == 1 ? "1 ponto" : Strings.concatIntAndString(count, " pontos");
    }

    // Prioridade do item: 100 quando terminou, senão o percentual.
    public static int priorityOf(PlaylistSourcePair item) {
        // Finished items score 100 whatever percent reports, so they sort with fully complete
        // ones.
        return item.dataSource.finished() ? 100 : item.dataSource.percent();
    }

    // Onde está o time na tabela: grupo, posição e a linha dele. Null quando não acha.
    public static CharStreamReader findTeamLocation(ContentItem contentItem, String teamName) {
        // Null inputs or an empty name give null without searching.
        if (contentItem == null || teamName == null || teamName.isEmpty()) return null;
        for (int i = 0; i < contentItem.items.size(); i++) {
            // Every group in items is cast to NamedGroup, so another type there would throw
            // ClassCastException.
            java.util.List<Match> items = ((NamedGroup) contentItem.items.get(i)).items;
            for (int j = 0; j < items.size(); j++)
                if (teamName.equals(items.get(j).name)) {
                    CharStreamReader location = new CharStreamReader();
                    location.reader = contentItem;
                    // length holds the group index and position the row index within that group.
                    location.length = i;
                    location.position = j;
                    location.team = items.get(j);
                    // The first row with the exact name wins; later duplicates are never seen.
                    return location;
                }
        }
        return null;
    }

    // Primeiro X509TrustManager da fábrica padrão: null usa a confiança padrão do aparelho;
    // um KeyStore usa só as raízes dele.
    public static javax.net.ssl.X509TrustManager getX509TrustManager(java.security.KeyStore keyStore)
            throws java.security.KeyStoreException, java.security.NoSuchAlgorithmException {
        // The platform's default algorithm is used, so the manager type depends on the device
        // provider.
        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        // init with null loads the system's default trust store; a key store makes the factory
        // trust only its entries.
        tmf.init(keyStore);
        for (javax.net.ssl.TrustManager trustManager : tmf.getTrustManagers())
            if (trustManager instanceof javax.net.ssl.X509TrustManager) return (javax.net.ssl.X509TrustManager) trustManager;
        // Throws when the factory gives no X509 manager, which installFallbackTrust's catch turns
        // into a log line.
        throw new IllegalStateException("sem X509TrustManager");
    }

    // Único item não adulto do índice cujo ano fica a até 1 do pedido; null se nenhum ou mais de um.
    public static FilterState findUniqueByYear(Map<String, List<FilterState>> index, MediaType2 type, String key, int year) {
        // Keys are the type, a vertical bar and the given key; a missing key gives null.
        List<FilterState> candidates = index.get(type + "|" + key);
        if (candidates == null) return null;
        FilterState found = null;
        for (FilterState item : candidates) {
            if (item.sortedKeys.contains("Adultos")) continue;
            // count holds the item's year here; 0 means no year.
            int itemYear = item.count;
            // Items without a year, or with hasMore set, never match, even when they are the only
            // candidate.
            if (itemYear != 0 && !item.hasMore && Math.abs(itemYear - year) <= 1) {
                // A second match makes the result ambiguous: for year 2010, items from 2009 and
                // 2011 are both within 1, so null is returned.
                if (found != null) return null;
                found = item;
            }
        }
        return found;
    }

    // Pacotes da tela inicial padrão, do teclado padrão e dos serviços de acessibilidade ativos.
    public static HashSet<String> findSystemUiPackages(Context context, PackageManager manager) {
        HashSet<String> packages = new HashSet<>();
        // MATCH_DEFAULT_ONLY limits the home lookup to activities that accept the default
        // category; with no chosen home screen the result may be null or have no package.
        ResolveInfo home = manager.resolveActivity(new Intent("android.intent.action.MAIN")
                .addCategory("android.intent.category.HOME"), PackageManager.MATCH_DEFAULT_ONLY);
        if (home != null) {
            ActivityInfo activityInfo = home.activityInfo;
            if (activityInfo != null) {
                packages.add(activityInfo.packageName);
            }
        }
        ContentResolver resolver = context.getContentResolver();
        // The secure setting holds a component name in package/class form, and the text before the
        // slash is taken as the package.
        String inputMethod = Settings.Secure.getString(resolver, "default_input_method");
        if (inputMethod != null && inputMethod.contains("/")) {
            packages.add(inputMethod.substring(0, inputMethod.indexOf('/')));
        }
        // Enabled services are one setting with component names joined by colons; entries without
        // a slash are ignored.
        String services = Settings.Secure.getString(resolver, "enabled_accessibility_services");
        if (services != null) {
            for (String service : services.split(":")) {
                if (service.contains("/")) {
                    packages.add(service.substring(0, service.indexOf('/')));
                }
            }
        }
        return packages;
    }

    // Primeiro item não adulto do índice com o título original ou o local; quando os dois lados
    // têm ano, a diferença pode ser de até 1.
    public static FilterState findByTitle(Map<String, List<FilterState>> index, boolean series, String originalTitle, String localTitle, int year) {
        // A null or empty index gives null.
        if (index == null || index.isEmpty()) return null;
        MediaType2 type = series ? MediaType2.SERIE : MediaType2.FILME;
        String[] titles = {originalTitle, localTitle};
        // The original title is tried before the local one, so a hit on the original title wins.
        for (int t = 0; t < 2; t++) {
            String title = titles[t];
            if (title == null || title.isEmpty()) continue;
            // Titles are normalized with TitleParser.normalizeKey so they match the index's key
            // format.
            List<FilterState> candidates = index.get(type + "|" + TitleParser.normalizeKey(title));
            if (candidates == null) continue;
            for (FilterState item : candidates) {
                if (item.sortedKeys.contains("Adultos")) continue;
                int itemYear = item.count;
                // A year of 0 on either side accepts any year; otherwise 2010 matches only 2009 to
                // 2011.
                if (itemYear != 0 && year != 0 && Math.abs(itemYear - year) > 1) continue;
                // The first candidate that passes is returned, with no check for ambiguity unlike
                // findUniqueByYear.
                return item;
            }
        }
        return null;
    }

    // Dia e hora do jogo; vazio quando não há horário.
    public static String formatKickoff(MatchData match, long now, int style) {
        // A date of 0 or below, or a null match, gives empty text.
        if (match != null && match.date > 0L) {
            return BrazilTime.relativeDay(style, match.date, now) + "" + BrazilTime.formatTime(style, match.date);
        }
        return "";
    }

    // Como findByTitle; se nada achar, procura nas chaves ordenadas nomes que começam com o título
    // seguido de mais palavras e cujo título (ou um alternativo) tem o título antes de ':' ou " - ".
    public static FilterState findByTitlePrefix(Map<String, List<FilterState>> index, String[] sortedKeys, boolean series, String originalTitle, String localTitle, int year) {
        FilterState direct = findByTitle(index, series, originalTitle, localTitle, year);
        // A direct hit is returned first; without sorted keys there is nothing to scan.
        if (direct != null || sortedKeys == null || sortedKeys.length == 0) return direct;
        MediaType2 type = series ? MediaType2.SERIE : MediaType2.FILME;
        String[] titles = {originalTitle, localTitle};
        for (int t = 0; t < 2; t++) {
            String title = titles[t];
            if (title == null || title.isEmpty()) continue;
            String key = TitleParser.normalizeKey(title);
            if (key.isEmpty()) continue;
            // The trailing space makes the prefix match only whole-word continuations: the key
            // matrix matches matrix revolutions but not matrixx.
            String prefix = type + "|" + key + " ";
            // binarySearch assumes sortedKeys is in natural String order; a miss gives -(insertion
            // point) - 1, which the next line turns back into the first key not less than the
            // prefix.
            int pos = Arrays.binarySearch(sortedKeys, prefix);
            if (pos < 0) pos = -pos - 1;
            // Keys sharing the prefix are contiguous in sorted order, so the scan stops at the
            // first key that does not start with it.
            for (; pos < sortedKeys.length && sortedKeys[pos].startsWith(prefix); pos++) {
                // The rest after the prefix, trimmed, must contain a space, so it needs at least
                // two further words: matrix reloaded is skipped, matrix the reloaded is examined.
                if (sortedKeys[pos].substring(prefix.length()).trim().indexOf(' ') < 0) continue;
                List<FilterState> candidates = index.get(sortedKeys[pos]);
                if (candidates == null) continue;
                for (FilterState item : candidates) {
                    if (item.sortedKeys.contains("Adultos")) continue;
                    // The item's own name is checked first; only when it fails are its alternate
                    // titles tried.
                    if (!hasTitlePrefix(item.name, key)) {
                        boolean aliasMatches = false;
                        for (int a = 0; a < item.items.size(); a++) {
                            if (hasTitlePrefix(item.items.get(a).title, key)) {
                                aliasMatches = true;
                                break;
                            }
                        }
                        if (!aliasMatches) continue;
                    }
                    int itemYear = item.count;
                    // The same year rule as findByTitle applies after the title check.
                    if (itemYear != 0 && year != 0 && Math.abs(itemYear - year) > 1) continue;
                    return item;
                }
            }
        }
        return null;
    }

    // Escolhe entre dois textos aparados: o principal quando existe, a menos que preferFallback
    // peça o outro e o principal não esteja confirmado.
    public static String chooseText(String primary, boolean primaryConfirmed, String fallback, boolean preferFallback) {
        // Nulls become empty text and both sides are trimmed before any choice.
        String main = primary == null ? "" : primary.trim();
        String other = fallback == null ? "" : fallback.trim();
        // With no fallback the trimmed main text is returned, even if empty.
        if (other.isEmpty()) return main;
        if (!main.isEmpty() && (!preferFallback || primaryConfirmed)) return main;
        // With primary A unconfirmed, fallback B and preferFallback set, B is returned; an empty
        // main also falls back to B.
        return other;
    }

    /**
     * With no arguments the loop never runs and the result is false.
     */
    public static boolean anyTrue(boolean... flags) {
        for (boolean flag : flags) {
            if (flag) return true;
        }
        return false;
    }

    // Resumo dos itens começados, com os nomes dos dois primeiros.
    public static String describeStarted(java.util.ArrayList<PlaylistSourcePair> started) {
        // An empty list gives a fixed nothing-started text; the count line uses singular for
        // exactly 1.
        if (started.isEmpty()) return "Nada começado ainda";
        StringBuilder builder = new StringBuilder(started.size() == 1 ? "1 começado:\n"
                : started.size() + " começados:\n");
        // At most the first two names are listed, whatever the count.
        for (int i = 0; i < Math.min(2, started.size()); i++) {
            builder.append(i > 0 ? "" : "");
            builder.append(started.get(i).mediaSource.name);
        }
        return builder.toString();
    }

    // Anexa o texto como etiqueta (espaços inquebráveis) seguido de um espaço.
    public static void appendBadge(SpannableStringBuilder builder, String text, int background, int textColor, int border, boolean bold, float textSizePx) {
        if (text == null || text.isEmpty()) return;
        int start = builder.length();
        // Spaces become no-break spaces so the badge text stays on one line inside its span.
        builder.append(text.replace(' ', '\u00a0'));
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text added right after the badge is not
        // drawn as part of it.
        builder.setSpan(new RoundedBadgeSpan(background, textColor, border, bold, textSizePx), start, builder.length(), 33);
        // The space is appended after the span ends, so it separates badges without being drawn
        // inside one.
        builder.append(' ');
    }

    // Junta os textos que não têm quebra de linha, um por linha.
    public static String joinLines(java.util.ArrayList<String> lines) {
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            // A text containing a line break is dropped whole rather than split; each kept text
            // ends with a newline, including the last.
            if (line.indexOf('\n') < 0) {
                builder.append(line);
                builder.append('\n');
            }
        }
        return builder.toString();
    }

    // "V vitórias, E empates, D derrotas", no singular quando for 1.
    public static String formatRecord(int[] record) {
        // Null or arrays shorter than 3 give empty text; [1, 2, 0] gives 1 vitória, 2 empates, 0
        // derrotas.
        if (record == null || record.length < 3) return "";
        return new StringBuilder().append(record[0]).append(record[0] == 1 ? " vitória, " : " vitórias, ")
                .append(record[1]).append(record[1] == 1 ? " empate, " : " empates, ").append(record[2])
                .append(record[2] == 1 ? " derrota" : " derrotas").toString();
    }

    // true quando o trecho antes do primeiro ':' ou " - " do título, normalizado, é igual à chave.
    public static boolean hasTitlePrefix(String title, String key) {
        if (title == null) return false;
        // The cut point is the earliest of the first colon and the first space-dash-space.
        int end = title.indexOf(':');
        int dash = title.indexOf(" - ");
        if (end < 0) {
            end = dash;
        } else if (dash >= 0) {
            end = Math.min(end, dash);
        }
        // end above 0 means a title that starts with the separator, or has none, never matches;
        // for Matrix: Reloaded the part Matrix is normalized and compared to key.
        return end > 0 && TitleParser.normalizeKey(title.substring(0, end)).equals(key);
    }

    // Endereço aproveitável: não vazio e sem terminar em "null", "undefined" ou num nome "none".
    public static boolean isUsableUrl(String url) {
        if (url == null) return false;
        String trimmed = url.trim();
        if (trimmed.isEmpty()) return false;
        // nameStart points just after the last slash, so a url ending in a slash has no name and
        // is rejected.
        int nameStart = trimmed.lastIndexOf('/') + 1;
        int length = trimmed.length();
        if (nameStart >= length) return false;
        // The check is case-insensitive on the end of the whole url, so any url whose last four
        // characters spell null, such as one ending in /NULL, is rejected.
        if (length >= 4 && trimmed.regionMatches(true, length - 4, "null", 0, 4)) return false;
        if (length >= 9 && trimmed.regionMatches(true, length - 9, "undefined", 0, 9)) return false;
        // none is rejected only when it is the whole last path segment.
        if (length - nameStart == 4 && trimmed.regionMatches(true, nameStart, "none", 0, 4)) return false;
        int marker = trimmed.indexOf("");
        if (marker >= 0) {
            marker += 5;
            if (trimmed.indexOf('/', marker) < 0) return false;
        }
        return true;
    }

    public static byte[] sha256(String text) {
        try {
            // The text is hashed as UTF-8; SHA-256 is a required algorithm on Java platforms, so
            // the catch below is not expected to run.
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same text under the name the rows' callers use. */
    public static String describeEntry(FilterState item, boolean marked, boolean isNew, int topRank, String stoppedAt) {
        return describeItem(item, marked, isNew, topRank, stoppedAt);
    }

    // Texto que descreve um item: nome, tipo, ano, marcas, posição no top e onde parou.
    public static String describeItem(FilterState item, boolean marked, boolean isNew, int topRank, String stoppedAt) {
        // The text always begins with the name and the type word; the other parts are added only
        // when present.
        StringBuilder builder = new StringBuilder(item.name);
        builder.append(", ");
        builder.append(item.type == MediaType2.SERIE ? "série" : "filme");
        // count is used as the year here; 0 or below leaves it out.
        if (item.count > 0) {
            builder.append("");
            builder.append(item.count);
        }
        if (marked) {
            builder.append("");
        }
        if (isNew) {
            builder.append(", novo");
        }
        // A rank of 0 or below means the item is not in the top list.
        if (topRank > 0) {
            builder.append(", número ");
            builder.append(topRank);
            builder.append(" do top");
        }
        // stoppedAt is added only when non-empty.
        if (stoppedAt != null && !stoppedAt.isEmpty()) {
            builder.append(", parou em ");
            builder.append(stoppedAt);
        }
        return builder.toString();
    }

    // Cópias das fontes compartilhadas sem os campos pessoais deste aparelho.
    public static List<ChannelEntry2> sanitizeSources(List<ChannelEntry2> all) {
        ArrayList<ChannelEntry2> out = new ArrayList<>();
        for (ChannelEntry2 src : all) {
            // Sources that are local-only, fixed or on another server are left out entirely.
            if (!isSharedSource(src)) continue;
            ChannelEntry2 clean = src.copy();
            // Fields specific to this device are cleared on the copies returned by copy(), and
            // checkedAt is reset to 0.
            clean.extra = "";
            clean.note = "";
            clean.checkedAt = 0;
            out.add(clean);
        }
        // The returned list cannot be changed; the entries in it can.
        return Collections.unmodifiableList(out);
    }

    // Mapa de category_id para category_name; categoria sem nome fica com nome vazio.
    public static HashMap<String, String> parseCategoryMap(java.io.InputStreamReader categoryReader) throws java.io.IOException {
        // Category objects are read one at a time; ids and names are taken as text.
        HashMap<String, String> categoryMap = new HashMap<>();
        final JsonReader categoryJsonReader = new JsonReader(categoryReader);
        categoryJsonReader.beginArray();

        while (categoryJsonReader.hasNext()) {
            categoryJsonReader.beginObject();

            String categoryId = null;
            String categoryName = null;

            while (categoryJsonReader.hasNext()) {
                String key = categoryJsonReader.nextName();
                final boolean isCurrentString = categoryJsonReader.isPrimitiveValue();
                // Nested values are skipped whole so the reader stays aligned on the next key.
                if (!isCurrentString) { categoryJsonReader.skipValue(); continue; }
                String value = categoryJsonReader.nextValueString();
                if (key.equals("category_id")) {
                    categoryId = value;
                } else if (key.equals("category_name")) {
                    categoryName = value;
                }
            }

            categoryJsonReader.endObject();
            // Objects without a category_id are dropped; a missing name becomes empty text, so the
            // id still maps.
            if (categoryId == null) {
                continue;
            } else if (categoryName == null) {
                categoryName = "";
            }

            // A repeated category id keeps the name from its last occurrence.
            categoryMap.put(categoryId, categoryName);
        }

        categoryJsonReader.endArray();
        return categoryMap;
    }

    public static boolean hasDemoPlayer(File directory) {
        // A null directory gives false without touching the file system.
        return directory != null && new File(directory, "player_so_demo").exists();
    }

    public static TextView createRatingBadge(Context context, String contentRating) {
        int[] ratingDisplayParams = ColorPalettes.getRatingColors(contentRating);
        // Ratings without a color set give no badge, so callers must handle null.
        if (ratingDisplayParams == null) return null;
        final String displayRating = contentRating.equals("") ? "Livre" : contentRating;
        TextView ratingDisplay = createBadgeView(context, displayRating, 0);
        ratingDisplay.setTextColor(ratingDisplayParams[1]);
        ratingDisplay.setTypeface(Typeface.DEFAULT_BOLD);
        // The cast relies on createBadgeView having set a GradientDrawable background.
        GradientDrawable background = (GradientDrawable) ratingDisplay.getBackground();
        background.setColor(ratingDisplayParams[0]);

        // One dp rounded to pixels, used as the border width; the corner radius of 5 dp replaces
        // the 10 dp set by createBadgeView.
        int borderStrokeWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
        background.setCornerRadius(5 * borderStrokeWidth);

        int borderColor = ratingDisplayParams[2];
        // A border color of 0 means no border.
        if (borderColor != 0) background.setStroke(borderStrokeWidth, borderColor);

        String description;
        // The content description gives screen readers the full wording instead of the short badge
        // text.
        if ("?".equals(contentRating)) {
            description = "Classificação não informada";
        } else if ("".equals(contentRating)) {
            description = "Classificação livre";
        } else {
            description = Strings.concatThree("Classificação ", contentRating, " anos");
        }

        ratingDisplay.setContentDescription(description);
        return ratingDisplay;
    }

    public static String buildSubtitle(PlaylistSourcePair slot) {
        DownloadProgress progress = slot.dataSource;
        String remaining = MediaUtils2.formatRemaining(progress.downloaded, progress.total);
        if (slot.mediaSource.type == MediaType2.SERIE) {
            // A finished series always shows the fixed next-episode text, whatever is left.
            if (progress.finished()) return "Série  ·  próximo episódio";
            // An unfinished series shows its episode title, or the word Série when the title is
            // empty.
            String title = progress.title.isEmpty() ? "Série" : progress.title;
            return remaining.isEmpty() ? title : Strings.concatThree(title, "", remaining);
        }
        // Movies show the remaining amount only when formatRemaining returns text.
        return remaining.isEmpty() ? "Filme" : "Filme  ·  " + remaining;
    }

    // Anexa a etiqueta de classificação (se houver) ao texto.
    public static void appendRatingBadge(SpannableStringBuilder builder, String contentRating, float textSizePx) {
        int[] ratingBadgeParams = ColorPalettes.getRatingColors(contentRating);
        // Ratings without colors add nothing to the builder.
        if (ratingBadgeParams == null) return;
        final String badgeText = contentRating.equals("") ? "Livre" : contentRating;
        // The rating badge is always bold and uses the rating's background, text and border
        // colors.
        appendBadge(builder, badgeText, ratingBadgeParams[0], ratingBadgeParams[1], ratingBadgeParams[2], true, textSizePx);
    }

    // Decodifica, apara e corta o texto em maxLength caracteres.
    public static String truncateName(int maxLength, String name) {
        // Entities are decoded before trimming and cutting, so the limit counts decoded
        // characters: a 250-character decoded name keeps its first 200.
        String decoded = TitleParser.decodeEntities(name).trim();
        if (decoded.length() > maxLength) {
            return decoded.substring(0, maxLength);
        }
        return decoded;
    }

    // Cópia da fonte com o endereço da posição dada (0 é o principal). Posição que não existe volta para o principal.
    public static ChannelEntry2 selectUrl(ChannelEntry2 tvSource, int position) {
        // A fixed source always uses position 0; otherwise positions outside 1 to the last
        // alternative fall back to 0, so position 2 with two urls gives 0.
        if (position < 1 || position >= (tvSource.isFixed() ? 1 : collectUrls(tvSource).size()))
            position = 0;
        // Position 0 returns the given object itself, not a copy.
        if (position == 0) return tvSource;
        // The url list is built again here; only server is changed on the copy.
        String chosen = collectUrls(tvSource).get(position);
        ChannelEntry2 active = tvSource.copy();
        active.server = chosen; // só o endereço muda
        return active;
    }

    // Decodifica, apara e corta o texto em maxLength caracteres.
    public static String truncateText(int maxLength, String text) {
        // Same steps as truncateName: decode entities, trim, then keep at most maxLength
        // characters.
        String decoded = TitleParser.decodeEntities(text).trim();
        if (decoded.length() > maxLength) {
            return decoded.substring(0, maxLength);
        }
        return decoded;
    }

    // Etiqueta arredondada: style 0 usa as cores da qualidade do texto; 1 e 2 usam cores fixas e negrito.
    public static TextView createBadgeView(Context context, CharSequence text, int style) {
        TextView badge = new TextView(context);
        badge.setTextSize(13);
        // Only style 0 looks up colors by the badge text; styles 1 and 2 use fixed colors.
        int[] palette = style == 0 ? ColorPalettes.getQualityColors(text.toString()) : null;
        badge.setTextColor(style == 1 ? 0xFFF5C46A : style == 2 ? 0xFF17120A : palette[1]);
        if (style > 0) {
            badge.setTypeface(Typeface.DEFAULT_BOLD);
        }
        badge.setText(text);
        badge.setSingleLine(true);
        // One dp rounded to pixels is the unit for padding, radius, border and margin below.
        int density = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
        badge.setPadding(9 * density, 2 * density, 9 * density, 3 * density);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(10 * density);
        shape.setColor(style == 1 ? 0xFF3A2D12 : style == 2 ? 0xFFE8A93A : palette[0]);
        // A palette border color of 0 means none; styles 1 and 2 always get their own fixed
        // border.
        if (palette != null && palette[2] != 0) shape.setStroke(density, palette[2]);
        else if (style == 1) shape.setStroke(density, 0xB3E8A93A);
        else if (style == 2) shape.setStroke(density, 0xFFF5C46A);
        badge.setBackground(shape);
        // -2 is WRAP_CONTENT for both width and height, with a right margin of 6 dp between
        // badges.
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(-2, -2);
        margin.rightMargin = 6 * density;
        badge.setLayoutParams(margin);
        return badge;
    }

    public static void logInfo(String message) {
        Log.i("VistaplayFilmes", message);
    }

    public static String truncateDescription(String desc) {
        // Unlike truncateText, this keeps the text as is, with no entity decoding or trimming, and
        // only cuts it at 2000 characters.
        if (desc == null) return "";
        return desc.length() > 2000 ? desc.substring(0, 2000) : desc;
    }

    // Complemento com preposição para o nome da fase.
    public static String describeStage(String stage) {
        // Stage names must match exactly, including case and accents; any other stage goes to the
        // default branch.
        return switch (stage) {
            case "Playoffs da Sul-Americana" -> "dos playoffs da Sul-Americana";
            case "Repescagem do rebaixamento" -> "da repescagem do rebaixamento";
            case "Rebaixamento" -> "de rebaixamento";
            case "Repescagem do acesso" -> "da repescagem do acesso";
            case "Playoffs (cabeça de chave)", "Playoffs" -> "dos playoffs";
            case "Quartas de final" -> "das quartas de final";
            case "Oitavas de final" -> "das oitavas de final";
            case "Eliminado" -> "de eliminação";
            case "Acesso" -> "de acesso";
            default -> "".concat(stage);
        };
    }

    // true para as fases listadas em relegationStages.
    public static boolean isRelegationStage(String extra) {
        // The match is exact and case-sensitive; a null stage gives false.
        for (String flag : relegationStages) if (flag.equals(extra)) return true;
        return false;
    }

    // Converte a classificação de um país para a faixa usada no app ("", "10", "12", "14", "16", "18").
    public static String normalizeRating(String contentRegion, String rawContentRating) {
        String region = contentRegion == null ? "" : contentRegion.trim().toUpperCase(Locale.ROOT);
        // Spaces are removed after upper-casing, so pg 13 becomes PG13, which no longer matches
        // PG-13.
        String code = rawContentRating == null ? "" : rawContentRating.trim().toUpperCase(Locale.ROOT).replace(" ", "");
        if (code.isEmpty()) return "";
        if (region.equals("")) return MediaUtils2.normalizeRating(code);
        // Unmatched Australian codes have no default, so they fall through to the number scan:
        // MA15+ gives 15, then 16.
        if (region.equals("AU")) {
            switch (code) {
                case "G":
                    return "";
                case "PG":
                    return "10";
                case "M":
                    return "14";
            }
        }
        // Every British code is settled here; an unknown one gives empty text instead of being
        // scanned for numbers.
        if (region.equals("GB")) {
            switch (code) {
                case "U":
                case "UC":
                    return "";
                case "PG":
                    return "10";
                case "12":
                case "12A":
                    return "12";
                case "15":
                    return "16";
                case "18":
                case "R18":
                    return "18";
                default:
                    return "";
            }
        }
        if (region.equals("US")) {
            // Unmatched TV- codes fall through to the film switch, where they hit the default and
            // give empty text.
            if (code.startsWith("TV-")) {
                switch (code) {
                    case "TV-G":
                    case "TV-Y":
                        return "";
                    case "TV-PG":
                    case "TV-Y7":
                    case "TV-Y7-FV":
                        return "10";
                    case "TV-14":
                        return "14";
                    case "TV-MA":
                        return "18";
                }
            }
            switch (code) {
                case "G":
                    return "";
                case "PG":
                    return "10";
                case "PG-13":
                    return "12";
                case "R":
                    return "16";
                case "NC-17":
                    return "18";
                default:
                    return "";
            }
        }
        if (region.equals("KR") && code.equals("ALL")) return "";
        if ((region.equals("FR") && (code.equals("") || code.equals("")))
                || (region.equals("ES") && (code.equals("") || code.equals("APTA") || code.equals("")))
                || (region.equals("IT") && code.equals(""))) return "";
        // o maior número que houver no código
        int max = -1;
        // Each run of digits is read as a number and the largest one is kept.
        int i = 0;
        int n = code.length();
        while (i < n) {
            if (!Character.isDigit(code.charAt(i))) {
                i++;
                continue;
            }
            int value = 0;
            // Digits stop being added once value reaches 100, so the rest of a long run starts a
            // new number and the value stays small.
            for (; i < n && Character.isDigit(code.charAt(i)) && value < 100; i++)
                value = value * 10 + (code.charAt(i) - '0');
            max = Math.max(max, value);
        }
        // A code with no digits gives empty text.
        if (max < 0) return "";
        // Under 6 gives empty text, 6 to 10 gives 10, then 12, 14 and 16 by upper bound, 17 to 21
        // gives 18, and above 21 gives empty text; for example 15 gives 16 and 18 gives 18.
        return max < 6 ? "" : max <= 10 ? "10" : max <= 12 ? "12" : max <= 14 ? "14" : max <= 16 ? "16" : max <= 21 ? "18" : "";
    }

    // Hosts of a panel server's addresses, normalized, without repeats.
    public static java.util.List<String> hostsOf(ServerEntry entry) {
        // Order of first appearance is kept; empty hosts are dropped and contains keeps the list
        // free of repeats.
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        for (String address : entry.addresses) {
            String host = HostNames.normalize(address);
            if (!host.isEmpty() && !out.contains(host)) out.add(host);
        }
        return out;
    }

    // Fonte compartilhada: não é só local, não é fixa e aponta para o servidor do app.
    public static boolean isSharedSource(ChannelEntry2 entry) {
        // A null entry is never shared, and the server must equal one fixed address exactly, with
        // no normalization.
        return entry != null && !entry.isLocalOnly() && !entry.isFixed() && "https://api.vistaplay.example".equals(entry.server);
    }

    // Entre 1 e 12 colunas, escolhe a que deixa a largura de cada uma mais perto de 2/3 de
    // idealWidth, pesando mais as colunas largas demais. Devolve {colunas, largura, idealWidth}.
    public static int[] computeLayout(int screenWidth, int idealWidth, int gap) {
        // A width or ideal width of 0 or below gives all zeros.
        if (screenWidth <= 0 || idealWidth <= 0) return new int[]{0, 0, 0};
        int best = 1;
        float bestScore = Float.MAX_VALUE;
        for (int columns = 1; columns <= 12; columns++) {
            // With screen 1000, ideal 300 and gap 10, five columns give cells of 192.
            int cellWidth = (screenWidth - (columns - 1) * gap) / columns;
            // Once the gaps leave no room, larger column counts are not tried.
            if (cellWidth <= 0) break;
            float ratio = (float) cellWidth / idealWidth;
            final float alvo = 2f / 3f;
            // Under the 2/3 target the score is the shortfall; over it the excess is scaled by
            // 1.5. For the example, 5 columns score 0.04, 4 columns 0.26 and 6 columns 0.21, so 5
            // wins with {5, 192, 300}.
            float score = ratio < alvo ? 1f - ratio / alvo : (1f - alvo / ratio) * 1.5f;
            // A new count must beat the best by more than 1e-4, so near ties keep the smaller
            // column count.
            if (score < bestScore - 1e-4f) {
                best = columns;
                bestScore = score;
            }
        }
        int cellWidth = (screenWidth - (best - 1) * gap) / best;
        return new int[]{best, cellWidth, idealWidth};
    }

    // Endereço principal da fonte seguido dos alternativos, sem repetir nenhum.
    public static java.util.ArrayList<String> collectUrls(ChannelEntry2 tvSource) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        // The main address always comes first, even if a backup repeats it; repeated backups are
        // dropped.
        out.add(tvSource.server);
        for (String secondary : tvSource.backupUrlList()) if (!out.contains(secondary)) out.add(secondary);
        return out;
    }

    // true quando alguma causa indica chave perdida ou invalidada (BadPadding, UnrecoverableKey ou
    // KeyPermanentlyInvalidated, comparada pelo nome da classe).
    public static boolean isKeyInvalid(Exception e) {
        // The walk follows the cause chain and stops when a throwable names itself as its cause.
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof BadPaddingException
                    || t instanceof java.security.UnrecoverableKeyException
                    || "android.security.keystore.KeyPermanentlyInvalidatedException".equals(t.getClass().getName()))
                return true;
        }
        return false;
    }

    public static String pickBestRating(HashMap<String, String> map) {
        // An empty map gives empty text.
        if (map.isEmpty()) return "";
        String first = normalizeRating("", map.get(""));
        if (!first.isEmpty()) return first;
        String second = normalizeRating("", map.get(""));
        if (!second.isEmpty()) return second;
        String best = "";
        for (java.util.Map.Entry<String, String> entry : map.entrySet()) {
            // Each entry is normalized with its key as the region.
            String norm = normalizeRating(entry.getKey(), entry.getValue());
            if (norm.isEmpty()) continue;
            if (!best.isEmpty()) {
                int sNow = norm.equals("") ? 0 : MediaUtils2.parseIntSafe(norm);
                int sBest = best.equals("") ? 0 : MediaUtils2.parseIntSafe(best);
                // Only a higher age band replaces the current best; equal ones keep the first
                // found in the map's iteration order.
                if (sNow <= sBest) continue; // fica a classificação mais alta
            }
            best = norm;
        }
        return best;
    }

    // Entrelinha extra de 8dp.
    public static void applyLineSpacing(TextView view) {
        // 8 dp times the screen density gives the extra pixels between lines; the 1.0 multiplier
        // leaves normal line height.
        view.setLineSpacing(8 * view.getResources().getDisplayMetrics().density, 1.0f);
    }

    // Grava a cópia compactada dos canais num temporário e troca pelo arquivo definitivo.
    // Devolve quantos canais foram gravados.
    public static int saveChannelCopy(java.io.File file, PersistableCallback writingTask) throws java.io.IOException {
        // The temporary file sits next to the target with .tmp added, so the final step is a
        // rename within one directory.
        java.io.File temp = new java.io.File(file.getPath() + ".tmp");
        // A one-element array so the writer can count entries; its value is returned at the end.
        int[] count = {0};
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(
                new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(temp), 32 * 1024), 32 * 1024))) {
            // writeBytes writes one byte per char, the same bytes readChannelCopy reads back as
            // ISO-8859-1.
            out.writeBytes("TTAV");
            out.writeByte(2);
            // The writer stores its first IOException in this slot instead of throwing; it is
            // thrown here, before the end marker, so a failed copy never looks complete.
            java.io.IOException[] problem = {null};
            writingTask.write(new RecordWriter(problem, count, out));
            if (problem[0] != null) throw problem[0];
            // Byte 255 closes the entry list; readChannelCopy requires it and nothing after it.
            out.writeByte(255);
        } catch (java.io.IOException | RuntimeException e) {
            // The stream is closed before the catch runs, then the partial temporary file is
            // deleted, or marked for deletion on exit if that fails, and the error goes on to the
            // caller.
            if (!temp.delete()) temp.deleteOnExit();
            throw e;
        }
        // Only a finished temporary file replaces the target; if the rename fails the old file is
        // left as it was and the temporary one is removed.
        if (!temp.renameTo(file)) {
            if (!temp.delete()) temp.deleteOnExit();
            throw new java.io.IOException("não troquei a cópia dos canais");
        }
        return count[0];
    }

    // Grava os canais guardados (versão 7) num temporário e troca pelo arquivo definitivo.
    public static void saveChannelList(java.io.File destination, String sourceUrl,
                         java.util.ArrayList<CategoryFilter> items) throws java.io.IOException {
        // Unlike saveChannelCopy, this file is not compressed and uses a 64 KB buffer.
        java.io.File tmp = new java.io.File(destination.getPath() + ".tmp");
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(
                new java.io.FileOutputStream(tmp), 64 * 1024))) {
            // The version number comes first so a reader can reject other layouts before reading
            // further.
            out.writeInt(7); // versão do formato
            out.writeUTF(sourceUrl);
            out.writeInt(items.size());
            for (CategoryFilter nameEntry : items) {
                // writeUTF throws on null, so these group fields must be non-null; each text must
                // also encode to at most 65535 bytes.
                out.writeUTF(nameEntry.id); out.writeUTF(nameEntry.name); out.writeUTF(nameEntry.source); out.writeUTF(nameEntry.excludedTerm);
                out.writeUTF(nameEntry.kind);
                out.writeBoolean(nameEntry.enabled); out.writeInt(nameEntry.order);
                out.writeInt(nameEntry.aliases.size());
                for (String contentHit : nameEntry.aliases) out.writeUTF(contentHit);
                out.writeInt(nameEntry.entries.size());
                for (FilterEntry entry : nameEntry.entries) {
                    out.writeUTF(entry.id);
                    out.writeUTF(entry.name);
                    out.writeUTF(entry.url);
                    // Optional entry fields that may be null are written as empty text, so a
                    // reader cannot tell null from empty.
                    out.writeUTF(entry.logo == null ? "" : entry.logo);
                    out.writeUTF(entry.groupTitle == null ? "" : entry.groupTitle);
                    out.writeUTF(entry.tvgId);
                    out.writeBoolean(entry.favorite);
                    out.writeBoolean(entry.hidden);
                    out.writeInt(entry.position);
                    out.writeUTF(entry.catchupSource == null ? "" : entry.catchupSource);
                    out.writeUTF(entry.note == null ? "" : entry.note);
                }
            }
        }
        // Rename is the last step, so the old file stays whole if writing fails partway; on a
        // failed write the temporary file remains until the next save.
        if (!tmp.renameTo(destination)) {
            if (!tmp.delete()) tmp.deleteOnExit();
            throw new java.io.IOException("não troquei os canais guardados");
        }
    }
}
