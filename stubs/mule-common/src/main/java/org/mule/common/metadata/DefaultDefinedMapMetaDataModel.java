// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.mule.common.metadata.datatype.DataType;

public class DefaultDefinedMapMetaDataModel extends AbstractMetaDataModel implements DefinedMapMetaDataModel {

  private final List<MetaDataField> fields;
  private final String name;

  /** One field a key: a value that is a model gives the field's model, metadata its payload, anything else unknown. */
  public DefaultDefinedMapMetaDataModel(Map<String, ?> fields) {
    this(fields.entrySet().stream().map(entry -> (MetaDataField) new DefaultMetaDataField(entry.getKey(), model(entry.getValue())))
        .collect(Collectors.toList()), null);
  }

  private static MetaDataModel model(Object value) {
    return value instanceof MetaDataModel ? (MetaDataModel) value
        : value instanceof MetaData ? ((MetaData) value).getPayload() : new DefaultUnknownMetaDataModel();
  }

  public DefaultDefinedMapMetaDataModel(List<MetaDataField> fields, String name) {
    super(DataType.MAP);
    this.fields = new ArrayList<>(fields);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public List<String> getKeys() {
    return fields.stream().map(MetaDataField::getName).collect(Collectors.toList());
  }

  public List<MetaDataField> getFields() {
    return fields;
  }

  @Override
  public boolean equals(Object other) {
    return super.equals(other) && Objects.equals(name, ((DefaultDefinedMapMetaDataModel) other).name)
        && fields.equals(((DefaultDefinedMapMetaDataModel) other).fields);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), name, fields);
  }
}
