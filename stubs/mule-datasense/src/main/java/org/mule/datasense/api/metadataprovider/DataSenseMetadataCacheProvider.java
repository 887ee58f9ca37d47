// Stand-in for outside code: org.mule.datasense.api.metadataprovider.DataSenseMetadataCacheProvider, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

import java.util.concurrent.Callable;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

/** Where DataSense keeps the metadata of components between resolutions; the resolver runs when none is kept. */
public interface DataSenseMetadataCacheProvider {

  MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst, Callable<MetadataResult<OperationModel>> resolver);

  MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst, Callable<MetadataResult<SourceModel>> resolver);

  MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst,
                                                        Callable<MetadataResult<MetadataKeysContainer>> resolver);
}
