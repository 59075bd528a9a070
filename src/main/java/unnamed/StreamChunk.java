/*
 * Immutable holder for one stream chunk: a kind code, header, compression and final flags, an
 * optional raw payload, its text and a sequence number.
 */
package unnamed;

public final class StreamChunk {
    public final int kind;
    public final boolean hasHeader;
    public final boolean isCompressed;
    public final boolean isFinal;
    public final byte[] payload;
    /** Texto do trecho; nunca null. */
    public final String text;
    public final int sequence;

    public StreamChunk(int kind, boolean hasHeader, boolean hasContent, boolean isCompressed, byte[] payload, String text, int sequence) {
        this.kind = kind;
        this.hasHeader = hasHeader;
        this.isCompressed = isCompressed;
        this.isFinal = hasContent;
        this.payload = payload;
        this.text = (text != null ? text : "");
        this.sequence = sequence;
    }

    /** Atalho para um trecho só de texto (kind 2). */
    public static StreamChunk ofText(int sequence, String text) {
        // Text chunks carry no payload and have every flag false; a null text is stored as empty.
        return new StreamChunk(2, false, false, false, null, text, sequence);
    }
}
