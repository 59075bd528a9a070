/*
 * Static helpers that forward to an ImageDecoder: queueInput casts the untyped input to
 * DecoderInputBuffer before queuing, so any other type throws ClassCastException, and
 * dequeueOutput returns the decoder's result untyped.
 */
package unnamed;

import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.image.ImageDecoder;
import androidx.media3.exoplayer.image.ImageDecoderException;

/** Chamadas de fila e saída do {@link ImageDecoder}. */
public abstract class ImageDecoders {

    public static void queueInput(ImageDecoder decoder, Object input) throws ImageDecoderException {
        decoder.queueInputBuffer((DecoderInputBuffer) input);
    }

    public static Object dequeueOutput(ImageDecoder decoder) throws ImageDecoderException {
        return decoder.dequeueOutputBuffer_2();
    }
}
