// Stand-in for outside code: org.mule.runtime.api.metadata.MetadataKey, with the members its callers use.
package org.mule.runtime.api.metadata;

import java.util.Objects;

public final class MetadataKey {

  private final String id;
  private final String displayName;
  private final String partName;
  private final java.util.Set<MetadataKey> childs;

  MetadataKey(String id, String displayName) {
    this(id, displayName, null, java.util.Collections.emptySet());
  }

  MetadataKey(String id, String displayName, String partName, java.util.Set<MetadataKey> childs) {
    this.id = id;
    this.displayName = displayName;
    this.partName = partName;
    this.childs = childs;
  }

  public java.util.Set<MetadataKey> getChilds() {
    return childs;
  }

  public java.util.Optional<String> getPartName() {
    return java.util.Optional.ofNullable(partName);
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
