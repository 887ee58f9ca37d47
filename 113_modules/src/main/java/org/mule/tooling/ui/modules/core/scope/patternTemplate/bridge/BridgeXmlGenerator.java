/*
 * Node XML generator for the bridge whose calls produce no output: getNamespaces and start both
 * return null, and finish does nothing.
 */
package org.mule.tooling.ui.modules.core.scope.patternTemplate.bridge;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class BridgeXmlGenerator implements INodeXmlGenerator {

	public List<Namespace> getNamespaces(MessageFlowEntity entity) {
		return null;
	}

	public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
		return null;
	}

	public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
	}
}
