/*
 * Wraps a Container as a single flow, editing its lane list and firing change events named after
 * what changed. Lane additions and removals fire PROP_LANES. Moving an entity first takes it out
 * of the first lane's entries, then gives it to the target without letting the target fire. It
 * then fires "entities" here, and on the target either "multiSourceNodes" or "entities".
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;

/**
 * One flow just has one compartment...
 */
public class FlowDecorator extends EntityDecorator<Container> implements ContainerOfMovableEntities {

    /**
     * Event name fired after the lane list changes.
     */
    public static final String PROP_LANES = "lanes";

    public FlowDecorator(Container entity) {
        super(entity);
    }

    public void addLane(CompartmentLane lane) {
        addLane(lane, true);
    }

    public void removeLane(CompartmentLane lane) {
        getEntity().getLanes().remove(lane);
        fireEvent(PROP_LANES);
    }

    /**
     * With fire set to false the lane is appended without any event, so the caller must notify
     * listeners itself.
     */
    public void addLane(CompartmentLane lane, boolean fire) {
        getEntity().getLanes().add(lane);
        if (fire) {
            fireEvent(PROP_LANES);
        }
    }

    @Override
    public void moveMessageFlowEntityTo(IMessageFlowEntity sourceEntity, ContainerOfMovableEntities target, int index, boolean hasLastEntityToMove) {
        // Removal comes before insertion, and the target adds silently because its event is fired
        // explicitly just below.
        removeEntity(sourceEntity, true);
        target.addEntity(index, sourceEntity, false);
        fireEvent("entities");
        // The target is cast to EntityDecorator in order to fire on it; multi-source targets are
        // notified under "multiSourceNodes".
        if (target.isMultiSourceDecorator()) {
            ((EntityDecorator<?>) target).fireEvent("multiSourceNodes");
        } else {
            ((EntityDecorator<?>) target).fireEvent("entities");
        }
    }

    @Override
    public void addEntity(int index, IMessageFlowEntity messageFlowEntity, boolean fireEvent) {
    }

    @Override
    public void removeEntity(IMessageFlowEntity entity, boolean fireEvent) {
        IMessageFlowEntity toDelete = null;
        // Only lane 0 is searched, matching with equals; the flow needs at least one lane, and
        // nothing is removed when no entry matches.
        for (IMessageFlowEntity current : ((CompartmentLane) getEntity().getLanes().get(0)).getCompartmentLaneEntries()) {
            if (current.equals(entity)) {
                toDelete = current;
            }
        }
        if (toDelete != null) {
            ((CompartmentLane) getEntity().getLanes().get(0)).getCompartmentLaneEntries().remove(toDelete);
        }
    }

    @Override
    public int findEntityIndex(IMessageFlowEntity entity) {
        return 0;
    }

    @Override
    public void addEntity(int index, IMessageFlowEntity messageFlowEntity) {
    }

    @Override
    public boolean isMultiSourceDecorator() {
        return false;
    }

    @Override
    public IMessageFlowEntity getLastEntity() {
        return null;
    }


    /**
     * Entities are not added to a flow through this decorator, so every name is available.
     */
    @Override
    public String getAvailableName(String name) {
        return name;
    }
}
