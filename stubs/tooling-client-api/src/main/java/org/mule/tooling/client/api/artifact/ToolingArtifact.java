// Stand-in for outside code: org.mule.tooling.client.api.artifact.ToolingArtifact, with the members its callers use.
package org.mule.tooling.client.api.artifact;

import java.util.Map;
import java.util.Optional;

import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.api.artifact.ast.ArtifactAst;
import org.mule.tooling.client.api.artifact.resources.ResourceLoader;
import org.mule.tooling.client.api.component.location.ComponentLocationService;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingService;
import org.mule.tooling.client.api.datasense.DataSenseService;
import org.mule.tooling.client.api.dataweave.DataWeaveService;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.api.introspection.IntrospectionService;
import org.mule.tooling.client.api.metadata.MetadataService;
import org.mule.tooling.client.api.value.provider.ValueProviderService;

/**
 * An application or domain the client has made from its content, kept until disposed, with the tooling services over it.
 * An artifact that offers no services (a mere handle) refuses them.
 */
public interface ToolingArtifact extends Disposable {

  String getId();

  /** The artifact of the domain of an application; none for a domain. */
  default Optional<ToolingArtifact> getParent() {
    return Optional.empty();
  }

  default Map<String, String> getProperties() {
    throw new UnsupportedOperationException("This tooling artifact has no properties");
  }

  default ConnectivityTestingService connectivityTestingService() {
    throw new UnsupportedOperationException("This tooling artifact offers no connectivity testing service");
  }

  default MetadataService metadataService() {
    throw new UnsupportedOperationException("This tooling artifact offers no metadata service");
  }

  default DataSenseService dataSenseService() {
    throw new UnsupportedOperationException("This tooling artifact offers no DataSense service");
  }

  default DataWeaveService dataWeaveService() {
    throw new UnsupportedOperationException("This tooling artifact offers no DataWeave service");
  }

  default ValueProviderService valueProviderService() {
    throw new UnsupportedOperationException("This tooling artifact offers no value provider service");
  }

  default Feature<ResourceLoader> getResourceLoader() {
    return Feature.disabled();
  }

  default ComponentLocationService componentLocationService() {
    throw new UnsupportedOperationException("This tooling artifact offers no component location service");
  }

  default IntrospectionService introspectionService() {
    throw new UnsupportedOperationException("This tooling artifact offers no introspection service");
  }

  default ArtifactAst getArtifactAst() {
    throw new UnsupportedOperationException("This tooling artifact has no configuration AST");
  }
}
