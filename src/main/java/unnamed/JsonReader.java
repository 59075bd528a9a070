/*
 * Streaming JSON reader shared by the parsers (panel API, backend replies, caches). Wraps
 * android.util.JsonReader in lenient mode and adds the peek helpers the parsers use, so a field of
 * an unexpected kind can be skipped and any primitive read as text.
 */
package unnamed;

import android.util.JsonToken;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

public final class JsonReader implements Closeable {
    private final android.util.JsonReader in;

    public JsonReader(Reader reader) {
        this.in = new android.util.JsonReader(reader);
        this.in.setLenient(true);
    }

    public void beginArray() throws IOException { in.beginArray(); }

    public void endArray() throws IOException { in.endArray(); }

    public void beginObject() throws IOException { in.beginObject(); }

    public void endObject() throws IOException { in.endObject(); }

    /** False at the end of an array or object and at the end of the document. */
    public boolean hasNext() throws IOException {
        JsonToken t = in.peek();
        return t != JsonToken.END_ARRAY && t != JsonToken.END_OBJECT && t != JsonToken.END_DOCUMENT;
    }

    public String nextName() throws IOException { return in.nextName(); }

    public void skipValue() throws IOException { in.skipValue(); }

    public boolean isBeginArray() throws IOException { return in.peek() == JsonToken.BEGIN_ARRAY; }

    public boolean isBeginObject() throws IOException { return in.peek() == JsonToken.BEGIN_OBJECT; }

    /** True for a string, number, boolean or null value. */
    public boolean isPrimitiveValue() throws IOException {
        JsonToken t = in.peek();
        return t == JsonToken.STRING || t == JsonToken.NUMBER || t == JsonToken.BOOLEAN || t == JsonToken.NULL;
    }

    /** The next primitive as text: numbers as written, booleans as "true"/"false", null as null. */
    public String nextValueString() throws IOException {
        JsonToken t = in.peek();
        if (t == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (t == JsonToken.BOOLEAN) return String.valueOf(in.nextBoolean());
        return in.nextString();
    }

    @Override
    public void close() throws IOException { in.close(); }
}
