/*
 * Creates an enum helper listing the encodings returned by AttributeReader.getEncodingOptions,
 * with optional auto-sort and default value. Its icon depends on whether the attribute is
 * required, and it allows custom values.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.w3c.dom.Element;

public class EncodingAttributeCreator implements AttributeCreator
{

    @Override
    public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr, Element element, Artifact artifact) 
    {
        String autoSortAttribute = element.getAttribute("autoSort");
        // A missing autoSort gives false; otherwise parseBoolean decides, so only a
        // case-insensitive "true" enables it.
        boolean isAutoSort = autoSortAttribute.isEmpty() ? false : Boolean.parseBoolean(autoSortAttribute);

        String defaultValue = element.getAttribute("defaultValue");
        // An empty or missing defaultValue becomes null, so no default is passed instead of an
        // empty string.
        String actualDefault = StringUtils.isEmpty(defaultValue) ? null : defaultValue;

        // The cast assumes addEnumHelper returns an EnumHelper; any other type throws
        // ClassCastException here.
        EnumHelper encodingHelper = (EnumHelper)gr.addEnumHelper(name, element.getAttribute("caption"), required, decription, actualDefault, isAutoSort,
                AttributeReader.getEncodingOptions(), false, false);

        // Use the appropriate image
        if (required)
            encodingHelper.setImage(AttributeReader.stringReqAtr);
        else
            encodingHelper.setImage(AttributeReader.stringAtr);
        encodingHelper.setAllowsCustom(true);
        return encodingHelper;
    }
}
