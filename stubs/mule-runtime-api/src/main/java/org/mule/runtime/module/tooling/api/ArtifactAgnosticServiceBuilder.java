// Stand-in for outside code: the runtime's tooling module API.
package org.mule.runtime.module.tooling.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mule.runtime.app.declaration.api.ArtifactDeclaration;

/** Builds a service over a temporary artifact made of the given plug-ins and declaration. */
public interface ArtifactAgnosticServiceBuilder<T extends ArtifactAgnosticServiceBuilder, S> {

  T addDependency(Dependency dependency);

  T setArtifactProperties(Map<String, String> properties);

  T setArtifactDeclaration(ArtifactDeclaration declaration);

  S build();

  /** A Maven dependency of the temporary artifact. */
  class Dependency {

    private String groupId;
    private String artifactId;
    private String version;
    private String classifier;
    private String type;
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

  /** An artifact left out of a dependency's tree. */
  class Exclusion {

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
}
