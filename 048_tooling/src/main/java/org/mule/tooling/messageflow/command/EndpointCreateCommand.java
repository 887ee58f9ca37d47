/*
 * Creates an endpoint node inside a compartment lane. canExecute narrows the parent
 * NodeCreateCommand's check. execute builds an OUTBOUND endpoint node from the definition, using a
 * context tied to the current project and the decorated configuration. It hands the node to
 * addCreatedNode and then lets the parent command run.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.EditPart;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.module.EndpointDefinition;

public class EndpointCreateCommand extends NodeCreateCommand {
  /**
   * Entity the new endpoint goes after; if this is a Compartment, the command cannot execute.
   */
  private IMessageFlowEntity addAfter;
  /**
   * Edit part of the lane's parent, stored for callers through the getter and setter.
   */
  private EditPart compartmentLaneParent;
  private MuleConfigurationDecorator muleConfigurationDecorator;

  public EndpointCreateCommand(MuleConfigurationDecorator muleConfigurationDecorator, CompartmentLaneDecorator<?> lane, EndpointDefinition endpoint, IMessageFlowEntity addAfter, IMessageFlowEntity addBefore, EditPart parent) {
    // The wildcard lane is cast to the bounded type that NodeCreateCommand expects. The before
    // entity goes to the parent; the after entity is kept here.
    super((CompartmentLaneDecorator<? extends CompartmentLane>) lane, endpoint, addBefore);
    this.addAfter = addAfter;
    setCompartmentLaneParent(parent);
    this.muleConfigurationDecorator = muleConfigurationDecorator;
  }

  @Override
  public boolean canExecute() {
    if (!super.canExecute()) {
      return false;
    }

    if (addAfter instanceof Compartment) {
      return false;
    }

    // The direction is fixed to OUTBOUND, so the result is whether the endpoint definition
    // supports outbound.
    EndpointDirection direction = EndpointDirection.OUTBOUND;
    EndpointDefinition edefinition = (EndpointDefinition) definition;
    if (direction == EndpointDirection.OUTBOUND) {
      return edefinition.isSupportsOutbound();
    } else {
      return true;
    }
  }

  @Override
  public void execute() {
    IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(),
      (MuleConfiguration) muleConfigurationDecorator.getEntity());
    EndpointNode created = MessageFlowFactory.createEndpointNode(context,
      getEndpointDefinition(), EndpointDirection.OUTBOUND);
    // The node is handed to the parent before super.execute runs.
    addCreatedNode(created);
    super.execute();
  }

  protected EndpointDefinition getEndpointDefinition() {
    return (EndpointDefinition) getNodeDefinition();
  }

  public void setCompartmentLaneParent(EditPart compartmentLaneParent) {
    this.compartmentLaneParent = compartmentLaneParent;
  }

  public EditPart getCompartmentLaneParent() {
    return compartmentLaneParent;
  }

}
