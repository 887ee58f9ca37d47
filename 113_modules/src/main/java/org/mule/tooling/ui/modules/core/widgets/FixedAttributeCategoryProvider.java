/*
 * Supplies an attribute category that is fixed when the object is built: getAttributeCategory
 * ignores the page argument and returns the same stored value on every call.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;

public class FixedAttributeCategoryProvider implements AttributeCategoryProvider {
    private final AttributeCategory attrCategory;

    public FixedAttributeCategoryProvider(AttributeCategory attrCategory) {
        this.attrCategory = attrCategory;
    }

    @Override
    public AttributeCategory getAttributeCategory(AttributesPropertyPage page) {
        return attrCategory;
    }

}
