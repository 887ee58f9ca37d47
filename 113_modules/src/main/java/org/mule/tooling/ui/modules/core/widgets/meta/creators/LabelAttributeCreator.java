/*
 * Creates a caption-only label helper, adds it to the current group and returns it; description,
 * required flag and metadata play no part.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.LabelHelper;
import org.w3c.dom.Element;

public class LabelAttributeCreator implements AttributeCreator {

  public AttributeHelper create(String id, String decription, boolean required, String metaData, AttributeGroup currentGroup,
      Element element, Artifact artifact) {
    LabelHelper labelHelper = new LabelHelper(id, element.getAttribute("caption"));
    // An absent alignCenter attribute reads as an empty string, which parseBoolean maps to false,
    // so centring happens only when the value is "true" in any case.
    labelHelper.setAlignCenter(Boolean.parseBoolean(element.getAttribute("alignCenter")));
    currentGroup.add(labelHelper);
    return labelHelper;
  }
}
