/*
 * Lets a Mule project create its EclipseVirtualFileSystem component: type() names the produced
 * class, and create builds one instance for the given project, wired to the core plugin's shared
 * event bus.
 */
package org.mule.tooling.dfl.ui.ls;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.model.IMuleProjectComponentFactory;

public class EclipseFileSystemFactory implements IMuleProjectComponentFactory {
    @Override
    public Class<? extends IMuleProjectComponent> type() {
        return EclipseVirtualFileSystem.class;
    }

    @Override
    public IMuleProjectComponent create(IMuleProject muleProject) {
        return new EclipseVirtualFileSystem(muleProject, MuleCorePlugin.getEventBus());
    }
}
