// Stand-in for outside code: builds the metadata keys of a component, grouped by category.
package org.mule.runtime.api.metadata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class MetadataKeysContainerBuilder {

  private final Map<String, Set<MetadataKey>> keys = new LinkedHashMap<>();

  private MetadataKeysContainerBuilder() {}

  public static MetadataKeysContainerBuilder getInstance() {
    return new MetadataKeysContainerBuilder();
  }

  public MetadataKeysContainerBuilder add(String category, Set<MetadataKey> categoryKeys) {
    keys.computeIfAbsent(category, c -> new LinkedHashSet<>()).addAll(categoryKeys);
    return this;
  }

  public MetadataKeysContainer build() {
    Map<String, Set<MetadataKey>> built = Collections.unmodifiableMap(new LinkedHashMap<>(keys));
    return () -> built;
  }
}
