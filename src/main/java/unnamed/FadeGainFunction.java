/*
 * Guava Function that adapts DefaultGainProvider.Builder.a to one argument. It binds the fade
 * duration, fade provider and frame count given at construction and passes each incoming value as
 * the last argument. That value must be an android.util.Pair, or the cast throws
 * ClassCastException.
 */
package unnamed;

import android.util.Pair;

import androidx.media3.common.audio.DefaultGainProvider;

import com.google.common.base.Function;

public final class FadeGainFunction implements Function {
    public final DefaultGainProvider.FadeProvider fadeProvider;
    public final long totalFadeDurationUs;
    public final long totalFrames;

    public FadeGainFunction(long totalFadeDurationUs, long totalFrames, DefaultGainProvider.FadeProvider fadeProvider) {
        this.totalFadeDurationUs = totalFadeDurationUs;
        this.fadeProvider = fadeProvider;
        this.totalFrames = totalFrames;
    }

    @Override // com.google.common.base.Function
    public final Object apply(Object obj) {
        Pair pair = (Pair) obj;
        return DefaultGainProvider.Builder.a(this.totalFadeDurationUs, this.fadeProvider, this.totalFrames, pair);
    }
}
