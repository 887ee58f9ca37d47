// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.common.metadata.DefaultDefinedMapMetaDataModel;
import org.mule.common.metadata.DefinedMapMetaDataModel;
import org.mule.common.metadata.datatype.DataType;

/** A map whose keys are known: one field a key, in the order added. */
public class DynamicObjectBuilder<P> implements MetaDataBuilder<DefinedMapMetaDataModel> {

  private final String name;
  private final List<FieldMetaDataBuilder<?>> fields = new ArrayList<>();

  /**
   * This stub ignores the parent argument, while the library's builder keeps it and returns it
   * from endDynamicObject.
   */
  DynamicObjectBuilder(P parent, String name) {
    this.name = name;
  }

  public SimpleMetaDataBuilder<DynamicObjectBuilder<P>> addSimpleField(String fieldName, DataType dataType) {
    SimpleMetaDataBuilder<DynamicObjectBuilder<P>> field = new SimpleMetaDataBuilder<>(fieldName, dataType);
    fields.add(field);
    return field;
  }

  public EnumMetaDataBuilder<DynamicObjectBuilder<P>> addEnumField(String fieldName) {
    EnumMetaDataBuilder<DynamicObjectBuilder<P>> field = new EnumMetaDataBuilder<>(fieldName);
    fields.add(field);
    return field;
  }

  public DefinedMapMetaDataModel build() {
    return new DefaultDefinedMapMetaDataModel(fields.stream().map(FieldMetaDataBuilder::buildField)
        .collect(Collectors.toList()), name);
  }
}
