/*
 * Turns a boolean metadata element into a helper that the group builds and holds, passing along
 * the negative flag, an optional default and the caption read from the element.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.BooleanAttributeHelper;
import org.w3c.dom.Element;

/**
 * This is a creator for a boolean attribute, there is an optional "negative" attribute that marks the boolean as negative
 * when set to true.
 */
public class BooleanAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String description, boolean mandotory, String type, AttributeGroup gr,
			Element element, Artifact muleArtifact) {
		String negative = element.getAttribute("negative");
		// The check is case sensitive, so only the exact text "true" makes the helper negative;
		// "TRUE" or an absent attribute give false.
		boolean isNegative = (negative != null) && negative.equals("true");
		String defaultValueAttribute = element.getAttribute("defaultValue");
		// A blank or absent defaultValue gives null, meaning no default; any other text goes
		// through Boolean.parseBoolean, so "yes" becomes false.
		Boolean defaultValue = StringUtils.isBlank(defaultValueAttribute) ? null : Boolean
				.parseBoolean(defaultValueAttribute);
		BooleanAttributeHelper addBooleanHelper = gr.addBooleanHelper(name, element.getAttribute("caption"), description,
				defaultValue, isNegative);
		addBooleanHelper.setImage(AttributeReader.booleanAtr);
		return addBooleanHelper;
	}

}
