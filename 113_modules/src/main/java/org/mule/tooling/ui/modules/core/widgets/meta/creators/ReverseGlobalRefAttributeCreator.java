/*
 * Builds a ReverseGlobalRefHelper from the attributes of one DOM element, adds it to the given
 * group and returns it. The helper is typed as String and takes its required flag from the caller,
 * while the type and artifact arguments are not read.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ReverseGlobalRefHelper;
import org.mule.tooling.core.module.Artifact;
import org.w3c.dom.Element;

public class ReverseGlobalRefAttributeCreator implements AttributeCreator {

    @Override
    public AttributeHelper create(String name, String description, boolean required, String type, AttributeGroup gr, Element element, Artifact bndl) {
        // Parent type, children type, both field names, caption and cells are copied as-is from
        // same-named element attributes without checks, so an absent attribute reaches the helper
        // as the DOM's empty string.
        ReverseGlobalRefHelper helper = new ReverseGlobalRefHelper(name, String.class, required);
        String parentType = element.getAttribute("parentType");
        String childrenType = element.getAttribute("childrenType");
        String fieldWithParentName = element.getAttribute("fieldWithParentName");
        String fieldWithLink = element.getAttribute("fieldWithLink");
        String caption = element.getAttribute("caption");
        String cells = element.getAttribute("cells");
        helper.setCells(cells);
        helper.setParentType(parentType);
        helper.setChildrenType(childrenType);
        helper.setFieldWithName(fieldWithParentName);
        helper.setFieldWithLink(fieldWithLink);
        helper.setDescription(description);
        helper.setCaption(caption);
        gr.add(helper);
        return helper;
    }
}
