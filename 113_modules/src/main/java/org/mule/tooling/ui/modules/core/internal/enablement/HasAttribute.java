/*
 * Enables when the named attribute holds a value that is not blank. A missing attribute falls back
 * to an empty string and so counts as disabled.
 */
package org.mule.tooling.ui.modules.core.internal.enablement;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.editors.IEnablementHandler;

public class HasAttribute implements IEnablementHandler {

    private final String attributeName;

    public HasAttribute(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public boolean getEnabled(PropertyCollectionMap propertyCollections) {
        String attribute = propertyCollections.getProperty(attributeName, "");
        // Whitespace-only values count as absent, just like missing ones.
        return StringUtils.isNotBlank(attribute);
    }

}
