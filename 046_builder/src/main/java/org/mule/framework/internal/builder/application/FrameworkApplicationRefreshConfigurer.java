/*
 * Rebuilds an application from a base artifact. The name, plug-in descriptors and class path come
 * from the base class loader's descriptor; the folder and configurations folder come from the base
 * artifact. The base class path already holds the resolved extra dependencies and resources, so
 * they are not resolved again. Only plug-ins, dependencies or resources added to this configurer
 * are resolved on top. Configuration files are listed again when the new artifact is constructed.
 */
package org.mule.framework.internal.builder.application;

import java.net.URL;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.framework.internal.builder.artifact.DefaultFrameworkRefreshConfigurer;
import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.DeployableArtifactDescriptor;

/**
 * The base framework's application built again: same name, folder, plug-ins and class path, with
 * its configuration files read anew.
 */
public class FrameworkApplicationRefreshConfigurer extends AbstractFrameworkApplicationConfigurer {

  private final FrameworkDeployableArtifact baseArtifact;
  private final DeployableArtifactDescriptor baseDescriptor;

  /**
   * withConfigurations must be called on this configurer again: its flag starts false and is not
   * taken from the base artifact.
   */
  public FrameworkApplicationRefreshConfigurer(FrameworkDeployableArtifact baseArtifact,
                                               DefaultFrameworkRefreshConfigurer refreshConfigurer) {
    this.baseArtifact = baseArtifact;
    this.baseDescriptor = baseArtifact.getClassLoader().getArtifactDescriptor();
  }

  @Override
  protected Set<ArtifactPluginDescriptor> getBasePlugins() {
    return new LinkedHashSet<>(baseDescriptor.getPlugins());
  }

  @Override
  protected String getArtifactName() {
    return baseDescriptor.getName();
  }

  @Override
  protected Optional<Path> getLocation() {
    return baseArtifact.getWorkingDirectory();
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
