// Stand-in for outside code: org.mule.runtime.module.artifact.classloader.MuleDeployableArtifactClassLoader, with the members its callers use.
package org.mule.runtime.module.artifact.classloader;

public class MuleDeployableArtifactClassLoader {
}
