// Stand-in for outside code: org.mule.runtime.core.internal.value.cache.ValueProviderCacheIdGenerator, with the members its callers use.
package org.mule.runtime.core.internal.value.cache;

import java.util.Optional;

/** Gives the keys of the values resolved for parameters of components of type {@code K}. */
public interface ValueProviderCacheIdGenerator<K> {

  Optional<ValueProviderCacheId> getIdForResolvedValues(K component, String parameterName);

  Optional<ValueProviderCacheId> getIdForResolvedValues(K component, String parameterName, String targetSelector);
}
