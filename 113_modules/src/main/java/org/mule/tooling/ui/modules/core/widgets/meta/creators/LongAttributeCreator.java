/*
 * Builds a long-valued helper from the element's min, max, step and defaultValue attributes,
 * substituting full-range defaults for any that are absent, and tags it with the required or
 * optional string icon.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.w3c.dom.Element;

public class LongAttributeCreator implements AttributeCreator {
	public AttributeHelper create(String id, String decription, boolean required, String metaData, AttributeGroup currentGroup,
			Element element, Artifact artifact) {
		try {
			String max = element.getAttribute("max");
			// DOM getAttribute returns an empty string for a missing attribute, so an absent max
			// becomes Long.MAX_VALUE's text and is parsed back; for example min="5" alone yields
			// default 0, range 5 to Long.MAX_VALUE and step 1.
			if (max.length() == 0)
				max = Long.MAX_VALUE + "";
			String min = element.getAttribute("min");
			long minValue = min.length() > 0 ? Long.parseLong(min) : Long.MIN_VALUE;
			String step = element.getAttribute("step");
			String defaultValueStr = element.getAttribute("defaultValue");
      AttributeHelper helper = currentGroup.addLongHelper(id, element.getAttribute("caption"), decription, required, 
            defaultValueStr.length() > 0 ? Long.parseLong(defaultValueStr) : 0,
          minValue,
          max.length() > 0 ? Long.parseLong(max) : Long.MAX_VALUE,
          step.length() > 0 ? Long.parseLong(step) : 1);
			if (required)
        helper.setImage(AttributeReader.stringReqAtr);
			else
        helper.setImage(AttributeReader.stringAtr);
			return helper;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("unable to parse one of min,max,defaultValue or step attributes" + id);
		}
	}
}
