/*
 * Exercises the connectivity-testing service that runs connection checks against a deployed
 * application through a RemoteApplicationInvoker and a Serializer, with every collaborator
 * replaced by a Mockito mock. A request flows from doTestConnection or testConnection into
 * evaluateWithRemoteApplication. Some tests answer that call by running the service's own callback
 * with a fixed application id and a mock RuntimeToolingService, so the component id and timeout
 * forwarded to testConnectionApplication can be checked. The invokeMethod tests cover the string
 * entry path: a method name, parallel arrays of class names and serialized arguments,
 * deserialization of the request, and serialization of the result. A fresh service and fresh mocks
 * are built before each test, so stubs never carry over between tests.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.lenient;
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
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingObjectNotFoundException;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest;
import org.mule.tooling.client.api.connectivity.UnsupportedConnectivityTestingObjectException;
import org.mule.tooling.client.api.exception.NoSuchApplicationException;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;
import org.mule.tooling.client.internal.application.RemoteApplicationInvoker;
import org.mule.tooling.client.internal.serialization.Serializer;

@RunWith(MockitoJUnitRunner.Silent.class)
public class ApplicationConnectivityTestingServiceTest {

    /**
     * Component id returned by the shared request stub; tests that run the callback expect it to
     * arrive unchanged as the second argument of testConnectionApplication.
     */
    private static final String TEST_COMPONENT_ID = "test-component-id";
    /**
     * Passed through as-is, so the 5000L stubbed here must match the 5000L used in the
     * tooling-service stubs that rely on setUp.
     */
    private static final long TEST_TIMEOUT = 5000L;
    /**
     * Only used as a lookup key for the mock serializer, which never parses it; any string would
     * do as long as the deserialize stub and the arguments array use the same one.
     */
    private static final String TEST_SERIALIZED_REQUEST = "{\"componentId\":\"test-component-id\"}";
    /**
     * Text the mock serializer returns for mockResult; the invokeMethod tests expect exactly this
     * value back, so the serialized form is what the string entry path returns.
     */
    private static final String TEST_SERIALIZED_RESULT = "{\"valid\":true}";

    @Mock
    private RemoteApplicationInvoker mockRemoteApplicationInvoker;

    @Mock
    private Serializer mockSerializer;

    /**
     * Shared request mock whose getters are stubbed leniently in setUp; tests that need other
     * values restub it, and the later stubbing wins for that test.
     */
    @Mock
    private ConnectivityTestingRequest mockRequest;

    @Mock
    private ConnectionValidationResult mockResult;

    /**
     * Only reached when a test stubs the invoker with an answer that runs the service's callback;
     * tests that stub a plain return never touch it.
     */
    @Mock
    private RuntimeToolingService mockRuntimeToolingService;

    /**
     * Rebuilt in setUp from the current mocks before each test, so no state from one test reaches
     * another.
     */
    private ApplicationConnectivityTestingService service;

    /**
     * Expectations must be registered before the call that throws, because the test method stops
     * at the throw; the rule then checks the type and a message substring once the method ends.
     */
    @Rule
    public ExpectedException expectedException = ExpectedException.none();

    /**
     * Stubs here are lenient because many tests use only some of them; a test that restubs one of
     * these calls replaces the shared answer for that test only.
     */
    @Before
    public void setUp() {
        // Setup mock request
        lenient().when(mockRequest.getComponentId()).thenReturn(TEST_COMPONENT_ID);
        lenient().when(mockRequest.getRequestTimeout()).thenReturn(TEST_TIMEOUT);

        // Setup serializer mocks
        lenient().when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(mockRequest);
        // Matches only the exact mockResult instance; any other result object would serialize to
        // null under the mock.
        lenient().when(mockSerializer.serialize(mockResult)).thenReturn(TEST_SERIALIZED_RESULT);

        // Setup result mock
        lenient().when(mockResult.isValid()).thenReturn(true);

        // Create service instance
        service = new ApplicationConnectivityTestingService(mockRemoteApplicationInvoker, mockSerializer);
    }

    /**
     * Passing null for the invoker must fail in the constructor itself with a NullPointerException
     * whose message names the parameter, not later at first use.
     */
    @Test
    public void testConstructorNullRemoteApplicationInvoker() {
        expectedException.expect(NullPointerException.class);
        expectedException.expectMessage("remoteApplicationInvoker cannot be null");

        // The constructor call is the whole act; no instance is kept because the exception is
        // expected to abort construction.
        new ApplicationConnectivityTestingService(null, mockSerializer);
    }

    @Test
    public void testConstructorNullSerializer() {
        // Same check for the serializer with its own message text, so each argument is validated
        // separately.
        expectedException.expect(NullPointerException.class);
        expectedException.expectMessage("serializer cannot be null");

        new ApplicationConnectivityTestingService(mockRemoteApplicationInvoker, null);
    }

    /**
     * Reads private fields by reflection, so renaming either field or moving it to another class
     * breaks this test even if behaviour is unchanged.
     */
    @Test
    public void testConstructorSetsFields() throws Exception {
        // Verify that the remoteApplicationInvoker field is set correctly
        Field remoteApplicationInvokerField = ApplicationConnectivityTestingService.class.getDeclaredField("remoteApplicationInvoker");
        remoteApplicationInvokerField.setAccessible(true);
        // assertSame requires the constructor to store the very instance passed in, not a wrapper
        // or copy.
        assertSame(mockRemoteApplicationInvoker, remoteApplicationInvokerField.get(service));

        // Verify that the serializer field is set correctly (inherited from parent)
        Field serializerField = AbstractConnectivityTestingService.class.getDeclaredField("serializer");
        // The serializer field is declared on AbstractConnectivityTestingService, so
        // getDeclaredField must be asked on that class; asking the subclass would throw
        // NoSuchFieldException.
        serializerField.setAccessible(true);
        assertSame(mockSerializer, serializerField.get(service));
    }

    /**
     * Runs the real callback the service builds, which makes this the test that pins which runtime
     * method is called and with which arguments.
     */
    @Test
    public void testDoTestConnectionCallsCorrectRuntimeMethod() {
        // Setup the remote application invoker to capture the function and execute it
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenAnswer(invocation -> {
                    // The invoker's only argument is the callback; it takes an application id and
                    // a RuntimeToolingService and returns the validation result.
                    RemoteApplicationInvoker.ApplicationRemoteFunction<ConnectionValidationResult> function = invocation.getArgument(0);
                    // The callback must forward "applicationId", with the request's component id
                    // and timeout, to testConnectionApplication; its stub matches only those three
                    // values, so any other triple returns null and assertSame fails.
                    return function.apply("applicationId", mockRuntimeToolingService);
                });

        // Setup the runtime tooling service mock
        when(mockRuntimeToolingService.testConnectionApplication(eq("applicationId"), eq(TEST_COMPONENT_ID), eq(TEST_TIMEOUT)))
                .thenReturn(mockResult);

        // Execute the method
        ConnectionValidationResult result = service.doTestConnection(mockRequest);

        // Verify result
        assertSame(mockResult, result);

        // Verify that the remote application invoker was called
        verify(mockRemoteApplicationInvoker).evaluateWithRemoteApplication(any());
        
        // Verify that the runtime tooling service was called with correct parameters
        verify(mockRuntimeToolingService).testConnectionApplication(eq("applicationId"), eq(TEST_COMPONENT_ID), eq(TEST_TIMEOUT));
    }

    /**
     * Stubs a plain return, so the callback never runs; this only checks that doTestConnection
     * hands back whatever the invoker produces.
     */
    @Test
    public void testDoTestConnectionWithValidResult() {
        // Setup the remote application invoker to return a valid result
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenReturn(mockResult);

        // Setup the result to be valid
        when(mockResult.isValid()).thenReturn(true);

        // Execute the method
        ConnectionValidationResult result = service.doTestConnection(mockRequest);

        // Verify result
        assertNotNull("Result should not be null", result);
        assertSame("Result should be the mock result", mockResult, result);
        // The assertion reads isValid from the mock itself, not from any state held by the
        // service.
        assertTrue("Result should be valid", result.isValid());
    }

    /**
     * A failed check is expected to come back as a normal result with isValid false and a message,
     * not as an exception.
     */
    @Test
    public void testDoTestConnectionWithInvalidResult() {
        // Create a mock invalid result
        ConnectionValidationResult invalidResult = mock(ConnectionValidationResult.class);
        when(invalidResult.isValid()).thenReturn(false);
        when(invalidResult.getMessage()).thenReturn("Connection failed");

        // Setup the remote application invoker to return an invalid result
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenReturn(invalidResult);

        // Execute the method
        ConnectionValidationResult result = service.doTestConnection(mockRequest);

        // Verify result
        assertNotNull("Result should not be null", result);
        assertSame("Result should be the invalid result", invalidResult, result);
        assertFalse("Result should be invalid", result.isValid());
        // The message is passed through untouched; the service is not expected to rewrite or wrap
        // it.
        assertEquals("Error message should match", "Connection failed", result.getMessage());
    }

    @Test
    public void testDoTestConnectionWithException() {
        // Setup the remote application invoker to throw an exception
        RuntimeException testException = new RuntimeException("Remote application error");
        // thenThrow makes the invoker throw on the call itself, before any callback could run.
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenThrow(testException);

        // Execute the method and expect exception
        expectedException.expect(RuntimeException.class);
        // Type and message must both match, so the service may not wrap the exception in another
        // type or change its text.
        expectedException.expectMessage("Remote application error");

        service.doTestConnection(mockRequest);
    }

    /**
     * testConnection must return the invoker's result unchanged and trigger exactly one
     * evaluateWithRemoteApplication call; the checked exceptions are declared only so the call
     * compiles.
     */
    @Test
    public void testTestConnectionDelegatesToDoTestConnection() throws NoSuchApplicationException, 
            UnsupportedConnectivityTestingObjectException, ConnectivityTestingObjectNotFoundException, 
            ServiceUnavailableException {
        // Setup the remote application invoker
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenReturn(mockResult);

        // Execute the method
        ConnectionValidationResult result = service.testConnection(mockRequest);

        // Verify result
        assertSame("Result should be the mock result", mockResult, result);

        // Verify that doTestConnection was called (which internally calls evaluateWithRemoteApplication)
        verify(mockRemoteApplicationInvoker).evaluateWithRemoteApplication(any());
    }

    /**
     * The exception comes from the invoker stub, so the test passes only if a null request reaches
     * evaluateWithRemoteApplication without an earlier failure of another type or message.
     */
    @Test
    public void testTestConnectionWithNullRequest() throws NoSuchApplicationException, 
            UnsupportedConnectivityTestingObjectException, ConnectivityTestingObjectNotFoundException, 
            ServiceUnavailableException {
        // Setup the remote application invoker to throw an exception for null request
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenThrow(new RuntimeException("Request cannot be null"));

        // Execute the method and expect exception
        expectedException.expect(RuntimeException.class);
        expectedException.expectMessage("Request cannot be null");

        // With the invoker stubbed to throw, the request's getters are never called, so the null
        // request itself causes no NullPointerException.
        service.testConnection(null);
    }

    /**
     * Drives the string entry path: one class name paired with one serialized argument, resolved
     * to testConnection.
     */
    @Test
    public void testInvokeMethodTestConnectionSuccess() {
        // Setup classes and arguments for testConnection
        String[] classes = {ConnectivityTestingRequest.class.getName()};
        // classes and arguments are parallel arrays; index 0 of each describes the single request
        // parameter.
        String[] arguments = {TEST_SERIALIZED_REQUEST};

        // Setup mocks
        when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(mockRequest);
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenReturn(mockResult);
        // Repeats setUp's serializer stubs so the test reads on its own; the later stubbing
        // replaces the lenient one.
        when(mockSerializer.serialize(mockResult)).thenReturn(TEST_SERIALIZED_RESULT);

        // Execute via invokeMethod
        Object result = service.invokeMethod("testConnection", classes, arguments);

        // Verify result
        assertEquals("Serialized result should match", TEST_SERIALIZED_RESULT, result);

        // Verify method calls
        verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
        // Each step runs exactly once: one deserialize of the argument, one invoker call and one
        // serialize of the result, whose text is what invokeMethod returns.
        verify(mockSerializer).serialize(mockResult);
        verify(mockRemoteApplicationInvoker).evaluateWithRemoteApplication(any());
    }

    /**
     * Two arguments for one class name: the argument count is checked before the class types, so
     * the message names the number, not the types.
     */
    @Test
    public void testInvokeMethodWrongArgumentsLength() {
        // Setup classes and arguments with wrong count
        String[] classes = {ConnectivityTestingRequest.class.getName()};
        String[] arguments = {TEST_SERIALIZED_REQUEST, "extra-argument"}; // 2 arguments for 1 class

        expectedException.expect(IllegalStateException.class);
        // expectMessage matches a substring, so only this prefix is checked and any text after it
        // may change freely.
        expectedException.expectMessage("Wrong number of arguments when invoking method created on");

        service.invokeMethod("testConnection", classes, arguments);
    }

    /**
     * One argument but two class names: the count is right for testConnection, so the next check,
     * on types, fails with the "Wrong type" message.
     */
    @Test
    public void testInvokeMethodWrongClassesLength() {
        // Setup classes and arguments with wrong count
        String[] classes = {ConnectivityTestingRequest.class.getName(), "extra-class"}; // 2 classes for 1 argument
        String[] arguments = {TEST_SERIALIZED_REQUEST};

        expectedException.expect(IllegalStateException.class);
        // Same message as a single wrong class name, so a class-array length mismatch and a wrong
        // type cannot be told apart by message.
        expectedException.expectMessage("Wrong type of arguments when invoking method created on");

        service.invokeMethod("testConnection", classes, arguments);
    }

    /**
     * A real class name that is not ConnectivityTestingRequest is rejected with the "Wrong type"
     * message, so naming a loadable class is not enough.
     */
    @Test
    public void testInvokeMethodWrongClassType() {
        // Setup classes with wrong type
        String[] classes = {"java.lang.String"}; // Wrong class type
        String[] arguments = {TEST_SERIALIZED_REQUEST};

        expectedException.expect(IllegalStateException.class);
        expectedException.expectMessage("Wrong type of arguments when invoking method created on");

        service.invokeMethod("testConnection", classes, arguments);
    }

    /**
     * Valid arguments with an unrecognised method name give IllegalArgumentException, a different
     * type from the argument checks.
     */
    @Test
    public void testInvokeMethodUnknownMethod() {
        // Setup classes and arguments for unknown method
        String[] classes = {ConnectivityTestingRequest.class.getName()};
        String[] arguments = {TEST_SERIALIZED_REQUEST};

        expectedException.expect(IllegalArgumentException.class);
        // Only the prefix is matched, up to the start of the quoted class text that follows the
        // method name.
        expectedException.expectMessage("Method 'unknownMethod' not found on 'class");

        service.invokeMethod("unknownMethod", classes, arguments);
    }

    /**
     * Empty arrays have matching lengths yet still fail on count: testConnection needs one
     * argument, and zero is rejected before any type check.
     */
    @Test
    public void testInvokeMethodWithEmptyArguments() {
        // Setup classes and arguments with empty arrays
        String[] classes = {};
        String[] arguments = {};

        expectedException.expect(IllegalStateException.class);
        expectedException.expectMessage("Wrong number of arguments when invoking method created on");

        service.invokeMethod("testConnection", classes, arguments);
    }

    @Test
    public void testInvokeMethodWithNullArguments() {
        // Test with null arrays - this will throw NullPointerException
        // since the code doesn't handle null arrays gracefully
        expectedException.expect(NullPointerException.class);
        // Matches the JVM's own detail message for reading the length of a null array; because it
        // names arguments, the arguments array is dereferenced before classes, and the text
        // depends on the JVM producing such messages.
        expectedException.expectMessage("Cannot read the array length because \"arguments\" is null");

        // Both arrays are null; only the first dereference matters, since it throws.
        service.invokeMethod("testConnection", null, null);
    }

    /**
     * Like the first callback test but with a different application id and a message on the
     * result, checking the chain from request getters through the callback to the returned result.
     */
    @Test
    public void testFullWorkflowSuccess() {
        // This test verifies the complete workflow from request to result
        
        // Setup the complete workflow
        when(mockRequest.getComponentId()).thenReturn("test-component-id");
        // Restates setUp's values; the tooling-service stub below must use these same literals.
        when(mockRequest.getRequestTimeout()).thenReturn(5000L);
        
        // Setup remote application invoker to execute the function
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenAnswer(invocation -> {
                    RemoteApplicationInvoker.ApplicationRemoteFunction<ConnectionValidationResult> function = invocation.getArgument(0);
                    // "test-app-id" is the id the callback receives and must forward as the first
                    // testConnectionApplication argument.
                    return function.apply("test-app-id", mockRuntimeToolingService);
                });
        
        // Setup runtime tooling service to return success
        when(mockRuntimeToolingService.testConnectionApplication("test-app-id", "test-component-id", 5000L))
                .thenReturn(mockResult);
        when(mockResult.isValid()).thenReturn(true);
        // setUp does not stub getMessage, so without this line the mock would return null.
        when(mockResult.getMessage()).thenReturn("Connection successful");
        
        // Execute the full workflow
        ConnectionValidationResult result = service.doTestConnection(mockRequest);
        
        // Verify success
        assertNotNull("Result should not be null", result);
        assertTrue("Connection should be valid", result.isValid());
        assertEquals("Message should match", "Connection successful", result.getMessage());
        
        // Verify all components were called
        verify(mockRemoteApplicationInvoker).evaluateWithRemoteApplication(any());
        verify(mockRuntimeToolingService).testConnectionApplication("test-app-id", "test-component-id", 5000L);
    }

    /**
     * A failure result from the runtime is expected to come back unchanged rather than converted
     * to an exception.
     */
    @Test
    public void testFullWorkflowFailure() {
        // Create a mock failure result
        ConnectionValidationResult failureResult = mock(ConnectionValidationResult.class);
        // Component id and timeout come from setUp's lenient stubs, which is why the
        // tooling-service stub below uses "test-component-id" and 5000L.
        when(failureResult.isValid()).thenReturn(false);
        when(failureResult.getMessage()).thenReturn("Connection timeout");
        
        // Setup the complete workflow for failure
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenAnswer(invocation -> {
                    RemoteApplicationInvoker.ApplicationRemoteFunction<ConnectionValidationResult> function = invocation.getArgument(0);
                    return function.apply("test-app-id", mockRuntimeToolingService);
                });
        
        // Setup runtime tooling service to return failure
        when(mockRuntimeToolingService.testConnectionApplication("test-app-id", "test-component-id", 5000L))
                .thenReturn(failureResult);
        
        // Execute the full workflow
        ConnectionValidationResult result = service.doTestConnection(mockRequest);
        
        // Verify failure
        assertNotNull("Result should not be null", result);
        assertFalse("Connection should be invalid", result.isValid());
        assertEquals("Error message should match", "Connection timeout", result.getMessage());
    }

    /**
     * Two calls on the same service must each reach the invoker, so no result may be cached
     * between calls.
     */
    @Test
    public void testMultipleInvocations() {
        // Test that multiple invocations work correctly
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenReturn(mockResult);
        
        // Execute multiple times
        ConnectionValidationResult result1 = service.doTestConnection(mockRequest);
        // result2 equals result1 only because the stub returns the same mock; assertSame says
        // nothing about the service reusing results.
        ConnectionValidationResult result2 = service.doTestConnection(mockRequest);
        
        // Verify both calls succeeded
        assertSame("Both results should be the same", result1, result2);
        
        // Verify the remote application invoker was called twice
        verify(mockRemoteApplicationInvoker, times(2)).evaluateWithRemoteApplication(any());
    }

    /**
     * Two requests with distinct ids and timeouts show the callback takes its values from the
     * request it was given, not from an earlier request or service state.
     */
    @Test
    public void testWithDifferentComponentIds() {
        // Test with different component IDs
        ConnectivityTestingRequest request1 = mock(ConnectivityTestingRequest.class);
        ConnectivityTestingRequest request2 = mock(ConnectivityTestingRequest.class);
        
        when(request1.getComponentId()).thenReturn("component1");
        // Distinct timeouts, 1000L and 2000L, mean a mixed pair such as component1 with 2000L
        // matches no stub and returns null.
        when(request1.getRequestTimeout()).thenReturn(1000L);
        when(request2.getComponentId()).thenReturn("component2");
        when(request2.getRequestTimeout()).thenReturn(2000L);
        
        // Create different results for each component
        ConnectionValidationResult result1 = mock(ConnectionValidationResult.class);
        ConnectionValidationResult result2 = mock(ConnectionValidationResult.class);
        
        // One answer serves both calls, running whatever callback each call passes in.
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenAnswer(invocation -> {
                    RemoteApplicationInvoker.ApplicationRemoteFunction<ConnectionValidationResult> function = invocation.getArgument(0);
                    return function.apply("app-id", mockRuntimeToolingService);
                });
        // Each stub matches one exact triple, so the returned object identifies which arguments
        // reached the runtime.
        when(mockRuntimeToolingService.testConnectionApplication("app-id", "component1", 1000L))
                .thenReturn(result1);
        when(mockRuntimeToolingService.testConnectionApplication("app-id", "component2", 2000L))
                .thenReturn(result2);
        
        // Execute for both components
        ConnectionValidationResult actualResult1 = service.doTestConnection(request1);
        ConnectionValidationResult actualResult2 = service.doTestConnection(request2);
        
        // Verify results
        assertSame("First result should match", result1, actualResult1);
        assertSame("Second result should match", result2, actualResult2);
        
        // Verify the runtime tooling service was called with correct parameters
        verify(mockRuntimeToolingService).testConnectionApplication("app-id", "component1", 1000L);
        // Each triple must be seen exactly once, since verify defaults to times(1).
        verify(mockRuntimeToolingService).testConnectionApplication("app-id", "component2", 2000L);
    }

    /**
     * A zero timeout is expected to be forwarded unchanged rather than replaced by a default.
     */
    @Test
    public void testWithZeroTimeout() {
        // Test with zero timeout
        when(mockRequest.getRequestTimeout()).thenReturn(0L);
        
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenAnswer(invocation -> {
                    RemoteApplicationInvoker.ApplicationRemoteFunction<ConnectionValidationResult> function = invocation.getArgument(0);
                    return function.apply("app-id", mockRuntimeToolingService);
                });
        // Matches only 0L; if the service altered the value, the stub would return null and
        // assertSame would fail.
        when(mockRuntimeToolingService.testConnectionApplication("app-id", TEST_COMPONENT_ID, 0L))
                .thenReturn(mockResult);
        
        ConnectionValidationResult result = service.doTestConnection(mockRequest);
        
        assertSame("Result should be the mock result", mockResult, result);
        verify(mockRuntimeToolingService).testConnectionApplication("app-id", TEST_COMPONENT_ID, 0L);
    }

    /**
     * A negative timeout is also expected to pass through as-is, with no range check between the
     * request and the runtime call.
     */
    @Test
    public void testWithNegativeTimeout() {
        // Test with negative timeout
        when(mockRequest.getRequestTimeout()).thenReturn(-1L);
        
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenAnswer(invocation -> {
                    RemoteApplicationInvoker.ApplicationRemoteFunction<ConnectionValidationResult> function = invocation.getArgument(0);
                    return function.apply("app-id", mockRuntimeToolingService);
                });
        when(mockRuntimeToolingService.testConnectionApplication("app-id", TEST_COMPONENT_ID, -1L))
                .thenReturn(mockResult);
        
        ConnectionValidationResult result = service.doTestConnection(mockRequest);
        
        assertSame("Result should be the mock result", mockResult, result);
        verify(mockRuntimeToolingService).testConnectionApplication("app-id", TEST_COMPONENT_ID, -1L);
    }

    /**
     * An empty component id is expected to reach the runtime unchanged rather than being rejected.
     */
    @Test
    public void testWithEmptyComponentId() {
        // Test with empty component ID
        when(mockRequest.getComponentId()).thenReturn("");
        
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenAnswer(invocation -> {
                    RemoteApplicationInvoker.ApplicationRemoteFunction<ConnectionValidationResult> function = invocation.getArgument(0);
                    return function.apply("app-id", mockRuntimeToolingService);
                });
        // The timeout is setUp's 5000L, which this test leaves alone.
        when(mockRuntimeToolingService.testConnectionApplication("app-id", "", 5000L))
                .thenReturn(mockResult);
        
        ConnectionValidationResult result = service.doTestConnection(mockRequest);
        
        assertSame("Result should be the mock result", mockResult, result);
        verify(mockRuntimeToolingService).testConnectionApplication("app-id", "", 5000L);
    }

    /**
     * Same path as testInvokeMethodTestConnectionSuccess, checking only the serializer calls and
     * the returned text.
     */
    @Test
    public void testSerializationRoundTrip() {
        // Test the complete serialization round trip
        String[] classes = {ConnectivityTestingRequest.class.getName()};
        String[] arguments = {TEST_SERIALIZED_REQUEST};
        
        // Setup the complete chain
        when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(mockRequest);
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenReturn(mockResult);
        when(mockSerializer.serialize(mockResult)).thenReturn(TEST_SERIALIZED_RESULT);
        
        // Execute the full round trip
        Object result = service.invokeMethod("testConnection", classes, arguments);
        
        // Verify the round trip
        assertEquals("Serialized result should match", TEST_SERIALIZED_RESULT, result);
        verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
        verify(mockSerializer).serialize(mockResult);
    }

    /**
     * All 100 calls hit mocks, so the measured time covers only the service's own overhead plus
     * Mockito's.
     */
    @Test
    public void testPerformanceWithMultipleRequests() {
        // Test performance with multiple requests
        int requestCount = 100;
        
        when(mockRemoteApplicationInvoker.evaluateWithRemoteApplication(any()))
                .thenReturn(mockResult);
        
        // Wall-clock time; the 5000 ms limit for 100 calls allows 50 ms per call on average.
        long startTime = System.currentTimeMillis();
        
        // Execute multiple requests
        for (int i = 0; i < requestCount; i++) {
            ConnectionValidationResult result = service.doTestConnection(mockRequest);
            // The index in the message shows which call returned null, if one does.
            assertNotNull("Result " + i + " should not be null", result);
        }
        
        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds; for example a start of 1000 and an end of 1200 give 200, well
        // under the limit.
        long duration = endTime - startTime;
        
        // Verify performance (should complete quickly)
        assertTrue("Performance test should complete quickly (took " + duration + "ms)", duration < 5000);
        
        // Verify all calls were made
        verify(mockRemoteApplicationInvoker, times(requestCount)).evaluateWithRemoteApplication(any());
    }

    // Test for potential edge cases
    @Test
    public void testToStringMethod() {
        // Test toString method
        String serviceString = service.toString();
        assertNotNull("toString should not return null", serviceString);
        // Holds for Object's default toString, whose text begins with the fully qualified class
        // name, and for any override that includes the simple name.
        assertTrue("toString should contain class name", serviceString.contains("ApplicationConnectivityTestingService"));
    }

    /**
     * Only checks that each instance returns the same hash on repeated calls; the two instances'
     * hashes are never compared.
     */
    @Test
    public void testHashCodeMethod() {
        // Test hashCode method
        ApplicationConnectivityTestingService anotherService = new ApplicationConnectivityTestingService(
            mockRemoteApplicationInvoker, mockSerializer);
        
        int hashCode1 = service.hashCode();
        int hashCode2 = anotherService.hashCode();
        
        // HashCode should be consistent
        assertEquals("Hash code should be consistent", hashCode1, service.hashCode());
        assertEquals("Hash code should be consistent", hashCode2, anotherService.hashCode());
    }

    /**
     * Two services built from the same mocks must not be equal, so equality is expected to follow
     * identity rather than the collaborators held.
     */
    @Test
    public void testEqualsMethod() {
        // Test equals method
        ApplicationConnectivityTestingService sameService = service;
        // Built from exactly the same invoker and serializer as service, so only object identity
        // differs.
        ApplicationConnectivityTestingService differentService = new ApplicationConnectivityTestingService(
            mockRemoteApplicationInvoker, mockSerializer);
        
        // Same reference should be equal
        assertEquals("Service should equal itself", service, sameService);
        
        // Different instances should not be equal
        assertNotEquals("Service should not equal different instance", service, differentService);
        
        // null should not be equal
        assertNotEquals("Service should not equal null", null, service);
        
        // Different type should not be equal
        assertNotEquals("Service should not equal different type", "string", service);
    }
}
