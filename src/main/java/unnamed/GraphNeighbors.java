/*
 * Static helpers that forward a node to a Guava ValueGraph and return that node's predecessors or
 * successors.
 */
package unnamed;

import com.google.common.graph.ValueGraph;

public abstract class GraphNeighbors {
  public static Iterable predecessors(ValueGraph graph, Object node) {
    return graph.predecessors(node);
  }

  public static Iterable successors(ValueGraph graph, Object node) {
    return graph.successors(node);
  }
}
