/*
 * Shows the child collection named by id merged into the collection named by joinWith. On load,
 * its properties and nested collections are copied into the joinWith collection, which is created
 * with index "0" if absent. After save, when both exist, the copy is repeated and the id
 * collection is deleted, so only the joined collection remains. onSave does nothing. Lookups,
 * naming and deletion all go through PersistenceTransformerUtils.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.decorator.PropertiesMap;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public final class JoiningPersistenceTransformer implements AttributesPersistenceTransformer, AfterSaveCorrection {
    private final String id, joinWith;

    public JoiningPersistenceTransformer(String id, String joinWith) {
        this.id = id;
        this.joinWith = joinWith;
    }

    @Override
    public void afterSave(IMessageFlowNode node, PropertyCollectionMap props) {
        Map<String, PropertyCollectionMap> collections = props.getPropertyCollections();
        PropertyCollectionMap my, joined;
        my = PersistenceTransformerUtils.findCollection(collections, id);
        joined = PersistenceTransformerUtils.findCollection(collections, joinWith);

        // Only when both collections exist; otherwise nothing changes and the id collection stays.
        if (my != null && joined != null) {
            copyProperties(my, joined);
            // finally delete this element!
            PersistenceTransformerUtils.deleteCollection(collections, id);
        }
    }

    @Override
    public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
        Map<String, PropertyCollectionMap> collections = props.getPropertyCollections();
        PropertyCollectionMap my, joined;
        my = PersistenceTransformerUtils.findCollection(collections, id);
        joined = PersistenceTransformerUtils.findCollection(collections, joinWith);
        // Creates the target under a name generated from joinWith with index "0", so the copy
        // below always has a destination.
        if (joined == null) {
            joined = new PropertyCollectionMap();
            collections.put(PersistenceTransformerUtils.generatePropertyMapNameFor(joinWith, "0"), joined);
        }
        // my is left in place on load; it is removed only in afterSave.
        if (my != null) {
            copyProperties(my, joined);
        }
    }

    @Override
    public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {

    }

    /**
     * Properties that share a name in destination are overwritten with the source values. Nested
     * collections are put by key, so equal keys are replaced and the same PropertyCollectionMap
     * objects end up referenced from both maps.
     */
    protected void copyProperties(PropertyCollectionMap source, PropertyCollectionMap destination) {
        PropertiesMap pm = source.getPropertiesMap();
        List<Property> list = pm.asPropertyList();
        for (Property property : list) {
            destination.addProperty(property.getName(), property.getValue());
        }
        Map<String, PropertyCollectionMap> propertyCollections = source.getPropertyCollections();
        Set<Map.Entry<String, PropertyCollectionMap>> myEntries = propertyCollections.entrySet();
        for (Map.Entry<String, PropertyCollectionMap> myEntry : myEntries) {
            destination.getPropertyCollections().put(myEntry.getKey(), myEntry.getValue());
        }
    }

}
