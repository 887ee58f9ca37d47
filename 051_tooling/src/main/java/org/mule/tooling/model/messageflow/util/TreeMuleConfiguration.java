package org.mule.tooling.model.messageflow.util;

import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.ObjectHolder;

/**
 * A tree based structure for representing the mule configuration.
 * 
 */
public class TreeMuleConfiguration
{
    private IMessageProcessorNode<MuleConfiguration> root;

    public IMessageProcessorNode<MuleConfiguration> getRoot()
    {
        return root;
    }

    public TreeMuleConfiguration(IMessageProcessorNode<MuleConfiguration> root)
    {
        this.root = root;
    }
    
    /**
     * Searchs the node representing the received message flow entity.
     * @param entity The entity to search its associated message processor node.
     * @return MessageProcessorNode<?>, null if not found
     */
    public IMessageProcessorNode<?> searchNodeForEntity(final MessageFlowEntity entity){
        // If no node matches, the holder is never set, and the lookup reports not found (null, per
        // the doc above).
        final ObjectHolder<IMessageProcessorNode<?>> result = new ObjectHolder<IMessageProcessorNode<?>>();
        this.root.traverse(new IMessageProcessorNode.Predicate(){
            public boolean accept(IMessageProcessorNode<?> node) {
                // Compares with equals on each node's value, so an equal but distinct entity also
                // matches. A node with a null value throws NullPointerException here.
                if (node.getValue().equals(entity)){
                    result.set(node);
                    // False is returned on the first match and true otherwise.
                    return false;
                }
                else{
                    return true;
                }
            }
        });
        return result.get();
    }
    

}
