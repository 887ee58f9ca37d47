// Stand-in for outside code: org.mule.runtime.deployment.model.api.artifact.ToolingArtifactClassLoader, with the members its callers use.
package org.mule.runtime.deployment.model.api.artifact;

import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.RegionClassLoader;

/** Class loader of an artifact made for tooling, inside the region that holds its plug-ins. */
public interface ToolingArtifactClassLoader extends ArtifactClassLoader {

  RegionClassLoader getRegionClassLoader();
}
