/*
 * Sorts the child elements of a transactional container into two nested containers, picked by
 * position in the definition's graphical container list. Index 0 receives the processing elements
 * and index 1 receives the exception strategy. Each element is first turned into a flow entity.
 * The split point is the first exception strategy: it and every element after it go to the
 * exception list, whether or not they are exception strategies. Both lists are built in full
 * before either is handed to the nested containers.
 */
package org.mule.tooling.ui.modules.core.container;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.builder.container.BaseContainerBehavior;
import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;

public class TransactionalContainerBehavior extends BaseContainerBehavior {

    /**
     * Index into getGraphicalContainerDefinitions() of the nested container that takes the
     * exception strategy and anything after it.
     */
    private static final int TRANSACTIONAL_ES_NESTED_CONTAINER_NUMBER = 1;
    /**
     * Index into getGraphicalContainerDefinitions() of the nested container that takes the
     * processing elements.
     */
    private static final int TRANSACTION_NESTED_CONTAINER_NUMBER = 0;

    @Override
    public void handleContainerElements(List<IElementWrapper> elements, Container container, ContainerDefinition containerDefinition,
                                        MuleConfiguration muleConfiguration, String runtimeVersion, MuleToFlowTransformer muleToFlowTransformer) {

        NestedContainer processContainer = getTransactionalContainer(container, containerDefinition);
        NestedContainer exceptionContainer = getExceptionStrategyContainer(container, containerDefinition);

        List<MessageFlowEntity> processEntities = new ArrayList<>();
        List<MessageFlowEntity> exceptionEntities = new ArrayList<>();
        for (IElementWrapper element : elements) {
            MessageFlowEntity entity = getEntity(element, muleToFlowTransformer, muleConfiguration, runtimeVersion);
            // Once exceptionEntities is non-empty, this test fails for every later element, so the
            // split happens only once. For example, elements [A, ES, B] give process [A] and
            // exception [ES, B].
            if (!MessageFlowUtils.isExceptionStrategy(entity) && exceptionEntities.isEmpty()) {
                processEntities.add(entity);
            } else {
                exceptionEntities.add(entity);
            }
        }

        // The entities are classified before either call, so each list keeps the source order of
        // its elements.
        addEntitiesToNestedContainer(processEntities, container, processContainer);
        addEntitiesToNestedContainer(exceptionEntities, container, exceptionContainer);

    }

    /**
     * Resolves the nested container whose id matches graphical definition 0. List.get throws
     * IndexOutOfBoundsException if the definition lists fewer entries.
     */
    private NestedContainer getTransactionalContainer(Container container, ContainerDefinition containerDefinition) {
        List<GraphicalContainerDefinition> graphicalContainerDefinitions = containerDefinition.getGraphicalContainerDefinitions();
        GraphicalContainerDefinition outboundContainerDef = graphicalContainerDefinitions.get(TRANSACTION_NESTED_CONTAINER_NUMBER);
        return container.getNestedContainer(outboundContainerDef.getId());
    }

    /**
     * Same as getTransactionalContainer, but reads graphical definition 1, so the definition needs
     * at least two graphical entries.
     */
    private NestedContainer getExceptionStrategyContainer(Container container, ContainerDefinition containerDefinition) {
        List<GraphicalContainerDefinition> graphicalContainerDefinitions = containerDefinition.getGraphicalContainerDefinitions();
        GraphicalContainerDefinition outboundContainerDef = graphicalContainerDefinitions.get(TRANSACTIONAL_ES_NESTED_CONTAINER_NUMBER);
        return container.getNestedContainer(outboundContainerDef.getId());
    }

}
