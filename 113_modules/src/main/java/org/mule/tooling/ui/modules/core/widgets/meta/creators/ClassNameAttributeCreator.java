/*
 * Builds a String-valued class name helper with the class icon. Its constraints come from the
 * element's implements, extends and assignableFrom attributes. It then sets the description and
 * adds the helper to the group.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ClassNameAttributeHelper;
import org.w3c.dom.Element;

public class ClassNameAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
			Element element, Artifact muleArtifact) {
		// Each constraint is passed exactly as read, so an absent one arrives as an empty string
		// rather than null.
		String mustImplement = element.getAttribute("implements");
		String mustExtend = element.getAttribute("extends");
		String assignableFrom = element.getAttribute("assignableFrom");
		AttributeHelper classNameHelper = new ClassNameAttributeHelper(name, element.getAttribute("caption"), String.class,
				required, mustImplement, mustExtend, assignableFrom, AttributeReader.classAtr);
		classNameHelper.setDescription(decription);
		gr.add(classNameHelper);
		return classNameHelper;
	}

}
