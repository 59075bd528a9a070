/*
 * Guava Function that applies one of 30 conversions chosen by kind: kinds 0 to 28 plus a default.
 * Most convert media3 objects to and from Bundle; a few are Guava or Java helpers. The argument is
 * cast to the type its case needs, so a mismatched argument throws ClassCastException.
 */
package unnamed;

import android.os.Bundle;
import android.util.Pair;

import androidx.media3.common.Format;
import androidx.media3.common.Label;
import androidx.media3.common.MediaItem;
import androidx.media3.common.StreamKey;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.audio.DefaultGainProvider;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.MediaExtractorCompat;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.BundledExtractorsAdapter;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.mp4.Track;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Range;
import com.google.common.net.MediaType;
import com.google.common.util.concurrent.ClosingFuture;

import java.util.Collection;

// kind escolhe qual conversão é aplicada ao argumento
@SuppressWarnings({
		"deprecation",
		"cast",
		"varargs",
		"rawtypes",
		"unchecked"
})
public final class ConverterFunction
		implements Function {
	// Fixed at construction, so one instance always performs the same conversion.
	public final int kind;

	public ConverterFunction(int n) {
		this.kind = n;
	}

	@Override
	public final Object apply(Object arg) {
		switch (kind) {
			case 0: {
				return BundledExtractorsAdapter.a((Extractor)arg);
			}
			case 1: {
				return ClosingFuture.Combiner.a((ClosingFuture)arg);
			}
			case 2: {
				// Cue has two bundle forms, serializable in kind 2 and binder-based in kind 5;
				// kind 4 reads a bundle back.
				return ((Cue)arg).toSerializableBundle();
			}
			case 3: {
				return CueGroup.a((Cue)arg);
			}
			case 4: {
				return Cue.fromBundle((Bundle)arg);
			}
			case 5: {
				return ((Cue)arg).toBinderBasedBundle();
			}
			case 6: {
				return DefaultGainProvider.Builder.b((Pair)arg);
			}
			case 7: {
				// Kinds 7 and 9, 8 and 10, 13 and 14, 19 and 21, and 20 and 22 are
				// toBundle/fromBundle pairs for the same type.
				return ((TrackGroupArray)arg).toBundle();
			}
			case 8: {
				return ((DefaultTrackSelector.SelectionOverride)arg).toBundle();
			}
			case 9: {
				return TrackGroupArray.fromBundle((Bundle)arg);
			}
			case 10: {
				return DefaultTrackSelector.SelectionOverride.fromBundle((Bundle)arg);
			}
			case 11: {
				// Each call builds a new collector around the given Clock.
				return new DefaultAnalyticsCollector((Clock)arg);
			}
			case 12: {
				return ((Iterable)arg).iterator();
			}
			case 13: {
				return ((Label)arg).toBundle();
			}
			case 14: {
				return Label.fromBundle((Bundle)arg);
			}
			case 15: {
				return Format.a((Label)arg);
			}
			case 16: {
				// Guava throws IllegalStateException when the range has no upper bound; the same
				// holds for the lower bound in kind 17.
				return ((Range)arg).upperBound();
			}
			case 17: {
				return ((Range)arg).lowerBound();
			}
			case 18: {
				return MediaExtractorCompat.a((Extractor)arg);
			}
			case 19: {
				return ((StreamKey)arg).toBundle();
			}
			case 20: {
				return ((MediaItem.SubtitleConfiguration)arg).toBundle();
			}
			case 21: {
				return StreamKey.fromBundle((Bundle)arg);
			}
			case 22: {
				return MediaItem.SubtitleConfiguration.fromBundle((Bundle)arg);
			}
			case 23: {
				return MediaType.a((String)arg);
			}
			case 24: {
				// Duplicates in the collection are kept as counts.
				return ImmutableMultiset.copyOf((Collection)arg);
			}
			case 25: {
				return Mp4Extractor.a((Track)arg);
			}
			case 26: {
				return Timeline.Window.fromBundle((Bundle)arg);
			}
			case 27: {
				return Timeline.Period.fromBundle((Bundle)arg);
			}
			case 28: {
				return Format.fromBundle((Bundle)arg);
			}
		}
		// Reached by any kind not listed above, including negatives.
		return TrackGroupArray.a((TrackGroup)arg);
	}
}
