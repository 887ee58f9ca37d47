/*
 * Decorator for a MessageToUserNode that adds nothing to EntityDecorator beyond passing the node
 * to its constructor.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.MessageToUserNode;

public class MessageToUserNodeDecorator extends EntityDecorator<MessageToUserNode> {

    public MessageToUserNodeDecorator(MessageToUserNode entity) {
        super(entity);
    }
}
