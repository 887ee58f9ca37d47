/*
 * Setters fill the builder's fields, and build captures them in final locals that an anonymous
 * ToolingVersionResolverConfiguration returns. Only the Maven configuration is required. The
 * suffix list starts as an empty immutable list, the mappings as an empty LinkedHashMap and the
 * update policy as null.
 */
package org.mule.tooling.client.bootstrap.internal;

import static java.util.Objects.requireNonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingVersionResolverConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingVersionResolverConfiguration.ToolingVersionResolverConfigurationBuilder;
import org.mule.tooling.client.bootstrap.api.UpdatePolicy;

/**
 * Without suffixes only plain releases are taken; without mappings every version is looked up remotely; without an
 * update policy remote versions are not looked up again.
 */
public class DefaultToolingVersionResolverConfigurationBuilder implements ToolingVersionResolverConfigurationBuilder {

  private MavenConfiguration mavenConfiguration;
  private UpdatePolicy updatePolicy;
  /**
   * Empty and immutable until allowedSuffixes is called.
   */
  private List<String> allowedSuffixes = Collections.emptyList();
  private LinkedHashMap<String, String> mappings = new LinkedHashMap<>();

  @Override
  public ToolingVersionResolverConfigurationBuilder mavenConfiguration(MavenConfiguration mavenConfiguration) {
    this.mavenConfiguration = mavenConfiguration;
    return this;
  }

  @Override
  public ToolingVersionResolverConfigurationBuilder updatePolicy(UpdatePolicy updatePolicy) {
    this.updatePolicy = updatePolicy;
    return this;
  }

  @Override
  public ToolingVersionResolverConfigurationBuilder allowedSuffixes(String... suffixes) {
    // The list is a read-only view over the varargs array itself. A call with no suffixes gives an
    // empty list, and passing a null array throws NullPointerException.
    this.allowedSuffixes = Collections.unmodifiableList(Arrays.asList(suffixes));
    return this;
  }

  @Override
  public ToolingVersionResolverConfigurationBuilder mappings(LinkedHashMap<String, String> mappings) {
    // Copied so that later changes to the caller's map do not reach the builder. The copy keeps
    // the caller's insertion order, and a null map throws NullPointerException.
    this.mappings = new LinkedHashMap<>(mappings);
    return this;
  }

  @Override
  public ToolingVersionResolverConfiguration build() {
    requireNonNull(mavenConfiguration, "mavenConfiguration cannot be null");
    // Captured in locals because the anonymous class can only use effectively final variables.
    // Setters replace fields rather than changing the objects they hold, so configurations already
    // built keep their values.
    final MavenConfiguration mavenConfiguration = this.mavenConfiguration;
    final UpdatePolicy updatePolicy = this.updatePolicy;
    final List<String> allowedSuffixes = this.allowedSuffixes;
    final LinkedHashMap<String, String> mappings = this.mappings;
    return new ToolingVersionResolverConfiguration() {

      @Override
      public MavenConfiguration mavenConfiguration() {
        return mavenConfiguration;
      }

      @Override
      public UpdatePolicy remoteVersionUpdatePolicy() {
        // Null when no update policy was set.
        return updatePolicy;
      }

      @Override
      public List<String> allowedSuffixes() {
        return allowedSuffixes;
      }

      @Override
      public LinkedHashMap<String, String> mappings() {
        return mappings;
      }
    };
  }
}
