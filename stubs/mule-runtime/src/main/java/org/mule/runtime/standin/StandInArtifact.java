// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import org.mule.runtime.api.component.Component;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ConfigurationComponentLocator;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.connectivity.ConnectivityTestingService;
import org.mule.runtime.api.metadata.MetadataService;
import org.mule.runtime.api.value.ValueProviderService;
import org.mule.runtime.core.api.management.stats.AllStatistics;
import org.mule.runtime.deployment.model.api.DeployableArtifactDescriptor;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.application.ApplicationStatus;
import org.mule.runtime.deployment.model.api.domain.Domain;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * A deployed application or domain: its file, its own class loader over it, a registry holding its
 * statistics and a locator of the components registered in it (none, as the stand-in parses no
 * configuration), and its status. The stand-in runs no flows, so it offers no metadata, value or
 * connectivity services.
 */
public class StandInArtifact implements Application, Domain {

  private final String name;
  private final File location;
  private final Domain domain;
  private final StandInRegistry registry = new StandInRegistry();
  private final DeployableArtifactDescriptor descriptor;
  private final URLClassLoader classLoader;
  private volatile ApplicationStatus status = ApplicationStatus.CREATED;

  public StandInArtifact(String name, File location, Domain domain, Properties deploymentProperties) {
    this.name = name;
    this.location = location;
    this.domain = domain;
    this.descriptor = new DeployableArtifactDescriptor(name, deploymentProperties);
    try {
      this.classLoader = new URLClassLoader(name, new URL[] {location.toURI().toURL()},
                                            StandInArtifact.class.getClassLoader());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Bad artifact location " + location, e);
    }
    registry.register("_muleStatistics", new AllStatistics());
    registry.register("_muleConfigurationComponentLocator", new ConfigurationComponentLocator() {

      @Override
      public Optional<Component> find(Location componentLocation) {
        return Optional.empty();
      }

      @Override
      public List<Component> find(ComponentIdentifier componentIdentifier) {
        return registry.lookupAllByType(Component.class).stream()
            .filter(c -> componentIdentifier.equals(c.getIdentifier())).collect(Collectors.toList());
      }
    });
  }

  public StandInRegistry getStandInRegistry() {
    return registry;
  }

  void setStatus(ApplicationStatus status) {
    this.status = status;
  }

  @Override
  public String getArtifactName() {
    return name;
  }

  @Override
  public String getArtifactId() {
    return name;
  }

  @Override
  public ArtifactClassLoader getArtifactClassLoader() {
    return new ArtifactClassLoader() {

      @Override
      public String getArtifactId() {
        return name;
      }

      @Override
      public ClassLoader getClassLoader() {
        return classLoader;
      }
    };
  }

  @Override
  public void dispose() {
    status = ApplicationStatus.DESTROYED;
    try {
      classLoader.close();
    } catch (IOException e) {
      // nothing more to release
    }
  }

  @Override
  public File getLocation() {
    return location;
  }

  @Override
  public DeployableArtifactDescriptor getDescriptor() {
    return descriptor;
  }

  @Override
  public StandInRegistry getRegistry() {
    return registry;
  }

  @Override
  public MetadataService getMetadataService() {
    throw new UnsupportedOperationException("The runtime stand-in runs no flows and resolves no metadata");
  }

  @Override
  public ValueProviderService getValueProviderService() {
    throw new UnsupportedOperationException("The runtime stand-in runs no flows and provides no values");
  }

  @Override
  public ConnectivityTestingService getConnectivityTestingService() {
    throw new UnsupportedOperationException("The runtime stand-in opens no connections");
  }

  @Override
  public Domain getDomain() {
    return domain;
  }

  @Override
  public ApplicationStatus getStatus() {
    return status;
  }
}
