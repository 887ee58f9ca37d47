/*
 * Unit tests drive DeclarationSessions.post against a mocked JAX-RS chain. In it, queryParam
 * returns a second WebTarget mock, request() and header() lead to a builder, and post returns a
 * Response that is SUCCESSFUL with a fixed body unless a test restubs it. The private serializer
 * is swapped for a mock by reflection so the request body is known. post must return the response
 * body as the session id and send JSON, and a CLIENT_ERROR status must end in a RuntimeException.
 * A trace id is placed in the SLF4J MDC before each test and removed after it.
 */
package org.mule.tooling.agent.rest.client.tooling.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;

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
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.api.serialization.Serializer;
import org.slf4j.MDC;

public class DeclarationSessionsTest {

    private static final String BASE_URL = "http://localhost:9999/api/v2";
    private static final String EXPECTED_URL = BASE_URL + "/declaration-sessions";
    private static final String SESSION_ID = "test-session-id";
    private static final boolean VERBOSE_ENABLED = true;
    private static final String SERIALIZED_REQUEST = "{\"key\":\"value\"}";
    private static final String RESPONSE_BODY = "response-session-id";
    private static final String TRACE_ID = "test-trace-id";

    private Client mockClient;
    private WebTarget mockTarget;
    private WebTarget mockTargetWithQueryParam;
    private Invocation.Builder mockBuilder;
    private Response mockResponse;
    private Response.StatusType mockStatusInfo;
    private DeclarationSessionCreationRequest mockRequest;
    private Serializer mockSerializer;

    private DeclarationSessions declarationSessions;

    @Before
    public void setup() {
        // The trace id is put in the MDC before the object under test is created, so the header
        // verify in testPostSuccess sees this value. tearDown removes only this key.
        MDC.put("X-B3-TraceId", TRACE_ID);

        // Create mocks
        mockClient = mock(Client.class);
        mockTarget = mock(WebTarget.class);
        mockTargetWithQueryParam = mock(WebTarget.class);
        mockBuilder = mock(Invocation.Builder.class);
        mockResponse = mock(Response.class);
        mockStatusInfo = mock(Response.StatusType.class);
        mockRequest = mock(DeclarationSessionCreationRequest.class);
        mockSerializer = mock(Serializer.class);

        // Setup common mock behaviors
        when(mockClient.target(EXPECTED_URL)).thenReturn(mockTarget);
        // A distinct mock for the target after queryParam lets the test prove that request() is
        // called on the target carrying the parameter, not on the bare one.
        when(mockTarget.queryParam(anyString(), (Object[]) any())).thenReturn(mockTargetWithQueryParam);
        when(mockTargetWithQueryParam.request()).thenReturn(mockBuilder);
        when(mockBuilder.header(anyString(), anyString())).thenReturn(mockBuilder);
        when(mockBuilder.post(any(Entity.class))).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);
        // Success family and body are the defaults; testPostFailure restubs getFamily, and the
        // later stub wins.
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(String.class)).thenReturn(RESPONSE_BODY);

        declarationSessions = new DeclarationSessions(BASE_URL, mockClient);
    }

    @After
    public void tearDown() {
        MDC.remove("X-B3-TraceId");
    }

    @Test
    public void testPostSuccess() {
        // Use reflection to set the private serializer field with the mock
        try {
            // The mock replaces the object held in the private field named "serializer". If that
            // field is renamed, getDeclaredField throws, and the error is rethrown as a
            // RuntimeException.
            Field serializerField = DeclarationSessions.class.getDeclaredField("serializer");
            serializerField.setAccessible(true);
            serializerField.set(declarationSessions, mockSerializer);
        } catch (Exception e) {
            throw new RuntimeException("Failed to set mock serializer", e);
        }

        // Setup serializer to return our serialized test request
        when(mockSerializer.serialize(mockRequest)).thenReturn(SERIALIZED_REQUEST);

        // Execute the method under test
        String result = declarationSessions.post(mockRequest, VERBOSE_ENABLED);

        // Verify the result is the session ID from the response
        assertEquals("Should return the session ID from the response", RESPONSE_BODY, result);

        // Verify the method calls were made correctly
        verify(mockClient).target(EXPECTED_URL);
        verify(mockTarget).queryParam("verbose", VERBOSE_ENABLED);
        verify(mockTargetWithQueryParam).request();
        verify(mockBuilder).header("X-B3-TraceId", TRACE_ID);
        verify(mockSerializer).serialize(mockRequest);

        // Verify that the entity passed to post() is correctly constructed
        // We can't directly match the exact entity, so we capture it and verify its properties
        ArgumentCaptor<Entity> entityCaptor = ArgumentCaptor.forClass(Entity.class);
        verify(mockBuilder).post(entityCaptor.capture());
        Entity<?> capturedEntity = entityCaptor.getValue();
        assertEquals(MediaType.APPLICATION_JSON_TYPE, capturedEntity.getMediaType());
    }

    @Test(expected = RuntimeException.class)
    public void testPostFailure() {
        // Use reflection to set the private serializer field with the mock
        try {
            Field serializerField = DeclarationSessions.class.getDeclaredField("serializer");
            serializerField.setAccessible(true);
            serializerField.set(declarationSessions, mockSerializer);
        } catch (Exception e) {
            throw new RuntimeException("Failed to set mock serializer", e);
        }

        // Setup serializer to return our serialized test request
        when(mockSerializer.serialize(mockRequest)).thenReturn(SERIALIZED_REQUEST);

        // Setup error response
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);
        // Both the family and the plain status code report a client error, so either read yields
        // 400.
        when(mockResponse.getStatus()).thenReturn(Response.Status.BAD_REQUEST.getStatusCode());

        // Execute the method under test - should throw exception
        declarationSessions.post(mockRequest, VERBOSE_ENABLED);
    }

    @Test
    public void testSessionId() {
        // Test the sessionId method
        SessionId result = declarationSessions.sessionId(SESSION_ID);
        // Only non-null is checked; what the SessionId holds is not examined.
        assertNotNull("Result should not be null", result);
    }
}
