// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The properties of one scope of a message: its fields, unique by name. */
public interface MetaDataProperties {

  Set<MetaDataField> getFields();

  default MetaDataField getFieldByName(String name) {
    for (MetaDataField field : getFields()) {
      if (field.getName().equals(name)) {
        return field;
      }
    }
    return null;
  }

  default boolean removeFieldByName(String name) {
    return getFields().removeIf(field -> field.getName().equals(name));
  }

  /** Adds the field, replacing one of the same name. */
  default void add(MetaDataField field) {
    removeFieldByName(field.getName());
    getFields().add(field);
  }

  default void addAll(MetaDataProperties properties) {
    for (MetaDataField field : properties.getFields()) {
      add(field);
    }
  }

  /** The models of the properties by name, in their order. */
  default Map<String, MetaDataModel> toMap() {
    Map<String, MetaDataModel> models = new LinkedHashMap<>();
    for (MetaDataField field : getFields()) {
      models.put(field.getName(), field.getMetaDataModel());
    }
    return models;
  }
}
