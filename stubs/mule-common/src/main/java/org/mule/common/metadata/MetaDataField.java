// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.List;

/** A named field of a structured model. */
public interface MetaDataField {

  enum FieldAccessType {
    READ, WRITE, READ_WRITE
  }

  String getName();

  MetaDataModel getMetaDataModel();

  FieldAccessType getAccessType();

  List<MetaDataFieldProperty> getProperties();
}
