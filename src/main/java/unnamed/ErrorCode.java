/*
 * A single class that serves many unrelated callback and factory roles, selected by kind. It
 * configures HTTP connections, builds page-numbered list addresses through TmdbApi, parses JSON
 * readers into content or person details, and sends a first-frame event to player listeners.
 * Each instance gets a fixed kind. Each kind-dependent method handles only the
 * cases it lists and sends every other kind to its default branch, and several methods ignore kind
 * completely. A kind intended for one role therefore just gets the default behaviour when the
 * instance is used through another interface.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

import java.io.IOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class ErrorCode implements ConnectionCallback, BitmapCallback, ReaderParser, LabelSource, TripleCallback, Availability, ListenerSet.Event {
    /**
     * Set at construction and read by the switch in each kind-dependent method. Any value a method
     * does not list falls to that method's default branch.
     */
    public final int kind;

    public ErrorCode(int kind) {
        this.kind = kind;
    }

    /**
     * The name is not stored; only kind affects behaviour.
     */
    public ErrorCode(String name, int kind) {
        this.kind = kind;
    }

    /**
     * Must run before the connection is opened, because setRequestProperty throws
     * IllegalStateException once it is connected. Every kind sends the same User-Agent. The
     * default kind uses an 8 s connect timeout and a 20 s read timeout.
     */
    @Override
    public void onConnected(HttpURLConnection conn) {
        switch (this.kind) {
            default: {
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(20000);
                conn.setRequestProperty("User-Agent", "okhttp/4.12.0");
                break;
            }
            // Kind 27 shortens the read timeout to 15 s and asks for a JSON response.
            case 27: {
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(15000);
                conn.setRequestProperty("User-Agent", "okhttp/4.12.0");
                conn.setRequestProperty("Accept", "application/json");
                break;
            }
            // Kind 0 allows the longest waits: 10 s to connect and 60 s to read.
            case 0: {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(60000);
                conn.setRequestProperty("User-Agent", "okhttp/4.12.0");
                break;
            }
            // Kind 22 uses tight 4 s and 5 s timeouts and asks only for the start of the body. The
            // Range end is inclusive, so 0-65535 covers 65536 bytes, and a server that ignores
            // Range may still send everything.
            case 22: {
                conn.setConnectTimeout(4000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("User-Agent", "okhttp/4.12.0");
                conn.setRequestProperty("Range", "bytes=0-65535");
                break;
            }
        }
    }

    /**
     * Passes the page number as a decimal string. Kinds 11 to 15 use fixed list paths. Kind 16
     * calls TmdbApi.topRatedUrl with false, and every other kind calls it with true.
     */
    @Override
    public String getLabel(int pageNumber) {
        switch (this.kind) {
            case 14: {
                return TmdbApi.buildUrl("/movie/popular", "page", String.valueOf(pageNumber));
            }
            case 15: {
                return TmdbApi.buildUrl("/tv/popular", "page", String.valueOf(pageNumber));
            }
            case 13: {
                return TmdbApi.buildUrl("/trending/tv/week", "page", String.valueOf(pageNumber));
            }
            case 12: {
                return TmdbApi.buildUrl("/trending/all/day", "page", String.valueOf(pageNumber));
            }
            case 11: {
                return TmdbApi.buildUrl("/trending/all/week", "page", String.valueOf(pageNumber));
            }
            case 16: {
                return TmdbApi.topRatedUrl(pageNumber, false);
            }
        }
        return TmdbApi.topRatedUrl(pageNumber, true);
    }

    @Override
    public void onResult(MediaType2 asset, AppConfig src, ViewState dst) {
        CatalogManager catalogManager = CatalogManager.instance;
    }

    // library-internal branch removed: see README (extractor factory roles)

    /**
     * The default kind returns a PairHolder of the summary and the extra fields that parseDetails
     * filled in. Kinds 10 and 19 both return MediaParser2.parsePerson. Kind 18 reads a person and
     * their combined credits token by token.
     */
    @Override
    public Object parse(Reader source) throws IOException {
        switch (this.kind) {
            default: {
                ExtraFields extra = new ExtraFields();
                ContentSummary summary = TmdbApi.parseDetails(source, extra);
                return new PairHolder(summary, extra);
            }
            case 10: {
                return MediaParser2.parsePerson(source);
            }
            case 18: {
                Locale locale = MediaParser2.LOCALE_PT_BR;
                PersonDetails person = new PersonDetails();
                ArrayList cast = new ArrayList<>();
                ArrayList crew = new ArrayList<>();
                JsonReader json = new JsonReader(source);
                // If the top-level value is not an object, it is skipped and an empty
                // PersonDetails is returned.
                if (!json.isBeginObject()) {
                    json.skipValue();
                } else {
                    json.beginObject();
                    boolean adult = false;
                    while (json.hasNext()) {
                        String name = json.nextName();
                        // combined_credits must be an object whose cast and crew arrays fill two
                        // separate lists. Other keys inside it are skipped, and a value that is
                        // not an object is skipped whole.
                        if (name.equals("combined_credits")) {
                            if (!json.isBeginObject()) {
                                json.skipValue();
                                continue;
                            }
                            json.beginObject();
                            while (json.hasNext()) {
                                String creditsKey = json.nextName();
                                if (creditsKey.equals("cast")) {
                                    MediaParser2.parseMediaList(json, null, cast, 4000);
                                    continue;
                                }
                                if (creditsKey.equals("crew")) {
                                    MediaParser2.parseMediaList(json, null, crew, 4000);
                                    continue;
                                }
                                json.skipValue();
                            }
                            json.endObject();
                            continue;
                        }
                        // Arrays and objects under other keys are skipped so the reader stays
                        // aligned. A null scalar leaves the field at its default, and a repeated
                        // key simply overwrites the earlier value.
                        if (!json.isPrimitiveValue()) {
                            json.skipValue();
                            continue;
                        }
                        String value = json.nextValueString();
                        if (value == null) {
                            continue;
                        }
                        switch (name) {
                            case "id":
                                person.id = MediaUtils2.parseIntSafe(value);
                                continue;
                            case "name":
                                person.name = value.trim();
                                continue;
                            case "biography":
                                person.biography = value.trim();
                                continue;
                            // Only the exact text true marks the person as adult. This flag is
                            // checked only after the whole object has been read.
                            case "adult":
                                adult = value.equals("true");
                                continue;
                            case "place_of_birth":
                                person.placeOfBirth = value.trim();
                                continue;
                            case "deathday":
                                person.deathday = value;
                                continue;
                            case "birthday":
                                person.birthday = value;
                                continue;
                            case "profile_path":
                                // The trimmed path is turned into an image address at the h632
                                // size.
                                person.profileImage = TmdbApi.imageUrl(value.trim(), "h632");
                                continue;
                            // Known department names map to Portuguese labels. Any other value
                            // stores an empty string, not null.
                            case "known_for_department": {
                                String department;
                                switch (value) {
                                    case "Creator":
                                        department = "Criação";
                                        break;
                                    case "Writing":
                                        department = "Roteiro";
                                        break;
                                    case "Costume & Make-Up":
                                        department = "Figurino e maquiagem";
                                        break;
                                    case "Production":
                                        department = "Produção";
                                        break;
                                    case "Editing":
                                        department = "Montagem";
                                        break;
                                    case "Art":
                                        department = "Direção de arte";
                                        break;
                                    case "Sound":
                                        department = "Música";
                                        break;
                                    case "Directing":
                                        department = "Direção";
                                        break;
                                    case "Visual Effects":
                                        department = "Efeitos visuais";
                                        break;
                                    case "Acting":
                                        department = "Atuação";
                                        break;
                                    case "Camera":
                                        department = "Fotografia";
                                        break;
                                    default:
                                        department = "";
                                        break;
                                }
                                person.department = department;
                                continue;
                            }
                            default:
                                continue;
                        }
                    }
                    json.endObject();
                    // A person marked adult, or without a positive id, is discarded, and a fresh
                    // empty PersonDetails is returned in place of the parsed fields.
                    if (!adult && person.id > 0) {
                        // Cast entries first, then crew entries not already present, keyed by type and id.
                        LinkedHashMap merged = new LinkedHashMap<>();
                        int castCount = cast.size();
                        int i = 0;
                        while (i < castCount) {
                            ChannelSource credit = (ChannelSource) cast.get(i);
                            i++;
                            if (!credit.isTalkOrNews) {
                                // Excluded entries are skipped in both lists. Example: cast has
                                // film 10, and crew has film 10 and series 10. The keys become f10
                                // and s10; the crew's f10 is dropped and its s10 is added.
                                merged.put((credit.series ? "s" : "f") + credit.id, credit);
                            }
                        }
                        int crewCount = crew.size();
                        int j = 0;
                        while (j < crewCount) {
                            ChannelSource credit = (ChannelSource) crew.get(j);
                            j++;
                            String creditKey = (credit.series ? "s" : "f") + credit.id;
                            if (!credit.isTalkOrNews && !merged.containsKey(creditKey)) {
                                merged.put(creditKey, credit);
                            }
                        }
                        ArrayList credits = new ArrayList<>(merged.values());
                        // The first sort decides which 80 credits survive the cut, and the second
                        // sort sets the order they are stored in. A list of 80 or fewer passes
                        // through whole.
                        Collections.sort(credits, new CreditComparator(7));
                        if (credits.size() > 80) {
                            credits = new ArrayList<>(credits.subList(0, 80));
                        }
                        Collections.sort(credits, new CreditComparator(8));
                        person.credits.addAll(credits);
                        return person;
                    }
                    person = new PersonDetails();
                }
                return person;
            }
            case 19: {
                return MediaParser2.parsePerson(source);
            }
        }
    }

    /**
     * Reports available for every kind.
     */
    @Override
    public boolean isAvailable() {
        CatalogManager catalogManager = CatalogManager.instance;
        return true;
    }

    // library-internal branch removed: see README (extractor factory roles)

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        String[] dayKeys = MatchesView.dayKeys;
    }

    // library-internal branch removed: see README (extractor factory roles)

    /**
     * As a ListenerSet event, every instance tells the player listener that the first frame was
     * rendered, whatever its kind.
     */
    @Override
    public void invoke(Object listener) {
        ((Player.Listener)listener).onRenderedFirstFrame();
    }

    // library-internal branch removed: see README (extractor factory roles)
}
