/*
 * Plugs Maven support into the Mule project model: type() names MavenProjectComponent as the
 * component class produced here, and create() builds one for the given project.
 */
package org.mule.tooling.maven;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.model.IMuleProjectComponentFactory;

public class MavenProjectComponentFactory implements IMuleProjectComponentFactory
{

    @Override
    public Class<? extends IMuleProjectComponent> type()
    {
        return MavenProjectComponent.class;
    }

    @Override
    public IMuleProjectComponent create(final IMuleProject muleProject)
    {
        return new MavenProjectComponent(muleProject);
    }
}
