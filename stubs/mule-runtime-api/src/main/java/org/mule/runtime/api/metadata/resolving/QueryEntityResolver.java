// Stand-in for outside code: org.mule.runtime.api.metadata.resolving.QueryEntityResolver.
package org.mule.runtime.api.metadata.resolving;

import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataResolvingException;

public interface QueryEntityResolver {

  Set<MetadataKey> getEntityKeys(MetadataContext context) throws MetadataResolvingException, ConnectionException;

  MetadataType getEntityMetadata(MetadataContext context, String key) throws MetadataResolvingException, ConnectionException;
}
