/*
 * Reads the default, minimum, maximum and millisecond-display settings for a time attribute and
 * hands them to the group's addTimeHelper. It then sets the image by the required flag.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.w3c.dom.Element;

public class TimeAttributeCreator implements AttributeCreator {

    @Override
    public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact muleArtifact) {
        try {
            String attribute = element.getAttribute("max");
            String dA = element.getAttribute("defaultValue");
            // Absent values leave the range open: no min gives Integer.MIN_VALUE, no max gives
            // Integer.MAX_VALUE, and no default gives null.
            Integer parseInt = dA.length() > 0 ? Integer.valueOf(Integer.parseInt(dA)) : null;
            String minA = element.getAttribute("min");
            Integer parseInt2 = minA.length() > 0 ? Integer.parseInt(minA) : Integer.MIN_VALUE;
            String isShowMillisecondsAttribute = element.getAttribute("showMilliseconds");
            boolean isShowMilliseconds = isShowMillisecondsAttribute.length() > 0 ? Boolean.parseBoolean(isShowMillisecondsAttribute) : false;

            AttributeHelper addTimeHelper = gr.addTimeHelper(name, element.getAttribute("caption"), decription, required,
                    parseInt, parseInt2, (attribute.length() > 0 ? Integer.parseInt(attribute) : Integer.MAX_VALUE),
                    isShowMilliseconds);
            if (required) {
                addTimeHelper.setImage(AttributeReader.stringReqAtr);
            } else {
                addTimeHelper.setImage(AttributeReader.stringAtr);
            }
            return addTimeHelper;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad metadata for:" + name);
        }
    }

}
