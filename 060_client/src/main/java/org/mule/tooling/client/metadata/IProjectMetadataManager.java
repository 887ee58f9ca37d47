package org.mule.tooling.client.metadata;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Keeps the metadata of each project; contributed to the extension point
 * {@code org.mule.tooling.client.projectmetadatamanager}, the one of highest priority is used.
 */
public interface IProjectMetadataManager {

  void initializeProjectMetadata(IMuleProject project);

  void removeProjectMetadata(IProject environmentProject);

  ITypesManager getTypesManager(IMuleProject project);
}
