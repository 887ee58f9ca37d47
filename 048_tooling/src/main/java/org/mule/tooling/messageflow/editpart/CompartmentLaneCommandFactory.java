/*
 * Maps a palette node definition to the command that inserts a node of that kind into a lane. A
 * visitor is dispatched on the definition, and the callback matching its concrete kind stores a
 * command in a holder, which is then returned. Container, pattern and splitter commands receive
 * only the entity to insert before. Endpoint commands also receive the entity after and the parent
 * edit part.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.mule.tooling.messageflow.command.ContainerCreateCommand;
import org.mule.tooling.messageflow.command.EndpointCreateCommand;
import org.mule.tooling.messageflow.command.PatternCreateCommand;
import org.mule.tooling.messageflow.command.SplitterCreateCommand;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.utils.ObjectHolder;

public class CompartmentLaneCommandFactory {

    static public Command createCreateCommand(final MuleConfigurationDecorator muleConfigurationDecorator, NodeDefinition nodeDefinition, final CompartmentLaneDecorator<? extends CompartmentLane> lane, final EditPart parent,
                                              final IMessageFlowEntity addBefore, final IMessageFlowEntity addAfter) {
        
    	// The holder lets the anonymous visitor, which can only capture final variables, pass its
    	// result back out.
    	final ObjectHolder<Command> createCommand = new ObjectHolder<Command>();
        
        // If accept calls none of the four overridden methods, nothing is ever stored in the
        // holder.
        nodeDefinition.accept(new NodeDefinitionVisitorAdapter(){
			public void visitContainerDefinition(ContainerDefinition containerDefinition) {
    			createCommand.set(new ContainerCreateCommand(muleConfigurationDecorator, lane, containerDefinition, addBefore));
    		}
    		
    		@Override
    		public void visitPatternDefinition(PatternDefinition patternDefinition) {
    			createCommand.set(new PatternCreateCommand(muleConfigurationDecorator, lane, patternDefinition, addBefore));
    		}
    		
    		@Override
    		public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
    			// Endpoints are the only kind given both neighbours and the parent edit part; the
    			// argument order is addAfter first, then addBefore.
    			createCommand.set(new EndpointCreateCommand(muleConfigurationDecorator, lane, endpointDefinition, addAfter, addBefore, parent));
    		}
    		
    		@Override
    		public void visitSplitterDefinition(SplitterDefinition splitterDefinition) {
    			createCommand.set(new SplitterCreateCommand(muleConfigurationDecorator, lane, splitterDefinition, addBefore));
    		}
        });

        return createCommand.get();
    }

}
