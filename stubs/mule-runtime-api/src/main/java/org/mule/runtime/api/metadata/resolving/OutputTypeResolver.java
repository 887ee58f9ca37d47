// Stand-in for outside code: org.mule.runtime.api.metadata.resolving.OutputTypeResolver, with the members its callers use.
package org.mule.runtime.api.metadata.resolving;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;

public interface OutputTypeResolver<K> extends NamedTypeResolver {

  MetadataType getOutputType(MetadataContext context, K key) throws MetadataResolvingException, ConnectionException;
}
