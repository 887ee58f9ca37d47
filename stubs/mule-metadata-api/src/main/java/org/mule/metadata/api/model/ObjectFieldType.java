// Stand-in for outside code: org.mule.metadata.api.model.ObjectFieldType, with the members its callers use.
package org.mule.metadata.api.model;

public interface ObjectFieldType extends MetadataType {

  String getKeyName();

  default ObjectKeyType getKey() {
    javax.xml.namespace.QName name = new javax.xml.namespace.QName(getKeyName());
    return () -> name;
  }

  MetadataType getValue();

  boolean isRequired();

  boolean isRepeated();
}
