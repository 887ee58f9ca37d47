/*
 * Builds a container-reference attribute helper from an XML element. The name and required flag go
 * to the constructor. The element's acceptedOptionsTypes and caption attributes, along with the
 * given description, are then copied onto the helper, which is added to the group and returned.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ContainerRefAttributeHelper;
import org.mule.tooling.core.module.Artifact;
import org.w3c.dom.Element;

public class ContainerRefCreator implements AttributeCreator {
  @Override
  public AttributeHelper create(String name, String description, boolean required, String type, AttributeGroup item, Element at, Artifact loader) {
    ContainerRefAttributeHelper containerRefAttHelper = new ContainerRefAttributeHelper(name, required);
    // DOM getAttribute returns an empty string, not null, when the attribute is absent.
    String acceptedOptionsTypes = at.getAttribute("acceptedOptionsTypes");
    containerRefAttHelper.setAcceptedOptionsType(acceptedOptionsTypes);
    containerRefAttHelper.setDescription(description);
    containerRefAttHelper.setCaption(at.getAttribute("caption"));
    // The helper is registered in the group before it is returned, so the caller gets an object
    // that already belongs to the group.
    item.add(containerRefAttHelper);
    return containerRefAttHelper;
  }
}
