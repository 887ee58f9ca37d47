/*
 * Passes the element's containerLevel, resourceTypes and initialPattern attributes as raw strings,
 * together with a PSValidator, to the group's resource helper factory and returns the resulting
 * helper.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.w3c.dom.Element;

public class ResourceAttributeCreator implements AttributeCreator
{

	@Override
	public AttributeHelper create(String id, String decription, boolean required, String metaData, AttributeGroup currentGroup, Element element, Artifact artifact)
	{
		// Absent attributes arrive as empty strings, because DOM getAttribute returns an empty
		// string for a missing attribute; how an empty value is treated is up to
		// addResourceAttributeHelper.
		String containerLevelValue = element.getAttribute("containerLevel");
		String resourceTypeValue = element.getAttribute("resourceTypes");
		String initialPatternValue = element.getAttribute("initialPattern");
		AttributeHelper resourceAttributeHelper = currentGroup.addResourceAttributeHelper(id, element.getAttribute("caption"), decription, required, containerLevelValue, resourceTypeValue,
				initialPatternValue, new AttributeReader.PSValidator());
        return resourceAttributeHelper;
	}

}
