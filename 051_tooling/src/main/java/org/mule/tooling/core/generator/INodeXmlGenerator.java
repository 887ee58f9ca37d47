package org.mule.tooling.core.generator;

import java.util.List;

import org.dom4j.Namespace;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

/**
 * Per-node XML generation. getNamespaces lists the namespaces the generated element needs.
 */
public interface INodeXmlGenerator {

	public List<Namespace> getNamespaces(MessageFlowEntity node);

	/**
	 * Generate the XML wrapper element for a node
	 */
	IElementWrapper generate(MessageFlowEntity node, IFlowTransformerContext context);

	void update(IMessageFlowNode node);
	
}
