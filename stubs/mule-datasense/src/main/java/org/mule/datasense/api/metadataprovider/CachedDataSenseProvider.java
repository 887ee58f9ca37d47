// Stand-in for outside code: org.mule.datasense.api.metadataprovider.CachedDataSenseProvider, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

/** A provider whose component metadata is kept in a cache: the wrapped provider is asked only for what the cache lacks. */
public class CachedDataSenseProvider implements DataSenseProvider {

  private final DataSenseMetadataCacheProvider cache;
  private final DataSenseProvider delegate;

  public CachedDataSenseProvider(ApplicationModel applicationModel, DataSenseMetadataCacheProvider cache,
                                 DataSenseProvider delegate) {
    this.cache = cache;
    this.delegate = delegate;
  }

  @Override
  public Set<ExtensionModel> getExtensions() {
    return delegate.getExtensions();
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst) {
    return cache.getMetadataKeys(componentAst, () -> delegate.getMetadataKeys(componentAst));
  }

  @Override
  public MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst) {
    // The cache keys on the component's operation model: a component without one is asked each time.
    return componentAst.getModel(OperationModel.class).isPresent()
        ? cache.getOperationMetadata(componentAst, () -> delegate.getOperationMetadata(componentAst))
        : delegate.getOperationMetadata(componentAst);
  }

  @Override
  public MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst) {
    return cache.getSourceMetadata(componentAst, () -> delegate.getSourceMetadata(componentAst));
  }
}
