// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.List;

import org.mule.common.metadata.field.property.MetaDataFieldProperty;

/** A named field of a structured model. */
public interface MetaDataField {

  enum FieldAccessType {
    READ, WRITE, READ_WRITE
  }

  String getName();

  MetaDataModel getMetaDataModel();

  FieldAccessType getAccessType();

  List<MetaDataFieldProperty> getProperties();

  default boolean hasProperty(Class<? extends MetaDataFieldProperty> type) {
    return getProperty(type) != null;
  }

  /** The field's first property of the given kind, or null. */
  default <T extends MetaDataFieldProperty> T getProperty(Class<T> type) {
    for (MetaDataFieldProperty property : getProperties()) {
      if (type.isInstance(property)) {
        return type.cast(property);
      }
    }
    return null;
  }
}
