/*
 * Gathers a client's settings one call at a time and assembles a client from them on build(). The
 * bootstrap reaches the builder through invokeMethod, which deserializes each argument with the
 * shared serializer, or passes cache proxies to the setters directly. build() turns every unset
 * setting into an empty Optional. Every client built here shares the builder's application, domain
 * and DSL syntax caches, and each is kept so that dispose() can release the clients before those
 * caches. The target runtime version arrives through the action that withTargetRuntimeVersion
 * returns, so it reaches only clients built after perform runs.
 */
package org.mule.tooling.client.internal;

import static java.util.Arrays.asList;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;

import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.MavenClientProvider;
import org.mule.maven.client.api.VersionRangeResult;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.service.Service;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.util.Preconditions;
import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.api.datasense.MetadataCacheFactory;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.runtime.module.artifact.api.classloader.MuleArtifactClassLoader;
import org.mule.tooling.client.internal.cache.CacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.dsl.DslSyntaxServiceCache;
import org.mule.tooling.client.internal.metadata.MetadataCacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.utils.JarUtils;
import org.mule.tooling.client.internal.utils.SchemaGetterUtils;
import org.mule.tooling.client.internal.service.ServiceRegistry;

/**
 * Collects what a client needs (the remote agent, the Maven configuration, the target runtime version and the caches the
 * caller keeps) and builds it. The bootstrap calls it through {@link #invokeMethod} with values in serialized form, asks
 * {@link #isFeatureEnabled} before using an optional setting, and passes the cache proxies to the setters directly. Each
 * method has a single form, as the bootstrap finds them by name.
 */
public class DefaultToolingRuntimeClientBuilder implements Command, Disposable {

  /**
   * isFeatureEnabled answers true only for these names; any other name counts as not offered.
   */
  private static final Set<String> FEATURES = new HashSet<>(asList("withTargetRuntimeVersion", "withMetadataCacheStorageFactory",
                                                                   "withCacheStorageFactoryForMetadata",
                                                                   "withCacheStorageFactoryForValueProviders"));

  private final String toolingVersion;
  private final File workingDirectory;
  private final Serializer serializer;
  private final Optional<ExtensionModelServiceCache> extensionModelServiceCache;
  /**
   * Clients built so far, held so dispose() can reach them; read and written only inside the
   * synchronized build() and dispose().
   */
  private final List<DefaultToolingRuntimeClient> clients = new ArrayList<>();
  /**
   * One cache of each kind per builder, handed to every client it builds, so those clients see the
   * same cached applications, domains and DSL syntax.
   */
  private final ApplicationCache applicationCache = new ApplicationCache();
  private final DomainCache domainCache = new DomainCache();
  private final DslSyntaxServiceCache dslSyntaxServiceCache = new DslSyntaxServiceCache();

  /**
   * Settings that build() reads at the time it runs; a setting left null reaches the client as
   * Optional.empty().
   */
  private AgentConfiguration agentConfiguration;
  private MavenConfiguration mavenConfiguration;
  private String targetRuntimeVersion;
  private MetadataCacheFactory metadataCacheFactory;
  private MetadataCacheStorageMapWrapperFactory metadataCacheStorageMapWrapperFactory;
  private CacheStorageMapWrapperFactory metadataCacheStorageFactory;
  private CacheStorageMapWrapperFactory valueProviderCacheStorageFactory;

  /**
   * @param extensionModelServiceCache the extension models loaded by the clients of the factory, shared by them (none
   *                                   when the cache is off)
   */
  public DefaultToolingRuntimeClientBuilder(String toolingVersion, File workingDirectory, Serializer serializer,
                                            Optional<ExtensionModelServiceCache> extensionModelServiceCache) {
    this.toolingVersion = toolingVersion;
    this.workingDirectory = workingDirectory;
    this.serializer = serializer;
    this.extensionModelServiceCache = extensionModelServiceCache;
  }

  /**
   * Returns this so the setters chain; invokeMethod hands the same builder back to the bootstrap.
   */
  public DefaultToolingRuntimeClientBuilder withRemoteAgentConfiguration(AgentConfiguration agentConfiguration) {
    this.agentConfiguration = agentConfiguration;
    return this;
  }

  public DefaultToolingRuntimeClientBuilder withMavenConfiguration(MavenConfiguration mavenConfiguration) {
    this.mavenConfiguration = mavenConfiguration;
    return this;
  }

  /**
   * The version of the runtime the client works for, given later through the action.
   */
  public Feature<Action<String>> withTargetRuntimeVersion() {
    // Each call makes a new action, but all of them write the same builder field, so the last
    // perform wins.
    return Feature.enabled(new TargetRuntimeVersionAction());
  }

  public DefaultToolingRuntimeClientBuilder withMetadataCacheFactory(MetadataCacheFactory metadataCacheFactory) {
    this.metadataCacheFactory = metadataCacheFactory;
    return this;
  }

  public DefaultToolingRuntimeClientBuilder withMetadataCacheStorageMapWrapperFactory(MetadataCacheStorageMapWrapperFactory factory) {
    this.metadataCacheStorageMapWrapperFactory = factory;
    return this;
  }

  public DefaultToolingRuntimeClientBuilder withCacheStorageMapWrapperFactoryForMetadata(CacheStorageMapWrapperFactory factory) {
    this.metadataCacheStorageFactory = factory;
    return this;
  }

  public DefaultToolingRuntimeClientBuilder withCacheStorageMapWrapperFactoryForValueProviders(CacheStorageMapWrapperFactory factory) {
    this.valueProviderCacheStorageFactory = factory;
    return this;
  }

  /**
   * Whether this builder offers the optional setting of that name (the bootstrap asks before using it).
   */
  public boolean isFeatureEnabled(String methodName, String[] classes) {
    // For example, ("withTargetRuntimeVersion", {}) gives true, the same name with
    // {"java.lang.String"} gives false, and ("build", {}) gives false because build is not in the
    // set.
    return FEATURES.contains(methodName) && classes.length == 0;
  }

  public synchronized DefaultToolingRuntimeClient build() {
    // No Maven client is made yet; a null configuration becomes an empty Optional and fails only
    // when Maven is first used.
    MavenClient mavenClient = new LazyMavenClient(Optional.ofNullable(mavenConfiguration));
    // The version string becomes a MuleVersion only here, at build time. Each build gets its own
    // empty "container" class loader whose parent is this class's loader.
    MuleArtifactResourcesRegistry muleArtifactResourcesRegistry =
        new MuleArtifactResourcesRegistry(Optional.ofNullable(targetRuntimeVersion).map(MuleVersion::new), mavenClient,
                                          new MuleArtifactClassLoader("container", null, new URL[0], getClass().getClassLoader()),
                                          workingDirectory);
    // The shared caches go to the client as they are, and the optional cache factories as
    // Optionals.
    DefaultToolingRuntimeClient client =
        new DefaultToolingRuntimeClient(mavenClient, serializer,
                                        Optional.ofNullable(agentConfiguration),
                                        newMuleRuntimeExtensionModelProvider(muleArtifactResourcesRegistry),
                                        muleArtifactResourcesRegistry, applicationCache, domainCache,
                                        Optional.ofNullable(metadataCacheFactory),
                                        Optional.ofNullable(metadataCacheStorageFactory),
                                        Optional.ofNullable(valueProviderCacheStorageFactory), dslSyntaxServiceCache,
                                        newServiceRegistry());
    // Registered before returning, so a later dispose() disposes this client as well.
    clients.add(client);
    return client;
  }

  /**
   * Plug-ins are resolved with the registry's Maven client and their extension models loaded by the runtime's extension
   * loading, through the factory's cache unless it is off; with a target runtime version, what came later than it is left
   * out.
   */
  private MuleRuntimeExtensionModelProvider newMuleRuntimeExtensionModelProvider(MuleArtifactResourcesRegistry registry) {
    // A new loading service and a new schema service are made for each client; only the extension
    // model cache, when present, is shared.
    InternalExtensionModelService loading = new DefaultExtensionModelService(registry);
    InternalSchemaService schemaService = new DefaultSchemaService(new SchemaGetterUtils(new JarUtils()));
    // With the cache present, loading goes through CachedExtensionModelService; otherwise the
    // default provider loads directly. Both resolve plug-ins with the registry's Maven client.
    MuleRuntimeExtensionModelProvider provider = extensionModelServiceCache
        .<MuleRuntimeExtensionModelProvider>map(cache -> new CachedExtensionModelService(registry.getMavenClient(), cache, loading,
                                                                                         schemaService))
        .orElseGet(() -> new DefaultMuleRuntimeExtensionModelProvider(registry.getMavenClient(), loading, schemaService));
    // The mediator wraps whichever provider was chosen, so cached results are filtered by the
    // target version too.
    return registry.getTargetMuleVersion()
        .<MuleRuntimeExtensionModelProvider>map(version -> new ExtensionModelTargetVersionMediator(version, provider))
        .orElse(provider);
  }

  /** The runtime's services found on the client's class path (the expression language's, the API kit's metadata). */
  private ServiceRegistry newServiceRegistry() {
    // ServiceLoader finds Service implementations through this class's class loader.
    return new ServiceRegistry(ServiceLoader.load(Service.class, getClass().getClassLoader()));
  }

  @Override
  public synchronized void dispose() {
    // Clients go first, then the caches they used. Clearing the list means a later dispose() does
    // not dispose these clients again.
    clients.forEach(DefaultToolingRuntimeClient::dispose);
    clients.clear();
    applicationCache.dispose();
    domainCache.dispose();
    dslSyntaxServiceCache.dispose();
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    // Each case checks the argument count and the declared class names before deserializing
    // anything. The cache setters are not reachable from here; the bootstrap calls them directly.
    switch (methodName) {
      case "withRemoteAgentConfiguration":
        checkArguments(methodName, classes, arguments, AgentConfiguration.class);
        // deserialize takes its result type from the parameter of the method it is passed to, here
        // AgentConfiguration.
        return withRemoteAgentConfiguration(serializer.deserialize(arguments[0]));
      case "withMavenConfiguration":
        checkArguments(methodName, classes, arguments, MavenConfiguration.class);
        return withMavenConfiguration(serializer.deserialize(arguments[0]));
      case "withTargetRuntimeVersion":
        // No arguments are expected, so any argument fails the state check, and the classes are
        // not compared at all.
        checkArguments(methodName, classes, arguments);
        return withTargetRuntimeVersion();
      case "build":
        checkArguments(methodName, classes, arguments);
        return build();
      default:
        // Any name not handled above, including the setters' names, fails here.
        throw Command.methodNotFound(this.getClass(), methodName);
    }
  }

  /**
   * The argument count must equal the number of expected types, and each declared class name must
   * equal the expected type's name. For example, withMavenConfiguration with classes
   * {"org.mule.maven.client.api.model.MavenConfiguration"} and one argument passes, while another
   * class name fails with notMatchingMethod.
   */
  private void checkArguments(String methodName, String[] classes, String[] arguments, Class<?>... expected) {
    Preconditions.checkState(arguments.length == expected.length,
                             String.format("Wrong number of arguments when invoking method %s on %s", methodName,
                                           this.getClass().getName()));
    for (int i = 0; i < expected.length; i++) {
      if (!classes[i].equals(expected[i].getName())) {
        throw Command.notMatchingMethod(this.getClass(), methodName, classes);
      }
    }
  }

  /**
   * Sets the target runtime version of the clients built afterwards; the bootstrap calls it through
   * {@link #invokeMethod} with the version in serialized form.
   */
  public class TargetRuntimeVersionAction implements Action<String>, Command {

    @Override
    public void perform(String version) {
      // Writes the enclosing builder's field, so only later build() calls see the new version.
      targetRuntimeVersion = version;
    }

    @Override
    public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
      // "perform" is the only method this action accepts.
      if (!methodName.equals("perform")) {
        throw Command.methodNotFound(this.getClass(), methodName);
      }
      // Expects exactly one argument, declared as java.lang.String, which is then deserialized to
      // the version string.
      checkArguments(methodName, classes, arguments, String.class);
      perform(serializer.deserialize(arguments[0]));
      return null;
    }
  }

  /**
   * The Maven client of the Maven configuration, made on first use (an application that declares a domain needs it).
   */
  private static class LazyMavenClient implements MavenClient {

    /**
     * Holds the real client, which LazyValue computes on the first get().
     */
    private final LazyValue<MavenClient> delegate;

    LazyMavenClient(Optional<MavenConfiguration> mavenConfiguration) {
      // The provider is discovered through this class's class loader. The missing-configuration
      // error is thrown inside the supplier, so it surfaces at the first Maven call rather than at
      // build().
      this.delegate = new LazyValue<>(() -> MavenClientProvider.discoverProvider(LazyMavenClient.class.getClassLoader())
          .createMavenClient(mavenConfiguration
              .orElseThrow(() -> new ToolingException("No Maven configuration was given to the tooling runtime client"))));
    }

    @Override
    public MavenConfiguration getMavenConfiguration() {
      // Every delegating method forces the real client to be made.
      return delegate.get().getMavenConfiguration();
    }

    @Override
    public BundleDependency resolveBundleDescriptor(BundleDescriptor bundleDescriptor) {
      return delegate.get().resolveBundleDescriptor(bundleDescriptor);
    }

    @Override
    public List<BundleDependency> resolveBundleDescriptorDependencies(boolean includeTestDependencies,
                                                                      BundleDescriptor bundleDescriptor) {
      return delegate.get().resolveBundleDescriptorDependencies(includeTestDependencies, bundleDescriptor);
    }

    @Override
    public VersionRangeResult resolveVersionRange(BundleDescriptor bundleDescriptor) {
      return delegate.get().resolveVersionRange(bundleDescriptor);
    }
  }
}
