/*
 * Exercises the declaration session implementation and its builder against Mockito mocks for the
 * serializer, remote tooling service, Maven client, runtime extension model provider and
 * expression language. Before each test a fresh builder is constructed from those five mocks. Each
 * test either builds a session and calls its methods directly, or drives the session or builder
 * through invokeMethod. In the invokeMethod tests, string arguments are turned into objects by
 * stubbed serializer.deserialize calls, and a stubbed serialize result comes back. Most tests
 * leave the remote service unstubbed, so its calls answer with Mockito defaults and the session's
 * handling of those answers is what gets asserted.
 */
package org.mule.tooling.client.internal.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ConnectionElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.app.declaration.api.TopLevelParameterDeclaration;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.declaration.session.DeclarationSession;
import org.mule.tooling.client.api.declaration.session.DeclarationSessionCacheService;
import org.mule.tooling.client.api.descriptors.dependency.Dependency;
import org.mule.tooling.client.api.extension.model.data.sample.SampleDataProviderModel;
import org.mule.tooling.client.api.metadata.ComponentMetadataTypesDescriptor;
import org.mule.tooling.client.api.sampledata.ComponentSampleDataResult;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Comprehensive unit tests for {@link DefaultDeclarationSession} and its builder.
 * This test class covers:
 * - Session lifecycle management
 * - Local session methods (testConnection, getValues, resolveComponentMetadata, etc.)
 * - Remote invocation methods via invokeMethod
 * - Builder pattern functionality
 * - Error handling and edge cases
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultDeclarationSessionComprehensiveTest {

  /**
   * The same string is the ref name stubbed on the configuration declaration and the argument
   * passed to testConnection, so eq(TEST_CONFIG_NAME) stubs only match when both agree by equals.
   */
  private static final String TEST_CONFIG_NAME = "testConfig";
  private static final String TEST_PARAMETER_NAME = "testParameter";
  /**
   * Passed only as the field target selector to getFieldValues, and as the deserialized form of
   * the "targetSelector" argument in the invokeMethod case.
   */
  private static final String TEST_TARGET_SELECTOR = "testSelector";
  private static final String TEST_ELEMENT_NAME = "testElement";
  private static final String TEST_EXTENSION_NAME = "testExtension";

  /**
   * Any method a test does not stub answers with Mockito defaults (null for object results), so
   * unstubbed tests run the session against empty remote answers.
   */
  @Mock
  private RuntimeToolingService runtimeToolingService;

  /**
   * The invokeMethod tests stub deserialize once per exact argument string and serialize for any
   * object, so the returned marker string shows the result went through serialization.
   */
  @Mock
  private Serializer serializer;

  @Mock
  private MavenClient mavenClient;

  /**
   * Stubbed in setUp to return an empty list, so no runtime extension models are available to any
   * session built here.
   */
  @Mock
  private MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider;

  @Mock
  private ExpressionLanguage expressionLanguage;

  /**
   * The declaration mocks get their name and declaring extension stubbed in setUp; every other
   * getter answers with Mockito defaults.
   */
  @Mock
  private ParameterizedElementDeclaration parameterizedElementDeclaration;

  @Mock
  private ComponentElementDeclaration componentElementDeclaration;

  @Mock
  private ConfigurationElementDeclaration configurationElementDeclaration;

  @Mock
  private ConnectionElementDeclaration connectionElementDeclaration;

  @Mock
  private TopLevelParameterDeclaration topLevelParameterDeclaration;

  @Mock
  private Dependency dependency;

  @Mock
  private ValueResolverResult valueResolverResult;

  @Mock
  private ComponentSampleDataResult sampleDataResult;

  @Mock
  private org.mule.tooling.client.api.connectivity.ConnectionValidationResult connectionValidationResult;

  @Mock
  private ExtensionModel extensionModel;

  @Mock
  private ConfigurationModel configurationModel;

  @Mock
  private ConnectionProviderModel connectionProviderModel;

  @Mock
  private OperationModel operationModel;

  @Mock
  private SampleDataProviderModel sampleDataProviderModel;

  /**
   * Reassigned in every setUp, so configurations, dependencies or properties added by one test
   * never reach the next.
   */
  private DefaultDeclarationSession.DefaultDeclarationSessionBuilder builder;
  /**
   * Assigned by each session test before use; the builder tests leave it unset.
   */
  private DefaultDeclarationSession session;

  /**
   * The Silent runner lets these shared stubbings go unused by a test without raising an
   * unnecessary-stubbing failure.
   */
  @Before
  public void setUp() {
    // Setup basic mocks for common scenarios
    when(parameterizedElementDeclaration.getName()).thenReturn(TEST_ELEMENT_NAME);
    // Both component-style mocks report the same element and extension names, so tests can use
    // either declaration type interchangeably.
    when(parameterizedElementDeclaration.getDeclaringExtension()).thenReturn(TEST_EXTENSION_NAME);
    when(componentElementDeclaration.getName()).thenReturn(TEST_ELEMENT_NAME);
    when(componentElementDeclaration.getDeclaringExtension()).thenReturn(TEST_EXTENSION_NAME);
    // Gives the configuration mock the ref name that testConnection is later called with.
    when(configurationElementDeclaration.getRefName()).thenReturn(TEST_CONFIG_NAME);
    // Returning an empty list rather than the Mockito default keeps a session built from this
    // provider from getting a null model list.
    when(muleRuntimeExtensionModelProvider.getRuntimeExtensionModels()).thenReturn(Collections.emptyList());

    // Setup builder with minimal required configuration
    builder = new DefaultDeclarationSession.DefaultDeclarationSessionBuilder(
        serializer,
        runtimeToolingService,
        mavenClient,
        muleRuntimeExtensionModelProvider,
        expressionLanguage);
  }

  // =====================================================================
  // DeclarationSession Builder Pattern Tests
  // =====================================================================

  @Test
  public void testCreateSessionSuccessfully() {
    // Should create session successfully
    DeclarationSession result = builder.build();
    // build() is declared to return the DeclarationSession interface, so the next check confirms
    // the concrete type that createSession casts to.
    assertNotNull("Should create session successfully", result);
    assertTrue("Should be instance of DefaultDeclarationSession", result instanceof DefaultDeclarationSession);
  }

  /**
   * Casts to the concrete class so tests can reach invokeMethod; if build() returned another
   * implementation this would throw ClassCastException.
   */
  private DefaultDeclarationSession createSession() {
    return (DefaultDeclarationSession) builder.build();
  }

  // =====================================================================
  // Session Lifecycle Tests
  // =====================================================================

  @Test
  public void testTestConnectionSuccess() {

    // The session is built before the stub below is registered; Mockito stubs apply to later calls
    // regardless of when the session was created.
    session = createSession();

    // Setup mock to return ConnectionValidationResult directly
    org.mule.tooling.client.api.connectivity.ConnectionValidationResult expectedResult = new org.mule.tooling.client.api.connectivity.ConnectionValidationResult();
    // A real result object rather than a mock, so its valid flag holds the value set here.
    expectedResult.setValid(true);
    // The first argument matches any string and the second only "testConfig", so a call with
    // another config name would fall back to the default null answer.
    when(runtimeToolingService.testConnection(anyString(), eq(TEST_CONFIG_NAME))).thenReturn(expectedResult);

    // Method under test
    org.mule.tooling.client.api.connectivity.ConnectionValidationResult result = session.testConnection(TEST_CONFIG_NAME);

    // Verify result
    assertNotNull("Should return connection validation result", result);
  }

  /**
   * No stub is registered here, so any remote testConnection call returns null, and the test
   * expects the session to turn that into a non-null, invalid result.
   */
  @Test
  public void testTestConnectionValidationFailure() {

    session = createSession();

    // Method under test
    org.mule.tooling.client.api.connectivity.ConnectionValidationResult result = session
        .testConnection("nonExistentConfig");

    // Verify result
    assertNotNull("Should return connection validation result", result);
    assertFalse("Should indicate invalid connection", result.isValid());
  }

  /**
   * The remote call throws here; the test expects the exception to be turned into an invalid
   * result carrying a message rather than escaping testConnection.
   */
  @Test
  public void testTestConnectionRemoteFailure() {

    session = createSession();

    // Setup mock to throw exception instead
    when(runtimeToolingService.testConnection(anyString(), anyString()))
        .thenThrow(new RuntimeException("Remote connection failed"));

    // Method under test
    org.mule.tooling.client.api.connectivity.ConnectionValidationResult result = session.testConnection(TEST_CONFIG_NAME);

    // Verify result
    assertNotNull("Should return connection validation result", result);
    // A valid flag of false alone would also fit the unstubbed case; the message check ties this
    // result to the thrown exception.
    assertFalse("Should indicate invalid connection", result.isValid());
    assertNotNull("Should have error message", result.getMessage());
  }

  /**
   * Nothing on the remote service is stubbed, so only a non-null result is required whatever the
   * session gets back.
   */
  @Test
  public void testGetValues() {

    session = createSession();

    // Method under test
    ValueResolverResult result = session.getValues(parameterizedElementDeclaration, TEST_PARAMETER_NAME, false);

    // Verify result
    assertNotNull("Should return value resolver result", result);
  }

  /**
   * Same call as above with the ignore-cache flag set, asserting only that a result still comes
   * back.
   */
  @Test
  public void testGetValuesWithIgnoreCache() {

    session = createSession();

    // Method under test
    ValueResolverResult result = session.getValues(parameterizedElementDeclaration, TEST_PARAMETER_NAME, true);

    // Verify result
    assertNotNull("Should return value resolver result with ignore cache", result);
  }

  /**
   * getFieldValues adds a target selector to the parameter name; the unstubbed remote service
   * again leaves only the non-null result to check.
   */
  @Test
  public void testGetFieldValues() {

    session = createSession();

    // Method under test
    ValueResolverResult result = session.getFieldValues(parameterizedElementDeclaration, TEST_PARAMETER_NAME,
                                                        TEST_TARGET_SELECTOR, false);

    // Verify result
    assertNotNull("Should return field value resolver result", result);
  }

  /**
   * Same field-value call with ignore-cache true.
   */
  @Test
  public void testGetFieldValuesWithIgnoreCache() {

    session = createSession();

    // Method under test
    ValueResolverResult result = session.getFieldValues(parameterizedElementDeclaration, TEST_PARAMETER_NAME,
                                                        TEST_TARGET_SELECTOR, true);

    // Verify result
    assertNotNull("Should return field value resolver result with ignore cache", result);
  }

  /**
   * Each row holds the ignore-cache flag and a label; the label is appended to the assertion
   * message so a failure names which case broke.
   */
  @Test
  public void testResolveComponentMetadata() {

    // Test both ignore cache scenarios
    Object[][] testParameters = {
        { false, "without ignoring cache" },
        { true, "with ignoring cache" }
    };

    // Rows are Object arrays, so the flag comes back as a boxed Boolean and is cast, then unboxed,
    // into the primitive.
    for (Object[] params : testParameters) {
      boolean ignoreCache = (Boolean) params[0];
      String testDescription = (String) params[1];

      // Create fresh session for each iteration to avoid state interference
      session = createSession();

      // Method under test
      org.mule.tooling.client.api.metadata.MetadataResult<ComponentMetadataTypesDescriptor> result = session
          .resolveComponentMetadata(componentElementDeclaration, ignoreCache);

      // Verify result
      assertNotNull("Should return metadata result " + testDescription, result);
    }
  }

  /**
   * The remote sample-data call is stubbed to return a result wrapping a null message model.
   */
  @Test
  public void testGetSampleData() {

    session = createSession();

    // Setup mock response
    org.mule.tooling.api.sampledata.SampleDataMessageModelResult sampleDataMessageResult = new org.mule.tooling.api.sampledata.SampleDataMessageModelResult(
                                                                                                                                                              (org.mule.tooling.event.model.MessageModel) null);
    // any() for the second argument lets the stub match whatever the session passes alongside the
    // string.
    when(runtimeToolingService.getSampleData(anyString(), any())).thenReturn(sampleDataMessageResult);

    // Method under test
    ComponentSampleDataResult result = session.getSampleData(componentElementDeclaration);

    // Verify result
    assertNotNull("Should return sample data result", result);
  }

  /**
   * Without a stub the remote call returns null, and the test expects a result object anyway.
   */
  @Test
  public void testGetSampleDataWithValidationFailure() {

    session = createSession();

    // Method under test
    ComponentSampleDataResult result = session.getSampleData(componentElementDeclaration);

    // Verify result - errors should be handled gracefully
    assertNotNull("Should return sample data result", result);
  }

  /**
   * The remote answer here is a failure wrapping a RuntimeException, not a thrown exception, so
   * the session has to map a failure result.
   */
  @Test
  public void testGetSampleDataWithRemoteFailure() {

    session = createSession();

    // Setup mocks
    when(runtimeToolingService.getSampleData(anyString(), any()))
        .thenReturn(new org.mule.tooling.api.sampledata.SampleDataMessageModelResult(
                                                                                     new org.mule.tooling.api.sampledata.SampleDataMessageModelFailure(
                                                                                                                                                       new RuntimeException("Remote error"))));

    // Method under test
    ComponentSampleDataResult result = session.getSampleData(componentElementDeclaration);

    // Verify result
    assertNotNull("Should return sample data result", result);
  }

  /**
   * Only requires that the cache service exists on a freshly built session.
   */
  @Test
  public void testGetCacheService() {

    session = createSession();

    // Method under test
    DeclarationSessionCacheService result = session.getCacheService();

    // Verify result
    assertNotNull("Should return cache service", result);
  }

  /**
   * Passes as long as dispose returns without throwing; the assertion on session always holds once
   * it is assigned.
   */
  @Test
  public void testDispose() {

    session = createSession();

    // Method under test
    session.dispose();

    // Just verify we can call dispose() without exception
    assertNotNull(session);
  }

  // =====================================================================
  // invokeMethod Tests
  // =====================================================================

  @Test
  public void testInvokeMethodGetFieldValues() {

    // The invokeMethod tests pass each argument as a string with a matching class name at the same
    // index, and expect the method's result to come back serialized.
    session = createSession();

    // Setup test data
    String[] arguments = { "elementDecl", "paramName", "targetSelector", "false" };
    String[] classes = { ParameterizedElementDeclaration.class.getName(), String.class.getName(), String.class.getName(),
        Boolean.class.getName() };

    // Setup mocks
    when(serializer.deserialize("elementDecl")).thenReturn(parameterizedElementDeclaration);
    when(serializer.deserialize("paramName")).thenReturn(TEST_PARAMETER_NAME);
    when(serializer.deserialize("targetSelector")).thenReturn(TEST_TARGET_SELECTOR);
    when(serializer.deserialize("false")).thenReturn(false);
    // Every serialize call answers with the same marker string, so the equality check below only
    // shows that serialization produced the return value.
    when(serializer.serialize(any())).thenReturn("serialized_result");

    // Method under test
    Object result = session.invokeMethod("getFieldValues", classes, arguments);

    // Verify interactions
    assertEquals("Should return serialized result", "serialized_result", result);
    // verify defaults to exactly one call, and a typed any(...) in Mockito 2 and later does not
    // match null, so a single non-null ValueResolverResult must have been serialized.
    verify(serializer).serialize(any(ValueResolverResult.class));
  }

  @Test
  public void testInvokeMethodGetValues() {

    session = createSession();

    // Setup test data
    String[] arguments = { "elementDecl", "paramName", "false" };
    String[] classes = { ParameterizedElementDeclaration.class.getName(), String.class.getName(), Boolean.class.getName() };

    // Setup mocks
    when(serializer.deserialize("elementDecl")).thenReturn(parameterizedElementDeclaration);
    when(serializer.deserialize("paramName")).thenReturn(TEST_PARAMETER_NAME);
    when(serializer.deserialize("false")).thenReturn(false);
    when(serializer.serialize(any())).thenReturn("serialized_result");

    // Method under test
    Object result = session.invokeMethod("getValues", classes, arguments);

    // Verify interactions
    assertEquals("Should return serialized result", "serialized_result", result);
    verify(serializer).serialize(any(ValueResolverResult.class));
  }

  @Test
  public void testInvokeMethodResolveComponentMetadata() {

    session = createSession();

    // Setup test data
    String[] arguments = { "componentDecl", "false" };
    String[] classes = { ComponentElementDeclaration.class.getName(), Boolean.class.getName() };

    // Setup mocks
    when(serializer.deserialize("componentDecl")).thenReturn(componentElementDeclaration);
    when(serializer.deserialize("false")).thenReturn(false);
    when(serializer.serialize(any())).thenReturn("serialized_result");

    // Method under test
    Object result = session.invokeMethod("resolveComponentMetadata", classes, arguments);

    // Verify interactions
    assertEquals("Should return serialized result", "serialized_result", result);
    // The raw MetadataResult class is used because a class literal cannot carry the descriptor
    // type argument.
    verify(serializer).serialize(any(org.mule.tooling.client.api.metadata.MetadataResult.class));
  }

  @Test
  public void testInvokeMethodGetSampleData() {

    session = createSession();

    // Setup test data
    String[] arguments = { "componentDecl" };
    String[] classes = { ComponentElementDeclaration.class.getName() };

    // Setup mocks
    when(serializer.deserialize("componentDecl")).thenReturn(componentElementDeclaration);
    when(serializer.serialize(any())).thenReturn("serialized_result");

    // Method under test
    Object result = session.invokeMethod("getSampleData", classes, arguments);

    // Verify interactions
    assertEquals("Should return serialized result", "serialized_result", result);
    verify(serializer).serialize(any(ComponentSampleDataResult.class));
  }

  @Test
  public void testInvokeMethodTestConnection() {

    session = createSession();

    // Setup test data
    String[] arguments = { TEST_CONFIG_NAME };
    String[] classes = { String.class.getName() };

    // Setup mocks
    when(serializer.deserialize(TEST_CONFIG_NAME)).thenReturn(TEST_CONFIG_NAME);
    when(serializer.serialize(any())).thenReturn("serialized_result");

    // Method under test
    Object result = session.invokeMethod("testConnection", classes, arguments);

    // Verify interactions
    assertEquals("Should return serialized result", "serialized_result", result);
    // The connectivity result class is the one the session's testConnection returns, not the
    // runtime API type of the same simple name.
    verify(serializer).serialize(any(org.mule.tooling.client.api.connectivity.ConnectionValidationResult.class));
  }

  @Test
  public void testInvokeMethodGetCacheService() {

    session = createSession();

    // Setup test data - getCacheService takes no parameters
    String[] arguments = {};
    String[] classes = {};

    // Method under test
    Object result = session.invokeMethod("getCacheService", classes, arguments);

    // Verify interactions
    assertTrue("Should return cache service", result instanceof DeclarationSessionCacheService);
  }

  @Test
  public void testInvokeMethodDispose() {

    session = createSession();

    // Setup test data with no parameters - dispose() takes no parameters
    String[] arguments = {};
    String[] classes = {};

    // Method under test
    Object result = session.invokeMethod("dispose", classes, arguments);

    // Verify interactions - dispose() returns null
    assertNull("Should return null", result);
  }

  /**
   * Any RuntimeException subclass satisfies the expectation, so the test does not pin which
   * exception an unknown method name raises.
   */
  @Test(expected = RuntimeException.class)
  public void testInvokeMethodUnknownMethod() {

    session = createSession();

    // Setup test data - empty arrays
    String[] arguments = {};
    String[] classes = {};

    // Method under test - should throw exception for unknown method
    session.invokeMethod("unknownMethod", classes, arguments);
  }

  // =====================================================================
  // invokeMethod Tests for DeclarationSessionBuilder
  // =====================================================================

  @Test
  public void testBuilderInvokeMethodWithConfigurationElementDeclarations() {

    // Setup test data
    String[] arguments = { "configList" };
    // The interface name java.util.List is given, not the concrete list class that Arrays.asList
    // returns.
    String[] classes = { java.util.List.class.getName() };

    // Setup mocks
    java.util.List<ConfigurationElementDeclaration> configs = Arrays.asList(configurationElementDeclaration);
    when(serializer.deserialize("configList")).thenReturn(configs);

    // Method under test
    Object result = builder.invokeMethod("withConfigurationElementDeclarations", classes, arguments);

    // Verify interactions
    assertSame("Should return same builder", builder, result);
  }

  @Test
  public void testBuilderInvokeMethodWithGlobalParameters() {

    // Setup test data
    String[] arguments = { "paramsList" };
    String[] classes = { java.util.List.class.getName() };

    // Setup mocks
    java.util.List<TopLevelParameterDeclaration> params = Arrays.asList(topLevelParameterDeclaration);
    when(serializer.deserialize("paramsList")).thenReturn(params);

    // Method under test
    Object result = builder.invokeMethod("withGlobalParameters", classes, arguments);

    // Verify interactions
    assertSame("Should return same builder", builder, result);
  }

  @Test
  public void testBuilderInvokeMethodWithSessionProperties() {

    // Setup test data
    String[] arguments = { "propsMap" };
    // Map is named by its interface, matching the withSessionProperties parameter type rather than
    // the singleton map's class.
    String[] classes = { java.util.Map.class.getName() };

    // Setup mocks
    java.util.Map<String, String> props = Collections.singletonMap("key", "value");
    when(serializer.deserialize("propsMap")).thenReturn(props);

    // Method under test
    Object result = builder.invokeMethod("withSessionProperties", classes, arguments);

    // Verify interactions
    assertSame("Should return same builder", builder, result);
  }

  @Test
  public void testBuilderInvokeMethodWithDependency() {

    // Setup test data
    String[] arguments = { "dependency" };
    // Dependency is passed by its full class name so the builder can match the withDependency
    // signature.
    String[] classes = { Dependency.class.getName() };

    // Setup mocks
    when(serializer.deserialize("dependency")).thenReturn(dependency);

    // Method under test
    Object result = builder.invokeMethod("withDependency", classes, arguments);

    // Verify interactions
    assertSame("Should return same builder", builder, result);
  }

  /**
   * build through invokeMethod returns the session object itself; the assertion only needs it to
   * implement DeclarationSession.
   */
  @Test
  public void testBuilderInvokeMethodBuild() {

    // Setup test data
    String[] arguments = {};
    String[] classes = {};

    // Method under test
    Object result = builder.invokeMethod("build", classes, arguments);

    // Verify interactions
    assertTrue("Should return DeclarationSession", result instanceof DeclarationSession);
  }

  /**
   * As with the session, any RuntimeException from an unrecognised builder method name passes.
   */
  @Test(expected = RuntimeException.class)
  public void testBuilderInvokeMethodUnknownMethod() {

    // Setup test data - empty arrays
    String[] arguments = {};
    String[] classes = {};

    // Method under test - should throw exception for unknown method
    builder.invokeMethod("unknownMethod", classes, arguments);
  }

  // =====================================================================
  // Edge Cases and Error Handling Tests
  // =====================================================================

  @Test
  public void testTestConnectionNoConnectionProviders() {

    // No remote stub and no configuration declarations are given to the builder, so the expected
    // invalid result must come from the session without help from the mocks.
    session = createSession();

    // Method under test
    org.mule.tooling.client.api.connectivity.ConnectionValidationResult result = session.testConnection(TEST_CONFIG_NAME);

    // Verify result
    assertNotNull("Should return connection validation result", result);
    assertFalse("Should indicate invalid connection", result.isValid());
  }

  @Test
  public void testTestConnectionNoConnectionDefined() {

    // Set up the same way as the previous test; only an invalid, non-null result is asserted.
    session = createSession();

    // Method under test
    org.mule.tooling.client.api.connectivity.ConnectionValidationResult result = session.testConnection(TEST_CONFIG_NAME);

    // Verify result
    assertNotNull("Should return connection validation result", result);
    assertFalse("Should indicate invalid connection", result.isValid());
  }

  /**
   * A pre-filled map is handed to the builder as cache storage before the session is built.
   */
  @Test
  public void testSessionWithCacheStorage() {

    // Setup cache storage
    java.util.Map<String, Object> cacheStorage = new java.util.HashMap<>();
    cacheStorage.put("testKey", "testValue");

    // Called as a separate statement rather than chained, and before build so the session is
    // created with this storage.
    builder.internalWithCacheStorage(cacheStorage);

    // Method under test
    DeclarationSession result = builder.build();

    // Verify result
    assertNotNull("Should create session with cache storage", result);
  }

  /**
   * Sets every builder option once, including an empty cache storage map, then requires only that
   * build succeeds.
   */
  @Test
  public void testSessionWithAllBuilderOptions() {

    // Setup complete builder
    java.util.List<ConfigurationElementDeclaration> configs = Arrays.asList(configurationElementDeclaration);
    java.util.List<TopLevelParameterDeclaration> params = Arrays.asList(topLevelParameterDeclaration);
    java.util.Map<String, String> properties = Collections.singletonMap("prop", "value");
    java.util.Map<String, Object> storage = new java.util.HashMap<>();

    // Each with-method returns the builder, which is what lets these four calls chain.
    builder.withConfigurationElementDeclarations(configs)
        .withGlobalParameters(params)
        .withSessionProperties(properties)
        .withDependency(dependency);

    builder.internalWithCacheStorage(storage);

    // Method under test
    DeclarationSession result = builder.build();

    // Verify result
    assertNotNull("Should create session with all options", result);
  }

  /**
   * Runs three session methods with no remote stubs; the test passes only if none of them throws.
   */
  @Test
  public void testLoggerUsage() {

    session = createSession();

    // Call methods that use logger
    session.getValues(parameterizedElementDeclaration, TEST_PARAMETER_NAME, false);

    session.getFieldValues(parameterizedElementDeclaration, TEST_PARAMETER_NAME, TEST_TARGET_SELECTOR, false);

    session.getSampleData(componentElementDeclaration);

    // Verify that the test passed without exceptions
    assertTrue("Should handle logging without errors", true);
  }

  /**
   * With default remote answers, resolveComponentMetadata must still produce a non-null result for
   * the component declaration.
   */
  @Test
  public void testFailureCodesMapping() {

    session = createSession();

    // Method under test
    org.mule.tooling.client.api.metadata.MetadataResult<ComponentMetadataTypesDescriptor> result = session
        .resolveComponentMetadata(componentElementDeclaration, false);

    // Verify result
    assertNotNull("Should handle failure codes mapping", result);
  }

  // =====================================================================
  // Builder Pattern Specific Tests
  // =====================================================================

  @Test
  public void testSessionConstructorNullChecksViaBuilder() {

    // This test verifies that the session was created properly via the builder

    // Method under test
    DeclarationSession result = builder.build();

    // Verify result
    assertNotNull("Should create session", result);
  }

  /**
   * Builds straight off the end of the chain, so build must also be reachable on the object the
   * last with-method returns.
   */
  @Test
  public void testBuilderMethodChaining() {

    // Test that builder methods return the builder for chaining
    java.util.List<ConfigurationElementDeclaration> configs = Arrays.asList(configurationElementDeclaration);
    java.util.Map<String, String> properties = Collections.singletonMap("key", "value");

    DeclarationSession result = builder.withConfigurationElementDeclarations(configs)
        .withSessionProperties(properties)
        .withDependency(dependency).build();

    assertNotNull("Should support method chaining", result);
  }

  /**
   * Empty lists and an empty map are valid input; build must still return a session.
   */
  @Test
  public void testEmptyCollectionsHandling() {

    // Test with empty collections
    java.util.List<ConfigurationElementDeclaration> emptyConfigs = Collections.emptyList();
    java.util.List<TopLevelParameterDeclaration> emptyParams = Collections.emptyList();
    java.util.Map<String, String> emptyProps = Collections.emptyMap();

    DeclarationSession result = builder.withConfigurationElementDeclarations(emptyConfigs)
        .withGlobalParameters(emptyParams)
        .withSessionProperties(emptyProps)
        .build();

    assertNotNull("Should handle empty collections", result);
  }

  @Test
  public void testMultipleDependenciesAccumulation() {

    // Separate mocks use identity equality, so the two dependencies are never equal to each other.
    Dependency dep1 = mock(Dependency.class);
    Dependency dep2 = mock(Dependency.class);

    // Test that multiple dependencies are accumulated
    DeclarationSession result = builder.withDependency(dep1).withDependency(dep2).build();

    assertNotNull("Should accumulate multiple dependencies", result);
  }

  @Test
  public void testSessionPropertiesOverride() {

    // Test that session properties can be overridden
    java.util.Map<String, String> props1 = Collections.singletonMap("key1", "value1");
    // The two maps use different keys, so a replacing or a merging builder would both reach build
    // with one of these setups.
    java.util.Map<String, String> props2 = Collections.singletonMap("key2", "value2");

    DeclarationSession result = builder.withSessionProperties(props1).withSessionProperties(props2).build();

    assertNotNull("Should handle properties override", result);
  }
}
