// Stand-in for outside code: org.mule.tooling.client.api.ToolingRuntimeClient, with the members its callers use.
package org.mule.tooling.client.api;

import org.mule.maven.client.api.model.MavenConfiguration;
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
