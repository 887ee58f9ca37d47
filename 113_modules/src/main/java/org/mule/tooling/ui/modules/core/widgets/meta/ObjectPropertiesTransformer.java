/*
 * Maps a node's properties children to three exclusive flags when loading, and on saving removes
 * the children that the chosen flag no longer needs. onLoad checks first for a properties-type
 * collection (use a reference), then for property-type collections (define properties), else sets
 * only no properties. onSave reads the flags back, each defaulting to false.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class ObjectPropertiesTransformer implements AttributesPersistenceTransformer {

    private static final String PROPERTIES_TYPE = "http://www.garletia.org/schema/mule/core/properties";
    private static final String PROPERTY_TYPE = "http://www.garletia.org/schema/mule/core/property";
    private static final String NO_PROPERTIES = "noProperties";
    private static final String USE_REFERENCE = "useReference";
    private static final String DEFINE_PROPERTIES = "defineProperties";

    @Override
    public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
        String propertyCollectionId = PropertiesUtils.createCollectionId(PROPERTY_TYPE);
        String propertiesCollectionId = PropertiesUtils.createCollectionId(PROPERTIES_TYPE);

        List<PropertyCollectionMap> propertiesChildCollection = props.getPropertyCollectionsWithPrefix(propertiesCollectionId);
        if (!propertiesChildCollection.isEmpty()) {
            // A properties child wins even when property children also exist, so the node loads in
            // reference mode.
            props.addProperty(NO_PROPERTIES, String.valueOf(false));
            props.addProperty(DEFINE_PROPERTIES, String.valueOf(false));
            props.addProperty(USE_REFERENCE, String.valueOf(true));
        } else {
            List<PropertyCollectionMap> propertyChildrenCollections = props.getPropertyCollectionsWithPrefix(propertyCollectionId);
            if (!propertyChildrenCollections.isEmpty()) {
                props.addProperty(NO_PROPERTIES, String.valueOf(false));
                props.addProperty(DEFINE_PROPERTIES, String.valueOf(true));
                props.addProperty(USE_REFERENCE, String.valueOf(false));
            } else {
                // Only NO_PROPERTIES is written here. The other two flags are left as they were in
                // the map.
                props.addProperty(NO_PROPERTIES, String.valueOf(true));
            }

        }
    }

    @Override
    public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {
        PropertyCollection propertiesForEdit = node.getPropertiesForEdit(null);
        // Missing flags read as false, so with none set onSave removes nothing.
        boolean noProperties = Boolean.parseBoolean(props.getProperty(NO_PROPERTIES, "false"));
        boolean useReference = Boolean.parseBoolean(props.getProperty(USE_REFERENCE, "false"));
        boolean defineProperties = Boolean.parseBoolean(props.getProperty(DEFINE_PROPERTIES, "false"));
        if (noProperties) {
            removePropertyChildren(node, propertiesForEdit);
            removePropertiesChild(props);
        } else {
            // Reference mode drops the inline property elements and keeps the properties child.
            // Define mode does the opposite.
            if (useReference) {
                removePropertyChildren(node, propertiesForEdit);
            } else {
                if (defineProperties) {
                    removePropertiesChild(props);
                }

            }
        }

    }

    /**
     * Marks matching collections as erased in the map and does not detach DOM elements. The prefix
     * is "@" followed by the properties type.
     */
    private void removePropertiesChild(PropertyCollectionMap props) {

        List<PropertyCollectionMap> properties = props.getPropertyCollectionsWithPrefix("@" + PROPERTIES_TYPE);
        properties.forEach(p -> p.setErased(true));
    }

    /**
     * Works on the node's editable properties and detaches, from the node's DOM element, each
     * child collection whose name contains the property type.
     */
    private void removePropertyChildren(IMessageFlowNode node, PropertyCollection propertiesForEdit) {
        List<PropertyCollection> toRemove = propertiesForEdit.getPropertyCollections();
        toRemove.forEach(p -> {
            if (p.getName().contains(PROPERTY_TYPE)) {
                node.getElement().removeChild(p.getElement());
            }
        });
    }

}
