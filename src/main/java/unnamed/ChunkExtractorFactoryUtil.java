/*
 * Static helpers shaped like ChunkExtractor.Factory configuration calls that change nothing: each
 * returns one of its arguments as given and ignores the others, so chaining them leaves the
 * factory and format exactly as passed in.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.source.chunk.ChunkExtractor;
import androidx.media3.extractor.text.SubtitleParser;

/** Pass-through hooks for {@link ChunkExtractor.Factory}; each returns its argument unchanged. */
public abstract class ChunkExtractorFactoryUtil {
  /** Returns {@code input} unchanged. */
  public static ChunkExtractor.Factory withSubtitleParser(
      ChunkExtractor.Factory input, SubtitleParser.Factory subtitleParserFactory) {
    return input;
  }

  /** Returns {@code input} unchanged. */
  public static ChunkExtractor.Factory withIndex(
          ChunkExtractor.Factory input, int startIndex) {
    return input;
  }

  /** Returns {@code manifestFormat} unchanged. */
  public static Format withFormat(ChunkExtractor.Factory input, Format manifestFormat) {
    // Returns the format rather than the factory; the factory argument plays no part.
    return manifestFormat;
  }

  /** Returns {@code input} unchanged. */
  public static ChunkExtractor.Factory withFlag(
      ChunkExtractor.Factory input, boolean isLive) {
    return input;
  }
}
