// Stand-in for outside code: org.mule.tooling.client.api.datasense.ImmutableMetadataCacheKeyInfo, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import java.util.Map;
import java.util.Objects;

/** The key of a cached metadata value. */
public class ImmutableMetadataCacheKeyInfo implements MetadataCache.MetadataCacheKeyInfo {

  private final String componentId;
  private final String location;
  private final Long timestamp;
  private final Map<String, String> toolingArtifactProperties;

  public ImmutableMetadataCacheKeyInfo(String componentId, String location, Long timestamp,
                                       Map<String, String> toolingArtifactProperties) {
    this.componentId = componentId;
    this.location = location;
    this.timestamp = timestamp;
    this.toolingArtifactProperties = toolingArtifactProperties;
  }

  @Override
  public String getComponentId() {
    return componentId;
  }

  @Override
  public String getLocation() {
    return location;
  }

  @Override
  public Long getTimestamp() {
    return timestamp;
  }

  @Override
  public Map<String, String> getToolingArtifactProperties() {
    return toolingArtifactProperties;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof ImmutableMetadataCacheKeyInfo)) {
      return false;
    }
    ImmutableMetadataCacheKeyInfo that = (ImmutableMetadataCacheKeyInfo) other;
    return Objects.equals(componentId, that.componentId) && Objects.equals(location, that.location)
        && Objects.equals(timestamp, that.timestamp) && Objects.equals(toolingArtifactProperties, that.toolingArtifactProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(componentId, location, timestamp, toolingArtifactProperties);
  }
}
