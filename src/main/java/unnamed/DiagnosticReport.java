/*
 * As a UrlSigner2, resolve parses a state string into a PlaybackMonitor, notifies listeners,
 * optionally updates the bitrate and writes the monitor out as tab-separated lines. resolve
 * expects baseTime to be a Long and payload a list of ResultListener.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

// resolve() monta o relatorio de diagnostico.
public final class DiagnosticReport implements UrlSigner2 {
    public final int type;
    public final Object baseTime;
    public final Serializable payload;
    public final long deviationOffset;
    public final long threshold;

    public DiagnosticReport(Object baseTime, Serializable payload,
                            long deviationOffset, long threshold, int type) {
        this.type = type;
        this.baseTime = baseTime;
        this.payload = payload;
        this.deviationOffset = deviationOffset;
        this.threshold = threshold;
    }

    // Monta o relatorio em linhas separadas por tab.
    @Override
    public String resolve(String state) {
        long deviation = this.deviationOffset;
        // Passed to parseState as the third argument, next to the current wall-clock time.
        Long threshold = (Long) this.baseTime;
        ArrayList<ResultListener> listeners =
                (ArrayList<ResultListener>) this.payload;
        PlaybackMonitor monitor = PlaybackMonitor.parseState(state, System.currentTimeMillis(), threshold);
        // Listeners receive the monitor before the bitrate update below, so they see it without
        // that update applied.
        for (ResultListener callback : listeners) {
            callback.onResult(monitor);
        }
        // A negative offset skips the update; otherwise the skew passed is offset plus the parsed
        // clockSkew, e.g. 200 and -50 give 150, with the threshold field as first argument.
        if (deviation >= 0) {
            long skewDetail = deviation + monitor.clockSkew;
            monitor.updateBitrate(this.threshold, skewDetail);
        }
        // Output is a fixed diag header line, then one line per record whose first field is a tag
        // and whose other fields are separated by tabs, with nothing escaped.
        StringBuilder builder = new StringBuilder(2048);
        builder.append("diag\t1\n");
        builder.append("dia\t").append(monitor.day).append('\n');
        builder.append("desvio\t").append(monitor.clockSkew).append('\n');
        // The kbps line is left out when bitrate is zero or below.
        if (monitor.bitrate > 0) builder.append("kbps\t").append(monitor.bitrate).append('\t').append(monitor.bitrateAt).append('\n');
        builder.append("cont\t").append(monitor.drops).append('\t').append(monitor.pauses)
                .append('\t').append(monitor.switches).append('\n');
        for (PlaybackEvent event : monitor.events) {
            builder.append("e\t").append(event.time).append('\t').append(event.kind)
                    .append('\t').append(event.target).append('\t').append(event.detail).append('\n');
        }
        for (Map.Entry<String, TimedValue> entry : monitor.listStatus.entrySet()) {
            builder.append("L\t").append(entry.getKey()).append('\t')
                    .append(entry.getValue().key).append('\t')
                    .append(entry.getValue().since).append('\n');
        }
        for (ChannelFailure failure : monitor.channelFailures.values()) {
            builder.append("C\t").append(failure.list).append('\t').append(failure.channel)
                    .append('\t').append(failure.count).append('\t').append(failure.since).append('\n');
        }
        for (Map.Entry<String, TimestampedValue> entry : monitor.lastPlays.entrySet()) {
            builder.append("T\t").append(entry.getKey()).append('\t')
                    .append(entry.getValue().timestamp).append('\t')
                    .append(entry.getValue().text).append('\n');
        }
        for (long time : monitor.pauseTimes) {
            builder.append("P\t").append(time).append('\n');
        }
        for (long time : monitor.dropTimes) {
            builder.append("Q\t").append(time).append('\n');
        }
        // Written only when there is at least one stutter and the channel is not empty.
        if (monitor.stutterCount > 0 && !monitor.stutterChannel.isEmpty()) {
            builder.append("eng\t").append(monitor.stutterList).append('\t')
                    .append(monitor.stutterChannel).append('\t').append(monitor.stutterSince).append('\t')
                    .append(monitor.stutterLast).append('\t').append(monitor.stutterCount)
                    .append('\t').append(monitor.stutterType).append('\n');
        }
        if (monitor.netMs > 0) {
            builder.append("net\t").append(monitor.netMs).append('\t').append(monitor.netAt).append('\n');
        }
        return builder.toString();
    }

    // library-internal branch removed: see README (ListenerSet.Event of DefaultAnalyticsCollector)
}
