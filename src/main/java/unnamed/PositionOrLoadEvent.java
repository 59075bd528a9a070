/*
 * Holds the arguments of one media3 listener notification so it can be delivered later to each
 * listener. As a ListenerSet.Event, kind 0 sends a position change to DefaultAnalyticsCollector.P
 * and every other kind sends a load event to DefaultAnalyticsCollector.p. As a Consumer, it always
 * hands a load event to MediaSourceEventListener.EventDispatcher.c, whatever the kind. (Held in the
 * first commit as a second AnalyticsEvent2; the two only shared the name.)
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

public final class PositionOrLoadEvent implements ListenerSet.Event, Consumer {
    public final int kind;
    public final Object analyticsTime;
    public final int code;
    public final Object info;
    public final Object data;

    /**
     * Always sets kind 0, with the reason in code and the old and new positions in info and data.
     */
    public PositionOrLoadEvent(AnalyticsListener.EventTime analyticsTime, Player.PositionInfo info, Player.PositionInfo data, int code) {
        this.kind = 0;
        this.analyticsTime = analyticsTime;
        this.code = code;
        this.info = info;
        this.data = data;
    }

    @Override
    public void accept(Object listener) {
        MediaSourceEventListener.EventDispatcher.c((MediaSourceEventListener.EventDispatcher) analyticsTime, (LoadEventInfo) info, (MediaLoadData) data, code, (MediaSourceEventListener) listener);
    }

    @Override
    public void invoke(Object listener) {
        switch (kind) {
            default:
                DefaultAnalyticsCollector.p((AnalyticsListener.EventTime) analyticsTime, (LoadEventInfo) info, (MediaLoadData) data, code, (AnalyticsListener) listener);
                return;
            case 0:
                int reason = code;
                Player.PositionInfo oldPosition = (Player.PositionInfo) info;
                Player.PositionInfo newPosition = (Player.PositionInfo) data;
                DefaultAnalyticsCollector.P((AnalyticsListener.EventTime) analyticsTime, reason, oldPosition, newPosition, (AnalyticsListener) listener);
        }
    }

    /**
     * The first argument is untyped because accept casts it to an EventDispatcher while invoke
     * casts it to an EventTime. Kind must not be 0 here, since kind 0 would cast the load info to
     * a position.
     */
    public PositionOrLoadEvent(Object eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int type, int kind) {
        this.kind = kind;
        this.analyticsTime = eventTime;
        info = loadEventInfo;
        data = mediaLoadData;
        code = type;
    }
}
