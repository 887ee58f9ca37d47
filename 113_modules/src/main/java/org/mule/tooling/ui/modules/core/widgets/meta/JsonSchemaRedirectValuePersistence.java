/*
 * This persists JSON schema redirects as a single element. getId names that element only when the
 * map has nested collections. adjust returns the matching collection from a list, but only if it
 * is non-empty.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class JsonSchemaRedirectValuePersistence extends AbstractValuePersistence {

    @Override
    public String convertXMLToModel(String value) {
        return null;
    }

    @Override
    public String convertModelToXML(String value) {
        return null;
    }

    @Override
    public String getId(PropertyCollectionMap map, PropertyCollectionMap map2, String displayName) {
        
        // A null or empty nested list gives null, so no element is produced.
        if (map.getPropertyCollections() == null || map.getPropertyCollections().size() == 0) {
            return null;
        }
        return "@http://www.garletia.org/schema/mule/json/schema-redirects;1";
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> collections, String displayName) {

        // This returns the first collection with the schema-redirects prefix that has at least one
        // nested collection. Matches with no nested collections are skipped, and if none qualifies
        // a new empty collection is returned.
        for (PropertyCollection propertyCollection : collections) {
            if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/json/schema-redirects")) {
                if (propertyCollection.getPropertyCollections() != null && propertyCollection.getPropertyCollections().size() > 0) {
                    return propertyCollection;
                }
            }

        }
        return new PropertyCollection();
    }
}
