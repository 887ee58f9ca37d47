// Stand-in for outside code: org.mule.tooling.client.api.descriptors.dependency.Exclusion, with the members its callers use.
package org.mule.tooling.client.api.descriptors.dependency;

import java.io.Serializable;

/** A transitive dependency a dependency leaves out. */
public class Exclusion implements Serializable {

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
