/*
 * Checks that SampleDataContentLimitSerializationException returns the message given to its
 * constructor and is a SampleDataSerializationException, so any handler catching the general
 * serialization exception also catches this one.
 */
package org.mule.tooling.internal.sampledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Unit tests for SampleDataContentLimitSerializationException.
 */
public class SampleDataContentLimitSerializationExceptionTest {

  @Test
  public void testConstructorWithMessage() {
    String message = "This is a test message";

    SampleDataContentLimitSerializationException exception =
        new SampleDataContentLimitSerializationException(message);

    assertEquals(message, exception.getMessage());
  }

  @Test
  public void testInheritance() {
    SampleDataContentLimitSerializationException exception =
        new SampleDataContentLimitSerializationException("Test message");

    // Subtyping matters because the transformer tests expect this subclass to get its own failure
    // code despite sharing the parent type.
    assertTrue(exception instanceof SampleDataSerializationException);
  }
}
