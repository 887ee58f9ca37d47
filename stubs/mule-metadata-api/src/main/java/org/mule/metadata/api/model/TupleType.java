// Stand-in for outside code: org.mule.metadata.api.model.TupleType, with the members its callers use.
package org.mule.metadata.api.model;

public interface TupleType extends MetadataType {
}
