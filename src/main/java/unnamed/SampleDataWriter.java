/*
 * Static helpers around a Media3 TrackOutput, writing sample data from a DataReader or a
 * ParsableByteArray, always as sample data part 0.
 */
package unnamed;

import androidx.media3.common.DataReader;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.TrackOutput;

public abstract class SampleDataWriter {
    public static int sampleData(TrackOutput output, DataReader input, int length, boolean allowEndOfInput) {
        try {
            return output.sampleData(input, length, allowEndOfInput, 0);
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws, so the original exception, even a checked
            // IOException, reaches the caller unchanged.
            throw SampleDataWriter.<RuntimeException>rethrowUnchecked(thrown);
        }
    }

    public static void writeSample(TrackOutput output, ParsableByteArray data, int length) {
        output.sampleData(data, length, 0);
    }

    public static void noop(TrackOutput output, long timeUs) {}

    // Repassa a exceção verificada sem declará-la na assinatura.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as it is.
        throw (T) thrown;
    }
}
