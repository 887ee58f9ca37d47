/*
 * Builds a repository system through a service locator: it registers the basic connector plus the
 * file and HTTP transporters, and the locator creates the remaining services from the Maven
 * defaults. A service that fails to be created is logged instead of being silently dropped.
 */
package org.mule.tooling.core.m2.internal;

import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.connector.basic.BasicRepositoryConnectorFactory;
import org.eclipse.aether.impl.DefaultServiceLocator;
import org.eclipse.aether.spi.connector.RepositoryConnectorFactory;
import org.eclipse.aether.spi.connector.transport.TransporterFactory;
import org.eclipse.aether.transport.file.FileTransporterFactory;
import org.eclipse.aether.transport.http.HttpTransporterFactory;

/**
 * Wires a repository system by hand (no DI container): the basic connector over the file and HTTP transports.
 */
final class ManualRepositorySystemFactory {

  /**
   * No instances; the class only offers the static factory.
   */
  private ManualRepositorySystemFactory() {
  }

  /**
   * All services must be registered before getService is called, because the locator assembles the
   * system from what is registered at that moment.
   */
  static RepositorySystem newRepositorySystem() {
    DefaultServiceLocator locator = MavenRepositorySystemUtils.newServiceLocator();
    locator.addService(RepositoryConnectorFactory.class, BasicRepositoryConnectorFactory.class);
    locator.addService(TransporterFactory.class, FileTransporterFactory.class);
    locator.addService(TransporterFactory.class, HttpTransporterFactory.class);
    // Failures are logged via MavenCoreLog.error, which writes to the plug-in log while the
    // plug-in runs and to standard error otherwise.
    locator.setErrorHandler(new DefaultServiceLocator.ErrorHandler() {

      @Override
      public void serviceCreationFailed(Class<?> type, Class<?> impl, Throwable exception) {
        MavenCoreLog.error("Could not create the repository service " + impl.getName(), exception);
      }
    });
    return locator.getService(RepositorySystem.class);
  }
}
