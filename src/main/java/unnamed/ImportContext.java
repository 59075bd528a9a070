/*
 * State of one M3U list import, shared by M3uParser and PlaylistUtils2.processEntry: where films
 * and series go (mediaWriter), where live channels go (errorWriter, the channel copy), the shard
 * files with the addresses and episodes, the ids already written, the address prefixes found in
 * the first 2000 entries (lists[0]) and the entries waiting for them, and the first failure.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImportContext {
    public final String source;
    public final IOException[] errors = new IOException[1];
    public final List<String>[] lists = new List[1];
    public final EpisodeList episodes;
    public final ShardedWriter writer;
    public final LongHashSet seenIds = new LongHashSet(0);
    public final LongHashSet seenKeys = new LongHashSet(0);
    public final RecordWriter errorWriter;
    public final RecordWriter mediaWriter;
    public final ArrayList<ChannelEntry> pending = new ArrayList<>();

    public ImportContext(String source, EpisodeList episodes, ShardedWriter writer, RecordWriter liveWriter, RecordWriter mediaWriter) {
        this.source = source;
        this.episodes = episodes;
        this.writer = writer;
        this.errorWriter = liveWriter;
        this.mediaWriter = mediaWriter;
    }
}
