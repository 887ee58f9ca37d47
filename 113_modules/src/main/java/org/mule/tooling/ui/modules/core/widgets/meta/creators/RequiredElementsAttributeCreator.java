/*
 * Reads the element's requirement definitions through
 * AbstractContributionHandler.processRequirements, wraps the resulting list in a
 * RequirementsHelper, adds it to the current group and returns it; id, description and required
 * flag are unused.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.util.List;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractContributionHandler;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.propertypage.RequirementsHelper;
import org.w3c.dom.Element;

/**
 * Package-private and final, so only code in this package can create it directly.
 */
final class RequiredElementsAttributeCreator implements AttributeCreator
{
	@Override
	public AttributeHelper create(String id, String description, boolean required, String metaData, AttributeGroup currentGroup, Element attElement, Artifact artifact)
	{
        List<Requirement> requirements = AbstractContributionHandler.processRequirements(attElement);
        RequirementsHelper requirementsHelper = new RequirementsHelper(requirements);
        currentGroup.add(requirementsHelper);
        return requirementsHelper;
	}
}
