package org.mule.tooling.client.internal.metadata;

import java.util.Optional;

/**
 * Gives the keys under which the tooling client caches what it resolved for a component (of type {@code T}: a component
 * of the configuration or a declaration): its metadata, its dynamic types, its keys and its parameters' values.
 */
public interface ToolingCacheIdGenerator<T> {

  Optional<String> getIdForComponentOutputMetadata(T component);

  Optional<String> getIdForComponentAttributesMetadata(T component);

  Optional<String> getIdForComponentInputMetadata(T component, String parameterName);

  Optional<String> getIdForComponentMetadata(T component);

  Optional<String> getIdForMetadataKeys(T component);

  Optional<String> getIdForGlobalMetadata(T component);

  Optional<String> getIdForResolvedValues(T component, String parameterName);

  Optional<String> getIdForResolvedValues(T component, String parameterName, String targetSelector);

  /** The key of a global element (a configuration or connection) that the keys of values resolved with it contain. */
  Optional<String> getIdForResolvedValuesDependency(T component);
}
