package org.mule.tooling.client.bootstrap.api;

import java.net.URI;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.bootstrap.internal.DefaultToolingRuntimeClientBootstrapConfigurationBuilder;

/**
 * Bootstrap configuration
 */
public interface ToolingRuntimeClientBootstrapConfiguration {

  /**
   * @return the mule version that will be used to initialize this bootstrap instance
   */
  String muleVersion();

  /**
   * @return the Maven configuration used to resolve the dependencies
   */
  MavenConfiguration mavenConfiguration();

  /**
   * @return the log4j configuration file passed to the Tooling Bootstrap
   */
  Optional<URI> log4jConfiguration();

  /**
   * @return the ExecutorService
   */
  Optional<ExecutorService> executorService();

  /**
   * Each call returns a new DefaultToolingRuntimeClientBootstrapConfigurationBuilder, so builders
   * are never shared between configurations.
   */
  static ToolingRuntimeClientBootstrapConfigurationBuilder builder() {
    return new DefaultToolingRuntimeClientBootstrapConfigurationBuilder();
  }

  /**
   * Fluent builder: every setter returns the builder so calls can be chained before build().
   */
  interface ToolingRuntimeClientBootstrapConfigurationBuilder {

    ToolingRuntimeClientBootstrapConfigurationBuilder muleVersion(String muleVersion);

    ToolingRuntimeClientBootstrapConfigurationBuilder mavenConfiguration(MavenConfiguration mavenConfiguration);

    ToolingRuntimeClientBootstrapConfigurationBuilder log4jConfiguration(URI log4jConfiguration);

    /**
     * When an executor is set, the bootstrap uses it and creates no pool of its own, and dispose()
     * leaves it running.
     */
    ToolingRuntimeClientBootstrapConfigurationBuilder executorService(ExecutorService executorService);

    ToolingRuntimeClientBootstrapConfiguration build();
  }
}
