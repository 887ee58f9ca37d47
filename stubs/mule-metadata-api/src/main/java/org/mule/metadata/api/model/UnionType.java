// Stand-in for outside code: org.mule.metadata.api.model.UnionType, with the members its callers use.
package org.mule.metadata.api.model;

import java.util.List;

/** A type whose values are of one of its types. */
public interface UnionType extends MetadataType {

  List<MetadataType> getTypes();
}
