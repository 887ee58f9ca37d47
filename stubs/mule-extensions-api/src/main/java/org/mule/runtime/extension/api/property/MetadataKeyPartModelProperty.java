// Stand-in for outside code: org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty, with the members its callers use.
package org.mule.runtime.extension.api.property;

import org.mule.runtime.api.meta.model.ModelProperty;

/** Marks a parameter as one level of a multi-level metadata key: its order, and whether the key resolver provides it. */
public class MetadataKeyPartModelProperty implements ModelProperty {

  private final int order;
  private final boolean providedByKeyResolver;

  public MetadataKeyPartModelProperty(int order, boolean providedByKeyResolver) {
    this.order = order;
    this.providedByKeyResolver = providedByKeyResolver;
  }

  public int getOrder() {
    return order;
  }

  public boolean isProvidedByKeyResolver() {
    return providedByKeyResolver;
  }

  @Override
  public String getName() {
    return "metadataKeyPart";
  }

  @Override
  public boolean isPublic() {
    return false;
  }
}
