// Stand-in for outside code: org.mule.runtime.api.metadata.MetadataKeyBuilder, with the members its callers use.
package org.mule.runtime.api.metadata;

public final class MetadataKeyBuilder {

  private final String id;
  private String displayName;
  private String partName;
  private final java.util.Set<MetadataKey> children = new java.util.LinkedHashSet<>();

  private MetadataKeyBuilder(String id) {
    this.id = id;
    this.displayName = id;
  }

  public static MetadataKeyBuilder newKey(String id) {
    return new MetadataKeyBuilder(id);
  }

  public MetadataKeyBuilder withDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public MetadataKeyBuilder withPartName(String partName) {
    this.partName = partName;
    return this;
  }

  public MetadataKeyBuilder withChild(MetadataKeyBuilder child) {
    children.add(child.build());
    return this;
  }

  public MetadataKeyBuilder withChild(MetadataKey child) {
    children.add(child);
    return this;
  }

  public MetadataKey build() {
    return new MetadataKey(id, displayName, partName, java.util.Collections.unmodifiableSet(new java.util.LinkedHashSet<>(children)));
  }
}
