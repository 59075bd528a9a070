/*
 * Static pass-throughs that hand their argument unchanged to the matching AudioAttributes.Builder
 * setter. They return nothing, so the caller keeps building with the same builder.
 */
package unnamed;

import android.media.AudioAttributes;

/**
 * Chamadas de espacialização de {@link AudioAttributes.Builder} isoladas em classe própria.
 */
public abstract class AudioAttributesHelper {
    /** Define {@link AudioAttributes.Builder#setSpatializationBehavior}. */
    public static void applySpatializationBehavior(AudioAttributes.Builder builder, int behavior) {
        builder.setSpatializationBehavior(behavior);
    }

    /**
     * Forwards the flag to setIsContentSpatialized on the given builder.
     */
    public static void applyContentSpatialized(AudioAttributes.Builder builder, boolean spatialized) {
        builder.setIsContentSpatialized(spatialized);
    }
}
