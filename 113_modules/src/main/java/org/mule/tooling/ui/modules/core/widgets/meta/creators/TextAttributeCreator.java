/*
 * Creates a text-area attribute meta directly and copies the caption, description, default value,
 * width, height and type-chooser flag from the element. It then adds the meta to the group and
 * picks its image by the required flag.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.TextAttributeMeta;
import org.w3c.dom.Element;

public class TextAttributeCreator implements AttributeCreator {

    @Override
    public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact muleArtifact) {
        String defaultValue = null;
        String attribute = element.getAttribute("defaultValue");
        // As in the string creator, an empty defaultValue becomes null.
        if (attribute.length() > 0) {
            defaultValue = attribute;
        }
        TextAttributeMeta addStringHelper = new TextAttributeMeta(name, String.class, required);
        addStringHelper.setCaption(element.getAttribute("caption"));
        addStringHelper.setDescription(decription);
        addStringHelper.setDefaultValue(defaultValue);
        // Width and height are passed on as the raw attribute strings, without parsing.
        String textAreaWidth = element.getAttribute("textAreaWidth");
        if (textAreaWidth != null) {
            addStringHelper.setWidth(textAreaWidth);
        }
        String textAreaHeight = element.getAttribute("textAreaHeight");
        if (textAreaHeight != null) {
            addStringHelper.setHeight(textAreaHeight);
        }
        // Boolean.parseBoolean yields true only for "true" in any letter case; an absent attribute
        // gives false.
        addStringHelper.setTypeChooser(Boolean.parseBoolean(element.getAttribute("isTypeChooser")));

        gr.add(addStringHelper);

        if (!required) {
            addStringHelper.setImage(AttributeReader.stringAtr);
        } else {
            addStringHelper.setImage(AttributeReader.stringReqAtr);
        }
        return addStringHelper;
    }

}
