// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.List;

/** The properties of one scope of a message. */
public interface MetaDataProperties {

  List<MetaDataField> getFields();
}
