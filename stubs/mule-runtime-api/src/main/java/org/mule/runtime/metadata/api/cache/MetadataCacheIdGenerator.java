// Stand-in for outside code: org.mule.runtime.metadata.api.cache.MetadataCacheIdGenerator, with the members its callers use.
package org.mule.runtime.metadata.api.cache;

import java.util.Optional;

/** Gives the keys of the metadata of components of type {@code K}. */
public interface MetadataCacheIdGenerator<K> {

  Optional<MetadataCacheId> getIdForComponentOutputMetadata(K component);

  Optional<MetadataCacheId> getIdForComponentAttributesMetadata(K component);

  Optional<MetadataCacheId> getIdForComponentInputMetadata(K component, String parameterName);

  Optional<MetadataCacheId> getIdForComponentMetadata(K component);

  Optional<MetadataCacheId> getIdForMetadataKeys(K component);

  Optional<MetadataCacheId> getIdForGlobalMetadata(K component);
}
