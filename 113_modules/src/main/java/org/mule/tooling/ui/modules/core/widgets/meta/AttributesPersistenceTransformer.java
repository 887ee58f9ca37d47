package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Hooks that rewrite a node's properties after it is loaded and when it is saved.
 */
public interface AttributesPersistenceTransformer
{

    /**
     * Called when node is loaded and properties created
     */
    void onLoad(IMessageFlowNode node, PropertyCollectionMap properties);

    /**
     * Called when node is saved
     */
    void onSave(IMessageFlowNode node, PropertyCollectionMap properties);

}
