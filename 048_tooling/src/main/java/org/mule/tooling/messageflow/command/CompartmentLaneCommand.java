/*
 * A named GEF compound command bound to one compartment lane decorator, which the constructor
 * stores and subclasses read or replace through protected accessors.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;

public class CompartmentLaneCommand extends CompoundCommand {

  private CompartmentLaneDecorator<? extends CompartmentLane> compartmentLane;

  public CompartmentLaneCommand(String name,CompartmentLaneDecorator<? extends CompartmentLane> lane) {
    super(name);
    this.setCompartmentLane(lane);
  }

  /**
   * @return Returns the compartmentLane.
   */
  protected CompartmentLaneDecorator<? extends CompartmentLane> getCompartmentLane() {
    return compartmentLane;
  }

  /**
   * Always reports undoable, instead of asking each child command as CompoundCommand otherwise
   * does.
   */
  @Override
  public boolean canUndo() {
    return true;
  }

  /**
   * Stores the reference as given, with no null check.
   */
  protected void setCompartmentLane(CompartmentLaneDecorator<? extends CompartmentLane> compartmentLane) {
    this.compartmentLane = compartmentLane;
  }

}
