// Stand-in for outside code: org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

/** Where DataSense gets the metadata (keys, the operation's or source's typed model) of a component. */
public interface DataSenseMetadataProvider {

  MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst);

  MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst);

  MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst);
}
