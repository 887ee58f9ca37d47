// Stand-in for outside code: org.mule.tooling.client.api.descriptors.ArtifactDescriptor, with the members its callers use.
package org.mule.tooling.client.api.descriptors;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Maven coordinates of an artifact. */
public class ArtifactDescriptor implements Serializable {

  private String groupId;
  private String artifactId;
  private String version;
  private String classifier;
  private String extension = "jar";
  private Map<String, String> properties = new HashMap<>();

  private ArtifactDescriptor() {}

  public static Builder newBuilder() {
    return new Builder();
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

  public String getExtension() {
    return extension;
  }

  /** Settings for loading the artifact (not part of its coordinates). */
  public Map<String, String> getProperties() {
    return properties;
  }

  @Override
  public String toString() {
    return groupId + ":" + artifactId + ":" + (classifier != null ? classifier + ":" : "") + extension + ":" + version;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ArtifactDescriptor && toString().equals(other.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  public static class Builder {

    private final ArtifactDescriptor descriptor = new ArtifactDescriptor();

    public Builder withGroupId(String groupId) {
      descriptor.groupId = groupId;
      return this;
    }

    public Builder withArtifactId(String artifactId) {
      descriptor.artifactId = artifactId;
      return this;
    }

    public Builder withVersion(String version) {
      descriptor.version = version;
      return this;
    }

    public Builder withClassifier(String classifier) {
      descriptor.classifier = classifier;
      return this;
    }

    public Builder withExtension(String extension) {
      descriptor.extension = extension;
      return this;
    }

    public Builder withProperties(Map<String, String> properties) {
      descriptor.properties = new HashMap<>(properties);
      return this;
    }

    public ArtifactDescriptor build() {
      if (descriptor.groupId == null || descriptor.artifactId == null || descriptor.version == null) {
        throw new IllegalStateException("groupId, artifactId and version are required");
      }
      return descriptor;
    }
  }
}
