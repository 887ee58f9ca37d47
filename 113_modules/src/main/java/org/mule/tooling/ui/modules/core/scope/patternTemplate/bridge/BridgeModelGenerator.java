/*
 * Meets the scope model generator contract for the bridge: generate changes neither the XML
 * element nor the flow entity, and getFilteredElements returns null for any input.
 */
package org.mule.tooling.ui.modules.core.scope.patternTemplate.bridge;

import java.util.List;

import org.dom4j.Element;
import org.mule.tooling.core.generator.IScopeModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class BridgeModelGenerator implements IScopeModelGenerator {

	public void generate(Element muleModel, MessageFlowEntity uiModel) {
	}

	public List<Element> getFilteredElements(List<Element> all) {
		return null;
	}
}
