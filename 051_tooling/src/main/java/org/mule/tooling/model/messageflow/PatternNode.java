/*
 * Pattern node kind that adds nothing to MessageFlowNode except dispatching to visitPatternNode,
 * which the XML generator routes to processMessageFlowNode.
 */
package org.mule.tooling.model.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

public class PatternNode extends MessageFlowNode {

	protected PatternNode(INodeNameProvider nameProvider) {
		this(nameProvider, null);
	}
	
	public PatternNode(INodeNameProvider createNameProvider, IElementWrapper element) {
		super(createNameProvider, element);
	}

	@Override
	public void accept(MessageFlowEntityVisitor visitor) {
		visitor.visitPatternNode(this);
	}
}
