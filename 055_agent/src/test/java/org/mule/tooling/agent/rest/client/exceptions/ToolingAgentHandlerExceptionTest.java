/*
 * Checks how ToolingAgentHandlerException.newToolingAgentHandlerException turns an HTTP Response
 * into an exception message and an optional ErrorEntity. The message always starts with the status
 * code and reason phrase. If the response has a body, a period and the body text follow the
 * reason. The tests pair a JSON media type with reading the body as ErrorEntity, which is then
 * shown through getErrorEntity and written into the message as JSON. A plain-text body is read as
 * a String and added as it is. With no body, only the reason appears and the Optional is empty.
 */
package org.mule.tooling.agent.rest.client.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.Before;
import org.junit.Test;
import org.mule.tooling.agent.rest.client.exceptions.model.ErrorEntity;

public class ToolingAgentHandlerExceptionTest {

  private Response mockResponse;
  private Response.StatusType mockStatusType;
  private ErrorEntity mockErrorEntity;

  /**
   * Every test shares the status stubs, code 500 and reason "Internal Server Error". Each test
   * then stubs only hasEntity, the media type and readEntity for its own case.
   */
  @Before
  public void setUp() {
    mockResponse = mock(Response.class);
    mockStatusType = mock(Response.StatusType.class);
    // A real ErrorEntity is used instead of a mock, so it can be serialized into the message text
    // and compared by equals against what getErrorEntity returns.
    mockErrorEntity = new ErrorEntity("TypeError", "An error occurred", "Stacktrace details");

    when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
    when(mockStatusType.getStatusCode()).thenReturn(500);
    when(mockStatusType.getReasonPhrase()).thenReturn("Internal Server Error");
  }

  @Test
  public void testCreateExceptionWithErrorEntity() {
    when(mockResponse.hasEntity()).thenReturn(true);
    when(mockResponse.getMediaType()).thenReturn(MediaType.APPLICATION_JSON_TYPE);
    when(mockResponse.readEntity(ErrorEntity.class)).thenReturn(mockErrorEntity);

    ToolingAgentHandlerException exception = ToolingAgentHandlerException.newToolingAgentHandlerException(mockResponse);

    // The entity appears as JSON with keys in alphabetical order and an empty additionalProperties
    // object, so any change to ErrorEntity's serialized fields changes this expected string.
    assertEquals("Got status code: 500 when trying to resolve a Mule Runtime operation. "
        + "Reason: 'Internal Server Error. {\"additionalProperties\":{},\"errorDetail\":\"Stacktrace details\","
        + "\"errorMessage\":\"An error occurred\",\"errorType\":\"TypeError\"}'", exception.getMessage());
    assertTrue(exception.getErrorEntity().isPresent());
    assertEquals(mockErrorEntity, exception.getErrorEntity().get());
  }

  @Test
  public void testCreateExceptionWithStringMessage() {
    when(mockResponse.hasEntity()).thenReturn(true);
    // A plain-text media type with a String read sends the body through the text branch, so no
    // ErrorEntity is produced.
    when(mockResponse.getMediaType()).thenReturn(MediaType.TEXT_PLAIN_TYPE);
    when(mockResponse.readEntity(String.class)).thenReturn("Error message");

    ToolingAgentHandlerException exception = ToolingAgentHandlerException.newToolingAgentHandlerException(mockResponse);

    assertEquals("Got status code: 500 when trying to resolve a Mule Runtime operation. Reason: 'Internal Server Error. Error message'",
                 exception.getMessage());
    assertFalse(exception.getErrorEntity().isPresent());
  }

  @Test
  public void testCreateExceptionWithoutEntity() {
    // With hasEntity false, getMediaType and readEntity are left unstubbed, and the message ends
    // right after the reason phrase with no ". " separator.
    when(mockResponse.hasEntity()).thenReturn(false);

    ToolingAgentHandlerException exception = ToolingAgentHandlerException.newToolingAgentHandlerException(mockResponse);

    assertEquals("Got status code: 500 when trying to resolve a Mule Runtime operation. Reason: 'Internal Server Error'",
                 exception.getMessage());
    assertFalse(exception.getErrorEntity().isPresent());
  }

  @Test
  public void testGetErrorEntityWhenPresent() {
    when(mockResponse.hasEntity()).thenReturn(true);
    when(mockResponse.getMediaType()).thenReturn(MediaType.APPLICATION_JSON_TYPE);
    when(mockResponse.readEntity(ErrorEntity.class)).thenReturn(mockErrorEntity);

    ToolingAgentHandlerException exception = ToolingAgentHandlerException.newToolingAgentHandlerException(mockResponse);

    Optional<ErrorEntity> errorEntity = exception.getErrorEntity();
    assertTrue(errorEntity.isPresent());
    assertEquals(mockErrorEntity, errorEntity.get());
  }

  @Test
  public void testGetErrorEntityWhenNotPresent() {
    // The Optional is empty when there is no body, never null, so callers can test isPresent
    // without a null check.
    when(mockResponse.hasEntity()).thenReturn(false);

    ToolingAgentHandlerException exception = ToolingAgentHandlerException.newToolingAgentHandlerException(mockResponse);

    Optional<ErrorEntity> errorEntity = exception.getErrorEntity();
    assertFalse(errorEntity.isPresent());
  }
}
