/*
 * Generic static pass-throughs to a Guava Graph's predecessor and successor views of one node.
 */
package unnamed;

import com.google.common.graph.Graph;

public abstract class GraphHelper {
    public static <N> Iterable<N> predecessorsOf(Graph<N> graph, N node) {
        return graph.predecessors(node);
    }

    public static <N> Iterable<N> successorsOf(Graph<N> graph, N node) {
        return graph.successors(node);
    }
}
