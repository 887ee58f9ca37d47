/*
 * Moves an entity from its old container into a different container, adapting it when an adapter
 * is registered for the target container's definition. doExecute removes the entity from the old
 * container and inserts the possibly adapted entity into the target. It then notifies the old
 * container and drops that container's lane if the move left it empty. Undo restores that lane and
 * puts the original entity back at its old index. The old container must be set before execution,
 * and both containers must be entity decorators.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.NodeDefinition;

public class ReparentEntityToANewContainerCommand extends ReparentEntityCommand {

  private IMessageFlowEntity addedEntity;

  public ReparentEntityToANewContainerCommand(ContainerOfMovableEntities model,
                                              IMessageFlowEntity messageFlowEntity,
                                              MuleConfiguration muleConfiguration) {
    super(model, messageFlowEntity, muleConfiguration, null);
  }

  @Override
  protected void doExecute() {
    if (this.isInterruptedExecution()) {
      return;
    }
    this.setOldIndex(getOldContainer().findEntityIndex(this.getMessageFlowEntity()));
    int targetIndex = this.getIndex();
    // Without an after-entity the insertion goes one past getIndex(), so index 2 becomes 3.
    if (this.getAfterMessageFlowEntity() == null) {
      targetIndex++;
    }
    getOldContainer().removeEntity(this.getMessageFlowEntity(), true);

    EntityDecorator<?> targetDecorator = (EntityDecorator<?>)getContainer();
    // addedEntity keeps what was actually inserted, which is the adapted entity when an adapter
    // applied, so undo removes that object rather than the original.
    addedEntity = this.getMessageFlowEntity();
    NodeDefinition targetContainerDefinition = MessageFlowUtils.getDefinition(targetDecorator.getEntity());
    if (MessageFlowEntityAdapterManager.get().hasAdapter(targetContainerDefinition, this.getMessageFlowEntity())){
      addedEntity = MessageFlowEntityAdapterManager.get().getAdapter(targetContainerDefinition, this.getMessageFlowEntity()).adapt(getMuleConfiguration(), addedEntity);
    }

    getContainer().addEntity(targetIndex, addedEntity, true);
    ((EntityDecorator<?>)getOldContainer()).fireEvent("entities");
    // Runs after the old container has lost the entity, so a lane that is now empty is seen as
    // empty.
    removeLane(getOldCompartment(), getOldContainer());
  }

  @Override
  public void undo() {
    super.undo();
    if (this.isInterruptedExecution()) {
      return;
    }
    addLaneToOldCompartment();
    getContainer().removeEntity(addedEntity, true);
    // The original entity, not the adapted one, returns to the old index.
    getOldContainer().addEntity(this.getOldIndex(), getMessageFlowEntity());
    ((EntityDecorator<?>)getOldContainer()).fireEvent("entities");
  }

}
