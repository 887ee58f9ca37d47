// Stand-in for outside code: org.mule.runtime.extension.api.metadata.NullQueryMetadataResolver.
package org.mule.runtime.extension.api.metadata;

import java.util.Collections;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.resolving.QueryEntityResolver;

/** Entity resolver of a query parameter that offers no entity: no keys, and no type for any entity. */
public class NullQueryMetadataResolver implements QueryEntityResolver {

  @Override
  public Set<MetadataKey> getEntityKeys(MetadataContext context) {
    return Collections.emptySet();
  }

  @Override
  public MetadataType getEntityMetadata(MetadataContext context, String key) {
    return null;
  }
}
