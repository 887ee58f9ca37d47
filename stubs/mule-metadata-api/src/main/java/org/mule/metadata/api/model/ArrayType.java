// Stand-in for outside code: org.mule.metadata.api.model.ArrayType, with the members its callers use.
package org.mule.metadata.api.model;

public interface ArrayType extends MetadataType {

  MetadataType getType();
}
