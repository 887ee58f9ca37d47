// Stand-in for outside code: org.mule.metadata.api.model.ObjectKeyType, with the members its callers use.
package org.mule.metadata.api.model;

import javax.xml.namespace.QName;

/** The key of an object field. */
public interface ObjectKeyType extends MetadataType {

  QName getName();

  /** The description of the key; none by default. */
  default java.util.Optional<String> getDescription() {
    return java.util.Optional.empty();
  }
}
