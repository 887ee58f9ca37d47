// Stand-in for outside code: org.mule.tooling.client.api.dependencies.Artifact, with the members its callers use.
package org.mule.tooling.client.api.dependencies;

public interface Artifact {
}
