/*
 * Maps the editor's choice of aggregation strategy to and from a nested
 * custom-aggregation-strategy property collection. getId gives that collection an id, SCHEMA_ID
 * plus ";0", only when the class or ref option is selected, and gives an empty id otherwise.
 * adjust works the other way: it marks the first stored collection that matches with a class or
 * ref flag, or else returns a new collection flagged as default. Both value conversions return
 * null.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class CustomAggregationStrategyValuePersistence extends AbstractValuePersistence {
    public static final String DEFAULT_AGGREGATION_STRATEGY = "defaultAggregationStrategy";
    public static final String FROM_CLASS_AGGREGATION_STRATEGY = "fromClassAggregationStrategy";
    public static final String CLASS_PROPERTY = "class";
    public static final String FROM_REF_AGGREGATION_STRATEGY = "fromRefAggregationStrategy";
    public static final String REF_PROPERTY = "ref";

    public static final String SCHEMA_ID = "@http://www.garletia.org/schema/mule/core/custom-aggregation-strategy";
    private static final String SUFFIX = ";0";
    private static final String TRUE = "true";

    @Override
    public String getId(PropertyCollectionMap newProperties, PropertyCollectionMap parentProperties, String name) {
        // For a missing strategy entry, selected falls back to "" and so counts it as not
        // selected.
        if (selected(newProperties, FROM_CLASS_AGGREGATION_STRATEGY) || selected(newProperties, FROM_REF_AGGREGATION_STRATEGY)){
            return SCHEMA_ID + SUFFIX;
        } else {
            // With the default strategy, or with no flag set, the empty id means there is no
            // nested collection.
            return "";
        }
    }

    @Override
    public PropertyCollection adjust(List<PropertyCollection> definitionsCollection, String name) {
        // The first collection whose name starts with SCHEMA_ID decides the result, and any later
        // matches are ignored.
        for (PropertyCollection collection : new ArrayList<PropertyCollection>(definitionsCollection)) {
            if (collection.getName().startsWith(SCHEMA_ID)) {
                // Having a "class" property means a class strategy; anything else, even a
                // collection with no properties, is treated as a ref strategy.
                if (containsProperty(CLASS_PROPERTY, collection)) {
                    // The flag is added in place to the caller's own collection.
                    collection.getProperties().add(createProperty(FROM_CLASS_AGGREGATION_STRATEGY, TRUE));
                    return collection;
                } else {
                    collection.getProperties().add(createProperty(FROM_REF_AGGREGATION_STRATEGY, TRUE));
                    return collection;
                }
            }
        }
        
        // With no match, a new collection is returned that holds only the default flag, and it is
        // not added to definitionsCollection.
        PropertyCollection propertyCollection = new PropertyCollection();
        propertyCollection.getProperties().add(createProperty(DEFAULT_AGGREGATION_STRATEGY, TRUE));
        return propertyCollection;
    }
    
    public boolean containsProperty(String property, PropertyCollection propertyCollection) {
        if (propertyCollection.getProperty(property) != null)  {
            return true;
        }
        return false;
    }

    private Property createProperty(String name, String value) {
        Property property = new Property();
        property.setName(name);
        property.setValue(value);
        return property;
    }

    private boolean selected(PropertyCollectionMap map, String strategy) {
        // For example, an entry of "true" gives true, while "TRUE" or a missing entry gives false.
        return map.getProperty(strategy, "").equals(TRUE);
    }

    @Override
    public String convertModelToXML(String value) {
        return null;
    }

    @Override
    public String convertXMLToModel(String value) {
        return null;
    }
}
