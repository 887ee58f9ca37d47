/*
 * Holds one contribution to an extension point: a name and a creator, both filled from the
 * contribution's attributes, with the creator taken from its "class" attribute. Instances sort by
 * name, and the manager sorts its list with this ordering.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeHelperComponentCreator;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

/**
 * Named {@link AttributeHelperComponentCreator} contributed through an
 * extension point.
 */
@ExtensionPoint(extensionPointId = "org.mule.tooling.ui.modules.core.attributeHelperComponentCreator")
public class AttributeHelperComponentExtension implements Comparable<AttributeHelperComponentExtension> {

    @ExtensionAttribute
    private String name;

    @ExtensionAttribute(attributeName = "class")
    private AttributeHelperComponentCreator attributeHelperComponentCreator;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AttributeHelperComponentCreator getAttributeHelperComponentCreator() {
        return attributeHelperComponentCreator;
    }

    public void setAttributeHelperComponentCreator(AttributeHelperComponentCreator editorComponentCreator) {
        this.attributeHelperComponentCreator = editorComponentCreator;
    }

    @Override
    public int compareTo(AttributeHelperComponentExtension o) {
        // Plain String comparison, so the order is lexicographic and case-sensitive.
        return getName().compareTo(o.getName());
    }
}
