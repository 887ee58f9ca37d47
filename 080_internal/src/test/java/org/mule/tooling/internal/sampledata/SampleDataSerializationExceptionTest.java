/*
 * Checks both constructors of SampleDataSerializationException: the one wrapping a cause must
 * return it from getCause, and the one taking a text must return it from getMessage.
 */
package org.mule.tooling.internal.sampledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Unit tests for SampleDataSerializationException.
 */
public class SampleDataSerializationExceptionTest {

    @Test
    public void testConstructor_WithException() {
        Exception cause = new Exception("Root cause");
        SampleDataSerializationException exception = new SampleDataSerializationException(cause);

        assertNotNull(exception);
        // Exception does not override equals, so this assertion compares identity and confirms the
        // same cause object is kept.
        assertEquals(cause, exception.getCause());
    }

    @Test
    public void testConstructor_WithMessage() {
        String errorMessage = "Serialization failed";
        SampleDataSerializationException exception = new SampleDataSerializationException(errorMessage);

        assertNotNull(exception);
        assertEquals(errorMessage, exception.getMessage());
    }
}
