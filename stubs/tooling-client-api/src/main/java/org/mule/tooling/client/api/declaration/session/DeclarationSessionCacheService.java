// Stand-in for outside code: org.mule.tooling.client.api.declaration.session.DeclarationSessionCacheService, with the members its callers use.
package org.mule.tooling.client.api.declaration.session;

import org.mule.tooling.client.api.cache.CacheStorageSerializer;

/** The cache of a declaration session: how its entries are serialized, and dropping what depends on a global element. */
public interface DeclarationSessionCacheService {

  CacheStorageSerializer getSerializer();

  void invalidateDependencies(String globalElementName);
}
