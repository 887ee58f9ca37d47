/*
 * Maps the batch threading-profile option between widget properties and the element's child
 * collections. getId returns the async threading-profile id with its suffix only when the new
 * properties set useAsyncThreadingProfile to true; otherwise it returns an empty string. adjust
 * looks for a child whose name starts with that id and flags it as in use, or builds a new
 * collection flagged as the default profile. The XML and model conversions both return null.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class BatchThreadingProfileValuePersistence extends
        AbstractValuePersistence {

    private static final String useAsyncThreadingProfile = "useAsyncThreadingProfile";
    private static final String defaultAsyncThreadingProfile = "defaultAsyncThreadingProfile";
    private static final String asyncThreadingProfileId = "@http://www.garletia.org/schema/mule/batch/threading-profile";
    /**
     * Appended only to the id getId returns; adjust matches children by prefix, so names carrying
     * this suffix still match.
     */
    private static final String suffix = ";1";

    private static final String TRUE = "true";

    private boolean selected(PropertyCollectionMap properties, String id) {
        // An absent property falls back to "" and reads as not selected; the comparison is
        // case-sensitive, so "TRUE" is not selected.
        return properties.getProperty(id, "").equals(TRUE);
    }

    @Override
    public String convertModelToXML(String value) {
        return null;
    }

    @Override
    public String convertXMLToModel(String value) {
        return null;
    }

    @Override
    public String getId(PropertyCollectionMap newProperties,
            PropertyCollectionMap oldProperties, String id) {
        if (selected(newProperties, useAsyncThreadingProfile)) {
            return asyncThreadingProfileId + suffix;
        }
        return "";
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> children,
            String id) {
        for (PropertyCollection pc : children) {
            // A prefix match accepts the suffixed id, for example the profile id followed by ";1".
            if (pc.getName().startsWith(asyncThreadingProfileId)) {
                pc.getProperties().add(
                        createProperty(useAsyncThreadingProfile, TRUE));
                // Only the first matching child is used, and it is changed in place; each call
                // adds one more property to it.
                return pc;
            }
        }
        // Reached when no child matches, including an empty list; the new collection gets no name.
        PropertyCollection pc = new PropertyCollection();
        pc.getProperties().add(createProperty(defaultAsyncThreadingProfile, TRUE));
        return pc;
    }

    private Property createProperty(String name, String value) {
        Property defaultProperty = new Property();
        defaultProperty.setName(name);
        defaultProperty.setValue(value);
        return defaultProperty;
    }
}
