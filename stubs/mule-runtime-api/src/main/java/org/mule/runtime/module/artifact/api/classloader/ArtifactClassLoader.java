// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.module.artifact.api.classloader;

public interface ArtifactClassLoader {

  String getArtifactId();

  ClassLoader getClassLoader();

  /** The descriptor of the artifact the loader is made for; a loader that stands for no artifact of its own has none. */
  default org.mule.runtime.module.artifact.api.descriptor.ArtifactDescriptor getArtifactDescriptor() {
    return null;
  }
}
