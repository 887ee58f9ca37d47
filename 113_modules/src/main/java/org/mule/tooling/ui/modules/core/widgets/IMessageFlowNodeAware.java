package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.model.messageflow.IMessageFlowNode;

/**
 * I am aware of {@link IMessageFlowNode}
 */
public interface IMessageFlowNodeAware {

    /**
     * Returns the flow node last given to setMessageFlowNode.
     */
    IMessageFlowNode getMessageFlowNode();

    void setMessageFlowNode(IMessageFlowNode messageFlowNode);
}
