/*
 * Builds a ServiceManager from container service jars and user-added services. getServiceManager
 * walks each service artifact URL and skips tooling ones unless enableToolingServices was called.
 * It loads Service implementations through ServiceLoader, using a class loader made for each
 * artifact. It drops any container service whose name a user service takes, and appends the user
 * services last. The resulting manager starts and stops its services in list order.
 */
package org.mule.framework.internal.builder.service;

import com.garletia.mule.framework.api.ServiceConfigurer;
import com.garletia.mule.framework.api.dependency.DependencyResolver;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.lifecycle.Startable;
import org.mule.runtime.api.lifecycle.Stoppable;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.service.Service;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.service.api.artifact.ServiceClassLoaderFactory;
import org.mule.runtime.module.service.api.manager.ServiceManager;

/**
 * Gathers a framework's services: those each service artifact (a jar of the container) declares
 * through its service file, and those the user adds.
 */
public class MuleFrameworkServiceConfigurerBuilder implements ServiceConfigurer {

  /** Service artifacts of the tooling services carry this in their file name. */
  private static final String TOOLING_SERVICE_MARK = "tooling";

  private final ServiceClassLoaderFactory serviceClassLoaderFactory;
  private final ArtifactClassLoader containerClassLoader;
  private final MuleVersion muleVersion;
  private final List<URL> muleServices;
  /**
   * Kept in addService order. Each is included as given, and its name overrides any container
   * service with the same name.
   */
  private final List<Service> customServices = new ArrayList<>();
  private boolean toolingServicesEnabled;

  public MuleFrameworkServiceConfigurerBuilder(ServiceClassLoaderFactory serviceClassLoaderFactory,
                                               ArtifactClassLoader containerClassLoader, MuleVersion muleVersion,
                                               List<URL> muleServices) {
    this.serviceClassLoaderFactory = serviceClassLoaderFactory;
    this.containerClassLoader = containerClassLoader;
    this.muleVersion = muleVersion;
    this.muleServices = muleServices;
  }

  @Override
  public ServiceConfigurer addService(Service service) {
    customServices.add(service);
    return this;
  }

  public void enableToolingServices() {
    toolingServicesEnabled = true;
  }

  /**
   * Services come from the container's service artifacts (tooling ones only when enabled); a
   * service the user added replaces a container service of the same name.
   */
  public ServiceManager getServiceManager(DependencyResolver dependencyResolver) {
    List<Service> services = new ArrayList<>();
    for (URL serviceArtifact : muleServices) {
      // Any URL whose path contains the mark anywhere, including in a parent directory name, is
      // skipped while tooling services are disabled.
      if (!toolingServicesEnabled && serviceArtifact.getPath().contains(TOOLING_SERVICE_MARK)) {
        continue;
      }
      // A separate class loader per artifact, created with the container's class loader passed in.
      ClassLoader classLoader =
          serviceClassLoaderFactory.create(serviceArtifact.getPath(), serviceArtifact, containerClassLoader.getClassLoader());
      for (Service service : ServiceLoader.load(Service.class, classLoader)) {
        // Only user services shadow container ones; two container services with the same name are
        // both kept. If the container gives A and B and the user adds another B, the result is A,
        // then the user's B.
        if (customServices.stream().noneMatch(custom -> custom.getName().equals(service.getName()))) {
          services.add(service);
        }
      }
    }
    services.addAll(customServices);
    // Unmodifiable, so the manager's list cannot be changed through getServices.
    return new FrameworkServiceManager(Collections.unmodifiableList(services));
  }

  private static class FrameworkServiceManager implements ServiceManager {

    private final List<Service> services;

    FrameworkServiceManager(List<Service> services) {
      this.services = services;
    }

    @Override
    public List<Service> getServices() {
      return services;
    }

    @Override
    public void start() throws MuleException {
      // Services not implementing Startable are passed over. If one start throws, the rest are not
      // started and the earlier ones stay started.
      for (Service service : services) {
        if (service instanceof Startable) {
          ((Startable) service).start();
        }
      }
    }

    @Override
    public void stop() throws MuleException {
      // Stops in the same order as start, not reversed. A failing stop leaves the later services
      // unstopped.
      for (Service service : services) {
        if (service instanceof Stoppable) {
          ((Stoppable) service).stop();
        }
      }
    }
  }
}
