/*
 * Lets an object hold and expose the message flow node it works on.
 */
package org.mule.tooling.messageflow.module;

import org.mule.tooling.model.messageflow.IMessageFlowNode;

public interface IMessageFlowNodeAware {

    IMessageFlowNode getNode();

    void setNode(IMessageFlowNode node);

}
