// Stand-in for outside code: org.mule.runtime.api.metadata.MetadataKey, with the members its callers use.
package org.mule.runtime.api.metadata;

import java.util.Objects;

public final class MetadataKey {

  private final String id;
  private final String displayName;

  MetadataKey(String id, String displayName) {
    this.id = id;
    this.displayName = displayName;
  }

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MetadataKey && Objects.equals(id, ((MetadataKey) o).id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }

  @Override
  public String toString() {
    return id;
  }
}
