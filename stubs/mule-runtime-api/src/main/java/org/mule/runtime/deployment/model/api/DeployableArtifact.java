// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.deployment.model.api;

import org.mule.runtime.api.artifact.Registry;
import org.mule.runtime.api.metadata.MetadataService;
import org.mule.runtime.api.value.ValueProviderService;
import org.mule.runtime.module.artifact.api.Artifact;

import java.io.File;

public interface DeployableArtifact extends Artifact {

  File getLocation();

  DeployableArtifactDescriptor getDescriptor();

  Registry getRegistry();

  MetadataService getMetadataService();

  ValueProviderService getValueProviderService();

  org.mule.runtime.api.connectivity.ConnectivityTestingService getConnectivityTestingService();
}
