/*
 * Declares a tree node that wraps a message flow entity and offers navigation to its parent,
 * children, siblings and a root holding the Mule configuration, plus predicate-driven traversal.
 */
package org.mule.tooling.model.messageflow.util;

import java.util.List;

import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface IMessageProcessorNode <T extends MessageFlowEntity> {
    public void addChild(IMessageProcessorNode<?> child);

    public boolean hasChildren();

    public List<IMessageProcessorNode<?>> getChildren();

    public IMessageProcessorNode<? extends MessageFlowEntity> getParent();

    public IMessageProcessorNode<MuleConfiguration> getRoot();

    public IMessageProcessorNode<?> getFirstChild();

    public IMessageProcessorNode<?> getLastChild();

    public boolean traverse(Predicate predicate);

    public IMessageProcessorNode<?> getPrevious();

    public IMessageProcessorNode<?> getNext();

    public T getValue();

    public int getPosition();

    /**
     * Test handed to traverse that judges one node at a time.
     */
    public static interface Predicate {
        boolean accept(IMessageProcessorNode<?> element);
    }

}
