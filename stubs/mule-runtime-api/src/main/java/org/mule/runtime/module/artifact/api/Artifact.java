// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.module.artifact.api;

import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;

public interface Artifact {

  String getArtifactName();

  String getArtifactId();

  ArtifactClassLoader getArtifactClassLoader();

  void dispose();
}
