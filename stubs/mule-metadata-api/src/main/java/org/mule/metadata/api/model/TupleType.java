// Stand-in for outside code: org.mule.metadata.api.model.TupleType, with the members its callers use.
package org.mule.metadata.api.model;

import java.util.List;

/** A type of fixed sequences of types. */
public interface TupleType extends MetadataType {

  List<MetadataType> getTypes();
}
