// Stand-in for outside code: org.mule.maven.pom.parser.api.model.BundleDescriptor, with the members its callers use.
package org.mule.maven.pom.parser.api.model;

/** Maven coordinates of a bundle. */
public class BundleDescriptor {

  private String groupId;
  private String artifactId;
  private String version;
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

  /**
   * The version without a snapshot's timestamp (1.0-20200101.120000-1 gives 1.0-SNAPSHOT).
   */
  public String getBaseVersion() {
    return version == null ? null : version.replaceFirst("-\\d{8}\\.\\d{6}-\\d+$", "-SNAPSHOT");
  }

  public java.util.Optional<String> getClassifier() {
    return java.util.Optional.ofNullable(classifier);
  }

  @Override
  public String toString() {
    return groupId + ":" + artifactId + ":" + version + ":" + type + (classifier != null ? ":" + classifier : "");
  }

  /** Descriptors are equal when all their coordinates are. */
  @Override
  public boolean equals(Object other) {
    return other instanceof BundleDescriptor && toString().equals(other.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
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
      if (type != null) {
        descriptor.type = type;
      }
      return this;
    }

    public Builder setClassifier(String classifier) {
      descriptor.classifier = classifier;
      return this;
    }

    /** The base version follows from the version (see {@link BundleDescriptor#getBaseVersion()}); the given one is not kept. */
    public Builder setBaseVersion(String baseVersion) {
      return this;
    }

    public BundleDescriptor build() {
      if (descriptor.groupId == null || descriptor.artifactId == null || descriptor.version == null) {
        throw new IllegalStateException("groupId, artifactId and version are required");
      }
      return descriptor;
    }
  }
}
