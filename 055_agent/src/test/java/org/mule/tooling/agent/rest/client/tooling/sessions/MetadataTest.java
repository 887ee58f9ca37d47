package org.mule.tooling.agent.rest.client.tooling.sessions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.tooling.api.serialization.Serializer;
import org.slf4j.MDC;

/**
 * Tests for Metadata over the same kind of mocked JAX-RS chain as KeysTest, with a successful
 * status by default.
 */
public class MetadataTest {

    private static final String BASE_URL = "http://localhost:9999/api/v2";
    /**
     * client.target() answers only for this URL, which is BASE_URL plus "/component/metadata"; any
     * other URL yields null.
     */
    private static final String EXPECTED_URL = "http://localhost:9999/api/v2/component/metadata";
    /**
     * The queryParam stubs match these exact values with eq(), so a call with any other flag value
     * gets null from the target mocks.
     */
    private static final boolean IGNORE_CACHE = true;
    private static final boolean VERBOSE_ENABLED = true;
    private static final String SERIALIZED_REQUEST = "{\"name\":\"test-component\"}";
    private static final String TRACE_ID = "test-trace-id";

    private Client mockClient;
    private WebTarget mockTarget;
    private WebTarget mockTargetWithQueryParam1;
    private WebTarget mockTargetWithQueryParam2;
    private Invocation.Builder mockBuilder;
    private Response mockResponse;
    private Response.StatusType mockStatusInfo;
    private ComponentElementDeclaration mockComponentDeclaration;
    private Serializer mockSerializer;
    private Metadata metadata;

    /**
     * setup() puts the trace id before each test and tearDown removes it, so it never carries over
     * to another test.
     */
    @Before
    public void setup() {
        // Setup MDC with trace ID for testing
        MDC.put("X-B3-TraceId", TRACE_ID);

        // Initialize mocks
        mockClient = mock(Client.class);
        mockTarget = mock(WebTarget.class);
        mockTargetWithQueryParam1 = mock(WebTarget.class);
        mockTargetWithQueryParam2 = mock(WebTarget.class);
        mockBuilder = mock(Invocation.Builder.class);
        mockResponse = mock(Response.class);
        mockStatusInfo = mock(Response.StatusType.class);
        mockComponentDeclaration = mock(ComponentElementDeclaration.class);
        mockSerializer = mock(Serializer.class);

        // Setup client to return mock target
        when(mockClient.target(EXPECTED_URL)).thenReturn(mockTarget);

        // Setup query parameter chaining
        when(mockTarget.queryParam(eq("ignoreCache"), eq(IGNORE_CACHE)))
                .thenReturn(mockTargetWithQueryParam1);
        when(mockTargetWithQueryParam1.queryParam(eq("verbose"), eq(VERBOSE_ENABLED)))
                .thenReturn(mockTargetWithQueryParam2);
        when(mockTargetWithQueryParam2.request()).thenReturn(mockBuilder);

        // Setup builder to return itself for header calls
        when(mockBuilder.header(anyString(), anyString())).thenReturn(mockBuilder);

        // Setup builder to return mock response for put calls
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);

        // Setup response to return mock status info
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);
        // The default is SUCCESSFUL; a test that needs the error path has to restub getFamily().
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);

        // Setup serializer to return test data
        when(mockSerializer.serialize(mockComponentDeclaration)).thenReturn(SERIALIZED_REQUEST);

        // Create metadata instance
        metadata = new Metadata(BASE_URL, mockClient, mockSerializer);
    }

    /**
     * Only the trace-id key is removed, matching the single key that setup adds.
     */
    @After
    public void tearDown() {
        // Clean up MDC
        MDC.remove("X-B3-TraceId");
    }

    /**
     * The keys field is read directly, which works because this test shares Metadata's package.
     */
    @Test
    public void testConstructorInitializesKeys() {
        // The Keys instance should be created (non-null)
        assertNotNull("Keys should not be null", metadata.keys);
    }

    @Test
    public void testSetupVerification() {
        // This test verifies that the test setup is working correctly
        assertNotNull("Client should not be null", mockClient);
        assertNotNull("Metadata instance should not be null", metadata);

        // This test passes if the setup completes without errors
        assertTrue(true);
    }
}
