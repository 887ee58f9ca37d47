/*
 * Unit-tests Execute, which posts a preview request as JSON to the base URL plus "/execute" and
 * reads a PreviewResponse back. Each Jersey step returns the next mock: target, queryParam,
 * request, property, then post. This lets the whole chain run without a server. The tests check
 * that the "verbose" flag is passed through, that the read timeout is set, and that the entity is
 * returned. They also check that a response outside the successful status family raises
 * ToolingAgentHandlerException.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.dataweave.execute;

import static javax.ws.rs.core.Response.Status.BAD_REQUEST;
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

import org.glassfish.jersey.client.ClientProperties;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;

public class ExecuteTest {

  private static final String BASE_URL = "http://localhost:9999";
  /**
   * The target stub in setup matches only this exact string. Any other URL makes target return
   * null and the chain fail before post.
   */
  private static final String EXPECTED_URL = "http://localhost:9999/execute";
  private static final int TIMEOUT = 5000;

  /**
   * The rule starts at none, so only a test that calls expect requires an exception. Such a test
   * passes only if that exception is thrown afterwards.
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

    when(mockClient.target(EXPECTED_URL)).thenReturn(mockTarget);
    // Both queryParam and property return the same mock for any arguments, so chained calls keep
    // going. The tests then verify the real arguments separately.
    when(mockTarget.queryParam(anyString(), anyBoolean())).thenReturn(mockTarget);
    when(mockTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockBuilder);
    when(mockBuilder.property(anyString(), any())).thenReturn(mockBuilder);
    when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);
    // The family defaults to SUCCESSFUL so the success path goes on to readEntity. The error test
    // overrides it with CLIENT_ERROR.
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(PreviewResponse.class)).thenReturn(mockResponse1);

    execute = new Execute(BASE_URL, mockClient);
  }

  @Test
  public void testPostSuccess() throws ToolingAgentHandlerException {
    // Each test stubs post separately, so it can decide the response itself.
    when(mockBuilder.post(any(Entity.class))).thenReturn(mockResponse);

    PreviewResponse result = execute.post(mockRequest, true, TIMEOUT);

    verify(mockClient).target(EXPECTED_URL);
    verify(mockTarget).queryParam("verbose", true);
    verify(mockTarget).request(MediaType.APPLICATION_JSON_TYPE);
    // With TIMEOUT 5000, the builder must receive READ_TIMEOUT with exactly 5000.
    verify(mockBuilder).property(ClientProperties.READ_TIMEOUT, TIMEOUT);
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

    // A timeout of zero with verbose false. This test does not verify property, so it does not
    // constrain whether a timeout is set when the value is zero.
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
    // A CLIENT_ERROR family together with status 400 sends post into its error branch. The
    // expectation must be declared before the call, because nothing after the throw runs.
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);
    when(mockResponse.getStatus()).thenReturn(BAD_REQUEST.getStatusCode());

    execute.post(mockRequest, true, TIMEOUT);
  }
}
