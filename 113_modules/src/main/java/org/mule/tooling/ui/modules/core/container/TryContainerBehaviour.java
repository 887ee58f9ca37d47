/*
 * Places each child element of a try scope into one of two nested containers: the block container
 * or the error handler container. The choice is made per element, on whether its populated node is
 * an exception strategy, so order does not move elements across the boundary. The two containers
 * are resolved up front from the container definition. The block container comes from the
 * graphical list and the error handler from the nested list. When the error handler element has no
 * children, the container is renamed to show its "ref" attribute, so a referenced global handler
 * is still visible.
 */
package org.mule.tooling.ui.modules.core.container;

import java.util.List;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.container.BaseContainerBehavior;
import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class TryContainerBehaviour extends BaseContainerBehavior {

    /**
     * Index into getNestedContainerDefinitions(), not the graphical list that the block index
     * uses.
     */
    private static final int ERROR_HANDLER_NESTED_CONTAINER_NUMBER = 1;
    /**
     * Index into getGraphicalContainerDefinitions() for the main block.
     */
    private static final int BLOCK_GRAPHICAL_CONTAINER_NUMBER = 0;
    private static final String ERROR_HANDLING_REF = "ref";
    /**
     * Prefix for the error handler container name; the ref attribute's text is appended to it.
     */
    private static final String ERROR_HANDLER_TEXT_REF = "Error handler reference: ";

    @Override
    public void handleContainerElements(List<IElementWrapper> elements, Container container, ContainerDefinition containerDefinition, MuleConfiguration muleConfiguration, String runtimeVersion, MuleToFlowTransformer muleToFlowTransformer) {

        NestedContainer transactionalContainer = getTryContainer(container, containerDefinition);
        NestedContainer exceptionStratContainer = getErrorHandlerContainer(container, containerDefinition);
        for (IElementWrapper element : elements) {

            // This entity is used only to decide the target container. addToContainer resolves the
            // definition and populates the node again, and stores that second entity.
            MessageFlowEntity populatedNode = getPopulatedNode(muleToFlowTransformer, element, muleConfiguration, runtimeVersion);
            if (MessageFlowUtils.isExceptionStrategy(populatedNode)) {
                addToContainer(element, exceptionStratContainer, muleToFlowTransformer, runtimeVersion, muleConfiguration);
            } else {
                addToContainer(element, transactionalContainer, muleToFlowTransformer, runtimeVersion, muleConfiguration);
            }
        }
    }

    /**
     * Looks up the module manager's NodeDefinition for the element at the given runtime version,
     * then has the transformer build a populated entity from it.
     */
    private MessageFlowEntity getPopulatedNode(MuleToFlowTransformer muleToFlowTransformer, IElementWrapper element, MuleConfiguration muleConfiguration, String runtimeVersion) {
        NodeDefinition def = MuleCorePlugin.getModuleManager().getDefinitionForElement(element, runtimeVersion);
        MessageFlowEntity entity = muleToFlowTransformer.getPopulatedNode(element, muleConfiguration, def, runtimeVersion);
        return entity;
    }

    private void addToContainer(IElementWrapper element, NestedContainer container, MuleToFlowTransformer muleToFlowTransformer, String runtimeVersion, MuleConfiguration muleConfiguration) {
        NodeDefinition def = MuleCorePlugin.getModuleManager().getDefinitionForElement(element, runtimeVersion);
        MessageFlowEntity entity = muleToFlowTransformer.getPopulatedNode(element, muleConfiguration, def, runtimeVersion);
        // Appends, so entities in each container keep the order in which the elements were
        // supplied.
        container.getCompartmentLaneEntries().add(entity);
    }

    /**
     * Resolves the nested container whose id matches graphical definition 0.
     */
    private NestedContainer getTryContainer(Container container, ContainerDefinition containerDefinition) {
        List<GraphicalContainerDefinition> graphicalContainerDefinitions = containerDefinition.getGraphicalContainerDefinitions();
        GraphicalContainerDefinition outboundContainerDef = graphicalContainerDefinitions.get(BLOCK_GRAPHICAL_CONTAINER_NUMBER);
        NestedContainer outboundContainer = container.getNestedContainer(outboundContainerDef.getId());
        return outboundContainer;
    }

    /**
     * Resolves the nested container for nested definition 1, whose element is inspected below.
     */
    private NestedContainer getErrorHandlerContainer(Container container, ContainerDefinition containerDefinition) {
        List<NestedContainerDefinition> nestedContainerDefinitions = containerDefinition.getNestedContainerDefinitions();
        NestedContainerDefinition errorContainerDef = nestedContainerDefinitions.get(ERROR_HANDLER_NESTED_CONTAINER_NUMBER);
        NestedContainer errorHandlerContainer = container.getNestedContainer(errorContainerDef.getId());

        // Only an error handler with no child elements is renamed. For example,
        // ref="globalHandler" gives the name "Error handler reference: globalHandler". If there is
        // no ref attribute, the name is left unchanged.
        if (errorHandlerContainer.getElement().getChildElements().isEmpty()) {
            IAttributeListWrapper attributes = errorHandlerContainer.getElement().getAttributes();
            for (IAttributeWrapper attribute : attributes) {
                if (attribute.getName().equals(ERROR_HANDLING_REF)) {
                    errorHandlerContainer.setName(ERROR_HANDLER_TEXT_REF + attribute.getText());
                }
            }
            // Both branches return the same container; the only difference is the possible rename
            // above.
            return errorHandlerContainer;
        }

        return errorHandlerContainer;
    }

}
