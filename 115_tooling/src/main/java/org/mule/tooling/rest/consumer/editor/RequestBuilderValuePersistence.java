/*
 * Stores request-builder settings as a child property collection keyed "@<id>;0", created only
 * when the new properties already hold child collections. The model/XML conversions return null.
 */
package org.mule.tooling.rest.consumer.editor;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractValuePersistence;

public class RequestBuilderValuePersistence extends AbstractValuePersistence {

    @Override
    public String convertModelToXML(String model) {
        return null;
    }

    @Override
    public String convertXMLToModel(String xml) {
        return null;
    }

    @Override
    public String getId(final PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {
        Map<String, PropertyCollectionMap> childProperties = newProperties.getPropertyCollections();
        Set<String> keys = childProperties.keySet();
        // For example, with id x and at least one child collection, the store id is "@x;0". With
        // no children the empty string is returned.
        if (!keys.isEmpty()) { //any child property collection
            return "@" + id + ";0";
        } else {
            return "";
        }
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> definitions, String id) {
        for (PropertyCollection collection : definitions) {
            if (collection.getName().startsWith("@" + id)) {
                return collection;
            }
        }
        return new PropertyCollection();
    }
}
