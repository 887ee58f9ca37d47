package org.mule.tooling.client.bootstrap.api;

import java.io.File;
import java.net.URI;
import java.util.Optional;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.bootstrap.internal.DefaultToolingRuntimeClientBootstrapConfigurationBuilder;

/**
 * The configuration required by the {@link ToolingRuntimeClientBootstrap}
 */
public interface ToolingRuntimeClientBootstrapConfiguration {

  /**
   * @return the original Mule version used with the Maven APIs
   */
  String muleVersion();

  /**
   * @return the current tooling version used with the Maven APIs
   */
  String toolingVersion();

  /**
   * @return which is the maven configuration
   */
  MavenConfiguration mavenConfiguration();

  /**
   * @return the {@link File} that contains the files that will be added as part of the classloader
   */
  File toolingLibsFolder();

  /**
   * @return the {@link URI} to a log 4j configuration file
   */
  Optional<URI> log4jConfiguration();

  /**
   * @return the {@link ExecutorServiceConfiguration} to be used when creating an {@link java.util.concurrent.ExecutorService}
   */
  Optional<ExecutorServiceConfiguration> executorServiceConfiguration();

  /**
   * @return a nullable parameter with a directory to be used as working folder
   */
  File workingFolder();

  /**
   * @return a {@link ToolingRuntimeClientBootstrapConfigurationBuilder}
   */
  static ToolingRuntimeClientBootstrapConfigurationBuilder builder() {
    // Each call returns a new builder. When the bootstrap is built, a null working folder is
    // replaced by a new temporary directory; a given folder is created if it is missing. Either
    // way the whole folder is deleted on dispose. Only top-level .jar files in the tooling libs
    // folder are put on the class path. A log4j configuration is copied into the working folder
    // and searched before those jars. Without an executor service configuration, the pool gets
    // max(available processors, 2) threads.
    return new DefaultToolingRuntimeClientBootstrapConfigurationBuilder();
  }

  /**
   * Builder of a {@link ToolingRuntimeClientBootstrapConfiguration}
   */
  interface ToolingRuntimeClientBootstrapConfigurationBuilder {

    /**
     * @param muleVersion the original Mule version
     * @return a builder
     */
    ToolingRuntimeClientBootstrapConfigurationBuilder muleVersion(String muleVersion);

    /**
     * @param toolingVersion the current tooling version
     * @return a builder
     */
    ToolingRuntimeClientBootstrapConfigurationBuilder toolingVersion(String toolingVersion);

    /**
     * @param mavenConfiguration to {@link MavenConfiguration} used with Maven APIs
     * @return a builder
     */
    ToolingRuntimeClientBootstrapConfigurationBuilder mavenConfiguration(MavenConfiguration mavenConfiguration);

    /**
     * @param toolingLibsFolder the {@link File} that contains the files that will be added as part of the classloader
     * @return a builder
     */
    ToolingRuntimeClientBootstrapConfigurationBuilder toolingLibsFolder(File toolingLibsFolder);

    /**
     * @param log4jConfiguration to {@link URI} to a log 4j configuration file
     * @return a builder
     */
    ToolingRuntimeClientBootstrapConfigurationBuilder log4jConfiguration(URI log4jConfiguration);

    /**
     * @param executorServiceConfiguration the {@link ExecutorServiceConfiguration} to be used when creating an
     *        {@link java.util.concurrent.ExecutorService}
     * @return a builder
     */
    ToolingRuntimeClientBootstrapConfigurationBuilder executorServiceConfiguration(ExecutorServiceConfiguration executorServiceConfiguration);

    /**
     * @param workingFolder a nullable parameter with a directory to be used as working folder
     * @return a builder
     */
    ToolingRuntimeClientBootstrapConfigurationBuilder workingFolder(File workingFolder);

    /**
     * @return a {@link ToolingRuntimeClientBootstrapConfiguration}
     */
    ToolingRuntimeClientBootstrapConfiguration build();
  }
}
