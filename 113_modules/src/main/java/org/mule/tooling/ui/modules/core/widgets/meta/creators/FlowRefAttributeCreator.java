/*
 * Creates a FlowAttributeHelper for a flow reference. It always sets the empty-option flag,
 * defaulting to false when the attribute is absent. It changes subflow and flow support only when
 * those attributes are non-empty, then adds the helper to the group.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.FlowAttributeHelper;
import org.w3c.dom.Element;

public class FlowRefAttributeCreator implements AttributeCreator
{

    @Override
    public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact muleArtifact) {
        FlowAttributeHelper fl = new FlowAttributeHelper(name, required);
        final String removeEmptyOptionAttribute = element.getAttribute("removeEmptyOption");
        // A missing attribute gives false; otherwise only a case-insensitive "true" removes the
        // empty option.
        final boolean removeEmptyOption = removeEmptyOptionAttribute.isEmpty() ? false : Boolean.parseBoolean(removeEmptyOptionAttribute);
        fl.setRemoveEmptyOption(removeEmptyOption);
        fl.setDescription(decription);
        fl.setCaption(element.getAttribute("caption"));
        String attribute = element.getAttribute("supportSubflow");
        // An empty supportSubflow leaves the helper's default; otherwise parseBoolean sets it.
        if (attribute != null && attribute.length() > 0) {
            fl.setSubFlow(Boolean.parseBoolean(attribute));
        }
        attribute = element.getAttribute("supportFlow");
        // Same rule for supportFlow: applied only when non-empty.
        if (attribute != null && attribute.length() > 0) {
            fl.setFlows(Boolean.parseBoolean(attribute));
        }
        gr.add(fl);
        return fl;
    }
}
