// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.List;

/** A document described by a schema or an example (JSON, CSV...); its data type tells the format. */
public interface StructuredMetaDataModel extends MetaDataModel {

  List<MetaDataField> getFields();
}
