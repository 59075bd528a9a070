/*
 * Media3 renderers factory that leaves both image renderer hooks empty, so players built from it
 * get no image renderers.
 */
package unnamed;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;

import java.util.ArrayList;

/**
 * Renderers factory that builds no image renderers.
 */
public final class NoImageRenderersFactory extends DefaultRenderersFactory {

    public NoImageRenderersFactory(Context context) { super(context); }

    /**
     * Leaving the list unchanged adds nothing to the renderers that are built.
     */
    @Override
    public final void buildImageRenderers(ArrayList out) {
        // no image renderers
    }

    @Override
    public final void buildImageRenderers(Context context, ArrayList out) {
        // no image renderers
    }
}
