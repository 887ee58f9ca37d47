/*
 * Turns an integer attribute element into a helper registered in the current group, passing
 * caption, default value, Java type, min, max and step through as raw strings.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.w3c.dom.Element;

public class IntegerAttributeCreator implements AttributeCreator {
	public AttributeHelper create(String id, String description, boolean required, String metaData, AttributeGroup currentGroup,
			Element element, Artifact artifact) {
		// Any NumberFormatException thrown while the group builds the helper is rethrown as an
		// IllegalArgumentException naming the attribute id, so bad numeric metadata fails with the
		// offending attribute identified.
		try {
			String javaType = element.getAttribute("javaType");
			String max = element.getAttribute("max");
			String defaultValueStr = element.getAttribute("defaultValue");
			String minStr = element.getAttribute("min");
			String step = element.getAttribute("step");
			AttributeHelper helper = currentGroup.addIntHelper(id, element.getAttribute("caption"), description, required, defaultValueStr,

					javaType, minStr, max, step);
			if (required)
				helper.setImage(AttributeReader.stringReqAtr);
			else
				helper.setImage(AttributeReader.stringAtr);
			return helper;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad metadata for:" + id);
		}
	}
}
