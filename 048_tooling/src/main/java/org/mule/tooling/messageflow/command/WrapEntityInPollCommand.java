/*
 * Wraps the selected entity in a new poll container, using a container definition looked up from
 * the module manager by its schema id when the command is built. Only the first recorded entity
 * goes into the poll's default nested container, and the poll is inserted into the parent
 * container.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.ContainerDefinition;

public class WrapEntityInPollCommand extends WrapEntityInContainerCommand {

    public WrapEntityInPollCommand(MuleConfiguration muleConfiguration) {
        super(muleConfiguration, (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition(
                "http://www.garletia.org/schema/mule/core/poll"));
    }

    @Override
    public void createContainerAddChildren() {
        ContainerDefinition containerDefinition = this.getNodeDefinition();
        // Only the first value in entities is placed in the default nested compartment. Any
        // further entries are ignored here.
        this.createdContainer = MessageFlowFactory.createContainer(this.getMuleConfiguration(),
                containerDefinition);
        NestedContainer nestedContainer = this.createdContainer.getNestedContainer(containerDefinition
                .getDefaultContainerDefinition().getId());
        nestedContainer.getCompartmentLaneEntries().add(
                this.processInnerElement(this.entities.values().iterator().next()));
        // The key of the first entry of entities serves as the insertion index, so the poll takes
        // that entity's place in the parent container.
        Integer index = this.entities.entrySet().iterator().next().getKey();
        this.getContainer().addEntity(index, this.createdContainer);
    }

    // Inbound endpoints inside a poll are turned into their outbound counterparts
    private MessageFlowEntity processInnerElement(MessageFlowEntity entity) {
        return entity instanceof EndpointNode ? MessageFlowUtils
                .adaptOutboundFromInboundEndpoint((EndpointNode) entity) : entity;
    }

}
