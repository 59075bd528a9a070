/*
 * Packs one target and two ints into an object that serves either as a bitmap callback or as a
 * listener event. target must be a PosterCard for onBitmapLoaded and an
 * AnalyticsListener.EventTime for invoke, or the cast throws. Both methods pass the two ints on
 * unchanged.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * Dispatches either an analytics event or a loaded bitmap, each with two int arguments.
 */
public final class AnalyticsEvent8 implements ListenerSet.Event, BitmapCallback {
	public final int primary, secondary;
	public final Object target;

	public AnalyticsEvent8(Object target, int primary, int secondary) {
		this.target = target;
		this.primary = primary;
		this.secondary = secondary;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		DimensionUtil.setCoverImage(((PosterCard) target).poster, bitmap, true, primary, secondary);
	}

	@Override
	public void invoke(Object listener) {
		AnalyticsListener analyticsListener = (AnalyticsListener) listener;
		analyticsListener.onSurfaceSizeChanged((AnalyticsListener.EventTime) target,
			primary, secondary);
	}

}
