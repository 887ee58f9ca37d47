/*
 * Tests SampleData.get against a fully mocked JAX-RS client chain. setup stubs Client.target,
 * WebTarget.queryParam and request, Invocation.Builder.property and the Response so that each call
 * hands back the next mock, with a successful JSON body by default. Each test stubs Builder.get
 * and then calls get(verbose, timeout). The success tests verify the whole path: the /sampledata
 * URL, the verbose query parameter, a JSON request, the Jersey read-timeout property, a GET, the
 * status-family check and reading the body as a String. The error test switches the family to
 * CLIENT_ERROR and expects ToolingAgentHandlerException.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.sampledata;

import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;

public class SampleDataTest {

  private static final String BASE_URL = "http://localhost:9999";
  /**
   * The client is expected to append /sampledata to the base URL given to its constructor.
   */
  private static final String EXPECTED_URL = BASE_URL + "/sampledata";
  /**
   * This body is read into a SampleDataMessageModelResult; the tests only require that the result
   * is non-null.
   */
  private static final String SUCCESS_RESPONSE = "{\"success\":true,\"result\":{\"message\":\"Sample data retrieved successfully\"}}";
  private static final String ERROR_RESPONSE = "{\"message\":\"Error\"}";
  private static final int TIMEOUT = 5000;

  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  private Client mockClient;
  private WebTarget mockTarget;
  private Invocation.Builder mockBuilder;
  private Response mockResponse;
  private Response.StatusType mockStatusInfo;
  private SampleData sampleData;

  @Before
  public void setup() {
    mockClient = mock(Client.class);
    mockTarget = mock(WebTarget.class);
    mockBuilder = mock(Invocation.Builder.class);
    mockResponse = mock(Response.class);
    mockStatusInfo = mock(Response.StatusType.class);

    // The stub matches only this exact URL, so any other target string gets null from the mock and
    // the chain breaks.
    when(mockClient.target(EXPECTED_URL)).thenReturn(mockTarget);
    // queryParam returns the same target so that chained calls keep working, and anyBoolean lets
    // both verbose values through.
    when(mockTarget.queryParam(anyString(), anyBoolean())).thenReturn(mockTarget);
    when(mockTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockBuilder);
    // Returns the builder for chaining, whatever key and value are set.
    when(mockBuilder.property(anyString(), any())).thenReturn(mockBuilder);
    when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);
    // The default family is SUCCESSFUL, so the response counts as a success unless a test
    // overrides it.
    when(mockStatusInfo.getFamily()).thenReturn(Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(SUCCESS_RESPONSE);

    sampleData = new SampleData(BASE_URL, mockClient);
  }

  @Test
  public void testGetSuccess() throws ToolingAgentHandlerException {
    // get has no stub in setup, so each test wires the response itself.
    when(mockBuilder.get()).thenReturn(mockResponse);

    SampleDataMessageModelResult result = sampleData.get(true, TIMEOUT);

    verify(mockClient).target(EXPECTED_URL);
    verify(mockTarget).queryParam("verbose", true);
    verify(mockTarget).request(MediaType.APPLICATION_JSON_TYPE);
    // The timeout, 5000 milliseconds here, must be passed as Jersey's readTimeout client property.
    verify(mockBuilder).property("jersey.config.client.readTimeout", TIMEOUT);
    verify(mockBuilder).get();
    verify(mockResponse).getStatusInfo();
    verify(mockStatusInfo).getFamily();
    verify(mockResponse).readEntity(String.class);

    assertNotNull(result);
  }

  @Test
  public void testGetWithNoTimeout() throws ToolingAgentHandlerException {
    when(mockBuilder.get()).thenReturn(mockResponse);

    // This call uses verbose false and a zero timeout. No property call is verified, so the test
    // passes whether or not a timeout is set for 0.
    SampleDataMessageModelResult result = sampleData.get(false, 0);

    verify(mockClient).target(EXPECTED_URL);
    verify(mockTarget).queryParam("verbose", false);
    verify(mockTarget).request(MediaType.APPLICATION_JSON_TYPE);
    verify(mockBuilder).get();
    verify(mockResponse).getStatusInfo();
    verify(mockStatusInfo).getFamily();
    verify(mockResponse).readEntity(String.class);

    assertNotNull(result);
  }

  @Test
  public void testGetWithError() throws ToolingAgentHandlerException {
    expectedException.expect(ToolingAgentHandlerException.class);

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Status.Family.CLIENT_ERROR);
    // A 400 status and an error body are stubbed for any error handling that reads them.
    when(mockResponse.getStatus()).thenReturn(Status.BAD_REQUEST.getStatusCode());
    when(mockResponse.readEntity(String.class)).thenReturn(ERROR_RESPONSE);

    // The test passes only if this call throws ToolingAgentHandlerException, as the rule above
    // requires.
    sampleData.get(true, TIMEOUT);
  }
}
