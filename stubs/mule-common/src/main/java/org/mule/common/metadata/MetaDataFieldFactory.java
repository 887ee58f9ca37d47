// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.List;

/** Makes the fields of a structured model when they are first asked for. */
public interface MetaDataFieldFactory {

  List<MetaDataField> createFields();
}
