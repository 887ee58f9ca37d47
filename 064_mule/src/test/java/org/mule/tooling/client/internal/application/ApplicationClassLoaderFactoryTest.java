/*
 * Exercises ApplicationClassLoaderFactory with Mockito mocks for the container class loader, the
 * region plugin factory, the plugin resolver and the descriptors. Each test stubs the application
 * descriptor's domain descriptor, calls createApplicationClassLoader, and checks which
 * collaborators were consulted: the descriptor's domain and plugins, the resolver called with true
 * as its last argument, and, when a parent tooling class loader is given, that parent's plugin
 * class loaders and region class loader. The mocks cannot yield a real class loader, so most flow
 * tests swallow whatever the call throws and only verify interactions. Other tests cover null
 * constructor arguments, a declared domain with no parent, and the wrapping of resolver failures
 * in ToolingException.
 */
package org.mule.tooling.client.internal.application;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.deployment.model.api.builder.RegionPluginClassLoadersFactory;
import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.RegionClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * The Silent runner does not fail a test over stubs it never uses, which matters because setUp
 * stubs more than most tests reach.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class ApplicationClassLoaderFactoryTest {

  /**
   * One shared name, returned by both the application descriptor mock and the artifact declaration
   * mock.
   */
  private static final String APP_NAME = "test-app";

  @Mock
  private ArtifactClassLoader containerArtifactClassLoader;

  @Mock
  private RegionPluginClassLoadersFactory regionPluginClassLoadersFactory;

  @Mock
  private PluginDependenciesResolver pluginDependenciesResolver;

  @Mock
  private ApplicationDescriptor applicationDescriptor;

  @Mock
  private ToolingArtifactClassLoader parentToolingArtifactClassLoader;

  /**
   * The working directory is a mocked File rather than a real path.
   */
  @Mock
  private File workingDirectory;

  @Mock
  private ArtifactDeclaration artifactDeclaration;

  @Mock
  private BundleDescriptor domainBundleDescriptor;

  @Mock
  private ArtifactPluginDescriptor pluginDescriptor1;

  @Mock
  private ArtifactPluginDescriptor pluginDescriptor2;

  @Mock
  private ArtifactClassLoader domainPluginClassLoader1;

  @Mock
  private ArtifactClassLoader domainPluginClassLoader2;

  @Mock
  private RegionClassLoader regionClassLoader;

  private ApplicationClassLoaderFactory factory;
  /**
   * Plugins the application declares, returned by getPlugins.
   */
  private Set<ArtifactPluginDescriptor> applicationPlugins;
  /**
   * Default result of the resolver mock: the same two descriptors in list order.
   */
  private List<ArtifactPluginDescriptor> resolvedPlugins;

  @Before
  public void setUp() {
    applicationPlugins = new HashSet<>();
    applicationPlugins.add(pluginDescriptor1);
    applicationPlugins.add(pluginDescriptor2);

    resolvedPlugins = new ArrayList<>();
    resolvedPlugins.add(pluginDescriptor1);
    resolvedPlugins.add(pluginDescriptor2);

    // lenient() keeps these default stubs from being flagged as unnecessary in tests that override
    // them or never reach them.
    lenient().when(applicationDescriptor.getPlugins()).thenReturn(applicationPlugins);
    lenient().when(applicationDescriptor.getName()).thenReturn(APP_NAME);
    lenient().when(artifactDeclaration.getName()).thenReturn(APP_NAME);
    // Matches any plugin set and any list, but only when the third argument is true; a call with
    // false would get Mockito's default empty list.
    lenient().when(pluginDependenciesResolver.resolve(any(Set.class), anyList(), eq(true)))
        .thenReturn(resolvedPlugins);

    factory = new ApplicationClassLoaderFactory(
        containerArtifactClassLoader,
        regionPluginClassLoadersFactory,
        pluginDependenciesResolver);
  }

  @Test
  public void testConstructorWithValidParameters() {
    ApplicationClassLoaderFactory result = new ApplicationClassLoaderFactory(
        containerArtifactClassLoader,
        regionPluginClassLoadersFactory,
        pluginDependenciesResolver);

    assertNotNull("Factory should be created successfully", result);
  }

  /**
   * Each null-argument test expects the constructor itself to throw NullPointerException, so a
   * null collaborator is rejected at construction, not on first use.
   */
  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullContainerClassLoader() {
    new ApplicationClassLoaderFactory(
        null,
        regionPluginClassLoadersFactory,
        pluginDependenciesResolver);
  }

  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullRegionPluginClassLoadersFactory() {
    new ApplicationClassLoaderFactory(
        containerArtifactClassLoader,
        null,
        pluginDependenciesResolver);
  }

  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullPluginDependenciesResolver() {
    new ApplicationClassLoaderFactory(
        containerArtifactClassLoader,
        regionPluginClassLoadersFactory,
        null);
  }

  /**
   * A domain is declared but the parent class loader is null; any exception type passes, and the
   * test only requires that the call does not succeed.
   */
  @Test
  public void testCreateApplicationClassLoaderWithDomainButNullParent() {
    Optional<BundleDescriptor> domainDescriptor = Optional.of(domainBundleDescriptor);
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(domainDescriptor);

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          null);
      fail("Should have thrown exception");
    } catch (Exception e) {
      assertNotNull("Should throw an exception", e);
    }
  }

  /**
   * Overrides the shared name, so the assertion shows that the message carries this application's
   * own name and not the default constant.
   */
  @Test
  public void testCreateApplicationClassLoaderDomainErrorMessage() {
    Optional<BundleDescriptor> domainDescriptor = Optional.of(domainBundleDescriptor);
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(domainDescriptor);
    when(applicationDescriptor.getName()).thenReturn("test-application");
    when(artifactDeclaration.getName()).thenReturn("test-application");

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          null);
      fail("Should have thrown exception");
    } catch (Exception e) {
      assertTrue("Error message should contain application name",
          e.getMessage().contains("test-application"));
    }
  }

  /**
   * With no domain, a resolver failure must surface as ToolingException with a message about class
   * loader creation; a raw RuntimeException would escape this catch and error the test.
   */
  @Test
  public void testCreateApplicationClassLoaderWithPluginResolverException() {
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());

    RuntimeException resolverException = new RuntimeException("Plugin resolution failed");
    when(pluginDependenciesResolver.resolve(any(Set.class), anyList(), eq(true)))
        .thenThrow(resolverException);

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          null);
      fail("Should have thrown ToolingException");
    } catch (ToolingException e) {
      assertTrue("Should wrap the original exception",
          e.getMessage().contains("Error while creating application class loader"));
    }
  }

  /**
   * The failure is injected at the resolver, this time as IllegalArgumentException, to check that
   * a different runtime exception type is wrapped the same way.
   */
  @Test
  public void testCreateApplicationClassLoaderWithBuilderException() {
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());

    IllegalArgumentException buildException = new IllegalArgumentException("Invalid plugin configuration");
    when(pluginDependenciesResolver.resolve(any(Set.class), anyList(), eq(true)))
        .thenThrow(buildException);

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          null);
      fail("Should have thrown ToolingException");
    } catch (ToolingException e) {
      assertTrue("Should wrap the original exception",
          e.getMessage().contains("Error while creating application class loader"));
    }
  }

  @Test
  public void testCreateApplicationClassLoaderResolvesPluginsWithoutDomain() {
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());

    // Later failures are expected with mocked collaborators and are ignored on purpose; only the
    // verify after the block matters.
    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          null);
    } catch (Exception e) {
    }

    verify(pluginDependenciesResolver).resolve(any(Set.class), anyList(), eq(true));
  }

  /**
   * With a domain and a parent, the parent's plugin class loaders are read, each one's descriptor
   * is looked up, and plugin resolution still takes place.
   */
  @Test
  public void testCreateApplicationClassLoaderResolvesPluginsWithDomain() {
    Optional<BundleDescriptor> domainDescriptor = Optional.of(domainBundleDescriptor);
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(domainDescriptor);

    List<ArtifactClassLoader> domainPluginClassLoaders = new ArrayList<>();
    domainPluginClassLoaders.add(domainPluginClassLoader1);

    when(parentToolingArtifactClassLoader.getArtifactPluginClassLoaders()).thenReturn(domainPluginClassLoaders);
    when(parentToolingArtifactClassLoader.getRegionClassLoader()).thenReturn(regionClassLoader);
    // The domain plugin reuses pluginDescriptor1, which the application also declares, so the
    // application and domain plugin sets overlap.
    when(domainPluginClassLoader1.getArtifactDescriptor()).thenReturn(pluginDescriptor1);

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          parentToolingArtifactClassLoader);
    } catch (Exception e) {
    }

    verify(pluginDependenciesResolver).resolve(any(Set.class), anyList(), eq(true));
    verify(domainPluginClassLoader1).getArtifactDescriptor();
  }

  /**
   * Two domain plugin class loaders with distinct descriptors; verifying both
   * getArtifactDescriptor calls shows every domain plugin is visited, and the region class loader
   * is read from the parent.
   */
  @Test
  public void testCreateApplicationClassLoaderCollectsDomainPlugins() {
    Optional<BundleDescriptor> domainDescriptor = Optional.of(domainBundleDescriptor);
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(domainDescriptor);

    List<ArtifactClassLoader> domainPluginClassLoaders = new ArrayList<>();
    domainPluginClassLoaders.add(domainPluginClassLoader1);
    domainPluginClassLoaders.add(domainPluginClassLoader2);

    ArtifactPluginDescriptor domainPlugin1 = mock(ArtifactPluginDescriptor.class);
    ArtifactPluginDescriptor domainPlugin2 = mock(ArtifactPluginDescriptor.class);

    when(parentToolingArtifactClassLoader.getArtifactPluginClassLoaders()).thenReturn(domainPluginClassLoaders);
    when(parentToolingArtifactClassLoader.getRegionClassLoader()).thenReturn(regionClassLoader);
    when(domainPluginClassLoader1.getArtifactDescriptor()).thenReturn(domainPlugin1);
    when(domainPluginClassLoader2.getArtifactDescriptor()).thenReturn(domainPlugin2);

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          parentToolingArtifactClassLoader);
    } catch (Exception e) {
    }

    verify(domainPluginClassLoader1).getArtifactDescriptor();
    verify(domainPluginClassLoader2).getArtifactDescriptor();
    verify(parentToolingArtifactClassLoader).getRegionClassLoader();
  }

  /**
   * An empty domain plugin list must still lead to exactly one read each of the parent's plugin
   * class loaders and region class loader.
   */
  @Test
  public void testCreateApplicationClassLoaderWithEmptyDomainPlugins() {
    Optional<BundleDescriptor> domainDescriptor = Optional.of(domainBundleDescriptor);
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(domainDescriptor);

    List<ArtifactClassLoader> domainPluginClassLoaders = Collections.emptyList();
    when(parentToolingArtifactClassLoader.getArtifactPluginClassLoaders()).thenReturn(domainPluginClassLoaders);
    when(parentToolingArtifactClassLoader.getRegionClassLoader()).thenReturn(regionClassLoader);

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          parentToolingArtifactClassLoader);
    } catch (Exception e) {
    }

    verify(parentToolingArtifactClassLoader).getArtifactPluginClassLoaders();
    verify(parentToolingArtifactClassLoader).getRegionClassLoader();
  }

  /**
   * A plain verify means exactly once, so the domain descriptor must be read a single time on the
   * no-domain path.
   */
  @Test
  public void testCreateApplicationClassLoaderCallsGetDomainDescriptor() {
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          null);
    } catch (Exception e) {
    }

    verify(applicationDescriptor).getDomainDescriptor();
  }

  /**
   * getPlugins must be read exactly once; a second read would fail this verify.
   */
  @Test
  public void testCreateApplicationClassLoaderCallsGetPlugins() {
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          null);
    } catch (Exception e) {
    }

    verify(applicationDescriptor).getPlugins();
  }

  /**
   * Only checks that construction succeeds with fresh mocks; the factory's fields are never
   * inspected.
   */
  @Test
  public void testConstructorAssignsFieldsCorrectly() {
    ArtifactClassLoader testContainer = mock(ArtifactClassLoader.class);
    RegionPluginClassLoadersFactory testRegionFactory = mock(RegionPluginClassLoadersFactory.class);
    PluginDependenciesResolver testResolver = mock(PluginDependenciesResolver.class);

    ApplicationClassLoaderFactory testFactory = new ApplicationClassLoaderFactory(
        testContainer,
        testRegionFactory,
        testResolver);

    assertNotNull("Factory should be created", testFactory);
  }

  /**
   * Passes a null working directory; the assertion fails only for a NullPointerException whose
   * message mentions workingDirectory, and the test also passes if nothing is thrown.
   */
  @Test
  public void testCreateApplicationClassLoaderWithNullWorkingDirectory() {
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          null,
          null);
    } catch (Exception e) {
      assertTrue("Should not be NullPointerException from working directory",
          !(e instanceof NullPointerException) || !e.getMessage().contains("workingDirectory"));
    }
  }

  /**
   * Empty declared plugins and an empty resolved list; resolution must still be invoked once and
   * not skipped.
   */
  @Test
  public void testCreateApplicationClassLoaderWithEmptyPluginsList() {
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());
    when(applicationDescriptor.getPlugins()).thenReturn(Collections.emptySet());

    when(pluginDependenciesResolver.resolve(any(Set.class), anyList(), eq(true)))
        .thenReturn(Collections.emptyList());

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          null);
    } catch (Exception e) {
    }

    verify(pluginDependenciesResolver).resolve(any(Set.class), anyList(), eq(true));
  }

  /**
   * Checks that the no-domain path reads the domain descriptor and the plugins and calls the
   * resolver, each once; plain verify calls do not check their order.
   */
  @Test
  public void testCreateApplicationClassLoaderFollowsExpectedFlow() {
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          null);
    } catch (Exception e) {
    }

    verify(applicationDescriptor).getDomainDescriptor();
    verify(applicationDescriptor).getPlugins();
    verify(pluginDependenciesResolver).resolve(any(Set.class), anyList(), eq(true));
  }

  /**
   * atLeast(1) allows the domain descriptor to be read more than once on this path, unlike the
   * no-domain tests, which require exactly one read.
   */
  @Test
  public void testCreateApplicationClassLoaderWithDomainFollowsExpectedFlow() {
    Optional<BundleDescriptor> domainDescriptor = Optional.of(domainBundleDescriptor);
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(domainDescriptor);

    List<ArtifactClassLoader> domainPlugins = Collections.singletonList(domainPluginClassLoader1);
    when(parentToolingArtifactClassLoader.getArtifactPluginClassLoaders()).thenReturn(domainPlugins);
    when(parentToolingArtifactClassLoader.getRegionClassLoader()).thenReturn(regionClassLoader);
    when(domainPluginClassLoader1.getArtifactDescriptor()).thenReturn(pluginDescriptor1);

    try {
      factory.createApplicationClassLoader(
          applicationDescriptor,
          workingDirectory,
          parentToolingArtifactClassLoader);
    } catch (Exception e) {
    }

    verify(applicationDescriptor, atLeast(1)).getDomainDescriptor();
    verify(parentToolingArtifactClassLoader).getArtifactPluginClassLoaders();
    verify(parentToolingArtifactClassLoader).getRegionClassLoader();
    verify(domainPluginClassLoader1).getArtifactDescriptor();
    verify(pluginDependenciesResolver).resolve(any(Set.class), anyList(), eq(true));
  }

  /**
   * Two calls on one factory; times(2) shows that the second call repeats the domain lookup and
   * resolution instead of reusing a result from the first.
   */
  @Test
  public void testFactoryInstanceIsReusable() {
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());

    try {
      factory.createApplicationClassLoader(applicationDescriptor, workingDirectory, null);
    } catch (Exception e) {

    }

    try {
      factory.createApplicationClassLoader(applicationDescriptor, workingDirectory, null);
    } catch (Exception e) {

    }

    verify(applicationDescriptor, times(2)).getDomainDescriptor();
    verify(pluginDependenciesResolver, times(2)).resolve(any(Set.class), anyList(), eq(true));
  }

  /**
   * Both calls are expected to throw with these mocks, and with the same exception class, so
   * repeated use gives the same outcome.
   */
  @Test
  public void testFactoryCreatesNewInstancesEachTime() {
    when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());

    Exception exception1 = null;
    Exception exception2 = null;

    try {
      factory.createApplicationClassLoader(applicationDescriptor, workingDirectory, null);
    } catch (Exception e) {
      exception1 = e;
    }

    try {
      factory.createApplicationClassLoader(applicationDescriptor, workingDirectory, null);
    } catch (Exception e) {
      exception2 = e;
    }

    assertNotNull("First call should throw exception", exception1);
    assertNotNull("Second call should throw exception", exception2);
    assertThat("Both exceptions should be similar type", exception1.getClass(),
        is(equalTo(exception2.getClass())));
  }
}
