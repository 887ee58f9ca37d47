/*
 * Stores a value that can be given three ways: as an expression in "ref", as a list of nested
 * objects, or as nothing. The editor uses the helper flags fromExpression, createAList and none to
 * pick the mode. adjust turns the stored collection into those flags for editing. getId turns the
 * edited flags back into the stored form, removes the helper flags and returns the collection id.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public final class SpecialValuePersistence extends AbstractValuePersistence {

    /**
     * Used as the ref when the caller gives no default value.
     */
    private static final String DEFAULT_VALUE = "#[payload]";

    /**
     * objectsId names the outer collection and objectId the nested items. objectId is objectsId
     * minus its last character, so it is also a prefix of objectsId.
     */
    private final String objectsId;
    private final String objectId;
    private final boolean required;
    private final String defaultValue;

    public SpecialValuePersistence(final String commonPrefix) {
        this(commonPrefix, false, DEFAULT_VALUE);
    }

    public SpecialValuePersistence(final String commonPrefix, final boolean required) {
        this(commonPrefix, required, DEFAULT_VALUE);
    }

    public SpecialValuePersistence(final String commonPrefix, final boolean required, final String defaultValue) {
        this.objectsId = "@" + commonPrefix;
        // commonPrefix must not be empty, or substring gets -1 and throws. For example, "ns/items"
        // gives objectsId "@ns/items" and objectId "@ns/item".
        this.objectId = "@" + commonPrefix.substring(0, commonPrefix.length() - 1);
        this.required = required;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getId(final PropertyCollectionMap newProperties, final PropertyCollectionMap parentProperties, final String index) {
        String fromExpression = newProperties.getProperty("fromExpression", null);
        String none = newProperties.getProperty("none", null);
        String nullStringToAvoidAmbiguity = null;
        // In none mode every nested collection whose key starts with objectId is replaced by an
        // empty one under "-" + key. null is returned, and the helper flags below are left
        // untouched.
        if (none != null && none.equals("true")) {
            final Map<String, PropertyCollectionMap> propertyCollections = newProperties.getPropertyCollections();
            final Set<String> keySet = propertyCollections.keySet();
            // Keys are gathered first and changed afterwards, because changing the map while
            // iterating its key set would fail.
            final Set<String> keysToRemove = new HashSet<String>();
            for (final String key : keySet) {
                if (key.startsWith(objectId)) {
                    keysToRemove.add(key);
                }
            }
            for (final String key : keysToRemove) {
                propertyCollections.remove(key);
                propertyCollections.put("-" + key, new PropertyCollectionMap());
            }
            return null;
        }
        // In expression mode the nested list items are dropped the same way. An empty or missing
        // ref then gets the default value.
        if (fromExpression != null && fromExpression.equals("true")) {
            final Map<String, PropertyCollectionMap> propertyCollections = newProperties.getPropertyCollections();
            final Set<String> keySet = propertyCollections.keySet();
            final Set<String> keysToRemove = new HashSet<String>();
            for (final String key : keySet) {
                if (key.startsWith(objectId)) {
                    keysToRemove.add(key);
                }
            }
            for (final String key : keysToRemove) {
                propertyCollections.remove(key);
                propertyCollections.put("-" + key, new PropertyCollectionMap());
            }

            final String ref = newProperties.getProperty("ref", null);

            if (ref == null || ref.length() == 0) {
                newProperties.addProperty("ref", defaultValue);
            }
        } else {
            // In list mode any ref is cleared, so only the nested items are kept.
            newProperties.addProperty("ref", nullStringToAvoidAmbiguity);
        }
        // Always remove these fields in the model
        newProperties.addProperty("fromExpression", nullStringToAvoidAmbiguity);
        newProperties.addProperty("createAList", nullStringToAvoidAmbiguity);
        // The flags are also cleared inside each nested collection, including the empty "-"
        // placeholders made above.
        for (final PropertyCollectionMap m : newProperties.getPropertyCollections().values()) {
            m.addProperty("fromExpression", nullStringToAvoidAmbiguity);
            m.addProperty("createAList", nullStringToAvoidAmbiguity);
        }
        return objectsId + ";1";
    }

    @Override
    public PropertyCollection adjust(final List<PropertyCollection> defs, final String id) {
        // Only the first definition whose name starts with objectsId is adjusted; the rest are
        // ignored.
        for (final PropertyCollection candidate : defs) {
            if (candidate.getName().startsWith(objectsId)) {
                final List<Property> props = candidate.getProperties();

                String newValue;

                // For an optional value the mode is inferred from the stored data. A ref means
                // expression mode, nested collections mean list mode, and neither means none. Old
                // flags are cleared first so each flag appears once.
                if (!required) {
                    if (contains(props, "ref")) {
                        clear(props);
                        props.add(createProperty("fromExpression", "true"));
                        props.add(createProperty("createAList", "false"));
                        props.add(createProperty("none", "false"));
                        newValue = defaultValue;
                    } else if (!candidate.getPropertyCollections().isEmpty()) {
                        clear(props);
                        props.add(createProperty("createAList", "true"));
                        props.add(createProperty("fromExpression", "false"));
                        props.add(createProperty("none", "false"));
                        newValue = "";
                    } else {
                        clear(props);
                        props.add(createProperty("createAList", "false"));
                        props.add(createProperty("fromExpression", "false"));
                        props.add(createProperty("none", "true"));
                        newValue = "";
                    }
                } else {
                    // A required value never gets the none flag, and with no ref it is shown as a
                    // list.
                    if (contains(props, "ref")) {
                        props.add(createProperty("fromExpression", "true"));
                        props.add(createProperty("createAList", "false"));
                        newValue = defaultValue;
                    } else {
                        props.add(createProperty("createAList", "true"));
                        props.add(createProperty("fromExpression", "false"));
                        newValue = "";
                    }
                }
                // An existing ref keeps its value unless it is null or empty. For example, ref
                // "#[x]" stays, and an empty ref in expression mode becomes the default. A missing
                // ref is added with newValue.
                boolean found = false;
                for (final Property t : props) {
                    if (!t.getName().equals("ref")) {
                        continue;
                    }
                    if (t.getValue() == null || t.getValue().length() == 0) {
                        t.setValue(newValue);
                    }
                    found = true;
                    break;
                }
                if (!found) {
                    props.add(createProperty("ref", newValue));
                }
                return candidate;
            }

        }
        // With no stored collection a default one is built, numbered ";0" rather than the ";1"
        // that getId returns. An optional value starts in none mode, and a required one starts in
        // expression mode with the default ref.
        final PropertyCollection newPropertyCollection = new PropertyCollection();
        final String newPropertyCollectionName = objectsId + ";0";
        final List<Property> defaultProperties = newPropertyCollection.getProperties();
        newPropertyCollection.setName(newPropertyCollectionName);
        if (!required) {
            clear(defaultProperties);
            defaultProperties.add(createProperty("none", "true"));
            defaultProperties.add(createProperty("fromExpression", "false"));
        } else {
            defaultProperties.add(createProperty("fromExpression", "true"));
        }
        defaultProperties.add(createProperty("createAList", "false"));
        defaultProperties.add(createProperty("ref", defaultValue));
        return newPropertyCollection;
    }

    /**
     * Removes every copy of the three helper flags; ref and other properties are kept.
     */
    private static void clear(final List<Property> props) {
        PropertiesUtils.removeAll(props, "createAList");
        PropertiesUtils.removeAll(props, "fromExpression");
        PropertiesUtils.removeAll(props, "none");
    }

    /**
     * The parameter shadows the field of the same name; only the given value is used.
     */
    private Property createProperty(final String name, final String defaultValue) {
        final Property result = new Property();
        result.setName(name);
        result.setValue(defaultValue);
        return result;
    }

    /**
     * Matches names exactly, regardless of the value.
     */
    private boolean contains(final List<Property> properties, final String attributeName) {
        for (final Property t : properties) {
            if (t.getName().equals(attributeName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String convertModelToXML(final String model) {
        return null;
    }

    @Override
    public String convertXMLToModel(final String xml) {
        return null;
    }

}
