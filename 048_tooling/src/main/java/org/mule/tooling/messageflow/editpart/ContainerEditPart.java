/*
 * Shows a Container entity in the graphical editor as a ContainerFigure whose child parts are its
 * lanes, and picks which lane receives parts that are moved or pasted onto it. The model children
 * are built lazily from the container's lanes and cached until a "lanes" change clears the cache
 * and triggers a child refresh. For a bounds-change request on a flow, getTargetEditPart sends the
 * dragged parts to the first or second lane based on how many there are, endpoint direction,
 * whether the part is a comment, and whether the node's definition filters accept the flow's
 * inbound lane. Containers that are not flows hand such requests to their first lane. Connections
 * attach at the centre of the figure.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.messageflow.figure.ContainerFigure;
import org.mule.tooling.messageflow.util.FlowContainerUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.ContainerDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;
import org.mule.tooling.model.module.filter.INodeDefinitionResolver;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;

/**
 * Acts both as an entity part and as a GEF node part that can end connections, and gives callers
 * the owning project through IMuleProjectAwareEditPart.
 */
public class ContainerEditPart extends EntityEditPart<Container> implements IMuleProjectAwareEditPart, NodeEditPart {

    /**
     * Project passed in at construction and returned as is by getMuleProject.
     */
    private IMuleProject project;
    /**
     * Cached model children, one wrapped decorator per lane in lane order; null means not built
     * yet or invalidated by cleanChildren.
     */
    private List<EntityDecorator<?>> children;

    public ContainerEditPart(ContainerDecorator entity, IMuleProject project) {
        super(entity);
        this.project = project;
    }

    @Override
    public IMuleProject getMuleProject() {
        return project;
    }

    @Override
    protected IFigure createFigure() {
        return new ContainerFigure((Container) getEntity(), true);
    }

    @Override
    protected void createEditPolicies() {
        super.createEditPolicies();
    }


    @Override
    public void update(Observable model, Object propertyName) {
        // Base handling runs first, then the part reacts to the two property names it cares about.
        super.update(model, propertyName);
        if(propertyName.equals("properties")){
            refresh();
        }
        // The cache is dropped before refreshChildren so that its call to getModelChildren
        // rebuilds the list from the current lanes; without the reset the stale list would be
        // compared and the old lane parts kept.
        if("lanes".equals(propertyName)){
            cleanChildren();
            refreshChildren();
        }
    }

    protected void cleanChildren() {
        this.children = null;
    }

    /**
     * The list is built once and then reused, so later lane changes are seen only after
     * cleanChildren has reset it.
     */
    protected List getModelChildren() {
        if(children == null){
            children = createChildren();
        }
        return children;
    }

    @Override
    public EditPart getTargetEditPart(Request request) {
        // Only bounds changes, such as moves and pastes, are redirected to a lane; every other
        // request keeps the default lookup.
        if (request instanceof ChangeBoundsRequest) {
            ChangeBoundsRequest changeBoundsRequest = (ChangeBoundsRequest) request;
            // With no parts being moved there is nothing to place, so the container itself is the
            // target.
            if(changeBoundsRequest.getEditParts().isEmpty()){
                return this;
            }
            MuleConfiguration config = getMuleConfiguration();
            IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
            EditPart targetEditPart = this;
            if(MessageFlowUtils.isFlow(this)) {
                // Several parts at once always go to the second lane, whatever their kinds.
                if (changeBoundsRequest.getEditParts().size() > 1) {
                    targetEditPart = getNestedContainer(1);
                } else {
                    EditPart editPartToBePasted = (EditPart) changeBoundsRequest.getEditParts().get(0);
                    MessageFlowEntity messageToPaste = (MessageFlowEntity) ((EntityDecorator) editPartToBePasted.getModel()).getEntity();
                    if (messageToPaste instanceof EndpointNode) {
                        EndpointNode endpointNode = (EndpointNode) messageToPaste;
                        // Inbound endpoints go to lane 0 and any other endpoint to lane 1; for
                        // example, dragging one outbound endpoint alone targets
                        // getNestedContainer(1).
                        targetEditPart = getNestedContainer(endpointNode.isInbound() ? 0 : 1);
                    } else {
                        if(ModelUtils.isComment(messageToPaste)){
                            targetEditPart = getNestedContainer(0);
                        } else {
                            // Goes to the inbound lane only if the node can be placed in a flow's input section
                            IMessageFlowNode messageFlowNode = (IMessageFlowNode) messageToPaste;
                            // Both checks must pass for lane 0: the node's accepted-by filter must
                            // accept the inbound lane definition in this configuration, and that
                            // lane definition's accepts filter must accept the node's definition
                            // in a flow's inbound lane.
                            NodeDefinition nodeDefinition = messageFlowNode.getDefinition();
                            INodeDefinitionFilter acceptedByFilter = nodeDefinition.getAcceptedByFilter();
                            INodeDefinitionResolver resolver = ModuleManagerNodeDefinitionResolver.get();
                            NestedContainerDefinition inputDefinition = (NestedContainerDefinition) moduleManager.getDefinition("http://www.garletia.org/schema/mule/core/inboundCompartmentLane");
                            // A flow created from the configuration supplies the inbound
                            // NestedContainer instance that the second filter inspects, so the
                            // check does not use this container's own lanes.
                            Container flow = FlowContainerUtils.createFlow(config);
                            NestedContainer flowInput = (NestedContainer) flow.getNestedContainer("http://www.garletia.org/schema/mule/core/inboundCompartmentLane");
                            if (acceptedByFilter.accepts(config, inputDefinition, resolver) && inputDefinition.getAcceptsFilter().accepts(flowInput, nodeDefinition, resolver)) {
                                targetEditPart = getNestedContainer(0);
                            } else {
                                targetEditPart = getNestedContainer(1);
                            }
                        }
                    }
                }
            } else {
                // A container that is not a flow takes any non-empty move into its first lane.
                targetEditPart = getNestedContainer(0);
            }
            return targetEditPart;
        }
        return super.getTargetEditPart(request);
    }

    /**
     * Lanes are wrapped in their list order, so child index n matches lane n, which is what
     * getNestedContainer relies on.
     */
    protected List<EntityDecorator<?>> createChildren() {
        List<EntityDecorator<?>> children = new ArrayList<>();
        Container entity = getEntity();
        List<CompartmentLane> lanes = entity.getLanes();
        for (CompartmentLane compartmentLane : lanes) {
            children.add(MessageFlowFactory.getWrappedEntity(compartmentLane));
        }
        return children;
    }

    @Override
    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
        // Connections from this container start at the centre of its figure; a new anchor is built
        // on each call.
        return new CenterpointAnchor(getFigure());
    }

    @Override
    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
        return new CenterpointAnchor(getFigure());
    }

    @Override
    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        // No anchor is given for request-based lookups, for either end.
        return null;
    }

    @Override
    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException when there are fewer child parts than index + 1, and
     * ClassCastException when that child is not a NestedContainerEditPart.
     */
    public NestedContainerEditPart getNestedContainer(int index) {
        return (NestedContainerEditPart) getChildren().get(index);
    }
}
