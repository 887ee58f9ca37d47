// Stand-in for outside code: org.mule.runtime.api.metadata.MetadataKeyBuilder, with the members its callers use.
package org.mule.runtime.api.metadata;

public final class MetadataKeyBuilder {

  private final String id;
  private String displayName;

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

  public MetadataKey build() {
    return new MetadataKey(id, displayName);
  }
}
