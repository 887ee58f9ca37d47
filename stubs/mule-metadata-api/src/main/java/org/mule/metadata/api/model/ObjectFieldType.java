// Stand-in for outside code: org.mule.metadata.api.model.ObjectFieldType, with the members its callers use.
package org.mule.metadata.api.model;

import javax.xml.namespace.QName;

public interface ObjectFieldType extends MetadataType {

  String getKeyName();

  default ObjectKeyType getKey() {
    // Rebuilt each call from the name alone: no namespace.
    QName name = new javax.xml.namespace.QName(getKeyName());
    MetadataFormat format = getMetadataFormat();
    return new ObjectKeyType() {

      @Override
      public QName getName() {
        return name;
      }

      @Override
      public MetadataFormat getMetadataFormat() {
        return format;
      }
    };
  }

  MetadataType getValue();

  boolean isRequired();

  boolean isRepeated();
}
