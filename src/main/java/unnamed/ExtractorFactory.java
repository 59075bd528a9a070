/*
 * ExtractorsFactory whose kind selects the container: 0 fragmented MP4, 1 Matroska, 2 MP4,
 * anything else MPEG-TS. createExtractors returns the array from that extractor class's static
 * helper, called with the stored subtitle parser factory. The setters and the Uri-based
 * createExtractors hand this instance to ExtractorFactories helpers and return their result; the
 * fields here are final and never change.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.mkv.MatroskaExtractor;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.TsExtractor;

import java.util.Map;

public final class ExtractorFactory
		implements ExtractorsFactory {
	public final int kind;
	public final SubtitleParser.Factory subtitleFactory;

	public ExtractorFactory(SubtitleParser.Factory factory, int kind) {
		this.kind = kind;
		this.subtitleFactory = factory;
	}

	@Override
	public final Extractor[] createExtractors() {
		switch (kind) {
			case 0: {
				return FragmentedMp4Extractor.a(this.subtitleFactory);
			}
			case 1: {
				return MatroskaExtractor.a(this.subtitleFactory);
			}
			case 2: {
				return Mp4Extractor.b(this.subtitleFactory);
			}
		}
		// Kinds other than 0 to 2, including negatives, fall back to the TS extractors.
		return TsExtractor.b(this.subtitleFactory);
	}

	@Override
	public final ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int codecFlags) {
		int current = kind;
		return ExtractorFactories.withFlags(this, codecFlags);
	}

	@Override
	public final ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean enabled) {
		int current = kind;
		return ExtractorFactories.withTimestampAdjustment(this, enabled);
	}

	@Override
	public final ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
		int current = kind;
		return ExtractorFactories.withSubtitleParser(this, factory);
	}

	@Override
	public final Extractor[] createExtractors(Uri uri, Map map) {
		int current = kind;
		return ExtractorFactories.createExtractors(this, uri, map);
	}
}
