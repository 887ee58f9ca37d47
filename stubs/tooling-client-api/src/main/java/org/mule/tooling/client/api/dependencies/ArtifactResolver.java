// Stand-in for outside code: org.mule.tooling.client.api.dependencies.ArtifactResolver, with the members its callers use.
package org.mule.tooling.client.api.dependencies;

public interface ArtifactResolver {
}
