/*
 * Registers MetadataSampleService as a project component: type() names the class it builds, and
 * create() builds a service for the given project, each with a new DefaultComponentIdProvider.
 */
package org.mule.tooling.metadata.sample;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.model.IMuleProjectComponentFactory;
import org.mule.tooling.model.messageflow.DefaultComponentIdProvider;

public class SampleServiceFactory implements IMuleProjectComponentFactory {

    @Override
    public Class<? extends IMuleProjectComponent> type() {
        return MetadataSampleService.class;
    }

    @Override
    public IMuleProjectComponent create(IMuleProject muleProject) {
        return new MetadataSampleService(muleProject, new DefaultComponentIdProvider());
    }
}
