/*
 * Builds the UI properties of a poll node from its XML element, copying only the frequency
 * attribute into a new property collection that replaces the node's properties.
 */
package org.mule.tooling.ui.modules.core.multisource.poll;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Generate the UI model from the XML.
 * 
 * 
 */
public class PollModelGenerator implements IModelGenerator {

	public void generate(Element muleModel, MessageFlowEntity uiModel) {
		// The cast throws ClassCastException if the UI entity is not a MultiSourceNode.
		MultiSourceNode multi = (MultiSourceNode) uiModel;
		PropertyCollectionMap props = new PropertyCollectionMap();
		// An element without a frequency attribute yields null here, and that null is passed on as
		// is.
		Attribute frequency = muleModel.attribute("frequency");
		props.addProperty("frequency", frequency);
		multi.setProperties(props.asPropertyCollection());

	}

}
