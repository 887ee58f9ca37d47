// Stand-in for outside code: org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader, with the members its callers use.
package org.mule.runtime.deployment.model.internal.tooling;

/** The runtime's own form of the class loader of an artifact made for tooling. */
public interface ToolingArtifactClassLoader extends org.mule.runtime.deployment.model.api.artifact.ToolingArtifactClassLoader {
}
