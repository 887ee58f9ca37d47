/*
 * Holds a jar's group id, artifact id and version. They are fixed at construction with no checks,
 * so any of them is null if the caller passed null.
 */
package org.mule.tooling.core.runtime.server;

/**
 * The Maven coordinates a runtime's jar is known by.
 */
public class ArtifactInformationItem {

  private final String groupId;
  private final String artifactId;
  private final String version;

  public ArtifactInformationItem(String groupId, String artifactId, String version) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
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
}
