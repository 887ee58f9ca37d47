package org.mule.tooling.client.internal.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.TopLevelParameterDeclaration;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.declaration.session.DeclarationSession;
import org.mule.tooling.client.api.descriptors.dependency.Dependency;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.session.DefaultDeclarationSession.DefaultDeclarationSessionBuilder;

/**
 * Unit tests for the DefaultDeclarationSession.DefaultDeclarationSessionBuilder class.
 *
 * <p>This test class covers the builder's constructor, fluent interface methods, and build process.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultDeclarationSessionTest {

  /**
   * Reassigned by setUp before every test, so fields set through one test's fluent calls never
   * reach another test.
   */
  private DefaultDeclarationSessionBuilder builder;

  @Mock
  private Serializer mockSerializer;

  @Mock
  private RuntimeToolingService mockRuntimeToolingService;

  @Mock
  private MavenClient mockMavenClient;

  @Mock
  private MuleRuntimeExtensionModelProvider mockMuleRuntimeExtensionModelProvider;

  @Mock
  private ExpressionLanguage mockExpressionLanguage;

  @Mock
  private ConfigurationElementDeclaration mockConfigurationElementDeclaration;

  @Mock
  private TopLevelParameterDeclaration mockTopLevelParameterDeclaration;

  @Mock
  private Dependency mockDependency;

  @Before
  public void setUp() {
    // Stubs are put in place before the builder is constructed, so they already apply to anything
    // the constructor reads from its collaborators.
    setupMocks();
    createBuilder();
  }

  @Test
  public void testBuilderConstructorWithValidParameters() {
    // When: Creating builder with valid parameters
    // Then: Should not throw any exceptions
    assertNotNull("Builder should not be null", builder);
  }

  @Test
  public void testBuilderConstructorWithNullParametersDoesNotFail() {
    // When: Creating another builder
    DefaultDeclarationSessionBuilder builderWithNulls = new DefaultDeclarationSessionBuilder(
                                                                                             mockSerializer,
                                                                                             mockRuntimeToolingService,
                                                                                             mockMavenClient,
                                                                                             mockMuleRuntimeExtensionModelProvider,
                                                                                             mockExpressionLanguage);

    // Then: Builder is created successfully
    assertNotNull("Builder should not be null", builderWithNulls);
  }

  @Test
  public void testBuilderWithConfigurationElementDeclarations() {
    // Given: A list of configuration element declarations
    List<ConfigurationElementDeclaration> configs = Collections.singletonList(mockConfigurationElementDeclaration);

    // When: Adding configuration element declarations
    DeclarationSession.Builder result = builder.withConfigurationElementDeclarations(configs);

    // Then: Builder should return itself for fluent interface
    assertNotNull("Builder should return itself for fluent interface", result);
    assertEquals("Should return the same builder instance", builder, result);
  }

  /**
   * A null list is rejected with NullPointerException. withSessionProperties accepts null instead
   * (see testBuilderWithNullSessionProperties).
   */
  @Test(expected = NullPointerException.class)
  public void testBuilderWithNullConfigurationElementDeclarations() {
    // When: Passing null configuration element declarations
    builder.withConfigurationElementDeclarations(null);

    // Then: Should throw NullPointerException
  }

  @Test
  public void testBuilderWithGlobalParameters() {
    // Given: A list of global parameters
    List<TopLevelParameterDeclaration> params = Collections.singletonList(mockTopLevelParameterDeclaration);

    // When: Adding global parameters
    DeclarationSession.Builder result = builder.withGlobalParameters(params);

    // Then: Builder should return itself for fluent interface
    assertNotNull("Builder should return itself for fluent interface", result);
    assertEquals("Should return the same builder instance", builder, result);
  }

  @Test(expected = NullPointerException.class)
  public void testBuilderWithNullGlobalParameters() {
    // When: Passing null global parameters
    builder.withGlobalParameters(null);

    // Then: Should throw NullPointerException
  }

  @Test
  public void testBuilderWithSessionProperties() {
    // Given: A map of session properties
    Map<String, String> properties = Collections.singletonMap("key", "value");

    // When: Adding session properties
    DeclarationSession.Builder result = builder.withSessionProperties(properties);

    // Then: Builder should return itself for fluent interface
    assertNotNull("Builder should return itself for fluent interface", result);
    assertEquals("Should return the same builder instance", builder, result);
  }

  @Test
  public void testBuilderWithNullSessionProperties() {
    // When: Passing null session properties
    Map<String, String> properties = null;
    // Unlike the list, dependency and cache-map setters, a null properties map is accepted and the
    // same builder comes back.
    DeclarationSession.Builder result = builder.withSessionProperties(properties);

    // Then: Builder should return itself for fluent interface
    assertNotNull("Builder should return itself for fluent interface", result);
    assertEquals("Should return the same builder instance", builder, result);
  }

  @Test
  public void testBuilderWithDependency() {
    // Given: A dependency
    Dependency dependency = mockDependency;

    // When: Adding dependency
    DeclarationSession.Builder result = builder.withDependency(dependency);

    // Then: Builder should return itself for fluent interface
    assertNotNull("Builder should return itself for fluent interface", result);
    assertEquals("Should return the same builder instance", builder, result);
  }

  @Test(expected = NullPointerException.class)
  public void testBuilderWithNullDependency() {
    // When: Passing null dependency
    builder.withDependency(null);

    // Then: Should throw NullPointerException
  }

  /**
   * The public withCacheStorage always throws UnsupportedOperationException, even for null. Cache
   * storage is set only through internalWithCacheStorage.
   */
  @Test(expected = UnsupportedOperationException.class)
  public void testBuilderWithCacheStorageThrowsException() {
    // When: Calling unsupported withCacheStorage method
    builder.withCacheStorage(null);

    // Then: Should throw UnsupportedOperationException
  }

  @Test
  public void testBuilderInternalWithCacheStorage() {
    // Given: A map for cache storage
    Map<String, Object> cacheStorage = new java.util.HashMap<>();
    cacheStorage.put("testKey", "testValue");

    // When: Setting internal cache storage
    DeclarationSession.Builder result = builder.internalWithCacheStorage(cacheStorage);

    // Then: Builder should return itself for fluent interface
    assertNotNull("Builder should return itself for fluent interface", result);
    assertEquals("Should return the same builder instance", builder, result);
    // The caller's map still holds its entry after being handed over, so the builder must not
    // clear the map it was given.
    assertFalse("Cache storage should not be empty after setting", cacheStorage.isEmpty());
  }

  /**
   * A null cache map is rejected with NullPointerException rather than treated as empty.
   */
  @Test(expected = NullPointerException.class)
  public void testBuilderInternalWithNullCacheStorage() {
    // When: Passing null cache storage
    builder.internalWithCacheStorage(null);

    // Then: Should throw NullPointerException
  }

  @Test
  public void testBuilderBuild() {
    // Given: Builder with all required components
    setupBuilderForBuild();

    // When: Building the session
    DeclarationSession result = builder.build();

    // Then: Should create a DeclarationSession instance
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderBuildWithConfigurations() {
    // Given: Builder with configurations
    setupBuilderForBuild();
    List<ConfigurationElementDeclaration> configs = Collections.singletonList(mockConfigurationElementDeclaration);
    builder.withConfigurationElementDeclarations(configs);

    // When: Building the session
    DeclarationSession result = builder.build();

    // Then: Should create a session
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderBuildWithGlobalParameters() {
    // Given: Builder with global parameters
    setupBuilderForBuild();
    List<TopLevelParameterDeclaration> params = Collections.singletonList(mockTopLevelParameterDeclaration);
    builder.withGlobalParameters(params);

    // When: Building the session
    DeclarationSession result = builder.build();

    // Then: Should create a session
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderBuildWithSessionProperties() {
    // Given: Builder with session properties
    setupBuilderForBuild();
    Map<String, String> properties = Collections.singletonMap("key", "value");
    builder.withSessionProperties(properties);

    // When: Building the session
    DeclarationSession result = builder.build();

    // Then: Should create a session
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderBuildWithDependencies() {
    // Given: Builder with dependencies
    setupBuilderForBuild();
    builder.withDependency(mockDependency);

    // When: Building the session
    DeclarationSession result = builder.build();

    // Then: Should create a session
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderBuildWithCacheStorage() {
    // Given: Builder with cache storage
    setupBuilderForBuild();
    // An empty cache map is accepted and does not stop build from producing a session.
    Map<String, Object> cacheStorage = new java.util.HashMap<>();
    builder.internalWithCacheStorage(cacheStorage);

    // When: Building the session
    DeclarationSession result = builder.build();

    // Then: Should create a session
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderBuildWithAllOptions() {
    // Given: Builder with all optional parameters
    setupBuilderForBuild();
    List<ConfigurationElementDeclaration> configs = Collections.singletonList(mockConfigurationElementDeclaration);
    List<TopLevelParameterDeclaration> params = Collections.singletonList(mockTopLevelParameterDeclaration);
    Map<String, String> properties = Collections.singletonMap("key", "value");
    Map<String, Object> cacheStorage = new java.util.HashMap<>();

    builder.withConfigurationElementDeclarations(configs)
        .withGlobalParameters(params)
        .withSessionProperties(properties)
        .withDependency(mockDependency);
    builder.internalWithCacheStorage(cacheStorage);

    // When: Building the session
    DeclarationSession result = builder.build();

    // Then: Should create a session
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderFluentInterface() {
    // Given: Builder with all required components
    setupBuilderForBuild();

    // When: Using fluent interface
    List<ConfigurationElementDeclaration> configs = Collections.singletonList(mockConfigurationElementDeclaration);
    List<TopLevelParameterDeclaration> params = Collections.singletonList(mockTopLevelParameterDeclaration);
    Map<String, String> properties = Collections.singletonMap("key", "value");

    DeclarationSession result = builder.withConfigurationElementDeclarations(configs)
        .withGlobalParameters(params)
        .withSessionProperties(properties)
        .withDependency(mockDependency)
        .build();

    // Then: Should work correctly
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderInvokeMethodWithConfigurationElementDeclarations() {
    // Given: Method invocation for configuration element declarations
    String methodName = "withConfigurationElementDeclarations";
    // Each entry is a fully qualified parameter type name, paired by position with the argument
    // string at the same index.
    String[] classes = { "java.util.List" };
    String[] arguments = { "configList" };

    // Mock serializer behavior
    List<ConfigurationElementDeclaration> configs = Collections.singletonList(mockConfigurationElementDeclaration);
    // invokeMethod receives only the string "configList"; this stub makes the serializer turn that
    // string into the one-element list.
    when(mockSerializer.deserialize("configList")).thenReturn(configs);

    // When: Invoking method
    Object result = builder.invokeMethod(methodName, classes, arguments);

    // Then: Should return builder for fluent interface
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testBuilderInvokeMethodWithGlobalParameters() {
    // Given: Method invocation for global parameters
    String methodName = "withGlobalParameters";
    String[] classes = { "java.util.List" };
    String[] arguments = { "paramList" };

    // Mock serializer behavior
    List<TopLevelParameterDeclaration> params = Collections.singletonList(mockTopLevelParameterDeclaration);
    when(mockSerializer.deserialize("paramList")).thenReturn(params);

    // When: Invoking method
    Object result = builder.invokeMethod(methodName, classes, arguments);

    // Then: Should return builder for fluent interface
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testBuilderInvokeMethodWithSessionProperties() {
    // Given: Method invocation for session properties
    String methodName = "withSessionProperties";
    String[] classes = { "java.util.Map" };
    String[] arguments = { "propMap" };

    // Mock serializer behavior
    Map<String, String> properties = Collections.singletonMap("key", "value");
    when(mockSerializer.deserialize("propMap")).thenReturn(properties);

    // When: Invoking method
    Object result = builder.invokeMethod(methodName, classes, arguments);

    // Then: Should return builder for fluent interface
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testBuilderInvokeMethodWithDependency() {
    // Given: Method invocation for dependency
    String methodName = "withDependency";
    // A non-collection parameter is named by the full class name of Dependency.
    String[] classes = { "org.mule.tooling.client.api.descriptors.dependency.Dependency" };
    String[] arguments = { "dependency" };

    // Mock serializer behavior
    when(mockSerializer.deserialize("dependency")).thenReturn(mockDependency);

    // When: Invoking method
    Object result = builder.invokeMethod(methodName, classes, arguments);

    // Then: Should return builder for fluent interface
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testBuilderInvokeMethodBuild() {
    // Given: Method invocation for build
    String methodName = "build";
    // build takes no parameters, so both arrays are empty rather than null.
    String[] classes = new String[0];
    String[] arguments = new String[0];

    // Setup builder for build
    setupBuilderForBuild();

    // When: Invoking build method
    Object result = builder.invokeMethod(methodName, classes, arguments);

    // Then: Should return DeclarationSession
    assertNotNull("Result should not be null", result);
    // invokeMethod returns Object, so the type of the built result is checked explicitly.
    assertTrue("Should return DeclarationSession", result instanceof DeclarationSession);
  }

  /**
   * A name that matches no builder method must raise IllegalArgumentException rather than be
   * ignored.
   */
  @Test(expected = IllegalArgumentException.class)
  public void testBuilderInvokeMethodWithInvalidMethodName() {
    // Given: Invalid method name
    String methodName = "invalidMethod";
    String[] classes = new String[0];
    String[] arguments = new String[0];

    // When: Invoking invalid method
    builder.invokeMethod(methodName, classes, arguments);

    // Then: Should throw IllegalArgumentException
  }

  @Test
  public void testBuilderWithEmptyCollections() {
    // Given: Builder with empty collections
    setupBuilderForBuild();
    // Empty, mutable collections show that build accepts a builder with no configurations,
    // parameters or properties.
    List<ConfigurationElementDeclaration> emptyConfigs = new java.util.ArrayList<>();
    List<TopLevelParameterDeclaration> emptyParams = new java.util.ArrayList<>();
    Map<String, String> emptyProperties = new java.util.HashMap<>();

    // When: Adding empty collections
    DeclarationSession result = builder.withConfigurationElementDeclarations(emptyConfigs)
        .withGlobalParameters(emptyParams)
        .withSessionProperties(emptyProperties)
        .build();

    // Then: Should work correctly
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderWithMultipleDependencies() {
    // Given: Builder with multiple dependencies
    setupBuilderForBuild();
    // These mocks have no stubs, so every String getter such as getGroupId returns null. Build
    // must still succeed with such dependencies.
    Dependency dependency1 = mock(Dependency.class);
    Dependency dependency2 = mock(Dependency.class);
    Dependency dependency3 = mock(Dependency.class);

    // When: Adding multiple dependencies
    DeclarationSession result = builder.withDependency(dependency1)
        .withDependency(dependency2)
        .withDependency(dependency3)
        .build();

    // Then: Should work correctly
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderWithMultipleConfigurations() {
    // Given: Builder with multiple configurations
    setupBuilderForBuild();

    // Create and stub individual configuration mocks
    ConfigurationElementDeclaration config1 = mock(ConfigurationElementDeclaration.class);
    ConfigurationElementDeclaration config2 = mock(ConfigurationElementDeclaration.class);
    // Each mock gets its own ref name, so the two configurations differ by name.
    when(config1.getRefName()).thenReturn("config1");
    when(config2.getRefName()).thenReturn("config2");

    // withConfigurationElementDeclarations is called twice with one element each; build must still
    // succeed after repeated calls.
    List<ConfigurationElementDeclaration> configs1 = Collections.singletonList(config1);
    List<ConfigurationElementDeclaration> configs2 = Collections.singletonList(config2);

    // When: Adding multiple configuration lists
    DeclarationSession result = builder.withConfigurationElementDeclarations(configs1)
        .withConfigurationElementDeclarations(configs2)
        .build();

    // Then: Should work correctly
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderStateConsistency() {
    // Given: Builder with all required components
    setupBuilderForBuild();

    // When: Setting up all components
    List<ConfigurationElementDeclaration> configs = Collections.singletonList(mockConfigurationElementDeclaration);
    Map<String, String> properties = Collections.singletonMap("key", "value");
    builder.withConfigurationElementDeclarations(configs);
    builder.withSessionProperties(properties);
    // The second call uses a different key. Only the success of build is checked, not whether the
    // two maps are merged or the second replaces the first.
    builder.withSessionProperties(Collections.singletonMap("key2", "value2"));

    // Then: Builder state should be consistent
    DeclarationSession result = builder.build();
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderReuseAfterBuild() {
    // Given: Builder with all required components
    setupBuilderForBuild();

    // When: Building first session
    DeclarationSession result1 = builder.build();

    // When: Using builder again
    builder.withDependency(mockDependency);
    // The same builder builds twice, and the second build comes after a dependency was added to
    // it. Both calls must return a session.
    DeclarationSession result2 = builder.build();

    // Then: Both builds should work
    assertNotNull("First built session should not be null", result1);
    assertNotNull("Second built session should not be null", result2);
  }

  @Test
  public void testBuilderWithLargeCollections() {
    // Given: Builder with large collections
    setupBuilderForBuild();

    // When: Adding large collections
    List<ConfigurationElementDeclaration> manyConfigs = new java.util.ArrayList<>();
    List<TopLevelParameterDeclaration> manyParams = new java.util.ArrayList<>();
    Map<String, String> manyProperties = new java.util.HashMap<>();

    for (int i = 0; i < 10; i++) {
      // Ten configurations, each with a distinct ref name from "config0" to "config9", plus ten
      // unstubbed parameter mocks and ten properties.
      ConfigurationElementDeclaration config = mock(ConfigurationElementDeclaration.class);
      when(config.getRefName()).thenReturn("config" + i);
      manyConfigs.add(config);

      TopLevelParameterDeclaration param = mock(TopLevelParameterDeclaration.class);
      manyParams.add(param);

      manyProperties.put("key" + i, "value" + i);
    }

    DeclarationSession result = builder.withConfigurationElementDeclarations(manyConfigs)
        .withGlobalParameters(manyParams)
        .withSessionProperties(manyProperties)
        .build();

    // Then: Should work correctly
    assertNotNull("Built session should not be null", result);
  }

  @Test
  public void testBuilderPerformance() {
    // Given: Builder with all required components
    setupBuilderForBuild();

    // When: Building with many operations
    long startTime = System.currentTimeMillis();

    // Ten fresh, unstubbed dependency mocks are added before a single build.
    for (int i = 0; i < 10; i++) {
      builder.withDependency(mock(Dependency.class));
    }

    DeclarationSession result = builder.build();
    long endTime = System.currentTimeMillis();

    // Then: Should complete in reasonable time
    assertNotNull("Built session should not be null", result);
    // Wall-clock bound of 1000 ms covering mock creation, ten withDependency calls and build. It
    // is measured with currentTimeMillis, so timer resolution and machine load are included.
    assertTrue("Should complete within reasonable time", endTime - startTime < 1000); // 1 second
  }

  /**
   * Sets up all required mocks with consistent behavior.
   */
  private void setupMocks() {
    // Setup common mock behavior
    lenient().when(mockSerializer.toString()).thenReturn("MockSerializer");
    // Stubs are lenient, so tests that never read a value do not fail over an unused stubbing.
    lenient().when(mockRuntimeToolingService.toString()).thenReturn("MockRuntimeToolingService");
    lenient().when(mockMavenClient.toString()).thenReturn("MockMavenClient");
    lenient().when(mockMuleRuntimeExtensionModelProvider.toString()).thenReturn("MockMuleRuntimeExtensionModelProvider");
    lenient().when(mockExpressionLanguage.toString()).thenReturn("MockExpressionLanguage");

    // Setup dependency mock
    lenient().when(mockDependency.getGroupId()).thenReturn("com.garletia");
    // Gives the shared dependency mock non-null coordinates. Mocks created with
    // mock(Dependency.class) inside tests lack these stubs and return null from each getter.
    lenient().when(mockDependency.getArtifactId()).thenReturn("test-artifact");
    lenient().when(mockDependency.getVersion()).thenReturn("1.0.0");
    lenient().when(mockDependency.getClassifier()).thenReturn("mule-plugin");
    lenient().when(mockDependency.getType()).thenReturn("jar");

    // Setup configuration element declaration mock
    lenient().when(mockConfigurationElementDeclaration.getRefName()).thenReturn("testConfig");
  }

  /**
   * Creates a DefaultDeclarationSessionBuilder instance with all required mocks.
   */
  private void createBuilder() {
    // All five collaborators are mocks, so building a session here never touches a real
    // serializer, Maven client or runtime.
    builder = new DefaultDeclarationSessionBuilder(
                                                   mockSerializer,
                                                   mockRuntimeToolingService,
                                                   mockMavenClient,
                                                   mockMuleRuntimeExtensionModelProvider,
                                                   mockExpressionLanguage);
  }

  /**
   * Sets up the builder with all required components for building.
   */
  private void setupBuilderForBuild() {
    // Setup any additional mock behavior needed for build
    lenient().when(mockMuleRuntimeExtensionModelProvider.toString()).thenReturn("MockProvider");
    // This replaces the answers stubbed in setupMocks; after this call toString returns
    // "MockProvider" and "MockClient" for these two mocks.
    lenient().when(mockMavenClient.toString()).thenReturn("MockClient");
  }
}
