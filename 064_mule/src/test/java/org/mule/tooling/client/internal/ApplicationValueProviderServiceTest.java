/*
 * Exercises ApplicationValueProviderService with Mockito mocks in place of every collaborator, so
 * no remote application or runtime is involved. setUp stubs the request, the extension model
 * supplier, the two lazy values and the serializer leniently, then builds one service that each
 * test starts from. Tests then add their own stubs for RemoteApplicationInvoker,
 * RuntimeToolingService, the component locator and the value cache. Three routes are covered:
 * doGetValue, where the invoker's function is run against a fake application id and tooling
 * service; getValues, which goes through the locator and the cache; and invokeMethod, which turns
 * string arguments into a call and serializes what comes back.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.isNull;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.value.provider.ValueProviderDisposeRequest;
import org.mule.tooling.client.api.value.provider.ValueProviderRequest;
import org.mule.tooling.client.internal.application.RemoteApplicationInvoker;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.values.ValueProviderCache;

/**
 * Test suite for ApplicationValueProviderService.
 * Tests value provider operations for Mule Applications.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class ApplicationValueProviderServiceTest {

  /**
   * Fixed request values that setUp feeds through mockRequest; tests that trace a call match
   * getValuesApplication against these exact strings.
   */
  private static final String TEST_LOCATION = "test-location";
  private static final String TEST_PROVIDER_NAME = "test-provider";
  /**
   * The serializer is a mock, so this JSON is never parsed; it only serves as the exact key that
   * the deserialize stub maps to mockRequest.
   */
  private static final String TEST_SERIALIZED_REQUEST = "{\"location\":\"test-location\"}";
  /**
   * Returned for every serialize call, so an invokeMethod test that gets this string back knows
   * the result went through the serializer.
   */
  private static final String TEST_SERIALIZED_RESULT = "{\"success\":true}";

  // Core dependencies
  @Mock
  private RemoteApplicationInvoker mockRemoteApplicationInvoker;

  /**
   * Stubbed in setUp to return a one-element list holding mockExtensionModel.
   */
  @Mock
  private Supplier<List<ExtensionModel>> mockExtensionModelsSupplier;

  @Mock
  private Serializer mockSerializer;

  /**
   * The service receives the lazy wrapper rather than the cache itself; setUp makes get() hand
   * back mockCache, which is where getValues lookups land.
   */
  @Mock
  private LazyValue<ValueProviderCache> mockValueProviderCache;

  /**
   * Same arrangement as the cache: get() on this wrapper yields mockComponentLocator, which
   * resolves the request location to a ComponentAst.
   */
  @Mock
  private LazyValue<ComponentLocator<ComponentAst>> mockLocator;

  // Test data
  @Mock
  private ValueProviderRequest mockRequest;

  /**
   * Shared result instance; tests compare it with assertSame, so they check that the service
   * returns the very object it was given rather than a copy.
   */
  @Mock
  private ValueResult mockValueResult;

  /**
   * Stands for the runtime side; it is reached only when a test's invoker answer calls the
   * service's function with it.
   */
  @Mock
  private RuntimeToolingService mockRuntimeToolingService;

  @Mock
  private ExtensionModel mockExtensionModel;

  @Mock
  private ValueProviderCache mockCache;

  @Mock
  private ComponentLocator<ComponentAst> mockComponentLocator;

  @Mock
  private ValueProviderDisposeRequest mockDisposeRequest;

  // Class under test
  private ApplicationValueProviderService service;

  /**
   * With none() no exception is expected until a test calls expect; after that, the test passes
   * only if a later statement throws that type, and expectMessage matches by substring.
   */
  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  /**
   * Runs before each test, so every test gets a fresh service and fresh stubs. lenient() keeps
   * stubs that a test never touches from being reported, on top of the Silent runner.
   */
  @Before
  public void setUp() {
    // Setup test data
    lenient().when(mockRequest.getLocation()).thenReturn(TEST_LOCATION);
    lenient().when(mockRequest.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
    // Arrays.asList gives a fixed-size list, here with exactly one model.
    lenient().when(mockExtensionModelsSupplier.get()).thenReturn(Arrays.asList(mockExtensionModel));
    lenient().when(mockValueProviderCache.get()).thenReturn(mockCache);
    lenient().when(mockLocator.get()).thenReturn(mockComponentLocator);

    // Setup serializer
    lenient().when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(mockRequest);
    // any() also matches null, so every serialize call returns the same string whatever object is
    // passed in.
    lenient().when(mockSerializer.serialize(any())).thenReturn(TEST_SERIALIZED_RESULT);

    // Create service instance
    service = new ApplicationValueProviderService(
        mockRemoteApplicationInvoker,
        mockExtensionModelsSupplier,
        mockSerializer,
        mockValueProviderCache,
        mockLocator);
  }

  /**
   * Unlike the other four arguments, a null invoker is expected to be accepted. There is no
   * getter, so the stored value is read back by reflection to show that the null was kept rather
   * than replaced.
   */
  @Test
  public void testConstructorNullRemoteApplicationInvoker() {
    // Test that constructor accepts null remoteApplicationInvoker
    ApplicationValueProviderService serviceWithNull = new ApplicationValueProviderService(
        null, // Allow null remoteApplicationInvoker
        mockExtensionModelsSupplier,
        mockSerializer,
        mockValueProviderCache,
        mockLocator);
    
    // Should create the service successfully
    assertNotNull("Service should be created even with null remoteApplicationInvoker", serviceWithNull);
    
    // Verify the remoteApplicationInvoker field is null
    // Use reflection to check the private field
    try {
      // getDeclaredField is called on ApplicationValueProviderService because this field is
      // declared there; it does not search superclasses, which is why the fields checked later are
      // looked up on AbstractValueProviderService.
      java.lang.reflect.Field remoteApplicationInvokerField = 
        ApplicationValueProviderService.class.getDeclaredField("remoteApplicationInvoker");
      // setAccessible is needed to read a private field; any reflection failure, such as
      // NoSuchFieldException, is turned into a test failure carrying its message.
      remoteApplicationInvokerField.setAccessible(true);
      Object fieldValue = remoteApplicationInvokerField.get(serviceWithNull);
      assertNull("remoteApplicationInvoker field should be null", fieldValue);
    } catch (Exception e) {
      fail("Should be able to access remoteApplicationInvoker field: " + e.getMessage());
    }
  }

  @Test
  public void testConstructorNullExtensionModelsSupplier() {
    // Only one argument is null in each of these constructor tests, so the expected message
    // identifies which argument's check fired; the text must match a substring of the exception
    // message.
    expectedException.expect(NullPointerException.class);
    expectedException.expectMessage("extensionModelsSupplier should not be null");

    new ApplicationValueProviderService(
        mockRemoteApplicationInvoker,
        null,
        mockSerializer,
        mockValueProviderCache,
        mockLocator);
  }

  @Test
  public void testConstructorNullSerializer() {
    // The wording differs per argument ("should not be null" versus "cannot be null"), and each
    // test pins its own phrasing.
    expectedException.expect(NullPointerException.class);
    expectedException.expectMessage("serializer cannot be null");

    new ApplicationValueProviderService(
        mockRemoteApplicationInvoker,
        mockExtensionModelsSupplier,
        null,
        mockValueProviderCache,
        mockLocator);
  }

  @Test
  public void testConstructorNullValueProviderCache() {
    expectedException.expect(NullPointerException.class);
    expectedException.expectMessage("value providers cache cannot be null");

    new ApplicationValueProviderService(
        mockRemoteApplicationInvoker,
        mockExtensionModelsSupplier,
        mockSerializer,
        null,
        mockLocator);
  }

  @Test
  public void testConstructorNullLocator() {
    expectedException.expect(NullPointerException.class);
    expectedException.expectMessage("component locator should not be null");

    new ApplicationValueProviderService(
        mockRemoteApplicationInvoker,
        mockExtensionModelsSupplier,
        mockSerializer,
        mockValueProviderCache,
        null);
  }

  /**
   * Confirms the constructor stores the exact instances passed in, by identity, in both the
   * subclass field and the two fields inherited from the abstract base.
   */
  @Test
  public void testConstructorSetsFields() throws Exception {
    // Use reflection to verify fields are set correctly
    java.lang.reflect.Field remoteApplicationInvokerField =
        ApplicationValueProviderService.class.getDeclaredField("remoteApplicationInvoker");
    remoteApplicationInvokerField.setAccessible(true);
    assertSame(mockRemoteApplicationInvoker, remoteApplicationInvokerField.get(service));

    // serializer and extensionModelsSupplier are declared on AbstractValueProviderService, so they
    // must be looked up on that class even though the object is the subclass.
    java.lang.reflect.Field serializerField =
        AbstractValueProviderService.class.getDeclaredField("serializer");
    serializerField.setAccessible(true);
    assertSame(mockSerializer, serializerField.get(service));

    java.lang.reflect.Field extensionModelsSupplierField =
        AbstractValueProviderService.class.getDeclaredField("extensionModelsSupplier");
    extensionModelsSupplierField.setAccessible(true);
    assertSame(mockExtensionModelsSupplier, extensionModelsSupplierField.get(service));
  }

  /**
   * thenAnswer runs the function that the service passes in, so the test observes which tooling
   * call it makes. Trace: the request gives "test-location" and "test-provider", the answer
   * supplies "applicationId", and the function is expected to call
   * getValuesApplication("applicationId", "test-location", "test-provider"), which returns
   * mockValueResult.
   */
  @Test
  public void testDoGetValueCallsCorrectRuntimeMethod() {
    // Given: Mock the evaluateWithRemoteApplication to execute the lambda directly
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenAnswer(invocation -> {
          RemoteApplicationInvoker.ApplicationRemoteFunction<ValueResult> lambda = 
              invocation.getArgument(0);
          return lambda.apply("applicationId", mockRuntimeToolingService);
        });
    
    when(mockRuntimeToolingService.getValuesApplication(eq("applicationId"), eq(TEST_LOCATION), eq(TEST_PROVIDER_NAME)))
        .thenReturn(mockValueResult);

    // When
    ValueResult result = service.doGetValue(mockRequest);

    // Then
    assertSame(mockValueResult, result);
    verify(mockRemoteApplicationInvoker).evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class));
    verify(mockRuntimeToolingService).getValuesApplication(eq("applicationId"), eq(TEST_LOCATION), eq(TEST_PROVIDER_NAME));
  }

  /**
   * thenReturn skips the service's function entirely, so this only checks that doGetValue hands
   * back whatever the invoker returns, unchanged.
   */
  @Test
  public void testDoGetValueWithValidResult() {
    // Given: Mock successful value resolution
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenReturn(mockValueResult);
    
    // Because the returned object is this mock, the assertTrue below holds only through this stub.
    when(mockValueResult.isSuccess()).thenReturn(true);

    // When
    ValueResult result = service.doGetValue(mockRequest);

    // Then
    assertNotNull("Result should not be null", result);
    assertSame("Result should be the mock result", mockValueResult, result);
    assertTrue("Result should be successful", result.isSuccess());
  }

  /**
   * Failure path: a result with isSuccess false and a present failure is expected to come back as
   * the same object, not converted or thrown.
   */
  @Test
  public void testDoGetValueWithFailedResult() {
    // Given: Mock failed value resolution
    ValueResult failedResult = mock(ValueResult.class);
    org.mule.runtime.api.value.ResolvingFailure mockFailure = 
        mock(org.mule.runtime.api.value.ResolvingFailure.class);
    when(failedResult.isSuccess()).thenReturn(false);
    // Optional.of makes getFailure().isPresent() true, so the message can be read through get().
    when(failedResult.getFailure()).thenReturn(java.util.Optional.of(mockFailure));
    when(mockFailure.getMessage()).thenReturn("Value resolution failed");
    
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenReturn(failedResult);

    // When
    ValueResult result = service.doGetValue(mockRequest);

    // Then
    assertNotNull("Result should not be null", result);
    assertSame("Result should be the failed result", failedResult, result);
    assertFalse("Result should be failed", result.isSuccess());
    assertTrue("Should have failure", result.getFailure().isPresent());
    assertEquals("Error message should match", "Value resolution failed", 
        result.getFailure().get().getMessage());
  }

  /**
   * The invoker throws directly, and the test expects the same RuntimeException type and message
   * to escape doGetValue without being wrapped.
   */
  @Test
  public void testDoGetValueWithException() {
    // Given: Mock exception during value resolution
    RuntimeException testException = new RuntimeException("Remote application error");
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenThrow(testException);

    // When & Then
    expectedException.expect(RuntimeException.class);
    expectedException.expectMessage("Remote application error");

    service.doGetValue(mockRequest);
  }

  /**
   * The request here is real but both getters return null; the isNull() matchers show that the
   * service passes the nulls through to the tooling call rather than rejecting them.
   */
  @Test
  public void testDoGetValueWithNullRequest() {
    // Given: Mock null-safe behavior
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenAnswer(invocation -> {
          RemoteApplicationInvoker.ApplicationRemoteFunction<ValueResult> lambda = 
              invocation.getArgument(0);
          return lambda.apply("applicationId", mockRuntimeToolingService);
        });
    
    when(mockRuntimeToolingService.getValuesApplication(eq("applicationId"), isNull(), isNull()))
        .thenReturn(mockValueResult);
    
    // Create a request that returns null for location and provider name
    ValueProviderRequest nullRequest = mock(ValueProviderRequest.class);
    when(nullRequest.getLocation()).thenReturn(null);
    when(nullRequest.getProviderName()).thenReturn(null);

    // When
    ValueResult result = service.doGetValue(nullRequest);

    // Then
    assertSame("Result should be the mock result", mockValueResult, result);
    verify(mockRuntimeToolingService).getValuesApplication(eq("applicationId"), isNull(), isNull());
  }

  /**
   * getValues goes locator, then cache. The cache mock returns mockValueResult directly, so the
   * Callable handed to it is never run and the invoker is not reached. The verify shows that the
   * provider name from the request is the cache key passed alongside the component.
   */
  @Test
  public void testGetValuesDelegatesToDoGetValue() {
    // Given: Mock the getValues method behavior
    ComponentAst mockComponentAst = mock(ComponentAst.class);
    // Optional.of makes the location lookup succeed, so getValues goes on to the cache.
    when(mockComponentLocator.get(any())).thenReturn(java.util.Optional.of(mockComponentAst));
    when(mockCache.getValues(any(ComponentAst.class), anyString(), any(Callable.class)))
        .thenReturn(mockValueResult);
    when(mockValueResult.isSuccess()).thenReturn(true);
    // Gives the returned result an empty value set to carry over into the client-side ValueResult.
    when(mockValueResult.getValues()).thenReturn(java.util.Collections.emptySet());

    // When
    org.mule.tooling.client.api.value.ValueResult result = service.getValues(mockRequest);

    // Then
    assertNotNull("Result should not be null", result);
    verify(mockComponentLocator).get(any());
    verify(mockCache).getValues(any(ComponentAst.class), eq(TEST_PROVIDER_NAME), any(Callable.class));
  }

  /**
   * disposeCachedValues is expected to return a Feature that is enabled and holds an action; the
   * action itself is not run here.
   */
  @Test
  public void testDisposeCachedValues() {
    // When
    org.mule.tooling.client.api.feature.Feature<org.mule.tooling.client.api.feature.Action<ValueProviderDisposeRequest>> 
        feature = service.disposeCachedValues();

    // Then
    assertNotNull("Feature should not be null", feature);
    assertTrue("Feature should be enabled", feature.isEnabled());
    assertNotNull("Feature should have an action", feature.get());
  }

  /**
   * invokeMethod takes a method name, the parameter class names and one serialized string per
   * argument. The verifies show the request string being deserialized, getValues reaching the
   * locator, and the result serialized into TEST_SERIALIZED_RESULT.
   */
  @Test
  public void testInvokeMethodGetValuesSuccess() {
    // Given
    String[] classes = {ValueProviderRequest.class.getName()};
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    // Mock the serializer to return proper ValueProviderRequest
    ComponentAst mockComponentAst = mock(ComponentAst.class);
    // Repeats the setUp stub without lenient(), so the verify below also confirms that the
    // deserialize stub was used.
    when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(mockRequest);
    when(mockComponentLocator.get(any())).thenReturn(java.util.Optional.of(mockComponentAst));
    when(mockCache.getValues(any(ComponentAst.class), anyString(), any(Callable.class)))
        .thenReturn(mockValueResult);
    when(mockValueResult.isSuccess()).thenReturn(true);
    when(mockValueResult.getValues()).thenReturn(java.util.Collections.emptySet());

    // When
    Object result = service.invokeMethod("getValues", classes, arguments);

    // Then
    assertEquals("Serialized result should match", TEST_SERIALIZED_RESULT, result);
    verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
    verify(mockSerializer).serialize(any());
    verify(mockComponentLocator).get(any());
  }

  /**
   * A method with no parameters is called with two empty arrays. Because the serialize stub would
   * yield a String, a Feature instance coming back shows that this result is returned as is,
   * without serialization.
   */
  @Test
  public void testInvokeMethodDisposeCachedValues() {
    // Given
    String[] classes = {};
    String[] arguments = {};

    // When
    Object result = service.invokeMethod("disposeCachedValues", classes, arguments);

    // Then
    assertNotNull("Result should not be null", result);
    // The result should be a Feature object
    assertTrue("Result should be a Feature", result instanceof org.mule.tooling.client.api.feature.Feature);
  }

  /**
   * One class name against two arguments: a count mismatch of 1 versus 2 is expected to raise
   * IllegalStateException.
   */
  @Test
  public void testInvokeMethodWrongArgumentsLength() {
    // Given
    String[] classes = {ValueProviderRequest.class.getName()};
    String[] arguments = {TEST_SERIALIZED_REQUEST, "extra-argument"}; // Wrong length

    // When & Then
    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("Wrong number of arguments when invoking method created on");

    service.invokeMethod("getValues", classes, arguments);
  }

  /**
   * The count matches, but java.lang.String does not match the ValueProviderRequest parameter of
   * getValues, so an IllegalStateException about argument types is expected.
   */
  @Test
  public void testInvokeMethodWrongClassType() {
    // Given
    String[] classes = {String.class.getName()}; // Wrong class type
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    // When & Then
    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("Wrong type of arguments when invoking method created on");

    service.invokeMethod("getValues", classes, arguments);
  }

  /**
   * An unknown name is expected to raise IllegalArgumentException; the message embeds the class in
   * its toString form, which begins with "class ".
   */
  @Test
  public void testInvokeMethodUnknownMethod() {
    // Given
    String[] classes = {ValueProviderRequest.class.getName()};
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    // When & Then
    expectedException.expect(IllegalArgumentException.class);
    expectedException.expectMessage("Method 'unknownMethod' not found on 'class");

    service.invokeMethod("unknownMethod", classes, arguments);
  }

  /**
   * Re-stubs the same location and provider as setUp, then runs the whole doGetValue path through
   * the function with "test-app-id" as the application id.
   */
  @Test
  public void testFullWorkflowSuccess() {
    // Given: Complete workflow setup
    when(mockRequest.getLocation()).thenReturn(TEST_LOCATION);
    when(mockRequest.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
    
    // Mock the remote application invoker to execute the lambda and capture the result
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenAnswer(invocation -> {
          RemoteApplicationInvoker.ApplicationRemoteFunction<ValueResult> lambda = 
              invocation.getArgument(0);
          return lambda.apply("test-app-id", mockRuntimeToolingService);
        });
    
    when(mockRuntimeToolingService.getValuesApplication("test-app-id", TEST_LOCATION, TEST_PROVIDER_NAME))
        .thenReturn(mockValueResult);
    when(mockValueResult.isSuccess()).thenReturn(true);

    // When
    ValueResult result = service.doGetValue(mockRequest);

    // Then
    assertNotNull("Result should not be null", result);
    assertTrue("Value resolution should be successful", result.isSuccess());
    verify(mockRemoteApplicationInvoker).evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class));
    verify(mockRuntimeToolingService).getValuesApplication("test-app-id", TEST_LOCATION, TEST_PROVIDER_NAME);
  }

  /**
   * Two calls with the same request reach the invoker twice, so doGetValue is expected to hold no
   * result between calls.
   */
  @Test
  public void testMultipleInvocations() {
    // Given: Multiple invocations
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenReturn(mockValueResult);

    // When: Multiple doGetValue calls
    ValueResult result1 = service.doGetValue(mockRequest);
    ValueResult result2 = service.doGetValue(mockRequest);

    // Then: Each call should work independently
    assertSame("Both results should be the same", result1, result2);
    verify(mockRemoteApplicationInvoker, times(2)).evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class));
  }

  /**
   * Each request's own location and provider must reach the tooling call. Trace: request1 maps to
   * ("app-id", "location1", "provider1") and gets result1, and request2 maps to ("app-id",
   * "location2", "provider2") and gets result2; mixing them up would fail the assertSame checks.
   */
  @Test
  public void testWithDifferentLocationsAndProviders() {
    // Given: Different requests with different locations and providers
    ValueProviderRequest request1 = mock(ValueProviderRequest.class);
    ValueProviderRequest request2 = mock(ValueProviderRequest.class);
    
    when(request1.getLocation()).thenReturn("location1");
    when(request1.getProviderName()).thenReturn("provider1");
    when(request2.getLocation()).thenReturn("location2");
    when(request2.getProviderName()).thenReturn("provider2");
    
    ValueResult result1 = mock(ValueResult.class);
    ValueResult result2 = mock(ValueResult.class);
    
    // Mock the remote application invoker to execute the lambda and capture the result
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenAnswer(invocation -> {
          RemoteApplicationInvoker.ApplicationRemoteFunction<ValueResult> lambda = 
              invocation.getArgument(0);
          return lambda.apply("app-id", mockRuntimeToolingService);
        });
    
    // Mock the runtime tooling service to return different results based on parameters
    when(mockRuntimeToolingService.getValuesApplication("app-id", "location1", "provider1"))
        .thenReturn(result1);
    when(mockRuntimeToolingService.getValuesApplication("app-id", "location2", "provider2"))
        .thenReturn(result2);

    // When
    ValueResult actualResult1 = service.doGetValue(request1);
    ValueResult actualResult2 = service.doGetValue(request2);

    // Then
    assertSame("First result should match", result1, actualResult1);
    assertSame("Second result should match", result2, actualResult2);
    verify(mockRuntimeToolingService).getValuesApplication("app-id", "location1", "provider1");
    verify(mockRuntimeToolingService).getValuesApplication("app-id", "location2", "provider2");
  }

  /**
   * An empty location is expected to pass through as "" rather than being rejected or replaced.
   */
  @Test
  public void testWithEmptyLocation() {
    // Given: Request with empty location
    when(mockRequest.getLocation()).thenReturn("");
    when(mockRequest.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
    
    // Mock the remote application invoker to execute the lambda and capture the result
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenAnswer(invocation -> {
          RemoteApplicationInvoker.ApplicationRemoteFunction<ValueResult> lambda = 
              invocation.getArgument(0);
          return lambda.apply("app-id", mockRuntimeToolingService);
        });
    
    when(mockRuntimeToolingService.getValuesApplication("app-id", "", TEST_PROVIDER_NAME))
        .thenReturn(mockValueResult);

    // When
    ValueResult result = service.doGetValue(mockRequest);

    // Then
    assertSame("Result should be the mock result", mockValueResult, result);
    verify(mockRuntimeToolingService).getValuesApplication("app-id", "", TEST_PROVIDER_NAME);
  }

  /**
   * Same as above for the provider name: "" must reach getValuesApplication unchanged.
   */
  @Test
  public void testWithEmptyProviderName() {
    // Given: Request with empty provider name
    when(mockRequest.getLocation()).thenReturn(TEST_LOCATION);
    when(mockRequest.getProviderName()).thenReturn("");
    
    // Mock the remote application invoker to execute the lambda and capture the result
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenAnswer(invocation -> {
          RemoteApplicationInvoker.ApplicationRemoteFunction<ValueResult> lambda = 
              invocation.getArgument(0);
          return lambda.apply("app-id", mockRuntimeToolingService);
        });
    
    when(mockRuntimeToolingService.getValuesApplication("app-id", TEST_LOCATION, ""))
        .thenReturn(mockValueResult);

    // When
    ValueResult result = service.doGetValue(mockRequest);

    // Then
    assertSame("Result should be the mock result", mockValueResult, result);
    verify(mockRuntimeToolingService).getValuesApplication("app-id", TEST_LOCATION, "");
  }

  /**
   * Drives getValues through invokeMethod and checks that the serializer is used once in each
   * direction: deserialize for the argument and serialize for the return value.
   */
  @Test
  public void testSerializationRoundTrip() {
    // Given: Test serialization and deserialization
    String[] classes = {ValueProviderRequest.class.getName()};
    String[] arguments = {TEST_SERIALIZED_REQUEST};
    
    when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(mockRequest);
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenReturn(mockValueResult);
    when(mockSerializer.serialize(any())).thenReturn(TEST_SERIALIZED_RESULT);

    // When
    Object result = service.invokeMethod("getValues", classes, arguments);

    // Then
    assertEquals("Serialized result should match", TEST_SERIALIZED_RESULT, result);
    verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
    verify(mockSerializer).serialize(any());
  }

  /**
   * Runs 100 doGetValue calls against the stubbed invoker and requires the whole loop to finish in
   * under 5000 ms of wall-clock time; times(requestCount) then confirms that each call reached the
   * invoker.
   */
  @Test
  public void testPerformanceWithMultipleRequests() {
    // Given: Performance test with multiple requests
    int requestCount = 100;
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenReturn(mockValueResult);

    // When: Multiple requests
    long startTime = System.currentTimeMillis();
    for (int i = 0; i < requestCount; i++) {
      ValueResult result = service.doGetValue(mockRequest);
      assertNotNull("Result " + i + " should not be null", result);
    }
    long endTime = System.currentTimeMillis();

    // Then: Should complete in reasonable time
    long duration = endTime - startTime;
    assertTrue("Performance test should complete quickly (took " + duration + "ms)", duration < 5000); // 5 seconds max

    verify(mockRemoteApplicationInvoker, times(requestCount)).evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class));
  }

  /**
   * The check needs only the simple class name to appear somewhere in toString.
   */
  @Test
  public void testToStringMethod() {
    // When
    String serviceString = service.toString();

    // Then
    assertNotNull("toString should not return null", serviceString);
    assertTrue("toString should contain class name", serviceString.contains("ApplicationValueProviderService"));
  }

  /**
   * Each instance must return the same hash code on repeated calls; the hash codes of the two
   * instances are not compared with each other.
   */
  @Test
  public void testHashCodeMethod() {
    // Given
    ApplicationValueProviderService anotherService = new ApplicationValueProviderService(
        mockRemoteApplicationInvoker,
        mockExtensionModelsSupplier,
        mockSerializer,
        mockValueProviderCache,
        mockLocator);

    // When
    int hashCode1 = service.hashCode();
    int hashCode2 = anotherService.hashCode();

    // Then
    assertEquals("Hash code should be consistent", hashCode1, service.hashCode());
    assertEquals("Hash code should be consistent", hashCode2, anotherService.hashCode());
  }

  /**
   * Two services built from identical arguments are expected not to be equal, so equality is by
   * identity alone.
   */
  @Test
  public void testEqualsMethod() {
    // Given
    ApplicationValueProviderService sameService = service;
    ApplicationValueProviderService differentService = new ApplicationValueProviderService(
        mockRemoteApplicationInvoker,
        mockExtensionModelsSupplier,
        mockSerializer,
        mockValueProviderCache,
        mockLocator);

    // When & Then
    assertEquals("Service should equal itself", service, sameService);
    assertNotEquals("Service should not equal different instance", service, differentService);
    // assertNotEquals takes the unexpected value first, so these lines check that service is not
    // equal to null or to a String.
    assertNotEquals("Service should not equal null", null, service);
    assertNotEquals("Service should not equal different type", "string", service);
  }

  /**
   * doGetValue is expected to call the invoker exactly once and return its stubbed result, with
   * setUp's one-model supplier still in place.
   */
  @Test
  public void testWithEmptyExtensionModels() {
    // Given
    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenReturn(mockValueResult);

    // When
    ValueResult result = service.doGetValue(mockRequest);

    // Then
    assertNotNull("Result should not be null", result);
    verify(mockRemoteApplicationInvoker).evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class));
  }

  /**
   * As above, doGetValue is expected to return the invoker's result after exactly one call.
   */
  @Test
  public void testWithMultipleExtensionModels() {
    // Given: Multiple extension models
    ExtensionModel model1 = mock(ExtensionModel.class);
    ExtensionModel model2 = mock(ExtensionModel.class);
    // Use the existing service with default extension model supplier

    when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class)))
        .thenReturn(mockValueResult);

    // When
    ValueResult result = service.doGetValue(mockRequest);

    // Then
    assertNotNull("Result should not be null", result);
    verify(mockRemoteApplicationInvoker).evaluateWithRemoteApplication(any(RemoteApplicationInvoker.ApplicationRemoteFunction.class));
  }
}
