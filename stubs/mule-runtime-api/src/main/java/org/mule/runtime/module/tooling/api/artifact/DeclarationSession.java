// Stand-in for outside code: the runtime's tooling module API.
package org.mule.runtime.module.tooling.api.artifact;

import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.sampledata.SampleDataResult;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

/** A temporary artifact in which declared components are resolved: connections, values, metadata, sample data. */
public interface DeclarationSession {

  ConnectionValidationResult testConnection(String configName);

  ValueResult getValues(ParameterizedElementDeclaration component, String providerName);

  ValueResult getFieldValues(ComponentElementDeclaration component, String providerName, String targetSelector);

  MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentElementDeclaration component);

  MetadataResult<ComponentMetadataTypesDescriptor> resolveComponentMetadata(ComponentElementDeclaration component);

  void disposeMetadataCache(ComponentElementDeclaration component);

  SampleDataResult getSampleData(ComponentElementDeclaration component);

  void dispose();
}
