// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.mule.common.metadata.field.property.MetaDataFieldProperty;

public class DefaultMetaDataField implements MetaDataField {

  private final String name;
  private final MetaDataModel model;
  private final FieldAccessType accessType;
  private final List<MetaDataFieldProperty> properties;

  public DefaultMetaDataField(String name, MetaDataModel model) {
    this(name, model, FieldAccessType.READ_WRITE, new ArrayList<>());
  }

  public DefaultMetaDataField(String name, MetaDataModel model, List<MetaDataFieldProperty> properties) {
    this(name, model, FieldAccessType.READ_WRITE, properties);
  }

  public DefaultMetaDataField(String name, MetaDataModel model, FieldAccessType accessType,
                              List<MetaDataFieldProperty> properties) {
    this.name = name;
    this.model = model;
    this.accessType = accessType;
    this.properties = properties == null ? new ArrayList<>() : properties;
  }

  public String getName() {
    return name;
  }

  public MetaDataModel getMetaDataModel() {
    return model;
  }

  public FieldAccessType getAccessType() {
    return accessType;
  }

  public List<MetaDataFieldProperty> getProperties() {
    return properties;
  }

  public boolean addProperty(MetaDataFieldProperty property) {
    return properties.add(property);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof DefaultMetaDataField && Objects.equals(name, ((DefaultMetaDataField) other).name)
        && Objects.equals(model, ((DefaultMetaDataField) other).model);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, model);
  }
}
