/*
 * Reads a payload-type filter's XML element back into editor properties: after the base filter
 * fields, it stores the expectedType attribute under PayloadFilterProperties' key.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.payload;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterModelGenerator;

public class PayloadModelGenerator extends BaseFilterModelGenerator {

	@Override
	protected void generateWith(Element muleModel, PropertyCollectionMap props) {
		super.generateWith(muleModel, props);

		// dom4j returns null here when the element has no expectedType attribute.
		Attribute expectedType = muleModel.attribute("expectedType");
		props.addProperty(PayloadFilterProperties.FILTER_PAYLOAD_EXPECTED_TYPE, expectedType);
	}
}
