// Stand-in for outside code: org.mule.maven.client.api.model.BundleDescriptor (the older model), with the members its callers use.
package org.mule.maven.client.api.model;

import java.util.Optional;

/** Maven coordinates of a bundle. */
public class BundleDescriptor {

  private String groupId;
  private String artifactId;
  private String version;
  /**
   * Every descriptor built here has type jar, because this stub's builder has no setType, unlike
   * the Maven client's builder, which can set another type.
   */
  private String type = "jar";
  private String classifier;

  private BundleDescriptor() {}

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  public String getType() {
    return type;
  }

  public Optional<String> getClassifier() {
    return Optional.ofNullable(classifier);
  }

  public static class Builder {

    private String groupId;
    private String artifactId;
    private String version;
    private String classifier;

    public Builder setGroupId(String groupId) {
      this.groupId = groupId;
      return this;
    }

    public Builder setArtifactId(String artifactId) {
      this.artifactId = artifactId;
      return this;
    }

    public Builder setVersion(String version) {
      this.version = version;
      return this;
    }

    public Builder setClassifier(String classifier) {
      this.classifier = classifier;
      return this;
    }

    public BundleDescriptor build() {
      if (groupId == null || artifactId == null || version == null) {
        throw new IllegalStateException("groupId, artifactId and version are required");
      }
      BundleDescriptor descriptor = new BundleDescriptor();
      descriptor.groupId = groupId;
      descriptor.artifactId = artifactId;
      descriptor.version = version;
      descriptor.classifier = classifier;
      return descriptor;
    }
  }
}
