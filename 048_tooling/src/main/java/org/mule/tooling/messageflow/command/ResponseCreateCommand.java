/*
 * Adds a response node to a compartment lane, before a given entity or at the lane's end. Undo
 * removes it again.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.ResponseNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;

public class ResponseCreateCommand extends CompartmentLaneCommand {

  private ResponseNode response;
  private MessageFlowEntity addBefore;

  public ResponseCreateCommand(CompartmentLaneDecorator parent, ResponseNode response, MessageFlowEntity addBefore) {
    super("Add Response", parent);
    this.response = response;
    this.addBefore = addBefore;
  }

  @Override
  public void execute() {
    // A null addBefore appends the response at the end. Otherwise it is placed before that entity.
    if (addBefore == null) {
      getCompartmentLane().addEntity(response);
    } else {
      getCompartmentLane().addEntityBefore(response, addBefore);
    }
  }

  @Override
  public void undo() {
    getCompartmentLane().removeEntity(response);
  }

  @Override
  public boolean canExecute() {
    // Execution is allowed without checking the lane or the response.
    return true;
  }
}
