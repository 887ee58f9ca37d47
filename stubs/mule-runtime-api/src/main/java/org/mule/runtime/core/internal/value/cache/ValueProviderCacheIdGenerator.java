// Stand-in for outside code: org.mule.runtime.core.internal.value.cache.ValueProviderCacheIdGenerator, with the members its callers use.
package org.mule.runtime.core.internal.value.cache;

public interface ValueProviderCacheIdGenerator {
}
