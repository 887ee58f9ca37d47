/*
 * Builds an undoable compound command that adds a new flow holding a multi-source node to a Mule
 * configuration. The constructor does all model work up front: it creates a flow container from
 * the core flow definition and creates the node from the given definition. It then queues three
 * subcommands that, run in order, put the node into the flow's first graphical compartment, insert
 * the flow into the configuration at the given position, and add the node's module dependencies.
 * Undo runs them in reverse, and the created node stays reachable through getMultiSourceNode.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.module.AddDependenciesCommand;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;
import org.mule.tooling.model.module.MultiSourceDefinition;

public class InitialMultiSourceCreateCommand extends CompoundCommand {

  private MuleConfigurationDecorator decorator;
  private MultiSourceDefinition multiSource;
  private int insertPosition;
  private MultiSourceNode multiSourceNode;

  public InitialMultiSourceCreateCommand(MuleConfigurationDecorator parent, MultiSourceDefinition multiSource, int insertPosition) {
    // The label shown for undo and redo is "Add " followed by the definition name, so a definition
    // named X gives "Add X".
    super(new StringBuilder("Add ").append(multiSource.getName()).toString());
    this.decorator = parent;
    this.multiSource = multiSource;
    this.insertPosition = insertPosition;
    // Subcommands are built here, so the flow and node objects exist before execute is called; the
    // fields must be set first because createSubcommands reads them.
    this.createSubcommands();
  }

  /**
   * @see org.eclipse.gef.commands.Command#canExecute()
   */
  @Override
  public boolean canExecute() {
    // Overrides the compound check, which would ask every child, so the command is always offered.
    return true;
  }

  protected void createSubcommands() {
    //first create the flow
    ContainerDefinition definition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/flow");
    Container flow = MessageFlowFactory.createContainer((MuleConfiguration) decorator.getEntity(), definition);
    //now create the multi source node itself
    MultiSourceNode endpoint = MessageFlowFactory.createMultiSourceNode(multiSource);
    // Index 0 picks the compartment the node goes into; get(0) throws if the flow definition
    // declares no graphical containers.
    GraphicalContainerDefinition inputContainerDefinition = definition.getGraphicalContainerDefinitions().get(0);
    NestedContainer inputContainer = flow.getNestedContainer(inputContainerDefinition.getId());
    // This local hides the field of the same name; getConfiguration below still returns the field.
    NestedContainerDecorator decorator = new NestedContainerDecorator(inputContainer);
    AddEntityToLaneCommand addEntity = new AddEntityToLaneCommand((CompartmentLaneDecorator) decorator, endpoint);
    this.setMultiSourceNode(endpoint);
    this.add(addEntity);
    AddTopLevelFlowCommand addTopLevel = new AddTopLevelFlowCommand(getConfiguration(), flow, insertPosition);
    this.add(addTopLevel);
    this.add(new AddDependenciesCommand(endpoint));
  }

  /**
   * Set the newly created multi source node in this composite.
   *
   * @param multiSourceNode the newly created multi source node.
   */
  public void setMultiSourceNode(MultiSourceNode multiSourceNode) {
    this.multiSourceNode = multiSourceNode;
  }

  public synchronized MultiSourceNode getMultiSourceNode() {
    return this.multiSourceNode;
  }

  protected MuleConfigurationDecorator getConfiguration() {
    return decorator;
  }
}
