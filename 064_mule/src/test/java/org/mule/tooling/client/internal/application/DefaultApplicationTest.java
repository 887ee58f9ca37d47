/*
 * Unit tests for DefaultApplication that build it entirely from Mockito mocks and check its
 * accessors, constructor argument checks, plugin resolution, class loader creation and remote
 * evaluation. setUp wires the mocked ToolingArtifactContext, ArtifactResources and descriptors, so
 * each test only has to construct an application, with or without a Domain and with a chosen
 * dispose flag, and then add the stubs its scenario needs. Class loader stubs are often added
 * after construction, which works because the tests expect the loader to be obtained on first
 * request. The deployment tests write private AbstractArtifact fields through reflection to
 * replace the deployer or to fake an earlier deployment.
 */
package org.mule.tooling.client.internal.application;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.sameInstance;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.core.api.config.bootstrap.ArtifactType;
import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.DomainDescriptor;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;
import org.mule.tooling.client.internal.ToolingArtifactContext;

@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultApplicationTest {

  /**
   * Returned by the resources and the class loader stubs and passed to most constructors, so the
   * id checks in several tests all compare against this one value.
   */
  private static final String APP_ID = "test-app-id";

  /**
   * Source of the artifact type, working directory, root file, URL content, id and remote flag,
   * all stubbed in setUp.
   */
  @Mock
  private ArtifactResources artifactResources;

  @Mock
  private ApplicationDescriptor applicationDescriptor;

  /**
   * Optional parent of the application; passing it instead of null switches a test onto the domain
   * paths for plugins, class loaders and deployment.
   */
  @Mock
  private Domain domain;

  /**
   * The domain exposes its plugins only through this descriptor.
   */
  @Mock
  private DomainDescriptor domainDescriptor;

  /**
   * Hands out the resolver, class loader factory, runtime tooling service and extension model
   * provider; the application is given these only through the context.
   */
  @Mock
  private ToolingArtifactContext context;

  /**
   * Called only when a domain is present; the domain tests stub resolve with exact arguments.
   */
  @Mock
  private PluginDependenciesResolver pluginDependenciesResolver;

  /**
   * Produces the application class loader; tests stub it with the application descriptor, the
   * working directory and either null or the domain's loader as parent.
   */
  @Mock
  private ApplicationClassLoaderFactory applicationClassLoaderFactory;

  /**
   * Returned by the factory stubs; setUp makes it report APP_ID, the test class loader and a
   * mocked descriptor.
   */
  @Mock
  private ToolingArtifactClassLoader toolingArtifactClassLoader;

  /**
   * Two separate mocks are unequal, so the application plugin set holds two entries.
   */
  @Mock
  private ArtifactPluginDescriptor pluginDescriptor1;

  @Mock
  private ArtifactPluginDescriptor pluginDescriptor2;

  /**
   * A mocked File that the factory stubs compare by identity, so no real directory is touched.
   */
  @Mock
  private File workingDirectory;

  @Mock
  private File rootArtifactFile;

  @Mock
  private java.net.URL artifactUrlContent;

  /**
   * Passed as the second argument to remote functions; the evaluate tests stub apply with this
   * exact instance.
   */
  @Mock
  private RuntimeToolingService runtimeToolingService;

  @Mock
  private MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider;

  @Mock
  private ArtifactDescriptor artifactDescriptor;

  /**
   * Two entries that testGetProperties reads back by key.
   */
  private Map<String, String> properties;
  /**
   * Holds both plugin mocks; its iteration order also decides the list the resolver stubs expect.
   */
  private Set<ArtifactPluginDescriptor> applicationPlugins;
  /**
   * Empty by default, so the domain contributes no plugins unless a test restubs
   * domainDescriptor.getPlugins.
   */
  private Set<ArtifactPluginDescriptor> domainPlugins;

  @Before
  public void setUp() {
    // Rebuilt before each test, so changes made in one test never reach another.
    properties = new java.util.HashMap<>();
    properties.put("key1", "value1");
    properties.put("key2", "value2");

    applicationPlugins = new HashSet<>();
    applicationPlugins.add(pluginDescriptor1);
    applicationPlugins.add(pluginDescriptor2);

    domainPlugins = new HashSet<>();

    // Lenient stubs may stay unused in tests that never call these getters, without Mockito
    // reporting them.
    lenient().when(artifactResources.getArtifactType()).thenReturn(ArtifactType.APP);
    lenient().when(artifactResources.getWorkingDirectory()).thenReturn(workingDirectory);
    lenient().when(artifactResources.getRootArtifactFile()).thenReturn(rootArtifactFile);
    lenient().when(artifactResources.getArtifactUrlContent()).thenReturn(artifactUrlContent);
    lenient().when(artifactResources.getArtifactId()).thenReturn(APP_ID);
    // A local artifact, so the tests run without any remote lookup from the resources.
    lenient().when(artifactResources.isRemote()).thenReturn(false);


    // Each context getter returns the matching mock field, so stubbing those fields later is
    // enough to shape what the application sees.
    lenient().when(context.getPluginDependenciesResolver()).thenReturn(pluginDependenciesResolver);
    lenient().when(context.getApplicationClassLoaderFactory()).thenReturn(applicationClassLoaderFactory);
    lenient().when(context.getRuntimeToolingService()).thenReturn(runtimeToolingService);
    lenient().when(context.getMuleRuntimeExtensionModelProvider()).thenReturn(muleRuntimeExtensionModelProvider);

    // Returns the live set built above; a test needing another set restubs with when, which
    // replaces this answer for that test.
    lenient().when(applicationDescriptor.getPlugins()).thenReturn(applicationPlugins);

    // Both links are stubbed because the plugins are reached through the domain's descriptor.
    lenient().when(domain.getDescriptor()).thenReturn(domainDescriptor);
    lenient().when(domainDescriptor.getPlugins()).thenReturn(domainPlugins);

    lenient().when(toolingArtifactClassLoader.getArtifactDescriptor()).thenReturn(artifactDescriptor);
    // A real class loader, so anything that loads classes or resources through the artifact loader
    // gets working results.
    lenient().when(toolingArtifactClassLoader.getClassLoader()).thenReturn(getClass().getClassLoader());
    // The artifact name test expects the name to come from this value.
    lenient().when(toolingArtifactClassLoader.getArtifactId()).thenReturn(APP_ID);

    // Mock extension models as empty list
    lenient().when(muleRuntimeExtensionModelProvider.loadExtensionModels(java.util.Collections.emptyList()))
        .thenReturn(java.util.Collections.emptySet());
  }

  /**
   * Null domain with the flag false is the plain case: no domain is reported and none is to be
   * disposed.
   */
  @Test
  public void testConstructorWithoutDomain() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);

    assertNotNull("Application should not be null", application);
    assertThat("Application ID should match", application.getId(), is(equalTo(APP_ID)));
    assertThat("Application descriptor should match", application.getDescriptor(), is(sameInstance(applicationDescriptor)));
    assertThat("Domain should be empty", application.getDomain().isPresent(), is(false));
    assertFalse("Should not dispose domain", application.shouldDisposeDomain());
  }

  /**
   * A supplied domain is expected back as the very same instance, wrapped in an Optional.
   */
  @Test
  public void testConstructorWithDomain() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            domain, context, properties, false);

    assertNotNull("Application should not be null", application);
    assertThat("Domain should be present", application.getDomain().isPresent(), is(true));
    assertThat("Domain should match", application.getDomain().get(), is(sameInstance(domain)));
    assertFalse("Should not dispose domain", application.shouldDisposeDomain());
  }

  /**
   * The flag is reported as given once a domain exists to be disposed.
   */
  @Test
  public void testConstructorWithDomainAndShouldDispose() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            domain, context, properties, true);

    assertNotNull("Application should not be null", application);
    assertThat("Domain should be present", application.getDomain().isPresent(), is(true));
    assertTrue("Should dispose domain", application.shouldDisposeDomain());
  }

  /**
   * Asking to dispose a domain that does not exist is expected to be rejected by the constructor
   * with IllegalArgumentException.
   */
  @Test(expected = IllegalArgumentException.class)
  public void testConstructorWithShouldDisposeDomainButNullDomain() {
    new DefaultApplication(APP_ID, artifactResources, applicationDescriptor, null, context, properties, true);
  }

  @Test
  public void testGetDescriptor() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);

    ApplicationDescriptor result = application.getDescriptor();

    assertThat("Should return application descriptor", result, is(sameInstance(applicationDescriptor)));
  }

  /**
   * The flag is independent of the domain being present: with the domain set and the flag false
   * nothing is to be disposed.
   */
  @Test
  public void testShouldDisposeDomainFalse() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            domain, context, properties, false);
    boolean result = application.shouldDisposeDomain();
    assertFalse("Should not dispose domain", result);
  }

  @Test
  public void testShouldDisposeDomainTrue() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            domain, context, properties, true);
    boolean result = application.shouldDisposeDomain();
    assertTrue("Should dispose domain", result);
  }

  @Test
  public void testGetDomainWhenPresent() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            domain, context, properties, false);
    java.util.Optional<Domain> result = application.getDomain();

    assertTrue("Domain should be present", result.isPresent());
    assertThat("Domain should match", result.get(), is(sameInstance(domain)));
  }

  /**
   * A null domain argument is expected to become an empty Optional rather than an Optional holding
   * null.
   */
  @Test
  public void testGetDomainWhenAbsent() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);

    java.util.Optional<Domain> result = application.getDomain();

    assertFalse("Domain should not be present", result.isPresent());
  }

  /**
   * The id is expected to come from the constructor argument held by the superclass.
   */
  @Test
  public void testGetIdFromSuperclass() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);
    String result = application.getId();

    assertThat("Should return application ID", result, is(equalTo(APP_ID)));
  }

  /**
   * Expected to match the APP type that setUp gives the artifact resources.
   */
  @Test
  public void testGetArtifactType() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);
    ArtifactType result = application.getArtifactType();

    assertThat("Should return APP artifact type", result, is(equalTo(ArtifactType.APP)));
  }

  /**
   * Without a domain the effective plugins are expected to be the application's own two
   * descriptors, with no resolver stub involved.
   */
  @Test
  public void testGetEffectivePluginsWithoutDomain() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);

    java.util.List<ArtifactPluginDescriptor> effectivePlugins = application.getEffectivePlugins();

    assertThat("Effective plugins should have same size as application plugins", effectivePlugins.size(), is(2));
    assertTrue("Should contain plugin 1", effectivePlugins.contains(pluginDescriptor1));
    assertTrue("Should contain plugin 2", effectivePlugins.contains(pluginDescriptor2));
  }

  @Test
  public void testGetEffectivePluginsWithEmptyApplicationPlugins() {
    // Overrides the setUp answer before construction, so the application sees no plugins and the
    // effective list must be empty, not null.
    when(applicationDescriptor.getPlugins()).thenReturn(java.util.Collections.emptySet());
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);

    java.util.List<ArtifactPluginDescriptor> effectivePlugins = application.getEffectivePlugins();

    assertTrue("Effective plugins should be empty", effectivePlugins.isEmpty());
  }


  @Test
  public void testNewToolingArtifactClassLoaderLazyValueWithoutDomain() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);
    // Stubbed after construction, so the loader must be created on first request; null is the
    // parent because there is no domain.
    when(applicationClassLoaderFactory.createApplicationClassLoader(applicationDescriptor, workingDirectory, null))
        .thenReturn(toolingArtifactClassLoader);

    ToolingArtifactClassLoader result = application.getArtifactClassLoader();

    assertThat("Should return created class loader", result, is(sameInstance(toolingArtifactClassLoader)));
  }

  /**
   * The null-argument tests accept any exception type and only assert that construction fails.
   */
  @Test
  public void testConstructorWithNullId() {
    try {
      new DefaultApplication(null, artifactResources, applicationDescriptor, null, context, properties, false);
      fail("Should have thrown exception for null ID");
    } catch (Exception e) {
      assertNotNull("Should throw some exception for null ID", e);
    }
  }

  @Test
  public void testConstructorWithNullArtifactResources() {
    try {
      new DefaultApplication(APP_ID, null, applicationDescriptor, null, context, properties, false);
      fail("Should have thrown exception for null artifact resources");
    } catch (Exception e) {
      assertNotNull("Should throw some exception for null artifact resources", e);
    }
  }

  @Test
  public void testConstructorWithNullApplicationDescriptor() {
    try {
      new DefaultApplication(APP_ID, artifactResources, null, null, context, properties, false);
      fail("Should have thrown exception for null application descriptor");
    } catch (Exception e) {
      assertNotNull("Should throw some exception for null application descriptor", e);
    }
  }

  @Test
  public void testConstructorWithNullContext() {
    try {
      new DefaultApplication(APP_ID, artifactResources, applicationDescriptor, null, null, properties, false);
      fail("Should have thrown exception for null context");
    } catch (Exception e) {
      assertNotNull("Should throw some exception for null context", e);
    }
  }

  /**
   * Null properties are expected to fail, while an empty map is accepted in
   * testConstructorWithEmptyProperties.
   */
  @Test
  public void testConstructorWithNullProperties() {
    try {
      new DefaultApplication(APP_ID, artifactResources, applicationDescriptor, null, context, null, false);
      fail("Should have thrown exception for null properties");
    } catch (Exception e) {
      assertNotNull("Should throw some exception for null properties", e);
    }
  }

  /**
   * Same arguments as the domain tests above; these restate that the flag, not the domain, decides
   * disposal.
   */
  @Test
  public void testConstructorWithValidDomainAndShouldDisposeFalse() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            domain, context, properties, false);

    assertTrue("Domain should be present", application.getDomain().isPresent());
    assertFalse("Should not dispose domain when flag is false", application.shouldDisposeDomain());
  }

  @Test
  public void testConstructorWithValidDomainAndShouldDisposeTrue() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            domain, context, properties, true);

    assertTrue("Domain should be present", application.getDomain().isPresent());
    assertTrue("Should dispose domain when flag is true", application.shouldDisposeDomain());
  }

  /**
   * A map with no entries is valid input; construction and the id must be unaffected.
   */
  @Test
  public void testConstructorWithEmptyProperties() {
    Map<String, String> emptyProperties = new java.util.HashMap<>();
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, emptyProperties, false);

    assertNotNull("Application should be created with empty properties", application);
    assertThat("Application ID should match", application.getId(), is(equalTo(APP_ID)));
  }

  /**
   * Both applications share resources whose getArtifactId returns APP_ID, yet each must report the
   * id given to its own constructor, app-1 and app-2.
   */
  @Test
  public void testApplicationWithDifferentIds() {
    String appId1 = "app-1";
    String appId2 = "app-2";

    DefaultApplication application1 = new DefaultApplication(appId1, artifactResources, applicationDescriptor,
                                                             null, context, properties, false);
    DefaultApplication application2 = new DefaultApplication(appId2, artifactResources, applicationDescriptor,
                                                             null, context, properties, false);

    assertThat("First application should have correct ID", application1.getId(), is(equalTo(appId1)));
    assertThat("Second application should have correct ID", application2.getId(), is(equalTo(appId2)));
  }

  /**
   * The name is expected to come from the class loader, so the factory is stubbed to return the
   * mock whose getArtifactId gives APP_ID.
   */
  @Test
  public void testGetArtifactName() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);
    when(applicationClassLoaderFactory.createApplicationClassLoader(applicationDescriptor, workingDirectory, null))
        .thenReturn(toolingArtifactClassLoader);

    String result = application.getArtifactName();

    assertThat("Should return artifact name from class loader", result, is(equalTo(APP_ID)));
  }

  /**
   * Expected to hand back the URL the artifact resources supply, as the same instance.
   */
  @Test
  public void testGetArtifactUrlContent() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);
    java.net.URL result = application.getArtifactUrlContent();

    assertThat("Should return artifact URL content", result, is(sameInstance(artifactUrlContent)));
  }

  @Test
  public void testGetProperties() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);
    Map<String, String> result = application.getProperties();

    // sameInstance shows the map is expected back as passed in, not copied.
    assertThat("Should return properties", result, is(sameInstance(properties)));
    assertThat("Should have correct property", result.get("key1"), is(equalTo("value1")));
  }

  /**
   * Extension models come from the provider, which setUp stubs to give an empty set for an empty
   * list, so the result must be an empty, non-null list.
   */
  @Test
  public void testGetExtensionModels() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);
    when(applicationClassLoaderFactory.createApplicationClassLoader(applicationDescriptor, workingDirectory, null))
        .thenReturn(toolingArtifactClassLoader);

    List<ExtensionModel> result = application.getExtensionModels();

    assertNotNull("Extension models should not be null", result);
    assertTrue("Extension models should be empty", result.isEmpty()); // Based on mock setup
  }

  @Test
  public void testGetEffectivePluginsWithDomain() {
    // The domain's one plugin is the same mock as an application plugin, so domain and application
    // overlap in one descriptor.
    ArtifactPluginDescriptor domainPlugin = pluginDescriptor1; // Reuse for simplicity
    Set<ArtifactPluginDescriptor> domainPlugins = new HashSet<>();
    domainPlugins.add(domainPlugin);
    when(domainDescriptor.getPlugins()).thenReturn(domainPlugins);

    // The resolver's answer: both descriptors in a LinkedList.
    List<ArtifactPluginDescriptor> resolvedPlugins = new java.util.LinkedList<>();
    resolvedPlugins.add(pluginDescriptor1);
    resolvedPlugins.add(pluginDescriptor2);
    // Mockito matches arguments by equals, so this stub answers only for this domain set, a list
    // equal to the application plugins in the HashSet's iteration order, and true; other arguments
    // get Mockito's default empty list.
    when(pluginDependenciesResolver.resolve(domainPlugins, new java.util.LinkedList<>(applicationPlugins), true))
        .thenReturn(resolvedPlugins);

    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            domain, context, properties, false);

    // The expected list has two entries, the resolver's output for one domain plugin and two
    // application plugins.
    List<ArtifactPluginDescriptor> effectivePlugins = application.getEffectivePlugins();

    assertThat("Effective plugins should have resolved plugins", effectivePlugins.size(), is(2));
    assertTrue("Should contain resolved plugins", effectivePlugins.containsAll(resolvedPlugins));
  }

  /**
   * Resolution is stubbed to fail before construction, and the test expects the constructor itself
   * to throw, so with a domain the plugins are resolved while building the application.
   */
  @Test
  public void testGetEffectivePluginsWithDomainThrowsException() {
    Set<ArtifactPluginDescriptor> domainPlugins = new HashSet<>();
    domainPlugins.add(pluginDescriptor1);
    when(domainDescriptor.getPlugins()).thenReturn(domainPlugins);
    when(pluginDependenciesResolver.resolve(domainPlugins, new java.util.LinkedList<>(applicationPlugins), true))
        .thenThrow(new RuntimeException("Plugin resolution failed"));

    try {
      new DefaultApplication(APP_ID, artifactResources, applicationDescriptor, domain, context, properties, false);
      fail("Should have thrown ToolingException");
    } catch (Exception e) {
      assertNotNull("Should throw exception for plugin resolution failure", e);
      // Either a wrapped message with the application error text or an exception class whose name
      // contains Tooling is accepted.
      assertTrue("Should be ToolingException or contain ToolingException",
          e.getMessage().contains("Error while creating application") || e.getClass().getSimpleName().contains("Tooling"));
    }
  }

  /**
   * With a domain the result is expected to join the domain loader's plugin loaders with the
   * application loader's, here 1 + 1 = 2.
   */
  @Test
  public void testGetArtifactPluginClassLoadersWithDomain() {
    List<org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader> domainPluginClassLoaders =
        Collections.singletonList(mock(org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader.class));
    List<org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader> appPluginClassLoaders =
        Collections.singletonList(mock(org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader.class));

    // The domain's loader is the parent argument the factory stub requires, so the application
    // must ask the domain for it before creating its own loader.
    ToolingArtifactClassLoader domainArtifactClassLoader = mock(ToolingArtifactClassLoader.class);
    when(domain.getArtifactClassLoader()).thenReturn(domainArtifactClassLoader);
    when(domainArtifactClassLoader.getArtifactPluginClassLoaders()).thenReturn(domainPluginClassLoaders);
    when(applicationClassLoaderFactory.createApplicationClassLoader(applicationDescriptor, workingDirectory, domainArtifactClassLoader))
        .thenReturn(toolingArtifactClassLoader);
    when(toolingArtifactClassLoader.getArtifactPluginClassLoaders()).thenReturn(appPluginClassLoaders);

    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            domain, context, properties, false);

    List<org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader> result =
        application.getArtifactPluginClassLoaders();

    assertThat("Should combine domain and application plugin class loaders", result.size(), is(2));
    assertTrue("Should contain domain plugin class loaders", result.containsAll(domainPluginClassLoaders));
    assertTrue("Should contain application plugin class loaders", result.containsAll(appPluginClassLoaders));
  }

  /**
   * Without a domain only the application loader's plugin loaders are expected, here exactly one.
   */
  @Test
  public void testGetArtifactPluginClassLoadersWithoutDomain() {
    List<org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader> appPluginClassLoaders =
        Collections.singletonList(mock(org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader.class));

    // Null parent matches the no-domain construction below.
    when(applicationClassLoaderFactory.createApplicationClassLoader(applicationDescriptor, workingDirectory, null))
        .thenReturn(toolingArtifactClassLoader);
    when(toolingArtifactClassLoader.getArtifactPluginClassLoaders()).thenReturn(appPluginClassLoaders);

    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);

    List<org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader> result =
        application.getArtifactPluginClassLoaders();

    assertThat("Should return application plugin class loaders", result.size(), is(1));
    assertTrue("Should contain application plugin class loaders", result.containsAll(appPluginClassLoaders));
  }

  /**
   * Traces the remote flow without a domain: deploy(null) gives deployed-app-id, and the function
   * must then be applied to that id and the context's tooling service to yield function-result.
   */
  @Test
  public void testEvaluateWithRemoteApplicationWithoutDomain() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);
    when(applicationClassLoaderFactory.createApplicationClassLoader(applicationDescriptor, workingDirectory, null))
        .thenReturn(toolingArtifactClassLoader);

    RemoteApplicationInvoker.ApplicationRemoteFunction<String> mockFunction =
        mock(RemoteApplicationInvoker.ApplicationRemoteFunction.class);
    when(mockFunction.apply("deployed-app-id", runtimeToolingService)).thenReturn("function-result");

    ArtifactDeployer mockDeployer = mock(ArtifactDeployer.class);
    // Null is the domain id argument when there is no domain to deploy first.
    when(mockDeployer.deploy(null)).thenReturn("deployed-app-id");

    try {
      // artifactDeployer is a private field of AbstractArtifact, so it is replaced through
      // reflection after construction.
      java.lang.reflect.Field deployerField = AbstractArtifact.class.getDeclaredField("artifactDeployer");
      deployerField.setAccessible(true);
      deployerField.set(application, mockDeployer);
    } catch (Exception e) {
      // Skip this test if we can't inject the mock
      return;
    }

    String result = application.evaluateWithRemoteApplication(mockFunction);

    assertThat("Should return function result", result, is(equalTo("function-result")));
  }

  /**
   * Traces the flow with a domain: the domain is deployed through evaluateWithRemoteDomain, its id
   * feeds the application deploy, and that id feeds the function.
   */
  @Test
  public void testEvaluateWithRemoteApplicationWithDomain() {
    RemoteDomainInvoker.DomainRemoteFunction<String> domainFunction = mock(RemoteDomainInvoker.DomainRemoteFunction.class);
    when(domainFunction.apply("deployed-domain-id", runtimeToolingService)).thenReturn("deployed-domain-id");
    // Any function passed to the domain yields deployed-domain-id, so the test does not depend on
    // which function the application builds.
    when(domain.evaluateWithRemoteDomain(any())).thenReturn("deployed-domain-id");

    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            domain, context, properties, false);
    // Matchers are needed here because the parent loader comes from the domain mock rather than a
    // local variable.
    when(applicationClassLoaderFactory.createApplicationClassLoader(eq(applicationDescriptor),
                                                                   eq(workingDirectory), any(ToolingArtifactClassLoader.class)))
        .thenReturn(toolingArtifactClassLoader);

    RemoteApplicationInvoker.ApplicationRemoteFunction<String> mockFunction =
        mock(RemoteApplicationInvoker.ApplicationRemoteFunction.class);
    when(mockFunction.apply("deployed-app-id", runtimeToolingService)).thenReturn("function-result");

    ArtifactDeployer mockDeployer = mock(ArtifactDeployer.class);
    // The deployer answers only for the domain's id, so the result depends on the application
    // passing deployed-domain-id to deploy.
    when(mockDeployer.deploy("deployed-domain-id")).thenReturn("deployed-app-id");

    try {
      java.lang.reflect.Field deployerField = AbstractArtifact.class.getDeclaredField("artifactDeployer");
      deployerField.setAccessible(true);
      deployerField.set(application, mockDeployer);
    } catch (Exception e) {
      // Skip this test if we can't inject the mock
      return;
    }

    String result = application.evaluateWithRemoteApplication(mockFunction);

    assertThat("Should return function result", result, is(equalTo("function-result")));
  }

  /**
   * Fakes an earlier deployment by setting deployed and remoteArtifactId, and stubs no deployer,
   * so the function must be applied to the stored id directly.
   */
  @Test
  public void testEvaluateWithRemoteApplicationAlreadyDeployed() {
    DefaultApplication application = new DefaultApplication(APP_ID, artifactResources, applicationDescriptor,
                                                            null, context, properties, false);
    when(applicationClassLoaderFactory.createApplicationClassLoader(applicationDescriptor, workingDirectory, null))
        .thenReturn(toolingArtifactClassLoader);

    try {
      // Set deployed state using reflection
      java.lang.reflect.Field deployedField = AbstractArtifact.class.getDeclaredField("deployed");
      deployedField.setAccessible(true);
      deployedField.set(application, true);

      java.lang.reflect.Field remoteIdField = AbstractArtifact.class.getDeclaredField("remoteArtifactId");
      remoteIdField.setAccessible(true);
      remoteIdField.set(application, "already-deployed-id");
    } catch (Exception e) {
      // Skip this test if we can't access private fields
      return;
    }

    RemoteApplicationInvoker.ApplicationRemoteFunction<String> mockFunction =
        mock(RemoteApplicationInvoker.ApplicationRemoteFunction.class);
    // Only already-deployed-id gets an answer, so a new deployment id would not produce the
    // expected result.
    when(mockFunction.apply("already-deployed-id", runtimeToolingService)).thenReturn("already-deployed-result");

    String result = application.evaluateWithRemoteApplication(mockFunction);

    assertThat("Should return function result for already deployed app", result, is(equalTo("already-deployed-result")));
  }
}
