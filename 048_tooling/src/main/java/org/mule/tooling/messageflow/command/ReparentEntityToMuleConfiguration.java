/*
 * Moves an entity out of its old container and wraps it in a newly built flow, which is inserted
 * into the Mule configuration. setAfterMessageFlowEntity fixes the insert index. doExecute records
 * the old index, removes the entity and its lane, then builds flow, compartment and lane around
 * it. The created flow is kept in a field so undo can remove it again. Undo then puts the entity
 * back at its old index in the old container.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.ContainerDefinition;

public class ReparentEntityToMuleConfiguration extends ReparentEntityCommand {

  private Container flow;

  public ReparentEntityToMuleConfiguration(ContainerOfMovableEntities entity, MessageFlowEntity oldMessageFlowEntity) {
    super(entity, oldMessageFlowEntity);
  }


  public ReparentEntityToMuleConfiguration() {

  }

  @Override
  public void setAfterMessageFlowEntity(MessageFlowEntity afterMessageFlowEntity) {
    super.setAfterMessageFlowEntity(afterMessageFlowEntity);
    if (ModelUtils.isFlowOrSubflow(afterMessageFlowEntity)) {
      // A flow or subflow target takes that entity's own position, so the new flow is inserted in
      // front of it.
      setIndex(getContainer().findEntityIndex(afterMessageFlowEntity));
    } else {
      if (afterMessageFlowEntity == null) {
        setIndex(getContainer().findEntityIndex(((ContainerOfMovableEntities) getContainer()).getLastEntity()));
      } else {
        setIndex(getContainer().findEntityIndex(((ContainerOfMovableEntities) getContainer()).getLastEntity()) + 1);
      }
    }
  }

  @Override
  protected void doExecute() {
    // Read before removal, because undo reinserts the entity at this position.
    setOldIndex(getOldContainer().findEntityIndex(getMessageFlowEntity()));
    saveAndRemoveIndexProperty();
    getOldContainer().removeEntity(getMessageFlowEntity(), true);
    removeLane(getOldCompartment(), getOldContainer());
    
    // The container definition comes from the module manager and is used to build the new flow
    // container.
    ContainerDefinition definition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/flow");
    Container flow =
        MessageFlowFactory.createContainer((MuleConfiguration) ((MuleConfigurationDecorator)getContainer()).getEntity(), definition);
    setFlow(flow);
    CompartmentLane lane = MessageFlowFactory.createCompartmentLane();
    // The compartment gets one lane, and the moved entity becomes that lane's only entity.
    CompartmentDecorator compartment = new CompartmentDecorator(getFlow(), true);
    compartment.addLane(lane);
    CompartmentLaneDecorator decorator = new CompartmentLaneDecorator(lane, true);
    decorator.addEntity(getMessageFlowEntity());
    // Uses the index set by setAfterMessageFlowEntity, so that setter must run before execution.
    getContainer().addEntity(getIndex(), getFlow());
  }

  @Override
  public void undo() {
    super.undo();
    addLaneToOldCompartment();
    // This is cleared after the lane is restored to the old compartment.
    setRemoveLane(false);
    getContainer().removeEntity(getFlow(), true);
    // The live decorator is fetched through the viewer's edit part registry, keyed by the old
    // container's entity, and the entity is inserted there.
    EntityEditPart<?> compartmentLanePart = MessageFlowEditor.findEditPartInRegistry(getRootEditPart().getViewer(), ((EntityDecorator) getOldContainer()).getEntity());
    EntityDecorator<?> compartmentLaneDecorator = compartmentLanePart.getEntityDecorator();
    ((ContainerOfMovableEntities) compartmentLaneDecorator).addEntity(getOldIndex(), getMessageFlowEntity());
    // When wasInbound reports true, the INBOUND direction is set again on the endpoint node.
    if(wasInbound()) {
      EndpointNode endpointNode = (EndpointNode) getMessageFlowEntity();
      endpointNode.setDirection(EndpointDirection.INBOUND);
    }
  }

  public void setFlow(Container flow) {
    this.flow = flow;
  }

  public Container getFlow() {
    return flow;
  }

}
