/*
 * Runs Execute.post against a fully mocked JAX-RS chain of client.target, queryParam, request,
 * property and post. The returned Response's status family decides whether a PreviewResponse is
 * read or a ToolingAgentHandlerException is thrown. setup stubs every link except post, which each
 * test stubs itself, and sets a successful family that the error test overrides. The tests check
 * which calls were made, not their order.
 */
package org.mule.tooling.agent.rest.client.tooling.domains.domainId.dataWeave.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;

public class ExecuteTest {

    private static final String BASE_URL = "http://localhost:9999";
    /**
     * Execute appends "/execute" to the base URL it is given. target is stubbed only for this
     * exact string, so any other URL makes target return null and post fails before any request.
     */
    private static final String EXPECTED_URL = BASE_URL + "/execute";
    private static final int TIMEOUT = 5000;

    /**
     * The expectation must be set before the call that throws, since nothing after that call in
     * the test runs.
     */
    @Rule
    public ExpectedException expectedException = ExpectedException.none();

    private Client mockClient;

    private WebTarget mockTarget;

    private Invocation.Builder mockBuilder;

    private Response mockResponse;

    private Response.StatusType mockStatusInfo;

    private PreviewRequest mockRequest;

    private PreviewResponse mockResponse1;

    private Execute execute;

    @Before
    public void setup() {
        mockClient = mock(Client.class);
        mockTarget = mock(WebTarget.class);
        mockBuilder = mock(Invocation.Builder.class);
        mockResponse = mock(Response.class);
        mockStatusInfo = mock(Response.StatusType.class);
        mockRequest = mock(PreviewRequest.class);
        mockResponse1 = mock(PreviewResponse.class);

        // Set up the chain of mocks
        when(mockClient.target(EXPECTED_URL)).thenReturn(mockTarget);
        // Returning the same target, and below the same builder, keeps the fluent chain working
        // for any parameter name or value; the exact arguments are checked later by verify.
        when(mockTarget.queryParam(anyString(), anyBoolean())).thenReturn(mockTarget);
        when(mockTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockBuilder);

        when(mockBuilder.property(anyString(), any())).thenReturn(mockBuilder);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);
        // SUCCESSFUL is the default family, so post goes on to read the entity; testPostWithError
        // replaces this stub with CLIENT_ERROR.
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(PreviewResponse.class)).thenReturn(mockResponse1);
        execute = new Execute(BASE_URL, mockClient);
    }

    @Test
    public void testPostSuccess() throws ToolingAgentHandlerException {
        when(mockBuilder.post(any(Entity.class))).thenReturn(mockResponse);

        PreviewResponse result = execute.post(mockRequest, true, TIMEOUT);

        verify(mockClient).target(EXPECTED_URL);
        verify(mockTarget).queryParam("verbose", true);
        verify(mockTarget).request(MediaType.APPLICATION_JSON_TYPE);
        // The timeout of 5000 is expected as the Jersey client read-timeout property set on the
        // request builder.
        verify(mockBuilder).property("jersey.config.client.readTimeout", TIMEOUT);
        verify(mockBuilder).post(any(Entity.class));
        verify(mockResponse).getStatusInfo();
        verify(mockStatusInfo).getFamily();
        verify(mockResponse).readEntity(PreviewResponse.class);
        assertNotNull(result);
        assertEquals(mockResponse1, result);
    }

    @Test
    public void testPostWithNoTimeout() throws ToolingAgentHandlerException {
        when(mockBuilder.post(any(Entity.class))).thenReturn(mockResponse);
        // With verbose false and a timeout of 0, the same URL, media type and success path are
        // expected; the property call is not verified here.
        PreviewResponse result = execute.post(mockRequest, false, 0);
        verify(mockClient).target(EXPECTED_URL);
        verify(mockTarget).queryParam("verbose", false);
        verify(mockTarget).request(MediaType.APPLICATION_JSON_TYPE);
        verify(mockBuilder).post(any(Entity.class));
        verify(mockResponse).getStatusInfo();
        verify(mockStatusInfo).getFamily();
        verify(mockResponse).readEntity(PreviewResponse.class);
        assertNotNull(result);
        assertEquals(mockResponse1, result);
    }

    @Test
    public void testPostWithError() throws ToolingAgentHandlerException {
        expectedException.expect(ToolingAgentHandlerException.class);

        when(mockBuilder.post(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);
        // getStatus is stubbed to 400 so that any read of the status code gives a real value
        // rather than Mockito's default of 0.
        when(mockResponse.getStatus()).thenReturn(Response.Status.BAD_REQUEST.getStatusCode());

        execute.post(mockRequest, true, TIMEOUT);
    }
}
