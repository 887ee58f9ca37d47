// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.builder;

import org.mule.common.metadata.DefaultEnumMetaDataModel;
import org.mule.common.metadata.MetaDataModel;

/** A field whose value is one of a fixed list. */
public class EnumMetaDataBuilder<P> extends FieldMetaDataBuilder<EnumMetaDataBuilder<P>> {

  private String[] values = new String[0];

  EnumMetaDataBuilder(String name) {
    super(name);
  }

  public EnumMetaDataBuilder<P> setValues(String[] values) {
    this.values = values.clone();
    return this;
  }

  @Override
  protected MetaDataModel buildModel() {
    return new DefaultEnumMetaDataModel(values);
  }
}
