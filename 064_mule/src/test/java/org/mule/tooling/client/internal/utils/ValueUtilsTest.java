/*
 * Tests for ValueUtils, which converts runtime value results into client-side results. Inputs are
 * Mockito mocks of ValueResult and Value, plus ResolvingFailure objects built by reflection. Each
 * test arranges a runtime result, converts it with toValueResultDTO or toFailureValueResultDTO,
 * and checks that the values and the optional failure carry over field by field. Success cases
 * expect exactly the mocked values and no failure. Failure cases expect an empty value set and a
 * present failure. Exception cases expect a failure built from the thrown exception.
 */
package org.mule.tooling.client.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletionException;

import org.junit.Test;
import org.mule.runtime.api.value.ResolvingFailure;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.api.value.ValueResult;

public class ValueUtilsTest {

    @Test
    public void testToValueResultDTO_Success() {
        // Arrange
        var runtimeValueResult = mock(ValueResult.class);
        // One mocked value goes into a HashSet, so the converted result must hold exactly one
        // entry, and the single iterator().next() below is well defined.
        var runtimeValue = mock(Value.class);
        Set<Value> runtimeValues = new HashSet<>();
        runtimeValues.add(runtimeValue);

        when(runtimeValueResult.getValues()).thenReturn(runtimeValues);
        // The failure is stubbed to an empty Optional, and that is what drives the expectation
        // that the converted result carries no failure.
        when(runtimeValueResult.getFailure()).thenReturn(Optional.empty());

        when(runtimeValue.getId()).thenReturn("valueId");
        when(runtimeValue.getDisplayName()).thenReturn("Value Display");
        when(runtimeValue.getPartName()).thenReturn("Part Name");
        // Children are an empty set, so the converted value has no nested entries and the test
        // only checks that its child set is empty.
        when(runtimeValue.getChilds()).thenReturn(Collections.emptySet());

        // Act
        var result = ValueUtils.toValueResultDTO(runtimeValueResult);

        // Assert
        assertNotNull("Result should not be null", result);
        assertEquals("Should have 1 value", 1, result.getValues().size());

        var resolvedValue = result.getValues().iterator().next();
        assertEquals("Value ID should match", "valueId", resolvedValue.getId());
        assertEquals("Display name should match", "Value Display", resolvedValue.getDisplayName());
        assertEquals("Part name should match", "Part Name", resolvedValue.getPartName());
        assertTrue("Children should be empty", resolvedValue.getChilds().isEmpty());

        assertFalse("Should not have failure for successful result", result.getFailure().isPresent());
    }

    @Test
    public void testToValueResultDTO_WithFailure() throws Exception {
        // Arrange
        var runtimeFailure = createRuntimeResolvingFailureInstance("Failure Message", "Failure Reason", "Failure Code");
        // Values are empty and a real ResolvingFailure is returned, so this case checks that
        // message, reason and failure code are copied unchanged into the client failure.
        Optional<ResolvingFailure> failureOptional = Optional.of(runtimeFailure);

        var runtimeValueResult = mock(ValueResult.class);
        when(runtimeValueResult.getValues()).thenReturn(Collections.emptySet());
        when(runtimeValueResult.getFailure()).thenReturn(failureOptional);

        // Act
        var result = ValueUtils.toValueResultDTO(runtimeValueResult);

        // Assert
        assertNotNull("Result should not be null", result);
        assertTrue("Values should be empty when there's a failure", result.getValues().isEmpty());
        assertTrue("Failure should be present", result.getFailure().isPresent());

        var clientFailure = result.getFailure().get();
        assertEquals("Failure message should match", "Failure Message", clientFailure.getMessage());
        assertEquals("Failure reason should match", "Failure Reason", clientFailure.getReason());
        assertEquals("Failure code should match", "Failure Code", clientFailure.getFailureCode());
    }

    @Test
    public void testToFailureValueResultDTO_GenericException() {
        // Arrange
        Exception exception = new Exception("Test Exception");

        // Act
        var result = ValueUtils.toFailureValueResultDTO(exception);

        // Assert
        assertNotNull("Result should not be null", result);
        // A plain Exception yields an empty value set and a failure whose message equals the
        // exception's message; reason and code are only required to be non-null, so their exact
        // text may change without breaking this test.
        assertTrue("Values should be empty for failure result", result.getValues().isEmpty());
        assertTrue("Failure should be present", result.getFailure().isPresent());

        var failure = result.getFailure().get();
        assertEquals("Failure message should match exception message", "Test Exception", failure.getMessage());
        assertNotNull("Failure reason should not be null", failure.getReason());
        assertNotNull("Failure code should not be null", failure.getFailureCode());
    }

    @Test
    public void testToFailureValueResultDTO_CompletionExceptionWithoutDeploymentException() {
        // Arrange
        CompletionException exception = new CompletionException(new Exception("Wrapped Exception"));

        // Act
        var result = ValueUtils.toFailureValueResultDTO(exception);

        // Assert
        assertNotNull("Result should not be null", result);
        // Only non-null message, reason and code are asserted, so the result passes whether its
        // text is taken from the CompletionException itself or from its wrapped cause.
        assertTrue("Values should be empty for failure result", result.getValues().isEmpty());
        assertTrue("Failure should be present", result.getFailure().isPresent());

        var failure = result.getFailure().get();
        assertNotNull("Failure message should not be null", failure.getMessage());
        assertNotNull("Failure reason should not be null", failure.getReason());
        assertNotNull("Failure code should not be null", failure.getFailureCode());
    }

    @Test
    public void testToResolvingFailureDTO_Present() throws Exception {
        // Arrange
        var resolvingFailure = createResolvingFailureInstance("Failure Message", "Failure Reason", "Failure Code");
        // The failure is built by the same reflective route as in the earlier failure test and
        // passed through toValueResultDTO; all three strings must come back unchanged.
        Optional<ResolvingFailure> failureOptional = Optional.of(resolvingFailure);

        var mockValueResult = mock(ValueResult.class);
        when(mockValueResult.getValues()).thenReturn(Collections.emptySet());
        when(mockValueResult.getFailure()).thenReturn(failureOptional);

        // Act
        var result = ValueUtils.toValueResultDTO(mockValueResult);

        // Assert
        assertNotNull("Result should not be null", result);
        assertTrue("Values should be empty when there's a failure", result.getValues().isEmpty());
        assertTrue("Failure should be present", result.getFailure().isPresent());

        var failure = result.getFailure().get();
        assertEquals("Failure message should match", "Failure Message", failure.getMessage());
        assertEquals("Failure reason should match", "Failure Reason", failure.getReason());
        assertEquals("Failure code should match", "Failure Code", failure.getFailureCode());
    }

    @Test
    public void testToResolvingFailureDTO_Empty() {
        // Arrange
        Optional<ResolvingFailure> failureOptional = Optional.empty();

        // Both values and failure are empty, the smallest possible input; the result must still be
        // non-null, with an empty value set and no failure.
        var mockValueResult = mock(ValueResult.class);
        when(mockValueResult.getValues()).thenReturn(Collections.emptySet());
        when(mockValueResult.getFailure()).thenReturn(failureOptional);

        // Act
        var result = ValueUtils.toValueResultDTO(mockValueResult);

        // Assert
        assertNotNull("Result should not be null", result);
        assertTrue("Values should be empty", result.getValues().isEmpty());
        assertFalse("Failure should be empty when input Optional is empty", result.getFailure().isPresent());
    }

    // Helper method for creating a ResolvingFailure instance
    private ResolvingFailure createResolvingFailureInstance(String message, String reason, String failureCode) throws Exception {
        // Looks up the constructor that takes message, reason and failure code in that order;
        // newInstance passes the arguments in the same order, so swapping them would swap the
        // asserted fields.
        Constructor<ResolvingFailure> constructor = ResolvingFailure.class.getDeclaredConstructor(
            String.class, String.class, String.class
        );
        // setAccessible lets newInstance succeed even when the constructor is not public;
        // getDeclaredConstructor already throws NoSuchMethodException if no three-String
        // constructor exists.
        constructor.setAccessible(true);
        return constructor.newInstance(message, reason, failureCode);
    }

    // Helper method for creating runtime ResolvingFailure instance
    private ResolvingFailure createRuntimeResolvingFailureInstance(String message, String reason, String failureCode) throws Exception {
        // Builds the failure exactly as createResolvingFailureInstance does, with the same
        // three-String constructor and argument order.
        Constructor<ResolvingFailure> constructor = ResolvingFailure.class.getDeclaredConstructor(
            String.class, String.class, String.class
        );
        constructor.setAccessible(true);
        return constructor.newInstance(message, reason, failureCode);
    }
}
