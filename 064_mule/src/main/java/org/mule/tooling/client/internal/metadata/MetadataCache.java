package org.mule.tooling.client.internal.metadata;

import java.util.concurrent.Callable;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Resolvers are passed as Callables so an implementation can skip them on a hit. Whether failures
 * are cached, and whether dispose and invalidateMetadataKeysFor have any effect, differs between
 * implementations: the legacy cache ignores both calls.
 */
public interface MetadataCache {

  /**
   * Tries to retrieve {@link OperationModel} metadata from cache or resolves it
   *
   * @param componentAst component to retrieve metadata for
   * @param resolver callable to resolve metadata if not present in cache
   * @return operation metadata result
   */
  MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst,
                                                      Callable<MetadataResult<OperationModel>> resolver);

  /**
   * Tries to retrieve {@link SourceModel} metadata from cache or resolves it
   *
   * @param componentAst component to retrieve metadata for
   * @param resolver callable to resolve metadata if not present in cache
   * @return source metadata result
   */
  MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst, Callable<MetadataResult<SourceModel>> resolver);

  /**
   * Tries to retrieve metadata keys from cache or resolves it
   *
   * @param componentAst component to retrieve metadata keys for
   * @param resolver callable to resolve metadata if not present in cache
   * @return metadata keys result
   */
  MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst,
                                                        Callable<MetadataResult<MetadataKeysContainer>> resolver);

  /**
   * Disposes the cached metadata related to the given component.
   *
   * @param componentAst component whose cached metadata is disposed
   */
  void dispose(ComponentAst componentAst);

  /**
   * Invalidates metadata key set for a component
   *
   * @param componentAst component whose metadata keys are invalidated
   */
  void invalidateMetadataKeysFor(ComponentAst componentAst);
}
