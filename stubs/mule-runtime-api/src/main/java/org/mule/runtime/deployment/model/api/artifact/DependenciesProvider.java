// Stand-in for outside code: org.mule.runtime.deployment.model.api.artifact.DependenciesProvider, with the members its callers use.
package org.mule.runtime.deployment.model.api.artifact;

public interface DependenciesProvider {
}
