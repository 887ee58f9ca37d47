/*
 * Ties one Mule project's metadata to that project's lifecycle: init sets the metadata up and stop
 * removes it, both through the project metadata manager that is current at the time of the call.
 */
package org.mule.tooling.metadata.cache;

import org.mule.tooling.client.metadata.IProjectMetadataManager;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.MetadataManager;
import org.mule.tooling.client.metadata.ProjectMetadataExtensionManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;

public class MetadataTypesManager implements IMuleProjectComponent, MetadataManager {

    private final IMuleProject muleProject;


    public MetadataTypesManager(IMuleProject muleProject) {
        this.muleProject = muleProject;
    }

    public void init() {
        this.getProjectMetadataManager().initializeProjectMetadata(muleProject);
    }

    public IProjectMetadataManager getProjectMetadataManager()
    {
        // Looked up on every call rather than stored, so each method uses whichever manager is
        // current at that moment.
        return ProjectMetadataExtensionManager.getInstance().getCurrentIProjectMetadataManager();
    }

    public void stop() {
        this.removeMetadata();
    }

    public ITypesManager getTypesManager() {
        return this.getProjectMetadataManager().getTypesManager(muleProject);
    }

    public void removeMetadata() {
        // Removal passes the underlying project, while init and getTypesManager pass the Mule
        // project itself.
        getProjectMetadataManager().removeProjectMetadata(muleProject.getProject());
    }

}
