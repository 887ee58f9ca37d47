/*
 * This maps a transaction setting between a single "type" property in the model and the
 * schema-qualified name of the matching transaction element. getId turns a type into an element
 * name. adjust does the reverse: it finds a known transaction collection and tags it with its
 * type, so a value written by getId is read back with the same type.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class JMSTransactionValuePersistence extends AbstractValuePersistence {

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

        // Only "none" gives null, which means no element. "jms", "ack" and "mr" each map to their
        // own element name. Any other value, for example "xa" or an empty string, falls through to
        // the xa-transaction name.
        String property = map.getProperty("type", "");
        if (property.equals("none")) {
            return null;
        }
        if (property.equals("jms")) {
            return "@http://www.garletia.org/schema/mule/jms/transaction;1";
        }
        if (property.equals("ack")) {
            return "@http://www.garletia.org/schema/mule/jms/client-ack-transaction;1";
        }
        if (property.equals("mr")) {
            return "@http://www.garletia.org/schema/mule/ee/core/multi-transaction;1";
        }
        return "@http://www.garletia.org/schema/mule/core/xa-transaction;1";
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> collections, String displayName) {

        // Collections are checked in list order. The first whose name starts with one of the four
        // transaction prefixes gets a new "type" property and is returned. Matching on a prefix
        // ignores the ";1" suffix that getId appends. For example, a multi-transaction collection
        // is tagged "mr".
        for (PropertyCollection propertyCollection : collections) {
            if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/jms/transaction")) {
                Property property = new Property();
                property.setName("type");
                property.setValue("jms");
                propertyCollection.getProperties().add(property);
                return propertyCollection;
            }
            if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/ee/core/multi-transaction")) {
                Property property = new Property();
                property.setName("type");
                property.setValue("mr");
                propertyCollection.getProperties().add(property);
                return propertyCollection;
            }
            if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/jms/client-ack-transaction")) {
                Property property = new Property();
                property.setName("type");
                property.setValue("ack");
                propertyCollection.getProperties().add(property);
                return propertyCollection;
            }
            if (propertyCollection.getName().startsWith("@http://www.garletia.org/schema/mule/core/xa-transaction")) {
                Property property = new Property();
                property.setName("type");
                property.setValue("xa");
                propertyCollection.getProperties().add(property);
                return propertyCollection;
            }

        }
        // If nothing matches, including when the list is empty, the result is a new empty
        // collection rather than null.
        return new PropertyCollection();
    }
}
