/*
 * Copies the pattern and caseSensitive attributes of a parsed wildcard filter element into the
 * property map under the wildcard keys, after the base generator adds its shared properties.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.wildcard;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterModelGenerator;

public class WildcardModelGenerator extends BaseFilterModelGenerator {

	@Override
	protected void generateWith(Element muleModel, PropertyCollectionMap props) {
		super.generateWith(muleModel, props);
		final Attribute pattern = muleModel.attribute("pattern");
		props.addProperty(WildcardFilterProperties.FILTER_WILDCARD_PATTERN, pattern);
		// This attribute name matches the one the XML generator writes.
		final Attribute caseSensitive = muleModel.attribute("caseSensitive");
		props.addProperty(WildcardFilterProperties.FILTER_WILDCARD_CASE_SENSITIVE, caseSensitive);

	}

}
