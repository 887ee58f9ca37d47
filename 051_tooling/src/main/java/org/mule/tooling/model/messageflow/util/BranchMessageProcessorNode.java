package org.mule.tooling.model.messageflow.util;

import org.mule.tooling.model.messageflow.MessageFlowEntity;

/**
 * A node whose children are alternative branches, so they have no previous or next sibling.
 */
public class BranchMessageProcessorNode<T extends MessageFlowEntity> extends AbstractMessageProcessorNode<T> {


    public BranchMessageProcessorNode(T value) {
        super(value);
    }

    @Override
    IMessageProcessorNode<?> getNextOf(IMessageProcessorNode<?> child) {
        //branch nodes don't have a next element.
        return null;
    }

    @Override
    IMessageProcessorNode<?> getPreviousOf(IMessageProcessorNode<?> child) {
        //branch nodes don't have a previous element.
        return null;
    }
}
