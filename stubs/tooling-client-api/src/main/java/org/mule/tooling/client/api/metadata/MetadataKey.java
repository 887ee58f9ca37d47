// Stand-in for outside code: org.mule.tooling.client.api.metadata.MetadataKey, with the members its callers use.
package org.mule.tooling.client.api.metadata;

import java.io.Serializable;
import java.util.Set;

/** A metadata key: its id, the name shown for it, the part of a multi-level key it stands for, and its child keys. */
public class MetadataKey implements Serializable {

  private final String id;
  private final String displayName;
  private final String partName;
  private final Set<MetadataKey> childs;

  public MetadataKey(String id, String displayName, String partName, Set<MetadataKey> childs) {
    this.id = id;
    this.displayName = displayName;
    this.partName = partName;
    this.childs = childs;
  }

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getPartName() {
    return partName;
  }

  public Set<MetadataKey> getChilds() {
    return childs;
  }

  /** Keys are the same key when their ids and parts are. */
  @Override
  public boolean equals(Object other) {
    return other instanceof MetadataKey && java.util.Objects.equals(id, ((MetadataKey) other).id)
        && java.util.Objects.equals(partName, ((MetadataKey) other).partName);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(id, partName);
  }
}
