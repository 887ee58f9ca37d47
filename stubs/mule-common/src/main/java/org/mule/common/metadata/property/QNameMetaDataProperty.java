// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.property;

import javax.xml.namespace.QName;

import org.mule.common.metadata.field.property.MetaDataFieldProperty;

/** The qualified XML name of a field (an element or an attribute). */
public class QNameMetaDataProperty implements MetaDataFieldProperty {

  private final QName name;

  public QNameMetaDataProperty(QName name) {
    this.name = name;
  }

  public QName getName() {
    return name;
  }
}
