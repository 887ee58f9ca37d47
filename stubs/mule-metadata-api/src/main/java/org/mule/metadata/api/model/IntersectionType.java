// Stand-in for outside code: org.mule.metadata.api.model.IntersectionType, with the members its callers use.
package org.mule.metadata.api.model;

import java.util.List;

/** A type whose values are of all of its types. */
public interface IntersectionType extends MetadataType {

  List<MetadataType> getTypes();
}
