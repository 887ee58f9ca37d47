package org.mule.tooling.client.internal;

import static java.lang.String.format;
import static java.util.Objects.requireNonNull;

import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;

import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.util.Preconditions;
import org.mule.runtime.core.api.config.bootstrap.ArtifactType;
import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.DomainDescriptor;
import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.declaration.ArtifactSerializationService;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.api.datasense.MetadataCacheFactory;
import org.mule.tooling.client.api.exception.ToolingArtifactNotFoundException;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.extension.ExtensionModelService;
import org.mule.tooling.client.internal.application.Application;
import org.mule.tooling.client.internal.application.Artifact;
import org.mule.tooling.client.internal.application.ArtifactResources;
import org.mule.tooling.client.internal.application.DefaultApplication;
import org.mule.tooling.client.internal.application.DefaultDomain;
import org.mule.tooling.client.internal.application.Domain;
import org.mule.tooling.client.internal.cache.CacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.dsl.DslSyntaxServiceCache;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.service.ServiceRegistry;

/**
 * A client of the tooling services for one runtime version: it makes the tooling artifacts of applications and domains
 * (kept in the caches it is given, so another client can fetch them), and talks to the runtime's agent given by the agent
 * configuration (made on first use). The bootstrap reaches its services through {@link #invokeMethod}.
 */
public class DefaultToolingRuntimeClient implements ToolingRuntimeClient, Command, Disposable {

  private final MavenClient mavenClient;
  private final Serializer serializer;
  private final MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider;
  private final MuleArtifactResourcesRegistry muleArtifactResourcesRegistry;
  private final ApplicationCache applicationCache;
  private final DomainCache domainCache;
  private final Optional<MetadataCacheFactory> metadataCacheFactory;
  private final Optional<CacheStorageMapWrapperFactory> metadataCacheStorageFactory;
  private final Optional<CacheStorageMapWrapperFactory> valueProvidersCacheStorageFactory;
  private final DslSyntaxServiceCache dslSyntaxServiceCache;
  private final ServiceRegistry serviceRegistry;
  private final DefaultToolingArtifactContext context;
  private final DefaultTryItService tryItService;
  private final LazyValue<ToolingExtensionModelAdapter> extensionModelService;

  public DefaultToolingRuntimeClient(MavenClient mavenClient, Serializer serializer,
                                     Optional<AgentConfiguration> agentConfigurationOptional,
                                     MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider,
                                     MuleArtifactResourcesRegistry muleArtifactResourcesRegistry,
                                     ApplicationCache applicationCache, DomainCache domainCache,
                                     Optional<MetadataCacheFactory> metadataCacheFactory,
                                     Optional<CacheStorageMapWrapperFactory> metadataCacheStorageFactory,
                                     Optional<CacheStorageMapWrapperFactory> valueProvidersCacheStorageFactory,
                                     DslSyntaxServiceCache dslSyntaxServiceCache, ServiceRegistry serviceRegistry) {
    this.mavenClient = requireNonNull(mavenClient, "aetherDependencyResolver cannot be null");
    this.serializer = requireNonNull(serializer, "serializer cannot be null");
    requireNonNull(agentConfigurationOptional, "agentConfigurationOptional cannot be null");
    this.muleRuntimeExtensionModelProvider =
        requireNonNull(muleRuntimeExtensionModelProvider, "muleRuntimeExtensionModelProvider cannot be null");
    this.muleArtifactResourcesRegistry = requireNonNull(muleArtifactResourcesRegistry, "muleArtifactResourcesRegistry cannot be null");
    this.applicationCache = requireNonNull(applicationCache, "applicationCache cannot be null");
    this.domainCache = requireNonNull(domainCache, "domainCache cannot be null");
    this.metadataCacheFactory = requireNonNull(metadataCacheFactory, "metadataCacheFactory cannot be null");
    this.metadataCacheStorageFactory = requireNonNull(metadataCacheStorageFactory, "metadataCacheStorageFactory cannot be null");
    this.valueProvidersCacheStorageFactory =
        requireNonNull(valueProvidersCacheStorageFactory, "valueProvidersCacheStorageFactory cannot be null");
    this.dslSyntaxServiceCache = requireNonNull(dslSyntaxServiceCache, "dslSyntaxServiceCache cannot be null");
    this.serviceRegistry = serviceRegistry;

    this.context = new DefaultToolingArtifactContext(muleArtifactResourcesRegistry);
    context.setAgentConfiguration(agentConfigurationOptional);
    context.setMavenClient(mavenClient);
    context.setMuleRuntimeExtensionModelProvider(muleRuntimeExtensionModelProvider);
    context.setApplicationCache(applicationCache);
    context.setDomainCache(domainCache);
    context.setMetadataCacheFactory(metadataCacheFactory);
    context.setMetadataCacheStorageFactory(metadataCacheStorageFactory);
    context.setValueProvidersCacheStorageFactory(valueProvidersCacheStorageFactory);
    context.setSerializer(serializer);
    context.setServiceRegistry(serviceRegistry);
    this.tryItService = new DefaultTryItService(new LazyValue<>(context::getRuntimeToolingService));
    this.extensionModelService = new LazyValue<>(() -> new ToolingExtensionModelAdapter(muleRuntimeExtensionModelProvider, serializer,
                                                                                      muleArtifactResourcesRegistry
                                                                                          .getTargetMuleVersion()));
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
  public ToolingArtifact newToolingArtifact(URL artifactUrlContent, Map<String, String> properties) {
    return newToolingArtifact(artifactUrlContent, properties, null);
  }

  /**
   * Makes the tooling artifact of the application or domain at the URL (a folder, a packaged jar, or a remote one). An
   * application is made inside the domain of the parent id (which must be the domain it declares), or else inside the
   * domain it declares, resolved with Maven and disposed with it.
   */
  @Override
  public ToolingArtifact newToolingArtifact(URL artifactUrlContent, Map<String, String> properties, String parentId) {
    return newDefaultToolingArtifact(newArtifact(artifactUrlContent, properties, parentId));
  }

  /**
   * The application or domain of the content at the URL, made and kept in its cache under a new id.
   */
  Artifact newArtifact(URL artifactUrlContent, Map<String, String> properties, String parentId) {
    requireNonNull(artifactUrlContent, "artifactUrlContent cannot be null");
    requireNonNull(properties, "properties cannot be null");
    Domain parentDomain = parentId == null ? null : domainCache.getDomain(parentId, () -> {
      throw new ToolingArtifactNotFoundException(format("ToolingArtifact not found in Domain's cache for id: %s", parentId));
    });
    String id = UUID.randomUUID().toString();
    ArtifactResources artifactResources = new ArtifactResources(id, artifactUrlContent);
    try {
      if (artifactResources.getArtifactType() == ArtifactType.DOMAIN) {
        if (parentDomain != null) {
          throw new ToolingException(format("The artifact at %s is a domain, it can't have a parent artifact", artifactUrlContent));
        }
        return domainCache.getDomain(id, () -> createDomain(id, artifactResources, properties));
      }
      return applicationCache.getApplication(id, () -> createApplication(id, artifactResources, properties, parentDomain));
    } catch (RuntimeException e) {
      artifactResources.dispose();
      throw e;
    }
  }

  private Domain createDomain(String id, ArtifactResources artifactResources, Map<String, String> properties) {
    try {
      DomainDescriptor descriptor = muleArtifactResourcesRegistry.getDomainDescriptorFactory()
          .create(artifactResources.getRootArtifactFile(), Optional.of(toProperties(properties)));
      return new DefaultDomain(id, artifactResources, descriptor, context, properties);
    } catch (Exception e) {
      throw new ToolingException(format("Error while creating domain from url %s", artifactResources.getArtifactUrlContent()), e);
    }
  }

  private Application createApplication(String id, ArtifactResources artifactResources, Map<String, String> properties,
                                        Domain parentDomain) {
    try {
      ApplicationDescriptor descriptor = muleArtifactResourcesRegistry.getApplicationDescriptorFactory()
          .create(artifactResources.getRootArtifactFile(), Optional.of(toProperties(properties)));
      Domain domain = parentDomain;
      boolean shouldDisposeDomain = false;
      if (domain != null) {
        checkDomain(domain.getDescriptor().getBundleDescriptor(), descriptor.getDomainDescriptor());
      } else if (descriptor.getDomainDescriptor().isPresent()) {
        domain = newDeclaredDomain(descriptor.getDomainDescriptor().get(), properties);
        shouldDisposeDomain = true;
      }
      return new DefaultApplication(id, artifactResources, descriptor, domain, context, properties, shouldDisposeDomain);
    } catch (Exception e) {
      throw new ToolingException(format("Error while creating application from url %s", artifactResources.getArtifactUrlContent()),
                                 e);
    }
  }

  /** The domain an application declares, resolved with Maven, for that application alone. */
  private Domain newDeclaredDomain(BundleDescriptor domainBundleDescriptor, Map<String, String> properties) throws Exception {
    BundleDependency domainDependency =
        mavenClient.resolveBundleDescriptor(new org.mule.maven.pom.parser.api.model.BundleDescriptor.Builder()
            .setGroupId(domainBundleDescriptor.getGroupId())
            .setArtifactId(domainBundleDescriptor.getArtifactId())
            .setVersion(domainBundleDescriptor.getVersion())
            .setClassifier(domainBundleDescriptor.getClassifier().orElse("mule-domain"))
            .setType(domainBundleDescriptor.getType())
            .build());
    String domainId = UUID.randomUUID().toString();
    ArtifactResources domainResources = new ArtifactResources(domainId, domainDependency.getBundleUri().toURL());
    return domainCache.getDomain(domainId, () -> createDomain(domainId, domainResources, properties));
  }

  /** The application must declare the domain it is made inside. */
  private void checkDomain(BundleDescriptor expectedDomain, Optional<BundleDescriptor> declaredDomain) {
    BundleDescriptor declared = declaredDomain.orElseThrow(() -> new ToolingException(format(
        "Error while creating application: it declares no domain, but its parent is the domain %s:%s:%s",
        expectedDomain.getGroupId(), expectedDomain.getArtifactId(), expectedDomain.getVersion())));
    if (!Objects.equals(expectedDomain.getGroupId(), declared.getGroupId())
        || !Objects.equals(expectedDomain.getArtifactId(), declared.getArtifactId())
        || !Objects.equals(expectedDomain.getVersion(), declared.getVersion())) {
      throw new ToolingException(format("Error while creating application: it declares the domain %s:%s:%s, but its parent is the domain %s:%s:%s",
                                        declared.getGroupId(), declared.getArtifactId(), declared.getVersion(),
                                        expectedDomain.getGroupId(), expectedDomain.getArtifactId(),
                                        expectedDomain.getVersion()));
    }
  }

  /**
   * The tooling artifact this client (or another one sharing its caches) made with that id; it now works with this
   * client's settings.
   */
  @Override
  public ToolingArtifact fetchToolingArtifact(String id) {
    return newDefaultToolingArtifact(fetchArtifact(id));
  }

  Artifact fetchArtifact(String id) {
    Optional<Domain> domain = domainCache.getDomain(id);
    Artifact artifact = domain.isPresent() ? domain.get() : applicationCache.getApplication(id, () -> {
      throw new ToolingArtifactNotFoundException(format("ToolingArtifact not found in Application's cache for id: %s", id));
    });
    artifact.setContext(context);
    return artifact;
  }

  // ASSEMBLY: the lead builds the DefaultToolingArtifact of the artifact here, from the settings the context holds
  // (serializer, service registry, metadata/value-provider cache factories, DSL syntax cache, target version): for a
  // Domain the domain constructor; for an Application the application constructor, its parent being the tooling artifact
  // of application.getDomain() (made by this same method). Disposing the tooling artifact should also invalidate the
  // artifact's id in its cache (applicationCache/domainCache.invalidate), e.g. through a ToolingArtifactWrapper.
  private ToolingArtifact newDefaultToolingArtifact(Artifact artifact) {
    throw new ToolingException(format("The tooling artifact of '%s' can't be made: DefaultToolingArtifact is not assembled yet",
                                      artifact.getId()));
  }

  private static Properties toProperties(Map<String, String> properties) {
    Properties deploymentProperties = new Properties();
    deploymentProperties.putAll(properties);
    return deploymentProperties;
  }

  @Override
  public void dispose() {
    // the caches of the artifacts belong to the builder, which disposes them; the agent's REST client offers nothing to release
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
      case "newToolingArtifact":
        if (classes.length == 2) {
          checkArguments(methodName, classes, arguments, URL.class, Map.class);
          return newToolingArtifact(serializer.deserialize(arguments[0]), serializer.<Map<String, String>>deserialize(arguments[1]));
        }
        checkArguments(methodName, classes, arguments, URL.class, Map.class, String.class);
        return newToolingArtifact(serializer.deserialize(arguments[0]), serializer.<Map<String, String>>deserialize(arguments[1]),
                                  serializer.<String>deserialize(arguments[2]));
      case "fetchToolingArtifact":
        checkArguments(methodName, classes, arguments, String.class);
        return fetchToolingArtifact(serializer.<String>deserialize(arguments[0]));
      case "dispose":
        dispose();
        return null;
      default:
        throw Command.methodNotFound(this.getClass(), methodName);
    }
  }

  private void checkArguments(String methodName, String[] classes, String[] arguments, Class<?>... expected) {
    Preconditions.checkState(arguments.length == expected.length && classes.length == expected.length,
                             format("Wrong number of arguments when invoking method %s on %s", methodName, getClass().getName()));
    for (int i = 0; i < expected.length; i++) {
      if (!classes[i].equals(expected[i].getName())) {
        throw Command.notMatchingMethod(this.getClass(), methodName, classes);
      }
    }
  }

  @Override
  public String toString() {
    return "DefaultToolingRuntimeClient[" + muleArtifactResourcesRegistry.getTargetMuleVersion().map(Object::toString).orElse("")
        + ", " + muleArtifactResourcesRegistry.getWorkingDirectory() + "]";
  }
}
