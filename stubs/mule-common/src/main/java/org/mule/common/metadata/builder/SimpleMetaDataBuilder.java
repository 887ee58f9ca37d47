// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.builder;

import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.datatype.DataType;

/** A field of a simple type. */
public class SimpleMetaDataBuilder<P> extends FieldMetaDataBuilder<SimpleMetaDataBuilder<P>> {

  private final DataType dataType;

  SimpleMetaDataBuilder(String name, DataType dataType) {
    super(name);
    this.dataType = dataType;
  }

  @Override
  protected MetaDataModel buildModel() {
    return new DefaultSimpleMetaDataModel(dataType);
  }
}
