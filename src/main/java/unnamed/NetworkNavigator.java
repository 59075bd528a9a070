/*
 * Static pass-throughs to a Guava Network's predecessors and successors of a node, returned as a
 * plain Iterable.
 */
package unnamed;

import com.google.common.graph.Network;

public abstract class NetworkNavigator {
  public static Iterable predecessors(Network network,Object node) {
    return network.predecessors(node);
  }

  public static Iterable successors(Network network,Object node) {
    return network.successors(node);
  }
}
