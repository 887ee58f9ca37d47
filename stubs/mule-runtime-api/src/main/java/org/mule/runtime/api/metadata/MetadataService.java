// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.metadata;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.descriptor.TypeMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;

public interface MetadataService {

  MetadataResult<MetadataKeysContainer> getMetadataKeys(Location location);

  MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(Location location);

  MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(Location location, MetadataKey key);

  MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(Location location);

  MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(Location location, MetadataKey key);

  MetadataResult<MetadataKeysContainer> getEntityKeys(Location location);

  MetadataResult<TypeMetadataDescriptor> getEntityMetadata(Location location, MetadataKey key);

  void disposeCache(String id);
}
