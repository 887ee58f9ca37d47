/*
 * Writes a poll element in the Mule namespace for a multi-source node, taking its frequency
 * attribute from the node's stored properties through PollProperties. The element is added under
 * the context's current parent and then becomes the parent itself, so elements for nested nodes
 * are written inside it. finish steps the parent back up one level, so it must follow start for
 * the same node.
 */
package org.mule.tooling.ui.modules.core.multisource.poll;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class PollXmlGenerator implements INodeXmlGenerator {

	public List<Namespace> getNamespaces(MessageFlowEntity entity) {
		return null;
	}
	
	public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
		MultiSourceNode node = (MultiSourceNode) entity;
		PollProperties props = new PollProperties();
		props.loadFrom(new PropertyCollectionMap(node.getProperties()));
		Element composite = DocumentHelper.createElement(new QName("poll", IMuleNamespaces.NS_MULE));
		composite.addAttribute("frequency",props.getFrequency());
		context.getParent().add(composite);
		context.setParent(composite);
		return composite;
	}

	/**
	 * This moves up from the current parent rather than remembering the poll element, so nested
	 * starts and finishes must be balanced.
	 */
	public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
		Element parent = context.getParent().getParent();
		context.setParent(parent);
	}

}
