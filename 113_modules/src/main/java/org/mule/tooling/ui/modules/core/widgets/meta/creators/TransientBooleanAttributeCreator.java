/*
 * Creates a transient Boolean attribute helper with the element's caption and default and the
 * boolean icon, then adds it to the group.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.ui.modules.core.widgets.editors.TransientAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.core.module.Artifact;
import org.w3c.dom.Element;

public class TransientBooleanAttributeCreator implements AttributeCreator {

    @Override
    public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact bndl) {
        // The helper is always built as not required, whatever the required argument holds.
        TransientAttributeHelper hp = new TransientAttributeHelper(name, Boolean.class, false);
        hp.setCaption(element.getAttribute("caption"));
        // An absent or non-"true" defaultValue yields false.
        hp.setDefaultValue(Boolean.parseBoolean(element.getAttribute("defaultValue")));
        hp.setDescription(decription);
        hp.setImage(AttributeReader.booleanAtr);
        gr.add(hp);
        return hp;
    }
}
