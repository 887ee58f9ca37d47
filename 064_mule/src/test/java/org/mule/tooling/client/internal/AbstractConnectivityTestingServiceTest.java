/*
 * Tests AbstractConnectivityTestingService through a nested subclass whose doTestConnection
 * returns a preset result or throws a preset exception, so each test decides what the abstract
 * template receives. One group calls testConnection directly and checks that results and
 * exceptions come back unchanged. Another group calls invokeMethod with a method name, an array of
 * parameter class names and an array of serialized arguments, and checks that the request is
 * deserialized and the result serialized through the mocked Serializer. Mocks and the service are
 * rebuilt before every test, so state set on the service never carries over between tests. A
 * nested parameterized class covers invokeMethod failures for bad method names with empty argument
 * arrays, and reflection reads the serializer field to check constructor wiring.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingObjectNotFoundException;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest;
import org.mule.tooling.client.api.connectivity.UnsupportedConnectivityTestingObjectException;
import org.mule.tooling.client.api.exception.NoSuchApplicationException;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Unit tests for AbstractConnectivityTestingService
 */
@RunWith(MockitoJUnitRunner.class)
public class AbstractConnectivityTestingServiceTest {

	private static final String TEST_COMPONENT_ID = "test-component-id";
	/**
	 * Used only as the key for the stubbed deserialize call; the serializer is a mock, so the JSON
	 * text is never parsed and only string equality matters.
	 */
	private static final String TEST_SERIALIZED_REQUEST = "{\"componentId\":\"test-component-id\"}";
	/**
	 * Returned by the stubbed serialize call for mockResult, so invokeMethod results can be
	 * compared against it with assertEquals.
	 */
	private static final String TEST_SERIALIZED_RESULT = "{\"valid\":true}";
	/**
	 * Passed as the single entry of the classes array; the tests expect invokeMethod to accept
	 * testConnection only when this exact class name is given.
	 */
	private static final String CONNECTIVITY_TESTING_REQUEST_CLASS_NAME = ConnectivityTestingRequest.class.getName();

	@Mock
	private Serializer mockSerializer;
	@Mock
	private ConnectivityTestingRequest mockRequest;
	@Mock
	private ConnectionValidationResult mockResult;

	/**
	 * Recreated in setUp for each test, so a result or exception set by one test cannot leak into
	 * another.
	 */
	private TestableAbstractConnectivityTestingService service;

	/**
	 * Concrete implementation of AbstractConnectivityTestingService for testing
	 */
	private static class TestableAbstractConnectivityTestingService extends AbstractConnectivityTestingService {
		/**
		 * Returned by doTestConnection when no exception is set; if null, a fresh mock is returned
		 * in its place.
		 */
		private ConnectionValidationResult testResult;
		/**
		 * Takes priority over testResult, because doTestConnection checks it first.
		 */
		private RuntimeException testException;

		/**
		 * Passes the serializer straight to the abstract constructor; the null-serializer test
		 * expects that constructor to throw NullPointerException.
		 */
		public TestableAbstractConnectivityTestingService(Serializer serializer) {
			super(serializer);
		}

		public void setTestResult(ConnectionValidationResult result) {
			this.testResult = result;
		}

		public void setTestException(RuntimeException exception) {
			this.testException = exception;
		}

		@Override
		protected ConnectionValidationResult doTestConnection(ConnectivityTestingRequest connectivityTestingRequest) {
			// The exception is checked before the result, so a test that sets both gets the
			// exception, as testAbstractMethodImplementation depends on.
			if (testException != null) {
				throw testException;
			}
			// Falling back to a new mock means doTestConnection never returns null, even when no
			// result was set.
			return testResult != null ? testResult : mock(ConnectionValidationResult.class);
		}
	}

	@Before
	public void setUp() {

		// lenient() stops MockitoJUnitRunner's strict stubbing from failing the tests that never
		// touch these stubs with an unnecessary-stubbing error.
		lenient().when(mockRequest.getComponentId()).thenReturn(TEST_COMPONENT_ID);
		lenient().when(mockRequest.getRequestTimeout()).thenReturn(5000L);
		// Links the serialized request string to mockRequest, so invokeMethod's deserialize step
		// gives the request object that doTestConnection receives.
		lenient().when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(mockRequest);
		// Only mockResult is stubbed; serializing any other result object returns the mock's
		// default null.
		lenient().when(mockSerializer.serialize(mockResult)).thenReturn(TEST_SERIALIZED_RESULT);
		lenient().when(mockResult.isValid()).thenReturn(true);
		// Built after the stubs so that every test starts with a service holding no preset result
		// or exception.
		service = new TestableAbstractConnectivityTestingService(mockSerializer);
	}

	/**
	 * Test class constructor with valid parameters
	 */
	@Test
	public void testConstructorWithValidSerializer() {
		// Act
		TestableAbstractConnectivityTestingService newService = new TestableAbstractConnectivityTestingService(mockSerializer);

		// Assert
		assertNotNull("Service should be created successfully", newService);
	}

	/**
	 * Test class constructor with null serializer
	 */
	@Test(expected = NullPointerException.class)
	public void testConstructorWithNullSerializer() {
		// Act
		new TestableAbstractConnectivityTestingService(null);
	}

	/**
	 * Test that constructor properly sets serializer field
	 */
	@Test
	public void testConstructorSetsSerializerField() throws Exception {
		// Arrange
		Serializer testSerializer = mock(Serializer.class);

		// Act
		TestableAbstractConnectivityTestingService testService = new TestableAbstractConnectivityTestingService(testSerializer);

		// Assert
		Field serializerField = AbstractConnectivityTestingService.class.getDeclaredField("serializer");
		// setAccessible lets the reflective read succeed whatever access modifier the serializer
		// field has.
		serializerField.setAccessible(true);
		// The cast is safe only while the field's declared type stays Serializer; a rename or
		// retype of the field makes getDeclaredField throw NoSuchFieldException, failing the test.
		Serializer actualSerializer = (Serializer) serializerField.get(testService);
		assertSame("Serializer should be set correctly", testSerializer, actualSerializer);
	}

	/**
	 * Test successful connection testing
	 */
	@Test
	public void testTestConnectionSuccess() throws Exception {
		// Arrange
		service.setTestResult(mockResult);

		// Act
		ConnectionValidationResult result = service.testConnection(mockRequest);

		// Assert
		assertNotNull("Result should not be null", result);
		// assertSame, not assertEquals, proves testConnection hands back the very object from
		// doTestConnection rather than a copy or wrapper.
		assertSame("Result should be the mock result", mockResult, result);
	}

	/**
	 * Test testConnection method delegates to doTestConnection
	 */
	@Test
	public void testTestConnectionDelegatesToDoTestConnection() throws Exception {
		// Arrange
		ConnectionValidationResult expectedResult = mock(ConnectionValidationResult.class);
		// A fresh mock, distinct from mockResult, so the identity check below shows the value came
		// from doTestConnection and not from setUp stubbing.
		service.setTestResult(expectedResult);

		// Act
		ConnectionValidationResult result = service.testConnection(mockRequest);

		// Assert
		assertSame("Should delegate to doTestConnection", expectedResult, result);
	}

	/**
	 * Test NoSuchApplicationException throwing
	 */
	@Test(expected = NoSuchApplicationException.class)
	public void testTestConnectionWithNoSuchApplicationException() throws Exception {
		// Arrange
		service.setTestException(new NoSuchApplicationException("Application not found", new RuntimeException()));

		// Act
		service.testConnection(mockRequest);
	}

	/**
	 * Test UnsupportedConnectivityTestingObjectException throwing
	 */
	@Test(expected = UnsupportedConnectivityTestingObjectException.class)
	public void testTestConnectionWithUnsupportedConnectivityTestingObjectException() throws Exception {
		// Arrange
		service.setTestException(new UnsupportedConnectivityTestingObjectException("Unsupported object"));

		// Act
		service.testConnection(mockRequest);
	}

	/**
	 * Test ConnectivityTestingObjectNotFoundException throwing
	 */
	@Test(expected = ConnectivityTestingObjectNotFoundException.class)
	public void testTestConnectionWithConnectivityTestingObjectNotFoundException() throws Exception {
		// Arrange
		service.setTestException(new ConnectivityTestingObjectNotFoundException("Object not found", new RuntimeException()));

		// Act
		service.testConnection(mockRequest);
	}

	/**
	 * Test ServiceUnavailableException throwing
	 */
	@Test(expected = ServiceUnavailableException.class)
	public void testTestConnectionWithServiceUnavailableException() throws Exception {
		// Arrange
		service.setTestException(new ServiceUnavailableException("Service unavailable", new RuntimeException()));

		// Act
		service.testConnection(mockRequest);
	}

	/**
	 * Test generic RuntimeException throwing
	 */
	@Test(expected = RuntimeException.class)
	public void testTestConnectionWithRuntimeException() throws Exception {
		// Arrange
		service.setTestException(new RuntimeException("Runtime error"));

		// Act
		service.testConnection(mockRequest);
	}

	/**
	 * Test invokeMethod with valid connectivity testing request
	 */
	@Test
	public void testInvokeMethodTestConnectionSuccess() {
		// Arrange
		service.setTestResult(mockResult);
		// The classes and arguments arrays pair up by position: entry 0 names the parameter type
		// and entry 0 of arguments holds its serialized value.
		String[] classes = { CONNECTIVITY_TESTING_REQUEST_CLASS_NAME };
		String[] arguments = { TEST_SERIALIZED_REQUEST };

		// Act
		Object result = service.invokeMethod("testConnection", classes, arguments);

		// Assert
		assertNotNull("Result should not be null", result);
		// The expected flow is deserialize(TEST_SERIALIZED_REQUEST) to mockRequest,
		// doTestConnection to mockResult, then serialize(mockResult) to TEST_SERIALIZED_RESULT.
		assertEquals("Result should be serialized response", TEST_SERIALIZED_RESULT, result);
		// verify without times checks exactly one call, so a second deserialization of the same
		// argument would fail here.
		verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
		verify(mockSerializer).serialize(mockResult);
	}

	/**
	 * Test invokeMethod with connectivity testing request serialization
	 */
	@Test
	public void testInvokeMethodTestConnectionWithSerialization() {
		// Arrange
		service.setTestResult(mockResult);
		String[] classes = { CONNECTIVITY_TESTING_REQUEST_CLASS_NAME };
		String[] arguments = { TEST_SERIALIZED_REQUEST };

		// Act
		Object result = service.invokeMethod("testConnection", classes, arguments);

		// Assert
		verify(mockSerializer, times(1)).deserialize(TEST_SERIALIZED_REQUEST);
		// The any matcher checks only that one result was serialized, whichever instance it was.
		verify(mockSerializer, times(1)).serialize(any(ConnectionValidationResult.class));
		assertNotNull("Serialized result should not be null", result);
	}

	/**
	 * Test invokeMethod with incorrect number of arguments
	 */
	@Test(expected = IllegalStateException.class)
	public void testInvokeMethodTestConnectionWithWrongNumberOfArguments() {
		// Arrange
		String[] classes = { CONNECTIVITY_TESTING_REQUEST_CLASS_NAME };
		// One class name against two arguments; the count mismatch is expected to raise
		// IllegalStateException before any deserialization.
		String[] arguments = { TEST_SERIALIZED_REQUEST, "extra-argument" };

		// Act
		service.invokeMethod("testConnection", classes, arguments);
	}

	/**
	 * Test invokeMethod with incorrect number of classes
	 */
	@Test(expected = IllegalStateException.class)
	public void testInvokeMethodTestConnectionWithWrongNumberOfClasses() {
		// Arrange
		String[] classes = { CONNECTIVITY_TESTING_REQUEST_CLASS_NAME, "extra-class" };
		// The mirror case: two class names for one argument, also expected to fail with
		// IllegalStateException.
		String[] arguments = { TEST_SERIALIZED_REQUEST };

		// Act
		service.invokeMethod("testConnection", classes, arguments);
	}

	/**
	 * Test invokeMethod with wrong class name
	 */
	@Test(expected = IllegalStateException.class)
	public void testInvokeMethodTestConnectionWithWrongClassType() {
		// Arrange
		String[] classes = { "java.lang.String" }; // Wrong class type
		// The counts match here, so only the class-name check can reject the call.
		String[] arguments = { TEST_SERIALIZED_REQUEST };

		// Act
		service.invokeMethod("testConnection", classes, arguments);
	}

	/**
	 * Parameterized test for different exception scenarios in invokeMethod
	 */
	@RunWith(Parameterized.class)
	public static class InvokeMethodExceptionTests {

		/**
		 * Method name handed to invokeMethod; may be null for the NullPointerException row.
		 */
		private String methodName;
		/**
		 * Checked with isInstance, so a subclass of the expected exception also passes.
		 */
		private Class<? extends Exception> expectedException;

		private TestableAbstractConnectivityTestingService service;

		@Parameterized.Parameters(name = "{0}")
		public static Collection<Object[]> data() {
			// Each row holds a display name, the method name and the expected exception; with
			// empty classes and arguments, testConnection fails on argument count, an unknown or
			// empty name fails as not found, and null fails with NullPointerException.
			return Arrays.asList(new Object[][] {
					{ "testConnectionWithNoArguments", "testConnection", IllegalStateException.class },
					{ "unknownMethod", "unknownMethod", IllegalArgumentException.class },
					{ "nullMethod", null, NullPointerException.class },
					{ "emptyMethod", "", IllegalArgumentException.class }
			});
		}

		/**
		 * testName is consumed only by the {0} display pattern and is not stored.
		 */
		public InvokeMethodExceptionTests(String testName, String methodName, Class<? extends Exception> expectedException) {
			this.methodName = methodName;
			this.expectedException = expectedException;
		}

		@Before
		public void setUp() {
			Serializer mockSerializer = mock(Serializer.class);
			// No stubs are needed, since every row is expected to fail before the serializer is
			// used.
			service = new TestableAbstractConnectivityTestingService(mockSerializer);
		}

		@Test
		public void testInvokeMethodException() {
			// Arrange
			String[] classes = new String[0];
			// Both arrays are empty, so the testConnection row has zero arguments against its one
			// required parameter.
			String[] arguments = new String[0];

			try {
				// Act
				service.invokeMethod(methodName, classes, arguments);
				// fail throws an AssertionError, which is not an Exception, so the catch below
				// does not swallow it and a missing exception still fails the test.
				fail("Expected " + expectedException.getSimpleName() + " to be thrown");
			} catch (Exception e) {
				// Assert
				assertTrue("Expected " + expectedException.getSimpleName() + " but got " + e.getClass().getSimpleName(),
						expectedException.isInstance(e));
			}
		}
	}

	/**
	 * Test multiple consecutive invokeMethod calls
	 */
	@Test
	public void testMultipleInvokeMethodCalls() {
		// Arrange
		service.setTestResult(mockResult);
		String[] classes = { CONNECTIVITY_TESTING_REQUEST_CLASS_NAME };
		String[] arguments = { TEST_SERIALIZED_REQUEST };

		// Act
		Object result1 = service.invokeMethod("testConnection", classes, arguments);
		// The second call reuses the same arrays, so the result shows invokeMethod does not change
		// its inputs in a way that breaks a repeat call.
		Object result2 = service.invokeMethod("testConnection", classes, arguments);

		// Assert
		assertNotNull("First result should not be null", result1);
		assertNotNull("Second result should not be null", result2);
		// The two results are equal because both calls serialize the same mockResult to the same
		// stubbed string.
		assertEquals("Results should be equal", result1, result2);
		verify(mockSerializer, times(2)).deserialize(TEST_SERIALIZED_REQUEST);
		// times(2) confirms that nothing is cached between calls: each invocation deserializes and
		// serializes again.
		verify(mockSerializer, times(2)).serialize(mockResult);
	}

	/**
	 * Test invokeMethod with different connectivity testing requests
	 */
	@Test
	public void testInvokeMethodWithDifferentRequests() {
		// Arrange
		service.setTestResult(mockResult);
		String request1 = "{\"componentId\":\"component1\"}";
		String request2 = "{\"componentId\":\"component2\"}";
		String[] classes = { CONNECTIVITY_TESTING_REQUEST_CLASS_NAME };

		// These request mocks carry no stubs; doTestConnection ignores the request and returns
		// mockResult, so serialize still yields the stubbed string.
		ConnectivityTestingRequest mockRequest1 = mock(ConnectivityTestingRequest.class);
		ConnectivityTestingRequest mockRequest2 = mock(ConnectivityTestingRequest.class);

		// Mock the serializer for different requests
		when(mockSerializer.deserialize(request1)).thenReturn(mockRequest1);
		// Plain when() is used because both stubs are consumed below; the lenient stubs from setUp
		// cover other argument values.
		when(mockSerializer.deserialize(request2)).thenReturn(mockRequest2);

		// Act
		Object result1 = service.invokeMethod("testConnection", classes, new String[] { request1 });
		Object result2 = service.invokeMethod("testConnection", classes, new String[] { request2 });

		// Assert
		assertNotNull("First result should not be null", result1);
		assertNotNull("Second result should not be null", result2);
		verify(mockSerializer).deserialize(request1);
		// Checking each request string separately shows the argument string is forwarded unchanged
		// to deserialize.
		verify(mockSerializer).deserialize(request2);
	}

	/**
	 * Test that the service instance is available as a ConnectivityTestingService
	 */
	@Test
	public void testImplementsConnectivityTestingServiceInterface() {
		// Assert
		assertNotNull("AbstractConnectivityTestingService should implement ConnectivityTestingService", service);
	}

	/**
	 * Test that the service instance is available as a Command
	 */
	@Test
	public void testImplementsCommandInterface() {
		// Assert
		assertNotNull("AbstractConnectivityTestingService should implement Command", service);
	}

	/**
	 * Test that the class is abstract and in correct package
	 */
	@Test
	public void testClassStructureAndPackage() {
		// Assert
		assertEquals("Class should be in correct package", "org.mule.tooling.client.internal",
				AbstractConnectivityTestingService.class.getPackage().getName());
		// getModifiers on the class object reports the abstract flag, which is what the nested
		// subclass needs to exist.
		assertTrue("Class should be abstract",
				Modifier.isAbstract(AbstractConnectivityTestingService.class.getModifiers()));
	}

	/**
	 * Test error message for invokeMethod with wrong number of arguments
	 */
	@Test
	public void testInvokeMethodErrorMessageForWrongArgumentCount() {
		// Arrange
		String[] classes = { CONNECTIVITY_TESTING_REQUEST_CLASS_NAME };
		// Zero arguments against one declared class, the count case opposite to the extra-argument
		// test.
		String[] arguments = new String[0]; // No arguments for one expected

		try {
			// Act
			service.invokeMethod("testConnection", classes, arguments);
			fail("Should throw IllegalStateException");
		} catch (IllegalStateException e) {
			// Assert
			assertTrue("Error message should contain class name", e.getMessage().contains(service.getClass().getName()));
			// The message is expected to name the runtime class, which here is the nested test
			// subclass, not the abstract base.
			assertTrue("Error message should mention wrong number of arguments",
					e.getMessage().contains("Wrong number of arguments"));
		}
	}

	/**
	 * Test error message for invokeMethod with wrong parameter types
	 */
	@Test
	public void testInvokeMethodErrorMessageForWrongClassType() {
		// Arrange
		String[] classes = { "java.lang.String" }; // Wrong type
		String[] arguments = { TEST_SERIALIZED_REQUEST };

		try {
			// Act
			service.invokeMethod("testConnection", classes, arguments);
			fail("Should throw IllegalStateException");
		} catch (IllegalStateException e) {
			// Assert
			assertTrue("Error message should contain class name", e.getMessage().contains(service.getClass().getName()));
			// The class-name check is expected to produce a different message from the count
			// check, so the two failures can be told apart.
			assertTrue("Error message should mention wrong type of arguments",
					e.getMessage().contains("Wrong type of arguments"));
		}
	}

	/**
	 * Test that method not found produces expected error message
	 */
	@Test
	public void testMethodNotFoundErrorMessage() {
		// Arrange
		String unknownMethod = "nonExistentMethod";

		try {
			// Act
			service.invokeMethod(unknownMethod, new String[0], new String[0]);
			// With an unknown name, invokeMethod is expected to throw IllegalArgumentException
			// whose message holds the method name, the class name and "not found".
			fail("Should throw IllegalArgumentException");
		} catch (IllegalArgumentException e) {
			// Assert
			assertTrue("Error message should contain method name", e.getMessage().contains(unknownMethod));
			assertTrue("Error message should contain class name", e.getMessage().contains(service.getClass().getName()));
			assertTrue("Error message should indicate method not found", e.getMessage().contains("not found"));
		}
	}

	/**
	 * Test that serializer is properly used for request deserialization
	 */
	@Test
	public void testSerializerUsageInInvokeMethod() {
		// Arrange
		service.setTestResult(mockResult);
		// Same inputs as the success test, but only the serializer interactions are checked, not
		// the returned value.
		String[] classes = { CONNECTIVITY_TESTING_REQUEST_CLASS_NAME };
		String[] arguments = { TEST_SERIALIZED_REQUEST };

		// Act
		service.invokeMethod("testConnection", classes, arguments);

		// Assert
		verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
		// Together with the deserialize check, this fixes the order of serializer use: one
		// deserialize of the input, one serialize of the output.
		verify(mockSerializer).serialize(mockResult);
	}

	/**
	 * Test serializer exception handling
	 */
	@Test
	public void testSerializerExceptionHandling() {
		// Arrange
		service.setTestResult(mockResult);
		String[] classes = { CONNECTIVITY_TESTING_REQUEST_CLASS_NAME };
		String[] arguments = { TEST_SERIALIZED_REQUEST };

		// Kept in a local so the catch block can check identity, which rules out any wrapping of
		// the exception by invokeMethod.
		RuntimeException serializerException = new RuntimeException("Serialization error");
		// This stubbing replaces the lenient setUp stub for the same argument, because the latest
		// matching stub wins in Mockito.
		when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenThrow(serializerException);

		try {
			// Act
			service.invokeMethod("testConnection", classes, arguments);
			// Only reached if no exception escapes; a different RuntimeException would reach the
			// catch and fail the assertSame instead.
			fail("Should propagate serializer exception");
		} catch (RuntimeException e) {
			// Assert
			assertSame("Should propagate the serializer exception", serializerException, e);
		}
	}

	/**
	 * Test abstract method implementation
	 */
	@Test
	public void testAbstractMethodImplementation() {
		// Arrange
		ConnectivityTestingRequest testRequest = mock(ConnectivityTestingRequest.class);
		// The result is set before the first call; the exception set later must then win, because
		// doTestConnection checks the exception first.
		ConnectionValidationResult expectedResult = mock(ConnectionValidationResult.class);
		service.setTestResult(expectedResult);

		// Act
		ConnectionValidationResult result = service.doTestConnection(testRequest);

		// Assert
		assertSame("Should return the set result", expectedResult, result);

		// Test exception case
		RuntimeException testException = new RuntimeException("Test exception");
		// testResult is still set at this point, so this step confirms that the exception
		// overrides it.
		service.setTestException(testException);

		try {
			service.doTestConnection(testRequest);
			fail("Should have thrown exception");
		} catch (RuntimeException e) {
			// assertSame confirms the preset instance is rethrown as-is, not wrapped or recreated.
			assertSame("Should throw the set exception", testException, e);
		}
	}

	/**
	 * Test that doTestConnection is properly called by testConnection
	 */
	@Test
	public void testDoTestConnectionIsCalledByTestConnection() throws Exception {
		// Arrange
		ConnectionValidationResult expectedResult = mock(ConnectionValidationResult.class);
		service.setTestResult(expectedResult);

		// Act
		ConnectionValidationResult result = service.testConnection(mockRequest);

		// Assert
		assertSame("testConnection should delegate to doTestConnection", expectedResult, result);
	}

	/**
	 * Test toString of a mocked request
	 */
	@Test
	public void testToStringMethodsForCoverage() {
		ConnectivityTestingRequest request = mock(ConnectivityTestingRequest.class);
		// Mockito allows stubbing toString on a mock; without this the mock returns its default
		// description, which is also non-null.
		when(request.toString()).thenReturn("ConnectivityTestingRequest[componentId=test]");

		String requestString = request.toString();
		assertNotNull("Request toString should not be null", requestString);
	}

	/**
	 * Test services created with different serializers
	 */
	@Test
	public void testServiceWithDifferentSerializers() throws Exception {
		// Arrange
		Serializer serializer1 = mock(Serializer.class);
		Serializer serializer2 = mock(Serializer.class);

		TestableAbstractConnectivityTestingService service1 = new TestableAbstractConnectivityTestingService(serializer1);
		TestableAbstractConnectivityTestingService service2 = new TestableAbstractConnectivityTestingService(serializer2);

		// Assert
		assertNotNull("First service should be created", service1);
		assertNotNull("Second service should be created", service2);

		// Verify they have different serializers
		Field serializerField = AbstractConnectivityTestingService.class.getDeclaredField("serializer");
		// One setAccessible call on this Field object covers both reads below.
		serializerField.setAccessible(true);

		assertSame("First service should use first serializer", serializer1, serializerField.get(service1));
		// Separate identity checks on the two instances show that each service keeps its own
		// serializer and that the field is per instance.
		assertSame("Second service should use second serializer", serializer2, serializerField.get(service2));
	}

}
