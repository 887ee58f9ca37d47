// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.builder;

import org.mule.common.metadata.MetaDataModel;

/** Builds one metadata model. */
public interface MetaDataBuilder<T extends MetaDataModel> {

  T build();
}
