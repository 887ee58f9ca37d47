/*
 * Unit tests drive Connection.get against a mocked JAX-RS chain. In that chain, Client.target
 * returns a WebTarget whose queryParam calls return the same target, request() yields a builder
 * whose header calls return itself, and get() returns a Response whose status family each test
 * picks. Success cases feed a JSON string through readEntity and check the fields of the
 * ConnectivityTestingResponse built from it, while client and server error families must raise
 * ToolingAgentHandlerException naming the code and reason phrase. Other cases check the query
 * parameters, the X-B3-TraceId header taken from the SLF4J MDC, and the URL formed from the base
 * URL plus "/connection".
 */
package org.mule.tooling.agent.rest.client.tooling.sessions;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.junit.Before;
import org.junit.Test;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection.model.ConnectivityTestingResponse;
import org.slf4j.MDC;

public class ConnectionTest {

  private static final String BASE_URL = "http://localhost:9999/tooling/sessions/session123";
  /**
   * The connection URL is the base URL with "/connection" appended. The client mock is stubbed
   * only for this exact string, so any other URL makes target() return null and the call cannot go
   * on.
   */
  private static final String EXPECTED_CONNECTION_URL = "http://localhost:9999/tooling/sessions/session123/connection";
  private static final String CONFIG_NAME = "testConfig";
  private static final String TRACE_ID = "test-trace-id";

  private Connection connection;
  private Client mockClient;
  private WebTarget mockWebTarget;
  private Invocation.Builder mockBuilder;
  private Response mockResponse;
  private Response.StatusType mockStatusInfo;

  /**
   * A fresh set of mocks is built before each test, so stubbings and recorded calls from one test
   * never reach another. Status family and response body are left for each test to stub.
   */
  @Before
  public void setUp() {
    mockClient = mock(Client.class);
    mockWebTarget = mock(WebTarget.class);
    mockBuilder = mock(Invocation.Builder.class);
    mockResponse = mock(Response.class);
    mockStatusInfo = mock(Response.StatusType.class);

    // Setup the mock chain
    when(mockClient.target(EXPECTED_CONNECTION_URL)).thenReturn(mockWebTarget);
    // queryParam takes a name and varargs values, and casting any() to Object[] lets one matcher
    // stand for the values. Returning the same mock lets configName and verbose be chained and
    // both verified on mockWebTarget.
    when(mockWebTarget.queryParam(anyString(), (Object[]) any())).thenReturn(mockWebTarget);
    when(mockWebTarget.request()).thenReturn(mockBuilder);
    // Returning the builder lets the header call be chained before get().
    when(mockBuilder.header(anyString(), anyString())).thenReturn(mockBuilder);
    // Success or failure is read through getStatusInfo, so each test steers the outcome by
    // stubbing getFamily on mockStatusInfo.
    when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);

    connection = new Connection(BASE_URL, mockClient);
  }

  @Test
  public void testConstructorAppendsConnectionPath() {
    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn("{\"validationStatus\":true}");

    // The call may fail while parsing the body, but only the URL passed to target matters here, so
    // the exception is swallowed.
    try {
      connection.get(CONFIG_NAME, false);
    } catch (ToolingAgentHandlerException e) {
      // Ignore deserialization errors for this test
    }
    verify(mockClient).target(EXPECTED_CONNECTION_URL);
  }

  @Test
  public void testGetWithVerboseErrorsEnabled() throws ToolingAgentHandlerException {
    boolean verboseErrorsEnabled = true;
    String responseJson = "{\"validationStatus\":true}";

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    ConnectivityTestingResponse result = connection.get(CONFIG_NAME, verboseErrorsEnabled);

    // The verbose flag must arrive as a Boolean value: verify compares it by equals against true,
    // so passing the text "true" would not match.
    verify(mockWebTarget).queryParam("verbose", verboseErrorsEnabled);
    verify(mockWebTarget).queryParam("configName", CONFIG_NAME);
    verify(mockBuilder).get();
    assertThat(result, is(notNullValue()));
    assertThat(result.getValidationStatus(), is(equalTo(true)));
  }

  @Test
  public void testGetWithVerboseErrorsDisabled() throws ToolingAgentHandlerException {
    boolean verboseErrorsEnabled = false;
    // With validationStatus false the call still returns normally, because the HTTP family is
    // SUCCESSFUL; a failed connectivity check is carried in the body, not in the status.
    String responseJson = "{\"validationStatus\":false,\"message\":\"Connection failed\"}";

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    ConnectivityTestingResponse result = connection.get(CONFIG_NAME, verboseErrorsEnabled);

    verify(mockWebTarget).queryParam("verbose", verboseErrorsEnabled);
    verify(mockWebTarget).queryParam("configName", CONFIG_NAME);
    verify(mockBuilder).get();
    assertThat(result, is(notNullValue()));
    assertThat(result.getValidationStatus(), is(equalTo(false)));
    assertThat(result.getMessage(), is(equalTo("Connection failed")));
  }

  @Test
  public void testGetWithNullConfigName() throws ToolingAgentHandlerException {
    String configName = null;
    String responseJson = "{\"validationStatus\":true}";

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    ConnectivityTestingResponse result = connection.get(configName, false);

    // Casting null to String makes it a single varargs element; an uncast null would be taken as
    // the whole Object[] and would not match a one-value call.
    verify(mockWebTarget).queryParam("configName", (String) null);
    assertThat(result, is(notNullValue()));
  }

  @Test
  public void testGetWithEmptyConfigName() throws ToolingAgentHandlerException {
    String configName = "";
    String responseJson = "{\"validationStatus\":true}";

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    ConnectivityTestingResponse result = connection.get(configName, false);

    // An empty name is passed through as an empty query value rather than dropped.
    verify(mockWebTarget).queryParam("configName", "");
    assertThat(result, is(notNullValue()));
  }

  @Test
  public void testGetWithTraceIdFromMDC() throws ToolingAgentHandlerException {
    // MDC is thread-bound static state, so the finally block clears it to keep this trace id from
    // leaking into later tests on the same thread.
    MDC.put("X-B3-TraceId", TRACE_ID);
    String responseJson = "{\"validationStatus\":true}";

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    try {
      connection.get(CONFIG_NAME, false);
      verify(mockBuilder).header("X-B3-TraceId", TRACE_ID);
    } finally {
      MDC.clear();
    }
  }

  @Test
  public void testGetWithNoTraceIdInMDC() throws ToolingAgentHandlerException {
    // Clearing first rules out an id left behind by another test. The header is then expected with
    // a null value rather than being left out.
    MDC.clear();
    String responseJson = "{\"validationStatus\":true}";

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    connection.get(CONFIG_NAME, false);

    verify(mockBuilder).header("X-B3-TraceId", null);
  }

  @Test
  public void testGetWithClientError() {
    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);
    // The error message must carry both the numeric code and the reason phrase; for example, 400
    // with "Bad Request" must yield text containing "Got status code: 400" and "Bad Request".
    when(mockStatusInfo.getStatusCode()).thenReturn(400);
    when(mockStatusInfo.getReasonPhrase()).thenReturn("Bad Request");

    try {
      connection.get(CONFIG_NAME, false);
      fail("Expected ToolingAgentHandlerException to be thrown");
    } catch (ToolingAgentHandlerException e) {
      assertThat(e.getMessage(), containsString("Got status code: 400"));
      assertThat(e.getMessage(), containsString("Bad Request"));
    }
  }

  @Test
  public void testGetWithServerError() {
    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SERVER_ERROR);
    when(mockStatusInfo.getStatusCode()).thenReturn(500);
    when(mockStatusInfo.getReasonPhrase()).thenReturn("Internal Server Error");

    try {
      // Verbose true does not change error handling: a SERVER_ERROR family still throws.
      connection.get(CONFIG_NAME, true);
      fail("Expected ToolingAgentHandlerException to be thrown");
    } catch (ToolingAgentHandlerException e) {
      assertThat(e.getMessage(), containsString("Got status code: 500"));
      assertThat(e.getMessage(), containsString("Internal Server Error"));
    }
  }

  @Test
  public void testGetSuccessfulResponseDeserialization() throws ToolingAgentHandlerException {
    String responseJson = "{\"validationStatus\":true,\"message\":\"Connection successful\"}";

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    ConnectivityTestingResponse result = connection.get(CONFIG_NAME, false);

    assertThat(result, is(notNullValue()));
    assertThat(result.getValidationStatus(), is(equalTo(true)));
    assertThat(result.getMessage(), is(equalTo("Connection successful")));
  }

  @Test
  public void testGetFailedResponseDeserialization() throws ToolingAgentHandlerException {
    String responseJson = "{\"validationStatus\":false,\"message\":\"Connection failed\"," +
        "\"reason\":\"Authentication failed\",\"exception\":\"java.lang.Exception: Auth failed\"}";

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    ConnectivityTestingResponse result = connection.get(CONFIG_NAME, false);

    assertThat(result, is(notNullValue()));
    assertThat(result.getValidationStatus(), is(equalTo(false)));
    assertThat(result.getMessage(), is(equalTo("Connection failed")));
    assertThat(result.getReason(), is(equalTo("Authentication failed")));
    assertThat(result.getException(), is(equalTo("java.lang.Exception: Auth failed")));
  }

  @Test
  public void testReadConnectivityTestingResponseWithNonSuccessfulStatus() {
    // Setup for non-successful response
    when(mockBuilder.get()).thenReturn(mockResponse);
    // The chained thenReturn answers the first two getFamily calls with CLIENT_ERROR, and later
    // calls repeat the last value, so the status stays an error however often it is checked.
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR)
        .thenReturn(Response.Status.Family.CLIENT_ERROR);
    when(mockStatusInfo.getStatusCode()).thenReturn(404);
    when(mockStatusInfo.getReasonPhrase()).thenReturn("Not Found");

    try {
      connection.get(CONFIG_NAME, false);
      fail("Expected ToolingAgentHandlerException to be thrown");
    } catch (ToolingAgentHandlerException e) {
      assertThat(e.getMessage(), containsString("Got status code: 404"));
      assertThat(e.getMessage(), containsString("Not Found"));
    }
  }

  @Test
  public void testGetWithComplexConfigName() throws ToolingAgentHandlerException {
    // This checks only that the raw string reaches queryParam unchanged; any encoding happens
    // inside WebTarget, which is mocked here.
    String complexConfigName = "config-name-with-special-chars!@#$%";
    String responseJson = "{\"validationStatus\":true}";

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    connection.get(complexConfigName, true);

    verify(mockWebTarget).queryParam("configName", complexConfigName);
  }

  @Test
  public void testGetMethodCallsReadConnectivityTestingResponseOnSuccess() throws ToolingAgentHandlerException {
    String responseJson = "{\"validationStatus\":true}";

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    connection.get(CONFIG_NAME, false);

    // The success path must read the body as a String; a plain verify means exactly one such read.
    verify(mockResponse).readEntity(String.class);
  }

  @Test
  public void testGetWithMultipleCallsUsingSameConnection() throws ToolingAgentHandlerException {
    String responseJson = "{\"validationStatus\":true}";

    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    connection.get("config1", true);
    connection.get("config2", false);

    // Two target calls for two requests show the WebTarget is built per call, so parameters from
    // the first call are not carried into the second. Each configName and verbose value is
    // verified once.
    verify(mockClient, times(2)).target(EXPECTED_CONNECTION_URL);
    verify(mockWebTarget).queryParam("configName", "config1");
    verify(mockWebTarget).queryParam("configName", "config2");
    verify(mockWebTarget).queryParam("verbose", true);
    verify(mockWebTarget).queryParam("verbose", false);
  }

  @Test
  public void testConstructorWithNullBaseUrl() {
    // Only construction is exercised here. No request is made, so the URL built from a null base
    // is never checked.
    Connection connectionWithNull = new Connection(null, mockClient);

    assertThat(connectionWithNull, is(notNullValue()));
    // The constructor should handle null base URL gracefully
  }

  @Test
  public void testConstructorWithEmptyBaseUrl() {
    String emptyBaseUrl = "";
    // An empty base plus "/connection" gives "/connection". A separate client mock is needed
    // because the shared one answers only EXPECTED_CONNECTION_URL, while the shared builder and
    // response mocks are reused.
    String expectedUrl = "/connection";

    Client mockClientForEmptyUrl = mock(Client.class);
    WebTarget mockTargetForEmptyUrl = mock(WebTarget.class);

    when(mockClientForEmptyUrl.target(expectedUrl)).thenReturn(mockTargetForEmptyUrl);
    when(mockTargetForEmptyUrl.queryParam(anyString(), (Object[]) any())).thenReturn(mockTargetForEmptyUrl);
    when(mockTargetForEmptyUrl.request()).thenReturn(mockBuilder);
    when(mockBuilder.header(anyString(), anyString())).thenReturn(mockBuilder);
    when(mockBuilder.get()).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn("{\"validationStatus\":true}");

    Connection connectionWithEmptyUrl = new Connection(emptyBaseUrl, mockClientForEmptyUrl);

    try {
      connectionWithEmptyUrl.get(CONFIG_NAME, false);
    } catch (ToolingAgentHandlerException e) {
      // Ignore deserialization errors for this test
    }

    verify(mockClientForEmptyUrl).target(expectedUrl);
  }

  @Test
  public void testConstructorWithTrailingSlashInBaseUrl() {
    String baseUrlWithSlash = "http://localhost:9999/tooling/sessions/session123/";
    String expectedUrl = baseUrlWithSlash + "connection";

    // Only construction is checked; no request is made, so the URL built from a base ending in "/"
    // is not examined.
    Connection connectionWithSlash = new Connection(baseUrlWithSlash, mockClient);

    assertThat(connectionWithSlash, is(notNullValue()));
    // The constructor should handle trailing slash appropriately
  }
}
