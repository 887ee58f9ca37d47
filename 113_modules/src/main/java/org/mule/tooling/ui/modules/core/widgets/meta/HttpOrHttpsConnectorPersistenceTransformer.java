/*
 * On load, sets ENABLE_MODE_SWITCH to "true" in the property map of every node. Saving leaves the
 * properties unchanged.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class HttpOrHttpsConnectorPersistenceTransformer implements AttributesPersistenceTransformer {

    @Override
    public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
        String value = Boolean.toString(true);
        props.addProperty("ENABLE_MODE_SWITCH", value);
    }

    @Override
    public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {
    }

}
