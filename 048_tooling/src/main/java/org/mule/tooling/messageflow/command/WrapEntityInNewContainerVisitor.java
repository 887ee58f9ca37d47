/*
 * When it visits a ContainerDefinition, this visitor stores a WrapEntityInContainerCommand built
 * for the configuration of the active page. Callers then take that command with
 * retrieveGeneratedCommand.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;

/**
 * Visitor that creates a command to wrap an entity in a new container.
 */
public class WrapEntityInNewContainerVisitor
    extends NodeDefinitionVisitorAdapter
{

    private AbstractWrapEntityInCommand<?> command;

    public void setCommand( AbstractWrapEntityInCommand<?> command )
    {
        this.command = command;
    }

    public AbstractWrapEntityInCommand<?> getCommand()
    {
        return command;
    }

    /**
     * Returns the stored command and clears the field, so a second call returns null until another
     * visit stores a command.
     */
    public AbstractWrapEntityInCommand<?> retrieveGeneratedCommand()
    {
        AbstractWrapEntityInCommand<?> result = this.command;
        this.command = null;
        return result;
    }

    @Override
    public void visitContainerDefinition( ContainerDefinition containerDefinition )
    {
        setCommand( new WrapEntityInContainerCommand( MessageFlowUtils.getMuleConfigFromActivePage(), containerDefinition ) );
    }

}
