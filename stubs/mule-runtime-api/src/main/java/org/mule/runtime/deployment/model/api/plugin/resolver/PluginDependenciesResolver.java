// Stand-in for outside code: org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver, with the members its callers use.
package org.mule.runtime.deployment.model.api.plugin.resolver;

import java.util.List;
import java.util.Set;

import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;

/** Works out which plug-ins an artifact's region needs, given those its parent (a domain) already provides. */
public interface PluginDependenciesResolver {

  List<ArtifactPluginDescriptor> resolve(Set<ArtifactPluginDescriptor> providedPluginDescriptors,
                                         List<ArtifactPluginDescriptor> descriptors, boolean isDomain);
}
