// Stand-in for outside code: org.mule.runtime.module.artifact.classloader.DeployableArtifactClassLoaderFactory, with the members its callers use.
package org.mule.runtime.module.artifact.classloader;

public interface DeployableArtifactClassLoaderFactory {
}
