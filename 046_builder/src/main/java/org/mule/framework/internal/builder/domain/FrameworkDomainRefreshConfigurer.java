/*
 * Rebuilds a domain from a base artifact. The name, root folder and class path come from the base
 * class loader's descriptor, and the configurations folder comes from the base artifact, so the
 * new domain lists its configuration files afresh from the same place. withConfigurations must be
 * called again on this configurer, since its flag starts false.
 */
package org.mule.framework.internal.builder.domain;

import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.mule.framework.internal.builder.artifact.DefaultFrameworkRefreshConfigurer;
import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;
import org.mule.runtime.module.artifact.api.descriptor.DeployableArtifactDescriptor;

/**
 * The base framework's domain built again, with its configuration files read anew.
 */
public class FrameworkDomainRefreshConfigurer extends AbstractFrameworkDomainConfigurer {

  private final FrameworkDeployableArtifact baseArtifact;
  private final DeployableArtifactDescriptor baseDescriptor;

  public FrameworkDomainRefreshConfigurer(FrameworkDeployableArtifact baseArtifact,
                                          DefaultFrameworkRefreshConfigurer refreshConfigurer) {
    this.baseArtifact = baseArtifact;
    this.baseDescriptor = baseArtifact.getClassLoader().getArtifactDescriptor();
  }

  @Override
  protected String getArtifactName() {
    return baseDescriptor.getName();
  }

  @Override
  protected Path getLocation() {
    // Uses the descriptor's root folder, not the base working directory; a null root folder throws
    // NullPointerException here.
    return baseDescriptor.getRootFolder().toPath();
  }

  @Override
  protected List<URL> getClassPath() {
    return baseDescriptor.getClassPath();
  }

  @Override
  protected Optional<Path> getConfigsFolder() {
    return baseArtifact.getConfigsFolder();
  }
}
