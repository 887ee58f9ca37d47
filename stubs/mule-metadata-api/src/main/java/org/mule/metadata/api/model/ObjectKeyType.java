// Stand-in for outside code: org.mule.metadata.api.model.ObjectKeyType, with the members its callers use.
package org.mule.metadata.api.model;

import javax.xml.namespace.QName;

/** The key of an object field. */
public interface ObjectKeyType {

  QName getName();
}
