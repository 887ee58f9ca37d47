/*
 * Registers MuleModuleDefinitionsService as a project component: type names the class that
 * getInstance asks for, and create builds one instance bound to the given project.
 */
package org.mule.tooling.dfl.ui.ls;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.model.IMuleProjectComponentFactory;

public class MuleModuleDefinitionsServiceFactory implements IMuleProjectComponentFactory {
    
    @Override
    public Class<? extends IMuleProjectComponent> type() {
        return MuleModuleDefinitionsService.class;
    }

    @Override
    public IMuleProjectComponent create(IMuleProject muleProject) {
        return new MuleModuleDefinitionsService(muleProject);
    }
}
