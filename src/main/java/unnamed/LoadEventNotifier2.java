/*
 * Carries one fixed event time and load data and delivers them to each listener the ListenerSet
 * passes in. invoke casts each listener to AnalyticsListener and forwards all three values to one
 * of two static DefaultAnalyticsCollector helpers. Kind 0 selects the first helper, and any other
 * kind selects the second.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.MediaLoadData;

/**
 * Entrega um evento de carga (hora + mídia fixadas) a cada AnalyticsListener.
 */
public final class LoadEventNotifier2 implements ListenerSet.Event
{

	public final int kind;
	public final AnalyticsListener.EventTime eventTime;
	public final MediaLoadData loadData;

	public LoadEventNotifier2(final AnalyticsListener.EventTime eventTime, final MediaLoadData loadData, final int kind)
	{
		this.kind = kind;
		this.eventTime = eventTime;
		this.loadData = loadData;
	}

	@Override
	public final void invoke(final Object m)
	{
		final int kind = this.kind;
		final AnalyticsListener l = (AnalyticsListener) m;
		switch (kind)
		{
			case 0:
				DefaultAnalyticsCollector.J(eventTime, loadData, l);
				break;

			default:
				DefaultAnalyticsCollector.r0(eventTime, loadData, l);
		}
	}

}
