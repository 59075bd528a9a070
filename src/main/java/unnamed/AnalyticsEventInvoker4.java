/*
 * A ListenerSet event that carries an event time, a format and a decoder-reuse evaluation. When
 * invoked once per listener, it forwards them to one of two static DefaultAnalyticsCollector
 * methods chosen by eventType. The fields are fixed at construction, so every listener receives
 * identical data.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventInvoker4 implements ListenerSet.Event
{
	public final int eventType;
	public final AnalyticsListener.EventTime eventTime;
	public final Format format;
	public final DecoderReuseEvaluation evaluation;

	public AnalyticsEventInvoker4(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation evaluation, int n) {
		this.eventType = n;
		this.eventTime = eventTime;
		this.format = format;
		this.evaluation = evaluation;
	}

	@Override
	public final void invoke(Object object) {
		// The listener set must hold AnalyticsListener instances; any other element would throw
		// ClassCastException here.
		AnalyticsListener listener = (AnalyticsListener)object;
		// eventType 0 selects W; every other value selects x.
		switch (this.eventType) {
			case 0: {
				DefaultAnalyticsCollector.W(this.eventTime, this.format, this.evaluation, listener);
				return;
			}
			default: {
				DefaultAnalyticsCollector.x(this.eventTime, this.format, this.evaluation, listener);
				return;
			}
		}
	}
}
