package org.mule.tooling.client.internal.session.cache;

import java.util.concurrent.Callable;

import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;

/**
 * Cache of the metadata resolved for declared components: a lookup gives the stored result or, when there is none (or
 * {@code forceResolution}), the one {@code resolver} gives.
 */
public interface DeclarationMetadataCache {

  MetadataResult<ComponentMetadataTypesDescriptor> getComponentMetadata(ComponentElementDeclaration declaration,
                                                                        Callable<MetadataResult<ComponentMetadataTypesDescriptor>> resolver,
                                                                        boolean forceResolution);

  MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentElementDeclaration declaration,
                                                        Callable<MetadataResult<MetadataKeysContainer>> resolver,
                                                        boolean forceResolution);

  /** Keys of a partial key resolver: resolved one level at a time, below the levels the declaration gives. */
  MetadataResult<MetadataKeysContainer> getMetadataKeysPartialFetch(ParameterizedModel model,
                                                                    ComponentElementDeclaration declaration,
                                                                    Callable<MetadataResult<MetadataKeysContainer>> resolver,
                                                                    boolean forceResolution);
}
