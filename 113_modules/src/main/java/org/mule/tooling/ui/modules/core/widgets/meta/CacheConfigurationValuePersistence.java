/*
 * Converts a cache configuration choice between a flag property and a nested element id. getId
 * turns a true customCacheConfig flag into an id made of "@", the given id and ";1". adjust works
 * the other way: it picks the nested collection whose name starts with "@" plus the id and marks
 * it custom, or else builds a new collection marked default.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Iterator;
import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * <p>
 * Reads and updates the component properties for nested element persistence
 * </p>
 */

public final class CacheConfigurationValuePersistence extends AbstractValuePersistence {
    private final static String customCacheConfig = "customCacheConfig";
    private final static String defaultCacheConfig = "defaultCacheConfig";
    private final static String suffix = ";1";

    private static final String TRUE = "true";

    private boolean selected(final PropertyCollectionMap map, final String propertyName) {
        // A missing property defaults to "", and the match is exact and case-sensitive, so only
        // the literal "true" selects.
        return map.getProperty(propertyName, "").equals(TRUE);
    }

    @Override
    public String getId(final PropertyCollectionMap newProperties, final PropertyCollectionMap parentProperties, String id) {
        if (selected(newProperties, customCacheConfig)) {
            // For example, id "cache1" with the flag set gives "@cache1;1".
            return "@" + id + suffix;
        }
        // Returns an empty id rather than null when the custom flag is absent or not "true".
        return "";
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> defs, String id) {
        // Look for an element whose name starts with "@" followed by the id
        for (PropertyCollection ca : defs) {
            // This is a prefix match, so "@cache1;1" matches id "cache1"; the first matching
            // collection in list order wins.
            if (ca.getName().startsWith("@" + id)) {
                // Adds the flag to the matched collection itself, so the element held in defs
                // changes too.
                ca.getProperties().add(createProperty(customCacheConfig, TRUE));
                return ca;
            }
        }
        
        // When nothing matches, the new default collection is returned but not added to defs.
        PropertyCollection propertyCollection = new PropertyCollection();
        propertyCollection.getProperties().add(createProperty(defaultCacheConfig, TRUE));
        return propertyCollection;
    }
    
    @Override
    public String convertModelToXML(String model) {
        return null;
    }

    @Override
    public String convertXMLToModel(String xml) {
        return null;
    }

    protected Property createProperty(String name, String value) {
        Property flowRefProperty = new Property();
        flowRefProperty.setName(name);
        flowRefProperty.setValue(value);
        return flowRefProperty;
    }
}
