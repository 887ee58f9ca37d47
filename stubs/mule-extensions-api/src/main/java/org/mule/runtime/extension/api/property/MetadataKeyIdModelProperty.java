// Stand-in for outside code: org.mule.runtime.extension.api.property.MetadataKeyIdModelProperty, with the members its callers use.
package org.mule.runtime.extension.api.property;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ModelProperty;

/** Marks the parameter (or parameter group) of a component that holds its metadata key, and the key's category. */
public class MetadataKeyIdModelProperty implements ModelProperty {

  private final MetadataType type;
  private final String parameterName;
  private final String categoryName;

  public MetadataKeyIdModelProperty(MetadataType type, String parameterName, String categoryName) {
    this.type = type;
    this.parameterName = parameterName;
    this.categoryName = categoryName;
  }

  public MetadataType getType() {
    return type;
  }

  public String getParameterName() {
    return parameterName;
  }

  public java.util.Optional<String> getCategoryName() {
    return java.util.Optional.ofNullable(categoryName);
  }

  @Override
  public String getName() {
    return "metadataKeyId";
  }

  @Override
  public boolean isPublic() {
    return false;
  }
}
