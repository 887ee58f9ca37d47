// Stand-in for outside code: org.mule.runtime.metadata.api.cache.MetadataCacheId, with the members its callers use.
package org.mule.runtime.metadata.api.cache;

import java.util.Objects;

/** The key of a cached metadata value, and what it was made for. */
public class MetadataCacheId {

  private final String value;
  private final String sourceElementName;

  public MetadataCacheId(String value, String sourceElementName) {
    this.value = value;
    this.sourceElementName = sourceElementName;
  }

  public String getValue() {
    return value;
  }

  public String getSourceElementName() {
    return sourceElementName;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof MetadataCacheId && Objects.equals(value, ((MetadataCacheId) other).value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }
}
