// Stand-in for outside code: org.mule.metadata.api.model.AttributeKeyType, with the members its callers use.
package org.mule.metadata.api.model;

import javax.xml.namespace.QName;

/** The name of an XML attribute. */
public interface AttributeKeyType extends MetadataType {

  QName getName();
}
