/*
 * Builds a new message-flow node from a node definition by dispatching on the definition's kind
 * through a visitor. A fresh transformer context is made from the design context's current project
 * and the given configuration. Each visit method then calls the matching MessageFlowFactory method
 * and stores the node in a holder, which the method returns.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.utils.ObjectHolder;

public class DefaultMessageFlowEntityFactory implements IMessageFlowEntityFactory {

  /**
   * Returns null when the definition's accept calls none of the four visit methods below, because
   * the holder is only set inside them.
   */
  public MessageFlowNode create(final MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition target, IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity) {
    // A holder is used because the anonymous visitor can only write into a final local, not
    // reassign it.
    final ObjectHolder<MessageFlowNode> result = new ObjectHolder<MessageFlowNode>();
    final IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
    target.accept(new NodeDefinitionVisitorAdapter() {

      @Override
      public void visitPatternDefinition(PatternDefinition patternDefinition) {
        // Patterns that cause a split become splitter nodes; all others become plain pattern
        // nodes.
        if (patternDefinition.isCausesSplit()) {
          result.set(MessageFlowFactory.createSplitterNode(context, patternDefinition));
        } else {
          result.set(MessageFlowFactory.createPatternNode(context, patternDefinition));
        }
      }

      @Override
      public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
        // An endpoint is created OUTBOUND only when it supports outbound but not inbound. For
        // example, one that supports both directions, or neither, is created INBOUND.
        boolean outboundOnlyEndpoint = !endpointDefinition.isSupportsInbound() && endpointDefinition.isSupportsOutbound();
        EndpointDirection direction = outboundOnlyEndpoint ? EndpointDirection.OUTBOUND : EndpointDirection.INBOUND;
        result.set(MessageFlowFactory.createEndpointNode(context, endpointDefinition, direction));
      }

      @Override
      public void visitContainerDefinition(ContainerDefinition containerDefinition) {
        result.set(MessageFlowFactory.createContainer(context, muleConfiguration, containerDefinition));
      }

      @Override
      public void visitSplitterDefinition(SplitterDefinition splitterDefinition) {
        result.set(MessageFlowFactory.createSplitterNode(context, splitterDefinition));
      }
    });
    return result.get();
  }
}
