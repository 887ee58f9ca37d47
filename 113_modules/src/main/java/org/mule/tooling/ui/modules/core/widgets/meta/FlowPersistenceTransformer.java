/*
 * On load, sets USE_TRANSACTION_ID to "true" when tracking:transaction-id is present and
 * non-empty, otherwise "false"; an empty string counts as absent. Saving leaves the properties
 * unchanged.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class FlowPersistenceTransformer implements AttributesPersistenceTransformer {

    @Override
    public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
        String transactionID = props.getProperty("tracking:transaction-id", null);
        boolean flag = (transactionID != null && !transactionID.isEmpty());
        props.addProperty("USE_TRANSACTION_ID", Boolean.toString(flag));
    }

    @Override
    public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {
    }

}
