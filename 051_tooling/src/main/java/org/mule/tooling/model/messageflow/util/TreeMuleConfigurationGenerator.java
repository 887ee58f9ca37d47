package org.mule.tooling.model.messageflow.util;

import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;

/**
 * Convert a flat structure of the mule configuration into a tree.
 * 
 */
public class TreeMuleConfigurationGenerator
{
    /**
     * Generates the tree configuration structure for the target model.
     * @param muleConfiguration The flat model. 
     * @return The tree tructure.
     */
    public TreeMuleConfiguration generateTreeConfiguration(MuleConfiguration muleConfiguration)
    {
        return generateTreeConfiguration(muleConfiguration, new TreeMuleConfigurationVisitor());
    }
    
    /**
     * Generates the tree configuration structure for the target model.
     * @param muleConfiguration The flat model.
     * @param visitor Use a custom visitor for converting the model. 
     * @return The tree tructure.
     */    
    public TreeMuleConfiguration generateTreeConfiguration(MuleConfiguration muleConfiguration, RootAwareEntityVisitor visitor)
    {
        // getRoot is read only after accept has walked the whole configuration. The resulting tree
        // is exactly the root the visitor holds at that point.
        muleConfiguration.accept(visitor);
        return new TreeMuleConfiguration(visitor.getRoot());
    }    

    /**
     * This visitor builds the tree from a flat description of the mule configuration.
     * 
     */
    private static class TreeMuleConfigurationVisitor extends AbstractMessageFlowEntityVisitor implements RootAwareEntityVisitor
    {
        private IMessageProcessorNode<MuleConfiguration> root;
        private IMessageProcessorNode<? extends MessageFlowEntity> current;

        @Override
        public void visitEndpointNode(EndpointNode endpointNode)
        {
            // Leaf entity: attached under the cursor without moving it. The other leaf visits
            // below work the same way.
            current.addChild(new MessageProcessorNode<EndpointNode>(endpointNode));
        }

        @Override
        public void visitPatternNode(PatternNode patternNode)
        {
            current.addChild(new MessageProcessorNode<PatternNode>(patternNode));
        }

        @Override
        public void visitGlobalUnknown(GlobalUnknown globalUnknown)
        {
            current.addChild(new MessageProcessorNode<GlobalUnknown>(globalUnknown));
        }

        @Override
        public void visitUnknownNode(UnknownNode unknownNode)
        {
            current.addChild(new MessageProcessorNode<UnknownNode>(unknownNode));
        }

        @Override
        public void visitCommentNode(CommentContainer unknownNode)
        {
            current.addChild(new MessageProcessorNode<CommentContainer>(unknownNode));
        }

        @Override
        public boolean preMuleConfiguration(MuleConfiguration muleConfiguration)
        {
            // Resets both root and cursor, so each configuration visit builds a fresh tree.
            root = new MuleConfigurationProcessorNode(muleConfiguration);
            current = root;
            return true;
        }

        // Creates a new message processor node to represent the processor that represents teh received message flow entity.
        @Override
        public void preChildrenVisit(MessageFlowEntity entity)
        {
            IMessageProcessorNode<MessageFlowEntity> messageProcessorNode;
            // The choice depends on the parent's value, not on the entity. Every child of a
            // SplitterNode becomes a branch node, and all other children become plain nodes.
            if (this.current.getValue() instanceof SplitterNode)
            {
                messageProcessorNode = new BranchMessageProcessorNode<MessageFlowEntity>(entity);
            }
            else
            {
                messageProcessorNode = new MessageProcessorNode<MessageFlowEntity>(entity);
            }
            current.addChild(messageProcessorNode);
            // Moves the cursor down so this entity's children attach to the new node until
            // postChildrenVisit.
            current = messageProcessorNode;
        }

        @Override
        public void postChildrenVisit(MessageFlowEntity entity)
        {
            // getParent must return the node this one was added to. Otherwise later siblings
            // attach under the wrong node.
            current = current.getParent();
        }

        public IMessageProcessorNode<MuleConfiguration> getRoot()
        {
            return root;
        }

    }

}
