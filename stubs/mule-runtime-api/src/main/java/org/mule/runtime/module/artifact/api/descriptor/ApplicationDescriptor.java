// Stand-in for outside code: org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor, with the members its callers use.
package org.mule.runtime.module.artifact.api.descriptor;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.MuleVersion;

/** What describes an application: its coordinates, configuration files, plug-ins and the domain it declares, if any. */
public class ApplicationDescriptor extends DeployableArtifactDescriptor {

  private final BundleDescriptor bundleDescriptor;
  private final List<String> configResources;
  private final BundleDescriptor domainDescriptor;
  private final MuleVersion minMuleVersion;

  public ApplicationDescriptor(String name, File rootFolder, Set<ArtifactPluginDescriptor> plugins, List<URL> classPath,
                               BundleDescriptor bundleDescriptor, List<String> configResources,
                               BundleDescriptor domainDescriptor, MuleVersion minMuleVersion) {
    super(name, rootFolder, plugins, classPath);
    this.bundleDescriptor = bundleDescriptor;
    this.configResources = configResources;
    this.domainDescriptor = domainDescriptor;
    this.minMuleVersion = minMuleVersion;
  }

  @Override
  public BundleDescriptor getBundleDescriptor() {
    return bundleDescriptor;
  }

  public List<String> getConfigResources() {
    return configResources;
  }

  /** The coordinates of the domain the application is deployed in; none for an application of the default domain. */
  public Optional<BundleDescriptor> getDomainDescriptor() {
    return Optional.ofNullable(domainDescriptor);
  }

  public MuleVersion getMinMuleVersion() {
    return minMuleVersion;
  }
}
