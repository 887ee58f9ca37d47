/*
 * Tests that Values.put sends a ValuesRequest as a JSON PUT to the base URL plus "/values", with
 * the verbose flag as a query parameter and the MDC trace id as a header. It also tests that a
 * non-successful response status makes put throw. Every JAX-RS step is a Mockito mock wired in
 * setup, so each test only changes the stubs it needs and then verifies the calls made.
 */
package org.mule.tooling.agent.rest.client.tooling.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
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
import org.mule.runtime.api.value.ValueResult;
import org.mule.tooling.api.request.values.ValuesRequest;
import org.mule.tooling.api.serialization.Serializer;
import org.slf4j.MDC;

public class ValuesTest {

  private static final String BASE_URL = "http://localhost:9999/api/v2";
  private static final String EXPECTED_URL = "http://localhost:9999/api/v2/values";
  private static final boolean VERBOSE_ENABLED = true;
  private static final String SERIALIZED_REQUEST = "{\"path\":\"/test\"}";
  /**
   * Body returned by readEntity; testPutSuccess expects the resulting ValueResult to report
   * success.
   */
  private static final String RESPONSE_BODY = "{\"isSuccess\":true,\"values\":[{\"id\":\"value1\",\"displayName\":\"Value 1\",\"partName\":\"\"}]}";
  private static final String TRACE_ID = "test-trace-id";

  private Client mockClient;
  private WebTarget mockTarget;
  private WebTarget mockTargetWithQueryParam;
  private Invocation.Builder mockBuilder;
  private Response mockResponse;
  private Response.StatusType mockStatusInfo;
  private Serializer mockSerializer;
  private Values values;

  @Before
  public void setup() {
    // Set up MDC trace ID
    MDC.put("X-B3-TraceId", TRACE_ID);

    // Mock dependencies
    mockClient = mock(Client.class);
    mockTarget = mock(WebTarget.class);
    mockTargetWithQueryParam = mock(WebTarget.class);
    mockBuilder = mock(Invocation.Builder.class);
    mockResponse = mock(Response.class);
    mockStatusInfo = mock(Response.StatusType.class);
    mockSerializer = mock(Serializer.class);

    // Configure mock behavior
    when(mockClient.target(EXPECTED_URL)).thenReturn(mockTarget);
    // queryParam returns a separate mock, so verifying request() on mockTargetWithQueryParam
    // proves the request is built after the verbose parameter is added, not from the bare target.
    when(mockTarget.queryParam(anyString(), any())).thenReturn(mockTargetWithQueryParam);
    when(mockTargetWithQueryParam.request()).thenReturn(mockBuilder);
    // Returning the same builder keeps the fluent header(...) chain working however many headers
    // put adds.
    when(mockBuilder.header(anyString(), anyString())).thenReturn(mockBuilder);
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);
    // Defaults to a successful status; testPutFailure overrides this stub to drive the error path.
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.<String>readEntity(String.class)).thenReturn(RESPONSE_BODY);
    // Any request serializes to this fixed JSON, so the test checks the call and the entity's
    // media type, not the payload.
    when(mockSerializer.serialize(any())).thenReturn(SERIALIZED_REQUEST);

    // Create Values instance
    values = new Values(BASE_URL, mockClient, mockSerializer);
  }

  @After
  public void tearDown() {
    // MDC is thread-local, so removing the key keeps the trace id from leaking into other tests
    // run on the same thread.
    MDC.remove("X-B3-TraceId");
  }

  @Test
  public void testPutSuccess() {
    // Arrange
    ValuesRequest request = new ValuesRequest("test-provider");

    // Act
    ValueResult result = values.put(request, VERBOSE_ENABLED);

    // Assert
    assertNotNull("Result should not be null", result);
    assertEquals("Result should be successful", true, result.isSuccess());

    // Verify mocked methods were called
    verify(mockClient).target(EXPECTED_URL);
    verify(mockTarget).queryParam("verbose", VERBOSE_ENABLED);
    verify(mockTargetWithQueryParam).request();
    verify(mockBuilder).header("X-B3-TraceId", TRACE_ID);
    verify(mockSerializer).serialize(any(ValuesRequest.class));
    // The captor lets the test inspect the Entity that put received.
    ArgumentCaptor<Entity> entityCaptor = ArgumentCaptor.forClass(Entity.class);
    verify(mockBuilder).put(entityCaptor.capture());

    // Verify the entity was created with the correct media type
    Entity<?> capturedEntity = entityCaptor.getValue();
    assertEquals(MediaType.APPLICATION_JSON_TYPE, capturedEntity.getMediaType());
  }

  /**
   * A CLIENT_ERROR family must make put throw instead of parsing the body.
   */
  @Test(expected = RuntimeException.class)
  public void testPutFailure() {
    // Arrange
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);
    // Stubbed so code that reads the status gets 400 rather than Mockito's default of 0.
    when(mockResponse.getStatus()).thenReturn(Response.Status.BAD_REQUEST.getStatusCode());

    ValuesRequest request = new ValuesRequest("test-provider");

    // Act - This should throw RuntimeException
    values.put(request, VERBOSE_ENABLED);
  }
}
