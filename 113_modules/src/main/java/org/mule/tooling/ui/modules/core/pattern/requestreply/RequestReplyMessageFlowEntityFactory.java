/*
 * Creates message flow nodes for elements dropped into the request or reply part of a
 * request-reply scope. The public create method picks a branch from the end of the nested
 * container's type. Each branch builds its own flow transformer context from the design context's
 * current Mule project and the given configuration. The request branch makes outbound endpoints
 * and hands any other definition to the default factory. The reply branch makes only inbound
 * endpoints, either directly or from an endpoint that stands in for a pattern. Either branch can
 * return null when no node fits.
 */
package org.mule.tooling.ui.modules.core.pattern.requestreply;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.DefaultMessageFlowEntityFactory;
import org.mule.tooling.messageflow.command.IMessageFlowEntityFactory;
import org.mule.tooling.messageflow.editor.DefinitionsHelper;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;

public class RequestReplyMessageFlowEntityFactory implements IMessageFlowEntityFactory {
  @Override
  public IMessageFlowNode create(MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition target,
                                 IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity) {

    // Any container that is not a NestedContainer is rejected with an IllegalArgumentException,
    // with no fallback to another factory.
    if (container instanceof NestedContainer containerNode) {
      String containerNodeType = containerNode.getType();
      IMessageFlowNode createdNode;
      // Only the end of the type string is compared, so any prefix before request or reply is
      // ignored; a type ending in neither word throws below.
      if (containerNodeType.endsWith("request")) {
        createdNode = createInRequest(muleConfiguration, container, target, beforeMessageFlowEntity, afterMessageFlowEntity);
      } else if (containerNodeType.endsWith("reply")) {
        createdNode = createInReply(muleConfiguration, container, target, beforeMessageFlowEntity, afterMessageFlowEntity);
      } else {
        throw new IllegalArgumentException("Unknown target container type in request-reply: " + containerNodeType);
      }
      return createdNode;
    } else {
      throw new IllegalArgumentException("This factory applies to request-reply so the container should always be a NestedContainer");
    }

  }

  private IMessageFlowNode createInRequest(MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition target,
                                           IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity) {
    IMessageFlowNode node = null;
    IFlowTransformerContext context =
        NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
    if (target instanceof EndpointDefinition endpointDefinition) {
      // An endpoint that cannot be outbound gets no node, and null goes back to the caller.
      if (endpointDefinition.isSupportsOutbound()) {
        node = MessageFlowFactory.createEndpointNode(context, endpointDefinition, EndpointDirection.OUTBOUND);
      }
    } else {
      // Every non-endpoint definition is built by the default factory with the same arguments, so
      // only endpoints are treated specially in the request part.
      node = new DefaultMessageFlowEntityFactory().create(muleConfiguration, container, target, beforeMessageFlowEntity, afterMessageFlowEntity);
    }

    return node;
  }

  IMessageFlowNode createInReply(MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition target,
                                 IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity) {
    IMessageFlowNode endpointNode = null;
    IFlowTransformerContext context =
        NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
    if (target instanceof EndpointDefinition endpointDefinition) {
      if (endpointDefinition.isSupportsInbound()) {
        endpointNode = MessageFlowFactory.createEndpointNode(context, endpointDefinition, EndpointDirection.INBOUND);
      }
    } else if (target instanceof PatternDefinition patternDefinition) {
      final String id = patternDefinition.getId();

      // A pattern is accepted only if it has an endpoint alternative: its id is mapped to that
      // endpoint's id, the definition is fetched from the module manager, and an inbound endpoint
      // node is built from it in place of the pattern.
      if (DefinitionsHelper.hasEndpointAlternative(id)) {
        final String endpointId = DefinitionsHelper.getEndpointAlternative(id);

        final EndpointDefinition alternativeEndpointDefinition =
            (EndpointDefinition) MuleCorePlugin.getModuleManager().getDefinition(endpointId);


        endpointNode = MessageFlowFactory
            .createEndpointNode(context, alternativeEndpointDefinition, EndpointDirection.INBOUND);
      }
    }


    return endpointNode;
  }
}
