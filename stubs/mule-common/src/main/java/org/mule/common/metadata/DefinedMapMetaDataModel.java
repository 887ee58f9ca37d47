// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.List;

/** A map whose keys are known: one field a key. */
public interface DefinedMapMetaDataModel extends MetaDataModel {

  String getName();

  List<String> getKeys();

  List<MetaDataField> getFields();
}
