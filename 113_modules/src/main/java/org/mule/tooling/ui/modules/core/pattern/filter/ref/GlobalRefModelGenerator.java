/*
 * Builds a reference filter node's properties from the XML element's ref attribute.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.ref;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class GlobalRefModelGenerator implements IModelGenerator {

	@Override
	public void generate(Element muleModel, MessageFlowEntity uiModel) {
		// The cast fails with ClassCastException unless uiModel is a PatternNode.
		PatternNode payloadFilterNode = (PatternNode) uiModel;

		PropertyCollectionMap props = new PropertyCollectionMap();

		Attribute ref = muleModel.attribute("ref");
		props.addProperty(GlobalRefFilterProperties.FILTER_GLOBAL_REF, ref);
		// The node receives a collection built from ref alone, so no other attribute of the
		// element is carried over.
		payloadFilterNode.setProperties(props.asPropertyCollection());
	}
}
