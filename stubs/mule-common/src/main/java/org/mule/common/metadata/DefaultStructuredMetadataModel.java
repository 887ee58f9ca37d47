// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.List;

import org.mule.common.metadata.datatype.DataType;

/** A structured document (flat file...) whose fields a factory makes. */
public class DefaultStructuredMetadataModel extends AbstractMetaDataModel implements StructuredMetaDataModel {

  private final MetaDataFieldFactory fieldFactory;

  public DefaultStructuredMetadataModel(DataType dataType, MetaDataFieldFactory fieldFactory) {
    super(dataType);
    this.fieldFactory = fieldFactory;
  }

  @Override
  public List<MetaDataField> getFields() {
    return fieldFactory.createFields();
  }
}
