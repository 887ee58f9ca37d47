/*
 * Maven coordinates of a dependency, set only through the five-argument constructor and read
 * through getters.
 */
package com.garletia.agent.domain.tooling;

/**
 * Maven coordinates of a bundle an artifact depends on.
 */
public class BundleDescriptor {

  private String groupId;
  private String artifactId;
  private String version;
  private String classifier;
  /**
   * jar holds only for instances made with the no-argument constructor; the full constructor
   * overwrites it with whatever is passed, null included.
   */
  private String type = "jar";

  public BundleDescriptor() {}

  public BundleDescriptor(String groupId, String artifactId, String version, String classifier, String type) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.classifier = classifier;
    this.type = type;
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

  public String getClassifier() {
    return classifier;
  }

  public String getType() {
    return type;
  }
}
