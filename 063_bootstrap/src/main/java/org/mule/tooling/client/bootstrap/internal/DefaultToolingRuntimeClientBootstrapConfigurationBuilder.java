/*
 * Each setter stores its value on the builder and returns the same builder, so the last call for a
 * field wins. build checks the three required values and copies every field into a nested
 * configuration with final fields, so later setter calls change only configurations built
 * afterwards. The log4j configuration and executor settings come back as Optional. The libs folder
 * and working folder come back as they were set, which may be null.
 */
package org.mule.tooling.client.bootstrap.internal;

import static java.util.Objects.requireNonNull;

import java.io.File;
import java.net.URI;
import java.util.Optional;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.bootstrap.api.ExecutorServiceConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapConfiguration.ToolingRuntimeClientBootstrapConfigurationBuilder;

/**
 * Mule version, tooling version and Maven configuration are required; the rest is optional.
 */
public class DefaultToolingRuntimeClientBootstrapConfigurationBuilder implements ToolingRuntimeClientBootstrapConfigurationBuilder {

  /**
   * All fields stay null until their setter is called; build rejects only the first three when
   * null.
   */
  private String muleVersion;
  private String toolingVersion;
  private MavenConfiguration mavenConfiguration;
  private File toolingLibsFolder;
  private URI log4jConfiguration;
  private ExecutorServiceConfiguration executorServiceConfiguration;
  private File workingFolder;

  @Override
  public ToolingRuntimeClientBootstrapConfigurationBuilder muleVersion(String muleVersion) {
    this.muleVersion = muleVersion;
    return this;
  }

  @Override
  public ToolingRuntimeClientBootstrapConfigurationBuilder toolingVersion(String toolingVersion) {
    this.toolingVersion = toolingVersion;
    return this;
  }

  @Override
  public ToolingRuntimeClientBootstrapConfigurationBuilder mavenConfiguration(MavenConfiguration mavenConfiguration) {
    this.mavenConfiguration = mavenConfiguration;
    return this;
  }

  @Override
  public ToolingRuntimeClientBootstrapConfigurationBuilder toolingLibsFolder(File toolingLibsFolder) {
    this.toolingLibsFolder = toolingLibsFolder;
    return this;
  }

  @Override
  public ToolingRuntimeClientBootstrapConfigurationBuilder log4jConfiguration(URI log4jConfiguration) {
    this.log4jConfiguration = log4jConfiguration;
    return this;
  }

  @Override
  public ToolingRuntimeClientBootstrapConfigurationBuilder executorServiceConfiguration(ExecutorServiceConfiguration executorServiceConfiguration) {
    this.executorServiceConfiguration = executorServiceConfiguration;
    return this;
  }

  @Override
  public ToolingRuntimeClientBootstrapConfigurationBuilder workingFolder(File workingFolder) {
    this.workingFolder = workingFolder;
    return this;
  }

  @Override
  public ToolingRuntimeClientBootstrapConfiguration build() {
    // The checks run in this order, so with both versions missing the NullPointerException says
    // "muleVersion cannot be null".
    requireNonNull(muleVersion, "muleVersion cannot be null");
    requireNonNull(toolingVersion, "toolingVersion cannot be null");
    requireNonNull(mavenConfiguration, "mavenConfiguration cannot be null");
    // The builder itself is passed in; the nested class reads its private fields directly, as Java
    // allows within one outer class.
    return new DefaultToolingRuntimeClientBootstrapConfiguration(this);
  }

  private static class DefaultToolingRuntimeClientBootstrapConfiguration implements ToolingRuntimeClientBootstrapConfiguration {

    private final String muleVersion;
    private final String toolingVersion;
    private final MavenConfiguration mavenConfiguration;
    private final File toolingLibsFolder;
    private final URI log4jConfiguration;
    private final ExecutorServiceConfiguration executorServiceConfiguration;
    private final File workingFolder;

    /**
     * Copies the builder's values at build time; objects such as the MavenConfiguration are shared
     * by reference.
     */
    private DefaultToolingRuntimeClientBootstrapConfiguration(DefaultToolingRuntimeClientBootstrapConfigurationBuilder builder) {
      this.muleVersion = builder.muleVersion;
      this.toolingVersion = builder.toolingVersion;
      this.mavenConfiguration = builder.mavenConfiguration;
      this.toolingLibsFolder = builder.toolingLibsFolder;
      this.log4jConfiguration = builder.log4jConfiguration;
      this.executorServiceConfiguration = builder.executorServiceConfiguration;
      this.workingFolder = builder.workingFolder;
    }

    @Override
    public String muleVersion() {
      return muleVersion;
    }

    @Override
    public String toolingVersion() {
      return toolingVersion;
    }

    @Override
    public MavenConfiguration mavenConfiguration() {
      return mavenConfiguration;
    }

    @Override
    public File toolingLibsFolder() {
      // Not wrapped in Optional: null when never set, so callers must check it themselves.
      return toolingLibsFolder;
    }

    @Override
    public Optional<URI> log4jConfiguration() {
      // Empty when no log4j configuration was set.
      return Optional.ofNullable(log4jConfiguration);
    }

    @Override
    public Optional<ExecutorServiceConfiguration> executorServiceConfiguration() {
      return Optional.ofNullable(executorServiceConfiguration);
    }

    @Override
    public File workingFolder() {
      // Null when never set, like the libs folder.
      return workingFolder;
    }
  }
}
