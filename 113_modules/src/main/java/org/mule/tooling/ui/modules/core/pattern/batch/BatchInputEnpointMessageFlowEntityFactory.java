/*
 * Chooses which node to create when a definition is dropped into a batch input position. An
 * endpoint definition with nothing placed after it becomes an inbound endpoint set to one-way
 * exchange. Every other case goes to the default entity factory with the same arguments.
 */
package org.mule.tooling.ui.modules.core.pattern.batch;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.DefaultMessageFlowEntityFactory;
import org.mule.tooling.messageflow.command.IMessageFlowEntityFactory;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageExchangePattern;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class BatchInputEnpointMessageFlowEntityFactory implements IMessageFlowEntityFactory {

  @Override
  public IMessageFlowNode create(MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition target,
                                 IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity) {
    IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
    // Both conditions must hold: a non-endpoint target, or an endpoint with an entity after it,
    // takes the default path below.
    if (target instanceof EndpointDefinition && afterMessageFlowEntity == null) {
      EndpointNode endpointNode = MessageFlowFactory.createEndpointNode(context, (EndpointDefinition) target, EndpointDirection.INBOUND);
      // Forces one-way exchange whatever pattern the endpoint node was created with.
      endpointNode.setMessageExchangePattern(MessageExchangePattern.ONE_WAY);
      return endpointNode;
    }
    return new DefaultMessageFlowEntityFactory().create(muleConfiguration, container, target, beforeMessageFlowEntity, afterMessageFlowEntity);
  }
}
