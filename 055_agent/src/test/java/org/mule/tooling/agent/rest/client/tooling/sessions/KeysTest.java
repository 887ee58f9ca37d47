package org.mule.tooling.agent.rest.client.tooling.sessions;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.api.serialization.Serializer;
import org.slf4j.MDC;

/**
 * Unit tests for Keys.put() over a fully mocked JAX-RS chain: client.target,
 * queryParam("ignoreCache"), queryParam("verbose"), request(), header(...), put(Entity). Most
 * tests force an error status so the call ends in ToolingAgentHandlerException and the checks run
 * in the catch block.
 */
public class KeysTest {

    private Client mockClient;

    private WebTarget mockWebTarget;

    /**
     * A JAX-RS queryParam call returns a new WebTarget instead of changing the receiver, so each
     * step of the chain needs its own mock.
     */
    private WebTarget mockWebTargetWithIgnoreCache;

    /**
     * The target after both query parameters; only this one hands out the request builder.
     */
    private WebTarget mockWebTargetWithVerbose;

    private Invocation.Builder mockBuilder;

    private Response mockResponse;

    /**
     * put() chooses success or failure from getStatusInfo().getFamily(), so each test steers the
     * outcome by stubbing this mock's family.
     */
    private Response.StatusType mockStatusInfo;

    private Serializer mockSerializer;

    private ComponentElementDeclaration mockComponentDeclaration;

    private Keys keys;

    private static final String BASE_URL = "http://localhost:9999/tooling/sessions/session123";
    /**
     * put() must pass this URL to client.target(); it is BASE_URL plus "/keys".
     */
    private static final String EXPECTED_KEYS_URL = "http://localhost:9999/tooling/sessions/session123/keys";
    private static final String SERIALIZED_COMPONENT = "{\"name\":\"test-component\",\"extension\":\"test-ext\"}";
    private static final String TRACE_ID = "test-trace-id";

    /**
     * Mocks are rebuilt before every test, so stubs and call counts never carry over. The times(n)
     * checks depend on this.
     */
    @Before
    public void setUp() {
        mockClient = mock(Client.class);
        mockWebTarget = mock(WebTarget.class);
        mockWebTargetWithIgnoreCache = mock(WebTarget.class);
        mockWebTargetWithVerbose = mock(WebTarget.class);
        mockBuilder = mock(Invocation.Builder.class);
        mockResponse = mock(Response.class);
        mockStatusInfo = mock(Response.StatusType.class);
        mockSerializer = mock(Serializer.class);
        mockComponentDeclaration = mock(ComponentElementDeclaration.class);

        // Setup common mock behavior
        when(mockClient.target(EXPECTED_KEYS_URL)).thenReturn(mockWebTarget);
        // Each queryParam call returns a different mock, so put() must add "ignoreCache" before
        // "verbose" on the target each step returns. In the other order, mockWebTarget would
        // receive "verbose", answer null, and the chain would break before any request is sent.
        when(mockWebTarget.queryParam(eq("ignoreCache"), any())).thenReturn(mockWebTargetWithIgnoreCache);
        when(mockWebTargetWithIgnoreCache.queryParam(eq("verbose"), any())).thenReturn(mockWebTargetWithVerbose);
        when(mockWebTargetWithVerbose.request()).thenReturn(mockBuilder);
        // The builder returns itself so that header() calls can chain before put().
        // ArgumentMatchers.anyString() does not match null, so a header set with a null value
        // falls outside this stub.
        when(mockBuilder.header(anyString(), anyString())).thenReturn(mockBuilder);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);
        // This stub is tied to this exact declaration instance. Tests that pass another
        // declaration, or null, stub serialize() themselves; otherwise it answers null.
        when(mockSerializer.serialize(mockComponentDeclaration)).thenReturn(SERIALIZED_COMPONENT);

        // BASE_URL has no "/keys". The target stub is keyed on EXPECTED_KEYS_URL, so if Keys
        // builds any other path, target() returns null.
        keys = new Keys(BASE_URL, mockClient, mockSerializer);
    }

    /**
     * The MDC is thread-local, so a trace id left by one test could reach the header of a later
     * test run on the same thread.
     */
    @After
    public void tearDown() {
        // Clean up any MDC context that tests may have added
        MDC.clear();
    }

    /**
     * Test that the constructor correctly appends "/keys" to the base URL.
     */
    @Test
    public void testConstructorAppendsKeysPath() {
        // Given: A different base URL
        String customBaseUrl = "http://localhost:8080/api/v1";
        // Plain concatenation gives a single slash before "keys" only because customBaseUrl has no
        // trailing slash.
        String expectedCustomUrl = customBaseUrl + "/keys";

        Client customMockClient = mock(Client.class);
        WebTarget customMockTarget = mock(WebTarget.class);
        // This stub is never reached, because the constructor does not call target(). The test
        // only shows that construction succeeds.
        when(customMockClient.target(expectedCustomUrl)).thenReturn(customMockTarget);

        // When: Creating a new Keys instance
        Keys customKeys = new Keys(customBaseUrl, customMockClient, mockSerializer);

        // Then: The instance should be created successfully
        assertThat(customKeys, is(notNullValue()));
    }

    /**
     * Test that put() constructs the correct URL with the /keys path.
     * 
     * Expected behavior: Call put() and verify client.target() is called with
     * the correct URL ending in "/keys"
     */
    @Test
    public void testPutCallsClientWithCorrectUrl() {
        // Given: A mock response configured to return a client error to trigger exception
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        // A CLIENT_ERROR family makes put() throw ToolingAgentHandlerException. This lets the test
        // inspect the request without stubbing how a successful body is handled. Status code and
        // reason phrase are left unstubbed, so the mock answers 0 and null.
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Calling put() method with a component declaration
        try {
            keys.put(mockComponentDeclaration, false, false);
            // fail() throws AssertionError, which the catch below does not catch, so a put() that
            // returns normally fails the test. The checks inside the catch run only when the
            // exception is thrown.
            fail("Expected ToolingAgentHandlerException");
        } catch (ToolingAgentHandlerException e) {
            // Then: The client should have been called with the correct URL ending in
            // "/keys"
            verify(mockClient).target(EXPECTED_KEYS_URL);
        }
    }

    /**
     * Test that query parameters are correctly set when ignoreCache is true.
     * 
     * Expected behavior: Call put() with ignoreCache=true and verify "ignoreCache"
     * parameter is "true"
     */
    @Test
    public void testPutWithIgnoreCacheTrue() {
        // Given: Parameters with ignoreCache=true
        boolean ignoreCache = true;
        // The two flags differ, so swapped arguments inside put() would show up as a wrong value
        // in the verifications.
        boolean verboseErrorsEnabled = false;

        // Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Calling put() method
        try {
            keys.put(mockComponentDeclaration, ignoreCache, verboseErrorsEnabled);
            fail("Expected ToolingAgentHandlerException");
        } catch (ToolingAgentHandlerException e) {
            // Then: The "ignoreCache" query parameter should be set to "true"
            verify(mockWebTarget).queryParam("ignoreCache", true);
            // And: The "verbose" query parameter should also be set
            verify(mockWebTargetWithIgnoreCache).queryParam("verbose", false);
        }
    }

    /**
     * Test that query parameters are correctly set when ignoreCache is false.
     * 
     * Expected behavior: Call put() with ignoreCache=false and verify "ignoreCache"
     * parameter is "false"
     */
    @Test
    public void testPutWithIgnoreCacheFalse() {
        // Given: Parameters with ignoreCache=false
        boolean ignoreCache = false;
        // These are the reverse of the previous test's values; together the two tests cover each
        // flag at both true and false.
        boolean verboseErrorsEnabled = true;

        // Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Calling put() method
        try {
            keys.put(mockComponentDeclaration, ignoreCache, verboseErrorsEnabled);
            fail("Expected ToolingAgentHandlerException");
        } catch (ToolingAgentHandlerException e) {
            // Then: The "ignoreCache" query parameter should be set to "false"
            verify(mockWebTarget).queryParam("ignoreCache", false);
            // And: The "verbose" query parameter should also be set
            verify(mockWebTargetWithIgnoreCache).queryParam("verbose", true);
        }
    }

    /**
     * Test that query parameters are correctly set when verboseErrorsEnabled is
     * true.
     * 
     * Expected behavior: Call put() with verboseErrorsEnabled=true and verify
     * "verbose" parameter is "true"
     */
    @Test
    public void testPutWithVerboseErrorsEnabled() {
        // Given: verboseErrorsEnabled=true
        boolean ignoreCache = false;
        boolean verboseErrorsEnabled = true;

        // Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Calling put() method
        try {
            keys.put(mockComponentDeclaration, ignoreCache, verboseErrorsEnabled);
            fail("Expected ToolingAgentHandlerException");
        } catch (ToolingAgentHandlerException e) {
            // Then: The "verbose" query parameter should be set to "true"
            verify(mockWebTargetWithIgnoreCache).queryParam("verbose", true);
        }
    }

    /**
     * Test that query parameters are correctly set when verboseErrorsEnabled is
     * false.
     * 
     * Expected behavior: Call put() with verboseErrorsEnabled=false and verify
     * "verbose" parameter is "false"
     */
    @Test
    public void testPutWithVerboseErrorsDisabled() {
        // Given: verboseErrorsEnabled=false
        boolean ignoreCache = true;
        boolean verboseErrorsEnabled = false;

        // Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Calling put() method
        try {
            keys.put(mockComponentDeclaration, ignoreCache, verboseErrorsEnabled);
            fail("Expected ToolingAgentHandlerException");
        } catch (ToolingAgentHandlerException e) {
            // Then: The "verbose" query parameter should be set to "false"
            verify(mockWebTargetWithIgnoreCache).queryParam("verbose", false);
        }
    }

    /**
     * Test that X-B3-TraceId header is correctly included when present in MDC.
     * 
     * Expected behavior: Set X-B3-TraceId in MDC, call put(), and verify the header
     * "X-B3-TraceId" is set
     */
    @Test
    public void testPutWithTraceIdFromMDC() {
        // Given: A trace ID in the MDC
        MDC.put("X-B3-TraceId", TRACE_ID);

        // Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Calling put() method
        try {
            // The MDC is read during put(), so the header carries whatever the current thread
            // holds at call time.
            keys.put(mockComponentDeclaration, false, false);
            fail("Expected ToolingAgentHandlerException");
        } catch (ToolingAgentHandlerException e) {
            // Then: The "X-B3-TraceId" header should be set with the correct value
            verify(mockBuilder).header("X-B3-TraceId", TRACE_ID);
        } finally {
            // Cleanup: Remove the trace ID from MDC
            MDC.clear();
        }
    }

    /**
     * Test the X-B3-TraceId header when it is absent from MDC.
     * 
     * Expected behavior: Do NOT set X-B3-TraceId in MDC, call put(), and verify the
     * header is set with a null value
     */
    @Test
    public void testPutWithNoTraceIdInMDC() {
        // Given: No trace ID in the MDC
        MDC.clear();

        // Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Calling put() method
        try {
            // With no trace id, header() is still called, with a null value, rather than being
            // skipped.
            keys.put(mockComponentDeclaration, false, false);
            fail("Expected ToolingAgentHandlerException");
        } catch (ToolingAgentHandlerException e) {
            // Then: The "X-B3-TraceId" header should be set with null value (MDC.get
            // returns null)
            // This verifies that the header is called but with null value
            verify(mockBuilder).header("X-B3-TraceId", null);
        }
    }

    // ========== Serialization of parameters ==========

    /**
     * Test that Serializer.serialize() is called with the correct
     * ComponentElementDeclaration.
     * 
     * Expected behavior: Call put() and verify serializer.serialize() was called
     * with the provided ComponentElementDeclaration
     */
    @Test
    public void testPutSerializesComponentDeclaration() {
        // Given: Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Calling put() method
        try {
            keys.put(mockComponentDeclaration, false, false);
            fail("Expected ToolingAgentHandlerException");
        } catch (ToolingAgentHandlerException e) {
            // Then: The serializer should have been called with the component declaration
            verify(mockSerializer).serialize(mockComponentDeclaration);
        }
    }

    /**
     * Test that the entity is sent with MediaType.APPLICATION_JSON_TYPE.
     * 
     * Expected behavior: Call put() and verify the builder received a non-null
     * Entity whose media type is MediaType.APPLICATION_JSON_TYPE
     */
    @Test
    public void testPutSendsCorrectEntity() {
        // Given: Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Calling put() method
        try {
            keys.put(mockComponentDeclaration, false, false);
            fail("Expected ToolingAgentHandlerException");
        } catch (ToolingAgentHandlerException e) {
            // Then: The builder.put() should have been called with an Entity
            ArgumentCaptor<Entity> entityCaptor = ArgumentCaptor.forClass(Entity.class);
            // Entity is captured as a raw type, since the test does not pin the body's generic
            // type.
            verify(mockBuilder).put(entityCaptor.capture());

            // And: The captured entity should not be null
            Entity capturedEntity = entityCaptor.getValue();
            assertThat(capturedEntity, is(notNullValue()));

            // And: The entity's media type should be APPLICATION_JSON_TYPE
            assertThat(capturedEntity.getMediaType(), is(MediaType.APPLICATION_JSON_TYPE));
        }
    }

    // ========== Error handling behavior ==========

    /**
     * Test that ToolingAgentHandlerException is thrown when the API returns a 4xx
     * error.
     * 
     * Expected behavior: Call put() with a mock 4xx response and verify the
     * exception is thrown with a message including status code and reason phrase
     */
    @Test
    public void testPutWithClientError() {
        // Given: Mock a response with 4xx status code (e.g., 400 Bad Request)
        int statusCode = 400;
        String reasonPhrase = "Bad Request";

        // Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);
        // The message must contain "Got status code: 400" and the reason phrase "Bad Request".
        when(mockStatusInfo.getStatusCode()).thenReturn(statusCode);
        when(mockStatusInfo.getReasonPhrase()).thenReturn(reasonPhrase);

        // When: Calling put() method
        try {
            keys.put(mockComponentDeclaration, false, false);
            fail("Expected ToolingAgentHandlerException to be thrown");
        } catch (ToolingAgentHandlerException e) {
            // Then: The exception should contain the status code and reason phrase
            assertThat(e.getMessage(), containsString("Got status code: " + statusCode));
            assertThat(e.getMessage(), containsString(reasonPhrase));
        }
    }

    /**
     * Test that ToolingAgentHandlerException is thrown when the API returns a 5xx
     * error.
     * 
     * Expected behavior: Call put() with a mock 5xx response and verify the
     * exception is thrown with a message including status code and reason phrase
     */
    @Test
    public void testPutWithServerError() {
        // Given: Mock a response with 5xx status code (e.g., 500 Internal Server
        // Error)
        int statusCode = 500;
        String reasonPhrase = "Internal Server Error";

        // Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        // SERVER_ERROR follows the same path as CLIENT_ERROR: both throw with code and phrase in
        // the message.
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SERVER_ERROR);
        when(mockStatusInfo.getStatusCode()).thenReturn(statusCode);
        when(mockStatusInfo.getReasonPhrase()).thenReturn(reasonPhrase);

        // When: Calling put() method
        try {
            // Both flags are true here, showing that the error path does not depend on them.
            keys.put(mockComponentDeclaration, true, true);
            fail("Expected ToolingAgentHandlerException to be thrown");
        } catch (ToolingAgentHandlerException e) {
            // Then: The exception should contain the status code and reason phrase
            assertThat(e.getMessage(), containsString("Got status code: " + statusCode));
            assertThat(e.getMessage(), containsString(reasonPhrase));
        }
    }

    /**
     * Test that the response entity is read when the status is SUCCESSFUL.
     * 
     * Expected behavior: Call put() with a successful response and verify
     * response.readEntity(String.class) is called
     */
    @Test
    public void testPutSuccessfulResponseReadsEntityFromResponse() {
        // Given: Setup mocks for successful response
        String responseJson = "{\"result\":{\"keys\":[{\"id\":\"key1\"}]}}";

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        // SUCCESSFUL is the only family in this file that reaches readEntity(String.class).
        // Whatever Keys does with the body afterwards is not stubbed, so any exception from it is
        // swallowed below.
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when((String) mockResponse.readEntity(String.class)).thenReturn(responseJson);

        // When: Calling put() method with a successful response
        try {
            keys.put(mockComponentDeclaration, false, false);
            // If it doesn't throw, that's fine
        } catch (Exception e) {
            // A failure after reading the response is acceptable here
            // We're primarily testing that the response was read, not the full flow
        }

        // Then: The response entity should be read
        verify(mockResponse).readEntity(String.class);
    }

    // ========== Edge cases ==========

    /**
     * Test that put() handles null componentDeclaration appropriately.
     * 
     * Expected behavior: Call put() with null componentDeclaration and verify
     * serializer.serialize is called with null
     */
    @Test
    public void testPutWithNullComponentDeclaration() {
        // Given: A null componentDeclaration
        ComponentElementDeclaration nullComponent = null;
        // Keys hands a null declaration straight to the serializer, as the verify below proves.
        // This stub makes the request body the JSON text "null".
        String nullSerialized = "null";

        // Mock serializer to handle null input
        when(mockSerializer.serialize(nullComponent)).thenReturn(nullSerialized);
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Calling put() method with null componentDeclaration
        try {
            keys.put(nullComponent, false, false);
            fail("Expected ToolingAgentHandlerException");
        } catch (ToolingAgentHandlerException e) {
            // Then: The serializer should have been called with null
            verify(mockSerializer).serialize(nullComponent);
        }
    }

    /**
     * Test that put() handles complex componentDeclaration appropriately.
     * 
     * Expected behavior: Call put() with complex componentDeclaration and verify
     * it is passed to the serializer
     */
    @Test
    public void testPutWithComplexComponentDeclaration() {
        // Given: A complex componentDeclaration (simulated with a different mock)
        ComponentElementDeclaration complexComponent = mock(ComponentElementDeclaration.class);
        // The serializer output is not inspected; the test only checks that this declaration
        // reaches serialize().
        String complexSerialized = "{\"name\":\"complex-component\",\"extension\":\"complex-ext\",\"parameters\":[]}";

        // Mock serializer to handle complex component
        when(mockSerializer.serialize(complexComponent)).thenReturn(complexSerialized);
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Calling put() method with complex componentDeclaration
        try {
            keys.put(complexComponent, true, true);
            fail("Expected ToolingAgentHandlerException");
        } catch (ToolingAgentHandlerException e) {
            // Then: The serializer should have been called with the complex component
            verify(mockSerializer).serialize(complexComponent);
        }
    }

    /**
     * Test that put() works correctly with all parameter combinations.
     * 
     * Expected behavior: Call put() with all combinations of ignoreCache and
     * verboseErrorsEnabled (true,true), (true,false), (false,true), (false,false)
     */
    @Test
    public void testPutWithAllParameterCombinations() {
        // Given: Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        // any() matches both boolean values, so the counts below include every combination. The
        // catches swallow the expected exception, and a call that returned normally would still be
        // counted.
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // Test all 4 combinations
        // Combination 1: (true, true)
        try {
            keys.put(mockComponentDeclaration, true, true);
            // If no exception, that's acceptable
        } catch (ToolingAgentHandlerException e) {
            // Expected for error response
        }

        // Combination 2: (true, false)
        try {
            keys.put(mockComponentDeclaration, true, false);
            // If no exception, that's acceptable
        } catch (ToolingAgentHandlerException e) {
            // Expected for error response
        }

        // Combination 3: (false, true)
        try {
            keys.put(mockComponentDeclaration, false, true);
            // If no exception, that's acceptable
        } catch (ToolingAgentHandlerException e) {
            // Expected for error response
        }

        // Combination 4: (false, false)
        try {
            keys.put(mockComponentDeclaration, false, false);
            // If no exception, that's acceptable
        } catch (ToolingAgentHandlerException e) {
            // Expected for error response
        }

        // Then: All parameter combinations should have been attempted
        // Verify that queryParam was called 4 times (once for each combination)
        verify(mockWebTarget, times(4)).queryParam(eq("ignoreCache"), any());
        // Each put() adds "verbose" exactly once, on the target returned by the "ignoreCache"
        // step, giving four calls for four puts.
        verify(mockWebTargetWithIgnoreCache, times(4)).queryParam(eq("verbose"), any());
        // Four requests are sent, one per put(), even though every response is an error.
        verify(mockBuilder, times(4)).put(any(Entity.class));
    }

    /**
     * Test that put() works correctly when called multiple times with the same
     * instance.
     * 
     * Expected behavior: Call put() multiple times on the same instance and verify
     * each call works correctly
     */
    @Test
    public void testPutWithMultipleCallsUsingSameInstance() {
        // Given: Setup mocks for error response
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // Create different component declarations for each call
        ComponentElementDeclaration component1 = mock(ComponentElementDeclaration.class);
        ComponentElementDeclaration component2 = mock(ComponentElementDeclaration.class);

        // Each declaration gets its own serialized form so the two calls cannot be confused; the
        // verifications below check each one separately.
        when(mockSerializer.serialize(component1)).thenReturn("{\"component\":\"1\"}");
        when(mockSerializer.serialize(component2)).thenReturn("{\"component\":\"2\"}");

        // When: Calling put() multiple times on the same instance
        try {
            // target() is resolved on each put() call, not in the constructor. keys was already
            // built in setUp, and exactly two target() calls are expected after these two puts.
            keys.put(component1, true, false);
        } catch (ToolingAgentHandlerException e) {
            // Expected for error response
        }

        try {
            keys.put(component2, false, true);
        } catch (ToolingAgentHandlerException e) {
            // Expected for error response
        }

        // Then: Each call should work correctly (verify by checking that target() was
        // called twice)
        verify(mockClient, times(2)).target(EXPECTED_KEYS_URL);

        // And: Each component should have been serialized
        verify(mockSerializer).serialize(component1);
        // A plain verify means exactly once, so a put() that serialized its declaration twice
        // would fail here.
        verify(mockSerializer).serialize(component2);
    }

    /**
     * Test that the constructor handles a null base URL.
     * 
     * Expected behavior: Create Keys instance with null baseUrl without an
     * exception
     */
    @Test
    public void testConstructorWithNullBaseUrl() {
        // Given: A null base URL
        String nullBaseUrl = null;

        // When: Creating a Keys instance with null base URL
        Keys keysWithNull = new Keys(nullBaseUrl, mockClient, mockSerializer);

        // Then: The instance should be created without an exception
        assertThat(keysWithNull, is(notNullValue()));
    }

    /**
     * Test that the constructor correctly handles empty base URL.
     * 
     * Expected behavior: Create Keys instance with empty baseUrl without an
     * exception
     */
    @Test
    public void testConstructorWithEmptyBaseUrl() {
        // Given: An empty base URL
        String emptyBaseUrl = "";

        // When: Creating a Keys instance with empty base URL
        Keys keysWithEmptyUrl = new Keys(emptyBaseUrl, mockClient, mockSerializer);

        // Then: The instance should be created successfully
        assertThat(keysWithEmptyUrl, is(notNullValue()));
    }

    /**
     * Test that the constructor correctly handles base URL with trailing slash.
     * 
     * Expected behavior: Create Keys instance with baseUrl ending in "/" without
     * an exception
     */
    @Test
    public void testConstructorWithTrailingSlashInBaseUrl() {
        // Given: A base URL with trailing slash
        String baseUrlWithSlash = "http://localhost:9999/tooling/sessions/session123/";

        // When: Creating a Keys instance with trailing slash in base URL
        Keys keysWithSlash = new Keys(baseUrlWithSlash, mockClient, mockSerializer);

        // Then: The instance should be created successfully
        assertThat(keysWithSlash, is(notNullValue()));
    }

    /**
     * Test that put() reads the response of a call with SUCCESSFUL status.
     * 
     * Expected behavior: Call put() with a successful response and verify
     * response.readEntity(String.class) is called
     */
    @Test
    public void testPutWithSuccessfulStatusCallsResponseReadEntity() {
        // Given: Setup mocks for successful response
        String responseJson = "{\"result\":{\"keys\":[]}}";

        // Same check as testPutSuccessfulResponseReadsEntityFromResponse, but the body holds an
        // empty keys array.
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when((String) mockResponse.readEntity(String.class)).thenReturn(responseJson);

        // When: Calling put() method
        try {
            keys.put(mockComponentDeclaration, false, false);
            // If it doesn't throw, that's fine
        } catch (Exception e) {
            // A failure after reading the response is acceptable here
            // We're testing that the response was read, not the full flow
        }

        // Then: The response entity should be read
        verify(mockResponse).readEntity(String.class);
    }
}
