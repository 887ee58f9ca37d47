package org.mule.tooling.agent.rest.client.tooling.sessions;

import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.ws.rs.client.AsyncInvoker;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.InvocationCallback;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mule.tooling.api.serialization.Serializer;
import org.slf4j.MDC;

/**
 * Checks that SessionId builds its sub-resources and that delete() sends an async DELETE whose
 * callback never throws, whatever the outcome.
 */
public class SessionIdTest {

  private static final String BASE_URL = "http://localhost:9999/api/v2";
  private static final String SESSION_ID = "test-session-id";
  /**
   * BASE_URL + "/" + SESSION_ID. The client stub matches only this exact string, so any other join
   * makes target() return null.
   */
  private static final String EXPECTED_URL = "http://localhost:9999/api/v2/test-session-id";
  private static final String TRACE_ID = "test-trace-id";

  private Client mockClient;
  private WebTarget mockTarget;
  private Invocation.Builder mockBuilder;
  private Response mockResponse;
  private Response.StatusType mockStatusInfo;
  private AsyncInvoker mockAsyncInvoker;
  private Serializer mockSerializer;
  private SessionId sessionId;

  /**
   * The trace id goes into the MDC before each test because testDelete expects it as the header
   * value.
   */
  @Before
  public void setup() {
    // Set up MDC trace ID
    MDC.put("traceId", TRACE_ID);

    // Mock dependencies
    mockClient = mock(Client.class);
    mockTarget = mock(WebTarget.class);
    mockBuilder = mock(Invocation.Builder.class);
    mockResponse = mock(Response.class);
    mockStatusInfo = mock(Response.StatusType.class);
    mockAsyncInvoker = mock(AsyncInvoker.class);
    mockSerializer = mock(Serializer.class);

    // Mock method chain
    when(mockClient.target(EXPECTED_URL)).thenReturn(mockTarget);
    when(mockTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockBuilder);
    // Returns the same builder for any header, so any number of chained header() calls keep
    // working.
    when(mockBuilder.header(anyString(), anyString())).thenReturn(mockBuilder);
    when(mockBuilder.async()).thenReturn(mockAsyncInvoker);
    // The returned Future is null, so these tests pass only if delete() does not use it.
    when(mockAsyncInvoker.delete(any(InvocationCallback.class))).thenReturn(null);

    // Create SessionId instance with the constructor
    sessionId = new SessionId(BASE_URL, mockClient, mockSerializer, SESSION_ID);
  }

  @After
  public void tearDown() {
    // The MDC is per-thread, so the trace id is removed to keep it from reaching later tests on
    // the same thread.
    MDC.remove("traceId");
  }

  @Test
  public void testConstructor() {
    // Verify initialization of all fields
    assertNotNull(sessionId);
    // These fields are read directly, so each one must be created by the constructor, not on first
    // use.
    assertNotNull(sessionId.values);
    assertNotNull(sessionId.fieldValues);
    assertNotNull(sessionId.metadata);
    assertNotNull(sessionId.connection);
    assertNotNull(sessionId.sampleData);

  }

  @Test
  public void testDelete() {
    // Call the delete method
    sessionId.delete();

    // Verify that the REST client was called with the correct parameters
    verify(mockClient).target(EXPECTED_URL);
    verify(mockTarget).request(MediaType.APPLICATION_JSON_TYPE);
    verify(mockBuilder).header("X-B3-TraceId", TRACE_ID);
    verify(mockBuilder).async();
    verify(mockAsyncInvoker).delete(any(InvocationCallback.class));
  }

  @Test
  public void testDeleteCallbackCompletedSuccess() {
    // Capture the callback
    ArgumentCaptor<InvocationCallback> callbackCaptor = ArgumentCaptor.forClass(InvocationCallback.class);

    // Call the delete method
    sessionId.delete();

    // Verify that the callback was captured correctly
    verify(mockAsyncInvoker).delete(callbackCaptor.capture());

    // Set up mock response for successful session deletion
    when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);
    // Stubbing after delete() is enough because the callback reads the status only when invoked by
    // hand below.
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);

    // Invoke the callback; it must not throw
    ((InvocationCallback<Response>)callbackCaptor.getValue()).completed(mockResponse);

    // The test passes if no exceptions are thrown during the callback execution
  }

  @Test
  public void testDeleteCallbackCompletedFailure() {
    // Capture the callback
    ArgumentCaptor<InvocationCallback> callbackCaptor = ArgumentCaptor.forClass(InvocationCallback.class);

    // Call the delete method
    sessionId.delete();

    // Verify that the callback was captured correctly
    verify(mockAsyncInvoker).delete(callbackCaptor.capture());

    // Set up mock response for failed session deletion
    when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);
    // Client-error path: the 400 status is stubbed in case the callback reads it. It must still
    // complete without throwing.
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);
    when(mockResponse.getStatus()).thenReturn(Response.Status.BAD_REQUEST.getStatusCode());

    // Invoke the callback; it must not throw
    ((InvocationCallback<Response>)callbackCaptor.getValue()).completed(mockResponse);

    // The test passes if no exceptions are thrown during the callback execution
  }

  /**
   * Transport failure: failed() must not rethrow the exception it is given.
   */
  @Test
  public void testDeleteCallbackFailed() {
    // Capture the callback
    ArgumentCaptor<InvocationCallback> callbackCaptor = ArgumentCaptor.forClass(InvocationCallback.class);

    // Call the delete method
    sessionId.delete();

    // Verify that the callback was captured correctly
    verify(mockAsyncInvoker).delete(callbackCaptor.capture());

    // Create a test exception
    Throwable testException = new RuntimeException("Test Exception");

    // Invoke the failure callback; it must not throw
    ((InvocationCallback<Response>)callbackCaptor.getValue()).failed(testException);

    // The test passes if no exceptions are thrown during the callback execution
  }
}
