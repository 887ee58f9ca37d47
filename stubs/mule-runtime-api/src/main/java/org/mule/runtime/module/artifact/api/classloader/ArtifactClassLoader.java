// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.module.artifact.api.classloader;

public interface ArtifactClassLoader {

  String getArtifactId();

  ClassLoader getClassLoader();
}
