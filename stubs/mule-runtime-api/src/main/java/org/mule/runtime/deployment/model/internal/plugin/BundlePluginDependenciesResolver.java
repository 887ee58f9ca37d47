// Stand-in for outside code: org.mule.runtime.deployment.model.internal.plugin.BundlePluginDependenciesResolver, with the members its callers use.
package org.mule.runtime.deployment.model.internal.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;

/**
 * Keeps the artifact's plug-ins in their order, leaving out those the parent already provides (same group and name): the
 * artifact uses the parent's copy.
 */
public class BundlePluginDependenciesResolver implements PluginDependenciesResolver {

  @Override
  public List<ArtifactPluginDescriptor> resolve(Set<ArtifactPluginDescriptor> providedPluginDescriptors,
                                                List<ArtifactPluginDescriptor> descriptors, boolean isDomain) {
    List<ArtifactPluginDescriptor> resolved = new ArrayList<>();
    for (ArtifactPluginDescriptor descriptor : descriptors) {
      boolean provided = providedPluginDescriptors.stream()
          .anyMatch(p -> p.getName().equals(descriptor.getName()) && p.getGroupId().equals(descriptor.getGroupId()));
      if (!provided) {
        resolved.add(descriptor);
      }
    }
    return resolved;
  }
}
