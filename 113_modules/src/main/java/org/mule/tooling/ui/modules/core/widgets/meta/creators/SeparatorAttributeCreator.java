/*
 * Adds a SeparatorHelper named after the raw name to the current group and returns it; every other
 * input, including the element, is ignored.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.w3c.dom.Element;

public class SeparatorAttributeCreator implements AttributeCreator
{
	@Override
	public AttributeHelper create(String rawName, String description, boolean required, String metaData, AttributeGroup currentGroup, Element attElement, Artifact artifact)
	{
		SeparatorHelper helper = new SeparatorHelper(rawName);
        currentGroup.add(helper);
        return helper;
	}
}
