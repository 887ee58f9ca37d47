/*
 * Unit tests for DefaultDeclarationSession with every collaborator mocked. The session is built
 * through its nine-argument constructor by reflection, and then its private remoteSessionExecutor
 * and callValidator fields are overwritten with mocks so each test controls both stages of a call.
 * Validator stubs throw SessionCallValidationException to check that the session turns validation
 * failures into failed result objects. Executor stubs either return a value directly or call the
 * error-handler function (argument index 1) to simulate a remote failure. The invokeMethod tests
 * route string arguments through the mocked Serializer and check that the result comes back
 * through serialize.
 */
package org.mule.tooling.client.internal.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.declaration.session.DeclarationSessionCacheService;
import org.mule.tooling.client.api.sampledata.ComponentSampleDataFailure;
import org.mule.tooling.client.api.sampledata.ComponentSampleDataResult;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.session.cache.DeclarationMetadataCache;
import org.mule.tooling.client.internal.session.cache.DeclarationValueProviderCache;
import org.mule.tooling.client.internal.session.factory.RemoteDeclarationSessionProvider;
import org.mule.tooling.client.internal.session.validation.SessionCallValidationException;
import org.mule.tooling.client.internal.session.validation.SessionCallValidator;
import org.mule.tooling.client.internal.session.validation.Validators;
import org.mule.tooling.event.model.MessageModel;

/**
 * The Silent runner stops Mockito from failing a test over stubs it never uses, such as the shared
 * serializer and declaration stubs that only some tests need.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultDeclarationSessionBusinessLogicTest {

  @Mock
  private RemoteDeclarationSessionProvider mockRemoteDeclarationSessionProvider;
  @Mock
  private RemoteSessionExecutor mockRemoteSessionExecutor;
  @Mock
  private Serializer mockSerializer;
  @Mock
  private DeclarationSessionCacheService mockCacheService;
  @Mock
  private SessionCallValidator mockCallValidator;
  @Mock
  private ParameterizedElementDeclaration mockParameterizedElementDeclaration;
  @Mock
  private ComponentElementDeclaration mockComponentElementDeclaration;
  @Mock
  private ConnectionValidationResult mockConnectionValidationResult;
  @Mock
  private DeclarationMetadataCache mockMetadataCache;
  @Mock
  private DeclarationValueProviderCache mockValueProviderCache;

  /**
   * Rebuilt in setUp for every test, so reflective field overrides and stubs never carry over
   * between tests.
   */
  private DefaultDeclarationSession defaultDeclarationSession;

  @Before
  public void setUp() throws Exception {
    // By the time @Before runs, the runner has already filled in the @Mock fields, so the same
    // mock instances can be stubbed here and then passed to the constructor.
    setupMocks();
    createDefaultDeclarationSessionUsingReflection();
  }

  // ========== testConnection method tests ==========

  @Test
  public void testTestConnectionWithValidationExceptionNoConnectionProvider() throws Exception {
    // Given
    String configName = "invalidConfig";
    // The three constructor arguments are message, reason and failure code; this test only checks
    // the message and the rendered stack trace.
    SessionCallValidationException validationException =
        new SessionCallValidationException("Referenced config: 'invalidConfig' can't have a connection provider",
                                           "No connection provider in config",
                                           "INVALID_ELEMENT");

    // eq(configName) limits the throw to this config name, while any() accepts whatever second
    // argument the session passes to validateConfig.
    doThrow(validationException).when(mockCallValidator).validateConfig(eq(configName), any());

    // When
    ConnectionValidationResult result = defaultDeclarationSession.testConnection(configName);

    // Then
    assertNotNull("Result should not be null", result);
    // The failure is reported in the returned result rather than thrown, so testConnection has to
    // catch the validation exception itself.
    assertFalse("Connection should be invalid", result.isValid());
    assertEquals("Should have validation error message",
                 "Referenced config: 'invalidConfig' can't have a connection provider",
                 result.getMessage());
    // getException() is compared as a String, so the result holds the stack trace as text rather
    // than as a Throwable object.
    assertNotNull("Should have stack trace", result.getException());
    // The rendered trace includes the exception class name, which is why a substring check on the
    // simple class name works.
    assertTrue("Stack trace should contain exception info",
               result.getException().contains("SessionCallValidationException"));
  }

  @Test
  public void testTestConnectionWithValidationExceptionNoConnectionDefined() throws Exception {
    // Given
    String configName = "noConnectionConfig";
    // Same path as the previous test with another message and failure code; only the message and
    // the presence of a trace are asserted.
    SessionCallValidationException validationException =
        new SessionCallValidationException("The referenced config: 'noConnectionConfig' does not have a connection defined",
                                           "No connection in config",
                                           "MISSING_REQUIRED_PARAMETERS");

    doThrow(validationException).when(mockCallValidator).validateConfig(eq(configName), any());

    // When
    ConnectionValidationResult result = defaultDeclarationSession.testConnection(configName);

    // Then
    assertNotNull("Result should not be null", result);
    assertFalse("Connection should be invalid", result.isValid());
    assertEquals("Should have validation error message",
                 "The referenced config: 'noConnectionConfig' does not have a connection defined",
                 result.getMessage());
    assertNotNull("Should have stack trace", result.getException());
  }

  @Test
  public void testTestConnectionWithRemoteExecutorSuccess() {
    // Given
    String configName = "testConfig";

    // The mock returns the result without running the first function, so no remote session is
    // touched; the test only proves the executor's value is passed through unchanged.
    when(mockRemoteSessionExecutor.withRemoteDeclarationSession(any(Function.class), any(Function.class)))
        .thenReturn(mockConnectionValidationResult);

    // Re-stubs the lenient default from setupMocks explicitly for this test; the assertions below
    // check identity, not validity.
    when(mockConnectionValidationResult.isValid()).thenReturn(true);

    // When
    ConnectionValidationResult result = defaultDeclarationSession.testConnection(configName);

    // Then
    assertNotNull("Result should not be null", result);
    assertEquals("Should return the mocked result", mockConnectionValidationResult, result);

    // Verify validation was called
    try {
      // Mockito verification failures are AssertionErrors, not Exceptions, so this catch block
      // cannot hide a missed validateConfig call.
      verify(mockCallValidator).validateConfig(eq(configName), any());
    } catch (Exception e) {
      // This won't happen in test since we set up successful validation
    }
  }

  @Test
  public void testTestConnectionWithRemoteExecutorException() {
    // Given
    String configName = "testConfig";
    // Its message is expected to become the result message unchanged, and its class name is
    // expected to appear in the stack trace text.
    RuntimeException remoteException = new RuntimeException("Remote execution failed");

    // The answer calls the session's own error handler instead of returning a result, so the
    // failed ConnectionValidationResult is built by session code, as it would be after a real
    // remote failure.
    when(mockRemoteSessionExecutor.withRemoteDeclarationSession(any(Function.class), any(Function.class)))
        .thenAnswer(invocation -> {
          // Call the ExceptionHandler (second function parameter)
          @SuppressWarnings("unchecked")
          Function<Exception, ConnectionValidationResult> errorHandler =
              (Function<Exception, ConnectionValidationResult>) invocation.getArgument(1);
          // Whatever the handler builds from the exception becomes the executor's return value and
          // therefore the value testConnection returns.
          return errorHandler.apply(remoteException);
        });

    // When
    ConnectionValidationResult result = defaultDeclarationSession.testConnection(configName);

    // Then
    assertNotNull("Result should not be null", result);
    assertFalse("Connection should be invalid", result.isValid());
    assertEquals("Should have remote error message", "Remote execution failed", result.getMessage());
    assertNotNull("Should have stack trace", result.getException());
    assertTrue("Stack trace should contain exception info", result.getException().contains("RuntimeException"));
  }

  // ========== getSampleData method tests ==========

  @Test
  public void testGetSampleDataWithValidationException() throws Exception {
    // Given
    setupComponentElementDeclaration();
    // The message, reason and code are each checked again later on the ComponentSampleDataFailure.
    SessionCallValidationException validationException =
        new SessionCallValidationException("Sample data validation failed",
                                           "Invalid component",
                                           "INVALID_ELEMENT");

    // validateComponent takes four arguments; only the declaration is matched exactly and the
    // other three accept anything the session supplies.
    doThrow(validationException).when(mockCallValidator).validateComponent(eq(mockComponentElementDeclaration), any(), any(),
                                                                           any());

    // When
    ComponentSampleDataResult result = defaultDeclarationSession.getSampleData(mockComponentElementDeclaration);

    // Then
    assertNotNull("Result should not be null", result);
    // A validation failure leads to a failed result with a present failure, not to an exception
    // escaping getSampleData.
    assertFalse("Result should indicate failure", result.isSuccess());
    assertTrue("Should have failure", result.getFailure().isPresent());

    // The get() is safe because the previous assertion already proved the Optional holds a value.
    ComponentSampleDataFailure failure = result.getFailure().get();
    assertEquals("Should have validation error message", "Sample data validation failed", failure.getMessage());
    assertEquals("Should have correct reason", "Invalid component", failure.getReason());
    // All three fields of the validation exception are copied: message to message, reason to
    // reason, code to failure code.
    assertEquals("Should have correct failure code", "INVALID_ELEMENT", failure.getFailureCode());
  }

  /**
   * Success path: validation passes because the mock validator does nothing by default, and the
   * executor returns a message-model result.
   */
  @Test
  public void testGetSampleDataWithRemoteExecutorSuccess() {
    // Given
    setupComponentElementDeclaration();

    MessageModel mockMessageModel = mock(MessageModel.class);
    // A real SampleDataMessageModelResult built with a model; the session must convert it into a
    // successful ComponentSampleDataResult with no failure.
    SampleDataMessageModelResult successResult = new SampleDataMessageModelResult(mockMessageModel);

    // Returning the raw remote result skips the remote lambda, so only the conversion to
    // ComponentSampleDataResult is tested.
    when(mockRemoteSessionExecutor.withRemoteDeclarationSession(any(Function.class), any(Function.class)))
        .thenReturn(successResult);

    // When
    ComponentSampleDataResult result = defaultDeclarationSession.getSampleData(mockComponentElementDeclaration);

    // Then
    assertNotNull("Result should not be null", result);
    assertTrue("Result should indicate success", result.isSuccess());
    assertFalse("Should not have failure", result.getFailure().isPresent());

    // Verify validation was called
    try {
      // As in the connection test, a missing call would raise an AssertionError, which this catch
      // does not intercept.
      verify(mockCallValidator).validateComponent(eq(mockComponentElementDeclaration), any(), any(), any());
    } catch (Exception e) {
      // This won't happen in test
    }
  }

  @Test
  public void testGetSampleDataWithRemoteExecutorException() {
    // Given
    setupComponentElementDeclaration();
    // Only this message is asserted on the resulting failure; reason and failure code are left
    // unchecked for remote errors.
    RuntimeException remoteException = new RuntimeException("Remote sample data failed");

    when(mockRemoteSessionExecutor.withRemoteDeclarationSession(any(Function.class), any(Function.class)))
        .thenAnswer(invocation -> {
          @SuppressWarnings("unchecked")
          Function<Exception, SampleDataMessageModelResult> errorHandler =
              (Function<Exception, SampleDataMessageModelResult>) invocation.getArgument(1);
          // Runs the session's sample-data error handler, which must return a
          // SampleDataMessageModelResult that is then converted into a failed
          // ComponentSampleDataResult.
          return errorHandler.apply(remoteException);
        });

    // When
    ComponentSampleDataResult result = defaultDeclarationSession.getSampleData(mockComponentElementDeclaration);

    // Then
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    assertTrue("Should have failure", result.getFailure().isPresent());

    ComponentSampleDataFailure failure = result.getFailure().get();
    assertEquals("Should have remote error message", "Remote sample data failed", failure.getMessage());
  }

  // ========== getCacheService method tests ==========

  @Test
  public void testGetCacheService() {
    // When
    DeclarationSessionCacheService result = defaultDeclarationSession.getCacheService();

    // Then
    assertNotNull("Result should not be null", result);
    // The getter returns the exact instance given to the constructor; assertEquals on a mock falls
    // back to identity.
    assertEquals("Should return the same cache service", mockCacheService, result);
  }

  // ========== dispose method tests ==========

  @Test
  public void testDisposeWhenDeployed() {
    // Given
    when(mockRemoteDeclarationSessionProvider.isDeployed()).thenReturn(true);
    // The return value of the remote call is not needed by dispose, so null is enough and the
    // remote function itself never runs.
    when(mockRemoteSessionExecutor.withRemoteDeclarationSession(any(Function.class), any(Function.class)))
        .thenReturn(null);

    // When
    defaultDeclarationSession.dispose();

    // Then
    verify(mockRemoteDeclarationSessionProvider).isDeployed();
    // When isDeployed reports true, dispose checks deployment first and then goes through the
    // remote executor exactly once.
    verify(mockRemoteSessionExecutor).withRemoteDeclarationSession(any(Function.class), any(Function.class));
  }

  @Test
  public void testDisposeWhenNotDeployed() {
    // Given
    when(mockRemoteDeclarationSessionProvider.isDeployed()).thenReturn(false);

    // When
    defaultDeclarationSession.dispose();

    // Then
    verify(mockRemoteDeclarationSessionProvider).isDeployed();
    // With nothing deployed, dispose must skip the remote executor entirely; never() fails the
    // test on any call.
    verify(mockRemoteSessionExecutor, never()).withRemoteDeclarationSession(any(Function.class), any(Function.class));
  }

  // ========== invokeMethod method tests ==========

  @Test
  public void testInvokeMethodTestConnection() {
    // Given
    String methodName = "testConnection";
    // classes holds the fully qualified parameter type names that invokeMethod uses together with
    // the method name to choose the target.
    String[] classes = {"java.lang.String"};
    // Each argument is a serialized string; the serializer stub turns "configName" into
    // "testConfig" before testConnection runs.
    String[] arguments = {"configName"};

    // Setup serializer mocks
    setupSerializerForInvokeMethod();

    // Executor result is the mock connection result, which must reach serialize unchanged, as
    // verified below.
    when(mockRemoteSessionExecutor.withRemoteDeclarationSession(any(Function.class), any(Function.class)))
        .thenReturn(mockConnectionValidationResult);

    // When
    Object result = defaultDeclarationSession.invokeMethod(methodName, classes, arguments);

    // Then
    assertNotNull("Result should not be null", result);
    // invokeMethod returns whatever serialize produced, here the fixed string from
    // setupSerializerForInvokeMethod.
    assertEquals("Should return serialized result", "serializedResult", result);

    // Verify serializer was called
    verify(mockSerializer).deserialize("configName");
    // Confirms the round trip: one deserialize per argument on the way in, one serialize of the
    // method result on the way out.
    verify(mockSerializer).serialize(mockConnectionValidationResult);
  }

  @Test
  public void testInvokeMethodGetCacheService() {
    // Given
    String methodName = "getCacheService";
    // Empty arrays select the no-argument overload.
    String[] classes = {};
    String[] arguments = {};

    // When
    Object result = defaultDeclarationSession.invokeMethod(methodName, classes, arguments);

    // Then
    assertNotNull("Result should not be null", result);
    // No serializer stubs are set up here, so the mock serialize would give null; getting the
    // cache service instance back shows this call's result is returned as is, not passed through
    // serialize.
    assertEquals("Should return cache service", mockCacheService, result);
  }

  @Test
  public void testInvokeMethodDispose() {
    // Given
    String methodName = "dispose";
    String[] classes = {};
    String[] arguments = {};

    // Not deployed, so dispose returns without touching the executor, keeping the test independent
    // of executor stubs.
    when(mockRemoteDeclarationSessionProvider.isDeployed()).thenReturn(false);

    // When
    Object result = defaultDeclarationSession.invokeMethod(methodName, classes, arguments);

    // Then
    assertNull("Result should be null for dispose", result);
    // Proves the reflective dispatch really ran dispose and did not just return null.
    verify(mockRemoteDeclarationSessionProvider).isDeployed();
  }

  /**
   * An unknown method name must be rejected with IllegalArgumentException rather than ignored or
   * returned as null.
   */
  @Test(expected = IllegalArgumentException.class)
  public void testInvokeMethodWithInvalidMethodName() {
    // Given
    String methodName = "invalidMethod";
    String[] classes = {};
    String[] arguments = {};

    // When
    defaultDeclarationSession.invokeMethod(methodName, classes, arguments);

    // Then - exception expected
  }

  @Test
  public void testInvokeMethodGetSampleData() {
    // Given
    String methodName = "getSampleData";
    // The type name must match getSampleData's parameter type exactly for dispatch to find the
    // method.
    String[] classes = {"org.mule.runtime.app.declaration.api.ComponentElementDeclaration"};
    String[] arguments = {"componentDecl"};

    // Setup serializer mocks
    setupSerializerForInvokeMethod();

    MessageModel mockMessageModel = mock(MessageModel.class);
    // Same success result as the direct getSampleData test, so the serialized value comes from the
    // converted result.
    SampleDataMessageModelResult successResult = new SampleDataMessageModelResult(mockMessageModel);

    when(mockRemoteSessionExecutor.withRemoteDeclarationSession(any(Function.class), any(Function.class)))
        .thenReturn(successResult);

    // When
    Object result = defaultDeclarationSession.invokeMethod(methodName, classes, arguments);

    // Then
    assertNotNull("Result should not be null", result);
    assertEquals("Should return serialized result", "serializedResult", result);

    // Verify serializer was called
    verify(mockSerializer).deserialize("componentDecl");
    // serialize receives the converted ComponentSampleDataResult, not the
    // SampleDataMessageModelResult returned by the executor.
    verify(mockSerializer).serialize(any(ComponentSampleDataResult.class));
  }

  // ========== Additional Coverage Tests ==========

  @Test
  public void testMultipleMethodCallsConsistency() {
    // Given & When
    DeclarationSessionCacheService cacheResult1 = defaultDeclarationSession.getCacheService();
    // A second call must not create or swap the service; both calls return the instance set at
    // construction.
    DeclarationSessionCacheService cacheResult2 = defaultDeclarationSession.getCacheService();

    // Then
    assertEquals("Should return consistent results", cacheResult1, cacheResult2);
    assertEquals("Should be the same instance", mockCacheService, cacheResult1);
  }

  @Test
  public void testTestConnectionWithNullConfigName() throws Exception {
    // Given
    String configName = null;
    // The session passes a null config name straight to the validator, and the validator's failure
    // decides the result.
    SessionCallValidationException validationException = new SessionCallValidationException(
                                                                                           "Config name cannot be null",
                                                                                           "Invalid input",
                                                                                           "INVALID_ELEMENT");

    // eq(null) matches a null argument, so the stub fires for the null config name.
    doThrow(validationException).when(mockCallValidator).validateConfig(eq(configName), any());

    // When
    ConnectionValidationResult result = defaultDeclarationSession.testConnection(configName);

    // Then
    assertNotNull("Result should not be null", result);
    assertFalse("Connection should be invalid", result.isValid());
    assertEquals("Should have validation error message", "Config name cannot be null", result.getMessage());
  }

  @Test
  public void testGetSampleDataWithNullComponentDeclaration() throws Exception {
    // Given
    ComponentElementDeclaration nullDeclaration = null;
    // Null declarations follow the same path: validation error is turned into a failure result,
    // not a NullPointerException from the session.
    SessionCallValidationException validationException = new SessionCallValidationException(
                                                                                           "Component declaration cannot be null",
                                                                                           "Invalid input",
                                                                                           "INVALID_ELEMENT");

    // The declaration matcher is eq(null); the other three arguments still accept anything,
    // including values derived from the null declaration.
    doThrow(validationException).when(mockCallValidator).validateComponent(eq(nullDeclaration), any(), any(), any());

    // When
    ComponentSampleDataResult result = defaultDeclarationSession.getSampleData(nullDeclaration);

    // Then
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    assertTrue("Should have failure", result.getFailure().isPresent());

    ComponentSampleDataFailure failure = result.getFailure().get();
    assertEquals("Should have validation error message", "Component declaration cannot be null", failure.getMessage());
  }

  /**
   * Calls dispose twice while deployed to show nothing in the session blocks a second remote
   * dispose.
   */
  @Test
  public void testDisposeMultipleCalls() {
    // Given
    when(mockRemoteDeclarationSessionProvider.isDeployed()).thenReturn(true);
    // Stub applies to both calls, each returning null.
    when(mockRemoteSessionExecutor.withRemoteDeclarationSession(any(Function.class), any(Function.class)))
        .thenReturn(null);

    // When
    defaultDeclarationSession.dispose();
    // The second call repeats the deployment check and the remote call, as the times(2) checks
    // below require.
    defaultDeclarationSession.dispose();

    // Then
    verify(mockRemoteDeclarationSessionProvider, times(2)).isDeployed();
    // Two remote executions for two dispose calls; the session keeps no disposed flag that would
    // skip the second.
    verify(mockRemoteSessionExecutor, times(2)).withRemoteDeclarationSession(any(Function.class), any(Function.class));
  }

  // ========== Helper Methods ==========

  private void setupMocks() {
    // Setup basic mock behaviors
    lenient().when(mockParameterizedElementDeclaration.getName()).thenReturn("testElement");
    // lenient() keeps strict stubbing from complaining in tests that never read these names.
    lenient().when(mockParameterizedElementDeclaration.getDeclaringExtension()).thenReturn("testExtension");

    lenient().when(mockComponentElementDeclaration.getName()).thenReturn("testComponent");
    // Name and extension stubs for the component declaration that the getSampleData tests pass to
    // the session and validator.
    lenient().when(mockComponentElementDeclaration.getDeclaringExtension()).thenReturn("testExtension");

    // Default validity is true so any test that reads isValid on the mock result sees a valid
    // connection unless it re-stubs it.
    lenient().when(mockConnectionValidationResult.isValid()).thenReturn(true);
  }

  /**
   * Builds the session through the declared constructor and then replaces two private fields; the
   * field names must match the class exactly or getDeclaredField throws NoSuchFieldException.
   */
  private void createDefaultDeclarationSessionUsingReflection() throws Exception {
    // Use reflection to create DefaultDeclarationSession through its declared constructor
    Constructor<DefaultDeclarationSession> constructor = DefaultDeclarationSession.class
        .getDeclaredConstructor(
                                RemoteDeclarationSessionProvider.class,
                                Serializer.class,
                                ExtensionModelProvider.class,
                                ConfigurationDeclarationProvider.class,
                                RuntimeToolingService.class,
                                DeclarationValueProviderCache.class,
                                DeclarationMetadataCache.class,
                                DeclarationSessionCacheService.class,
                                ExpressionLanguage.class);
    // Allows the reflective call whatever access modifier the constructor has.
    constructor.setAccessible(true);

    // Argument order must follow the parameter types above; the four collaborators created inline
    // are throwaway mocks that no test stubs or checks.
    defaultDeclarationSession = constructor.newInstance(
                                                        mockRemoteDeclarationSessionProvider,
                                                        mockSerializer,
                                                        mock(ExtensionModelProvider.class),
                                                        mock(ConfigurationDeclarationProvider.class),
                                                        mock(RuntimeToolingService.class),
                                                        mockValueProviderCache,
                                                        mockMetadataCache,
                                                        mockCacheService,
                                                        mock(ExpressionLanguage.class));

    // Override private fields using reflection
    Field remoteSessionExecutorField = DefaultDeclarationSession.class.getDeclaredField("remoteSessionExecutor");
    remoteSessionExecutorField.setAccessible(true);
    remoteSessionExecutorField.set(defaultDeclarationSession, mockRemoteSessionExecutor);

    // Replacing the validator the same way lets tests make validation throw without building real
    // declarations or extension models.
    Field callValidatorField = DefaultDeclarationSession.class.getDeclaredField("callValidator");
    callValidatorField.setAccessible(true);
    callValidatorField.set(defaultDeclarationSession, mockCallValidator);
  }

  /**
   * Re-applies the same name and extension stubs as setupMocks, so sample-data tests do not rely
   * on setUp having stubbed them.
   */
  private void setupComponentElementDeclaration() {
    lenient().when(mockComponentElementDeclaration.getName()).thenReturn("testComponent");
    lenient().when(mockComponentElementDeclaration.getDeclaringExtension()).thenReturn("testExtension");
  }

  /**
   * Maps each serialized argument string to the object the session should receive; an unmapped
   * string deserializes to null on the mock.
   */
  private void setupSerializerForInvokeMethod() {
    // Setup deserialize mocks for the string inputs used by the tests
    when(mockSerializer.deserialize("elementDecl")).thenReturn(mockParameterizedElementDeclaration);
    when(mockSerializer.deserialize("componentDecl")).thenReturn(mockComponentElementDeclaration);
    when(mockSerializer.deserialize("param")).thenReturn("testParam");
    when(mockSerializer.deserialize("selector")).thenReturn("testSelector");
    // The stub returns a Boolean, autoboxed from the literal false.
    when(mockSerializer.deserialize("false")).thenReturn(false);
    // This value becomes the config name passed to testConnection during invokeMethod.
    when(mockSerializer.deserialize("configName")).thenReturn("testConfig");

    // Setup serialize mock
    when(mockSerializer.serialize(any())).thenReturn("serializedResult");
  }
}
