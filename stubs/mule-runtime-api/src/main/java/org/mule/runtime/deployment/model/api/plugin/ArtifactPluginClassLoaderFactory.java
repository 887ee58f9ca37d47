// Stand-in for outside code: org.mule.runtime.deployment.model.api.plugin.ArtifactPluginClassLoaderFactory, with the members its callers use.
package org.mule.runtime.deployment.model.api.plugin;

public class ArtifactPluginClassLoaderFactory {
}
