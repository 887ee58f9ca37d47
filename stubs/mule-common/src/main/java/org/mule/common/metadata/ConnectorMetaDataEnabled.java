// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.List;

import org.mule.common.Result;

/** A connector capability: the keys of the types it knows, and the structure of the type of a key. */
public interface ConnectorMetaDataEnabled {

  Result<List<MetaDataKey>> getMetaDataKeys();

  Result<MetaData> getMetaData(MetaDataKey key);
}
