// Stand-in for outside code: org.mule.runtime.module.deployment.impl.internal.plugin.ArtifactPluginDescriptorLoader, with the members its callers use.
package org.mule.runtime.module.deployment.impl.internal.plugin;

public class ArtifactPluginDescriptorLoader {
}
