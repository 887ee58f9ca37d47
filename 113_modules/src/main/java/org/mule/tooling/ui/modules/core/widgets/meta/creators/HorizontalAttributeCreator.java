/*
 * Builds a horizontal composite attribute by handing the element, group and artifact to a new
 * HCompositeHelper's parse, which returns the helper to give back; the required flag and the
 * required2 string are not used.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.HCompositeHelper;
import org.w3c.dom.Element;

public class HorizontalAttributeCreator implements AttributeCreator
{
	public AttributeHelper create(String id, String description, boolean required, String required2, AttributeGroup currentGroup, Element attElement, Artifact artifact)
	{
		return new HCompositeHelper(id, description).parse(attElement, currentGroup, artifact);
	}
}
