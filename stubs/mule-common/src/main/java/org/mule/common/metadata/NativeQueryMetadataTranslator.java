// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import org.mule.common.Result;
import org.mule.common.query.DsqlQuery;

/** A connector capability: turns a DSQL query into the connector's own query language. */
public interface NativeQueryMetadataTranslator {

  Result<String> toNativeQuery(DsqlQuery query);
}
