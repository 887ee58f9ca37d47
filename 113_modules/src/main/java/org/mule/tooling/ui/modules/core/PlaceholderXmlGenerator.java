/*
 * Implements the node XML generator interface with methods that do no work: no namespaces are
 * reported, no start element is built, and finishing changes neither the entity nor the context.
 */
package org.mule.tooling.ui.modules.core;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class PlaceholderXmlGenerator implements INodeXmlGenerator {

	public List<Namespace> getNamespaces(MessageFlowEntity entity) {
		// Callers get null here, not an empty list.
		return null;
	}

	public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
		return null;
	}

	public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
	}

}
