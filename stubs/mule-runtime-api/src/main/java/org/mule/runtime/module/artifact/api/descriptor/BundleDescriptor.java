// Stand-in for outside code: org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor, with the members its callers use.
package org.mule.runtime.module.artifact.api.descriptor;

import java.util.Optional;

/** The Maven coordinates of a bundle (an artifact or plug-in). */
public class BundleDescriptor {

  private String groupId;
  private String artifactId;
  private String version;
  private String type = "jar";
  private String classifier;

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  /** The version without a snapshot's timestamp (1.0-20200101.120000-1 gives 1.0-SNAPSHOT). */
  public String getBaseVersion() {
    return version == null ? null : version.replaceFirst("-\\d{8}\\.\\d{6}-\\d+$", "-SNAPSHOT");
  }

  public String getType() {
    return type;
  }

  public Optional<String> getClassifier() {
    return Optional.ofNullable(classifier);
  }

  public static class Builder {

    private final BundleDescriptor descriptor = new BundleDescriptor();

    public Builder setGroupId(String groupId) {
      descriptor.groupId = groupId;
      return this;
    }

    public Builder setArtifactId(String artifactId) {
      descriptor.artifactId = artifactId;
      return this;
    }

    public Builder setVersion(String version) {
      descriptor.version = version;
      return this;
    }

    public Builder setType(String type) {
      descriptor.type = type;
      return this;
    }

    public Builder setClassifier(String classifier) {
      descriptor.classifier = classifier;
      return this;
    }

    /**
     * Builds with no checks in this stub, unlike the runtime's builder, which rejects an empty
     * group id, artifact id or version.
     */
    public BundleDescriptor build() {
      return descriptor;
    }
  }
}
