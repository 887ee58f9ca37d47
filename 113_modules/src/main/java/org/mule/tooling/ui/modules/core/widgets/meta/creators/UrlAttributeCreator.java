/*
 * Registers a string attribute whose input is checked by UrlAttributeValidator, gives it the URI
 * image and copies the element's defaultValue onto the helper.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.w3c.dom.Element;

public class UrlAttributeCreator implements AttributeCreator {

    @Override
    public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact muleArtifact) {
        // The validator fills the slot that StringAttributeCreator leaves null.
        AttributeHelper addStringHelper = gr.addStringHelper(name, element.getAttribute("caption"), decription, required, new UrlAttributeValidator(), null);
        addStringHelper.setImage(AttributeReader.uriAtr);
        if (element.getAttribute("defaultValue") != null) {
            addStringHelper.setDefaultValue(element.getAttribute("defaultValue"));
        }
        return addStringHelper;
    }
}
