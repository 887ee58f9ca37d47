// Stand-in for outside code: org.mule.tooling.client.api.artifact.ToolingArtifact, with the members its callers use.
package org.mule.tooling.client.api.artifact;

import org.mule.tooling.client.api.Disposable;

/** An application or domain the client has made from its content, kept until disposed. */
public interface ToolingArtifact extends Disposable {

  String getId();

  default org.mule.tooling.client.api.metadata.MetadataService metadataService() {
    throw new UnsupportedOperationException("This artifact has no such service: metadataService");
  }

  default org.mule.tooling.client.api.datasense.DataSenseService dataSenseService() {
    throw new UnsupportedOperationException("This artifact has no such service: dataSenseService");
  }

  default org.mule.tooling.client.api.connectivity.ConnectivityTestingService connectivityTestingService() {
    throw new UnsupportedOperationException("This artifact has no such service: connectivityTestingService");
  }

  default org.mule.tooling.client.api.dataweave.DataWeaveService dataWeaveService() {
    throw new UnsupportedOperationException("This artifact has no such service: dataWeaveService");
  }

  default org.mule.tooling.client.api.value.provider.ValueProviderService valueProviderService() {
    throw new UnsupportedOperationException("This artifact has no such service: valueProviderService");
  }

  default org.mule.tooling.client.api.introspection.IntrospectionService introspectionService() {
    throw new UnsupportedOperationException("This artifact has no such service: introspectionService");
  }

  /** The artifact's resource loader, where the runtime offers one. */
  default org.mule.tooling.client.api.feature.Feature<org.mule.tooling.client.api.artifact.resources.ResourceLoader> getResourceLoader() {
    throw new UnsupportedOperationException("This artifact has no such service: getResourceLoader");
  }
}
