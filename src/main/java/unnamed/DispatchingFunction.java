/*
 * One Guava Function class serving three uses, picked by kind at construction. Kind 0 hands the
 * ValueGraph and an EndpointPair to AbstractValueGraph.e, kind 1 escapes a String with the
 * Escaper, and other kinds call modifyTrack on the FragmentedMp4Extractor with a Track. target and
 * argument must match the chosen kind, or the casts throw ClassCastException.
 */
package unnamed;

import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Track;

import com.google.common.base.Function;
import com.google.common.escape.Escaper;
import com.google.common.graph.AbstractValueGraph;
import com.google.common.graph.EndpointPair;
import com.google.common.graph.ValueGraph;

public final class DispatchingFunction implements Function {

    public final Object target;

    /**
     * Only 0 and 1 are tested; any other value, negative included, reaches the extractor branch.
     */
    public final int kind;

    public DispatchingFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object argument) {
        Object result;

        switch (this.kind) {
            case 0: {
                ValueGraph<Object, Object> graph = (ValueGraph) this.target;
                // Aresta do grafo
                EndpointPair<Object> edgePair = (EndpointPair) argument;
                result = AbstractValueGraph
                    .e(graph, edgePair);
                break;
            }
            case 1: {
                // Escaper
                Escaper escaper = (Escaper) this.target;
                // Texto a ser escapado
                String text = (String) argument;
                result = escaper.escape(text);
                break;
            }
            default: {
                FragmentedMp4Extractor extractor = (FragmentedMp4Extractor) this.target;
                Track track = (Track) argument;
                result = extractor.modifyTrack(track);
                break;
            }
        }

        return result;
    }

}
