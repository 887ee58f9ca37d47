package org.mule.tooling.model.messageflow;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * This class is used to put all the small utilities related to properties
 * 
 */
public class PropertiesUtils {

    public static final String WRAPPED_IN = "wrappedIn";
    public static final String MOVED_FROM_SUFIX = "moved-from";
    public static final String INDEX_SUFIX = "index";
    public static final String AUXILIARY_PREFIX = "auxiliary;";
    public static final String DOC_PREFIX = "doc:";
    public static final String AUXILIARY_META = AUXILIARY_PREFIX + "meta";
    public static final String AUXILIARY_WRAPPEDIN = AUXILIARY_PREFIX + WRAPPED_IN;
    public static final String AUXILIARY_WRAPIN = AUXILIARY_PREFIX + "wrapIn";
    public static final String AUXILIARY_INDEX = AUXILIARY_PREFIX + INDEX_SUFIX;
    public static final String AUXILIARY_MOVED_FROM = AUXILIARY_PREFIX + MOVED_FROM_SUFIX;
    /**
     * Unlike the other auxiliary names, this one ends with its own separator.
     */
    public static final String AUXILIARY_ERASED = AUXILIARY_PREFIX + "erased;";
    /**
     * No separator is added, so the full name is "auxiliary;metauseMetaData".
     */
    public static final String AUXILIARY_METADATA = AUXILIARY_META + "useMetaData";
    /**
     * The trailing space is part of the name, so exact matches in cleanIsSet and
     * isInternalProperty only hit names written with this constant.
     */
    public static final String IS_PROCESSED = "isProcessed$$$$ ";
    public static final String EXCHANGE_PATTERN = "exchange-pattern";

    /**
     * Finds the property with name on this node.
     * 
     * @param node
     *            the node
     * @param name
     *            the name of the property to search for.
     */
    public static Property findPropertyByName(IMessageFlowNode node, String name) {

        // Nulls are allowed so that callers need not check them
        if (node == null) {
            return null;
        }
        return findPropertyByName(node.getProperties(), name);
    }

    /**
     * Finds the auxiliary property in a node.
     * 
     * @param node
     * @param name
     * @return
     */
    public static Property findAuxiliaryPropertyByName(IMessageFlowNode node, String name) {
        // Unlike the node overload of findPropertyByName, a null node is not accepted here. The
        // name is prefixed with AUXILIARY_META, so "x" is looked up as "auxiliary;metax".
        return findPropertyByName(node.getProperties(), AUXILIARY_META + name);
    }

    public static Property findAuxiliaryPropertyByName(PropertyCollection props, String name) {
        return findPropertyByName(props, AUXILIARY_META + name);
    }

    /**
     * Finds the property with name on this node.
     * 
     * @param props
     *            the properties
     * @param name
     *            the name of the property to search for.
     */
    public static Property findPropertyByName(PropertyCollection props, String name) {
        if (props == null) {
            return null;
        }
        return findPropertyByName(props.getProperties(), name);
    }

    /**
     * Finds the first property with name on this property list
     * 
     * @param props
     * @param name
     * @return
     */
    public static Property findPropertyByName(List<Property> props, String name) {
        // The list and each property name must be non-null. Matching is exact and case-sensitive,
        // and only the first of several same-named properties is returned.
        for (Property prop : props) {
            if (prop.getName().equals(name)) {
                return prop;
            }
        }
        return null;
    }

    /**
     * Builds a new tree and leaves the input unchanged. Nested collections are filtered
     * recursively, so internal properties are dropped at every depth.
     */
    public static PropertyCollection removeAllInternalAttribues(PropertyCollection collection) {
        PropertyCollection newCollection = new PropertyCollection();
        for (Property property : collection.getProperties()) {
            if (!isInternalProperty(property.getName())) {
                newCollection.addProperty(property);
            }
        }

        for (PropertyCollection propertyCollection : collection.getPropertyCollections()) {
            newCollection.addPropertyCollection(removeAllInternalAttribues(propertyCollection));
        }

        return newCollection;
    }

    public static boolean isInternalProperty(String attributeName) {

        // Any ";" marks a name as internal, so every AUXILIARY_PREFIX name counts as internal.
        if (attributeName.contains(";") || attributeName.startsWith("org.mule.tooling.") || attributeName.equals(IS_PROCESSED)) {
            return true;
        }
        return false;
    }

    public static boolean isDocAttribute(String attributeName) {

        if (attributeName.startsWith(DOC_PREFIX)) {
            return true;
        }
        return false;
    }

    /**
     * Finds the FIRST property with name on this node. If not found return null
     * 
     * @param node
     * @param name
     * @return
     */
    public static String getPropertyValue(IMessageFlowNode node, String name) {
        if (node == null) {
            return null;
        }
        return getPropertyValue(node.getProperties(), name);
    }

    public static String getAuxiliaryPropertyValue(IMessageFlowNode node, String name) {
        if (node == null) {
            return null;
        }
        return getPropertyValue(node.getProperties(), AUXILIARY_META + name);
    }

    /**
     * Finds the FIRST property with name on this properties. If not found return null.
     * 
     * @param props
     * @param name
     * @return
     */
    public static String getPropertyValue(PropertyCollection props, String name) {
        if (props == null) {
            return null;
        }
        return getPropertyValue(props.getProperties(), name);
    }

    /**
     * Finds the FIRST property with name on this properties. If not found return null.
     * 
     * @param props
     * @param name
     * @return
     */
    public static String getPropertyValue(List<Property> props, String name) {
        Property prop = findPropertyByName(props, name);
        if (prop == null) {
            return null;
        }
        return prop.getValue();
    }

    /**
     * Removes the FIRST property with name
     * 
     * @param props
     * @param name
     */
    public static boolean removePropertyWithName(List<Property> props, String name) {
        // Only the first match is removed; removeAll calls this repeatedly to clear duplicates.
        Property propertyToDelete = null;
        for (Property prop : props) {
            if (prop.getName().equals(name)) {
                propertyToDelete = prop;
                break;
            }
        }

        boolean found = propertyToDelete != null;
        if (found) {
            props.remove(propertyToDelete);
        }
        return found;

    }

    /**
     * Removes all the properties with name
     * 
     * @param props
     * @param name
     */
    public static void removeAll(List<Property> props, String name) {

        // Each pass rescans from the start and removes one match, so the loop ends once no match
        // is left. The cost grows with matches times list size.
        while (true) {
            boolean removed = removePropertyWithName(props, name);
            if (!removed) {
                break;
            }
        }
    }

    /**
     * Removes all the properties with name
     * 
     * @param props
     * @param name
     */
    public static void removeAll(PropertyCollection props, String name) {
        if (props != null) {
            removeAll(props.getProperties(), name);
        }
    }

    /**
     * Remove all Property in node with Name
     * 
     * @param node
     * @param name
     */
    public static void removeAll(IMessageFlowNode node, String name) {
        if (node != null) {
            removeAll(node.getProperties(), name);
        }
    }

    public static Property createAuxiliary(String name, String value) {
        return create(AUXILIARY_META + name, value);
    }

    public static Property create(String name, String value) {
        Property prop = new Property();
        prop.setName(name);
        prop.setValue(value);
        return prop;

    }

    /**
     * Adds a property to this node with name and value given.
     * 
     * @param element
     * @param name
     * @param value
     */
    public static void addProperty(IMessageFlowNode element, String name, String value) {
        addProperty(element, create(name, value));
    }

    /**
     * Creates the collection on first use. Existing properties with the same name are kept, so
     * duplicates can build up, and the find and get methods then see only the first one.
     */
    public static void addProperty(IMessageFlowNode element, Property property) {
        PropertyCollection properties = element.getProperties();
        if (properties == null) {
            element.setProperties(new PropertyCollection());
            properties = element.getProperties();
        }
        properties.getProperties().add(property);
    }

    public static interface Filter {

        boolean select(Property p);

    }

    public static ArrayList<Property> filter(Collection<Property> ps, Filter filter) {
        ArrayList<Property> result = new ArrayList<Property>();
        for (Property p : ps) {
            if (filter.select(p)) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * A property is considered empty if is null or the value is null, empty or the text "null"
     * 
     * @param property
     * @return
     */
    public static boolean isEmptyProperty(Property property) {
        // The literal text "null" counts as empty here, but not in excludeEmptyProperties or
        // PropertyUtils.isEmpty.
        if (property == null || StringUtils.isEmpty(property.getValue()) || property.getValue().equals("null")) {
            return true;
        }

        return false;

    }

    /**
     * Excludes all the null properties and the properties with a null value
     * 
     * @param properties
     * @return
     */
    public static ArrayList<Property> excludeEmptyProperties(Collection<Property> properties) {

        // Only null properties and null values are dropped; empty strings and the text "null" are
        // kept.
        return filter(properties, new Filter() {

            @Override
            public boolean select(Property p) {
                if (p == null || p.getValue() == null) {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Creates a new property collection that does not contains any null property
     * 
     * @param orig
     * @return
     */
    public static PropertyCollection excludeEmptyProperties(PropertyCollection orig) {
        PropertyCollection result = new PropertyCollection();
        // Nested collections are added as they are and are not filtered; only the top-level
        // properties are.
        result.getPropertyCollections().addAll(orig.getPropertyCollections());
        result.getProperties().addAll(excludeEmptyProperties(orig.getProperties()));
        return result;
    }

    /**
     * Searches in the map for a key that matches the given prefix
     * 
     * @param map
     * @param prefix
     * @return
     */
    public static String findCollectionKey(PropertyCollectionMap map, String prefix) {
        Map<String, PropertyCollectionMap> collections = map.getPropertyCollections();
        // If several keys match, the one returned follows the map's iteration order.
        for (String key : collections.keySet()) {
            if (key.startsWith(prefix)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Returns the key list that matches the given prefix
     * 
     * @param map
     * @param prefix
     * @return
     */
    public static List<String> findCollectionKeys(PropertyCollectionMap map, String prefix) {
        Map<String, PropertyCollectionMap> collections = map.getPropertyCollections();
        List<String> keysFound = new ArrayList<String>();
        for (String key : collections.keySet()) {
            if (key.startsWith(prefix)) {
                keysFound.add(key);
            }
        }
        return keysFound;
    }

    public static void cleanIsSet(PropertyCollection properties) {

        if (properties == null)
            return;

        // Children are cleaned first, so the whole tree below this collection loses the marker.
        for (PropertyCollection c : properties.getPropertyCollections())
            cleanIsSet(c);

        // Matches are collected first and removed afterwards, so the list is never modified while
        // it is being iterated.
        ArrayList<Property> toRemove = new ArrayList<Property>();
        for (Property p : properties.getProperties())
            if (p.getName().equals(PropertiesUtils.IS_PROCESSED))
                toRemove.add(p);
        properties.getProperties().removeAll(toRemove);
    }

    public static void cleanTemporaryProperties(IMessageFlowNode node) {
        cleanIsSet(node.getProperties());
    }

    public static String getPropertyValue(List<PropertyCollection> propertyCollections, String name, String defaultValue) {
        // Picks the first collection that has the name at all. Its value is returned even when
        // that value is null or empty; the default is used only when no collection has the name.
        final PropertyCollection propertyCollection = (PropertyCollection) Iterables.find(propertyCollections, new Predicate<PropertyCollection>() {

            public boolean apply(PropertyCollection propertyCollection) {
                if (propertyCollection.getProperty(name) != null) {
                    return true;
                }
                return false;

            }
        }, null);

        if (propertyCollection == null) {
            return defaultValue;
        }

        return propertyCollection.getProperty(name).getValue();
    }

    public static PropertyCollection copyOf(PropertyCollection propertyCollection, final List<String> propertyNames) {
        // The listed names are excluded, not kept. A null or empty list keeps every top-level
        // property. Nested collections are not carried over, and the same Property objects are
        // shared with the source.
        List<Property> properties = Lists.newArrayList(Collections2.filter(propertyCollection.getProperties(), new Predicate<Property>() {

            public boolean apply(Property property) {
                if (propertyNames != null && !propertyNames.isEmpty()) {
                    return !propertyNames.contains(property.getName());
                }
                return true;
            }
        }));

        PropertyCollection result = new PropertyCollection();
        result.getProperties().addAll(properties);
        return result;
    }
}
