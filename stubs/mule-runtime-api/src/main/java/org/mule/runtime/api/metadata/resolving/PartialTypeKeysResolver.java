// Stand-in for outside code: org.mule.runtime.api.metadata.resolving.PartialTypeKeysResolver.
package org.mule.runtime.api.metadata.resolving;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataResolvingException;

public interface PartialTypeKeysResolver<T> extends TypeKeysResolver {

  MetadataKey resolveChilds(MetadataContext context, T partial) throws MetadataResolvingException, ConnectionException;
}
