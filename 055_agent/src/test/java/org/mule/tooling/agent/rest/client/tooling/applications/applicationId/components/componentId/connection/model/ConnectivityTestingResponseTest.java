/*
 * Tests the ConnectivityTestingResponse model through its no-argument and five-argument
 * constructors, equals, hashCode and toString. Each test builds instances directly and reads them
 * back through the getters, using a Mockito-mocked ErrorType. The getters must return exactly what
 * was passed in, nulls included. getAdditionalProperties must be non-null for every way of
 * building the object.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import org.junit.Test;
import org.mule.runtime.api.message.ErrorType;

public class ConnectivityTestingResponseTest {

  /**
   * These texts differ from each other, so the getter and toString checks can tell which field
   * each value came from.
   */
  private static final String TEST_MESSAGE = "test message";
  private static final String TEST_REASON = "test reason";
  private static final String TEST_EXCEPTION = "test exception";

  @Test
  public void testNoArgsConstructor() {
    ConnectivityTestingResponse response = new ConnectivityTestingResponse();
    assertNotNull(response);

    assertNull(response.getValidationStatus());
    assertNull(response.getMessage());
    assertNull(response.getReason());
    assertNull(response.getException());
    assertNull(response.getErrorType());
    // The additional-properties holder must exist even when every other field is left null.
    assertNotNull(response.getAdditionalProperties());
  }

  @Test
  public void testConstructorWithArgs() {
    ErrorType errorType = mock(ErrorType.class);
    
    // The argument order is validation status, message, error type, reason, exception, which is
    // not the order the getters are checked in below.
    ConnectivityTestingResponse response = new ConnectivityTestingResponse(
      true, TEST_MESSAGE, errorType, TEST_REASON, TEST_EXCEPTION);
    
    assertNotNull(response);
    assertEquals(Boolean.TRUE, response.getValidationStatus());
    assertEquals(TEST_MESSAGE, response.getMessage());
    assertEquals(TEST_REASON, response.getReason());
    assertEquals(TEST_EXCEPTION, response.getException());
    assertEquals(errorType, response.getErrorType());
    assertNotNull(response.getAdditionalProperties());
  }

  @Test
  public void testConstructorWithNullArgs() {
    ConnectivityTestingResponse response = new ConnectivityTestingResponse(
      false, null, null, null, null);
    
    assertNotNull(response);
    // The primitive false must come back as the boxed Boolean.FALSE, not as null.
    assertEquals(Boolean.FALSE, response.getValidationStatus());
    assertNull(response.getMessage());
    assertNull(response.getReason());
    assertNull(response.getException());
    assertNull(response.getErrorType());
    assertNotNull(response.getAdditionalProperties());
  }

  @Test
  public void testEquals() {
    // Exercise & Verify
    ErrorType errorType = mock(ErrorType.class);
    
    // Both responses share the same ErrorType mock. A Mockito mock equals only itself, so two
    // separate mocks could not give equal responses if the error type takes part in equality.
    ConnectivityTestingResponse response1 = new ConnectivityTestingResponse(
      true, TEST_MESSAGE, errorType, TEST_REASON, TEST_EXCEPTION);
    
    ConnectivityTestingResponse response2 = new ConnectivityTestingResponse(
      true, TEST_MESSAGE, errorType, TEST_REASON, TEST_EXCEPTION);
    
    // Same instance
    assertEquals(response1, response1);
    
    // Different instances but same values
    assertEquals(response1, response2);
    // Equality is checked in both directions so that it is shown to be symmetric.
    assertEquals(response2, response1);
    
    // Different values for validation status
    ConnectivityTestingResponse response3 = new ConnectivityTestingResponse(
      false, TEST_MESSAGE, errorType, TEST_REASON, TEST_EXCEPTION);
    // Only the validation status differs here, so that field alone must break equality.
    assertNotEquals(response1, response3);
    
    // Different type of object
    assertNotEquals("string", response1);
    
    // Null
    assertNotEquals(null, response1);
  }

  @Test
  public void testHashCode() {
    ErrorType errorType = mock(ErrorType.class);

    ConnectivityTestingResponse response1 = new ConnectivityTestingResponse(
      true, TEST_MESSAGE, errorType, TEST_REASON, TEST_EXCEPTION);
    
    ConnectivityTestingResponse response2 = new ConnectivityTestingResponse(
      true, TEST_MESSAGE, errorType, TEST_REASON, TEST_EXCEPTION);
    
    assertEquals(response1.hashCode(), response2.hashCode());
    
    ConnectivityTestingResponse response3 = new ConnectivityTestingResponse(
      false, TEST_MESSAGE, errorType, TEST_REASON, TEST_EXCEPTION);
    
    // Changing only the validation status is expected to change the hash too, which is stricter
    // than the hashCode contract itself requires.
    assertNotEquals(response1.hashCode(), response3.hashCode());
  }

  @Test
  public void testToString() {
    ErrorType errorType = mock(ErrorType.class);
    
    ConnectivityTestingResponse response = new ConnectivityTestingResponse(
      true, TEST_MESSAGE, errorType, TEST_REASON, TEST_EXCEPTION);
    
    String toString = response.toString();
    
    assertNotNull(toString);
    // Only the three string fields are looked for; the text of the mocked error type is not
    // checked.
    assertTrue(toString.contains(TEST_MESSAGE));
    assertTrue(toString.contains(TEST_REASON));
    assertTrue(toString.contains(TEST_EXCEPTION));
  }
}
