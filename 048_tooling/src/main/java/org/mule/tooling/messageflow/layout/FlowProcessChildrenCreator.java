/*
 * Rebuilds the model connections among the processors of a flow lane and returns the decorators to
 * show as its children. createChildren takes the first child of the parent container's nested
 * container 0 as the flow input. It wraps each lane entry in a decorator, reusing the decorator of
 * an already registered edit part, and files them in a multimap by key. It then chains the request
 * connections from the input through each entry in turn. Response connections and a terminator are
 * added only when the response list is non-empty. The inbound and outbound lists of every
 * decorator involved are cleared first, so each call redraws its connections from scratch.
 */
package org.mule.tooling.messageflow.layout;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.mule.tooling.core.model.ResponseNodeUtils;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.ContainerEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.NestedContainerEditPart;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;

public class FlowProcessChildrenCreator implements NestedContainerChildrenCreator {

    /**
     * Multimap keys: REQUEST and ALL each receive every lane entry in lane order, while RESPONSE
     * receives only the input decorator, and only when the input is request-response.
     */
    private static final String RESPONSE = "response";
    private static final String REQUEST = "request";
    private static final String ALL = "all";


    @Override
    public List<EntityDecorator<?>> createChildren(NestedContainerEditPart editPart) {
        EntityDecorator<NestedContainer> entityDecorator = (EntityDecorator<NestedContainer>) editPart.getEntityDecorator();

        // Cleared before rebuilding so that repeated calls do not leave duplicate connectors on
        // the lane itself.
        entityDecorator.getInbound().clear();
        entityDecorator.getOutbound().clear();

        NestedContainer nestedContainerEntity = (NestedContainer) editPart.getEntity();
        List<IMessageFlowEntity> nestedContainerChildren = nestedContainerEntity.getCompartmentLaneEntries();

        NestedContainerEditPart inputNestedContainer = getInputNestedContainer(editPart);
        // Absent when the input lane has no children; the input arrow and the refresh below are
        // then skipped.
        Optional<EntityDecorator<?>> inputEntity = getInputEntity(inputNestedContainer);
        ListMultimap<String, EntityDecorator<?>> multimap = (getOrCreateWrappedEntities(editPart, nestedContainerChildren, inputEntity));
        List<EntityDecorator<?>> requestDecorators = multimap.get(REQUEST);

        Optional<EntityEditPart<?>> inputEditPartOpt = getFirstChild(inputNestedContainer);

        // Must run before the initial arrow is drawn, otherwise connectors from an earlier call
        // would remain on the input.
        clearArrowsFromInput(inputEditPartOpt);

        drawInitialRequestArrow(inputEditPartOpt, requestDecorators);
        drawRequestConnections(requestDecorators);


        // True only when the input decorator was filed under RESPONSE, which also ensures that
        // drawResponseTerminator always has a last response to pass to createConnector.
        boolean shouldDrawResponse = shouldDrawResponse(inputEntity, multimap);
        if (shouldDrawResponse) {
            drawResponseFlowConnections(inputEntity, multimap.get(RESPONSE));
            drawResponseTerminator(inputEntity, multimap);
        }

        //Refresh the input source and target connections
        if (inputEditPartOpt.isPresent()) {
            inputEditPartOpt.get().refreshSourceConnections();
            inputEditPartOpt.get().refreshTargetConnections();
        }
        // When no response is drawn, only the request entries are returned as children.
        List<EntityDecorator<?>> modelEntities = shouldDrawResponse ? multimap.get(ALL) : multimap.get(REQUEST);
        return  modelEntities;
    }

    private void clearArrowsFromInput(Optional<EntityEditPart<?>> inputEditPartOpt) {
        if(inputEditPartOpt.isPresent()){
            EntityEditPart<?> inputEditPart = inputEditPartOpt.get();
            EntityDecorator<?> inputDecorator = inputEditPart.getEntityDecorator();
            inputDecorator.getInbound().clear();
            inputDecorator.getOutbound().clear();
        }
    }

    private boolean shouldDrawResponse(Optional<EntityDecorator<?>> inputEntity, ListMultimap<String, EntityDecorator<?>> multimap) {
        return !multimap.get(RESPONSE).isEmpty();
    }

    private Optional<EntityEditPart<?>> getFirstChild(EntityEditPart<?> editPart) {
        if(CollectionUtils.isNotEmpty(editPart.getChildren())){
            EntityEditPart<?> inputEditPart = (EntityEditPart<?>) editPart.getChildren().get(0);
            return Optional.of(inputEditPart);
        }
        return Optional.absent();
    }

    private Optional<EntityDecorator<?>> getInputEntity(NestedContainerEditPart inputNested) {
        if(CollectionUtils.isNotEmpty(inputNested.getChildren())){
            EntityEditPart<?> inputEditPart = (EntityEditPart<?>) inputNested.getChildren().get(0);
            EntityDecorator<?> inputDecorator = inputEditPart.getEntityDecorator();
            return Optional.of(inputDecorator);
        }
        return Optional.absent();
    }

    /**
     * Assumes the input lane is the parent container's nested container at index 0.
     */
    private NestedContainerEditPart getInputNestedContainer(NestedContainerEditPart editPart) {
        ContainerEditPart container = editPart.getParentContainer();
        NestedContainerEditPart inputNested = container.getNestedContainer(0);
        return inputNested;
    }

    /**
     * Connects the last valid response source to the last response with a terminator connector.
     */
    private void drawResponseTerminator(Optional<EntityDecorator<?>> inputEntity, ListMultimap<String, EntityDecorator<?>> multimap) {

        // lastRequest is present whenever lastValidResponseSource is, because both come from the
        // REQUEST list, so the get() calls below cannot fail.
        Optional<EntityDecorator<?>> lastValidResponseSource = getLastValidResponseSource(multimap.get(REQUEST));
        Optional<EntityDecorator<?>> lastRequest = getLastDecorator(multimap.get(REQUEST));
        Optional<EntityDecorator<?>> lastResponse = getLastDecorator(multimap.get(RESPONSE));

        if(lastValidResponseSource.isPresent() && !lastValidResponseSource.equals(lastResponse)){

            // indexOf returns -1 for a decorator not in ALL, and an absent last response is also
            // mapped to -1. Example: with the source at 2 and the response at -1 the first test
            // fails, so the plain RESPONSE_TERMINATOR is used. With the source at 1, the response
            // at 4 and the last request at 3, the request is neither the source nor at or after
            // the response, so RESPONSE_TERMINATOR_3 is used.
            int lastValidResponseSourceIndex = (multimap.get(ALL)).indexOf(lastValidResponseSource.get());
            int lastRequestIndex = (multimap.get(ALL)).indexOf(lastRequest.get());
            int lastResponseIndex = lastResponse.isPresent() ? (multimap.get(ALL)).indexOf(lastResponse.get()) : -1;
            if(lastValidResponseSourceIndex < lastResponseIndex){
                if(lastRequest.equals(lastValidResponseSource) || lastRequestIndex >= lastResponseIndex){
                    createConnectorAndRefresh(lastValidResponseSource, lastResponse, ConnectorType.RESPONSE_TERMINATOR_2);
                } else {
                    createConnectorAndRefresh(lastValidResponseSource, lastResponse, ConnectorType.RESPONSE_TERMINATOR_3);
                }
            } else if (!lastValidResponseSource.equals(lastResponse)){
                createConnectorAndRefresh(lastValidResponseSource, lastResponse, ConnectorType.RESPONSE_TERMINATOR);
            }
        }
    }

    /**
     * Both optionals must be present; callers reach this only after checking the source, and only
     * while the response list is non-empty.
     */
    private void createConnectorAndRefresh(Optional<EntityDecorator<?>> lastValidResponseSource, Optional<EntityDecorator<?>> lastResponse, ConnectorType connectorType) {
        MessageFlowFactory.createConnector(lastValidResponseSource.get(), lastResponse.get(), connectorType);
    }


    /**
     * Links the input figure to the first request entry; nothing is drawn if either is missing.
     * The input's connections are refreshed at once so its figure shows the new arrow.
     */
    private void drawInitialRequestArrow(Optional<EntityEditPart<?>> firstChild, List<EntityDecorator<?>> requestDecorators) {
        if(CollectionUtils.isNotEmpty(requestDecorators) && firstChild.isPresent()){
            EntityEditPart<?> inputEditPart = firstChild.get();
            EntityDecorator<?> firstElement = requestDecorators.get(0);
            MessageFlowFactory.createConnector(inputEditPart.getEntityDecorator(), firstElement, ConnectorType.REQUEST_FLOW);
            inputEditPart.refreshSourceConnections();
            inputEditPart.refreshTargetConnections();
        }
    }

    private Optional<EntityDecorator<?>> getLastDecorator(List<EntityDecorator<?>> decorators) {
        if(decorators.size()>0){
            return Optional.of(decorators.get(decorators.size() - 1));
        }
        return Optional.absent();
    }

    /**
     * Scans from the end, so the result is the decorator nearest the end of the lane that
     * ResponseNodeUtils accepts as a response source. An empty list or no match gives absent.
     */
    private Optional<EntityDecorator<?>> getLastValidResponseSource(List<EntityDecorator<?>> decorators) {
        for (int i = decorators.size() - 1; i >= 0; i--) {
            EntityDecorator<?> decorator = decorators.get(i);
            if (ResponseNodeUtils.isValidResponseSource(decorator)) {
                return Optional.of(decorator);
            }
        }
        return Optional.absent();
    }

    /**
     * Connects each entry to the one before it; the first iteration has no predecessor, so
     * drawConnection skips it, giving n-1 connectors for n entries.
     */
    private void drawRequestConnections(List<EntityDecorator<?>> requestDecorators) {
        EntityDecorator<?> last = null;
        for (EntityDecorator<?> entityDecorator : requestDecorators) {
            drawConnection(last, entityDecorator, ConnectorType.REQUEST_FLOW);
            last = entityDecorator;
        }
    }

    private void drawResponseFlowConnections(Optional<EntityDecorator<?>> inputEntity, List<EntityDecorator<?>> responseDecorators) {
        EntityDecorator<?> last = null;
        for (EntityDecorator<?> entityDecorator : responseDecorators) {
            // The arguments are reversed compared with the request chain, so each response
            // connector runs from the later entry back to the earlier one.
            drawConnection(entityDecorator, last, ConnectorType.RESPONSE_FLOW);
            last = entityDecorator;
        }
    }


    private ListMultimap<String, EntityDecorator<?>> getOrCreateWrappedEntities(NestedContainerEditPart editPart, List<IMessageFlowEntity> entities, Optional<EntityDecorator<?>> inputEntity) {
        ListMultimap<String, EntityDecorator<?>> multimap = ArrayListMultimap.create();
        // The input is filed under RESPONSE only; it never enters ALL or REQUEST, so indexOf on
        // ALL cannot find it.
        if (inputEntity.isPresent() && ResponseNodeUtils.isRequestResponse(inputEntity.get().getEntity())) {
            multimap.put(RESPONSE, inputEntity.get());
        }
        for (IMessageFlowEntity entity : entities) {
            EntityDecorator<?> wrappedEntity = getOrCreateWrappedEntity(editPart, entity);
            multimap.put(ALL, wrappedEntity);
            multimap.put(REQUEST, wrappedEntity);
        }
        return multimap;
    }

    private EntityDecorator<?> getOrCreateWrappedEntity(NestedContainerEditPart editPart,
                                                        IMessageFlowEntity childEntity) {
        // Reusing the decorator held by an existing edit part keeps that figure bound to it, and
        // its connections are cleared because this pass rebuilds them. Entities without an edit
        // part get a fresh wrapper from the factory.
        EntityEditPart<?> entityEditPart = MessageFlowEditor.findEditPartInRegistry(editPart.getViewer(), childEntity);
        EntityDecorator<?> wrappedEntity = null;
        if (entityEditPart != null) {
            wrappedEntity = entityEditPart.getEntityDecorator();
            wrappedEntity.getInbound().clear();
            wrappedEntity.getOutbound().clear();
        } else {
            wrappedEntity = MessageFlowFactory.getWrappedEntity(childEntity);
        }
        return wrappedEntity;
    }

    private void drawConnection(EntityDecorator<?> last, EntityDecorator<?> wrappedEntity, ConnectorType type) {
        if (last != null && wrappedEntity != null) {
            MessageFlowFactory.createConnector(last, wrappedEntity, type);
        }
    }


}
