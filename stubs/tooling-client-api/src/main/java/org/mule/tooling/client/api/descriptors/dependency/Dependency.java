// Stand-in for outside code: org.mule.tooling.client.api.descriptors.dependency.Dependency, with the members its callers use.
package org.mule.tooling.client.api.descriptors.dependency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A Maven dependency (of a declaration session on a plug-in), as a pom writes it. */
public class Dependency implements Serializable {

  private String groupId;
  private String artifactId;
  private String version;
  private String classifier;
  private String type = "jar";
  private String scope;
  private String systemPath;
  private String optional;
  private List<Exclusion> exclusions = new ArrayList<>();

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

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getClassifier() {
    return classifier;
  }

  public void setClassifier(String classifier) {
    this.classifier = classifier;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getScope() {
    return scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  public String getSystemPath() {
    return systemPath;
  }

  public void setSystemPath(String systemPath) {
    this.systemPath = systemPath;
  }

  public String getOptional() {
    return optional;
  }

  public void setOptional(String optional) {
    this.optional = optional;
  }

  public List<Exclusion> getExclusions() {
    return exclusions;
  }

  public void setExclusions(List<Exclusion> exclusions) {
    this.exclusions = exclusions;
  }
}
