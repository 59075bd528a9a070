/*
 * Imports one playlist source for a CatalogManager when called with a RecordWriter. It opens the
 * source URL, optionally wraps the reader in a CountingReader, and passes it to
 * PlaylistUtils2.importPlaylist. The result goes into the first slot of the shared results array,
 * where the caller reads it after accept returns.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class ReaderAction implements IoConsumer {
    public final CatalogManager owner;
    public final ChannelEntry2 source;
    /**
     * Controls only the CountingReader wrapping; input.isGzipped() separately controls how the
     * stream is opened.
     */
    public final boolean gzipped;
    public final EpisodeList[] results;
    public final ArrayList entries;
    public final RecordWriter callback;

    public ReaderAction(CatalogManager a, ChannelEntry2 b, boolean c, EpisodeList[] d, ArrayList e, RecordWriter f) {
        this.owner = a;
        this.source = b;
        this.gzipped = c;
        this.results = d;
        this.entries = e;
        this.callback = f;
    }

    @Override
    public final void accept(RecordWriter writer) throws IOException {
        EpisodeList[] outArr = results;
        ArrayList list = entries;
        RecordWriter recordWriter = callback;
        CatalogManager manager = owner;
        ChannelEntry2 input = source;
        InputStreamReader reader = MediaUtils2.openStream(input.link, input.isGzipped());
        boolean wrap = gzipped;
        try {
            outArr[0] = PlaylistUtils2.importPlaylist(!wrap ? reader : new CountingReader(manager, reader), list, M3uCache.playlistDir(input.key), recordWriter, writer, new AppDataTask(2, manager, input));
        } catch (Throwable th) {
            try {
                reader.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        reader.close();
    }
}
