/*
 * Builds a FrameworkDomain from a subclass's folder and configurations folder. The descriptor
 * carries no plug-ins, the default name is the folder's last path element, and the default class
 * path is the folder itself. The folder also becomes the domain's working directory, so a domain
 * always has one. Configurations are created only when withConfigurations was called on this
 * configurer.
 */
package org.mule.framework.internal.builder.domain;

import com.garletia.mule.framework.api.builder.FrameworkDomainConfigurer;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.runtime.module.artifact.activation.api.classloader.ArtifactClassLoaderResolver;
import org.mule.runtime.module.artifact.api.descriptor.DeployableArtifactDescriptor;

/**
 * Builds a domain from what its source (a subclass) gives: name, folder, class path and
 * configurations.
 */
public abstract class AbstractFrameworkDomainConfigurer implements FrameworkDomainConfigurer, InternalFrameworkDomainConfigurer {

  private boolean createConfigurations;

  @Override
  public FrameworkDomainConfigurer withConfigurations() {
    createConfigurations = true;
    return this;
  }

  @Override
  public FrameworkDomain configure(ArtifactClassLoaderResolver classLoaderResolver, Map<String, String> deploymentProperties,
                                   MavenConfiguration mavenConfiguration) {
    DeployableArtifactDescriptor descriptor =
        new DeployableArtifactDescriptor(getArtifactName(), getLocation().toFile(), Collections.emptySet(), getClassPath());
    // No parent artifact class loader is passed for a domain, unlike an application, which may
    // pass its domain's.
    return new FrameworkDomain(classLoaderResolver.createDomainClassLoader(descriptor), Optional.of(getLocation()),
                               getConfigsFolder(), deploymentProperties, createConfigurations);
  }

  protected static URL toUrl(Path path) {
    try {
      return path.toUri().toURL();
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  protected String getArtifactName() {
    return getLocation().getFileName().toString();
  }

  protected abstract Path getLocation();

  protected List<URL> getClassPath() {
    return Collections.singletonList(toUrl(getLocation()));
  }

  protected abstract Optional<Path> getConfigsFolder();
}
