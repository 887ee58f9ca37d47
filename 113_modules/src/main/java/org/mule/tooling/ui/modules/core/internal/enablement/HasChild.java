/*
 * Enables when the property collections include one whose key starts with the collection id
 * derived from the child name.
 */
package org.mule.tooling.ui.modules.core.internal.enablement;

import java.util.Objects;
import java.util.Set;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.widgets.editors.IEnablementHandler;

public class HasChild implements IEnablementHandler {

    private final String childPropertyCollectionId;

    public HasChild(String childName) {
        // A null child name fails at construction instead of at evaluation.
        Objects.requireNonNull(childName);
        this.childPropertyCollectionId = PropertiesUtils.createCollectionId(childName);
    }

    @Override
    public boolean getEnabled(PropertyCollectionMap propertyCollections) {
        Set<String> keySet = propertyCollections.getPropertyCollections().keySet();
        boolean hasChild = false;
        for (String propertyCollectionName : keySet) {
            // Prefix match, so any key that begins with the derived id counts. The loop stops at
            // the first match, and an empty map gives false.
            if (propertyCollectionName.startsWith(childPropertyCollectionId)) {
                hasChild = true;
                break;
            }
        }
        return hasChild;
    }

}
