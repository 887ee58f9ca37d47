/*
 * A serializable group id and artifact id pair set through setters; it defines no equals, so
 * removeExclusion on a dependency drops only the very same instance.
 */
package org.mule.tooling.api.request.session.model;

import java.io.Serializable;

/**
 * An artifact left out of a dependency's tree.
 */
public class Exclusion implements Serializable {

  private static final long serialVersionUID = 1L;

  private String groupId;
  private String artifactId;

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public void setArtifactId(String artifactId) {
    this.artifactId = artifactId;
  }
}
