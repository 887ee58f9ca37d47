// Stand-in for outside code: org.mule.tooling.client.api.ToolingRuntimeClient, with the members its callers use.
package org.mule.tooling.client.api;

import java.net.URL;
import java.util.Map;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.declaration.ArtifactSerializationService;
import org.mule.tooling.client.api.cache.CacheStorageFactory;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.api.datasense.MetadataCacheFactory;
import org.mule.tooling.client.api.datasense.storage.MetadataCacheStorageFactory;
import org.mule.tooling.client.api.extension.ExtensionModelService;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;

/** Client of the tooling services of a runtime version. */
public interface ToolingRuntimeClient {

  ExtensionModelService extensionModelService();

  ArtifactSerializationService artifactSerializationService();

  /** The resolver of the plug-ins' XML syntax; a client without one refuses. */
  default org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolverService dslSyntaxResolverService() {
    throw new UnsupportedOperationException("This client has no DSL syntax resolver service");
  }

  /** The service of the plug-ins' icons; a client without one refuses. */
  default org.mule.tooling.client.api.icons.ExtensionIconsService iconsService() {
    throw new UnsupportedOperationException("This client has no icons service");
  }

  /** Makes an artifact from the application content at the URL; a client that keeps no artifacts refuses. */
  default ToolingArtifact newToolingArtifact(URL artifactUrlContent, Map<String, String> properties) {
    throw new UnsupportedOperationException("This client does not make tooling artifacts");
  }

  /** Makes an artifact whose parent (a domain) is the artifact of that id. */
  default ToolingArtifact newToolingArtifact(URL artifactUrlContent, Map<String, String> properties, String parentId) {
    throw new UnsupportedOperationException("This client does not make tooling artifacts");
  }

  /** Gets the artifact of that id that this client made before. */
  default ToolingArtifact fetchToolingArtifact(String id) {
    throw new UnsupportedOperationException("This client does not keep tooling artifacts");
  }

  /** Builder of a client. */
  interface Builder {

    Builder withRemoteAgentConfiguration(AgentConfiguration agentConfiguration);

    Builder withMavenConfiguration(MavenConfiguration mavenConfiguration);

    Feature<Action<String>> withTargetRuntimeVersion();

    Builder withMetadataCacheFactory(MetadataCacheFactory metadataCacheFactory);

    Feature<Action<MetadataCacheStorageFactory>> withMetadataCacheStorageFactory();

    Feature<Action<CacheStorageFactory>> withCacheStorageFactoryForMetadata();

    Feature<Action<CacheStorageFactory>> withCacheStorageFactoryForValueProviders();

    ToolingRuntimeClient build();
  }
}
