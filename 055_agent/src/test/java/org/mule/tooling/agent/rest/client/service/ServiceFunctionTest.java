/*
 * Unit tests for ServiceFunction.serviceCallWrapper, in its Supplier overload and its Runnable
 * overload, using Mockito mocks in place of the wrapped call. Each test stubs the mock, passes it
 * through the wrapper with a description, then checks what came back or what was thrown, and uses
 * verify to confirm the mock was invoked the expected number of times. Together the tests require
 * that the wrapper returns the supplier's value unchanged, including null, and rethrows the same
 * exception instance it caught. Descriptions may be empty, null or long. Four tests set SLF4J
 * simple-logger System properties and restore them in finally blocks, so no test leaves changed
 * global state for later tests in the same JVM. Two reflection tests reach a no-argument
 * constructor and a static field named LOGGER on ServiceFunction.
 */
package org.mule.tooling.agent.rest.client.service;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.mockito.Mockito.verify;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.hamcrest.MatcherAssert;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.slf4j.Logger;

/**
 * Test cases for ServiceFunction class
 */
public class ServiceFunctionTest {

    /**
     * Shared fixtures: TEST_DESCRIPTION is the default description argument, and ERROR_MESSAGE is
     * compared with getMessage() to show a rethrown exception kept its text.
     */
    private static final String TEST_DESCRIPTION = "Test Service Call";
    private static final String SUCCESS_RESULT = "Success";
    private static final String ERROR_MESSAGE = "Test Error";

    @Before
    public void setUp() {
    }

    /**
     * Happy path for the Supplier overload: the stubbed value must come back through the wrapper,
     * and the supplier must be called once.
     */
    @Test
    public void testServiceCallWrapperWithSupplierSuccess() {
        // Given
        @SuppressWarnings("unchecked")
        Supplier<String> mockSupplier = Mockito.mock(Supplier.class);
        // Every get() on this mock returns "Success", so any other result must have come from the
        // wrapper rather than from the supplier.
        Mockito.when(mockSupplier.get()).thenReturn(SUCCESS_RESULT);

        // When
        long startTime = System.currentTimeMillis();
        // The call is bracketed by two clock reads, the same pattern the timing tests use later
        // with a real delay.
        String result = ServiceFunction.serviceCallWrapper(mockSupplier, TEST_DESCRIPTION);
        long endTime = System.currentTimeMillis();

        // Then
        MatcherAssert.assertThat(result, is(equalTo(SUCCESS_RESULT)));
        MatcherAssert.assertThat(endTime - startTime >= 0, is(true));
        // verify with no mode means exactly one call, so a wrapper that retried or called get()
        // twice would fail here.
        verify(mockSupplier).get();
    }

    /**
     * A null from the supplier must pass through as null; the wrapper may not replace it with a
     * default or throw.
     */
    @Test
    public void testServiceCallWrapperWithSupplierReturningNull() {
        // Given
        @SuppressWarnings("unchecked")
        Supplier<String> mockSupplier = Mockito.mock(Supplier.class);
        Mockito.when(mockSupplier.get()).thenReturn(null);

        // When
        String result = ServiceFunction.serviceCallWrapper(mockSupplier, TEST_DESCRIPTION);

        // Then
        MatcherAssert.assertThat(result, is(equalTo(null)));
        verify(mockSupplier).get();
    }

    /**
     * The result must be a non-String generic type; TestObject's field-based equals lets equalTo
     * compare by name and value, here "test" and 42.
     */
    @Test
    public void testServiceCallWrapperWithSupplierReturningComplexObject() {
        // Given
        TestObject expectedObject = new TestObject("test", 42);

        @SuppressWarnings("unchecked")
        Supplier<TestObject> mockSupplier = Mockito.mock(Supplier.class);
        Mockito.when(mockSupplier.get()).thenReturn(expectedObject);

        // When
        TestObject result = ServiceFunction.serviceCallWrapper(mockSupplier, TEST_DESCRIPTION);

        // Then
        MatcherAssert.assertThat(result, is(notNullValue()));
        MatcherAssert.assertThat(result, is(equalTo(expectedObject)));
        verify(mockSupplier).get();
    }

    /**
     * An unchecked exception thrown by the supplier must reach the caller unchanged.
     */
    @Test
    public void testServiceCallWrapperWithSupplierRuntimeException() {
        // Given
        RuntimeException expectedException = new RuntimeException(ERROR_MESSAGE);

        @SuppressWarnings("unchecked")
        Supplier<String> mockSupplier = Mockito.mock(Supplier.class);
        // thenThrow makes get() throw this exact instance, which the catch block below can then
        // compare against.
        Mockito.when(mockSupplier.get()).thenThrow(expectedException);

        // When & Then
        try {
            ServiceFunction.serviceCallWrapper(mockSupplier, TEST_DESCRIPTION);
            // Reached only if the wrapper swallowed the exception and returned normally;
            // Assert.fail throws AssertionError, which the RuntimeException catch below does not
            // catch.
            Assert.fail("Expected RuntimeException to be thrown");
        } catch (RuntimeException e) {
            // RuntimeException does not override equals, so equalTo here is an identity check: the
            // wrapper must rethrow the very same object, not a new exception wrapping it.
            MatcherAssert.assertThat(e, is(equalTo(expectedException)));
            MatcherAssert.assertThat(e.getMessage(), is(equalTo(ERROR_MESSAGE)));
        }
        // Runs after the try/catch, confirming get() was called exactly once even though it threw.
        verify(mockSupplier).get();
    }

    /**
     * Supplier.get cannot declare checked exceptions, so a checked Exception can only arrive
     * inside a RuntimeException; the test requires the wrapper not to unwrap it.
     */
    @Test
    public void testServiceCallWrapperWithSupplierCheckedException() {
        // Given
        Exception checkedException = new Exception(ERROR_MESSAGE);
        RuntimeException wrapperException = new RuntimeException(checkedException);

        @SuppressWarnings("unchecked")
        Supplier<String> mockSupplier = Mockito.mock(Supplier.class);
        Mockito.when(mockSupplier.get()).thenThrow(wrapperException);

        // When & Then
        try {
            ServiceFunction.serviceCallWrapper(mockSupplier, TEST_DESCRIPTION);
            Assert.fail("Expected RuntimeException to be thrown");
        } catch (RuntimeException e) {
            MatcherAssert.assertThat(e, is(equalTo(wrapperException)));
            // The cause must still be the original checked Exception, so the chain stays intact
            // for callers that inspect getCause().
            MatcherAssert.assertThat(e.getCause(), is(equalTo(checkedException)));
        }
        verify(mockSupplier).get();
    }

    /**
     * The catch names NullPointerException, so the wrapper must rethrow it with its own type, not
     * convert it into a plain RuntimeException.
     */
    @Test
    public void testServiceCallWrapperWithSupplierNullPointerException() {
        // Given
        NullPointerException expectedException = new NullPointerException("Null pointer error");

        @SuppressWarnings("unchecked")
        Supplier<String> mockSupplier = Mockito.mock(Supplier.class);
        Mockito.when(mockSupplier.get()).thenThrow(expectedException);

        // When & Then
        try {
            ServiceFunction.serviceCallWrapper(mockSupplier, TEST_DESCRIPTION);
            Assert.fail("Expected NullPointerException to be thrown");
        } catch (NullPointerException e) {
            MatcherAssert.assertThat(e, is(equalTo(expectedException)));
        }
        verify(mockSupplier).get();
    }

    /**
     * Happy path for the Runnable overload, which returns nothing; the only observable effect is
     * that run() was called once.
     */
    @Test
    public void testServiceCallWrapperWithRunnableSuccess() {
        // Given
        Runnable mockRunnable = Mockito.mock(Runnable.class);

        // When
        long startTime = System.currentTimeMillis();
        ServiceFunction.serviceCallWrapper(mockRunnable, TEST_DESCRIPTION);
        long endTime = System.currentTimeMillis();

        // Then
        MatcherAssert.assertThat(endTime - startTime >= 0, is(true));
        verify(mockRunnable).run();
    }

    /**
     * The Runnable overload must rethrow a RuntimeException from run() as the same instance, with
     * its message unchanged.
     */
    @Test
    public void testServiceCallWrapperWithRunnableRuntimeException() {
        // Given
        RuntimeException expectedException = new RuntimeException(ERROR_MESSAGE);

        Runnable mockRunnable = Mockito.mock(Runnable.class);
        // run() returns void, so Mockito's when(...) form cannot be used here;
        // doThrow(...).when(mock).run() is the stubbing form for void methods.
        Mockito.doThrow(expectedException).when(mockRunnable).run();

        // When & Then
        try {
            ServiceFunction.serviceCallWrapper(mockRunnable, TEST_DESCRIPTION);
            Assert.fail("Expected RuntimeException to be thrown");
        } catch (RuntimeException e) {
            MatcherAssert.assertThat(e, is(equalTo(expectedException)));
            MatcherAssert.assertThat(e.getMessage(), is(equalTo(ERROR_MESSAGE)));
        }
        verify(mockRunnable).run();
    }

    /**
     * Same contract for IllegalArgumentException: the catch by its exact type shows the wrapper
     * keeps the subclass.
     */
    @Test
    public void testServiceCallWrapperWithRunnableIllegalArgumentException() {
        // Given
        IllegalArgumentException expectedException = new IllegalArgumentException("Invalid argument");

        Runnable mockRunnable = Mockito.mock(Runnable.class);
        Mockito.doThrow(expectedException).when(mockRunnable).run();

        // When & Then
        try {
            ServiceFunction.serviceCallWrapper(mockRunnable, TEST_DESCRIPTION);
            Assert.fail("Expected IllegalArgumentException to be thrown");
        } catch (IllegalArgumentException e) {
            MatcherAssert.assertThat(e, is(equalTo(expectedException)));
        }
        verify(mockRunnable).run();
    }

    /**
     * Same contract for NullPointerException thrown from run().
     */
    @Test
    public void testServiceCallWrapperWithRunnableNullPointerException() {
        // Given
        NullPointerException expectedException = new NullPointerException("Null pointer in runnable");

        Runnable mockRunnable = Mockito.mock(Runnable.class);
        Mockito.doThrow(expectedException).when(mockRunnable).run();

        // When & Then
        try {
            ServiceFunction.serviceCallWrapper(mockRunnable, TEST_DESCRIPTION);
            Assert.fail("Expected NullPointerException to be thrown");
        } catch (NullPointerException e) {
            MatcherAssert.assertThat(e, is(equalTo(expectedException)));
        }
        verify(mockRunnable).run();
    }

    /**
     * An empty description must not change the result or stop the supplier from being called.
     */
    @Test
    public void testServiceCallWrapperWithSupplierEmptyDescription() {
        // Given
        @SuppressWarnings("unchecked")
        Supplier<String> mockSupplier = Mockito.mock(Supplier.class);
        Mockito.when(mockSupplier.get()).thenReturn(SUCCESS_RESULT);

        // When
        String result = ServiceFunction.serviceCallWrapper(mockSupplier, "");

        // Then
        MatcherAssert.assertThat(result, is(equalTo(SUCCESS_RESULT)));
        verify(mockSupplier).get();
    }

    /**
     * A null description is accepted: the call must neither throw nor skip the supplier.
     */
    @Test
    public void testServiceCallWrapperWithSupplierNullDescription() {
        // Given
        @SuppressWarnings("unchecked")
        Supplier<String> mockSupplier = Mockito.mock(Supplier.class);
        Mockito.when(mockSupplier.get()).thenReturn(SUCCESS_RESULT);

        // When
        String result = ServiceFunction.serviceCallWrapper(mockSupplier, null);

        // Then
        MatcherAssert.assertThat(result, is(equalTo(SUCCESS_RESULT)));
        verify(mockSupplier).get();
    }

    /**
     * Empty description for the Runnable overload; run() must still be invoked once.
     */
    @Test
    public void testServiceCallWrapperWithRunnableEmptyDescription() {
        // Given
        Runnable mockRunnable = Mockito.mock(Runnable.class);

        // When
        ServiceFunction.serviceCallWrapper(mockRunnable, "");

        // Then
        verify(mockRunnable).run();
    }

    /**
     * A null description for the Runnable overload must not prevent run().
     */
    @Test
    public void testServiceCallWrapperWithRunnableNullDescription() {
        // Given
        Runnable mockRunnable = Mockito.mock(Runnable.class);

        // When
        ServiceFunction.serviceCallWrapper(mockRunnable, null);

        // Then
        verify(mockRunnable).run();
    }

    /**
     * A long description, built by joining two string literals, must be handled the same way as a
     * short one.
     */
    @Test
    public void testServiceCallWrapperWithSupplierLongDescription() {
        // Given
        String longDescription = "This is a very long description that contains many characters " +
                "and should still work properly with the service function wrapper method";

        @SuppressWarnings("unchecked")
        Supplier<String> mockSupplier = (Supplier<String>) Mockito.mock(Supplier.class);
        Mockito.when(mockSupplier.get()).thenReturn(SUCCESS_RESULT);

        // When
        String result = ServiceFunction.serviceCallWrapper(mockSupplier, longDescription);

        // Then
        MatcherAssert.assertThat(result, is(equalTo(SUCCESS_RESULT)));
        verify(mockSupplier).get();
    }

    /**
     * Long description for the Runnable overload; only the single run() call is checked.
     */
    @Test
    public void testServiceCallWrapperWithRunnableLongDescription() {
        // Given
        String longDescription = "This is a very long description that contains many characters " +
                "and should still work properly with the service function wrapper method";

        Runnable mockRunnable = Mockito.mock(Runnable.class);

        // When
        ServiceFunction.serviceCallWrapper(mockRunnable, longDescription);

        // Then
        verify(mockRunnable).run();
    }

    /**
     * The stubbed get() sleeps, so elapsed wall-clock time around the wrapper call has a known
     * lower bound.
     */
    @Test
    public void testServiceCallWrapperWithSupplierTimingAccuracy() {
        // Given
        @SuppressWarnings("unchecked")
        Supplier<String> mockSupplier = Mockito.mock(Supplier.class);
        // thenAnswer runs the lambda on every get() call, so the sleep happens inside the wrapped
        // call rather than during stubbing.
        Mockito.when(mockSupplier.get()).thenAnswer(invocation -> {
            Thread.sleep(10); // Simulate some work
            return SUCCESS_RESULT;
        });

        // When
        long startTime = System.currentTimeMillis();
        String result = ServiceFunction.serviceCallWrapper(mockSupplier, TEST_DESCRIPTION);
        long endTime = System.currentTimeMillis();

        // Then
        MatcherAssert.assertThat(result, is(equalTo(SUCCESS_RESULT)));
        // Worked bound: get() sleeps 10 ms inside the wrapper, and both clock reads sit outside
        // it, so endTime - startTime must be at least 10.
        MatcherAssert.assertThat(endTime - startTime >= 10, is(true)); // Should take at least 10ms
        verify(mockSupplier).get();
    }

    @Test
    public void testServiceCallWrapperWithRunnableTimingAccuracy() {
        // Given
        Runnable mockRunnable = Mockito.mock(Runnable.class);
        // doAnswer is the void-method form of thenAnswer; the lambda sleeps 10 ms before
        // returning.
        Mockito.doAnswer(invocation -> {
            Thread.sleep(10); // Simulate some work
            // An Answer must return a value, and for a void run() that value is discarded, so null
            // is returned.
            return null;
        }).when(mockRunnable).run();

        // When
        long startTime = System.currentTimeMillis();
        ServiceFunction.serviceCallWrapper(mockRunnable, TEST_DESCRIPTION);
        long endTime = System.currentTimeMillis();

        // Then
        MatcherAssert.assertThat(endTime - startTime >= 10, is(true)); // Should take at least 10ms
        verify(mockRunnable).run();
    }

    /**
     * The wrapper is called three times on one supplier and must call through each time, never
     * caching an earlier result.
     */
    @Test
    public void testServiceCallWrapperWithSupplierMultipleInvocations() {
        // Given
        @SuppressWarnings("unchecked")
        Supplier<String> mockSupplier = Mockito.mock(Supplier.class);
        // Consecutive stubbing: the first get() returns "Result1", the second "Result2", the third
        // "Result3", and any later calls would repeat "Result3".
        Mockito.when(mockSupplier.get()).thenReturn("Result1", "Result2", "Result3");

        // When
        String result1 = ServiceFunction.serviceCallWrapper(mockSupplier, "First call");
        // With a cached value this would still be "Result1"; getting "Result2" proves the second
        // call reached the supplier.
        String result2 = ServiceFunction.serviceCallWrapper(mockSupplier, "Second call");
        String result3 = ServiceFunction.serviceCallWrapper(mockSupplier, "Third call");

        // Then
        MatcherAssert.assertThat(result1, is(equalTo("Result1")));
        MatcherAssert.assertThat(result2, is(equalTo("Result2")));
        MatcherAssert.assertThat(result3, is(equalTo("Result3")));
        // times(3) requires exactly three get() calls, one per wrapper call.
        verify(mockSupplier, Mockito.times(3)).get();
    }

    /**
     * Three calls with the Runnable overload must produce exactly three run() invocations.
     */
    @Test
    public void testServiceCallWrapperWithRunnableMultipleInvocations() {
        // Given
        Runnable mockRunnable = Mockito.mock(Runnable.class);

        // When
        ServiceFunction.serviceCallWrapper(mockRunnable, "First call");
        ServiceFunction.serviceCallWrapper(mockRunnable, "Second call");
        ServiceFunction.serviceCallWrapper(mockRunnable, "Third call");

        // Then
        verify(mockRunnable, Mockito.times(3)).run();
    }

    /**
     * A boxed Integer, 42 by autoboxing, must come back through the generic return type unchanged.
     */
    @Test
    public void testServiceCallWrapperWithSupplierIntegerType() {
        // Given
        Integer expectedValue = 42;

        @SuppressWarnings("unchecked")
        Supplier<Integer> mockSupplier = (Supplier<Integer>) Mockito.mock(Supplier.class);
        Mockito.when(mockSupplier.get()).thenReturn(expectedValue);

        // When
        Integer result = ServiceFunction.serviceCallWrapper(mockSupplier, TEST_DESCRIPTION);

        // Then
        MatcherAssert.assertThat(result, is(equalTo(expectedValue)));
        verify(mockSupplier).get();
    }

    /**
     * Same check with a boxed Boolean true.
     */
    @Test
    public void testServiceCallWrapperWithSupplierBooleanType() {
        // Given
        Boolean expectedValue = true;

        @SuppressWarnings("unchecked")
        Supplier<Boolean> mockSupplier = (Supplier<Boolean>) Mockito.mock(Supplier.class);
        Mockito.when(mockSupplier.get()).thenReturn(expectedValue);

        // When
        Boolean result = ServiceFunction.serviceCallWrapper(mockSupplier, TEST_DESCRIPTION);

        // Then
        MatcherAssert.assertThat(result, is(equalTo(expectedValue)));
        verify(mockSupplier).get();
    }

    /**
     * Reflection reaches the no-argument constructor of ServiceFunction and requires that it can
     * create an instance.
     */
    @Test
    public void testServiceFunctionConstructor() throws Exception {
        // Given & When
        Constructor<ServiceFunction> constructor = ServiceFunction.class.getDeclaredConstructor();
        // setAccessible(true) lets newInstance call the constructor even if it is not public;
        // without it a private constructor would raise IllegalAccessException.
        constructor.setAccessible(true);
        ServiceFunction instance = constructor.newInstance();

        // Then
        MatcherAssert.assertThat(instance, is(notNullValue()));
    }

    /**
     * Reads a static field named LOGGER by reflection and requires an SLF4J Logger named after
     * ServiceFunction's fully qualified class name.
     */
    @Test
    public void testLoggerInitialization() throws Exception {
        // Given & When
        // Access the private static LOGGER field to ensure it's initialized
        Field loggerField = ServiceFunction.class.getDeclaredField("LOGGER");
        loggerField.setAccessible(true);
        // get(null) works only because the field is static; for an instance field a null target
        // would throw NullPointerException.
        Logger logger = (Logger) loggerField.get(null);

        // Then
        MatcherAssert.assertThat(logger, is(notNullValue()));
        // The expected name is ServiceFunction.class.getName(), so the logger must be created for
        // this class and not for some other category.
        MatcherAssert.assertThat(logger.getName(), is(equalTo(ServiceFunction.class.getName())));
    }

    /**
     * Raises the simple-logger level to INFO around a successful Supplier call, then restores the
     * previous setting.
     */
    @Test
    public void testServiceCallWrapperWithSupplierLoggingCoverage() {
        // Given - Enable logging at INFO level
        String originalLogLevel = System.getProperty("org.slf4j.simpleLogger.defaultLogLevel");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "INFO");
        // This per-logger property names ServiceFunction's fully qualified class name, matching
        // the name checked in testLoggerInitialization.
        System.setProperty("org.slf4j.simpleLogger.log.org.mule.tooling.agent.rest.client.service.ServiceFunction", "INFO");

        // The finally block runs even when an assertion fails, so the properties are always reset
        // for later tests.
        try {
            @SuppressWarnings("unchecked")
            Supplier<String> mockSupplier = Mockito.mock(Supplier.class);
            Mockito.when(mockSupplier.get()).thenReturn(SUCCESS_RESULT);

            // When
            String result = ServiceFunction.serviceCallWrapper(mockSupplier, TEST_DESCRIPTION);

            // Then
            MatcherAssert.assertThat(result, is(equalTo(SUCCESS_RESULT)));
            verify(mockSupplier).get();
        } finally {
            // Restore original log level
            if (originalLogLevel != null) {
                System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", originalLogLevel);
            } else {
                // System.setProperty throws NullPointerException for a null value, so an unset
                // original must be cleared rather than set back to null.
                System.clearProperty("org.slf4j.simpleLogger.defaultLogLevel");
            }
            // The per-logger property is always cleared, since the test does not save any earlier
            // value for it.
            System.clearProperty("org.slf4j.simpleLogger.log.org.mule.tooling.agent.rest.client.service.ServiceFunction");
        }
    }

    /**
     * Same property setup around a Supplier that throws; the wrapper must still rethrow the same
     * instance.
     */
    @Test
    public void testServiceCallWrapperWithSupplierExceptionLoggingCoverage() {
        // Given - Enable logging and test exception logging path
        String originalLogLevel = System.getProperty("org.slf4j.simpleLogger.defaultLogLevel");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "INFO");
        System.setProperty("org.slf4j.simpleLogger.log.org.mule.tooling.agent.rest.client.service.ServiceFunction", "INFO");

        try {
            RuntimeException expectedException = new RuntimeException(ERROR_MESSAGE);

            @SuppressWarnings("unchecked")
            Supplier<String> mockSupplier = Mockito.mock(Supplier.class);
            // The stubbed get() throws, so the wrapper's exception path is the one run while
            // logging is at INFO.
            Mockito.when(mockSupplier.get()).thenThrow(expectedException);

            // When & Then
            try {
                ServiceFunction.serviceCallWrapper(mockSupplier, TEST_DESCRIPTION);
                Assert.fail("Expected RuntimeException to be thrown");
            } catch (RuntimeException e) {
                MatcherAssert.assertThat(e, is(equalTo(expectedException)));
            }
            verify(mockSupplier).get();
        } finally {
            // Restore original log level
            if (originalLogLevel != null) {
                System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", originalLogLevel);
            } else {
                System.clearProperty("org.slf4j.simpleLogger.defaultLogLevel");
            }
            System.clearProperty("org.slf4j.simpleLogger.log.org.mule.tooling.agent.rest.client.service.ServiceFunction");
        }
    }

    /**
     * Same property setup around a successful Runnable call.
     */
    @Test
    public void testServiceCallWrapperWithRunnableLoggingCoverage() {
        // Given - Enable logging to cover Runnable version logging
        String originalLogLevel = System.getProperty("org.slf4j.simpleLogger.defaultLogLevel");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "INFO");
        System.setProperty("org.slf4j.simpleLogger.log.org.mule.tooling.agent.rest.client.service.ServiceFunction", "INFO");

        try {
            Runnable mockRunnable = Mockito.mock(Runnable.class);

            // When
            ServiceFunction.serviceCallWrapper(mockRunnable, TEST_DESCRIPTION);

            // Then
            verify(mockRunnable).run();
        } finally {
            // Restore original log level
            if (originalLogLevel != null) {
                System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", originalLogLevel);
            } else {
                System.clearProperty("org.slf4j.simpleLogger.defaultLogLevel");
            }
            System.clearProperty("org.slf4j.simpleLogger.log.org.mule.tooling.agent.rest.client.service.ServiceFunction");
        }
    }

    /**
     * Same property setup around a Runnable that throws, requiring the same instance to be
     * rethrown.
     */
    @Test
    public void testServiceCallWrapperWithRunnableExceptionLoggingCoverage() {
        // Given - Enable logging and test exception logging path for Runnable
        String originalLogLevel = System.getProperty("org.slf4j.simpleLogger.defaultLogLevel");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "INFO");
        System.setProperty("org.slf4j.simpleLogger.log.org.mule.tooling.agent.rest.client.service.ServiceFunction", "INFO");

        try {
            RuntimeException expectedException = new RuntimeException(ERROR_MESSAGE);

            Runnable mockRunnable = Mockito.mock(Runnable.class);
            Mockito.doThrow(expectedException).when(mockRunnable).run();

            // When & Then
            try {
                ServiceFunction.serviceCallWrapper(mockRunnable, TEST_DESCRIPTION);
                Assert.fail("Expected RuntimeException to be thrown");
            } catch (RuntimeException e) {
                MatcherAssert.assertThat(e, is(equalTo(expectedException)));
            }
            verify(mockRunnable).run();
        } finally {
            // Restore original log level
            if (originalLogLevel != null) {
                System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", originalLogLevel);
            } else {
                System.clearProperty("org.slf4j.simpleLogger.defaultLogLevel");
            }
            System.clearProperty("org.slf4j.simpleLogger.log.org.mule.tooling.agent.rest.client.service.ServiceFunction");
        }
    }

    // Helper class for testing complex objects
    private static class TestObject {
        /**
         * Value type for the complex-object test, compared by its name and value fields.
         */
        private final String name;
        private final int value;

        public TestObject(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Field-based equality, so equalTo matches any TestObject with the same name and value,
         * not only the same instance.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // The getClass() comparison, rather than instanceof, makes a subclass instance never
            // equal a TestObject; null also returns false.
            if (obj == null || getClass() != obj.getClass()) return false;
            TestObject that = (TestObject) obj;
            // Null-safe name comparison: two null names are equal, and a null name never equals a
            // non-null one.
            return value == that.value && (name != null ? name.equals(that.name) : that.name == null);
        }

        @Override
        public int hashCode() {
            // hashCode uses the same fields as equals, so equal objects hash alike; a null name
            // contributes 0.
            int result = name != null ? name.hashCode() : 0;
            // Worked example: name null and value 42 give 31 * 0 + 42 = 42.
            result = 31 * result + value;
            return result;
        }

        @Override
        public String toString() {
            // Readable form, for example TestObject{name='test', value=42}, shown by Hamcrest when
            // an equalTo assertion fails.
            return "TestObject{name='" + name + "', value=" + value + "}";
        }
    }
}
