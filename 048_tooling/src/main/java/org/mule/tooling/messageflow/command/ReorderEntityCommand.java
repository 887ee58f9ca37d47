/*
 * Moves an entity to a new position inside the same container, and on undo puts it back at its old
 * position. doExecute records the old index and skips the move when the entity would land where it
 * already is. Otherwise it removes the entity and reinserts it, adjusting the index for the shift
 * that the removal causes.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;

public class ReorderEntityCommand extends MoveEntityCommand {

  public ReorderEntityCommand(ContainerOfMovableEntities containerOfMovableEntities, IMessageFlowEntity messageFlowEntity) {
    super(containerOfMovableEntities, messageFlowEntity);
  }

  protected void doExecute() {
    if (this.isInterruptedExecution()) {
      return;
    }
    this.setOldIndex(this.getContainer().findEntityIndex(this.getMessageFlowEntity()));
    // With an after-entity, a target index one past the current position means the entity already
    // sits there; for example, old index 2 and target index 3. The interrupted flag then turns
    // both this call and undo into no-ops.
    if (this.getAfterMessageFlowEntity() != null && (this.getIndex() - 1) == this.getOldIndex() ) {
        this.setInterruptedExecution(true);
        return;
    }

    if (isInbound()) {
      setWasInbound(true);
    }

    getContainer().removeEntity(getMessageFlowEntity(), true);


      if (this.getAfterMessageFlowEntity() == null) {
          // its the first one
          this.getContainer().addEntity(this.getIndex(), getMessageFlowEntity());
      } else {
          // It is not the first, now we should decrement the index
          if (this.getIndex() > this.getOldIndex()) {
              // Removing the entity first shifts later entries down by one, so a forward move
              // inserts at index minus one: old index 1 and target 4 insert at 3.
              this.getContainer().addEntity(this.getIndex()-1, getMessageFlowEntity());
          } else {
              this.getContainer().addEntity(this.getIndex(), getMessageFlowEntity());
          }
      }
  }

  @Override
  public void undo() {
    if (this.isInterruptedExecution()) {
      return;
    }
    // Inbound state noted in doExecute through setWasInbound is handed to comeBackToInbound before
    // the entity returns to its old index.
    comeBackToInbound();

    getContainer().removeEntity(getMessageFlowEntity(), true);
    getContainer().addEntity(this.getOldIndex(), getMessageFlowEntity());
  }

}
