/*
 * Builds a new container from its ContainerDefinition, moves the figures held in the inherited
 * entities map into the container's default nested container, and inserts the container into
 * getContainer() at the first entry's key. execute calls removeElements(false) before this build
 * step. undo empties the nested container, removes the created container and calls
 * putElementsBack. undo relies on nestedContainerDecorator being set here, so it must follow
 * execute.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.module.ContainerDefinition;

public class WrapEntityInContainerCommand
    extends AbstractWrapEntityInContainerCommand
{

    private NestedContainerDecorator nestedContainerDecorator;

    public WrapEntityInContainerCommand( MuleConfiguration muleConfiguration, ContainerDefinition scopeDefinition )
    {
        super( muleConfiguration, scopeDefinition );
    }

    @Override
    public void execute()
    {
        removeElements( false );
        createContainerAddChildren();
    }

    public void createContainerAddChildren()
    {
        ContainerDefinition containerDefinition = getNodeDefinition();
        IFlowTransformerContext context = NewFlowTransformerContext.create( MuleCorePlugin.getDesignContext()
            .getMuleProject(), getMuleConfiguration() );
        this.createdContainer = MessageFlowFactory.createContainer( context, getMuleConfiguration(), containerDefinition );
        // Children go into the nested container whose id matches the definition's default
        // container definition.
        NestedContainer nestedContainer = this.createdContainer.getNestedContainer( containerDefinition.getDefaultContainerDefinition().getId() );
        nestedContainerDecorator = (NestedContainerDecorator) MessageFlowFactory.getWrappedEntity( nestedContainer );
        entities.forEach( ( i, e ) -> nestedContainerDecorator.addEntity( e ) );
        // The key of the first entry becomes the insertion index; with an empty map, next() throws
        // NoSuchElementException.
        Integer index = entities.entrySet().iterator().next().getKey();
        getContainer().addEntity( index, createdContainer );
    }

    @Override
    public void undo()
    {
        entities.forEach( ( i, e ) -> nestedContainerDecorator.removeEntity( e ) );
        getContainer().removeEntity( createdContainer, false );
        putElementsBack();
    }
}
