/*
 * Creates a String-typed list helper that honours the required flag, sets its caption from the
 * element and adds it to the current group before returning it.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ListAttributeHelper;
import org.w3c.dom.Element;

public class ListAttributeCreator implements AttributeCreator {

  public AttributeHelper create(String id, String decription, boolean required, String metaData, AttributeGroup currentGroup,
      Element element, Artifact artifact) {
    // Only the caption is read from the element; description and metadata are ignored.
    ListAttributeHelper h = new ListAttributeHelper(id, String.class, required);
    h.setCaption(element.getAttribute("caption"));
    currentGroup.add(h);
    return h;
  }

}
