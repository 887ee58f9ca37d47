// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.property.xml;

import org.mule.common.metadata.field.property.MetaDataFieldProperty;

/** Tells whether a field of an XML model is an attribute rather than an element. */
public class AttributeMetaDataFieldProperty implements MetaDataFieldProperty {

  private final boolean attribute;

  public AttributeMetaDataFieldProperty(boolean attribute) {
    this.attribute = attribute;
  }

  public boolean isAttribute() {
    return attribute;
  }
}
