/*
 * Gathers static helpers for a media app that loads provider playlists, series and EPG data. JSON
 * readers fill ContentSummary and TimeSpan objects, with parseSeriesDetails and parseMovieInfo
 * calling parseMovieFields and parseEpisode. Two binary formats are written and read in pairs that
 * must stay in step: writeListFile with readListFile, and writeCatalog with readCatalog. Saved
 * lists and other secrets are AES-GCM blobs whose key comes from getMasterKey, and the class-wide
 * lock serialises the secret methods that also set the shared volatile secretUnavailable flag.
 * Card links built by buildLiveChannel are parsed by parseCardUrl and rendered and cached by
 * getChannelCardFile, while the remaining methods are small geometry, formatting and UI drawable
 * helpers.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public abstract class MediaUtils2 {
    public static final String[] excludedApps = {
        "com.google.android.googlequicksearchbox"
    };

    public static final String[] blockedPrefixes = {
        "app.nortavo.",
        "io.freemytv"
    };

    /**
     * Written only by readSavedLists. It becomes true after three failed read attempts, and false
     * after a success, a missing file or an unreadable file moved aside. Being volatile lets other
     * threads read the latest outcome without taking the class lock.
     */
    public static volatile boolean secretUnavailable;

    /**
     * Returns 2 when the two aspect ratios differ by at most 25% and 0 otherwise. Any non-positive
     * size, or a target taller than it is wide, also gives 0.
     */
    public static int aspectRatioMatch(int width, int height, int targetWidth, int targetHeight) {
        if (width <= 0 || height <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            return 0;
        } else if (targetHeight > targetWidth) {
            return 0;
        } else if ((Math.max((double) width / height, (double) targetWidth / targetHeight) / Math.min((double) width / height, (double) targetWidth / targetHeight)) - 1.0d <= 0.250000001d) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * A non-object top level yields an empty summary with only the stats version set. The "info"
     * object fills the series fields. "episodes" may be an object keyed by season number or an
     * array whose position gives the season. After parsing, each season is sorted and episode
     * titles are cleaned using the series prefixes that parseEpisode left in item.name.
     */
    public static ContentSummary parseSeriesDetails(InputStreamReader reader) throws IOException {
        ContentSummary details = new ContentSummary();
        details.stats.version = 3;
        JsonReader json = new JsonReader(reader);
        if (!json.isBeginObject()) {
            json.skipValue();
            return details;
        }
        json.beginObject();
        while (true) {
            boolean more = json.hasNext();
            // Declared inside the loop, so array-style numbering restarts at 1 for every
            // "episodes" key met in the object.
            int season = 1;
            if (!more) {
                break;
            }
            String name = json.nextName();
            if (name.equals("info") && json.isBeginObject()) {
                parseMovieFields(json, details);
            } else if (name.equals("episodes")) {
                if (json.isBeginObject()) {
                    json.beginObject();
                    while (json.hasNext()) {
                        // A season key that is not a number parses to 0. parseEpisode then falls
                        // back to season 1 for episodes that carry no season of their own.
                        parseEpisode(json, details, parseIntSafe(json.nextName()));
                    }
                    json.endObject();
                } else if (json.isBeginArray()) {
                    json.beginArray();
                    while (json.hasNext()) {
                        parseEpisode(json, details, season);
                        season++;
                    }
                    json.endArray();
                } else {
                    json.skipValue();
                }
            } else {
                json.skipValue();
            }
        }
        json.endObject();
        // Each season list is sorted in place with SortComparator2 mode 7 before the prefix pass,
        // so later passes see the final order.
        TreeMap<Integer, List<EpisodeItem>> sections = details.sections;
        for (List<EpisodeItem> episodes : sections.values()) {
            Collections.sort(episodes, new SortComparator2(7));
        }
        // count how often each series-name prefix appears across all episodes
        HashMap<String, Integer> histoName = new HashMap<>();
        for (List<EpisodeItem> group : sections.values()) {
            for (EpisodeItem item : group) {
                if (!item.name.isEmpty()) {
                    String k = item.name.toLowerCase(Locale.ROOT);
                    Integer c = histoName.get(item.name.toLowerCase(Locale.ROOT));
                    histoName.put(k, c == null ? 1 : c + 1);
                }
            }
        }
        // An episode's parsed series prefix replaces its title only when all of these hold:
        // EpisodeMatcher.matchesEpisodeNumber accepts its number and title; the prefix occurs in exactly one
        // episode; the prefix has no parenthesised 19xx/20xx year and no bracket tag of up to 8
        // characters; and it normalises to empty or to something other than the series name.
        for (List<EpisodeItem> group : sections.values()) {
            for (EpisodeItem item : group) {
                // The histogram lookup cannot miss here, because the first pass stored every
                // non-empty name under the same lower-cased key.
                if (!item.name.isEmpty() && EpisodeMatcher.matchesEpisodeNumber(item.episode, item.title) && histoName.get(item.name.toLowerCase(Locale.ROOT)).intValue() == 1) {
                    String ger = item.name;
                    String series = details.title;
                    if (ger == null) {
                        ger = "";
                    }
                    if (!ger.matches(".*\\((19|20)\\d\\d\\).*")) {
                        if (!ger.matches(".*\\[[^\\]]{1,8}\\].*")) {
                            String g = TitleParser.normalizeTitle(ger);
                            if (series == null) {
                                series = "";
                            }
                            String m = TitleParser.normalizeTitle(series);
                            if (g.isEmpty() || !g.equals(m)) {
                                item.title = item.name;
                            }
                        }
                    }
                }
                // item.name is cleared for every episode, matched or not, so it only carries the
                // prefix during parsing and never leaves this method.
                item.name = "";
            }
        }
        return details;
    }

    /**
     * Reads only the "info" object and skips every other key, episodes included. If "info" appears
     * twice, the fields parseMovieFields fills only when empty keep their first values, while the
     * others take the later ones.
     */
    public static ContentSummary parseMovieInfo(InputStreamReader reader) throws IOException {
        ContentSummary meta = new ContentSummary();
        meta.stats.version = 3;
        JsonReader json = new JsonReader(reader);
        if (!json.isBeginObject()) {
            json.skipValue();
            return meta;
        }
        json.beginObject();
        while (json.hasNext()) {
            String name = json.nextName();
            if (!name.equals("info") || !json.isBeginObject()) {
                json.skipValue();
            } else {
                parseMovieFields(json, meta);
            }
        }
        json.endObject();
        return meta;
    }

    /**
     * Checks only the five header bytes: the tag and version 5. The format int and the gzip body
     * are not examined. A file shorter than five bytes makes readFully throw EOFException, which
     * is an IOException, so the result is false.
     */
    public static boolean isValidListFile(File file) {
        if (!file.isFile()) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                byte[] magic = new byte[4];
                in.readFully(magic);
                // ISO-8859-1 maps each byte to one char, so the four tag bytes compare exactly
                // without any charset surprises.
                boolean matchTag = "TTVL".equals(new String(magic, "ISO-8859-1"));
                boolean z = matchTag && in.readUnsignedByte() == 5;
                in.close();
                return z;
            } catch (Throwable th) {
                in.close();
                throw th;
            }
        } catch (IOException e) {
            return false;
        }
    }

    // Layout: "TTVL", version byte, format int, then a gzip stream of records ending with 255.
    public static int writeListFile(File file, IoConsumer writer) throws IOException {
        // All bytes go to a sibling .tmp file, which is renamed over the target only after
        // everything succeeded. A failed write therefore leaves the existing list file as it was.
        File tmp = new File(file.getPath() + ".tmp");
        // A one-element array, so RecordWriter can update the record count. The final value is
        // what the method returns.
        int[] count = {0};
        try {
            FileOutputStream fout = new FileOutputStream(tmp);
            try {
                DataOutputStream header = new DataOutputStream(fout);
                header.writeBytes("TTVL");
                header.writeByte(5);
                header.writeInt(9);
                // The header is flushed straight to the file before the gzip wrapper is created,
                // so the plain header bytes precede the compressed stream that readListFile opens
                // after reading them.
                header.flush();
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(fout, 65536), 65536));
                try {
                    // An IOException that the RecordWriter stores in this slot is rethrown once
                    // the callback returns. This happens before the end marker is written, so the
                    // temporary file is discarded.
                    IOException[] boom = {null};
                    writer.accept(new RecordWriter(boom, count, out));
                    IOException err = boom[0];
                    if (err != null) {
                        throw err;
                    }
                    // The end marker. readListFile stops on a type byte of 255 and then requires
                    // the stream to be exhausted.
                    out.writeByte(255);
                } catch (Throwable th) {
                    try {
                        out.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                out.close();
            } catch (Throwable th3) {
                try {
                    fout.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
            fout.close();
        } catch (IOException | RuntimeException err2) {
            if (!tmp.delete()) {
                tmp.deleteOnExit();
            }
            throw err2;
        }
        // When the rename fails, the temporary copy is removed and an IOException is thrown. The
        // count is returned only after the new file is in place.
        if (!tmp.renameTo(file)) {
            if (!tmp.delete()) {
                tmp.deleteOnExit();
            }
            throw new IOException("não troquei a cópia da lista");
        }
        return count[0];
    }

    /**
     * Matches by substring on the message, so it works on any text that embeds one of the three
     * java.net exception class names, such as a Throwable's toString. A null message gives false.
     */
    public static boolean isNetworkError(String message) {
        if (message == null) {
            return false;
        }
        if (message.contains("ConnectException")) {
            return true;
        } else if (message.contains("UnknownHostException")) {
            return true;
        } else {
            return message.contains("NoRouteToHostException");
        }
    }

    /**
     * Field order here must match readCatalog exactly: tag, version byte 32, source name, count
     * and names of the categories (read back as source names, at most 64), then the channels. Null
     * poster, backdrop, variant URL and label are written as empty strings, because writeUTF
     * rejects null.
     */
    public static void writeCatalog(String sourceName, List<String> categoryNames, List<FilterState> list, DataOutputStream out) throws IOException {
        out.writeBytes("TTVC");
        out.writeByte(32);
        out.writeUTF(sourceName);
        out.writeInt(categoryNames.size());
        for (String cat : categoryNames) {
            out.writeUTF(cat);
        }
        out.writeInt(list.size());
        for (FilterState chan : list) {
            // The enum ordinal is stored, so reordering MediaType2 constants changes how existing
            // catalogs are read back.
            out.writeByte(chan.type.ordinal());
            // The title key (CatalogBuilder's genre), which progress and favourites are kept under.
            out.writeUTF(chan.genre);
            out.writeUTF(chan.name);
            String str = chan.sortKey;
            if (str == null) {
                str = "";
            }
            out.writeUTF(str);
            String str2 = chan.backdropUrl;
            if (str2 == null) {
                str2 = "";
            }
            out.writeUTF(str2);
            out.writeShort(chan.count);
            out.writeLong(chan.timestamp);
            out.writeUTF(chan.query);
            out.writeBoolean(chan.adult);
            out.writeByte(chan.sortedKeys.size());
            for (String f : chan.sortedKeys) {
                out.writeUTF(f);
            }
            // The genre count and the loop are both capped at 255 because the count must fit in
            // one unsigned byte.
            out.writeByte(Math.min(255, chan.selectedIds.size()));
            int written = 0;
            for (String tag : chan.selectedIds) {
                if (written >= 255) {
                    break;
                }
                out.writeUTF(tag);
                written++;
            }
            out.writeUTF(chan.language);
            out.writeUTF(chan.country);
            // The variant count is written as a short and read back as an unsigned short, so up to
            // 65535 variants round-trip.
            out.writeShort(chan.items.size());
            ArrayList<Candidate> variants = chan.items;
            for (int idx = 0; idx < variants.size(); idx++) {
                Candidate c = variants.get(idx);
                // readCatalog treats this as a 1-based index into the name list written above.
                // Values 1..n resolve to a source name, and any other value leaves it unset.
                out.writeByte(c.sourceIndex);
                out.writeUTF(c.title);
                String str3 = c.url;
                if (str3 == null) {
                    str3 = "";
                }
                out.writeUTF(str3);
                String str4 = c.label;
                if (str4 == null) {
                    str4 = "";
                }
                out.writeUTF(str4);
                out.writeBoolean(c.preferred);
            }
        }
        out.flush();
    }

    /**
     * Mode 2 stretches to the box. Otherwise the source and box shapes are compared, mode 0 fits
     * inside the box, and mode 1 covers it. Example: 1920x1080 into 400x400 with mode 0 gives
     * {400, 225}, and with mode 1 gives {711, 400}. Any non-positive size gives {0, 0}.
     */
    public static int[] fitSize(int srcW, int srcH, int bW, int bH, int fit) {
        if (srcW <= 0 || srcH <= 0 || bW <= 0 || bH <= 0) {
            return new int[]{0, 0};
        }
        if (fit == 2) {
            return new int[]{bW, bH};
        } else {
            // Cross-multiplying in long compares the aspect ratios without division and without
            // int overflow on large dimensions.
            boolean wide = ((long) srcW * bH) > ((long) srcH * bW);
            if (fit == 1) {
                wide = !wide;
            }
            if (wide) {
                return new int[]{bW, (int) Math.round((((double) bW) * ((double) srcH)) / ((double) srcW))};
            } else {
                return new int[]{(int) Math.round((((double) bH) * ((double) srcW)) / ((double) srcH)), bH};
            }
        }
    }

    /**
     * Encrypts the UTF-8 text with the master key, writes it to name.tmp and renames it over the
     * final file. Security exceptions come out as an IOException with the cause attached. The
     * class lock keeps this write from interleaving with readSecretFile, deleteSecret and the list
     * readers.
     */
    public static synchronized void saveSecret(Context context, String name, String content) throws IOException {
        try {
            byte[] data = encryptAesGcm(getMasterKey(context), content.getBytes(StandardCharsets.UTF_8));
            File tmp = new File(context.getFilesDir(), name + ".tmp");
            File dst = new File(context.getFilesDir(), name);
            FileOutputStream fos = new FileOutputStream(tmp);
            try {
                fos.write(data);
                // The data is forced to disk before the rename, so the renamed file cannot point
                // at content that was never stored.
                fos.getFD().sync();
            } catch (Throwable th) {
                try {
                    fos.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            fos.close();
            if (!tmp.renameTo(dst)) {
                throw new IOException("não troquei o arquivo do segredo");
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("cofre indisponível", e);
        }
    }

    /**
     * Compares against the '0'..'9' range, so only ASCII digits count. Digits from other scripts,
     * which Character.isDigit would accept, are rejected.
     */
    public static boolean isFourDigits(String input) {
        if (input == null || input.length() != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (input.charAt(i) < '0' || input.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Any group other than "4K" is returned unchanged, null included. For the "4K" group, the
     * cleaned channel name becomes the group unless it cleans to "4K" or "Adultos", in which case
     * "Outros" is used.
     */
    public static String channelGroup(CategoryFilter c) {
        if (!"4K".equals(c.category)) {
            return c.category;
        }
        String marcas = ChannelNames.categoryOf(c.name);
        return !marcas.equals("4K") && !marcas.equals("Adultos") ? marcas : "Outros";
    }

    /**
     * The stroke is at least 1 px after rounding. The fill and stroke colours are packed ARGB
     * ints.
     */
    public static GradientDrawable makeCardBackground(float radius, float strokePx) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(-653389805);
        bg.setCornerRadius(radius);
        bg.setStroke(Math.max(1, Math.round(strokePx)), 1040187391);
        return bg;
    }

    /**
     * Formatter prints a negative Byte with %x as its unsigned value, so each byte becomes exactly
     * two lowercase hex digits. Example: -1 gives "ff" and 10 gives "0a".
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int len = data.length;
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02x", data[i]));
        }
        return sb.toString();
    }

    /**
     * The suffix is appended before hashing, so these keys differ from
     * ContentListHelper.sha1Prefix of the bare value. getChannelCardFile names cached files with
     * this key and cleanChannelCards matches against it, so changing the suffix orphans every
     * cached card.
     */
    public static String hashKey(String value) {
        return ContentListHelper.sha1Prefix(value + "#2");
    }

    /**
     * Example: 1000 becomes round(670.0) = 670, while 640 and anything smaller, or any value when
     * disabled, comes back unchanged.
     */
    public static int scaleIfLarge(int value, boolean enabled) {
        return (!enabled || value <= 640) ? value : Math.round((float) (value * 0.67f));
    }

    /**
     * Two merge rules apply. Duration, dates, description, actors, TMDB id, poster, age rating,
     * trailer and backdrop fill a field only while it is empty or zero. Rating, cast, plot, genre,
     * director, duration_secs and country overwrite the field. As a result "cast" beats "actors",
     * "plot" beats "description" and duration_secs beats duration, whatever their order.
     * movie.name is always replaced, with "" when no name key is present.
     */
    public static void parseMovieFields(JsonReader reader, ContentSummary movie) throws IOException {
        reader.beginObject();
        String originalTitle = "";
        String name = "";
        while (reader.hasNext()) {
            String key = reader.nextName();
            // Accepts a single string or an array. From an array, the first item that is non-empty
            // after cleanText is taken. The value is stored only if no backdrop was set earlier.
            if (key.equals("backdrop_path")) {
                String first = "";
                if (reader.isPrimitiveValue()) {
                    first = cleanText(reader.nextValueString());
                } else if (!reader.isBeginArray()) {
                    reader.skipValue();
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        if (reader.isPrimitiveValue()) {
                            String item = cleanText(reader.nextValueString());
                            if (first.isEmpty()) {
                                first = item;
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endArray();
                }
                if (movie.backdropUrl.isEmpty()) {
                    movie.backdropUrl = first;
                }
            } else if (!reader.isPrimitiveValue()) {
                reader.skipValue();
            } else {
                String value = cleanText(reader.nextValueString());
                switch (key) {
                    case "duration":
                        if (movie.runtimeMinutes == 0) {
                            movie.runtimeMinutes = parseDuration(value);
                        }
                        break;
                    case "release_date":
                    case "releaseDate":
                    case "releasedate":
                        if (movie.releaseDate.isEmpty()) {
                            movie.releaseDate = value;
                        }
                        break;
                    case "description":
                        if (movie.overview.isEmpty()) {
                            movie.overview = value;
                        }
                        break;
                    case "actors":
                        if (movie.cast.isEmpty()) {
                            movie.cast = value;
                        }
                        break;
                    case "tmdb_id":
                    case "tmdb": {
                        MediaInfo2 mediaInfo2 = movie.stats;
                        if (mediaInfo2.tmdbId == 0) {
                            // A negative id is stored as 0, which still counts as unset, so a
                            // later tmdb key can fill it.
                            mediaInfo2.tmdbId = mediaInfo2.recordId = Math.max(0, parseIntSafe(value));
                        }
                        break;
                    }
                    case "o_name":
                        originalTitle = value;
                        break;
                    case "rating":
                        movie.rating = value;
                        break;
                    case "movie_image":
                    case "cover":
                    case "cover_big":
                        if (movie.posterUrl.isEmpty()) {
                            movie.posterUrl = value;
                        }
                        break;
                    case "age":
                    case "mpaa_rating":
                        if (movie.stats.classification.isEmpty()) {
                            movie.stats.classification = normalizeRating(value);
                        }
                        break;
                    case "cast":
                        movie.cast = value;
                        break;
                    case "name":
                        name = value;
                        break;
                    case "plot":
                        movie.overview = value;
                        break;
                    case "genre":
                        movie.genre = value;
                        break;
                    // Seconds are rounded to whole minutes. Example: 5430 gives 90.5 and rounds to
                    // 91. A zero or unreadable value leaves the runtime untouched.
                    case "duration_secs": {
                        int secs = parseIntSafe(value);
                        if (secs > 0) {
                            movie.runtimeMinutes = Math.round(((float) secs) / 60.0f);
                        }
                        break;
                    }
                    case "director":
                        movie.director = value;
                        break;
                    case "episode_run_time":
                        if (movie.runtimeMinutes == 0) {
                            movie.runtimeMinutes = parseIntSafe(value);
                        }
                        break;
                    // Each comma-separated part is mapped through MediaInfo2.countryName. Empty
                    // results and duplicates are dropped, and the rest are joined with ", ". A
                    // blank value clears the countries.
                    case "country": {
                        MediaInfo2 mediaInfo2 = movie.stats;
                        String countries;
                        if (value != null && !value.trim().isEmpty()) {
                            ArrayList<String> list = new ArrayList<>();
                            for (String part : value.split(",")) {
                                String country = MediaInfo2.countryName(part.trim(), part);
                                if (!country.isEmpty() && !list.contains(country)) {
                                    list.add(country);
                                }
                            }
                            countries = PlaylistUtils2.join(", ", list);
                        } else {
                            countries = "";
                        }
                        mediaInfo2.country = countries;
                        break;
                    }
                    case "youtube_trailer":
                        if (movie.stats.trailerUrl.isEmpty()) {
                            movie.stats.trailerUrl = MediaInfo2.extractYoutubeId(value);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        reader.endObject();
        // The original title is kept only when it normalises to something different from the name,
        // so a copy that differs only in spelling or case is not stored.
        if (!originalTitle.isEmpty() && !TitleParser.normalizeTitle(originalTitle).equals(TitleParser.normalizeTitle(name))) {
            movie.stats.originalTitle = originalTitle;
        }
        movie.title = name;
    }

    /**
     * Everything from the first dot on is ignored, so "12.9" gives 12. Null, "", ".5", non-numbers
     * and values outside the int range all give 0. A leading '+' is accepted by Integer.parseInt.
     */
    public static int parseIntSafe(String s) {
        if (s == null) {
            return 0;
        }
        String t = s.trim();
        int dot = t.indexOf('.');
        String core = dot >= 0 ? t.substring(0, dot) : t;
        try {
            return Integer.parseInt(core);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The link carries the URL-encoded channel id, which parseChannelUrl decodes. The two image
     * URLs pair a card variant with the logo URL in the form parseCardUrl accepts, and their keys
     * are the same hashKey values getChannelCardFile uses for the cached JPEG names.
     */
    public static ParsedEntry buildLiveChannel(CategoryFilter c) {
        String cat;
        ParsedEntry e = new ParsedEntry();
        e.key = c.id;
        e.title = c.name;
        if (c.category == null) {
            cat = "";
        } else {
            cat = c.category.trim();
        }
        // The group is trimmed first. An empty group or "Outros" leaves the subtitle as the bare
        // live label, with no group appended.
        e.meta = (cat.isEmpty() || cat.equals("Outros")) ? "Ao vivo" : "Ao vivo · " + cat;
        try {
            e.link = "telatvfilmes://canal/" + URLEncoder.encode(c.id, "UTF-8");
            e.imageUrl = "nortavo-cartao://largo|" + c.excludedTerm;
            e.imageHash = hashKey(e.imageUrl);
            e.posterUrl = "nortavo-cartao://alto|" + c.excludedTerm;
            e.posterHash = hashKey(e.posterUrl);
            return e;
        } catch (UnsupportedEncodingException err) {
            // UTF-8 must be supported by every Java platform, so this wrap only satisfies the
            // checked exception.
            throw new IllegalStateException(err);
        }
    }

    /**
     * Parts are merged in order, season by season. Within a season, episodes match by
     * episodeNumber. An unmatched episode is appended, and a matched one only fills gaps, so
     * earlier parts win. Only seasons that end up non-empty remain.
     */
    public static ContentSummary mergeEpisodeLists(ArrayList<ContentSummary> parts) {
        ContentSummary merged = new ContentSummary();
        // episodes already copied into the merged result, so the originals are never modified
        Set<EpisodeItem> touched = Collections.newSetFromMap(new IdentityHashMap<>());
        Iterator<ContentSummary> it = parts.iterator();
        while (it.hasNext()) {
            ContentSummary part = it.next();
            for (Map.Entry<Integer, List<EpisodeItem>> e : ((TreeMap<Integer, List<EpisodeItem>>) part.sections).entrySet()) {
                List<EpisodeItem> episodes = (List<EpisodeItem>) merged.sections.get(e.getKey());
                if (episodes == null) {
                    episodes = new ArrayList<>();
                    merged.sections.put(e.getKey(), episodes);
                }
                Iterator<EpisodeItem> it2 = e.getValue().iterator();
                while (it2.hasNext()) {
                    EpisodeItem ep = it2.next();
                    Iterator<EpisodeItem> it3 = episodes.iterator();
                    EpisodeItem prev = null;
                    boolean found = false;
                    EpisodeItem found2 = null;
                    while (true) {
                        if (!it3.hasNext()) {
                            break;
                        }
                        prev = it3.next();
                        boolean sameOrder = prev.episode == ep.episode;
                        if (!sameOrder) {
                            found = false;
                        } else {
                            found2 = prev;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        episodes.add(ep);
                    } else {
                        // Before the first change, a matched episode is replaced in the merged
                        // list by a copy of its listed fields, so the caller's parts are never
                        // mutated. The identity set records copies, because equals could confuse
                        // distinct episodes.
                        if (!touched.contains(found2)) {
                            EpisodeItem fresh = new EpisodeItem();
                            fresh.id = found2.id;
                            fresh.title = found2.title;
                            fresh.containerExtension = found2.containerExtension;
                            fresh.description = found2.description;
                            fresh.imageUrl = found2.imageUrl;
                            fresh.season = found2.season;
                            fresh.episode = found2.episode;
                            fresh.durationMinutes = found2.durationMinutes;
                            episodes.set(episodes.indexOf(found2), fresh);
                            touched.add(fresh);
                            found2 = fresh;
                        }
                        // The title is replaced only when the kept title is one TitleMatcherHolder
                        // accepts for its number and the incoming one is not. Plot, image and
                        // duration are filled only when empty or zero.
                        if (EpisodeMatcher.matchesEpisodeNumber(found2.episode, found2.title) && !EpisodeMatcher.matchesEpisodeNumber(ep.episode, ep.title)) {
                            found2.title = ep.title;
                        }
                        if (found2.description.isEmpty()) {
                            found2.description = ep.description;
                        }
                        if (found2.imageUrl.isEmpty()) {
                            found2.imageUrl = ep.imageUrl;
                        }
                        if (found2.durationMinutes == 0) {
                            found2.durationMinutes = ep.durationMinutes;
                        }
                    }
                }
            }
        }
        // Sorting with mode 6 runs after all parts are merged, so the final order does not depend
        // on the order of the parts.
        Iterator<List<EpisodeItem>> it4 = merged.sections.values().iterator();
        while (it4.hasNext()) {
            Collections.sort(it4.next(), new SortComparator2(6));
        }
        // Removes seasons that stayed empty, which happens when a part carried an empty list for a
        // season no other part filled.
        Iterator<List<EpisodeItem>> it5 = merged.sections.values().iterator();
        while (it5.hasNext()) {
            if (it5.next().isEmpty()) {
                it5.remove();
            }
        }
        return merged;
    }

    /**
     * Both sides are trimmed, and null counts as empty. If either side is empty the other is
     * returned alone. Otherwise both go to Strings.joinWith with a middle-dot separator.
     */
    public static String joinNonEmpty(String a, String b) {
        String a2 = a == null ? "" : a.trim();
        String b2 = b == null ? "" : b.trim();
        return b2.isEmpty() ? a2 : a2.isEmpty() ? b2 : Strings.concatThree(a2, " · ", b2);
    }

    /**
     * Passes the width through only when it is positive and at most a quarter of the parent.
     * Example: 300 against 1200 gives 300, and 301 gives 0.
     */
    public static int limitToQuarter(int rowWidth, int parentWidth) {
        if (rowWidth <= 0 || parentWidth <= 0 || ((float) rowWidth) > ((float) parentWidth) * 0.25f) {
            return 0;
        }
        return rowWidth;
    }

    /**
     * The tag must match and the version must be 5. Format 9 uses the stored ViewState. Any other
     * format still reads the same fields, so the byte layout must not change, but rebuilds the
     * view state from name and group with TitleParser. The dedup map is owned by the caller and
     * can be shared across several files.
     */
    public static int readListFile(File file, TripleCallback reader, HashMap<String, String> dedup) throws IOException {
        FileInputStream fin = new FileInputStream(file);
        try {
            DataInputStream in = new DataInputStream(fin);
            byte[] magic = new byte[4];
            in.readFully(magic);
            if (!"TTVL".equals(new String(magic, "ISO-8859-1"))) {
                throw new IOException("não é uma cópia de lista");
            } else if (in.readUnsignedByte() != 5) {
                throw new IOException("cópia de outra versão");
            } else {
                // Only the format value 9 counts as the full layout; any other number takes the
                // re-parse path for every record.
                boolean fullIdentity = in.readInt() == 9;
                DataInputStream gin = new DataInputStream(new BufferedInputStream(new GZIPInputStream(fin, 65536), 65536));
                MediaType2[] types = MediaType2.values();
                int count = 0;
                while (true) {
                    // Each record begins with a MediaType2 index. 255 ends the list and must be
                    // followed by the end of the decompressed stream; trailing data is an error.
                    int typeIndex = gin.readUnsignedByte();
                    if (typeIndex == 255) {
                        try {
                            if (gin.read() == -1) {
                                fin.close();
                                return count;
                            }
                            throw new IOException("sobrou conteúdo depois do fim");
                        } catch (Throwable th) {
                            fin.close();
                            throw th;
                        }
                    } else if (typeIndex >= types.length || (count = count + 1) > 20000000) {
                        break;
                    } else {
                        AppConfig a = new AppConfig();
                        a.id = gin.readUTF();
                        a.name = gin.readUTF();
                        // Every string except id and name goes through internString, so repeated
                        // groups, logos and tags share one String instance up to the map's size
                        // limit.
                        a.group = internString(dedup, gin.readUTF());
                        a.logoUrl = internString(dedup, gin.readUTF());
                        a.url = internString(dedup, gin.readUTF());
                        a.epgId = internString(dedup, gin.readUTF());
                        a.extension = internString(dedup, gin.readUTF());
                        a.addedAt = gin.readLong();
                        ViewState v = new ViewState(0);
                        v.displayName = internString(dedup, gin.readUTF());
                        v.text = TitleParser.normalizeTitle(v.displayName);
                        v.primary = internString(dedup, gin.readUTF());
                        v.items = internString(dedup, gin.readUTF());
                        v.index = v.kind = gin.readShort();
                        // Bit 0 of the flags byte means dubbed and bit 1 means subtitled. The
                        // other bits are ignored.
                        int flags = gin.readUnsignedByte();
                        v.loaded = (flags & 1) != 0;
                        v.active = (flags & 2) != 0;
                        a.categoryId = internString(dedup, gin.readUTF());
                        a.seriesId = internString(dedup, gin.readUTF());
                        a.genre = internString(dedup, gin.readUTF());
                        // The record is handed over immediately rather than collected, so memory
                        // use stays flat for large lists. The returned count includes every record
                        // passed here.
                        reader.onResult(types[typeIndex], a, fullIdentity ? v : TitleParser.parseTitle(a.name, a.group));
                    }
                }
                throw new IOException("cópia estragada");
            }
        } catch (Throwable th2) {
            fin.close();
            throw th2;
        }
    }

    /**
     * The inverse of writeCatalog. The tag and version 32 are checked, then the source names,
     * channel count and type index are bounds-checked, and any violation raises an IOException. A
     * version mismatch reports the number that was found.
     */
    public static Catalog readCatalog(DataInputStream in) throws IOException {
        byte[] magic = new byte[4];
        in.readFully(magic);
        if (!"TTVC".equals(new String(magic, "ISO-8859-1"))) {
            throw new IOException("não é um catálogo do NortaVo");
        }
        int version = in.readUnsignedByte();
        if (version != 32) {
            throw new IOException(Strings.joinWithInt("catálogo de outra versão (", version, ")"));
        }
        Catalog c = new Catalog();
        c.name = "";
        c.sourceNames = new ArrayList<>();
        c.channels = new ArrayList<>();
        c.name = in.readUTF();
        int n = in.readInt();
        // The source-name count must be between 0 and 64, and the channel count checked below must
        // be between 0 and 2,000,000, which limits allocation on a damaged file.
        if (n < 0 || n > 64) {
            throw new IOException("catálogo estragado");
        }
        for (int i = 0; i < n; i++) {
            ((ArrayList) c.sourceNames).add(in.readUTF());
        }
        int m = in.readInt();
        if (m < 0 || m > 2000000) {
            throw new IOException("catálogo estragado");
        }
        MediaType2[] types = MediaType2.values();
        for (int i2 = 0; i2 < m; i2++) {
            FilterState ch = new FilterState();
            int tIdx = in.readUnsignedByte();
            if (tIdx >= types.length) {
                throw new IOException("catálogo estragado");
            }
            ch.type = types[tIdx];
            ch.genre = in.readUTF();
            ch.name = in.readUTF();
            ch.titleKey = TitleNormalizer.normalize(ch.name);
            ch.sortKey = in.readUTF();
            ch.backdropUrl = in.readUTF();
            ch.count = in.readShort();
            ch.timestamp = in.readLong();
            ch.query = in.readUTF();
            ch.adult = in.readBoolean();
            int nk = in.readUnsignedByte();
            for (int j = 0; j < nk; j++) {
                ch.sortedKeys.add(in.readUTF());
            }
            int ng = in.readUnsignedByte();
            if (ng > 0) {
                HashSet<String> gset = new HashSet<>();
                for (int j2 = 0; j2 < ng; j2++) {
                    gset.add(in.readUTF());
                }
                // Genres are replaced only when at least one was read. With zero, the FilterState's
                // default set stays.
                ch.selectedIds = GenreTags.internSet(gset);
            }
            ch.language = in.readUTF().intern();
            ch.country = in.readUTF().intern();
            // Category and group strings are interned with String.intern, because many channels
            // share the same few values.
            int nv = in.readUnsignedShort();
            for (int k = 0; k < nv; k++) {
                Candidate v = new Candidate();
                int vIdx = in.readUnsignedByte();
                v.sourceIndex = vIdx;
                v.id = vIdx;
                // The source index is 1-based. 0 or anything past the list leaves sourceName at
                // its default while the raw index is still kept.
                if (vIdx >= 1 && vIdx <= ((ArrayList) c.sourceNames).size()) {
                    v.sourceName = (String) ((ArrayList) c.sourceNames).get(v.sourceIndex - 1);
                }
                v.title = in.readUTF();
                v.url = in.readUTF();
                v.label = in.readUTF();
                v.preferred = in.readBoolean();
                ch.items.add(v);
            }
            ((ArrayList) c.channels).add(ch);
        }
        return c;
    }

    /**
     * Decrypts the saved lists with the master key and parses them. A missing file gives an empty
     * list. getMasterKey may create a new key, and data sealed under an older key then fails
     * authentication like a damaged file does.
     */
    public static synchronized ArrayList<ChannelEntry2> readSavedLists(Context context) {
        File file = new File(context.getFilesDir(), "listas.bin");
        if (!file.exists()) {
            secretUnavailable = false;
            return new ArrayList<>();
        }
        int attempt = 1;
        while (true) {
            try {
                byte[] plain = decryptAesGcm(getMasterKey(context), readFileBytes(file));
                ArrayList<ChannelEntry2> parseEntries = ChannelEntry2.parseEntries(new String(plain, StandardCharsets.UTF_8));
                secretUnavailable = false;
                return parseEntries;
            } catch (AEADBadTagException err) {
                AppUtil.logInfo("cofre: arquivo das listas estragado (" + err.getClass().getSimpleName() + ")");
                File bad = new File(context.getFilesDir(), "listas.bin.ilegivel");
                if (!bad.exists() && !file.renameTo(bad)) {
                    AppUtil.logInfo("cofre: não separei o arquivo ilegível");
                }
                secretUnavailable = false;
                return new ArrayList<>();
            } catch (GeneralSecurityException | IOException | RuntimeException err2) {
                AppUtil.logInfo("cofre: não li as listas, tentativa " + attempt + " (" + err2.getClass().getSimpleName() + ")");
                if (attempt >= 3) {
                    secretUnavailable = true;
                    return new ArrayList<>();
                }
                try {
                    // An interrupt is recorded again on the thread and the next attempt starts
                    // without waiting.
                    Thread.sleep(attempt * 400L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                attempt++;
            }
        }
    }

    /**
     * Splits on '\n' only, so a '\r' stays on the line. Empty lines and repeats are dropped,
     * keeping the first occurrence in order. Null text gives an empty list.
     */
    public static ArrayList<String> splitLines(String text) {
        ArrayList<String> a = new ArrayList<>();
        if (text != null) {
            for (String value : text.split("\n")) {
                if (!value.isEmpty() && !a.contains(value)) {
                    a.add(value);
                }
            }
        }
        return a;
    }

    /**
     * Files larger than 4 MiB (4,194,304 bytes) are refused before any allocation, and smaller
     * files are read whole into one array.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        byte[] out;
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            if (raf.length() > 4194304) {
                throw new IOException("grande demais");
            }
            out = new byte[(int) raf.length()];
            raf.readFully(out);
            return out;
        } finally {
            raf.close();
        }
    }

    /**
     * Entries that do not parse are skipped, and the array is trimmed to the parsed count.
     * Example: "1, 2,x,3" gives [1, 2, 3], and "1.5" is skipped because no truncation is done
     * here.
     */
    public static int[] parseIntList(String text) {
        if (text == null || text.isEmpty()) {
            return new int[0];
        }
        String[] parts = text.split(",");
        int[] out = new int[parts.length];
        int count = 0;
        for (String part : parts) {
            try {
                out[count] = Integer.parseInt(part.trim());
                count++;
            } catch (NumberFormatException e) {
                // entries that are not numbers are skipped
            }
        }
        return Arrays.copyOf(out, count);
    }

    /**
     * Returns a two-element array. When the stream ends, it holds the text and null. Once more
     * than 1,500,000 chars are buffered, it holds null and a PrefixedReader that combines the text
     * already read with the unread rest of the same reader.
     */
    public static Object[] readTextLimited(InputStreamReader reader) throws IOException {
        StringBuilder sb = new StringBuilder(16384);
        char[] buffer = new char[8192];
        while (true) {
            int n = reader.read(buffer);
            if (n <= 0) {
                return new Object[]{sb.toString(), null};
            } else if (sb.append(buffer, 0, n).length() > 1500000) {
                // The read chunk that crossed the limit is already in the buffer, so it travels in
                // the prefix and no chars are lost.
                return new Object[]{null, new PrefixedReader(sb.toString(), reader)};
            }
        }
    }

    /**
     * Never creates a key. On API 23+ it loads the key store key, and on older devices it calls
     * loadOrCreateKey with create false. A missing key or any failure returns null, unlike the
     * empty list for a missing file. There are no retries, and the result passes through
     * filterPinnedLists.
     */
    public static synchronized ArrayList<ChannelEntry2> loadListsForPlayer(Context context) {
        File file = new File(context.getFilesDir(), "listas.bin");
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try {
            // Picking the loader directly instead of calling getMasterKey avoids generating a new
            // key, which would make the existing file undecryptable.
            SecretKey key = Build.VERSION.SDK_INT >= 23 ? PlaylistUtils2.loadSecretKey() : loadOrCreateKey(context, false);
            if (key == null) {
                return null;
            }
            byte[] plain = decryptAesGcm(key, readFileBytes(file));
            return filterPinnedLists(context, ChannelEntry2.parseEntries(new String(plain, StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IOException | RuntimeException err) {
            AppUtil.logInfo("cofre (player): não li as listas (" + err.getClass().getSimpleName() + ")");
            return null;
        }
    }

    /**
     * A missing file gives "". Decryption and key errors propagate to the caller. getMasterKey may
     * create a key when none exists.
     */
    public static synchronized String readSecretFile(Context context, String str) throws IOException, GeneralSecurityException {
        File f = new File(context.getFilesDir(), str);
        if (!f.exists()) {
            return "";
        }
        return new String(decryptAesGcm(getMasterKey(context), readFileBytes(f)), StandardCharsets.UTF_8);
    }

    /**
     * Returns the larger of 60% of the width and the width scaled by margin over screen width,
     * less 2%. Example: 1000, 1920, 1500 gives max(600, 765.6) = 765.6. Non-positive inputs, or a
     * margin at least as wide as the screen, return the width unchanged.
     */
    public static float computeScale(float widthPx, float screenWidthPx, float margin) {
        if (widthPx <= 0.0f || screenWidthPx <= 0.0f || margin <= 0.0f || screenWidthPx <= margin) {
            return widthPx;
        }
        float byHeight = 0.6f * widthPx;
        return Math.max(byHeight, margin / screenWidthPx * widthPx * 0.98f);
    }

    /**
     * A negative max is treated as 0. Example: (-5, 10) gives 0, (15, 10) gives 10, and (5, -3)
     * gives 0.
     */
    public static int clamp(int value, int max) {
        return Math.max(0, Math.min(Math.max(0, max), value));
    }

    /**
     * Opens through openWithRedirects with at most 6 connections. Any final status other than 200
     * disconnects and throws HttpStatusException carrying the code. The body is always decoded as
     * UTF-8, whatever charset the server declares.
     */
    public static InputStreamReader openStream(String provider, boolean tv) throws IOException {
        HttpURLConnection conn = openWithRedirects(provider, 6, tv, new ErrorCode(0));
        int code = conn.getResponseCode();
        if (code != 200) {
            conn.disconnect();
            throw new HttpStatusException(code);
        }
        long total = -1;
        InputStream in = conn.getInputStream();
        String enc = conn.getHeaderField("Content-Encoding");
        // Content-Length is trusted only without a content encoding, or with identity, because
        // with an encoding it counts encoded bytes rather than those read. An unknown size stays
        // -1.
        if (enc == null || enc.equalsIgnoreCase("identity")) {
            try {
                String len = conn.getHeaderField("Content-Length");
                if (len != null) {
                    total = Long.parseLong(len.trim());
                }
            } catch (NumberFormatException e) {
                // an unreadable length leaves the size unknown
            }
        }
        // The connection travels with the stream into MonitoredHttpStream together with the
        // expected total.
        return new InputStreamReader(new MonitoredHttpStream(in, total, conn), StandardCharsets.UTF_8);
    }

    /**
     * Deletes every file in the card folder whose key is not in keep. The folder is created first
     * when missing. Failures to create or delete are only logged.
     */
    public static void cleanChannelCards(Context context, HashSet<String> keep) {
        File dir = new File(context.getFilesDir(), "cartoes_canais");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            AppUtil.logInfo("cartões dos canais: não criei a pasta");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                // For .jpg names the key is taken with Strings.substringPrefix, and other names,
                // such as leftover .tmp files, are compared whole. The keys are the hashKey values
                // getChannelCardFile uses as file names.
                String key = n.endsWith(".jpg") ? Strings.trimEnds(4, 0, n) : n;
                if (!keep.contains(key) && !f.delete()) {
                    AppUtil.logInfo("cartões dos canais: não apaguei um antigo");
                }
            }
        }
    }

    /**
     * Redirects are followed by hand, so every hop can be checked. When tv is set and
     * HostValidator.helper exists, each endpoint passes HostValidator.checkPanelAddress before
     * connecting. At most maxHops connections are made, so a chain that still redirects on the
     * last one throws.
     */
    public static HttpURLConnection openWithRedirects(String url, int maxHops, boolean tv, ConnectionCallback callback) throws IOException {
        String endpoint = url;
        TrackingHub h = null;
        if (tv) {
            h = HostValidator.helper;
        }
        int i = 0;
        while (i < maxHops) {
            if (h != null) {
                HostValidator.checkPanelAddress(endpoint);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
            conn.setInstanceFollowRedirects(false);
            // The callback sees each connection before any request is sent, so its settings apply
            // to every hop and not just the first.
            callback.onConnected(conn);
            int code;
            try {
                code = conn.getResponseCode();
            } catch (IOException | RuntimeException e2) {
                conn.disconnect();
                throw e2;
            }
            // Anything that is not 301, 302, 303, 307 or 308 is returned still connected for the
            // caller to read.
            if (code != 301 && code != 302 && code != 303 && code != 307 && code != 308) {
                return conn;
            }
            String location = conn.getHeaderField("Location");
            String next = null;
            // only absolute http(s) targets with a host and without user info are followed
            if (location != null && !location.trim().isEmpty() && location.indexOf(92) < 0) {
                try {
                    // A relative Location is resolved against the current endpoint before the
                    // scheme, user-info and host checks.
                    URL u = new URL(new URL(endpoint), location.trim());
                    String target = u.toString();
                    String lower = target.toLowerCase(Locale.ROOT);
                    if ((lower.startsWith("http://") || lower.startsWith("https://")) && u.getUserInfo() == null && u.getHost() != null && !u.getHost().isEmpty()) {
                        next = target;
                    }
                } catch (MalformedURLException e) {
                    // a malformed target ends the redirect chain
                }
            }
            // A redirect without a usable target is returned as is, so the caller sees the 3xx
            // status instead of an exception.
            if (next == null) {
                return conn;
            }
            conn.disconnect();
            endpoint = next;
            i++;
        }
        throw new IOException("redirecionamentos demais");
    }

    /**
     * Replaces the U+001F and U+001E control characters with spaces. Null gives "".
     */
    public static String stripSeparators(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\u001f", " ").replace("\u001e", " ");
    }

    /**
     * Spans are start-inclusive and end-exclusive. current is the last span in list order that
     * contains now. next is the earliest span starting at or after now, or after the current
     * span's end, whichever is smaller. Example: now 100 with [90,120) and [110,130) gives current
     * [90,120) and next [110,130). Either slot may be null.
     */
    public static TimeSpan[] findCurrentAndNext(List<TimeSpan> list, long now) {
        TimeSpan current2 = null;
        TimeSpan next = null;
        for (TimeSpan p : list) {
            if (p.start <= now && now < p.end) {
                current2 = p;
            } else if (p.start >= now && (next == null || p.start < next.start)) {
                next = p;
            }
        }
        if (current2 != null) {
            for (TimeSpan p2 : list) {
                if (p2.start >= current2.end && (next == null || p2.start < next.start)) {
                    next = p2;
                }
            }
        }
        return new TimeSpan[]{current2, next};
    }

    /**
     * Null gives "". Markers are removed by TitleParser.removeMarkers, the text is trimmed, and
     * the result is capped at 4000 chars.
     */
    public static String cleanText(String value) {
        if (value == null) {
            return "";
        }
        String text = TitleParser.removeMarkers(value).trim();
        return text.length() > 4000 ? text.substring(0, 4000) : text;
    }

    /**
     * The stroke size is rounded to at least 1. The outer ring is 1.5 times that and the inner
     * ring 0.5 times, each at least 2 px. Example: 3 gives an outer 5 and an inner 2. The inner
     * corner radius is reduced by the outer width so both curves stay concentric.
     */
    public static LayerDrawable makeBorderDrawable(float radius, float strokeDp) {
        float sdp = Math.max(1, Math.round(strokeDp));
        int outer = Math.max(2, Math.round(1.5f * sdp));
        int inner = Math.max(2, Math.round(0.5f * sdp));
        GradientDrawable o = new GradientDrawable();
        o.setColor(0);
        o.setCornerRadius(radius);
        o.setStroke(outer, -789000);
        GradientDrawable in = Strings.createColorDrawable(0);
        in.setCornerRadius(Math.max(0.0f, radius - ((float) outer)));
        in.setStroke(inner, -435285997);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{o, in});
        // The inner layer is inset by the outer stroke width on every side, so the two rings sit
        // next to each other without overlapping.
        layers.setLayerInset(1, outer, outer, outer, outer);
        return layers;
    }

    /**
     * Greedy row wrapping that returns each item's row index. The first item is always on row 0,
     * even if it alone is wider than the row. Negative widths count as 0.
     */
    public static int[] wrapRows(int[] widths, int rowWidth) {
        int count = widths.length;
        int[] rows = new int[count];
        int row = 0;
        int used = 0;
        int shown = 0;
        while (shown < count) {
            int w = Math.max(0, widths[shown]);
            // A new row starts only when adding the item would exceed rowWidth. Example: [50, 60,
            // 40] with 100 gives [0, 1, 1], because 60 + 40 = 100 still fits.
            if (shown > 0 && used + w > rowWidth) {
                row++;
                used = 0;
            }
            used += w;
            rows[shown] = row;
            shown++;
        }
        return rows;
    }

    /**
     * Removes both the secret and any leftover temporary copy from an interrupted save. Failures
     * are only logged.
     */
    public static synchronized void deleteSecret(Context context, String str) {
        for (File f : new File[]{new File(context.getFilesDir(), str), new File(context.getFilesDir(), str + ".tmp")}) {
            if (f.exists() && !f.delete()) {
                AppUtil.logInfo("cofre: não apaguei um segredo");
            }
        }
    }

    /**
     * Expects an array of episode objects. Other values are skipped, and non-object items are
     * skipped. Episodes without an id are dropped. Season 0 or below takes seasonFromKey, raised
     * to at least 1. The series prefix found before the episode marker is left in item.name for
     * parseSeriesDetails.
     */
    public static void parseEpisode(JsonReader reader, ContentSummary checkData, int seasonFromKey) throws IOException {
        if (!reader.isBeginArray()) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            if (!reader.isBeginObject()) {
                reader.skipValue();
            } else {
                EpisodeItem item = new EpisodeItem();
                reader.beginObject();
                String seriesName = "";
                String infoName = "";
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if (key.equals("info")) {
                        if (!reader.isBeginObject()) {
                            reader.skipValue();
                        } else {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String ik = reader.nextName();
                                if (!reader.isPrimitiveValue()) {
                                    reader.skipValue();
                                } else {
                                    String iv = cleanText(reader.nextValueString());
                                    switch (ik) {
                                        case "duration":
                                            // A duration string fills the minutes only while they
                                            // are zero, while duration_secs overwrites them, so
                                            // the seconds value wins in either order.
                                            if (item.durationMinutes == 0) {
                                                item.durationMinutes = parseDuration(iv);
                                            }
                                            break;
                                        case "movie_image":
                                            item.imageUrl = iv;
                                            break;
                                        case "name":
                                            infoName = iv;
                                            break;
                                        case "plot":
                                            item.description = iv;
                                            break;
                                        case "duration_secs": {
                                            int secs = parseIntSafe(iv);
                                            if (secs > 0) {
                                                item.durationMinutes = Math.round(((float) secs) / 60.0f);
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }
                            reader.endObject();
                        }
                    } else if (!reader.isPrimitiveValue()) {
                        reader.skipValue();
                    } else {
                        String v = cleanText(reader.nextValueString());
                        switch (key) {
                            case "container_extension":
                                item.containerExtension = v;
                                break;
                            case "episode_num":
                                item.episode = parseIntSafe(v);
                                break;
                            case "season":
                                item.season = parseIntSafe(v);
                                break;
                            case "id":
                                item.id = v;
                                break;
                            case "title":
                                item.title = v;
                                break;
                            default:
                                break;
                        }
                    }
                }
                reader.endObject();
                // A top-level title takes priority over the info name as the source for both the
                // display title and the series prefix.
                if (!item.title.isEmpty()) {
                    infoName = item.title;
                }
                int number = item.episode;
                String name = infoName == null ? "" : infoName.trim();
                // Example: "Show S01E02 - [HD] Pilot" has its marker at [5, 11). The rest " - [HD]
                // Pilot" loses its leading separators, then the short "[HD]" tag, leaving "Pilot",
                // and the series prefix becomes "Show".
                int[] m = findEpisodeMarker(name);
                String title = name;
                // drop the "S01E02" marker and short bracketed tags that follow it
                if (m != null) {
                    title = title.substring(m[1]).replaceFirst("^[\\s\\-–—:|.]+", "").trim();
                    while (title.matches("^(\\[[^\\]]{0,8}\\]|\\([^)]{0,8}\\))(\\s.*)?$")) {
                        title = title.replaceFirst("^(\\[[^\\]]{0,8}\\]|\\([^)]{0,8}\\))[\\s\\-–—:|.]*", "").trim();
                    }
                }
                // When nothing is left after stripping, the title falls back to a numbered label
                // from Strings.numbered.
                if (title.isEmpty()) {
                    title = Strings.appendInt("Episódio ", number);
                }
                item.title = title;
                String full = infoName == null ? "" : infoName.trim();
                int[] marker = findEpisodeMarker(full);
                // A marker at index 0 has no text before it, so the series prefix stays empty.
                if (marker != null && marker[0] > 0) {
                    seriesName = full.substring(0, marker[0]).replaceFirst("[\\s\\-–:|.]+$", "").trim();
                }
                item.name = seriesName;
                // Episodes are added only when they have an id. Others are parsed and then
                // discarded.
                if (!item.id.isEmpty()) {
                    if (item.season <= 0) {
                        item.season = Math.max(seasonFromKey, 1);
                    }
                    List<EpisodeItem> bucket = (List<EpisodeItem>) checkData.sections.get(item.season);
                    if (bucket == null) {
                        bucket = new ArrayList<>();
                        checkData.sections.put(item.season, bucket);
                    }
                    bucket.add(item);
                }
            }
        }
        reader.endArray();
    }

    /**
     * Focus shows the outline, raises the elevation and scales the card, and losing focus clears
     * all three. The animation runs only when the current horizontal scale differs from the
     * target.
     */
    public static void setFocusHighlight(FrameLayout frame, View card, boolean focused, Drawable outline, float scaleFactor, float elevation) {
        frame.setForeground(focused ? outline : null);
        frame.setElevation(focused ? elevation : 0.0f);
        float factor = focused ? scaleFactor : 1.0f;
        // Any running scale animation is cancelled first, so quick focus changes do not leave two
        // animations fighting over the card.
        card.animate().cancel();
        if (card.getScaleX() != factor) {
            card.animate().scaleX(factor).scaleY(factor).setDuration(140).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    // Finds a season/episode marker such as "S01E02" or "T1 E3"; returns its start and end index.
    public static int[] findEpisodeMarker(String s) {
        // The marker must start the string or follow a char that is neither letter nor digit. It
        // is S or T, 1 to 3 digits, an optional space, dot, hyphen or colon, E, then 1 to 4 digits
        // not followed by a letter. The end index is exclusive. The loop bound reflects the
        // shortest marker, four chars as in "S1E1". Example: "S01E02x" is rejected.
        for (int i = 0; i + 3 < s.length(); i++) {
            char c = s.charAt(i);
            if ((c == 'S' || c == 's' || c == 'T' || c == 't') && (i <= 0 || !Character.isLetterOrDigit(s.charAt(i - 1)))) {
                int j = i + 1;
                while (j < s.length() && Character.isDigit(s.charAt(j))) {
                    j++;
                }
                if (j != i + 1 && j - i - 1 <= 3) {
                    if (j < s.length() && " .-:".indexOf(s.charAt(j)) >= 0) {
                        j++;
                    }
                    if (j < s.length() && (s.charAt(j) == 'E' || s.charAt(j) == 'e')) {
                        int k = j + 1;
                        while (k < s.length() && Character.isDigit(s.charAt(k))) {
                            k++;
                        }
                        if (k != j + 1 && k - j - 1 <= 4) {
                            if (k >= s.length() || !Character.isLetter(s.charAt(k))) {
                                return new int[]{i, k};
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the cached JPEG for a card URL, or renders it from the channel logo fetched through
     * CoverCache. An existing non-empty file is returned without decoding anything. A URL that
     * parseCardUrl rejects throws FileNotFoundException.
     */
    public static File getChannelCardFile(Context context, String url) throws IOException {
        String[] parsed = parseCardUrl(url);
        if (parsed == null) {
            throw new FileNotFoundException("não é cartão de canal");
        }
        File root = new File(context.getFilesDir(), "cartoes_canais");
        boolean made = root.isDirectory();
        if (!made && !root.mkdirs()) {
            AppUtil.logInfo("cartões dos canais: não criei a pasta");
        }
        // The file name is hashKey of the whole card URL, so the wide and tall cards of one logo
        // are cached separately.
        File out = new File(root, hashKey(url) + ".jpg");
        if (out.isFile() && out.length() > 0) {
            return out;
        }
        File logo = CoverCache.getInstance(context).ensureFile(parsed[1]);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(logo.getPath(), o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            throw new IOException("logo ilegível");
        } else {
            // Picks the largest power-of-two sample that keeps the longer side at or above 480 px.
            // Example: 2000 px gives sample 4, decoding at 500 px, because sample 8 would give
            // 250.
            int bigger = Math.max(o.outWidth, o.outHeight);
            int sample = 1;
            while (true) {
                int i = sample * 2;
                if (bigger / i < 480) {
                    break;
                }
                sample = i;
            }
            BitmapFactory.Options so = new BitmapFactory.Options();
            so.inSampleSize = sample;
            Bitmap icon = BitmapFactory.decodeFile(logo.getPath(), so);
            if (icon == null) {
                throw new IOException("logo ilegível");
            }
            // Wide cards are 960x540 and tall cards 336x464.
            boolean big = parsed[0].equals("largo");
            int width = big ? 960 : 336;
            int height = big ? 540 : 464;
            Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            try {
                Canvas c = new Canvas(card);
                Paint p = new Paint(3);
                float f = width;
                float f2 = height;
                // A vertical linear gradient is drawn first, then a radial glow centred
                // horizontally at 45% of the height with a radius of 55% of the longer side.
                p.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, f2, -13750477, -15395560, Shader.TileMode.CLAMP));
                c.drawRect(0.0f, 0.0f, f, f2, p);
                float r = ((float) Math.max(width, height)) * 0.55f;
                p.setShader(new RadialGradient(f / 2.0f, f2 * 0.45f, r, 587202559, 16777215, Shader.TileMode.CLAMP));
                c.drawRect(0.0f, 0.0f, f, f2, p);
                p.setShader(null);
                // The logo is centred inside the top cy pixels: round(960 / 2.3534484) = 408 for
                // wide cards and the full 464 for tall ones. Its height is limited to 46% or 38%
                // of cy and its width to 40% or 70% of the card, with the aspect kept. Example: a
                // 500x500 logo on a wide card scales by 0.375 to 187.7 px, at x 386.2 and y 110.2.
                float cy = big ? Math.min(height, Math.round(f / 2.3534484f)) : height;
                float smallerW = (big ? 0.46f : 0.38f) * cy;
                float wantW = f * (big ? 0.4f : 0.7f);
                float scale = Math.min(wantW / ((float) icon.getWidth()), smallerW / ((float) icon.getHeight()));
                float w = ((float) icon.getWidth()) * scale;
                float h = ((float) icon.getHeight()) * scale;
                float x = (f - w) / 2.0f;
                float y = (cy - h) / 2.0f;
                c.drawBitmap(icon, null, new RectF(x, y, x + w, y + h), p);
                // The temporary name includes the thread id, so two threads rendering the same
                // card never write to the same file.
                File tmp = new File(out.getPath() + "." + Thread.currentThread().getId() + ".tmp");
                FileOutputStream fos = new FileOutputStream(tmp);
                try {
                    if (!card.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                        throw new IOException("não gravei o cartão");
                    }
                } catch (Throwable th) {
                    try {
                        fos.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                fos.close();
                // If the rename fails but the target now exists, it was written by another thread
                // and is accepted. Only a missing target raises an error.
                if (!tmp.renameTo(out)) {
                    if (!tmp.delete()) {
                        AppUtil.logInfo("cartões dos canais: sobrou um temporário");
                    }
                    if (!out.isFile()) {
                        throw new IOException("não guardei o cartão");
                    }
                }
            } finally {
                // Both bitmaps are recycled on every path, so the only output is the file on disk.
                icon.recycle();
                card.recycle();
            }
        }
        return out;
    }

    /**
     * count * gap + itemW + center - spanFallback, computed in long and clamped to [0,
     * Integer.MAX_VALUE]. Example: 10, gap 200, item 180, center 100, span 1000 gives 1280. A
     * count of 0 or less gives 0.
     */
    public static int scrollExtent(int itemW, int count, int gap, int center, int spanFallback) {
        if (count <= 0) {
            return 0;
        }
        long ext = (((long) count) * ((long) gap)) + ((long) itemW) + ((long) center);
        return (int) Math.max(0L, Math.min((long) Integer.MAX_VALUE, ext - ((long) spanFallback)));
    }

    // Decodes standard or URL-safe base64; returns the trimmed input when it is not valid text.
    public static String decodeBase64(String encoded) {
        String clean = encoded.trim();
        if (clean.isEmpty()) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(clean.length());
        int buffer = 0;
        int bits = 0;
        // Each char adds 6 bits to the accumulator, and a byte is emitted whenever 8 are
        // available. High bits shifted out of the int are never needed. Example: "aGk=" yields 26,
        // 6, 36, which decode to the bytes of "hi". '=' stops decoding, and newline, CR and space
        // are skipped.
        for (int i = 0; i < clean.length(); i++) {
            char c = clean.charAt(i);
            if (c == '=') {
                break;
            } else if (c != '\n' && c != '\r' && c != ' ') {
                int value = c == '-' ? 62 : c == '_' ? 63 : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(c);
                if (value < 0) {
                    return encoded.trim();
                }
                buffer = (buffer << 6) | value;
                bits += 6;
                if (bits >= 8) {
                    bits -= 8;
                    out.write((buffer >> bits) & 255);
                }
            }
        }
        // Decoded bytes that give U+FFFD (an invalid UTF-8 sequence or a literal replacement
        // char), or any control char below space other than '\n', mean the input is treated as
        // plain text.
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        for (int i2 = 0; i2 < text.length(); i2++) {
            char c2 = text.charAt(i2);
            if (c2 == 65533 || (c2 < ' ' && c2 != '\n')) {
                return encoded.trim();
            }
        }
        return text.trim();
    }

    /**
     * Long arithmetic keeps value + mult - 1 from overflowing, and the result is capped at
     * Integer.MAX_VALUE. Example: 101 and 25 give 125. Non-positive inputs give 0.
     */
    public static int roundUpToMultiple(int value, int mult) {
        if (value <= 0 || mult <= 0) {
            return 0;
        }
        return (int) Math.min((long) Integer.MAX_VALUE, (((long) value) + mult - 1) / ((long) mult) * ((long) mult));
    }

    /**
     * The stroke is 2.5 dp converted with the display density and at least 2 px. Example: density
     * 2 gives 5 px.
     */
    public static GradientDrawable makeRoundedBackground(Context context, float radiusDp, int fillColor) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable g = new GradientDrawable();
        g.setColor(fillColor);
        g.setCornerRadius(radiusDp);
        g.setStroke(Math.max(2, Math.round(density * 2.5f)), -789000);
        return g;
    }

    /**
     * index * itemW + 2 * center - gap - spanFallback, in long and clamped to [0,
     * Integer.MAX_VALUE]. Example: 3, 200, gap 20, center 50, span 300 gives 380. The first item,
     * or a negative index, gives 0.
     */
    public static int scrollOffsetSize(int itemIndex, int itemW, int gap, int center, int spanFallback) {
        if (itemIndex <= 0) {
            return 0;
        }
        long pos = (((long) itemIndex) * ((long) itemW)) + (((long) center) * 2) - ((long) gap) - ((long) spanFallback);
        return (int) Math.max(0L, Math.min((long) Integer.MAX_VALUE, pos));
    }

    /**
     * After the scheme prefix, the rest is split at the first separator, which must be neither the
     * first nor the last char. The variant must be "largo" or "alto", and the rest becomes the
     * logo URL. Anything else gives null.
     */
    public static String[] parseCardUrl(String url) {
        String variant;
        if (url == null || !url.startsWith("nortavo-cartao://")) {
            return null;
        }
        String rest = url.substring("nortavo-cartao://".length());
        int p = rest.indexOf(124);
        if (p <= 0 || p == rest.length() - 1 || (!(variant = rest.substring(0, p)).equals("largo") && !variant.equals("alto"))) {
            return null;
        }
        return new String[]{variant, rest.substring(p + 1)};
    }

    /**
     * "H:MM:SS" and "MM:SS" become minutes, with 30 or more seconds rounding up. Example:
     * "1:35:40" gives 96 and "42:10" gives 42. Any other form keeps only its digits, so "90 min"
     * gives 90.
     */
    public static int parseDuration(String value) {
        if (value == null) {
            return 0;
        }
        String text = value.trim();
        String[] parts = text.split(":");
        if (parts.length == 3) {
            return (parseIntSafe(parts[0]) * 60) + parseIntSafe(parts[1]) + (parseIntSafe(parts[2]) >= 30 ? 1 : 0);
        }
        if (parts.length == 2) {
            return parseIntSafe(parts[0]) + (parseIntSafe(parts[1]) >= 30 ? 1 : 0);
        }
        return parseIntSafe(text.replaceAll("[^0-9]", ""));
    }

    /**
     * On API 23+ an existing key store key is reused. Otherwise a new AES key for GCM without
     * padding is generated inside AndroidKeyStore from the AudioKeyHelper spec. Older devices use
     * loadOrCreateKey with creation allowed. A newly made key cannot open files sealed under a
     * previous one.
     */
    public static SecretKey getMasterKey(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (Build.VERSION.SDK_INT >= 23) {
            SecretKey existing = PlaylistUtils2.loadSecretKey();
            if (existing != null) {
                return existing;
            }
            KeyGenerator g = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // Block mode and padding are fixed when the key is created, so this key can only be
            // used the way encryptAesGcm and decryptAesGcm use it.
            g.init(AudioKeyHelper.withKeySize256(AudioKeyHelper.listasKeySpec().setBlockModes("GCM").setEncryptionPaddings("NoPadding")).build());
            return g.generateKey();
        }
        return loadOrCreateKey(context, true);
    }

    /**
     * A null bitmap leaves the view untouched. With enlarge, the image is scaled to cover w by h,
     * centred horizontally. Otherwise CENTER_CROP is used.
     */
    public static void setCoverImage(ImageView view, Bitmap img, boolean enlarge, int w, int h) {
        if (img == null) {
            return;
        }
        if (enlarge && img.getWidth() > 0 && img.getHeight() > 0) {
            float scale = Math.max(((float) w) / ((float) img.getWidth()), ((float) h) / ((float) img.getHeight()));
            Matrix m = new Matrix();
            m.setScale(scale, scale);
            // Vertically, only 30% of the overflow is cut from the top, so the upper part of the
            // picture stays visible. Example: 500x1000 into 400x300 scales by 0.8 to 400x800,
            // shifting up 150 px and cutting 350 px below.
            m.postTranslate((((float) w) - (((float) img.getWidth()) * scale)) / 2.0f, (((float) h) - (((float) img.getHeight()) * scale)) * 0.3f);
            view.setScaleType(ImageView.ScaleType.MATRIX);
            view.setImageMatrix(m);
            view.setImageBitmap(img);
            return;
        }
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(img);
    }

    /**
     * Decodes the id that buildLiveChannel encoded. URLDecoder turns '+' back into the spaces
     * URLEncoder produced. A wrong prefix, an empty id or a malformed percent escape gives null.
     */
    public static String parseChannelUrl(String url) {
        if (url == null || !url.startsWith("telatvfilmes://canal/")) {
            return null;
        }
        String nome = url.substring(21);
        try {
            String decoded = URLDecoder.decode(nome, "UTF-8");
            if (decoded.isEmpty()) {
                return null;
            }
            return decoded;
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Makes the range [start, end) visible with a margin on each side. First the offset advances
     * just enough for end + margin to fit. Then start - margin wins when it lies left of that, or
     * when the item plus both margins is wider than the viewport. The result is clamped to [0,
     * maxOffset]. Example: offset 0, 900..1100, viewport 1000, margin 50 gives 150.
     */
    public static int computeFocusOffset(int offset, int start, int end, int viewport, int margin, int maxOffset) {
        int current = offset;
        int after = end + margin;
        if (after > current + viewport) {
            current = after - viewport;
        }
        int before = start - margin;
        return clamp(before < current || end - start > viewport - margin * 2 ? before : current, maxOffset);
    }

    // On old devices the AES key is kept wrapped by an RSA key pair from the Android key store.
    public static SecretKey loadOrCreateKey(Context context, boolean create) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        File wrapFile = new File(context.getFilesDir(), "chave_listas.bin");
        // Unwrapping needs both the RSA entry and the wrapped key file. If either is missing, a
        // new AES key is made when allowed, so data sealed with an older key is no longer
        // readable.
        if (ks.containsAlias("nortavo-listas-rsa") && wrapFile.isFile()) {
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) ks.getEntry("nortavo-listas-rsa", null);
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(2, entry.getPrivateKey());
            return new SecretKeySpec(c.doFinal(readFileBytes(wrapFile)), "AES");
        } else if (!create) {
            return null;
        } else {
            // The RSA pair is generated only once, valid for 30 years from now. Later calls reuse
            // it and only replace the wrapped AES key.
            if (!ks.containsAlias("nortavo-listas-rsa")) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(1, 30);
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                kpg.initialize(new KeyPairGeneratorSpec.Builder(context).setAlias("nortavo-listas-rsa").setSubject(new X500Principal("CN=NortaVo")).setSerialNumber(BigInteger.ONE).setStartDate(start.getTime()).setEndDate(end.getTime()).build());
                kpg.generateKeyPair();
            }
            // The AES key is generated in software, so its raw bytes can be wrapped with the RSA
            // public key and stored in the app's files.
            KeyGenerator g = KeyGenerator.getInstance("AES");
            g.init(256);
            SecretKey newKey = g.generateKey();
            Certificate cert = ks.getCertificate("nortavo-listas-rsa");
            Cipher c2 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c2.init(1, cert.getPublicKey());
            byte[] wrapped = c2.doFinal(newKey.getEncoded());
            File tmp = new File(context.getFilesDir(), "chave_listas.bin.tmp");
            FileOutputStream fos = new FileOutputStream(tmp);
            try {
                fos.write(wrapped);
                fos.getFD().sync();
            } catch (Throwable th) {
                try {
                    fos.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            fos.close();
            // The wrapped key is synced and renamed into place before the new key is returned, so
            // nothing is encrypted with a key that was never stored.
            if (!tmp.renameTo(wrapFile)) {
                throw new IOException("não guardei a chave");
            }
            return newKey;
        }
    }

    /**
     * Works on a filtered copy. The group swaps with its neighbour in the direction of delta's
     * sign, with 0 counting as forward. A missing group or a move past either end leaves the order
     * unchanged. Example: [A, Favoritos, B, C] moving C by -1 returns [A, C, B], without the
     * special groups.
     */
    public static ArrayList<String> moveItem(int delta, String group, ArrayList<String> catOrder) {
        ArrayList<String> a = filterVisibleGroups(catOrder);
        int i = a.indexOf(group);
        if (i >= 0) {
            int j = i + (delta < 0 ? -1 : 1);
            if (j >= 0 && j < a.size()) {
                a.set(i, a.get(j));
                a.set(j, group);
            }
        }
        return a;
    }

    // Output is the 12-byte IV followed by the GCM ciphertext and tag.
    public static byte[] encryptAesGcm(SecretKey key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // Initialising without parameters lets the provider pick the IV, which key store keys
        // need. A random 12-byte IV with a 128-bit tag is supplied only when the provider gave
        // none or one of another length. The output is 12 + data + 16 bytes long.
        c.init(1, key);
        byte[] iv = c.getIV();
        if (iv == null || iv.length != 12) {
            byte[] iv2 = new byte[12];
            new SecureRandom().nextBytes(iv2);
            c.init(1, key, new GCMParameterSpec(128, iv2));
            iv = iv2;
        }
        byte[] sealed = c.doFinal(data);
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return out;
    }

    /**
     * When the demo player marker is present, the lists go through AppUtil.sanitizeSources.
     * Otherwise PlaylistUtils.applyOverrides receives the string set stored in preferences, or an
     * empty set when there is none.
     */
    public static ArrayList<ChannelEntry2> filterPinnedLists(Context context, ArrayList<ChannelEntry2> lists) {
        if (AppUtil.hasDemoPlayer(context.getFilesDir())) {
            return new ArrayList<>(AppUtil.sanitizeSources(lists));
        }
        Set<String> pinned = context.getSharedPreferences("nortavo", 4).getStringSet("painel_em_xtream", Collections.emptySet());
        return new ArrayList<>(PlaylistUtils.applyOverrides(lists, pinned));
    }

    /**
     * Maps numeric codes to kinds. 2004 gives 2, 4001 gives 4, 5001, 4002, 4004 and 4005 give 1,
     * any other code from 2000 to 2999 gives 3, and everything else gives 0. The 2004 check comes
     * before the range test, so 2004 never gives 3.
     */
    public static int httpStatusKind(int code) {
        if (code == 2004) {
            return 2;
        } else if (code == 4001) {
            return 4;
        } else if (code == 5001 || code == 4002 || code == 4004 || code == 4005) {
            return 1;
        } else if (code >= 2000 && code < 3000) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Fewer than two values give 0. Two values give 2 when both are above the threshold, 1 when
     * both are at or below it, and 0 when they disagree. Three or more compare the median of the
     * last three values.
     */
    public static int compareToThreshold(int[] values, int threshold) {
        int v = values == null ? 0 : values.length;
        if (v < 2) {
            return 0;
        } else if (v == 2) {
            boolean a = values[0] > threshold;
            boolean b = values[1] > threshold;
            if (a != b) {
                return 0;
            }
            return a ? 2 : 1;
        } else {
            // Example: [5, 100, 20, 80] with threshold 50 sorts the last three into [20, 80, 100],
            // and the median 80 is above 50, so the result is 2.
            int[] last = Arrays.copyOf(Arrays.copyOfRange(values, v - 3, v), 3);
            Arrays.sort(last);
            return last[1] > threshold ? 2 : 1;
        }
    }

    /**
     * Plus signs are removed first, so "16+" gives "16". "L" or "Livre" in any case gives "L".
     * Only 10, 12, 14, 16 and 18 survive, so "PG-13" and null give "". "16.0" also gives "16"
     * through parseIntSafe.
     */
    public static String normalizeRating(String value) {
        String raw = value == null ? "" : value.trim().replace("+", "");
        if (raw.equalsIgnoreCase("L") || raw.equalsIgnoreCase("Livre")) {
            return "L";
        }
        int age = parseIntSafe(raw);
        if (age == 10 || age == 12 || age == 14 || age == 16 || age == 18) {
            return String.valueOf(age);
        }
        return "";
    }

    /**
     * The four named pseudo-groups are hidden. null compares unequal to every literal, so it
     * counts as visible.
     */
    public static boolean isVisibleGroup(String s) {
        return !"Favoritos".equals(s) && !"Grupos escondidos".equals(s) && !"Recentes".equals(s) && !"Buscar canal".equals(s);
    }

    /**
     * Returns the shared instance when the value was seen before. Once the map holds 600,000
     * entries, new values are returned but no longer stored, which bounds its size.
     */
    public static String internString(HashMap<String, String> intern, String value) {
        String v = intern.get(value);
        if (v != null) {
            return v;
        }
        if (intern.size() < 600000) {
            intern.put(value, value);
        }
        return value;
    }

    /**
     * True only when len is positive and progress exceeds it by more than half a unit. Example:
     * 10.6 against 10 gives true, and 10.5 gives false.
     */
    public static boolean hasProgressBeyond(float progress, float len) {
        return len > 0.0f && progress > len + 0.5f;
    }

    public static String truncateDescription(String desc) {
        if (desc == null) {
            return "";
        }
        return desc.length() > 2000 ? desc.substring(0, 2000) : desc;
    }

    /**
     * Whole steps only. Example: total 1000, fit 400, size 150 gives 600 / 150 = 4. A non-positive
     * size, or a total that fits, gives 0.
     */
    public static int stepsBetween(int total, int fit, int size) {
        if (size <= 0 || total <= fit) {
            return 0;
        }
        return (total - fit) / size;
    }

    /**
     * Reads the 12-byte IV from the front and opens the rest with a 128-bit tag. Anything shorter
     * than 28 bytes (IV plus tag) is rejected. A changed byte or a wrong key throws
     * AEADBadTagException, which readSavedLists handles on its own.
     */
    public static byte[] decryptAesGcm(SecretKey key, byte[] blob) throws GeneralSecurityException {
        if (blob.length < 28) {
            throw new GeneralSecurityException("arquivo curto demais");
        }
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(2, key, new GCMParameterSpec(128, blob, 0, 12));
        return c.doFinal(blob, 12, blob.length - 12);
    }

    public static int safeDivide(int total, int count) {
        if (count <= 0 || total <= 0) {
            return 0;
        }
        return total / count;
    }

    /**
     * Produces a value that loops over time. Each cycle lasts ceil((lenLimit + duration) * 1000 /
     * durationLimit) ms plus startDelayMs. The value stays 0 during the delay, then grows by
     * durationLimit per second up to lenLimit + duration. It only runs when
     * hasProgressBeyond(lenLimit, lenEvent) holds.
     */
    public static float computeProgress(long nowMs, float lenLimit, float lenEvent, float duration, float durationLimit, long startDelayMs) {
        long len;
        if (!hasProgressBeyond(lenLimit, lenEvent) || nowMs <= 0 || durationLimit <= 0.0f) {
            return 0.0f;
        }
        if (durationLimit <= 0.0f) {
            len = Long.MAX_VALUE;
        } else {
            float limit = lenLimit + duration;
            len = (long) Math.ceil((limit * 1000.0f) / durationLimit) + startDelayMs;
        }
        // Example: lenLimit 300, duration 20, rate 40, delay 1500 gives a 9500 ms cycle. At nowMs
        // 5500, (5500 - 1500) * 40 / 1000 = 160.
        long p = nowMs % len;
        if (p <= startDelayMs) {
            return 0.0f;
        }
        return Math.min((((p - startDelayMs) * durationLimit) / 1000.0f), lenLimit + duration);
    }

    /**
     * Episodes come first, but only when requested and available. Next is cast, then the first
     * tab. An empty list gives "".
     */
    public static String pickDefaultTab(ArrayList<String> tabs, boolean isEpisode) {
        if (isEpisode && tabs.contains("Episódios")) {
            return "Episódios";
        }
        if (tabs.contains("Elenco")) {
            return "Elenco";
        }
        if (tabs.isEmpty()) {
            return "";
        }
        return tabs.get(0);
    }

    /**
     * length / elapsedMs, rounded and at least 1. Example: 1000 / 0.3 gives 3333. Non-positive or
     * infinite inputs give -1. Results at or above 2^62 are capped at half of Long.MAX_VALUE.
     */
    public static long durationMillis(long length, float elapsedMs) {
        if (length <= 0 || elapsedMs <= 0.0f || Float.isInfinite(elapsedMs)) {
            return -1;
        }
        double ms = ((double) length) / ((double) elapsedMs);
        if (ms >= 4.611686018427388E18d) {
            return 4611686018427387903L;
        }
        return Math.max(1, Math.round(ms));
    }

    /**
     * Reads only the "epg_listings" array of objects and skips other keys and non-object items.
     * Title and description go through decodeBase64, which returns plain text unchanged when it is
     * not valid base64. The title is capped at 200 chars. Unreadable timestamps become 0.
     */
    public static ArrayList<TimeSpan> parseEpgListings(InputStreamReader reader) throws IOException {
        ArrayList<TimeSpan> out = new ArrayList<>();
        JsonReader json = new JsonReader(reader);
        if (!json.isBeginObject()) {
            json.skipValue();
            return out;
        }
        json.beginObject();
        while (json.hasNext()) {
            // nextName is read before the test, so a key other than "epg_listings" is consumed and
            // only its value needs skipping.
            if (!json.nextName().equals("epg_listings") || !json.isBeginArray()) {
                json.skipValue();
            } else {
                json.beginArray();
                while (json.hasNext()) {
                    if (!json.isBeginObject()) {
                        json.skipValue();
                    } else {
                        TimeSpan p = new TimeSpan();
                        json.beginObject();
                        while (json.hasNext()) {
                            String name = json.nextName();
                            if (!json.isPrimitiveValue()) {
                                json.skipValue();
                            } else {
                                String value = json.nextValueString();
                                if (value != null) {
                                    switch (name) {
                                        case "description":
                                            String desc = decodeBase64(value);
                                            if (desc.length() > 1000) {
                                                p.description = desc.substring(0, 1000);
                                                break;
                                            } else {
                                                p.description = desc;
                                                break;
                                            }
                                        case "start_timestamp":
                                            long a = 0;
                                            try {
                                                a = Long.parseLong(value.trim());
                                            } catch (NumberFormatException e) {
                                                // an unreadable timestamp counts as 0
                                            }
                                            p.start = a;
                                            break;
                                        case "stop_timestamp":
                                            long b = 0;
                                            try {
                                                b = Long.parseLong(value.trim());
                                            } catch (NumberFormatException e2) {
                                                // an unreadable timestamp counts as 0
                                            }
                                            p.end = b;
                                            break;
                                        case "title":
                                            String title = decodeBase64(value);
                                            if (title.length() > 200) {
                                                title = title.substring(0, 200);
                                            }
                                            p.label = title;
                                            break;
                                    }
                                }
                            }
                        }
                        json.endObject();
                        // A listing is kept only with a non-empty title and an end after its
                        // start, which also drops listings whose timestamps both failed to parse.
                        if (!p.label.isEmpty() && p.end > p.start) {
                            out.add(p);
                        }
                    }
                }
                json.endArray();
            }
        }
        json.endObject();
        return out;
    }

    /**
     * The 3 dp value is converted to pixels with the display density before it is passed on, and
     * the second colour is a packed ARGB int.
     */
    public static ProgressPillDrawable makeTheme(Context context, float sizePx) {
        float density = context.getResources().getDisplayMetrics().density;
        return new ProgressPillDrawable(sizePx, ColorPalettes.SELECTED_COLOR, -10591379, 3.0f * density, 0.0f, 0);
    }

    /**
     * Days are on the same scale as PlaylistUtils2.daysFromCivil. With an added day, the item is
     * recent from 2 days in the future to 365 days ago. Otherwise only non-movies with a year
     * qualify: the current year, or the previous one while today is within 365 days of month 7,
     * day 1 of that year.
     */
    public static boolean isRecent(boolean isMovie, int addedDay, int year, int today) {
        if (today <= 0) {
            return false;
        }
        if (addedDay > 0) {
            int age = today - addedDay;
            return age >= -2 && age <= 365;
        }
        if (!isMovie && year > 0) {
            int current = PlaylistUtils2.yearFromDays(today);
            if (year == current) {
                return true;
            }
            // A series dated last year therefore stays recent for up to 365 days after the middle
            // of that year, not for a fixed time after the year ends.
            if (year == current - 1 && today - PlaylistUtils2.daysFromCivil(year, 7, 1) <= 365) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when neither axis reaches the threshold, 1 when horizontal movement is larger, and
     * 2 otherwise, ties included. Example: dx 30, dy -40, threshold 20 gives 2.
     */
    public static int dominantAxis(float dx, float dy, int dominance) {
        float ax = Math.abs(dx);
        float ay = Math.abs(dy);
        if (Math.max(ax, ay) < ((float) dominance)) {
            return 0;
        }
        return ax > ay ? 1 : 2;
    }

    public static int safeRemainder(int total, int count) {
        if (count <= 0 || total <= 0) {
            return 0;
        }
        return total % count;
    }

    /**
     * Halves round up. Example: 37 and 10 give 40 because the remainder 7 doubled is at least 10,
     * 34 gives 30, and 35 gives 40. Non-positive inputs give 0.
     */
    public static int roundToMultiple(int value, int mult) {
        if (mult <= 0 || value <= 0) {
            return 0;
        }
        int q = value / mult;
        if ((value % mult) * 2 >= mult) {
            q++;
        }
        return q * mult;
    }

    /**
     * Every Java platform must provide SHA-256, so the checked exception is wrapped instead of
     * declared.
     */
    public static byte[] sha256(String input) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Candidates are taken in order: ids from the first list, then the second, resolved through
     * store.owner.findChannel and skipping null ids and unknown channels, then up to 600 entries
     * of path. Hidden channels and channels without a logo are skipped.
     */
    public static ArrayList<CategoryFilter> buildRecommendations(ArrayList<String> userId, ArrayList<String> base, List<CategoryFilter> path, ListStore store) {
        ArrayList<CategoryFilter> lock = new ArrayList<>();
        HashSet<String> watched = new HashSet<>();
        HashSet<String> assetTag = new HashSet<>();
        ArrayList<CategoryFilter> cascadeTasks = new ArrayList<>();
        for (ArrayList<String> ids : Arrays.asList(userId, base)) {
            for (String id : ids) {
                CategoryFilter c = id == null ? null : store.owner.findChannel(id);
                if (c != null) {
                    cascadeTasks.add(c);
                }
            }
        }
        for (int i = 0; i < path.size() && i < 600; i++) {
            cascadeTasks.add(path.get(i));
        }
        // at most 30 channels, each id and each logo only once
        for (CategoryFilter c2 : cascadeTasks) {
            if (lock.size() >= 30) {
                break;
            } else if (c2 != null && !c2.hidden && c2.excludedTerm != null && !c2.excludedTerm.isEmpty() && !watched.contains(c2.id) && !assetTag.contains(c2.excludedTerm)) {
                watched.add(c2.id);
                assetTag.add(c2.excludedTerm);
                lock.add(c2);
            }
        }
        return lock;
    }

    /**
     * Each kept line is followed by '\n'. Lines that already contain a newline are dropped, so
     * splitLines gives back one entry per kept line.
     */
    public static String joinLines(Collection<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (line.indexOf(10) < 0) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Positions are in milliseconds. The result is empty when the duration is unknown, in the
     * first 30 s, or from 95% onward.
     */
    public static String formatRemaining(long position, long duration) {
        if (duration <= 0 || position < 30000 || position >= (95 * duration) / 100) {
            return "";
        }
        // Remaining minutes are rounded up, with a minimum of 1. Example: 7,200,000 and 1,000,000
        // leave 6,200,000 ms, which gives 104 minutes and the hour form with 1 h and 44 min. An
        // exact number of hours drops the minutes part.
        long min = Math.max(1L, (((duration - position) + 60000) - 1) / 60000);
        if (min < 60) {
            return "faltam " + min + " min";
        }
        long h = min / 60;
        long rest = min % 60;
        StringBuilder sb = new StringBuilder("faltam ").append(h).append(" h");
        String str;
        if (rest != 0) {
            str = " " + rest + " min";
        } else {
            str = "";
        }
        return sb.append(str).toString();
    }

    /**
     * Keeps the input order and removes only the pseudo-groups that isVisibleGroup rejects.
     */
    public static ArrayList<String> filterVisibleGroups(List<String> names) {
        ArrayList<String> out = new ArrayList<>();
        for (String s : names) {
            if (isVisibleGroup(s)) {
                out.add(s);
            }
        }
        return out;
    }
}
