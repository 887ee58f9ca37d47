/*
 * Copies the pattern attribute of a parsed filter element into the property map under the regex
 * pattern key, after the base generator has added its shared properties.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.regex;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterModelGenerator;

public class RegExModelGenerator extends BaseFilterModelGenerator {

	@Override
	protected void generateWith(Element muleModel, PropertyCollectionMap props) {
		super.generateWith(muleModel, props);
		final Attribute pattern = muleModel.attribute("pattern");
		props.addProperty(RegExFilterProperties.FILTER_REGEX_PATTERN, pattern);
	}

}
