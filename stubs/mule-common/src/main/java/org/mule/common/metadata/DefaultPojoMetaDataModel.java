// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import org.mule.common.metadata.datatype.DataType;

public class DefaultPojoMetaDataModel extends AbstractMetaDataModel implements PojoMetaDataModel {

  public DefaultPojoMetaDataModel(String implementationClass) {
    super(DataType.POJO);
    setImplementationClass(implementationClass);
  }

  public DefaultPojoMetaDataModel(Class<?> clazz) {
    this(clazz.getName());
  }
}
