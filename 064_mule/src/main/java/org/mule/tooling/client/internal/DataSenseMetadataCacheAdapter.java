package org.mule.tooling.client.internal;

import java.util.Map;
import java.util.concurrent.Callable;

import org.mule.datasense.api.metadataprovider.DataSenseMetadataCacheProvider;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.util.Pair;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.internal.datasense.DataSenseArtifact;
import org.mule.tooling.client.internal.metadata.MetadataCache;

/**
 * Routes DataSense metadata requests to the metadata cache of the artifact that declares the component: the parent's
 * (the domain's) when it holds the component, else the artifact's own. Only the immediate parent is asked, on every
 * request. The caller's resolver is handed to the cache unchanged.
 */
public class DataSenseMetadataCacheAdapter implements DataSenseMetadataCacheProvider {

  private final DataSenseArtifact dataSenseArtifact;

  public DataSenseMetadataCacheAdapter(DataSenseArtifact dataSenseArtifact) {
    this.dataSenseArtifact = dataSenseArtifact;
  }

  @Override
  public MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst,
                                                             Callable<MetadataResult<OperationModel>> resolver) {
    return getDataSenseCache(componentAst).getFirst().getOperationMetadata(componentAst, resolver);
  }

  @Override
  public MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst, Callable<MetadataResult<SourceModel>> resolver) {
    return getDataSenseCache(componentAst).getFirst().getSourceMetadata(componentAst, resolver);
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst,
                                                               Callable<MetadataResult<MetadataKeysContainer>> resolver) {
    return getDataSenseCache(componentAst).getFirst().getMetadataKeys(componentAst, resolver);
  }

  /**
   * The cache of the artifact that declares the component, with the properties that artifact is resolved with.
   */
  private Pair<MetadataCache, Map<String, String>> getDataSenseCache(ComponentAst componentAst) {
    DataSenseArtifact owner = dataSenseArtifact.getParent()
        .filter(parent -> parent.hasComponentModel(componentAst.getLocation()))
        .orElse(dataSenseArtifact);
    return new Pair<>(owner.getMetadataCache(), owner.getProperties());
  }
}
