// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.property;

import org.mule.common.metadata.MetaDataModelProperty;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;

/** The name shown for a field instead of its own name. */
public class LabelMetaDataProperty implements MetaDataFieldProperty, MetaDataModelProperty {

  private final String label;

  public LabelMetaDataProperty(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
