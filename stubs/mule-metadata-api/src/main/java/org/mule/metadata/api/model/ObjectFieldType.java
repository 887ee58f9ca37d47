// Stand-in for outside code: org.mule.metadata.api.model.ObjectFieldType, with the members its callers use.
package org.mule.metadata.api.model;

public interface ObjectFieldType extends MetadataType {

  String getKeyName();

  MetadataType getValue();

  boolean isRequired();

  boolean isRepeated();
}
