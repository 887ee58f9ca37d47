// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import org.mule.common.metadata.datatype.DataType;

public class DefaultSimpleMetaDataModel extends AbstractMetaDataModel implements SimpleMetaDataModel {

  public DefaultSimpleMetaDataModel(DataType dataType) {
    super(dataType);
  }
}
