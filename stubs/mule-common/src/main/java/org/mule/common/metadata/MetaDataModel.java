// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.List;

import org.mule.common.metadata.datatype.DataType;

/** The structure of a value. */
public interface MetaDataModel {

  DataType getDataType();

  String getImplementationClass();

  List<MetaDataModelProperty> getProperties();

  boolean addProperty(MetaDataModelProperty property);
}
