// Stand-in for outside code: org.mule.tooling.client.api.metadata.MetadataKeysContainer, with the members its callers use.
package org.mule.tooling.client.api.metadata;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/** The metadata keys of a component, by the category (resolver) that gave them. */
public class MetadataKeysContainer implements Serializable {

  private final Map<String, Set<MetadataKey>> keysByCategory;

  public MetadataKeysContainer(Map<String, Set<MetadataKey>> keysByCategory) {
    this.keysByCategory = keysByCategory;
  }

  public Set<String> getCategories() {
    return keysByCategory.keySet();
  }

  public Map<String, Set<MetadataKey>> getKeysByCategory() {
    return keysByCategory;
  }
}
