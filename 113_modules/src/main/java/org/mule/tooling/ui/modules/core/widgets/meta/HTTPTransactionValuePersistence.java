/*
 * Translates between the reconnection choice shown in the editor and the id of the nested
 * reconnection element. getId reads which flag property is "true" and returns the matching element
 * id with ";1" appended, or "" when none is set. adjust does the reverse. It finds the first
 * definition whose name starts with a known id, adds the matching flag properties to that
 * collection and returns it. Otherwise it returns a new collection flagged noReconnection.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class HTTPTransactionValuePersistence extends AbstractValuePersistence {
    private static final String reconnectForever = "reconnectForever";
    private static final String standardReconnection = "standardReconnection";
    private static final String customReconnection = "customReconnection";
    private static final String reconnectForeverId = "@http://www.garletia.org/schema/mule/core/reconnect-forever";
    private static final String reconnectId = "@http://www.garletia.org/schema/mule/core/reconnect";
    private static final String reconnectCustomStrategyId = "@http://www.garletia.org/schema/mule/core/reconnect-custom-strategy";

    private static final String suffix = ";1";

    /**
     * A flag counts only when its value is exactly "true". A missing flag defaults to "" and reads
     * as unselected.
     */
    boolean selected(PropertyCollectionMap map, String strategy) {
        return map.getProperty(strategy, "").equals("true");
    }

    @Override
    public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String id) {

        // reconnectForever is tested before standardReconnection because adjust sets both flags
        // for a reconnect-forever element. If standard were tested first, forever could never be
        // chosen.
        if (selected(newProperties, reconnectForever)) {
            return reconnectForeverId + suffix;
        }

        if (selected(newProperties, standardReconnection)) {
            return reconnectId + suffix;
        }

        if (selected(newProperties, customReconnection)) {
            return reconnectCustomStrategyId + suffix;
        }

        return "";
    }

    @Override
    public String convertModelToXML(String model) {
        return null;
    }

    @Override
    public String convertXMLToModel(String xml) {
        return null;
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> defs, String id) {

        for (PropertyCollection collection : defs) {

            // Found matching reconnect-custom-strategy element
            if (collection.getName().startsWith(reconnectCustomStrategyId)) {

                // This adds to the definition's own property list, so the passed-in collection
                // itself is changed.
                collection.getProperties().add(createProperty(customReconnection, "true"));

                return collection;
            }

            // Found matching reconnect-forever element
            if (collection.getName().startsWith(reconnectForeverId)) {

                // Both flags are set, so the standard option and its forever sub-choice both
                // appear selected.
                collection.getProperties().add(createProperty(standardReconnection, "true"));
                collection.getProperties().add(createProperty(reconnectForever, "true"));

                return collection;
            }

            // Found matching standard reconnect element
            if (collection.getName().startsWith(reconnectId)) {

                collection.getProperties().add(createProperty(standardReconnection, "true"));

                return collection;
            }
        }

        // No reconnection element found
        PropertyCollection propertyCollection = new PropertyCollection();
        propertyCollection.getProperties().add(createProperty("noReconnection", "true"));
        return propertyCollection;
    }

    private Property createProperty(String name, String value) {
        Property property = new Property();
        property.setName(name);
        property.setValue(value);
        return property;
    }

}
