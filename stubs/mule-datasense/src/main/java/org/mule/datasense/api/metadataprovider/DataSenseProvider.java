// Stand-in for outside code: org.mule.datasense.api.metadataprovider.DataSenseProvider, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

import java.util.Set;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

/** What DataSense resolves with: the extension models, and the metadata of the components. */
public interface DataSenseProvider {

  Set<org.mule.runtime.api.meta.model.ExtensionModel> getExtensions();

  MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst);

  MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst);

  MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst);
}
