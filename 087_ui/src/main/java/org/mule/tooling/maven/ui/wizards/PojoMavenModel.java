/*
 * A mutable holder of four values, set through the constructor or the setters and returned
 * unchanged. Only the three coordinate getters implement IMavenModel; createPom is read through
 * its own accessor. Nothing is checked, so any coordinate may be null or empty.
 */
package org.mule.tooling.maven.ui.wizards;

import org.mule.tooling.core.utils.IMavenModel;

/**
 * The Maven settings a new project's wizard collects: whether to create a pom, and its coordinates.
 */
public class PojoMavenModel implements IMavenModel {

  private boolean createPom;
  private String groupId;
  private String artifactId;
  private String version;

  public PojoMavenModel(boolean createPom, String groupId, String artifactId, String version) {
    this.createPom = createPom;
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
  }

  public boolean isCreatePom() {
    return createPom;
  }

  public void setCreatePom(boolean createPom) {
    this.createPom = createPom;
  }

  @Override
  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  @Override
  public String getArtifactId() {
    return artifactId;
  }

  public void setArtifactId(String artifactId) {
    this.artifactId = artifactId;
  }

  @Override
  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
