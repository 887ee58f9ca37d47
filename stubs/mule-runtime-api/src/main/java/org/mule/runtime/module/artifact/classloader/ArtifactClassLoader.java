// Stand-in for outside code: org.mule.runtime.module.artifact.classloader.ArtifactClassLoader, with the members its callers use.
package org.mule.runtime.module.artifact.classloader;

public interface ArtifactClassLoader {
}
