// Stand-in for outside code: org.mule.runtime.module.deployment.impl.internal.domain.DomainDescriptorFactory, with the members its callers use.
package org.mule.runtime.module.deployment.impl.internal.domain;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.mule.runtime.api.deployment.meta.MuleDomainModel;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.DeployableArtifactDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.DomainDescriptor;
import org.mule.runtime.module.deployment.impl.internal.artifact.AbstractDeployableDescriptorFactory;

/** Makes a domain's descriptor from its folder. */
public class DomainDescriptorFactory extends AbstractDeployableDescriptorFactory<MuleDomainModel, DomainDescriptor> {

  public DomainDescriptorFactory() {
    super(MuleDomainModel.class);
  }

  /**
   * This stub ignores deploymentProperties, while the runtime's factory keeps them in the
   * descriptor.
   */
  @Override
  public DomainDescriptor createArtifact(File artifactFolder, Optional<Properties> deploymentProperties, MuleDomainModel model) {
    return new FolderDomainDescriptor(nameOf(artifactFolder, model), artifactFolder, pluginsOf(artifactFolder),
                                      classPathOf(artifactFolder), bundleDescriptorOf(artifactFolder, "mule-domain"),
                                      configsOf(model, "mule-domain-config.xml"), minMuleVersionOf(model));
  }

  private static class FolderDomainDescriptor extends DeployableArtifactDescriptor implements DomainDescriptor {

    private final BundleDescriptor bundleDescriptor;
    private final List<String> configResources;
    private final MuleVersion minMuleVersion;

    FolderDomainDescriptor(String name, File rootFolder, Set<ArtifactPluginDescriptor> plugins, List<URL> classPath,
                           BundleDescriptor bundleDescriptor, List<String> configResources, MuleVersion minMuleVersion) {
      super(name, rootFolder, plugins, classPath);
      this.bundleDescriptor = bundleDescriptor;
      this.configResources = configResources;
      this.minMuleVersion = minMuleVersion;
    }

    @Override
    public BundleDescriptor getBundleDescriptor() {
      return bundleDescriptor;
    }

    @Override
    public File getArtifactLocation() {
      return getRootFolder();
    }

    @Override
    public List<String> getConfigResources() {
      return configResources;
    }

    @Override
    public MuleVersion getMinMuleVersion() {
      return minMuleVersion;
    }
  }
}
