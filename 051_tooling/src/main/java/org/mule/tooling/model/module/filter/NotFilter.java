/*
 * Inverts a wrapped node definition filter in both accepts forms; the expression factory builds it
 * for "!" operands. toString puts "!" in front of the wrapped filter's text, so a printed filter
 * shows its negations.
 */
package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.NodeDefinition;

public class NotFilter implements INodeDefinitionFilter {

	private INodeDefinitionFilter filter;

	public NotFilter(INodeDefinitionFilter filter) {
		this.filter = filter;
	}

	@Override
	public boolean accepts(NodeDefinition definition, INodeDefinitionResolver parentResolver) {
		return !filter.accepts(definition, parentResolver);
	}

	@Override
	public boolean accepts(IMessageFlowNode host, NodeDefinition guest, INodeDefinitionResolver parentResolver) {
		return !filter.accepts(host, guest, parentResolver);
	}

	public INodeDefinitionFilter getFilter() {
		return filter;
	}

	@Override
	public String toString() {
		return "!" + filter;
	}
}
