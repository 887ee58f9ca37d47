package org.mule.tooling.core.generator;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.dom4j.impl.AbstractNodeWrapperDOM4J;
import org.mule.tooling.core.dom.dom4j.impl.DOM4JFactory;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

/**
 * Per-node XML generation. getNamespaces lists the namespaces the generated element needs.
 */
public interface INodeXmlGenerator {

	public List<Namespace> getNamespaces(MessageFlowEntity node);

	/**
	 * Generate the XML wrapper element for a node. A generator written against dom4j (start and
	 * finish) generates through start, in the dom4j path's context.
	 */
	default IElementWrapper generate(MessageFlowEntity node, IFlowTransformerContext context) {
		return DOM4JFactory.wrapElement(start(node, (FlowTransformerContext) context));
	}

	/**
	 * A generator written against dom4j keeps no element to update: the node is written whole on
	 * the next generation.
	 */
	default void update(IMessageFlowNode node) {
	}

	/**
	 * dom4j generation path: writes the node's element under the context's current parent and
	 * returns it. Unless a generator writes dom4j itself, the element comes from generate over the
	 * context's document; a node that generates nothing gives null.
	 */
	default Element start(MessageFlowEntity node, FlowTransformerContext context) {
		IElementWrapper created = generate(node, context);
		if (created == null) {
			return null;
		}
		Element element = (Element) ((AbstractNodeWrapperDOM4J) created).getNode();
		if (element.getParent() == null) {
			context.getParent().add(element);
		}
		return element;
	}

	/**
	 * Closes what start opened; generate writes the whole element, so nothing is left to close.
	 */
	default void finish(MessageFlowEntity node, FlowTransformerContext context) {
	}
}
