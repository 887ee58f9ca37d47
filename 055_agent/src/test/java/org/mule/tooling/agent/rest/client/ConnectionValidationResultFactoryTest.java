/*
 * Checks the results built by ConnectionValidationResultFactory. Success gives a valid result with
 * no message, error type or exception. The two failure overloads give an invalid result carrying
 * the given message and error type. They differ in the last argument: exception text given as a
 * string comes back equal, while a Throwable is turned into a string that must at least contain
 * the throwable's message.
 */
package org.mule.tooling.agent.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.mule.runtime.api.message.ErrorType;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;

public class ConnectionValidationResultFactoryTest {

  @Test
  public void testSuccess() {
    ConnectionValidationResult result = ConnectionValidationResultFactory.success();
    assertTrue(result.isValid());
    assertNull(result.getMessage());
    assertNull(result.getErrorType());
    assertNull(result.getException());
  }

  @Test
  public void testFailureWithMessageErrorTypeAndException() {
    String message = "Connection failed";
    // Anonymous ErrorType with a fixed identifier and namespace and a null parent, so each field
    // can be checked after passing through the factory.
    ErrorType errorType = new ErrorType() {

      @Override
      public String getIdentifier() {
        return "ERROR_CODE";
      }

      @Override
      public String getNamespace() {
        return "NAMESPACE";
      }

      @Override
      public ErrorType getParentErrorType() {
        return null;
      }
    };
    // A String here selects the failure overload that takes exception text directly, and the
    // assertions expect it back unchanged.
    String exception = "Exception stack trace";
    ConnectionValidationResult result = ConnectionValidationResultFactory.failure(message, errorType, exception);
    assertFalse(result.isValid());
    assertEquals(message, result.getMessage());
    assertNotNull(result.getErrorType());
    assertEquals("ERROR_CODE", result.getErrorType().getIdentifier());
    assertEquals("NAMESPACE", result.getErrorType().getNamespace());
    assertNull(result.getErrorType().getParentErrorType());
    assertEquals(exception, result.getException());
  }

  @Test
  public void testFailureWithMessageErrorTypeAndThrowable() {
    String message = "Connection failed";
    ErrorType errorType = new ErrorType() {

      @Override
      public String getIdentifier() {
        return "ERROR_CODE";
      }

      @Override
      public String getNamespace() {
        return "NAMESPACE";
      }

      @Override
      public ErrorType getParentErrorType() {
        return null;
      }
    };
    Throwable cause = new RuntimeException("Runtime exception");
    // Passing a Throwable instead selects the overload that must derive the exception text itself.
    ConnectionValidationResult result = ConnectionValidationResultFactory.failure(message, errorType, cause);

    assertFalse(result.isValid());
    assertEquals(message, result.getMessage());
    assertNotNull(result.getErrorType());
    assertEquals("ERROR_CODE", result.getErrorType().getIdentifier());
    assertEquals("NAMESPACE", result.getErrorType().getNamespace());
    assertNull(result.getErrorType().getParentErrorType());
    assertNotNull(result.getException());
    // Only containment is checked, so the exact text built from the throwable may vary as long as
    // it includes "Runtime exception".
    assertTrue(result.getException().contains("Runtime exception"));
  }

  /**
   * Appends each stack frame's text followed by a newline; the throwable's own message line is not
   * part of the result.
   */
  private static String getStackTrace(final Throwable throwable) {
    final StringBuilder sb = new StringBuilder();
    for (final StackTraceElement element : throwable.getStackTrace()) {
      sb.append(element.toString()).append("\n");
    }
    return sb.toString();
  }
}
