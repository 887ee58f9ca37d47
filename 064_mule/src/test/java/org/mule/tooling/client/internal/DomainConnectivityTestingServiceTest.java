package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingObjectNotFoundException;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingService;
import org.mule.tooling.client.api.connectivity.UnsupportedConnectivityTestingObjectException;
import org.mule.tooling.client.api.exception.NoSuchApplicationException;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;
import org.mule.tooling.client.internal.application.RemoteDomainInvoker;
import org.mule.tooling.client.internal.application.RemoteDomainInvoker.DomainRemoteFunction;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Comprehensive test suite for DomainConnectivityTestingService.
 *
 * <p>This test class verifies the functionality of the DomainConnectivityTestingService class,
 * which is responsible for testing connectivity within a Mule domain context. The service
 * extends AbstractConnectivityTestingService and delegates connectivity testing to the
 * RemoteDomainInvoker.</p>
 *
 * <p>The test suite covers:</p>
 * <ul>
 *   <li>Constructor validation and dependency injection</li>
 *   <li>Domain-specific connectivity testing functionality</li>
 *   <li>Integration with RemoteDomainInvoker for domain communication</li>
 *   <li>Serialization and message handling through inheritance</li>
 *   <li>Error handling and edge cases</li>
 *   <li>Performance characteristics and multithreading safety</li>
 * </ul>
 *
 * @see DomainConnectivityTestingService for the class under test
 * @see RemoteDomainInvoker for domain communication details
 * @see AbstractConnectivityTestingService for inherited functionality
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DomainConnectivityTestingServiceTest {

  // Test data constants
  private static final String TEST_COMPONENT_ID = "test-component-id";
  private static final long TEST_TIMEOUT = 5000L;
  /**
   * The serializer is a mock, so this JSON is never parsed. It only acts as the key that the
   * deserialize stub matches by equality.
   */
  private static final String TEST_SERIALIZED_REQUEST = "{\"componentId\":\"test-component-id\"}";
  private static final String TEST_SERIALIZED_RESULT = "{\"valid\":true}";
  /**
   * invokeMethod compares the declared class names against this fully qualified name;
   * "java.lang.String" in its place is rejected as a wrong type.
   */
  private static final String CONNECTIVITY_TESTING_REQUEST_CLASS_NAME = ConnectivityTestingRequest.class.getName();

  // Mock dependencies
  @Mock
  private RemoteDomainInvoker mockRemoteDomainInvoker;

  @Mock
  private Serializer mockSerializer;

  @Mock
  private ConnectivityTestingRequest mockRequest;

  @Mock
  private ConnectionValidationResult mockResult;

  // Exception testing rule
  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  // System under test
  private DomainConnectivityTestingService service;

  /**
   * The class runs under MockitoJUnitRunner.Silent, so stubs set here that a test never uses, such
   * as getRequestTimeout, don't raise an unnecessary-stubbing failure.
   */
  @Before
  public void setUp() {
    // Setup common test data and behavior
    when(mockRequest.getComponentId()).thenReturn(TEST_COMPONENT_ID);
    when(mockRequest.getRequestTimeout()).thenReturn(TEST_TIMEOUT);
    // The stub matches this exact string only, so invokeMethod reaches mockRequest only when
    // TEST_SERIALIZED_REQUEST is passed. Any other string makes the mock serializer return null.
    when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(mockRequest);
    when(mockSerializer.serialize(mockResult)).thenReturn(TEST_SERIALIZED_RESULT);
    when(mockResult.isValid()).thenReturn(true);

    // Create the service instance
    service = new DomainConnectivityTestingService(mockRemoteDomainInvoker, mockSerializer);
  }

  // ========== CONSTRUCTOR TESTS ==========

  /**
   * Tests constructor with valid parameters.
   * Verifies that the service is created successfully and implements the expected interfaces.
   */
  @Test
  public void testConstructorWithValidParameters() {
    // When
    DomainConnectivityTestingService testService = new DomainConnectivityTestingService(mockRemoteDomainInvoker, mockSerializer);

    // Then
    assertNotNull("Service should be created successfully", testService);
    // The service is used both through the ConnectivityTestingService API and as a Command reached
    // by invokeMethod.
    assertTrue("Service should be instance of ConnectivityTestingService", testService instanceof ConnectivityTestingService);
    assertTrue("Service should be instance of Command", testService instanceof Command);
  }

  /**
   * Tests constructor with null RemoteDomainInvoker parameter.
   * Verifies that NullPointerException is thrown when remoteDomainInvoker is null.
   */
  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullRemoteDomainInvoker() {
    // Each constructor argument is rejected when null, and these three tests pin that behaviour.
    new DomainConnectivityTestingService(null, mockSerializer);
  }

  /**
   * Tests constructor with null Serializer parameter.
   * Verifies that NullPointerException is thrown when serializer is null.
   */
  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullSerializer() {
    new DomainConnectivityTestingService(mockRemoteDomainInvoker, null);
  }

  /**
   * Tests constructor with both parameters null.
   * Verifies that NullPointerException is thrown with null parameters.
   */
  @Test(expected = NullPointerException.class)
  public void testConstructorWithBothParametersNull() {
    new DomainConnectivityTestingService(null, null);
  }

  /**
   * Tests that constructor properly sets the remoteDomainInvoker field.
   * This test uses reflection to verify field assignment.
   */
  @Test
  public void testConstructorSetsRemoteDomainInvokerField() throws Exception {
    // Given
    RemoteDomainInvoker testInvoker = mock(RemoteDomainInvoker.class);

    // When
    DomainConnectivityTestingService testService = new DomainConnectivityTestingService(testInvoker, mockSerializer);

    // Then - Use reflection to verify the field is set
    Field invokerField = DomainConnectivityTestingService.class.getDeclaredField("remoteDomainInvoker");
    // The field name must stay exactly "remoteDomainInvoker"; renaming it makes getDeclaredField
    // throw NoSuchFieldException. setAccessible lets reflection read the field whatever its access
    // modifier.
    invokerField.setAccessible(true);
    RemoteDomainInvoker actualInvoker = (RemoteDomainInvoker) invokerField.get(testService);
    assertSame("RemoteDomainInvoker should be set correctly", testInvoker, actualInvoker);
  }

  /**
   * Tests that constructor calls super constructor correctly.
   * Verifies that the Serializer is properly passed to AbstractConnectivityTestingService.
   */
  @Test
  public void testConstructorCallsSuperConstructor() throws Exception {
    // Given
    Serializer testSerializer = mock(Serializer.class);

    // When
    DomainConnectivityTestingService testService = new DomainConnectivityTestingService(mockRemoteDomainInvoker, testSerializer);

    // Then - Use reflection to verify the serializer field is set in parent class
    Field serializerField = AbstractConnectivityTestingService.class.getDeclaredField("serializer");
    // The field lookup has to go through AbstractConnectivityTestingService, because
    // getDeclaredField only sees fields declared on that exact class and never searches
    // superclasses.
    serializerField.setAccessible(true);
    Serializer actualSerializer = (Serializer) serializerField.get(testService);
    assertSame("Serializer should be set correctly in parent class", testSerializer, actualSerializer);
  }

  // ========== DO TEST CONNECTION TESTS ==========

  /**
   * Tests doTestConnection method with successful domain communication.
   * Verifies that the method correctly delegates to RemoteDomainInvoker.
   */
  @Test
  public void testDoTestConnectionSuccess() {
    // Given
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenReturn(mockResult);

    // When
    ConnectionValidationResult result = service.doTestConnection(mockRequest);

    // Then
    assertNotNull("Result should not be null", result);
    assertSame("Result should be the mock result", mockResult, result);
    // any(DomainRemoteFunction.class) does not look at the function itself; only the delegation
    // and its call count are checked.
    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any(DomainRemoteFunction.class));
  }

  /**
   * Tests doTestConnection method with different request parameters.
   * Verifies that the method works with various request configurations.
   */
  @Test
  public void testDoTestConnectionWithDifferentRequest() {
    // Given
    ConnectivityTestingRequest customRequest = mock(ConnectivityTestingRequest.class);
    when(customRequest.getComponentId()).thenReturn("custom-component");
    when(customRequest.getRequestTimeout()).thenReturn(10000L);

    ConnectionValidationResult customResult = mock(ConnectionValidationResult.class);
    when(customResult.isValid()).thenReturn(false);

    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenReturn(customResult);

    // When
    ConnectionValidationResult result = service.doTestConnection(customRequest);

    // Then
    assertNotNull("Result should not be null", result);
    assertSame("Result should be the custom result", customResult, result);
    // An invalid result is passed back unchanged; doTestConnection does not turn it into an
    // exception.
    assertFalse("Custom result should be invalid", result.isValid());
  }

  /**
   * Tests doTestConnection method with remote domain exception.
   * Verifies that exceptions from RemoteDomainInvoker are properly propagated.
   */
  @Test
  public void testDoTestConnectionWithException() {
    // Given
    RuntimeException testException = new RuntimeException("Connection failed");
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenThrow(testException);

    // When & Then
    expectedException.expect(RuntimeException.class);
    // expectMessage matches a substring, and the expectations must be registered before the call.
    // The throwing call has to be the last statement because nothing after it runs.
    expectedException.expectMessage("Connection failed");
    service.doTestConnection(mockRequest);
  }

  // ========== TEST CONNECTION TESTS (INHERITED METHOD) ==========

  /**
   * Tests testConnection method (inherited from parent) with successful execution.
   * Verifies that the method properly delegates to doTestConnection.
   */
  @Test
  public void testTestConnectionDelegatesToDoTestConnection() {
    // Given
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenReturn(mockResult);

    // When
    ConnectionValidationResult result = service.testConnection(mockRequest);

    // Then
    assertNotNull("Result should not be null", result);
    // testConnection must return exactly what doTestConnection got from the invoker, with no
    // wrapping.
    assertSame("Result should be the same as doTestConnection result", mockResult, result);
    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any(DomainRemoteFunction.class));
  }

  /**
   * Tests testConnection method with NoSuchApplicationException.
   * Verifies that domain-specific exceptions are propagated.
   */
  @Test(expected = NoSuchApplicationException.class)
  public void testTestConnectionWithNoSuchApplicationException() throws Exception {
    // Given
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenThrow(new NoSuchApplicationException("Domain not found", new RuntimeException()));

    // When
    service.testConnection(mockRequest);
  }

  /**
   * Tests testConnection method with UnsupportedConnectivityTestingObjectException.
   * Verifies that unsupported object exceptions are propagated.
   */
  @Test(expected = UnsupportedConnectivityTestingObjectException.class)
  public void testTestConnectionWithUnsupportedConnectivityTestingObjectException() throws Exception {
    // Given
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenThrow(new UnsupportedConnectivityTestingObjectException("Unsupported object"));

    // When
    service.testConnection(mockRequest);
  }

  /**
   * Tests testConnection method with ConnectivityTestingObjectNotFoundException.
   * Verifies that object not found exceptions are propagated.
   */
  @Test(expected = ConnectivityTestingObjectNotFoundException.class)
  public void testTestConnectionWithConnectivityTestingObjectNotFoundException() throws Exception {
    // Given
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenThrow(new ConnectivityTestingObjectNotFoundException("Object not found", new RuntimeException()));

    // When
    service.testConnection(mockRequest);
  }

  /**
   * Tests testConnection method with ServiceUnavailableException.
   * Verifies that service unavailable exceptions are propagated.
   */
  @Test(expected = ServiceUnavailableException.class)
  public void testTestConnectionWithServiceUnavailableException() throws Exception {
    // Given
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenThrow(new ServiceUnavailableException("Service unavailable", new RuntimeException()));

    // When
    service.testConnection(mockRequest);
  }

  // ========== INVOKE METHOD TESTS ==========

  /**
   * Tests invokeMethod with valid testConnection method and arguments.
   * Verifies that the method properly handles serialization and delegation.
   */
  @Test
  public void testInvokeMethodTestConnectionSuccess() {
    // Given
    String[] classes = {CONNECTIVITY_TESTING_REQUEST_CLASS_NAME};
    // classes and arguments are parallel arrays: classes[i] names the type that arguments[i] is
    // deserialized into.
    String[] arguments = {TEST_SERIALIZED_REQUEST};
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenReturn(mockResult);

    // When
    Object result = service.invokeMethod("testConnection", classes, arguments);

    // Then
    assertNotNull("Result should not be null", result);
    // invokeMethod returns the serialized string produced by the serializer, not the
    // ConnectionValidationResult object.
    assertEquals("Result should be serialized result", TEST_SERIALIZED_RESULT, result);
    // Both directions of the round trip are checked: the request is deserialized from the argument
    // and the result is serialized on the way back.
    verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
    verify(mockSerializer).serialize(mockResult);
  }

  /**
   * Tests invokeMethod with incorrect number of arguments.
   * Verifies that IllegalStateException is thrown for invalid parameter count.
   */
  @Test
  public void testInvokeMethodWithWrongArgumentCount() {
    // Given
    String[] classes = {CONNECTIVITY_TESTING_REQUEST_CLASS_NAME};
    // One class name with two arguments fails on the count check, so the message names the number
    // of arguments, not their type.
    String[] arguments = {TEST_SERIALIZED_REQUEST, "extra-argument"};

    // When & Then
    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("Wrong number of arguments when invoking method created on");
    service.invokeMethod("testConnection", classes, arguments);
  }

  /**
   * Tests invokeMethod with incorrect class type.
   * Verifies that IllegalStateException is thrown for wrong parameter type.
   */
  @Test
  public void testInvokeMethodWithWrongClassType() {
    // Given
    String[] classes = {"java.lang.String"}; // Wrong class type
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    // When & Then
    expectedException.expect(IllegalStateException.class);
    // A declared class that is not ConnectivityTestingRequest is rejected before anything is
    // deserialized.
    expectedException.expectMessage("Wrong type of arguments when invoking method created on");
    service.invokeMethod("testConnection", classes, arguments);
  }

  /**
   * Tests invokeMethod with incorrect number of classes.
   * Verifies that IllegalStateException is thrown for mismatched class and argument counts.
   */
  @Test
  public void testInvokeMethodWithWrongClassCount() {
    // Given
    String[] classes = {CONNECTIVITY_TESTING_REQUEST_CLASS_NAME, "extra-class"};
    // Two class names against one argument fail with the "Wrong type" message rather than "Wrong
    // number", so a class-array length mismatch is reported as a type problem.
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    // When & Then
    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("Wrong type of arguments when invoking method created on");
    service.invokeMethod("testConnection", classes, arguments);
  }

  /**
   * Tests invokeMethod with empty arrays.
   * Verifies behavior with empty parameter arrays - this should throw IllegalStateException
   * for wrong number of arguments.
   */
  @Test
  public void testInvokeMethodWithEmptyArguments() {
    // Given
    String[] classes = new String[0];
    // Empty arrays are counted as a wrong number of arguments, since testConnection takes exactly
    // one.
    String[] arguments = new String[0];

    // When & Then
    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("Wrong number of arguments when invoking method created on");
    service.invokeMethod("testConnection", classes, arguments);
  }

  /**
   * Tests invokeMethod with unknown method name.
   * Verifies that IllegalArgumentException is thrown for unknown methods.
   */
  @Test
  public void testInvokeMethodWithUnknownMethod() {
    // Given
    String[] classes = {CONNECTIVITY_TESTING_REQUEST_CLASS_NAME};
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    // When & Then
    expectedException.expect(IllegalArgumentException.class);
    // An unknown method name raises IllegalArgumentException, which is separate from the
    // IllegalStateException used for argument count and type problems.
    expectedException.expectMessage("Method 'unknownMethod' not found");
    service.invokeMethod("unknownMethod", classes, arguments);
  }

  /**
   * Tests invokeMethod with null method name.
   * Verifies that NullPointerException is thrown for null method name.
   */
  @Test(expected = NullPointerException.class)
  public void testInvokeMethodWithNullMethodName() {
    // Given
    String[] classes = {CONNECTIVITY_TESTING_REQUEST_CLASS_NAME};
    // A null method name ends in NullPointerException, not in the "not found"
    // IllegalArgumentException.
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    // When
    service.invokeMethod(null, classes, arguments);
  }

  /**
   * Tests invokeMethod with empty method name.
   * Verifies that IllegalArgumentException is thrown for empty method name.
   */
  @Test
  public void testInvokeMethodWithEmptyMethodName() {
    // Given
    String[] classes = {CONNECTIVITY_TESTING_REQUEST_CLASS_NAME};
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    // When & Then
    expectedException.expect(IllegalArgumentException.class);
    // An empty name is treated like any other unknown name and quoted as empty in the message.
    expectedException.expectMessage("Method '' not found");
    service.invokeMethod("", classes, arguments);
  }

  // ========== INTEGRATION AND WORKFLOW TESTS ==========

  /**
   * Tests a connection test with a realistic request.
   * Verifies that the result returned by the remote domain is passed through unchanged.
   */
  @Test
  public void testCompleteWorkflowWithRealScenario() {
    // Given - Simulate a realistic domain component connectivity test scenario
    String realComponentId = "database-config";
    long realTimeout = 30000L; // 30 seconds
    ConnectivityTestingRequest realRequest = mock(ConnectivityTestingRequest.class);
    when(realRequest.getComponentId()).thenReturn(realComponentId);
    when(realRequest.getRequestTimeout()).thenReturn(realTimeout);

    ConnectionValidationResult realResult = mock(ConnectionValidationResult.class);
    when(realResult.isValid()).thenReturn(true);
    when(realResult.getMessage()).thenReturn("Connection successful");

    // A Mockito mock never runs the DomainRemoteFunction it is handed, so the result comes only
    // from this stub and not from anything the function would compute.
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenReturn(realResult);

    // When
    ConnectionValidationResult result = service.testConnection(realRequest);

    // Then
    assertNotNull("Result should not be null", result);
    assertTrue("Connection should be valid", result.isValid());
    assertEquals("Message should match", "Connection successful", result.getMessage());
    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any(DomainRemoteFunction.class));
  }

  /**
   * Tests service behavior with multiple consecutive connection tests.
   * Verifies that the service can handle multiple requests in sequence.
   */
  @Test
  public void testMultipleConnectionTests() {
    // Given
    int numberOfTests = 3;
    ConnectivityTestingRequest[] requests = new ConnectivityTestingRequest[numberOfTests];
    ConnectionValidationResult[] expectedResults = new ConnectionValidationResult[numberOfTests];

    for (int i = 0; i < numberOfTests; i++) {
      requests[i] = mock(ConnectivityTestingRequest.class);
      when(requests[i].getComponentId()).thenReturn("component-" + i);
      // Timeouts come out as 1000, 2000 and 3000 ms for i = 0, 1 and 2.
      when(requests[i].getRequestTimeout()).thenReturn((long) (1000 * (i + 1)));

      expectedResults[i] = mock(ConnectionValidationResult.class);
      // Validity alternates: true for i = 0 and 2, false for i = 1.
      when(expectedResults[i].isValid()).thenReturn(i % 2 == 0); // Alternate validity
    }

    // When & Then
    for (int i = 0; i < numberOfTests; i++) {
      // Stubbing again inside the loop replaces the previous answer, so each testConnection call
      // returns the result stubbed just before it.
      when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
        .thenReturn(expectedResults[i]);

      ConnectionValidationResult result = service.testConnection(requests[i]);

      assertNotNull("Result " + i + " should not be null", result);
      assertSame("Result " + i + " should match expected", expectedResults[i], result);
      assertEquals("Result " + i + " validity should match", i % 2 == 0, result.isValid());
    }

    // Verify all calls were made
    verify(mockRemoteDomainInvoker, times(numberOfTests)).evaluateWithRemoteDomain(any(DomainRemoteFunction.class));
  }

  /**
   * Tests that the same service instance can be used for repeated connection tests.
   */
  @Test
  public void testServiceReusability() {
    // Given
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenReturn(mockResult);

    // When
    ConnectionValidationResult result1 = service.testConnection(mockRequest);
    ConnectionValidationResult result2 = service.testConnection(mockRequest);
    ConnectionValidationResult result3 = service.testConnection(mockRequest);

    // Then
    assertNotNull("First result should not be null", result1);
    assertNotNull("Second result should not be null", result2);
    assertNotNull("Third result should not be null", result3);
    assertSame("All results should be the same mock result", mockResult, result1);
    assertSame("All results should be the same mock result", mockResult, result2);
    assertSame("All results should be the same mock result", mockResult, result3);
    // Three calls mean three invocations, so results are never reused across calls.
    verify(mockRemoteDomainInvoker, times(3)).evaluateWithRemoteDomain(any(DomainRemoteFunction.class));
  }

  /**
   * Tests that toString returns a value containing the class name.
   */
  @Test
  public void testToStringMethod() {
    // When
    String serviceString = service.toString();

    // Then
    assertNotNull("toString should not return null", serviceString);
    // A contains check passes both for the default Object.toString form and for any override that
    // keeps the class's simple name.
    assertTrue("toString should contain class name", serviceString.contains("DomainConnectivityTestingService"));
  }

  /**
   * Tests that hashCode is consistent across calls on the same instance.
   */
  @Test
  public void testHashCodeMethod() {
    // Given
    DomainConnectivityTestingService anotherService = new DomainConnectivityTestingService(mockRemoteDomainInvoker, mockSerializer);

    // When
    int hashCode1 = service.hashCode();
    // Only per-instance consistency is checked. The two instances are not required to share a hash
    // code.
    int hashCode2 = anotherService.hashCode();

    // Then
    assertEquals("Hash code should be consistent", hashCode1, service.hashCode());
    assertEquals("Hash code should be consistent", hashCode2, anotherService.hashCode());
  }

  /**
   * Tests that equals is based on identity.
   */
  @Test
  public void testEqualsMethod() {
    // Given
    DomainConnectivityTestingService sameService = service;
    DomainConnectivityTestingService differentService = new DomainConnectivityTestingService(mockRemoteDomainInvoker, mockSerializer);

    // Then
    assertEquals("Service should equal itself", service, sameService);
    // Two instances built from the same invoker and serializer are unequal, so equals is
    // identity-based. Value-based equality would break this assertion.
    assertNotEquals("Service should not equal different instance", service, differentService);
    assertNotEquals("Service should not equal null", null, service);
    assertNotEquals("Service should not equal different type", "string", service);
  }

  /**
   * Tests that many sequential connection tests complete within a time bound.
   */
  @Test
  public void testPerformanceWithMultipleRequests() {
    // Given
    int requestCount = 100;
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenReturn(mockResult);

    // When
    long startTime = System.nanoTime();
    // The assertNotNull inside the loop is part of the timed section, so its cost counts toward
    // the 5000 ms bound.
    for (int i = 0; i < requestCount; i++) {
      ConnectionValidationResult result = service.testConnection(mockRequest);
      assertNotNull("Result " + i + " should not be null", result);
    }
    long endTime = System.nanoTime();
    // Integer division turns nanoseconds into whole milliseconds, e.g. 2,500,000,000 ns gives 2500
    // ms, and any fraction is dropped.
    long durationMs = (endTime - startTime) / 1000000L;

    // Then
    assertTrue("Performance test should complete quickly (took " + durationMs + "ms)", durationMs < 5000L);
    verify(mockRemoteDomainInvoker, times(requestCount)).evaluateWithRemoteDomain(any(DomainRemoteFunction.class));
  }

  /**
   * Tests service with different request configurations.
   * Verifies behavior with various request parameter combinations.
   */
  @Test
  public void testDifferentRequestProperties() {
    // Given - Different request configurations
    ConnectivityTestingRequest[] testRequests = new ConnectivityTestingRequest[4];

    // Request 1: Short timeout
    testRequests[0] = mock(ConnectivityTestingRequest.class);
    when(testRequests[0].getComponentId()).thenReturn("comp1");
    when(testRequests[0].getRequestTimeout()).thenReturn(1000L);

    // Request 2
    testRequests[1] = mock(ConnectivityTestingRequest.class);
    when(testRequests[1].getComponentId()).thenReturn("comp2");
    when(testRequests[1].getRequestTimeout()).thenReturn(5000L);

    // Request 3
    testRequests[2] = mock(ConnectivityTestingRequest.class);
    when(testRequests[2].getComponentId()).thenReturn("comp3");
    when(testRequests[2].getRequestTimeout()).thenReturn(10000L);

    // Request 4: Long timeout
    testRequests[3] = mock(ConnectivityTestingRequest.class);
    when(testRequests[3].getComponentId()).thenReturn("comp4");
    when(testRequests[3].getRequestTimeout()).thenReturn(30000L);

    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenReturn(mockResult);

    // When & Then
    for (int i = 0; i < testRequests.length; i++) {
      ConnectionValidationResult result = service.testConnection(testRequests[i]);
      assertNotNull("Result for request " + i + " should not be null", result);
      assertSame("Result for request " + i + " should be mock result", mockResult, result);
    }

    // Four is the number of requests built above, one invocation each.
    verify(mockRemoteDomainInvoker, times(4)).evaluateWithRemoteDomain(any(DomainRemoteFunction.class));
  }

  // ========== EDGE CASES AND ERROR CONDITIONS ==========

  /**
   * Tests service behavior with concurrent access simulation.
   * Verifies that the service can handle multiple threads calling the same method.
   */
  @Test
  public void testConcurrentAccess() throws InterruptedException {
    // Given
    int threadCount = 5;
    int iterationsPerThread = 10;
    Thread[] threads = new Thread[threadCount];
    // Entries start out false. A worker that throws or is still running when its join times out
    // leaves its slot false and fails the check below. Each thread writes only its own index.
    boolean[] results = new boolean[threadCount];

    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
      .thenReturn(mockResult);

    // When - Create and run multiple threads
    for (int i = 0; i < threadCount; i++) {
      // The lambda can only capture an effectively final variable, so the loop index is copied
      // here.
      final int threadIndex = i;
      threads[i] = new Thread(() -> {
        try {
          for (int j = 0; j < iterationsPerThread; j++) {
            ConnectionValidationResult result = service.testConnection(mockRequest);
            // The reference comparison requires the exact stubbed instance, not merely an equal
            // one.
            if (result == null || result != mockResult) {
              results[threadIndex] = false;
              return;
            }
          }
          results[threadIndex] = true;
        } catch (Exception e) {
          // An exception in a worker thread would not fail the JUnit test on its own, so it is
          // recorded as false here and asserted on the main thread.
          results[threadIndex] = false;
        }
      });
    }

    // Start all threads
    for (Thread thread : threads) {
      thread.start();
    }

    // Wait for all threads to complete
    for (Thread thread : threads) {
      // Each join waits at most 5 s, so the worst-case total wait is 5 threads × 5 s = 25 s.
      thread.join(5000); // 5 second timeout per thread
    }

    // Then
    for (int i = 0; i < threadCount; i++) {
      assertTrue("Thread " + i + " should complete successfully", results[i]);
    }
    // Each of the 5 threads makes 10 calls, so the invoker must see exactly 5 × 10 = 50 calls. Any
    // caching or skipped call changes that count.
    verify(mockRemoteDomainInvoker, times(threadCount * iterationsPerThread))
      .evaluateWithRemoteDomain(any(DomainRemoteFunction.class));
  }

  /**
   * Tests invokeMethod with different connection test scenarios.
   * Verifies that the method handles various scenarios correctly.
   */
  @Test
  public void testInvokeMethodWithDifferentSerializationScenarios() {
    // Given
    String[] testSerializedRequests = {
      "{\"componentId\":\"test1\",\"timeout\":1000}",
      "{\"componentId\":\"test2\",\"timeout\":5000}",
      "{\"componentId\":\"test3\",\"timeout\":10000}"
    };

    // These strings line up by index with testSerializedRequests: scenario i expects result i.
    String[] testSerializedResults = {
      "{\"valid\":true,\"message\":\"Success1\"}",
      "{\"valid\":false,\"message\":\"Failed2\"}",
      "{\"valid\":true,\"message\":\"Success3\"}"
    };

    String[] classes = {CONNECTIVITY_TESTING_REQUEST_CLASS_NAME};

    // When & Then
    for (int i = 0; i < testSerializedRequests.length; i++) {
      // Setup mocks for this iteration
      ConnectivityTestingRequest mockReq = mock(ConnectivityTestingRequest.class);
      ConnectionValidationResult mockRes = mock(ConnectionValidationResult.class);

      // Each iteration adds stubs keyed by a new request string and a new result mock. Earlier
      // stubs stay but can't match, and the evaluate stub is replaced so the latest result wins.
      when(mockSerializer.deserialize(testSerializedRequests[i])).thenReturn(mockReq);
      when(mockSerializer.serialize(mockRes)).thenReturn(testSerializedResults[i]);
      when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any(DomainRemoteFunction.class)))
        .thenReturn(mockRes);

      String[] arguments = {testSerializedRequests[i]};
      Object result = service.invokeMethod("testConnection", classes, arguments);

      assertNotNull("Result for scenario " + i + " should not be null", result);
      assertEquals("Result for scenario " + i + " should match expected", testSerializedResults[i], result);
    }
  }
}
