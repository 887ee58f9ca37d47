/*
 * Builds a GroupTabsAttributeHelper from the name and description, then returns whatever its parse
 * method yields for the element, group and artifact. The required flag and type are not passed on.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.GroupTabsAttributeHelper;
import org.w3c.dom.Element;

public class GroupTabsAttributeCreator implements AttributeCreator {

    @Override
    public AttributeHelper create(String name, String description, boolean required, String type, AttributeGroup group, Element element, Artifact muleArtifact) {
        return new GroupTabsAttributeHelper(name, description).parse(element, group, muleArtifact);
    }
}
