// Stand-in for outside code: org.mule.datasense.api.metadataprovider.DefaultDataSenseProvider, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

/** Extension models from one provider, component metadata from another. */
public class DefaultDataSenseProvider implements DataSenseProvider {

  private final ExtensionsProvider extensionsProvider;
  private final DataSenseMetadataProvider metadataProvider;

  public DefaultDataSenseProvider(ExtensionsProvider extensionsProvider, DataSenseMetadataProvider metadataProvider) {
    this.extensionsProvider = extensionsProvider;
    this.metadataProvider = metadataProvider;
  }

  @Override
  public Set<ExtensionModel> getExtensions() {
    return extensionsProvider.getExtensions();
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst) {
    return metadataProvider.getMetadataKeys(componentAst);
  }

  @Override
  public MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst) {
    return metadataProvider.getOperationMetadata(componentAst);
  }

  @Override
  public MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst) {
    return metadataProvider.getSourceMetadata(componentAst);
  }
}
