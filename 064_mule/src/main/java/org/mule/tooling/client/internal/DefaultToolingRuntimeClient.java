package org.mule.tooling.client.internal;

import java.io.File;
import java.util.Optional;

import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.internal.MuleMavenClient;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.util.LazyValue;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.agent.rest.client.RestAgentToolingService;
import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.declaration.ArtifactSerializationService;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.api.datasense.MetadataCacheFactory;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.extension.ExtensionModelService;
import org.mule.tooling.client.internal.cache.CacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.metadata.MetadataCacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.utils.JarUtils;
import org.mule.tooling.client.internal.utils.SchemaGetterUtils;

/**
 * A client of the tooling services for one runtime version: it talks to the runtime's agent given by the agent
 * configuration (made on first use) and keeps the settings the builder collected. The bootstrap reaches its services
 * through {@link #invokeMethod}.
 */
public class DefaultToolingRuntimeClient implements ToolingRuntimeClient, Command, Disposable {

  private final String toolingVersion;
  private final File workingDirectory;
  private final Serializer serializer;
  private final Optional<AgentConfiguration> agentConfiguration;
  private final Optional<MavenConfiguration> mavenConfiguration;
  private final Optional<String> targetRuntimeVersion;
  private final Optional<MetadataCacheFactory> metadataCacheFactory;
  private final Optional<CacheStorageMapWrapperFactory> metadataCacheStorageFactory;
  private final Optional<MetadataCacheStorageMapWrapperFactory> metadataCacheStorageMapWrapperFactory;
  private final Optional<CacheStorageMapWrapperFactory> valueProviderCacheStorageFactory;
  private final LazyValue<RuntimeToolingService> runtimeToolingService;
  private final DefaultTryItService tryItService;
  private final Optional<ExtensionModelServiceCache> extensionModelServiceCache;
  private final LazyValue<ToolingExtensionModelAdapter> extensionModelService;

  public DefaultToolingRuntimeClient(String toolingVersion, File workingDirectory, Serializer serializer,
                                     Optional<AgentConfiguration> agentConfiguration,
                                     Optional<MavenConfiguration> mavenConfiguration, Optional<String> targetRuntimeVersion,
                                     Optional<MetadataCacheFactory> metadataCacheFactory,
                                     Optional<CacheStorageMapWrapperFactory> metadataCacheStorageFactory,
                                     Optional<MetadataCacheStorageMapWrapperFactory> metadataCacheStorageMapWrapperFactory,
                                     Optional<CacheStorageMapWrapperFactory> valueProviderCacheStorageFactory,
                                     Optional<ExtensionModelServiceCache> extensionModelServiceCache) {
    this.toolingVersion = toolingVersion;
    this.workingDirectory = workingDirectory;
    this.serializer = serializer;
    this.agentConfiguration = agentConfiguration;
    this.mavenConfiguration = mavenConfiguration;
    this.targetRuntimeVersion = targetRuntimeVersion;
    this.metadataCacheFactory = metadataCacheFactory;
    this.metadataCacheStorageFactory = metadataCacheStorageFactory;
    this.metadataCacheStorageMapWrapperFactory = metadataCacheStorageMapWrapperFactory;
    this.valueProviderCacheStorageFactory = valueProviderCacheStorageFactory;
    this.runtimeToolingService = new LazyValue<>(this::createRuntimeToolingService);
    this.tryItService = new DefaultTryItService(runtimeToolingService);
    this.extensionModelServiceCache = extensionModelServiceCache;
    this.extensionModelService = new LazyValue<>(this::createExtensionModelService);
  }

  private RuntimeToolingService createRuntimeToolingService() {
    AgentConfiguration configuration = agentConfiguration
        .orElseThrow(() -> new ToolingException("No remote agent configuration was given to the tooling runtime client"));
    RestAgentToolingService service = new RestAgentToolingService();
    service.setToolingApiUrl(configuration.getToolingApiUrl(), configuration.getDefaultConnectionTimeout(),
                             configuration.getDefaultReadTimeout(), Optional.empty(), Optional.empty(), null);
    service.setMuleVersion(targetRuntimeVersion.orElse(configuration.getMuleVersion()));
    return service;
  }

  /**
   * Plug-ins are resolved from the repositories of the Maven configuration and their extension models loaded by the
   * runtime's extension loading, through the factory's cache unless it is off; with a target runtime version, what came
   * later than it is left out.
   */
  private ToolingExtensionModelAdapter createExtensionModelService() {
    MavenConfiguration configuration = mavenConfiguration
        .orElseThrow(() -> new ToolingException("No Maven configuration was given to the tooling runtime client: it cannot resolve plug-ins"));
    MavenClient mavenClient = new MuleMavenClient(configuration);
    InternalExtensionModelService loading =
        new DefaultExtensionModelService(new MuleArtifactResourcesRegistry(mavenClient, workingDirectory));
    InternalSchemaService schemaService = new DefaultSchemaService(new SchemaGetterUtils(new JarUtils()));
    MuleRuntimeExtensionModelProvider provider = extensionModelServiceCache
        .<MuleRuntimeExtensionModelProvider>map(cache -> new CachedExtensionModelService(mavenClient, cache, loading, schemaService))
        .orElseGet(() -> new DefaultMuleRuntimeExtensionModelProvider(mavenClient, loading, schemaService));
    Optional<MuleVersion> targetMuleVersion = targetRuntimeVersion.map(MuleVersion::new);
    if (targetMuleVersion.isPresent()) {
      provider = new ExtensionModelTargetVersionMediator(targetMuleVersion.get(), provider);
    }
    return new ToolingExtensionModelAdapter(provider, serializer, targetMuleVersion);
  }

  public Optional<String> getTargetRuntimeVersion() {
    return targetRuntimeVersion;
  }

  /**
   * The try-it service of the applications deployed in the runtime of the agent configuration.
   */
  public DefaultTryItService tryItService() {
    return tryItService;
  }

  @Override
  public ExtensionModelService extensionModelService() {
    return extensionModelService.get();
  }

  @Override
  public ArtifactSerializationService artifactSerializationService() {
    throw new ToolingException("Serializing artifact declarations needs the DSL of the extensions, which this client does not have yet");
  }

  @Override
  public void dispose() {
    // the agent's REST client offers nothing to release; the artifacts of the client are disposed by their own
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {
      case "tryItService":
        return tryItService();
      case "extensionModelService":
        return extensionModelService();
      case "artifactSerializationService":
        return artifactSerializationService();
      case "dispose":
        dispose();
        return null;
      default:
        throw Command.methodNotFound(this.getClass(), methodName);
    }
  }

  @Override
  public String toString() {
    return "DefaultToolingRuntimeClient[" + toolingVersion + ", " + workingDirectory + "]";
  }
}
