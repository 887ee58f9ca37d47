/*
 * Adds a "Required dependencies" group to a node's "General" attribute category whenever the node
 * definition lists requirements. handles decides whether the category qualifies, and process
 * builds the group around a RequirementsHelper that wraps the definition's requirements; process
 * checks neither condition itself.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.requirement;

import java.util.Collection;

import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.propertypage.IPropertyPageProcessor;
import org.mule.tooling.ui.modules.core.widgets.meta.propertypage.RequirementsHelper;

public class RequirementsPropertyPageProcessor implements IPropertyPageProcessor {

    @Override
    public boolean handles(AttributeCategory attributeCategory, NodeDefinition definition) {
        String attrCategoryName = attributeCategory.getCaption();
        Collection<Requirement> requirements = definition.getRequirements();
        // The caption match is exact and case-sensitive, so a category captioned "general" is not
        // handled, nor is "General" with no requirements.
        if (attrCategoryName.equals("General")
            && !requirements.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void process(AttributeCategory attributeCategory, NodeDefinition definition) {
        AttributeGroup newGroup = attributeCategory.newGroup("Required dependencies");
        newGroup.setId("required-dependencies");
        newGroup.setMode("");
        // The helper receives the definition's whole requirements collection and is added as the
        // group's only content.
        RequirementsHelper requirementsHelper = new RequirementsHelper(definition.getRequirements());
        newGroup.add(requirementsHelper);
    }

}
