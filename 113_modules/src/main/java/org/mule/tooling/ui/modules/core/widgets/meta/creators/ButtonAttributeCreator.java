/*
 * Builds a button helper through the group and sets it up from the element: the action class,
 * alignment, the artifact, a default value, a link style and an icon that depends on whether the
 * attribute is required.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ButtonAttributeHelper;
import org.w3c.dom.Element;

/**
 * A Button attribute that handles an action, given by the "class" attribute, when the user pushes a button.
 */
public class ButtonAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
			Element element, Artifact muleArtifact) {
		String defaultValue = null;
		String attribute = element.getAttribute("defaultValue");
		// An empty defaultValue leaves the default null; under DOM an absent attribute also reads
		// as empty.
		if (attribute.length() > 0) {
			defaultValue = attribute;
		}
		ButtonAttributeHelper addStringHelper = gr.addActionHelper(name, element.getAttribute("caption"), decription, required,
				null, null);
		addStringHelper.setActionClass(element.getAttribute("class"));
		String align = element.getAttribute("align");
		if (align != null) {
			addStringHelper.setAlignment(align);
		}
		addStringHelper.setMuleArtifact(muleArtifact);
		// The type argument is stored as the helper's original name.
		addStringHelper.setOriginalName(type);
		addStringHelper.setDefaultValue(defaultValue);
		// Only the exact style value "link" sets the link flag; any other value or an absent style
		// clears it.
		addStringHelper.setLink(element.getAttribute("style").equals("link"));
		if (!required) {
			addStringHelper.setImage(AttributeReader.stringAtr);
		} else {
			addStringHelper.setImage(AttributeReader.stringReqAtr);
		}
		return addStringHelper;
	}

}
