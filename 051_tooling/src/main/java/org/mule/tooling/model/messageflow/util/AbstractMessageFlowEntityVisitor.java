/*
 * Walks a message flow model depth first, calling preChildrenVisit before an entity's children and
 * postChildrenVisit after them. Each entity kind has a pre hook and a post hook that return false
 * by default. A subclass can act in a hook and return true to skip the generic callback for that
 * entity, but the children are visited either way. Routes and nested containers share the
 * compartment lane hooks. Endpoint, pattern, unknown, global unknown and comment nodes get no
 * visit method here, so concrete subclasses must supply them.
 */
package org.mule.tooling.model.messageflow.util;

import java.util.List;

import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;

/**
 * This {@link MessageFlowEntityVisitor} will traverse through the main tree structure of the Message Flow model.
 * <p/>
 * The implementation is pre-order, meaning that the current element will be visited first and the children last.
 *
 */
public abstract class AbstractMessageFlowEntityVisitor implements MessageFlowEntityVisitor {

    @Override
    public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
        if (!preMuleConfiguration(muleConfiguration)) {
            preChildrenVisit(muleConfiguration);
        }

        // Flows are visited before global entries, so the callbacks for every flow's subtree come
        // before those of any global element.
        for (Container flow : muleConfiguration.getFlows()) {
            flow.accept(this);
        }

        for (IMessageFlowEntity globalEntry : muleConfiguration.getGlobalEntries()) {
            globalEntry.accept(this);
        }

        if (!postMuleConfiguration(muleConfiguration)) {
            postChildrenVisit(muleConfiguration);
        }
    }

    /**
     * An override can act on the configuration and return true to suppress preChildrenVisit for
     * it.
     */
    public boolean preMuleConfiguration(MuleConfiguration muleConfiguration) {
        return false;
    }

    public boolean postMuleConfiguration(MuleConfiguration muleConfiguration) {
        return false;
    }

    @Override
    public void visitGlobalElement(GlobalElement globalElement) {
        if (!preGlobalElement(globalElement)) {
            preChildrenVisit(globalElement);
        }

        if (!postGlobalElement(globalElement)) {
            postChildrenVisit(globalElement);
        }
    }

    public boolean preGlobalElement(GlobalElement globalElement) {
        return false;
    }

    public boolean postGlobalElement(GlobalElement globalElement) {
        return false;
    }

    @Override
    public void visitContainer(Container container) {
        if (!preContainer(container)) {
            preChildrenVisit(container);
        }

        // Only the container's lanes are walked; each lane dispatches back through accept to its
        // matching visit method.
        for (CompartmentLane lane : container.getLanes()) {
            lane.accept(this);
        }

        if (!postContainer(container)) {
            postChildrenVisit(container);
        }
    }

    public boolean preContainer(Container flow) {
        return false;
    }

    public boolean postContainer(Container flow) {
        return false;
    }

    @Override
    public void visitCompartment(Compartment compartment) {
        // The lane list is fetched before the pre hook runs, so the loop iterates over the list
        // obtained at that point.
        List<CompartmentLane> lanes = compartment.getLanes();
        if (!preCompartment(compartment)) {
            preChildrenVisit(compartment);
        }

        for (CompartmentLane compartmentLane : lanes) {
            compartmentLane.accept(this);
        }

        if (!postCompartment(compartment)) {
            postChildrenVisit(compartment);
        }
    }

    public boolean preCompartment(Compartment compartment) {
        return false;
    }

    public boolean postCompartment(Compartment compartment) {
        return false;
    }

    @Override
    public void visitCompartmentLane(CompartmentLane lane) {
        if (!preCompartmentLane(lane)) {
            preChildrenVisit(lane);
        }

        for (IMessageFlowEntity entity : lane.getCompartmentLaneEntries()) {
            entity.accept(this);
        }

        if (!postCompartmentLane(lane)) {
            postChildrenVisit(lane);
        }
    }

    @Override
    public void visitRoute(Route route) {
        // Routes reuse the lane logic, so preCompartmentLane and postCompartmentLane also receive
        // routes.
        visitCompartmentLane(route);
    }

    @Override
    public void visitNestedContainer(NestedContainer nestedContainer) {
        // A nested container is handled like a lane: it goes through the lane hooks, and its lane
        // entries are its children.
        if (!preCompartmentLane(nestedContainer)) {
            preChildrenVisit(nestedContainer);
        }

        for (IMessageFlowEntity entity : nestedContainer.getCompartmentLaneEntries()) {
            entity.accept(this);
        }

        if (!postCompartmentLane(nestedContainer)) {
            postChildrenVisit(nestedContainer);
        }
    }

    public boolean preCompartmentLane(CompartmentLane lane) {
        return false;
    }

    public boolean postCompartmentLane(CompartmentLane lane) {
        return false;
    }

    @Override
    public void visitSplitterNode(SplitterNode splitterNode) {
        // The compartment is read once up front and may be null, in which case the splitter has no
        // children to walk.
        final Compartment compartment = splitterNode.getCompartment();
        if (!preSplitterNode(splitterNode)) {
            preChildrenVisit(splitterNode);
        }

        if (compartment != null) {
            compartment.accept(this);
        }

        if (!postSplitterNode(splitterNode)) {
            postChildrenVisit(splitterNode);
        }
    }

    public boolean preSplitterNode(SplitterNode splitterNode) {
        return false;
    }

    public boolean postSplitterNode(SplitterNode splitterNode) {
        return false;
    }

    /**
     * Called for each visited entity whose pre hook returned false, before its children are
     * visited.
     */
    public abstract void preChildrenVisit(MessageFlowEntity entity);

    /**
     * Called after an entity's children when its post hook returned false.
     */
    public abstract void postChildrenVisit(MessageFlowEntity entity);
}
