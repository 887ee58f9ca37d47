/*
 * Holds one pom build plug-in as an immutable value assembled through its Builder: callers set
 * coordinates and configuration on a Builder, then build() copies them into final fields. Nothing
 * is validated, so any field may be left null, and the configuration nodes form a tree read by
 * name through getChild and getChildren.
 */
package org.mule.tooling.core.m2.plugin;

import java.util.List;
import java.util.Optional;

/**
 * A build plug-in of a pom: its coordinates and its configuration (null when it has none).
 */
public class MavenBuildPlugin {

  private final String groupId;
  private final String artifactId;
  private final String version;
  private final Configuration configuration;

  /**
   * Copies the builder's current values, so later builder calls do not reach an instance already
   * built.
   */
  private MavenBuildPlugin(Builder builder) {
    this.groupId = builder.groupId;
    this.artifactId = builder.artifactId;
    this.version = builder.version;
    this.configuration = builder.configuration;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  /**
   * Wraps the nullable field on each call, so a plug-in built without withConfiguration gives an
   * empty Optional.
   */
  public Optional<Configuration> getConfiguration() {
    return Optional.ofNullable(configuration);
  }

  /**
   * A node of a plug-in's configuration: its name, text value and child nodes.
   */
  public interface Configuration {

    String getName();

    String getValue();

    Optional<Configuration> getChild(String name);

    List<Configuration> getChildren(String name);

    List<Configuration> getChildren();
  }

  public static class Builder {

    private String groupId;
    private String artifactId;
    private String version;
    private Configuration configuration;

    public Builder withGroupId(String groupId) {
      this.groupId = groupId;
      return this;
    }

    public Builder withArtifactId(String artifactId) {
      this.artifactId = artifactId;
      return this;
    }

    public Builder withVersion(String version) {
      this.version = version;
      return this;
    }

    public Builder withConfiguration(Configuration configuration) {
      this.configuration = configuration;
      return this;
    }

    /**
     * Can be called more than once; each call makes a new plug-in from the values set so far.
     */
    public MavenBuildPlugin build() {
      return new MavenBuildPlugin(this);
    }
  }
}
