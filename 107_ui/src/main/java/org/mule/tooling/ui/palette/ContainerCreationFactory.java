/*
 * GEF creation factory that returns the ContainerDefinition it was built with on every request and
 * reports ContainerDefinition.class as the type.
 */
package org.mule.tooling.ui.palette;

import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.model.module.ContainerDefinition;

public class ContainerCreationFactory implements CreationFactory {
    
    private ContainerDefinition pattern;

    public ContainerCreationFactory(ContainerDefinition pattern) {
        this.pattern = pattern;
    }

    public ContainerDefinition getContainerDefinition() {
        return pattern;
    }

    @Override
    public Object getNewObject() {
        // Each call returns the same stored definition, not a fresh object.
        return pattern;
    }

    @Override
    public Object getObjectType() {
        return ContainerDefinition.class;
    }

}
