// Stand-in for outside code: org.mule.runtime.module.artifact.api.descriptor.ArtifactDescriptor, with the members its callers use.
package org.mule.runtime.module.artifact.api.descriptor;

public interface ArtifactDescriptor {
}
