/*
 * A Guava Function bound to a graph and a node; each apply passes the graph, the node and its
 * input to a static method of ImmutableNetwork when kind is 0, or of ImmutableValueGraph
 * otherwise.
 */
package unnamed;

import com.google.common.base.Function;
import com.google.common.graph.ImmutableNetwork;
import com.google.common.graph.ImmutableValueGraph;
import com.google.common.graph.Network;
import com.google.common.graph.ValueGraph;

public final class GraphFunction implements Function
{
	public final int kind;
	public final Object graph;
	public final Object node;

	public GraphFunction(int n, Object object, Object object2) {
		this.kind = n;
		this.graph = object;
		this.node = object2;
	}

	@Override
	public final Object apply(Object object) {
		switch (this.kind) {
			// graph must be a Network for kind 0 and a ValueGraph for any other kind, or the cast
			// throws.
			case 0:
				return ImmutableNetwork.i((Network)this.graph, this.node, object);
			default:
				return ImmutableValueGraph.f((ValueGraph)this.graph, this.node, object);
		}
	}
}
