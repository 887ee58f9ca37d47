/*
 * Unit tests fix the contract of SessionCallValidationException: its three-argument constructor
 * takes a message, a reason and a failure code, and getMessage, getReason and getFailureCode must
 * hand each value back unchanged. Every test builds its own instances from literals, with no
 * shared fields or setup, so the tests can run in any order. The cases cover ordinary values, null
 * in each slot and in all three, empty strings, long strings and punctuation, two instances side
 * by side, repeated reads, and a real throw and catch. One test also pins the class hierarchy,
 * requiring Exception as the direct parent.
 */
package org.mule.tooling.client.internal.session.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;

/**
 * Runs under Mockito's JUnit 4 runner, but each test builds the exception directly with literal
 * arguments rather than through mocks.
 */
@RunWith(MockitoJUnitRunner.class)
public class SessionCallValidationExceptionTest {

    /**
     * Baseline case: the message is read through the Throwable API, while reason and failure code
     * come from the class's own getters. All three arguments must land in the right slot, so
     * swapping reason and failureCode inside the constructor would fail here.
     */
    @Test
    public void testConstructorWithAllParameters() {
        String message = "Test error message";
        String reason = "Test reason";
        String failureCode = "TEST_FAILURE_CODE";

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertNotNull("Exception should not be null", exception);
        assertEquals("Message should match", message, exception.getMessage());
        assertEquals("Reason should match", reason, exception.getReason());
        assertEquals("Failure code should match", failureCode, exception.getFailureCode());
    }

    /**
     * A null message must come back as null, which rules out the constructor putting in a default
     * text, while the other two values stay as given.
     */
    @Test
    public void testConstructorWithNullMessage() {
        String message = null;
        String reason = "Test reason";
        String failureCode = "TEST_FAILURE_CODE";

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertNotNull("Exception should not be null", exception);
        assertNull("Message should be null", exception.getMessage());
        assertEquals("Reason should match", reason, exception.getReason());
        assertEquals("Failure code should match", failureCode, exception.getFailureCode());
    }

    /**
     * A null reason must be kept as null, and it must not disturb the message or the failure code.
     */
    @Test
    public void testConstructorWithNullReason() {
        String message = "Test error message";
        String reason = null;
        String failureCode = "TEST_FAILURE_CODE";

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertNotNull("Exception should not be null", exception);
        assertEquals("Message should match", message, exception.getMessage());
        assertNull("Reason should be null", exception.getReason());
        assertEquals("Failure code should match", failureCode, exception.getFailureCode());
    }

    /**
     * The same check for the failure code: null is stored as null rather than rejected or
     * replaced.
     */
    @Test
    public void testConstructorWithNullFailureCode() {
        String message = "Test error message";
        String reason = "Test reason";
        String failureCode = null;

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertNotNull("Exception should not be null", exception);
        assertEquals("Message should match", message, exception.getMessage());
        assertEquals("Reason should match", reason, exception.getReason());
        assertNull("Failure code should be null", exception.getFailureCode());
    }

    /**
     * All three nulls together: the constructor must accept them without throwing, and each getter
     * must return null.
     */
    @Test
    public void testConstructorWithAllNullParameters() {
        String message = null;
        String reason = null;
        String failureCode = null;

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertNotNull("Exception should not be null", exception);
        assertNull("Message should be null", exception.getMessage());
        assertNull("Reason should be null", exception.getReason());
        assertNull("Failure code should be null", exception.getFailureCode());
    }

    /**
     * Empty strings must stay empty rather than become null. assertEquals with an expected value
     * of "" fails on a null result, so this test tells the two cases apart.
     */
    @Test
    public void testConstructorWithEmptyStrings() {
        String message = "";
        String reason = "";
        String failureCode = "";

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertNotNull("Exception should not be null", exception);
        assertEquals("Message should be empty", "", exception.getMessage());
        assertEquals("Reason should be empty", "", exception.getReason());
        assertEquals("Failure code should be empty", "", exception.getFailureCode());
    }

    /**
     * getSuperclass returns only the direct parent, so this passes only while the class extends
     * Exception itself. Extending RuntimeException or adding a custom base class in between would
     * make it fail, even though the instance would still be an Exception.
     */
    @Test
    public void testInheritanceFromException() {
        String message = "Test error message";
        String reason = "Test reason";
        String failureCode = "TEST_FAILURE_CODE";

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertNotNull("Exception should not be null", exception);
        assertEquals("Should inherit Exception class behavior",
                    Exception.class, exception.getClass().getSuperclass());
    }

    /**
     * Whatever the constructor does with the message, the standard getMessage call must return
     * exactly the text that was passed in.
     */
    @Test
    public void testGetMessageInheritedFromException() {
        String message = "Detailed error message";
        String reason = "Test reason";
        String failureCode = "TEST_FAILURE_CODE";

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertEquals("getMessage should return the message", message, exception.getMessage());
    }

    /**
     * A reason of the kind the caller would supply must be returned as given, with no change to
     * its text.
     */
    @Test
    public void testGetReason() {
        String message = "Test error message";
        String reason = "Parameter validation failed";
        String failureCode = "INVALID_PARAMETER";

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertEquals("Should return the reason", reason, exception.getReason());
    }

    /**
     * The failure code is returned as the same string that was passed, with no change of case or
     * format.
     */
    @Test
    public void testGetFailureCode() {
        String message = "Test error message";
        String reason = "Test reason";
        String failureCode = "COMPONENT_NOT_FOUND";

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertEquals("Should return the failure code", failureCode, exception.getFailureCode());
    }

    /**
     * Strings well over a hundred characters check that none of the three values is cut to some
     * fixed length.
     */
    @Test
    public void testWithLongStrings() {
        String message = "This is a very long error message that contains detailed information about what went wrong during validation";
        String reason = "This is a very long reason string that explains in detail why the validation failed";
        String failureCode = "VERY_LONG_FAILURE_CODE_THAT_DESCRIBES_THE_ERROR_CONDITION";

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertEquals("Message should handle long strings", message, exception.getMessage());
        assertEquals("Reason should handle long strings", reason, exception.getReason());
        assertEquals("Failure code should handle long strings", failureCode, exception.getFailureCode());
    }

    @Test
    public void testWithSpecialCharacters() {
        // In Java source, \\ and \" each stand for one character, a backslash and a double quote.
        // The stored message therefore holds those raw characters and must compare equal character
        // for character.
        String message = "Error with special chars: !@#$%^&*()_+-={}[]|\\:;\"'<>?,./";
        String reason = "";
        String failureCode = "SPECIAL_CHARS_123!@#";

        SessionCallValidationException exception = new SessionCallValidationException(message, reason, failureCode);

        assertEquals("Message should handle special characters", message, exception.getMessage());
        assertEquals("Reason should handle special characters", reason, exception.getReason());
        assertEquals("Failure code should handle special characters", failureCode, exception.getFailureCode());
    }

    /**
     * Two live instances with different values check that each field belongs to its instance. If
     * any of them were static, exception1 would report the second set of values.
     */
    @Test
    public void testMultipleInstancesIndependence() {
        SessionCallValidationException exception1 = new SessionCallValidationException("Message 1", "Reason 1", "CODE_1");
        SessionCallValidationException exception2 = new SessionCallValidationException("Message 2", "Reason 2", "CODE_2");

        assertEquals("First exception should have its own message", "Message 1", exception1.getMessage());
        assertEquals("First exception should have its own reason", "Reason 1", exception1.getReason());
        assertEquals("First exception should have its own failure code", "CODE_1", exception1.getFailureCode());

        assertEquals("Second exception should have its own message", "Message 2", exception2.getMessage());
        assertEquals("Second exception should have its own reason", "Reason 2", exception2.getReason());
        assertEquals("Second exception should have its own failure code", "CODE_2", exception2.getFailureCode());
    }

    @Test
    public void testImmutabilityOfFields() {
        String originalMessage = "Original message";
        String originalReason = "Original reason";
        String originalFailureCode = "ORIGINAL_CODE";

        SessionCallValidationException exception = new SessionCallValidationException(originalMessage, originalReason, originalFailureCode);

        // Retrieve values multiple times to ensure they don't change
        String retrievedMessage1 = exception.getMessage();
        String retrievedReason1 = exception.getReason();
        String retrievedFailureCode1 = exception.getFailureCode();

        String retrievedMessage2 = exception.getMessage();
        String retrievedReason2 = exception.getReason();
        String retrievedFailureCode2 = exception.getFailureCode();

        // Each getter must give equal results on two calls, so it may not compute or consume
        // anything that changes between reads.
        assertEquals("Message should be consistent", retrievedMessage1, retrievedMessage2);
        assertEquals("Reason should be consistent", retrievedReason1, retrievedReason2);
        assertEquals("Failure code should be consistent", retrievedFailureCode1, retrievedFailureCode2);

        // The first reads are then compared with the constructor arguments, so the values must
        // also match what was passed at construction.
        assertEquals("Message should remain original", originalMessage, retrievedMessage1);
        assertEquals("Reason should remain original", originalReason, retrievedReason1);
        assertEquals("Failure code should remain original", originalFailureCode, retrievedFailureCode1);
    }

    @Test
    public void testExceptionCanBeThrown() {
        String message = "Test exception throwing";
        String reason = "Testing throw";
        String failureCode = "THROW_TEST";

        // Throwing and catching under its own type shows the class is a usable Throwable. A throw
        // always passes control to the catch, so the assertions always run.
        try {
            throw new SessionCallValidationException(message, reason, failureCode);
        } catch (SessionCallValidationException e) {
            assertEquals("Thrown exception should have correct message", message, e.getMessage());
            assertEquals("Thrown exception should have correct reason", reason, e.getReason());
            assertEquals("Thrown exception should have correct failure code", failureCode, e.getFailureCode());
        }
    }
}
