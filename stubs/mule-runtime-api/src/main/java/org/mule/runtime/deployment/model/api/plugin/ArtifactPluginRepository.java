// Stand-in for outside code: org.mule.runtime.deployment.model.api.plugin.ArtifactPluginRepository, with the members its callers use.
package org.mule.runtime.deployment.model.api.plugin;

public interface ArtifactPluginRepository {
}
