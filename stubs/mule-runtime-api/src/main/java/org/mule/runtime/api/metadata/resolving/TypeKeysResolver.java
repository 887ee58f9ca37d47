// Stand-in for outside code: org.mule.runtime.api.metadata.resolving.TypeKeysResolver, with the members its callers use.
package org.mule.runtime.api.metadata.resolving;

import java.util.Set;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataResolvingException;

public interface TypeKeysResolver extends NamedTypeResolver {

  Set<MetadataKey> getKeys(MetadataContext context) throws MetadataResolvingException, ConnectionException;
}
