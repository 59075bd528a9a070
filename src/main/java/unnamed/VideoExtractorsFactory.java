/*
 * Wraps one DefaultExtractorsFactory and returns the extractors it creates, minus those whose
 * underlying implementation is a JPEG, PNG, WebP, BMP, HEIF or AVIF extractor. Configuration calls
 * are forwarded to the wrapped factory and return this wrapper, so chained setup keeps the
 * filtering in place.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.avif.AvifExtractor;
import androidx.media3.extractor.bmp.BmpExtractor;
import androidx.media3.extractor.heif.HeifExtractor;
import androidx.media3.extractor.jpeg.JpegExtractor;
import androidx.media3.extractor.png.PngExtractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.webp.WebpExtractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fábrica de extractors de vídeo: o padrão sem os extractors de
 * imagem.
 */
public final class VideoExtractorsFactory implements ExtractorsFactory {

    /**
     * One instance for the factory's lifetime, so options set through the forwarding methods apply
     * to every later createExtractors call.
     */
    public final DefaultExtractorsFactory defaultFactory = new DefaultExtractorsFactory();

    /**
     * Tests getUnderlyingImplementation rather than the Extractor itself, so an image extractor
     * behind a wrapper is still recognised. Order is kept: [Mp4, Jpeg, Ts] becomes [Mp4, Ts], and
     * an empty input gives an empty array.
     */
    public static Extractor[] withoutImageExtractors(Extractor[] inputExtractors) {
        ArrayList<Extractor> out = new ArrayList<>(inputExtractors.length);
        for (Extractor extractor : inputExtractors) {
            Object impl = extractor.getUnderlyingImplementation();
            if (impl instanceof JpegExtractor
                    || impl instanceof PngExtractor
                    || impl instanceof WebpExtractor
                    || impl instanceof BmpExtractor
                    || impl instanceof HeifExtractor
                    || impl instanceof AvifExtractor) {
                continue;
            }
            out.add(extractor);
        }
        return out.toArray(new Extractor[0]);
    }

    @Override
    public final Extractor[] createExtractors() {
        return withoutImageExtractors(defaultFactory.createExtractors());
    }

    @Override
    public final Extractor[] createExtractors(Uri uri,
            Map<String, List<String>> responseHeaders) {
        // The URI and headers let the default factory put the likely extractor first; filtering
        // afterwards keeps that order.
        return withoutImageExtractors(defaultFactory.createExtractors(uri, responseHeaders));
    }

    // Demais opções delegam ao padrão (só repassam a config).
    @Override public final ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory subtitleParserFactory) {
        // Returns this rather than the wrapped factory's result, so a chained call keeps going
        // through the filtering wrapper.
        defaultFactory.setSubtitleParserFactory(subtitleParserFactory);
        return this;
    }

    @Override public final ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean enabled) {
        // The setting lives only in the wrapped factory; this class keeps no copy of it.
        defaultFactory.experimentalSetTextTrackTranscodingEnabled(enabled);
        return this;
    }

    @Override public final ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int flags) {
        // The flags are passed on unchanged and never read here.
        defaultFactory.experimentalSetCodecsToParseWithinGopSampleDependencies(flags);
        return this;
    }
}
