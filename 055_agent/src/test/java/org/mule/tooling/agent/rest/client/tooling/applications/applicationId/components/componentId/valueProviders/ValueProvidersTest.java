/*
 * Tests ValueProviders.get, which takes a value-provider name and a timeout, against mocked JAX-RS
 * objects. setup lets Client.target accept any string and returns chained mocks for the request,
 * the property and a default successful JSON response. Each test stubs Builder.get before calling
 * get. The success tests then verify that the target was the base URL plus /valueProviders/ and
 * the name, that a JSON GET was sent with the Jersey read timeout when one is given, and that the
 * status family and the String body were read. A CLIENT_ERROR family must raise
 * ToolingAgentHandlerException.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.valueProviders;

import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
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
import org.mule.runtime.api.value.ValueResult;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;

public class ValueProvidersTest {

  private static final String BASE_URL = "http://localhost:9999";
  private static final String EXPECTED_URL = BASE_URL + "/valueProviders";
  private static final String VALUE_PROVIDER_NAME = "testValueProvider";
  /**
   * This body must be read into a non-null ValueResult.
   */
  private static final String SUCCESS_RESPONSE = "{\"success\":true,\"value\":{\"id\":\"value1\",\"displayName\":\"Value 1\"}}";
  private static final String ERROR_RESPONSE = "{\"message\":\"Error\"}";
  private static final int TIMEOUT = 5000;

  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  private Client mockClient;
  private WebTarget mockTarget;
  private Invocation.Builder mockBuilder;
  private Response mockResponse;
  private Response.StatusType mockStatusInfo;
  private ValueProviders valueProviders;

  @Before
  public void setup() {
    mockClient = mock(Client.class);
    mockTarget = mock(WebTarget.class);
    mockBuilder = mock(Invocation.Builder.class);
    mockResponse = mock(Response.class);
    mockStatusInfo = mock(Response.StatusType.class);

    // The stub matches any URL, so each test checks the name-specific URI with verify instead of
    // through the stub.
    when(mockClient.target(anyString())).thenReturn(mockTarget);
    // No queryParam is stubbed here, unlike the sample-data setup, so a call to it would get null
    // from the mock.
    when(mockTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockBuilder);
    when(mockBuilder.property(anyString(), any())).thenReturn(mockBuilder);
    when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);
    when(mockStatusInfo.getFamily()).thenReturn(Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(SUCCESS_RESPONSE);

    valueProviders = new ValueProviders(BASE_URL, mockClient);
  }

  @Test
  public void testGetSuccess() throws ToolingAgentHandlerException {
    String expectedUri = EXPECTED_URL + "/" + VALUE_PROVIDER_NAME;
    when(mockBuilder.get()).thenReturn(mockResponse);

    ValueResult result = valueProviders.get(VALUE_PROVIDER_NAME, TIMEOUT);

    verify(mockClient).target(expectedUri);
    verify(mockTarget).request(MediaType.APPLICATION_JSON_TYPE);
    // The 5000 millisecond timeout must reach the builder as Jersey's readTimeout property.
    verify(mockBuilder).property("jersey.config.client.readTimeout", TIMEOUT);
    verify(mockBuilder).get();
    verify(mockResponse).getStatusInfo();
    verify(mockStatusInfo).getFamily();
    verify(mockResponse).readEntity(String.class);

    assertNotNull(result);
  }

  @Test
  public void testGetWithNoTimeout() throws ToolingAgentHandlerException {
    String expectedUri = EXPECTED_URL + "/" + VALUE_PROVIDER_NAME;
    when(mockBuilder.get()).thenReturn(mockResponse);

    // A zero timeout is used here and no property call is verified, so the test does not care
    // whether a timeout is set for 0.
    ValueResult result = valueProviders.get(VALUE_PROVIDER_NAME, 0);

    verify(mockClient).target(expectedUri);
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
    // Moving the status family out of SUCCESSFUL is what turns the response into a failure.
    when(mockStatusInfo.getFamily()).thenReturn(Status.Family.CLIENT_ERROR);
    when(mockResponse.getStatus()).thenReturn(Status.BAD_REQUEST.getStatusCode());
    when(mockResponse.readEntity(String.class)).thenReturn(ERROR_RESPONSE);

    // The test passes only if this call throws ToolingAgentHandlerException.
    valueProviders.get(VALUE_PROVIDER_NAME, TIMEOUT);
  }
}
