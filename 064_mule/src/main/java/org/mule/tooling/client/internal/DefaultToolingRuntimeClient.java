/*
 * Builds tooling artifacts for applications and domains. newArtifact reads the artifact type from
 * ArtifactResources and creates a domain or an application through the registry's descriptor
 * factories, inside the getter of the matching cache, under a fresh UUID.
 * newDefaultToolingArtifact then wraps it with lazily built DSL context, component locator,
 * metadata cache and value provider cache, and with a dispose that also evicts the cache entry.
 * Every artifact made or fetched shares this client's context, which carries the agent
 * configuration, Maven client, caches and serializer. invokeMethod lets a caller that only has
 * strings reach the same operations with serialized arguments.
 */
package org.mule.tooling.client.internal;

import static java.lang.String.format;
import static java.util.Objects.requireNonNull;

import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.api.util.Preconditions;
import org.mule.runtime.core.api.config.bootstrap.ArtifactType;
import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.DomainDescriptor;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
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
import org.mule.tooling.client.internal.metadata.DefaultToolingCacheIdGenerator;
import org.mule.tooling.client.internal.metadata.DefaultToolingMetadataCache;
import org.mule.tooling.client.internal.metadata.MetadataCache;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.service.ServiceRegistry;
import org.mule.tooling.client.internal.values.DefaultValueProviderCache;
import org.mule.tooling.client.internal.values.NoOpValueProviderCache;
import org.mule.tooling.client.internal.values.ValueProviderCache;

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
  /**
   * Built on the first extensionModelService call, with the target Mule version read at that
   * moment.
   */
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
    // Checked but not kept in a field; the configuration lives only in the context.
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

    // The one context given to every artifact this client creates or fetches, so those artifacts
    // see exactly these settings.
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
    // The try-it service receives a lazy getter, so the REST client is built, and a missing agent
    // configuration fails, only on first use rather than at construction.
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
    // Always throws, whatever the client's settings.
    throw new ToolingException("Serializing artifact declarations needs the DSL of the extensions, which this client does not have yet");
  }

  @Override
  public ToolingArtifact newToolingArtifact(URL artifactUrlContent, Map<String, String> properties) {
    // With a null parent, an application is made inside the domain it declares, if it declares
    // one.
    return newToolingArtifact(artifactUrlContent, properties, null);
  }

  /**
   * Makes the tooling artifact of the application or domain at the URL (a folder, a packaged jar, or a remote one). An
   * application is made inside the domain of the parent id (which must be the domain it declares), or else inside the
   * domain it declares, resolved with Maven and disposed with it.
   */
  @Override
  public ToolingArtifact newToolingArtifact(URL artifactUrlContent, Map<String, String> properties, String parentId) {
    // The same id keys the cache entry and the returned tooling artifact, so
    // fetchToolingArtifact(id) can find it later.
    String id = UUID.randomUUID().toString();
    return newDefaultToolingArtifact(id, newArtifact(id, artifactUrlContent, properties, parentId));
  }

  /**
   * The application or domain of the content at the URL, made and kept in its cache under a new id.
   */
  Artifact newArtifact(URL artifactUrlContent, Map<String, String> properties, String parentId) {
    // Returns the bare artifact, not wrapped as a tooling artifact, under a fresh id.
    return newArtifact(UUID.randomUUID().toString(), artifactUrlContent, properties, parentId);
  }

  private Artifact newArtifact(String id, URL artifactUrlContent, Map<String, String> properties, String parentId) {
    requireNonNull(artifactUrlContent, "artifactUrlContent cannot be null");
    requireNonNull(properties, "properties cannot be null");
    // A parent id must name a domain in the domain cache; the supplier given for the lookup only
    // throws ToolingArtifactNotFoundException, before any resources exist.
    Domain parentDomain = parentId == null ? null : domainCache.getDomain(parentId, () -> {
      throw new ToolingArtifactNotFoundException(format("ToolingArtifact not found in Domain's cache for id: %s", parentId));
    });
    // The resources know the artifact's type, which decides between domain and application below.
    ArtifactResources artifactResources = new ArtifactResources(id, artifactUrlContent);
    try {
      // A domain with a parent is rejected before anything is created.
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
      // The request's properties go to the descriptor factory as deployment properties.
      DomainDescriptor descriptor = muleArtifactResourcesRegistry.getDomainDescriptorFactory()
          .create(artifactResources.getRootArtifactFile(), Optional.of(toProperties(properties)));
      return new DefaultDomain(id, artifactResources, descriptor, context, properties);
    } catch (Exception e) {
      // Every exception, checked ones included, becomes a ToolingException naming the artifact
      // URL.
      throw new ToolingException(format("Error while creating domain from url %s", artifactResources.getArtifactUrlContent()), e);
    }
  }

  private Application createApplication(String id, ArtifactResources artifactResources, Map<String, String> properties,
                                        Domain parentDomain) {
    try {
      ApplicationDescriptor descriptor = muleArtifactResourcesRegistry.getApplicationDescriptorFactory()
          .create(artifactResources.getRootArtifactFile(), Optional.of(toProperties(properties)));
      // Three cases: a given parent is checked against the declared domain and is not disposed
      // with the application; a declared domain with no parent is resolved, and the application
      // disposes it; otherwise the application has no domain.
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
    // A declared domain without a classifier is looked up with the classifier "mule-domain".
    BundleDependency domainDependency =
        mavenClient.resolveBundleDescriptor(new org.mule.maven.pom.parser.api.model.BundleDescriptor.Builder()
            .setGroupId(domainBundleDescriptor.getGroupId())
            .setArtifactId(domainBundleDescriptor.getArtifactId())
            .setVersion(domainBundleDescriptor.getVersion())
            .setClassifier(domainBundleDescriptor.getClassifier().orElse("mule-domain"))
            .setType(domainBundleDescriptor.getType())
            .build());
    // A fresh id each time, so two applications declaring the same domain get separate domain
    // instances.
    String domainId = UUID.randomUUID().toString();
    ArtifactResources domainResources = new ArtifactResources(domainId, domainDependency.getBundleUri().toURL());
    return domainCache.getDomain(domainId, () -> createDomain(domainId, domainResources, properties));
  }

  /** The application must declare the domain it is made inside. */
  private void checkDomain(BundleDescriptor expectedDomain, Optional<BundleDescriptor> declaredDomain) {
    // Only group, artifact and version are compared, with null counting as equal to null; for
    // example, declared g:a:1 against a parent g:a:2 fails, while a classifier or type difference
    // passes.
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
    return newDefaultToolingArtifact(id, fetchArtifact(id));
  }

  Artifact fetchArtifact(String id) {
    // The domain cache is checked first; an id it does not hold must be in the application cache
    // or ToolingArtifactNotFoundException is thrown.
    Optional<Domain> domain = domainCache.getDomain(id);
    Artifact artifact = domain.isPresent() ? domain.get() : applicationCache.getApplication(id, () -> {
      throw new ToolingArtifactNotFoundException(format("ToolingArtifact not found in Application's cache for id: %s", id));
    });
    // Rebinding the context means a fetched artifact uses this client's agent, Maven client and
    // caches from now on, even if another client made it.
    artifact.setContext(context);
    return artifact;
  }

  /**
   * The tooling artifact of an application or domain, with this client's settings: its services read the artifact's
   * configuration and extension models on first use. An application's parent is the tooling artifact of its domain.
   * Disposing it also takes the artifact out of its cache.
   */
  private ToolingArtifact newDefaultToolingArtifact(String id, Artifact artifact) {
    // Each of these is built at most once per tooling artifact, and the metadata and value caches
    // share the same DSL context and component locator.
    LazyValue<DslResolvingContext> dslResolvingContext = dslResolvingContext(artifact);
    LazyValue<ComponentLocator<ComponentAst>> componentLocator = componentLocator(artifact);
    LazyValue<MetadataCache> metadataCache = metadataCache(artifact, dslResolvingContext, componentLocator);
    LazyValue<ValueProviderCache> valueProvidersCache = valueProvidersCache(artifact, dslResolvingContext, componentLocator);
    Optional<MuleVersion> targetRuntimeVersion = muleArtifactResourcesRegistry.getTargetMuleVersion();
    if (artifact instanceof Domain) {
      return new ToolingArtifactWrapper(new DefaultToolingArtifact(id, (Domain) artifact, serializer, serviceRegistry, metadataCache,
                                                                   dslResolvingContext, componentLocator, valueProvidersCache,
                                                                   targetRuntimeVersion)) {

        @Override
        public void dispose() {
          // The artifact's own dispose runs first, then its id leaves the domain cache.
          super.dispose();
          domainCache.invalidate(id);
        }
      };
    }
    Application application = (Application) artifact;
    // The parent is built by the domain branch above, so disposing that parent also evicts the
    // domain from its cache.
    ToolingArtifact parent = application.getDomain().map(domain -> newDefaultToolingArtifact(domain.getId(), domain)).orElse(null);
    // The parent's metadata cache gets its own DSL context and locator for the domain; with a
    // storage factory its map names start with the domain id, as the domain's own cache names do.
    LazyValue<MetadataCache> parentMetadataCache = application.getDomain()
        .map(domain -> metadataCache(domain, dslResolvingContext(domain), componentLocator(domain))).orElse(null);
    return new ToolingArtifactWrapper(new DefaultToolingArtifact(id, application, parent, serializer, serviceRegistry, metadataCache,
                                                                 parentMetadataCache, dslResolvingContext, componentLocator,
                                                                 valueProvidersCache, targetRuntimeVersion)) {

      @Override
      public void dispose() {
        super.dispose();
        // The application's own dispose runs first, then its id leaves the application cache.
        applicationCache.invalidate(id);
      }
    };
  }

  private static LazyValue<DslResolvingContext> dslResolvingContext(Artifact artifact) {
    // The extension models are copied into a new HashSet when first needed.
    return new LazyValue<>(() -> DslResolvingContext.getDefault(new HashSet<>(artifact.getExtensionModels())));
  }

  /** Finds a component of the artifact's configuration by its location. */
  private static LazyValue<ComponentLocator<ComponentAst>> componentLocator(Artifact artifact) {
    // Matches the location's toString against each component's location string and returns the
    // first match in the recursive stream's order, or empty when none matches.
    return new LazyValue<>(() -> location -> artifact.getApplicationModel().getMuleApplicationModel().recursiveStream()
        .filter(component -> component.getLocation().getLocation().equals(location.toString())).findFirst());
  }

  /** The artifact's metadata, kept in the storage of the caller's factory, or else in memory. */
  private LazyValue<MetadataCache> metadataCache(Artifact artifact, LazyValue<DslResolvingContext> dslResolvingContext,
                                                 LazyValue<ComponentLocator<ComponentAst>> componentLocator) {
    // Three maps named after the artifact id; an artifact "abc" gets "abc-types", "abc-failures"
    // and "abc-keys". Without a storage factory, each map is a new ConcurrentHashMap kept only in
    // memory.
    return new LazyValue<>(() -> new DefaultToolingMetadataCache(cacheMap(metadataCacheStorageFactory, artifact, "types"),
                                                                 cacheMap(metadataCacheStorageFactory, artifact, "failures"),
                                                                 cacheMap(metadataCacheStorageFactory, artifact, "keys"),
                                                                 new DefaultToolingCacheIdGenerator(dslResolvingContext.get(),
                                                                                                    componentLocator.get())));
  }

  /** The values of the artifact's value providers, kept in the storage of the caller's factory; none kept without one. */
  private LazyValue<ValueProviderCache> valueProvidersCache(Artifact artifact, LazyValue<DslResolvingContext> dslResolvingContext,
                                                            LazyValue<ComponentLocator<ComponentAst>> componentLocator) {
    // Without a storage factory for values, a NoOpValueProviderCache is used instead of an
    // in-memory map.
    return new LazyValue<>(() -> valueProvidersCacheStorageFactory.<ValueProviderCache>map(
        factory -> new DefaultValueProviderCache(cacheMap(valueProvidersCacheStorageFactory, artifact, "values"),
                                                 new DefaultToolingCacheIdGenerator(dslResolvingContext.get(), componentLocator.get())))
        .orElseGet(NoOpValueProviderCache::new));
  }

  @SuppressWarnings("unchecked")
  private static <V> Map<String, V> cacheMap(Optional<CacheStorageMapWrapperFactory> storageFactory, Artifact artifact, String kind) {
    // The factory's map is cast through Map<String, ?> to the caller's value type; the cast is
    // unchecked, which the annotation allows.
    return storageFactory.map(factory -> (Map<String, V>) (Map<String, ?>) factory
        .create(artifact.getId() + "-" + kind, null, Collections.emptyMap()))
        .orElseGet(ConcurrentHashMap::new);
  }

  private static Properties toProperties(Map<String, String> properties) {
    // Copies every entry, so later changes to the caller's map do not reach the descriptor.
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
    // Arguments arrive as serialized strings and classes as class names; each case checks those
    // names before deserializing.
    switch (methodName) {
      case "tryItService":
        return tryItService();
      case "extensionModelService":
        return extensionModelService();
      case "artifactSerializationService":
        return artifactSerializationService();
      case "newToolingArtifact":
        // The overload is picked by the number of class names: two means no parent, and any other
        // count is checked as the three-argument form.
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
    // Both arrays must have exactly as many entries as expected, and each class name must equal
    // the expected Class.getName(); "java.util.HashMap" is therefore rejected where
    // "java.util.Map" is expected.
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
    // With no target version the first part is empty, giving for example
    // "DefaultToolingRuntimeClient[, dir]" for the working directory dir.
    return "DefaultToolingRuntimeClient[" + muleArtifactResourcesRegistry.getTargetMuleVersion().map(Object::toString).orElse("")
        + ", " + muleArtifactResourcesRegistry.getWorkingDirectory() + "]";
  }
}
