// Stand-in for outside code: org.mule.metadata.api.model.UnionType, with the members its callers use.
package org.mule.metadata.api.model;

public interface UnionType extends MetadataType {

  java.util.List<MetadataType> getTypes();
}
