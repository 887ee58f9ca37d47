/*
 * Adds an already created container node as a new top-level flow at a given position in the
 * configuration. After the sub-commands run, it fires a created event for that node.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.module.ContainerDefinition;

public class InitialContainerCreateCommand extends CompoundCommand {
  private MuleConfigurationDecorator muleConfigurationDecorator;
  private ContainerDefinition containerDefinition;
  /**
   * Position in the configuration where the flow is inserted; passed unchanged to
   * AddTopLevelFlowCommand.
   */
  private int insertPosition;
  private IMessageFlowNode createdNode;

  public InitialContainerCreateCommand(MuleConfigurationDecorator muleConfigurationDecorator, ContainerDefinition containerDefinition, int insertPosition, IMessageFlowNode createdNode) {
    super("Add Endpoint");
    this.muleConfigurationDecorator = muleConfigurationDecorator;
    this.containerDefinition = containerDefinition;
    this.insertPosition = insertPosition;
    this.createdNode = createdNode;
    createSubcommands();
  }

  /**
   * Only a Container yields a sub-command. Any other node is logged as an error with the
   * definition id, and the compound is left without sub-commands.
   */
  protected void createSubcommands() {
    if (createdNode instanceof Container) {
      AddTopLevelFlowCommand addTopLevel = new AddTopLevelFlowCommand(getConfiguration(), (Container) createdNode, insertPosition);
      add(addTopLevel);
    } else {
      MuleCorePlugin.logError("The created object for the definition " + containerDefinition.getId() + " should be an instance of " + Container.class, new IllegalStateException());
    }
  }
  
  /**
   * The created event fires only after the sub-commands have run, so listeners see the flow
   * already in place.
   */
  @Override
  public void execute(){
  	super.execute();
  	MessageFlowUtils.fireCreatedEvent(createdNode);
  }

  protected MuleConfigurationDecorator getConfiguration() {
    return muleConfigurationDecorator;
  }
}
