// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.builder;

import org.mule.common.metadata.DefaultPojoMetaDataModel;
import org.mule.common.metadata.PojoMetaDataModel;

/** A Java object of a class. */
public class PojoMetaDataBuilder<P> implements MetaDataBuilder<PojoMetaDataModel> {

  private final Class<?> pojoClass;

  PojoMetaDataBuilder(P parent, Class<?> pojoClass) {
    this.pojoClass = pojoClass;
  }

  public PojoMetaDataModel build() {
    return new DefaultPojoMetaDataModel(pojoClass);
  }
}
