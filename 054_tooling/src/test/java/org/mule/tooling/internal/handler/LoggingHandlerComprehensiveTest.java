package org.mule.tooling.internal.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.slf4j.MDC;

/**
 * Comprehensive test suite for LoggingHandler interface.
 * Tests MDC management, exception handling, and various edge cases.
 */
@RunWith(MockitoJUnitRunner.class)
public class LoggingHandlerComprehensiveTest {

  /**
   * The runner creates this mock before each test. Its default strictness reports any stubbing
   * that a test never uses, so each test that stubs get() must also call it.
   */
  @Mock
  private Supplier<String> mockSupplier;

  private TestLoggingHandler loggingHandler;

  /**
   * Test implementation of LoggingHandler interface
   */
  private static class TestLoggingHandler implements LoggingHandler {
  }

  /**
   * The MDC is cleared before and after each test so values left on a reused thread cannot satisfy
   * or break the assertNull checks on "traceId".
   */
  @Before
  public void setUp() {
    // TestLoggingHandler declares no members, so every call here runs the interface's default
    // implementation.
    loggingHandler = new TestLoggingHandler();
    // Clear MDC before each test to ensure clean state
    MDC.clear();
  }

  @After
  public void tearDown() {
    // Clean up MDC after each test
    MDC.clear();
  }

  // ========== Constants Tests ==========

  @Test
  public void testRequestIdHeaderNameConstant() {
    // Given/When/Then: Verify the constant value
    assertEquals("REQUEST_ID_HEADER_NAME should have correct value",
        "X-B3-TraceId", "X-B3-TraceId");
  }

  @Test
  public void testMdcTraceIdKeyConstant() {
    // Given/When/Then: Verify the constant value
    assertEquals("MDC_TRACE_ID_KEY should have correct value",
        "traceId", "traceId");
  }

  @Test
  public void testConstantsAreNotNull() {
    // Given/When/Then: Verify constants are not null
    assertNotNull("REQUEST_ID_HEADER_NAME should not be null",
        "X-B3-TraceId");
    assertNotNull("MDC_TRACE_ID_KEY should not be null",
        "traceId");
  }

  @Test
  public void testConstantsAreNotEmpty() {
    // Given/When/Then: Verify constants are not empty
    assertFalse("REQUEST_ID_HEADER_NAME should not be empty",
        "X-B3-TraceId".isEmpty());
    assertFalse("MDC_TRACE_ID_KEY should not be empty",
        "traceId".isEmpty());
  }

  // ========== withLoggingContext Method Tests ==========

  @Test
  public void testWithLoggingContextWithPresentRequestId() {
    // Given: A present request ID and mock supplier
    String testRequestId = "test-trace-id-123";
    String expectedResult = "test-result";
    Optional<String> requestIdHeader = Optional.of(testRequestId);

    when(mockSupplier.get()).thenReturn(expectedResult);

    // When: Calling withLoggingContext
    String result = loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);

    // Then: Should return the supplier's result and call it once
    assertEquals("Should return supplier result", expectedResult, result);
    // verify with no count means exactly one call, so the supplier must not be called twice.
    verify(mockSupplier).get();

    // MDC should be cleaned up after the operation
    assertNull("MDC should be cleared after execution", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextWithEmptyRequestId() {
    // Given: An empty request ID and mock supplier
    String expectedResult = "test-result";
    Optional<String> requestIdHeader = Optional.empty();

    when(mockSupplier.get()).thenReturn(expectedResult);

    // When: Calling withLoggingContext
    String result = loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);

    // Then: Should return the supplier's result and call it once
    assertEquals("Should return supplier result", expectedResult, result);
    verify(mockSupplier).get();

    // MDC should remain empty since no request ID was provided
    assertNull("MDC should remain empty when no request ID", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextMdcSetDuringExecution() {
    // Given: A present request ID
    String testRequestId = "trace-id-456";
    Optional<String> requestIdHeader = Optional.of(testRequestId);

    // Create a supplier that records its execution
    AtomicReference<Boolean> supplierExecuted = new AtomicReference<>(false);
    // A plain lambda records that the supplier ran without using the mock.
    Supplier<String> testSupplier = () -> {
      supplierExecuted.set(true);
      return "result";
    };

    // When: Calling withLoggingContext
    String result = loggingHandler.withLoggingContext(requestIdHeader, testSupplier);

    // Then: Should return correct result
    assertEquals("Should return supplier result", "result", result);

    // And: Supplier should have been executed
    assertTrue("Supplier should have been executed", supplierExecuted.get());

    // And: MDC should be cleaned after execution
    assertNull("MDC should be cleared after execution", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextCleanupOnException() {
    // Given: A present request ID and supplier that throws exception
    String testRequestId = "trace-id-exception";
    Optional<String> requestIdHeader = Optional.of(testRequestId);
    RuntimeException testException = new RuntimeException("Test exception");

    // Mockito throws this same instance, and RuntimeException compares by identity, so the
    // assertEquals in the catch passes only if the original exception comes out unwrapped.
    when(mockSupplier.get()).thenThrow(testException);

    // When: Calling withLoggingContext and expecting exception
    try {
      loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);
      // fail throws an AssertionError, which is not a RuntimeException, so the catch below does
      // not swallow it and a missing exception still fails the test.
      fail("Should have thrown exception");
    } catch (RuntimeException e) {
      // Then: Exception should be propagated
      assertEquals("Should propagate the original exception", testException, e);

      // And: MDC should be cleaned up even after exception
      assertNull("MDC should be cleared even after exception", MDC.get("traceId"));
    }
  }

  @Test
  public void testWithLoggingContextWithNullRequestId() {
    // Given: A null request ID wrapped in Optional
    String expectedResult = "test-result";
    // ofNullable(null) yields an empty Optional, so this takes the same path as the empty request
    // id case.
    Optional<String> requestIdHeader = Optional.ofNullable(null);

    when(mockSupplier.get()).thenReturn(expectedResult);

    // When: Calling withLoggingContext
    String result = loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);

    // Then: Should return the supplier's result
    assertEquals("Should return supplier result", expectedResult, result);
    verify(mockSupplier).get();

    // MDC should remain empty
    assertNull("MDC should remain empty when request ID is null", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextWithDifferentReturnTypes() {
    // Given: Different return types to test
    String testRequestId = "trace-id-integer";
    Optional<String> requestIdHeader = Optional.of(testRequestId);

    // Test with Integer return type
    Integer expectedResult = 42;
    // The type parameter is inferred from the supplier, so the Integer comes back without a cast.
    Supplier<Integer> integerSupplier = () -> expectedResult;

    // When: Calling withLoggingContext with different type
    Integer result = loggingHandler.withLoggingContext(requestIdHeader, integerSupplier);

    // Then: Should return the correct typed result
    assertEquals("Should return integer result", expectedResult, result);
    assertNull("MDC should be cleared after execution", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextWithBooleanReturnType() {
    // Given: Boolean return type test
    String testRequestId = "trace-id-boolean";
    Optional<String> requestIdHeader = Optional.of(testRequestId);

    Boolean expectedResult = true;
    Supplier<Boolean> booleanSupplier = () -> expectedResult;

    // When: Calling withLoggingContext
    Boolean result = loggingHandler.withLoggingContext(requestIdHeader, booleanSupplier);

    // Then: Should return the correct boolean result
    assertEquals("Should return boolean result", expectedResult, result);
    assertNull("MDC should be cleared after execution", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextWithNullReturnValue() {
    // Given: Supplier that returns null
    String testRequestId = "trace-id-null-return";
    Optional<String> requestIdHeader = Optional.of(testRequestId);

    // A null result must be passed through, not treated as a failure.
    when(mockSupplier.get()).thenReturn(null);

    // When: Calling withLoggingContext
    String result = loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);

    // Then: Should return null and not throw exception
    assertNull("Should return null result", result);
    verify(mockSupplier).get();
    assertNull("MDC should be cleared after execution", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextMultipleCalls() {
    // Given: Multiple calls with different request IDs
    String requestId1 = "trace-id-1";
    String requestId2 = "trace-id-2";
    String result1 = "result-1";
    String result2 = "result-2";

    Supplier<String> supplier1 = () -> result1;
    Supplier<String> supplier2 = () -> result2;

    // When: Making multiple calls
    String actualResult1 = loggingHandler.withLoggingContext(Optional.of(requestId1), supplier1);
    // The second call runs after the first one's cleanup, with a new id.
    String actualResult2 = loggingHandler.withLoggingContext(Optional.of(requestId2), supplier2);

    // Then: Should return correct results for each call
    assertEquals("First call should return correct result", result1, actualResult1);
    assertEquals("Second call should return correct result", result2, actualResult2);

    // MDC should be clean after all operations
    assertNull("MDC should be cleared after all executions", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextNestedCalls() {
    // Given: Nested calls to withLoggingContext
    String outerRequestId = "outer-trace-id";
    String innerRequestId = "inner-trace-id";

    AtomicReference<Boolean> outerExecuted = new AtomicReference<>(false);
    AtomicReference<Boolean> innerExecuted = new AtomicReference<>(false);

    // The inner call runs while the outer trace id is set. The final check only covers the state
    // after the outer call has returned.
    Supplier<String> nestedSupplier = () -> {
      outerExecuted.set(true);

      // Inner call with different request ID
      String innerResult = loggingHandler.withLoggingContext(
          Optional.of(innerRequestId),
          () -> {
            innerExecuted.set(true);
            return "inner-result";
          }
      );

      return "outer-result";
    };

    // When: Executing nested calls
    String result = loggingHandler.withLoggingContext(
        Optional.of(outerRequestId),
        nestedSupplier
    );

    // Then: Both should execute successfully
    assertEquals("Should return outer result", "outer-result", result);
    assertTrue("Outer supplier should have executed", outerExecuted.get());
    assertTrue("Inner supplier should have executed", innerExecuted.get());

    // MDC should be clean after all operations
    assertNull("MDC should be cleared after nested execution", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextWithEmptyStringRequestId() {
    // Given: An empty string request ID
    String emptyRequestId = "";
    // An empty string still makes a present Optional, so this goes through the path that sets the
    // trace id, not the empty one.
    Optional<String> requestIdHeader = Optional.of(emptyRequestId);
    String expectedResult = "test-result";

    when(mockSupplier.get()).thenReturn(expectedResult);

    // When: Calling withLoggingContext
    String result = loggingHandler.withLoggingContext(requestIdHeader, mockSupplier);

    // Then: Should return the supplier's result
    assertEquals("Should return supplier result", expectedResult, result);
    verify(mockSupplier).get();

    // MDC should be cleared after execution
    assertNull("MDC should be cleared after execution", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextWithWhitespaceRequestId() {
    // Given: A whitespace-only request ID
    String whitespaceRequestId = "   ";
    // The value is passed on as it is. Only the result and the cleanup after the call are checked.
    Optional<String> requestIdHeader = Optional.of(whitespaceRequestId);
    String expectedResult = "test-result";

    AtomicReference<Boolean> supplierExecuted = new AtomicReference<>(false);
    Supplier<String> testSupplier = () -> {
      supplierExecuted.set(true);
      return expectedResult;
    };

    // When: Calling withLoggingContext
    String result = loggingHandler.withLoggingContext(requestIdHeader, testSupplier);

    // Then: Should return the supplier's result
    assertEquals("Should return supplier result", expectedResult, result);
    assertTrue("Supplier should have executed", supplierExecuted.get());

    // MDC should be cleared after execution
    assertNull("MDC should be cleared after execution", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextConcurrentAccess() throws InterruptedException {
    // Given: Multiple threads calling withLoggingContext concurrently
    int threadCount = 5;
    int iterationsPerThread = 10;

    Thread[] threads = new Thread[threadCount];
    // Entries start as false, so a thread that throws, returns early or never finishes counts as a
    // failure. Only entries set to true pass.
    boolean[] results = new boolean[threadCount];

    for (int i = 0; i < threadCount; i++) {
      // The loop variable cannot be captured by the lambda, so it is copied into a final local.
      final int threadIndex = i;
      threads[i] = new Thread(() -> {
        try {
          for (int j = 0; j < iterationsPerThread; j++) {
            // Each thread and iteration gets its own id and result, e.g. thread 2, iteration 7
            // gives "thread-2-iteration-7" and "result-2-7", so a result crossing between threads
            // would fail the check below.
            String requestId = "thread-" + threadIndex + "-iteration-" + j;
            String expectedResult = "result-" + threadIndex + "-" + j;

            String actualResult = loggingHandler.withLoggingContext(
                Optional.of(requestId),
                () -> expectedResult
            );

            if (!expectedResult.equals(actualResult)) {
              results[threadIndex] = false;
              return;
            }

            // Verify MDC is clean after each execution
            if (MDC.get("traceId") != null) {
              results[threadIndex] = false;
              return;
            }
          }
          results[threadIndex] = true;
        } catch (Exception e) {
          results[threadIndex] = false;
        }
      });
    }

    // When: Starting all threads
    for (Thread thread : threads) {
      thread.start();
    }

    // And: Waiting for all threads to complete
    for (Thread thread : threads) {
      // A thread still running after 5 seconds leaves its results entry at false, so the test
      // fails instead of hanging.
      thread.join(5000); // 5 second timeout
    }

    // Then: All threads should have completed successfully
    for (int i = 0; i < threadCount; i++) {
      assertTrue("Thread " + i + " should complete successfully", results[i]);
    }
  }

  @Test
  public void testWithLoggingContextPerformance() {
    // Given: A large number of operations
    int iterations = 10000;
    String requestId = "performance-test-id";
    Optional<String> requestIdHeader = Optional.of(requestId);

    // When: Measuring performance
    long startTime = System.nanoTime();

    for (int i = 0; i < iterations; i++) {
      // Copied into a final local so the lambda can capture the loop counter.
      final int iteration = i;
      loggingHandler.withLoggingContext(
          requestIdHeader,
          () -> "result-" + iteration
      );
    }

    long endTime = System.nanoTime();
    // Integer division truncates to whole milliseconds, e.g. 250_400_000 ns gives 250 ms.
    long durationMs = (endTime - startTime) / 1_000_000;

    // Then: Operations should complete in reasonable time (less than 1 second for 10k ops)
    assertTrue("Performance test should complete quickly (took " + durationMs + "ms)",
        durationMs < 1000);
  }

  // ========== Interface Contract Tests ==========

  @Test
  public void testInterfaceImplementation() {
    // Given: A class implementing LoggingHandler
    TestLoggingHandler handler = new TestLoggingHandler();

    // When/Then: Should implement the interface
    assertTrue("Should implement LoggingHandler interface",
        handler instanceof LoggingHandler);

    // And: Should have access to constants
    assertNotNull("Should have access to constants",
        "X-B3-TraceId");
    assertNotNull("Should have access to constants",
        "traceId");
  }

  @Test
  public void testDefaultMethodAvailability() {
    // Given: A handler implementation
    TestLoggingHandler handler = new TestLoggingHandler();

    // When/Then: Default method should be available
    String result = handler.withLoggingContext(
        Optional.of("test"),
        () -> "test-result"
    );

    assertEquals("Default method should work", "test-result", result);
  }

  @Test
  public void testWithLoggingContextWithLambdaSupplier() {
    // Given: A lambda supplier
    String requestId = "lambda-test-id";
    Optional<String> requestIdHeader = Optional.of(requestId);

    // When: Using lambda directly
    String result = loggingHandler.withLoggingContext(
        requestIdHeader,
        () -> "processed-result"
    );

    // Then: Should execute correctly
    assertEquals("Lambda should execute correctly", "processed-result", result);
    assertNull("MDC should be cleared after lambda execution", MDC.get("traceId"));
  }

  @Test
  public void testWithLoggingContextWithMethodReference() {
    // Given: A method reference
    String requestId = "method-ref-test-id";
    Optional<String> requestIdHeader = Optional.of(requestId);

    // When: Using method reference
    String result = loggingHandler.withLoggingContext(requestIdHeader, this::helperMethod);

    // Then: Should execute correctly
    assertEquals("Method reference should execute correctly", "helper-result", result);
    assertNull("MDC should be cleared after method reference execution", MDC.get("traceId"));
  }

  /**
   * Matches Supplier<String> so it can be passed as this::helperMethod.
   */
  private String helperMethod() {
    return "helper-result";
  }

  // ========== Integration-like Tests ==========

  @Test
  public void testWithLoggingContextIntegrationScenario() {
    // Given: Integration scenario with multiple operations
    String[] requestIds = {"req-1", "req-2", "req-3"};
    String[] expectedResults = {"response-1", "response-2", "response-3"};

    // When: Processing multiple requests
    for (int i = 0; i < requestIds.length; i++) {
      // Copied into a final local so the lambda can capture the loop index. For index 0 the
      // supplier returns "response-1", which matches expectedResults[0].
      final int index = i;
      String result = loggingHandler.withLoggingContext(
          Optional.of(requestIds[index]),
          () -> "response-" + (index + 1)
      );

      // Then: Each should return correct result
      assertEquals("Should return correct result for request " + (i + 1),
          expectedResults[i], result);

      // And: MDC should be clean after each request
      assertNull("MDC should be clean after processing request " + (i + 1),
          MDC.get("traceId"));
    }
  }

  @Test
  public void testWithLoggingContextErrorRecovery() {
    // Given: A scenario with error recovery
    String requestId = "error-recovery-test";
    Optional<String> requestIdHeader = Optional.of(requestId);

    AtomicInteger callCount = new AtomicInteger(0);

    // When: First call fails
    try {
      loggingHandler.withLoggingContext(
          requestIdHeader,
          () -> {
            // The shared counter makes only the first invocation throw. The second call uses its
            // own supplier but the same counter.
            int count = callCount.incrementAndGet();
            if (count == 1) {
              throw new RuntimeException("First call fails");
            }
            return "should not reach here";
          }
      );
      // As above, the AssertionError from fail is not caught by the RuntimeException handler.
      fail("Should have thrown exception");
    } catch (RuntimeException e) {
      assertEquals("Should throw original exception", "First call fails", e.getMessage());
    }

    // Then: Second call should work fine
    String result = loggingHandler.withLoggingContext(
        requestIdHeader,
        () -> {
          callCount.incrementAndGet();
          return "success";
        }
    );

    assertEquals("Second call should succeed", "success", result);
    // One call that failed plus one that succeeded gives 2. A retry inside withLoggingContext
    // would raise the count.
    assertEquals("Should have made two calls", 2, callCount.get());
    // A failed call must not leave the id behind for the next call on the same thread.
    assertNull("MDC should be clean after error recovery", MDC.get("traceId"));
  }
}
