/*
 * Delegates the whole construction of a switch case to SwitchCaseHelper.parse, passing only the
 * name and description to its constructor; the required flag and the type are not used here.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.SwitchCaseHelper;
import org.w3c.dom.Element;

public class SwitchCaseAttributeCreator implements AttributeCreator
{
    @Override
    public AttributeHelper create(String name, String description, boolean required, String type, AttributeGroup group, Element element, Artifact muleArtifact)
    {
        return new SwitchCaseHelper(name, description).parse(element, group, muleArtifact);
    }

}
