/*
 * Builds an enum helper for a radio group whose options come from the element's child elements. It
 * then sets the helper's icon, along with optional custom-value and label flags read from boolean
 * attributes, before returning it.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.util.ArrayList;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RadioAttributeCreator implements AttributeCreator {
	public AttributeHelper create(String id, String decription, boolean required, String metaData, AttributeGroup currentGroup,
			Element attElement, Artifact artifact) {
		NodeList childNodes = attElement.getChildNodes();
		ArrayList<EnumOption> options = new ArrayList<EnumOption>();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			// Only element children become options; text and comment nodes between them are
			// skipped.
			if (node instanceof Element) {
				Element childElement = (Element) node;
				String val = childElement.getAttribute("value");
				String caption = childElement.getAttribute("caption");
				// A child with value="a" and no caption yields EnumOption("a", "a"), so the value
				// itself is shown.
				if (caption.length() == 0)
					caption = val;
				options.add(new EnumOption(val, caption));
			}
		}
		EnumHelper addStringHelper = (EnumHelper) currentGroup.addEnumHelper(id, attElement.getAttribute("caption"),
		      required, decription, attElement.getAttribute("defaultValue"), false, options,
				true, Boolean.parseBoolean(attElement.getAttribute("horizontal")));
		if (required)
			addStringHelper.setImage(AttributeReader.stringReqAtr);
		else
			addStringHelper.setImage(AttributeReader.stringAtr);

		// allowsCustom and showLabel are only ever switched on here; a false or missing attribute
		// leaves whatever the group set.
		if (Boolean.parseBoolean(attElement.getAttribute("allowsCustom")))
			addStringHelper.setAllowsCustom(true);
		if (Boolean.parseBoolean(attElement.getAttribute("showLabel")))
			addStringHelper.setShowLabel(true);
		if (Boolean.parseBoolean(attElement.getAttribute("showLabel")))
			addStringHelper.setShowLabel(true);
		
		return addStringHelper;
	}
}
