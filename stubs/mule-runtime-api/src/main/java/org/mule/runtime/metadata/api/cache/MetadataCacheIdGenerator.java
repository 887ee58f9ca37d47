// Stand-in for outside code: org.mule.runtime.metadata.api.cache.MetadataCacheIdGenerator, with the members its callers use.
package org.mule.runtime.metadata.api.cache;

public interface MetadataCacheIdGenerator {
}
