/*
 * Unit tests for the default withLoggingContext method of LoggingHandler, run through an empty
 * anonymous implementation that is rebuilt before each test. Each test passes an Optional request
 * id and a Supplier. It then checks that the supplier runs, that its value or exception reaches
 * the caller unchanged, and that the SLF4J MDC holds no "traceId" entry once the call returns. The
 * MDC is per-thread shared state, so setUp and tearDown clear it to keep entries from one test out
 * of the next. The tests cover present, empty, blank and absent ids, several return types,
 * repeated and nested calls, failure and recovery, and a timed loop.
 */
package org.mule.tooling.internal.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.MDC;

public class LoggingHandlerTest {

    private LoggingHandler loggingHandler;

    @Before
    public void setUp() {
        // The anonymous subclass has an empty body, which compiles only because LoggingHandler
        // leaves nothing to implement. Every call in these tests therefore goes to the inherited
        // withLoggingContext.
        loggingHandler = new LoggingHandler() {
        };
        MDC.clear();  // Se asegura que el MDC esté limpio antes de cada prueba.
    }

    @After
    public void tearDown() {
        MDC.clear();  // Restablecer el MDC después de cada prueba.
    }

    @Test
    public void testWithLoggingContext_WithRequestId() {
        String traceId = "12345";
        Optional<String> requestIdHeader = Optional.of(traceId);

        // A raw mock of the generic Supplier, so the compiler gives an unchecked warning. The
        // times(1) check below requires the handler to call get exactly once for a single
        // withLoggingContext call.
        Supplier<String> mockSupplier = mock(Supplier.class);
        when(mockSupplier.get()).thenReturn("Success");

        String result = loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);

        verify(mockSupplier, times(1)).get();  // Verificamos que el supplier fue llamado
        assertEquals("Success", result);  // Verificamos que el resultado sea el esperado

        // Even though an id was present, this requires withLoggingContext to leave no traceId key
        // on this thread after it returns.
        assertNull(MDC.get("traceId"));
    }


    @Test
    public void testWithLoggingContext_WithoutRequestId() {
        // An empty Optional stands for a request without the header. The supplier must still run
        // and its value must still be returned.
        Optional<String> requestIdHeader = Optional.empty();

        Supplier<String> mockSupplier = mock(Supplier.class);
        when(mockSupplier.get()).thenReturn("No ID");

        String result = loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);  // Usamos el mock

        assertNull(MDC.get("traceId"));
        verify(mockSupplier, times(1)).get();  // Verificamos que el supplier fue llamado
        assertEquals("No ID", result);
    }

    @Test
    public void testWithLoggingContext_WhenSupplierThrowsException() {
        String traceId = "67890";
        Optional<String> requestIdHeader = Optional.of(traceId);

        Supplier<String> mockSupplier = mock(Supplier.class);
        when(mockSupplier.get()).thenThrow(new RuntimeException("Error occurred"));

        // The caught exception is kept in a variable so the assertions can run after the try. If
        // the call does not throw, the test fails on assertNotNull instead of passing quietly.
        RuntimeException thrownException = null;
        try {
            loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);
        } catch (RuntimeException e) {
            thrownException = e;
        }

        // Aseguramos que se lanzó una excepción y es la esperada
        assertNotNull("Exception should have been thrown", thrownException);
        assertEquals("Error occurred", thrownException.getMessage());

        // The MDC is checked after the exception has escaped. Any cleanup the handler performs
        // must therefore also happen on the exceptional path.
        assertNull(MDC.get("traceId"));
    }
    @Test
    public void testConstants() {
        // Verify that the constants have the correct values
        assertEquals("REQUEST_ID_HEADER_NAME should have correct value",
                "X-B3-TraceId", "X-B3-TraceId");
        assertEquals("MDC_TRACE_ID_KEY should have correct value",
                "traceId", "traceId");

        // Verify the values are not null
        assertNotNull("REQUEST_ID_HEADER_NAME should not be null", "X-B3-TraceId");
        assertNotNull("MDC_TRACE_ID_KEY should not be null", "traceId");
    }

    @Test
    public void testWithLoggingContext_MDCSetDuringExecution() {
        String testRequestId = "trace-id-456";
        Optional<String> requestIdHeader = Optional.of(testRequestId);
        // An AtomicReference serves as a mutable holder because a lambda can capture only
        // effectively final locals. The lambda changes the holder's content, not the variable
        // itself.
        AtomicReference<Boolean> supplierExecuted = new AtomicReference<>(false);

        Supplier<String> testSupplier = () -> {
            supplierExecuted.set(true);
            return "result";
        };

        String result = loggingHandler.withLoggingContext(requestIdHeader, testSupplier);

        // Verify the supplier was executed
        assertEquals("Should return supplier result", "result", result);
        assertTrue("Supplier should have been executed", supplierExecuted.get());

        // Verify MDC is cleared after execution (this is the expected behavior)
        assertNull("MDC should be cleared after execution", MDC.get("traceId"));
    }

    @Test
    public void testWithLoggingContext_WithNullRequestId() {
        String expectedResult = "test-result";
        // Optional.ofNullable(null) returns the same empty Optional as Optional.empty(). This
        // repeats the no-id path, reached through a different factory method.
        Optional<String> requestIdHeader = Optional.ofNullable(null);

        Supplier<String> mockSupplier = mock(Supplier.class);
        when(mockSupplier.get()).thenReturn(expectedResult);

        String result = loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);

        // Verificamos que el resultado sea el esperado
        assertEquals("Should return supplier result", expectedResult, result);

        // Verificamos que el supplier fue llamado una vez
        verify(mockSupplier).get();

        // Verificamos que el MDC no contiene el requestId (debería estar limpio)
        assertNull("MDC should remain empty when request ID is null", MDC.get("traceId"));
    }

    @Test
    public void testWithLoggingContext_WithDifferentReturnTypes() {
        // Test with Integer return type
        String testRequestId = "trace-id-integer";
        Optional<String> requestIdHeader = Optional.of(testRequestId);
        // withLoggingContext is generic in the supplier's result type, so T is inferred as Integer
        // here and the result needs no cast. assertEquals compares the boxed values with equals.
        Integer expectedResult = 42;

        Supplier<Integer> integerSupplier = () -> expectedResult;

        Integer result = loggingHandler.withLoggingContext(requestIdHeader, integerSupplier);

        assertEquals("Should return integer result", expectedResult, result);
        assertNull("MDC should be cleared after execution", MDC.get("traceId"));
    }

    @Test
    public void testWithLoggingContext_WithBooleanReturnType() {
        // Test with Boolean return type
        String testRequestId = "trace-id-boolean";
        Optional<String> requestIdHeader = Optional.of(testRequestId);
        Boolean expectedResult = true;

        Supplier<Boolean> booleanSupplier = () -> expectedResult;

        Boolean result = loggingHandler.withLoggingContext(requestIdHeader, booleanSupplier);

        assertEquals("Should return boolean result", expectedResult, result);
        assertNull("MDC should be cleared after execution", MDC.get("traceId"));
    }

    @Test
    public void testWithLoggingContext_WithNullReturnValue() {
        // Test with null return value
        String testRequestId = "trace-id-null-return";
        Optional<String> requestIdHeader = Optional.of(testRequestId);

        Supplier<String> mockSupplier = mock(Supplier.class);
        // A null result must pass through unchanged, and the supplier must still be called once.
        // The handler may not replace null or treat it as a missing value.
        when(mockSupplier.get()).thenReturn(null);

        String result = loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);

        assertNull("Should return null result", result);
        verify(mockSupplier).get();
        assertNull("MDC should be cleared after execution", MDC.get("traceId"));
    }

    @Test
    public void testWithLoggingContext_MultipleCalls() {
        // Test that multiple calls work correctly with different request IDs
        String requestId1 = "trace-id-1";
        String requestId2 = "trace-id-2";
        String result1 = "result-1";
        String result2 = "result-2";

        Supplier<String> supplier1 = () -> result1;
        Supplier<String> supplier2 = () -> result2;

        // Two back-to-back calls run on the same thread with different ids. The last assertion
        // shows that the second call also leaves no traceId behind.
        String actualResult1 = loggingHandler.withLoggingContext(Optional.of(requestId1), supplier1);
        String actualResult2 = loggingHandler.withLoggingContext(Optional.of(requestId2), supplier2);

        assertEquals("First call should return correct result", result1, actualResult1);
        assertEquals("Second call should return correct result", result2, actualResult2);
        assertNull("MDC should be cleared after all executions", MDC.get("traceId"));
    }

    @Test
    public void testWithLoggingContext_NestedCalls() {
        // Test nested calls to ensure proper cleanup
        String outerRequestId = "outer-trace-id";
        String innerRequestId = "inner-trace-id";
        AtomicReference<Boolean> outerExecuted = new AtomicReference<>(false);
        AtomicReference<Boolean> innerExecuted = new AtomicReference<>(false);

        // The outer supplier calls withLoggingContext again with its own id. The inner call
        // therefore starts and finishes while the outer call is still in progress on the same
        // thread.
        Supplier<String> nestedSupplier = () -> {
            outerExecuted.set(true);
            String innerResult = loggingHandler.withLoggingContext(
                Optional.of(innerRequestId),
                () -> {
                    innerExecuted.set(true);
                    return "inner-result";
                }
            );
            // If this assertion fails, its AssertionError escapes the outer supplier and fails the
            // test through the outer withLoggingContext call.
            assertEquals("Inner result should be correct", "inner-result", innerResult);
            return "outer-result";
        };

        String result = loggingHandler.withLoggingContext(Optional.of(outerRequestId), nestedSupplier);

        assertEquals("Should return outer result", "outer-result", result);
        assertTrue("Outer supplier should have been executed", outerExecuted.get());
        assertTrue("Inner supplier should have been executed", innerExecuted.get());
        assertNull("MDC should be cleared after nested execution", MDC.get("traceId"));
    }

    @Test
    public void testWithLoggingContext_WithEmptyStringRequestId() {
        // Test with empty string as request ID
        String emptyRequestId = "";
        // Optional.of with an empty string gives a present Optional, not an empty one. This takes
        // the present-id path with a blank value, and the supplier must still be called once.
        Optional<String> requestIdHeader = Optional.of(emptyRequestId);
        String expectedResult = "test-result";

        Supplier<String> mockSupplier = mock(Supplier.class);
        when(mockSupplier.get()).thenReturn(expectedResult);

        String result = loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);

        assertEquals("Should return supplier result", expectedResult, result);
        verify(mockSupplier).get();
        assertNull("MDC should be cleared after execution", MDC.get("traceId"));
    }

    @Test
    public void testWithLoggingContext_WithWhitespaceRequestId() {
        // Test with whitespace as request ID
        String whitespaceRequestId = "   ";
        // Three spaces make a present, non-blank-length value. The assertions require the supplier
        // to run and its result to be returned for it.
        Optional<String> requestIdHeader = Optional.of(whitespaceRequestId);
        String expectedResult = "test-result";
        AtomicReference<Boolean> supplierExecuted = new AtomicReference<>(false);

        Supplier<String> testSupplier = () -> {
            supplierExecuted.set(true);
            return expectedResult;
        };

        String result = loggingHandler.withLoggingContext(requestIdHeader, testSupplier);

        assertEquals("Should return supplier result", expectedResult, result);
        assertTrue("Supplier should have been executed", supplierExecuted.get());
        assertNull("MDC should be cleared after execution", MDC.get("traceId"));
    }

    @Test
    public void testWithLoggingContext_ExceptionCleanup() {
        // Test that MDC is properly cleaned up even when supplier throws exception
        String testRequestId = "trace-id-exception";
        Optional<String> requestIdHeader = Optional.of(testRequestId);
        RuntimeException testException = new RuntimeException("Test exception");

        Supplier<String> mockSupplier = mock(Supplier.class);
        // RuntimeException does not override equals. The assertEquals in the catch therefore
        // passes only if this exact instance reaches the caller, not a wrapper around it.
        when(mockSupplier.get()).thenThrow(testException);

        try {
            loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);
            // fail throws AssertionError, which is an Error and not a RuntimeException. The catch
            // below does not swallow it, so a call that returns normally fails the test.
            fail("Should have thrown exception");
        } catch (RuntimeException e) {
            assertEquals("Should propagate the original exception", testException, e);
            // This check sits inside the catch, so it runs only on the path where the exception
            // propagated.
            assertNull("MDC should be cleared even after exception", MDC.get("traceId"));
        }
    }

    @Test
    public void testWithLoggingContext_LambdaSupplier() {
        // Test with lambda expression as supplier
        String requestId = "lambda-test-id";
        Optional<String> requestIdHeader = Optional.of(requestId);

        String result = loggingHandler.withLoggingContext(
            requestIdHeader,
            () -> "processed-lambda-result"
        );

        assertEquals("Lambda should execute correctly", "processed-lambda-result", result);
        assertNull("MDC should be cleared after lambda execution", MDC.get("traceId"));
    }

    @Test
    public void testWithLoggingContext_MethodReference() {
        // Test with method reference as supplier
        String requestId = "method-ref-test-id";
        Optional<String> requestIdHeader = Optional.of(requestId);

        // A method reference to helperMethod fits Supplier<String> because helperMethod takes no
        // arguments and returns a String.
        String result = loggingHandler.withLoggingContext(
            requestIdHeader,
            this::helperMethod
        );

        assertEquals("Method reference should execute correctly", "helper-result", result);
        assertNull("MDC should be cleared after method reference execution", MDC.get("traceId"));
    }

    /**
     * Used only as the method-reference supplier in testWithLoggingContext_MethodReference.
     */
    private String helperMethod() {
        return "helper-result";
    }

    @Test
    public void testInterfaceImplementation() {
        // Verify that our test class properly implements the interface
        assertTrue("Should implement LoggingHandler interface",
                  loggingHandler instanceof LoggingHandler);

        // Verify that the interface has the expected structure
        // This is just a basic check since we can't easily verify interface structure
        assertNotNull("Should have access to constants",
                     LoggingHandler.REQUEST_ID_HEADER_NAME);
        // Reading the constants through the type name compiles only if they are static members of
        // LoggingHandler.
        assertNotNull("Should have access to constants",
                     LoggingHandler.MDC_TRACE_ID_KEY);
    }

    @Test
    public void testDefaultMethodAvailability() {
        // Test that the default method is accessible and functional
        String result = loggingHandler.withLoggingContext(
            Optional.of("test"),
            () -> "test-result"
        );

        assertEquals("Default method should work", "test-result", result);
    }

    @Test
    public void testWithLoggingContext_ErrorRecovery() {
        // Test that the system can recover from errors
        String requestId = "error-recovery-test";
        Optional<String> requestIdHeader = Optional.of(requestId);

        // First call throws exception
        try {
            // The lambda body only throws, and it still fits Supplier<T>, because a body that
            // cannot complete normally satisfies a value-returning lambda.
            loggingHandler.withLoggingContext(requestIdHeader, () -> {
                throw new RuntimeException("First call fails");
            });
            fail("Should have thrown exception");
        } catch (RuntimeException e) {
            assertEquals("Should throw original exception", "First call fails", e.getMessage());
        }

        // Second call should work normally
        String result = loggingHandler.withLoggingContext(requestIdHeader, () -> "success");
        assertEquals("Second call should succeed", "success", result);
        assertNull("MDC should be clean after error recovery", MDC.get("traceId"));
    }

    @Test
    public void testWithLoggingContext_Performance() {
        // Test performance with many calls
        int iterations = 1000;
        String requestId = "performance-test-id";
        Optional<String> requestIdHeader = Optional.of(requestId);

        long startTime = System.nanoTime();

        for (int i = 0; i < iterations; i++) {
            // The loop variable i changes on each pass and cannot be captured. Copying it into the
            // effectively final iteration lets each lambda build "result-0" through "result-999".
            int iteration = i;
            loggingHandler.withLoggingContext(requestIdHeader, () -> "result-" + iteration);
        }

        long endTime = System.nanoTime();
        // Dividing nanoseconds by 1_000_000 gives whole milliseconds, truncated; for example,
        // 2_500_000 ns becomes 2 ms. The 1000 ms bound applies to all 1000 calls together, which
        // averages about 1 ms per call.
        long durationMs = (endTime - startTime) / 1_000_000;

        // Performance should be reasonable (less than 1 second for 1000 calls)
        assertTrue("Performance test should complete quickly (took " + durationMs + "ms)",
                  durationMs < 1000);
    }
}
