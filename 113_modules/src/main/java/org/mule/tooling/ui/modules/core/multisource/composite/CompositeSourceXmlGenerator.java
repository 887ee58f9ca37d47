/*
 * Emits a composite-source element in the Mule namespace during XML generation and makes it the
 * context's current parent, so elements written for nested nodes land inside it. start and finish
 * must be called as a pair for the same node.
 */
package org.mule.tooling.ui.modules.core.multisource.composite;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class CompositeSourceXmlGenerator implements INodeXmlGenerator {

	public List<Namespace> getNamespaces(MessageFlowEntity entity) {
		return null;
	}
	
	public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
		Element composite = DocumentHelper.createElement(new QName("composite-source", IMuleNamespaces.NS_MULE));
		context.getParent().add(composite);
		context.setParent(composite);
		return composite;
	}

	public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
		// This moves up one level from whatever element is current rather than remembering the
		// composite element, so any nested start left without its finish would leave the context
		// one level off.
		Element parent = context.getParent().getParent();
		context.setParent(parent);
	}

}
