/*
 * Static helpers around a media3 ExtractorsFactory. The with* methods hand back the same factory
 * they receive and do not use their other argument. createExtractors calls the factory's
 * no-argument createExtractors, leaving uri and responseHeaders unused.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.Map;

public abstract class ExtractorFactories {

  public static ExtractorsFactory withFlags(ExtractorsFactory factory, int flags) {
    return factory;
  }

  public static ExtractorsFactory withTimestampAdjustment(ExtractorsFactory factory, boolean forceEnable) {
    return factory;
  }

  public static ExtractorsFactory withSubtitleParser(ExtractorsFactory factory, SubtitleParser.Factory subtitleParserFactory) {
    return factory;
  }

  /**
   * Returns a new zero-length array on each call.
   */
  public static Extractor[] emptyExtractors() {
    return new Extractor[0];
  }

  public static Extractor[] createExtractors(ExtractorsFactory factory, Uri uri, Map responseHeaders) {
    return factory.createExtractors();
  }
}
