/*
 * Tests for DefaultToolingArtifactContext: a holder built from a MuleArtifactResourcesRegistry
 * that stores set-once collaborators such as caches, the Maven client and serializers, and reads
 * class loader and descriptor factories from the registry. A fresh context is built before each
 * test from a registry mock whose factory getters are stubbed to return the mocks declared below.
 * Most tests call a setter and then check that the getter returns the identical instance. The rest
 * check null results for unset fields, delegation to the registry, and the exception raised when
 * the agent configuration is empty.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.deployment.meta.MuleApplicationModel;
import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.module.artifact.api.descriptor.AbstractArtifactDescriptorFactory;
import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;
import org.mule.runtime.module.deployment.impl.internal.domain.DomainDescriptorFactory;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.api.datasense.MetadataCacheFactory;
import org.mule.tooling.client.api.exception.MissingToolingConfigurationException;
import org.mule.tooling.client.internal.application.ApplicationClassLoaderFactory;
import org.mule.tooling.client.internal.application.DomainClassLoaderFactory;
import org.mule.tooling.client.internal.cache.CacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.service.ServiceRegistry;

/**
 * The Silent runner is needed because setUp stubs five registry getters while each test uses at
 * most one; strict stubbing would fail those tests for unnecessary stubbings.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultToolingArtifactContextTest {

  /**
   * Only this mock reaches the constructor; each other mock is either returned by its stubs or
   * handed to a setter inside a test.
   */
  @Mock
  private MuleArtifactResourcesRegistry muleArtifactResourcesRegistry;

  @Mock
  private ApplicationCache applicationCache;

  @Mock
  private DomainCache domainCache;

  @Mock
  private MavenClient mavenClient;

  @Mock
  private MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider;

  @Mock
  private MetadataCacheFactory metadataCacheFactory;

  @Mock
  private CacheStorageMapWrapperFactory cacheStorageMapWrapperFactory;

  @Mock
  private Serializer serializer;

  @Mock
  private ServiceRegistry serviceRegistry;

  @Mock
  private PluginDependenciesResolver pluginDependenciesResolver;

  @Mock
  private DomainClassLoaderFactory domainClassLoaderFactory;

  @Mock
  private ApplicationClassLoaderFactory applicationClassLoaderFactory;

  @Mock
  private DomainDescriptorFactory domainDescriptorFactory;

  @Mock
  private AbstractArtifactDescriptorFactory<MuleApplicationModel, ApplicationDescriptor> applicationDescriptorFactory;

  @Mock
  private AgentConfiguration agentConfiguration;

  @Mock
  private RuntimeToolingService runtimeToolingService;

  /**
   * Rebuilt in setUp before every test, so values set in one test never show up in another and the
   * "when not set" tests see a new instance.
   */
  private DefaultToolingArtifactContext context;

  @Before
  public void setUp() {
    // Mock the registry to return the mocked dependencies
    when(muleArtifactResourcesRegistry.getPluginDependenciesResolver()).thenReturn(pluginDependenciesResolver);
    // Each stubbed registry getter returns the matching mock, so the delegation tests can compare
    // identity with assertSame.
    when(muleArtifactResourcesRegistry.getDomainClassLoaderFactory()).thenReturn(domainClassLoaderFactory);
    when(muleArtifactResourcesRegistry.getApplicationClassLoaderFactory()).thenReturn(applicationClassLoaderFactory);
    when(muleArtifactResourcesRegistry.getDomainDescriptorFactory()).thenReturn(domainDescriptorFactory);
    when(muleArtifactResourcesRegistry.getApplicationDescriptorFactory()).thenReturn(applicationDescriptorFactory);
    // Pins the target version to absent for every test that might read it through the registry.
    when(muleArtifactResourcesRegistry.getTargetMuleVersion()).thenReturn(Optional.empty());

    // Built only after all stubs are in place, so anything the constructor reads from the registry
    // already sees the stubbed values.
    context = new DefaultToolingArtifactContext(muleArtifactResourcesRegistry);
  }

  @Test
  public void testConstructor() {
    // Uses the stubbed registry from setUp; the assertion only checks that construction completes
    // without throwing.
    DefaultToolingArtifactContext newContext = new DefaultToolingArtifactContext(muleArtifactResourcesRegistry);
    assertNotNull("Context should be created successfully", newContext);
  }

  @Test
  public void testConstructorWithNullRegistry() {
    // Shows that construction alone does not fail with a null registry; no getter is called
    // afterwards, so delegation with a null registry is not exercised.
    DefaultToolingArtifactContext newContext = new DefaultToolingArtifactContext(null);
    assertNotNull("Context should be created even with null registry", newContext);
  }

  @Test
  public void testSetAndGetAgentConfiguration() {
    Optional<AgentConfiguration> agentConfigOptional = Optional.of(agentConfiguration);
    context.setAgentConfiguration(agentConfigOptional);

    Optional<AgentConfiguration> result = context.getAgentConfiguration();
    // assertSame on the Optional itself, not only its content, shows the getter returns the stored
    // Optional instance instead of re-wrapping the value.
    assertSame("Should return the same agent configuration", agentConfigOptional, result);
    assertTrue("Agent configuration should be present", result.isPresent());
    assertSame("Should contain the same agent configuration object", agentConfiguration, result.get());
  }

  @Test
  public void testSetAndGetAgentConfigurationEmpty() {
    Optional<AgentConfiguration> emptyConfig = Optional.empty();
    context.setAgentConfiguration(emptyConfig);

    Optional<AgentConfiguration> result = context.getAgentConfiguration();
    assertSame("Should return the same empty optional", emptyConfig, result);
    // An explicitly set empty Optional is kept as is, which differs from the unset case checked in
    // the next test.
    assertTrue("Agent configuration should be empty", result.isEmpty());
  }

  @Test
  public void testGetAgentConfigurationWhenNotSet() {
    // Don't set agent configuration
    Optional<AgentConfiguration> result = context.getAgentConfiguration();
    // With no setter call the Optional-typed field is still null, not Optional.empty(), so code
    // reading it must handle null before calling Optional methods.
    assertNull("Should return null when not set", result);
  }

  @Test(expected = MissingToolingConfigurationException.class)
  public void testGetRuntimeToolingServiceWithoutAgentConfiguration() {
    // Set to empty Optional
    context.setAgentConfiguration(Optional.empty());
    // An empty agent configuration is enough to make getRuntimeToolingService throw
    // MissingToolingConfigurationException; the test passes only if that exception escapes this
    // call.
    context.getRuntimeToolingService();
  }

  @Test
  public void testGetPluginDependenciesResolver() {
    PluginDependenciesResolver result = context.getPluginDependenciesResolver();
    assertSame("Should return resolver from registry", pluginDependenciesResolver, result);
    // Mockito's verify defaults to exactly one call, counted since the mock was created. It would
    // fail if the constructor in setUp had also called this registry getter, so the resolver is
    // read from the registry when requested.
    verify(muleArtifactResourcesRegistry).getPluginDependenciesResolver();
  }

  @Test
  public void testSetAndGetApplicationCache() {
    context.setApplicationCache(applicationCache);
    ApplicationCache result = context.getApplicationCache();
    // Plain setter and getter pair: the same reference comes back, with no copying or wrapping.
    assertSame("Should return the same application cache", applicationCache, result);
  }

  @Test
  public void testGetApplicationCacheWhenNotSet() {
    ApplicationCache result = context.getApplicationCache();
    // The application cache has no default, so it stays null until a setter supplies one.
    assertNull("Should return null when not set", result);
  }

  @Test
  public void testSetAndGetDomainCache() {
    context.setDomainCache(domainCache);
    DomainCache result = context.getDomainCache();
    assertSame("Should return the same domain cache", domainCache, result);
  }

  @Test
  public void testGetDomainCacheWhenNotSet() {
    DomainCache result = context.getDomainCache();
    // Like the application cache, the domain cache starts as null.
    assertNull("Should return null when not set", result);
  }

  @Test
  public void testSetAndGetMavenClient() {
    context.setMavenClient(mavenClient);
    MavenClient result = context.getMavenClient();
    assertSame("Should return the same maven client", mavenClient, result);
  }

  @Test
  public void testGetMavenClientWhenNotSet() {
    MavenClient result = context.getMavenClient();
    // The Maven client is not derived from the registry; it stays null until set.
    assertNull("Should return null when not set", result);
  }

  @Test
  public void testSetAndGetMuleRuntimeExtensionModelProvider() {
    context.setMuleRuntimeExtensionModelProvider(muleRuntimeExtensionModelProvider);
    MuleRuntimeExtensionModelProvider result = context.getMuleRuntimeExtensionModelProvider();
    assertSame("Should return the same provider", muleRuntimeExtensionModelProvider, result);
  }

  @Test
  public void testGetMuleRuntimeExtensionModelProviderWhenNotSet() {
    MuleRuntimeExtensionModelProvider result = context.getMuleRuntimeExtensionModelProvider();
    // The extension model provider is likewise only available after an explicit set.
    assertNull("Should return null when not set", result);
  }

  @Test
  public void testGetDomainClassLoaderFactory() {
    DomainClassLoaderFactory result = context.getDomainClassLoaderFactory();
    assertSame("Should return factory from registry", domainClassLoaderFactory, result);
    // Same one-call rule as the resolver test: the domain class loader factory is fetched from the
    // registry on request, not during construction.
    verify(muleArtifactResourcesRegistry).getDomainClassLoaderFactory();
  }

  @Test
  public void testGetApplicationClassLoaderFactory() {
    ApplicationClassLoaderFactory result = context.getApplicationClassLoaderFactory();
    assertSame("Should return factory from registry", applicationClassLoaderFactory, result);
    // The application class loader factory is delegated in the same way, verified with exactly one
    // registry call.
    verify(muleArtifactResourcesRegistry).getApplicationClassLoaderFactory();
  }

  @Test
  public void testGetDomainDescriptorFactory() {
    DomainDescriptorFactory result = context.getDomainDescriptorFactory();
    assertSame("Should return factory from registry", domainDescriptorFactory, result);
    // The domain descriptor factory comes from the registry on each request.
    verify(muleArtifactResourcesRegistry).getDomainDescriptorFactory();
  }

  @Test
  public void testGetApplicationDescriptorFactory() {
    // The generic type matches the registry stub, so no cast is needed for the identity check.
    AbstractArtifactDescriptorFactory<MuleApplicationModel, ApplicationDescriptor> result =
        context.getApplicationDescriptorFactory();
    assertSame("Should return factory from registry", applicationDescriptorFactory, result);
    verify(muleArtifactResourcesRegistry).getApplicationDescriptorFactory();
  }

  @Test
  public void testSetAndGetMetadataCacheStorageFactory() {
    Optional<CacheStorageMapWrapperFactory> factoryOptional = Optional.of(cacheStorageMapWrapperFactory);
    context.setMetadataCacheStorageFactory(factoryOptional);

    Optional<CacheStorageMapWrapperFactory> result = context.getMetadataCacheStorageMapWrapperFactory();
    // The setter is named for the storage factory while the getter adds MapWrapper to its name;
    // both reach the same field, shown by the identical Optional coming back.
    assertSame("Should return the same factory optional", factoryOptional, result);
    assertTrue("Factory should be present", result.isPresent());
    assertSame("Should contain the same factory", cacheStorageMapWrapperFactory, result.get());
  }

  @Test
  public void testSetAndGetMetadataCacheStorageFactoryEmpty() {
    Optional<CacheStorageMapWrapperFactory> emptyFactory = Optional.empty();
    context.setMetadataCacheStorageFactory(emptyFactory);

    Optional<CacheStorageMapWrapperFactory> result = context.getMetadataCacheStorageMapWrapperFactory();
    assertSame("Should return the same empty optional", emptyFactory, result);
    // An empty Optional stays empty and is returned as the same instance.
    assertTrue("Factory should be empty", result.isEmpty());
  }

  @Test
  public void testSetAndGetValueProvidersCacheStorageFactory() {
    Optional<CacheStorageMapWrapperFactory> factoryOptional = Optional.of(cacheStorageMapWrapperFactory);
    context.setValueProvidersCacheStorageFactory(factoryOptional);

    Optional<CacheStorageMapWrapperFactory> result = context.getValueProvidersCacheStorageMapWrapperFactory();
    // Value providers have their own storage factory field. It is set here independently of the
    // metadata one, even though both tests pass the same mock.
    assertSame("Should return the same factory optional", factoryOptional, result);
    assertTrue("Factory should be present", result.isPresent());
    assertSame("Should contain the same factory", cacheStorageMapWrapperFactory, result.get());
  }

  @Test
  public void testSetAndGetValueProvidersCacheStorageFactoryEmpty() {
    Optional<CacheStorageMapWrapperFactory> emptyFactory = Optional.empty();
    context.setValueProvidersCacheStorageFactory(emptyFactory);

    Optional<CacheStorageMapWrapperFactory> result = context.getValueProvidersCacheStorageMapWrapperFactory();
    assertSame("Should return the same empty optional", emptyFactory, result);
    // The same empty Optional comes back unchanged for the value providers factory.
    assertTrue("Factory should be empty", result.isEmpty());
  }

  @Test
  public void testSetAndGetSerializer() {
    context.setSerializer(serializer);
    Serializer result = context.getSerializer();
    assertSame("Should return the same serializer", serializer, result);
  }

  @Test
  public void testGetSerializerWhenNotSet() {
    Serializer result = context.getSerializer();
    // The serializer starts as null until it is set.
    assertNull("Should return null when not set", result);
  }

  @Test
  public void testSetAndGetServiceRegistry() {
    context.setServiceRegistry(serviceRegistry);
    ServiceRegistry result = context.getServiceRegistry();
    assertSame("Should return the same service registry", serviceRegistry, result);
  }

  @Test
  public void testGetServiceRegistryWhenNotSet() {
    ServiceRegistry result = context.getServiceRegistry();
    // The service registry starts as null until it is set.
    assertNull("Should return null when not set", result);
  }

  @Test
  public void testSetAndGetMetadataCacheFactory() {
    Optional<MetadataCacheFactory> factoryOptional = Optional.of(metadataCacheFactory);
    context.setMetadataCacheFactory(factoryOptional);

    Optional<MetadataCacheFactory> result = context.getMetadataCacheFactory();
    assertSame("Should return the same factory optional", factoryOptional, result);
    assertTrue("Factory should be present", result.isPresent());
    // The metadata cache factory is stored and returned as the same Optional, unwrapped only by
    // the test.
    assertSame("Should contain the same factory", metadataCacheFactory, result.get());
  }

  @Test
  public void testSetAndGetMetadataCacheFactoryEmpty() {
    Optional<MetadataCacheFactory> emptyFactory = Optional.empty();
    context.setMetadataCacheFactory(emptyFactory);

    Optional<MetadataCacheFactory> result = context.getMetadataCacheFactory();
    assertSame("Should return the same empty optional", emptyFactory, result);
    assertTrue("Factory should be empty", result.isEmpty());
  }

  @Test
  public void testGetMetadataCacheFactoryWhenNotSet() {
    Optional<MetadataCacheFactory> result = context.getMetadataCacheFactory();
    // Like the agent configuration, this Optional-typed field reads as null when never set, not as
    // an empty Optional.
    assertNull("Should return null when not set", result);
  }

  @Test
  public void testSetNullValues() {
    // Test that setting null values works correctly
    context.setApplicationCache(null);
    context.setDomainCache(null);
    context.setMavenClient(null);
    context.setMuleRuntimeExtensionModelProvider(null);
    context.setSerializer(null);
    context.setServiceRegistry(null);
    // The Optional-typed setters also accept a plain null, which replaces the field rather than
    // being turned into Optional.empty().
    context.setMetadataCacheFactory(null);
    context.setMetadataCacheStorageFactory(null);
    context.setValueProvidersCacheStorageFactory(null);

    assertNull("Application cache should be null", context.getApplicationCache());
    assertNull("Domain cache should be null", context.getDomainCache());
    assertNull("Maven client should be null", context.getMavenClient());
    assertNull("Extension model provider should be null", context.getMuleRuntimeExtensionModelProvider());
    assertNull("Serializer should be null", context.getSerializer());
    assertNull("Service registry should be null", context.getServiceRegistry());
    // Each of the three Optional-typed getters checked from here on returns null after a null set,
    // so none of them substitutes an empty Optional.
    assertNull("Metadata cache factory should be null", context.getMetadataCacheFactory());
    assertNull("Metadata cache storage factory should be null", context.getMetadataCacheStorageMapWrapperFactory());
    assertNull("Value providers cache storage factory should be null",
               context.getValueProvidersCacheStorageMapWrapperFactory());
  }
}
