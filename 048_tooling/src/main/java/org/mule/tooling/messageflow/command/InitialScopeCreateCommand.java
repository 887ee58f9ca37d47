/*
 * Builds an undoable compound command that adds a new flow whose first graphical compartment holds
 * a new scope container. The flow and the scope are both created up front in the constructor
 * against the same configuration entity: the flow from the core flow definition, and the scope
 * from the given definition. Two subcommands run in order: the scope goes into the flow's
 * compartment, then the flow is inserted into the configuration at the given position. Unlike the
 * multi-source variant, no dependencies are added and the undo label is fixed.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;

public class InitialScopeCreateCommand extends CompoundCommand {
    private final MuleConfigurationDecorator decorator;
    private final ContainerDefinition scopeDefinition;
    private final int insertPosition;

    public InitialScopeCreateCommand(MuleConfigurationDecorator parent, ContainerDefinition scope, int insertPosition) {
        super("Add Scope");
        this.decorator = parent;
        this.scopeDefinition = scope;
        this.insertPosition = insertPosition;
        createSubcommands();
    }

    @Override
    public boolean canExecute() {
        // Always executable, bypassing the compound check over its children.
        return true;
    }

    private void createSubcommands() {
        //first create the flow
        ContainerDefinition flowDefinition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition(
                "http://www.garletia.org/schema/mule/core/flow");
        Container flow = MessageFlowFactory.createContainer((MuleConfiguration) decorator.getEntity(), flowDefinition);
        Container scope = MessageFlowFactory.createContainer((MuleConfiguration) decorator.getEntity(), scopeDefinition);

        // Index 0 picks the compartment for the scope; get(0) throws if the flow definition
        // declares no graphical containers.
        GraphicalContainerDefinition inputContainerDefinition = flowDefinition.getGraphicalContainerDefinitions().get(0);
        NestedContainer inputContainer = flow.getNestedContainer(inputContainerDefinition.getId());
        // This local hides the field of the same name; getConfiguration still returns the
        // configuration decorator.
        NestedContainerDecorator decorator = new NestedContainerDecorator(inputContainer);
        AddEntityToLaneCommand addEntity = new AddEntityToLaneCommand((CompartmentLaneDecorator) decorator, scope);
        this.add(addEntity);
        AddTopLevelFlowCommand addTopLevel = new AddTopLevelFlowCommand(getConfiguration(), flow, insertPosition);
        this.add(addTopLevel);
    }

    public MuleConfigurationDecorator getConfiguration() {
        return decorator;
    }

    public ContainerDefinition getScopeDefinition() {
        return scopeDefinition;
    }
}
