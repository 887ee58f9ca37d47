/*
 * Converts an inbound endpoint node into its outbound form through MessageFlowUtils. canAdapt
 * accepts only endpoint nodes whose direction is inbound and whose definition supports outbound
 * use. adapt throws a RuntimeException for anything that is not an endpoint node.
 */
package org.mule.tooling.ui.modules.core.flow;

import org.mule.tooling.messageflow.command.IMessageFlowEntityAdapter;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.EndpointDefinition;

public class InboundToOutboundAdapter implements IMessageFlowEntityAdapter {

    @Override
    public IMessageFlowEntity adapt(MuleConfiguration muleConfiguration, IMessageFlowEntity toAdapt) {
        if (toAdapt instanceof EndpointNode) {
            return MessageFlowUtils.adaptOutboundFromInboundEndpoint(muleConfiguration, ((EndpointNode) toAdapt));
        }
        throw new RuntimeException("It should be called with an endpoint or a IMessageFlowNode with a endpoint alternative");
    }

    @Override
    public boolean canAdapt(IMessageFlowEntity toAdapt) {
        if ((toAdapt instanceof EndpointNode)) {
            EndpointNode endpoint = (EndpointNode) toAdapt;
            if (endpoint.getDirection() == EndpointDirection.INBOUND) {
                // Assumes an endpoint node's definition is an EndpointDefinition. Endpoints that
                // are not inbound fall through to false.
                EndpointDefinition definition = (EndpointDefinition) endpoint.getDefinition();
                return definition.isSupportsOutbound();
            }
        }
        return false;
    }

}
