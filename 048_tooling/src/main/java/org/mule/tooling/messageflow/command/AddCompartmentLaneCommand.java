/*
 * Adds a lane to a compartment as an undoable editor command, optionally given a lane decorator
 * whose entity is the lane. execute adds the lane, lets the factory configure the compartment's
 * next lane and sends notifications. undo only removes the lane.
 */
package org.mule.tooling.messageflow.command;

import com.google.common.base.Optional;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;

/**
 * Adds a lane to the compartment
 */
public class AddCompartmentLaneCommand extends Command {

    private CompartmentDecorator compartment;
    private CompartmentLane lane;
    private CompartmentLaneDecorator<CompartmentLane> laneDecorator;

    public AddCompartmentLaneCommand(CompartmentDecorator compartment, CompartmentLane lane) {
        this.compartment = compartment;
        this.lane = lane;
    }

    public AddCompartmentLaneCommand(CompartmentDecorator compartment, CompartmentLaneDecorator<CompartmentLane> laneDecorator) {
        // The lane comes from the decorator's entity, so both constructors act on the same model
        // object.
        this(compartment, (CompartmentLane) laneDecorator.getEntity());
        this.laneDecorator = laneDecorator;
    }

    @Override
    public void execute() {
        this.compartment.addLane(getLane());
        MessageFlowFactory.configureNextCompartmentLane((Compartment) this.compartment.getEntity());
        if (laneDecorator != null) {
            // Only the decorator constructor sets laneDecorator, so the plain-lane constructor
            // sends no entities event.
            this.laneDecorator.fireEvent("entities");
        }
        // notify about the first entry of the lane, if any
        Optional<IMessageFlowEntity> entry = getLane().getEntry(0);
        // An empty lane has no entry at position 0, so no created event is sent for it.
        if (entry.isPresent())
            MessageFlowUtils.fireCreatedEvent(entry.get());
    }

    @Override
    public void undo() {
        this.compartment.removeLane(getLane());
    }

    public CompartmentLane getLane() {
        return lane;
    }

}
