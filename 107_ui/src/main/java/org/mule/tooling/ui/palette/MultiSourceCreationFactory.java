/*
 * Creation factory for one multi-source definition: each request returns that same stored
 * definition, typed as MultiSourceDefinition.
 */
package org.mule.tooling.ui.palette;

import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.model.module.MultiSourceDefinition;

public class MultiSourceCreationFactory implements CreationFactory {
    private MultiSourceDefinition multiSource;

    public MultiSourceCreationFactory(MultiSourceDefinition multiSource) {
        this.multiSource = multiSource;
    }

    protected MultiSourceDefinition getMultiSourceDefinition() {
        return multiSource;
    }

    /**
     * No copy is made; every call returns the instance given to the constructor.
     */
    @Override
    public Object getNewObject() {
        return multiSource;
    }

    @Override
    public Object getObjectType() {
        return MultiSourceDefinition.class;
    }
}
