/*
 * Decorates a message flow node, adding nothing beyond what its base decorator provides.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.IMessageFlowNode;

public class MessageFlowNodeDecorator extends EntityDecorator<IMessageFlowNode> {

    public MessageFlowNodeDecorator(IMessageFlowNode entity) {
        super(entity);
    }

}
