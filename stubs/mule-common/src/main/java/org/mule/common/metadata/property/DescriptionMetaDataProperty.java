// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.property;

import org.mule.common.metadata.MetaDataModelProperty;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;

/** The text that describes a field or a model. */
public class DescriptionMetaDataProperty implements MetaDataFieldProperty, MetaDataModelProperty {

  private final String description;

  public DescriptionMetaDataProperty(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
