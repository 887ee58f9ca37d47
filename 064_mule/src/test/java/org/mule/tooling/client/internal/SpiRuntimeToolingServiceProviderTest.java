/*
 * Checks how SpiRuntimeToolingServiceProvider finds a RuntimeToolingService through Java's
 * ServiceLoader. Each lookup test swaps the static ServiceLoader.load for a Mockito static mock,
 * which hands back a mocked loader whose iterator yields a chosen service, nothing, or an
 * exception. The assertions then check which instance comes back, which exception and message
 * escape, and how many times load, hasNext and next were called. The rest use reflection to check
 * the provider's logger field, the class and method modifiers, and the identity-based Object
 * methods. A mock logger can be written into one provider's logger field to check the debug
 * message logged before the search.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.ServiceLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.tooling.agent.RuntimeToolingService;
import org.slf4j.Logger;

/**
 * Unit tests for the {@link SpiRuntimeToolingServiceProvider} class
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class SpiRuntimeToolingServiceProviderTest {

    @Mock
    private ServiceLoader<RuntimeToolingService> mockServiceLoader;

    /**
     * Iterator handed out by mockServiceLoader.iterator(). Stubbing hasNext and next on it decides
     * whether a lookup finds a service, finds none, or fails partway through.
     */
    @Mock
    private Iterator<RuntimeToolingService> mockIterator;

    /**
     * The service instance the lookup is expected to hand back. assertSame checks that the exact
     * object comes back, not just an equal one.
     */
    @Mock
    private RuntimeToolingService mockRuntimeToolingService;

    /**
     * Only takes effect after setMockLogger writes it into a provider's logger field. Until then
     * the provider keeps its own logger and this mock records nothing.
     */
    @Mock
    private Logger mockLogger;

    /**
     * With none(), a test expects nothing until it calls expect. Once the expected exception is
     * thrown, the remaining statements in that test method are skipped and the rule checks the
     * type and message afterwards.
     */
    @Rule
    public ExpectedException expectedException = ExpectedException.none();

    /**
     * Rebuilt before every test by setUp, so a logger swapped in by setMockLogger never carries
     * over into another test.
     */
    private SpiRuntimeToolingServiceProvider provider;

    /**
     * Runs before each test and is the only place the shared provider is created. Tests that need
     * more than one instance construct their own.
     */
    @Before
    public void setUp() {
        provider = new SpiRuntimeToolingServiceProvider();
    }

    /**
     * Only checks that the no-argument constructor completes without throwing. It does not stub
     * ServiceLoader, so creating the provider must not depend on finding a service.
     */
    @Test
    public void testConstructorCreatesInstance() {
        // Given & When
        SpiRuntimeToolingServiceProvider testProvider = new SpiRuntimeToolingServiceProvider();
        
        // Then
        assertNotNull("Provider should be created successfully", testProvider);
    }

    /**
     * Reads the private logger field by reflection. The test fails with NoSuchFieldException if
     * that field is renamed.
     */
    @Test
    public void testConstructorInitializesLogger() throws Exception {
        // Given & When
        SpiRuntimeToolingServiceProvider testProvider = new SpiRuntimeToolingServiceProvider();
        
        // Then - verify logger field is initialized (we can access it via reflection for testing)
        Field loggerField = SpiRuntimeToolingServiceProvider.class.getDeclaredField("logger");
        // Needed because the field is not visible to this class. Without it, Field.get throws
        // IllegalAccessException.
        loggerField.setAccessible(true);
        Logger actualLogger = (Logger) loggerField.get(testProvider);
        
        assertNotNull("Logger should be initialized", actualLogger);
        // Requires the logger to be named after the provider's fully qualified class name, which
        // is what a logger created from the class object reports.
        assertEquals("Logger name should match class name", 
            SpiRuntimeToolingServiceProvider.class.getName(), actualLogger.getName());
    }

    /**
     * Checks that the constructor keeps no singleton state that would make a second new call hand
     * back the first instance.
     */
    @Test
    public void testMultipleInstancesCanBeCreated() {
        // Given & When
        SpiRuntimeToolingServiceProvider provider1 = new SpiRuntimeToolingServiceProvider();
        SpiRuntimeToolingServiceProvider provider2 = new SpiRuntimeToolingServiceProvider();
        
        // Then
        assertNotNull("First provider should be created", provider1);
        assertNotNull("Second provider should be created", provider2);
        assertNotSame("Providers should be different instances", provider1, provider2);
    }

    /**
     * Main success path. The loader's iterator reports one service, and the lookup must return
     * that same mock after touching the loader and iterator the expected number of times.
     */
    @Test
    public void testLookUpRuntimeToolingServiceSuccess() {
        // Given
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            // The stubs chain loader to iterator to service. If any link were missing, the mock
            // would answer null and the lookup would fail with a NullPointerException instead of
            // finding the service.
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            when(mockIterator.hasNext()).thenReturn(true);
            when(mockIterator.next()).thenReturn(mockRuntimeToolingService);
            
            // Every argument is a matcher because Mockito does not allow mixing matchers with raw
            // values. The class is therefore wrapped in eq, and any(ClassLoader.class) accepts
            // whichever loader the provider passes.
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            // When
            RuntimeToolingService result = provider.lookUpRuntimeToolingService();
            
            // Then
            assertNotNull("Result should not be null", result);
            assertSame("Result should be the mock service", mockRuntimeToolingService, result);
            
            // Confirms the lookup went through ServiceLoader.load with the service interface. A
            // provider that found the service another way would fail this test.
            mockedServiceLoader.verify(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)));
            verify(mockServiceLoader, atLeast(1)).iterator();
            // Plain verify means exactly once. Even though hasNext is stubbed to always answer
            // true, the lookup must check once and take the first element rather than loop over
            // every provider.
            verify(mockIterator).hasNext();
            verify(mockIterator).next();
        }
    }

    /**
     * Checks the debug message logged before the search when debug is on. Both the format string
     * and its single argument, the service interface name, must match exactly.
     */
    @Test
    public void testLookUpRuntimeToolingServiceWithLoggingEnabled() throws Exception {
        // Given
        setMockLogger(provider);
        // The lookup is expected to ask isDebugEnabled before logging. The following verify
        // requires that check to happen exactly once.
        when(mockLogger.isDebugEnabled()).thenReturn(true);
        
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            when(mockIterator.hasNext()).thenReturn(true);
            when(mockIterator.next()).thenReturn(mockRuntimeToolingService);
            
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            // When
            RuntimeToolingService result = provider.lookUpRuntimeToolingService();
            
            // Then
            assertNotNull("Result should not be null", result);
            assertSame("Result should be the mock service", mockRuntimeToolingService, result);
            
            verify(mockLogger).isDebugEnabled();
            // The format string must match the provider's text word for word. Rewording the log
            // message breaks this test even though the lookup itself still works.
            verify(mockLogger).debug(eq("Using SPI mechanism to look for the implementation of {} to be used by the client"), 
                eq(RuntimeToolingService.class.getName()));
        }
    }

    /**
     * Mirrors the enabled case and shows the debug call is guarded. With isDebugEnabled false, no
     * debug call may happen, while the lookup still returns the service.
     */
    @Test
    public void testLookUpRuntimeToolingServiceWithLoggingDisabled() throws Exception {
        // Given
        setMockLogger(provider);
        when(mockLogger.isDebugEnabled()).thenReturn(false);
        
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            when(mockIterator.hasNext()).thenReturn(true);
            when(mockIterator.next()).thenReturn(mockRuntimeToolingService);
            
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            // When
            RuntimeToolingService result = provider.lookUpRuntimeToolingService();
            
            // Then
            assertNotNull("Result should not be null", result);
            assertSame("Result should be the mock service", mockRuntimeToolingService, result);
            
            verify(mockLogger).isDebugEnabled();
            // Only the debug(String, Object) form is checked here. A call through another debug
            // overload would not be caught by this verify.
            verify(mockLogger, never()).debug(anyString(), any(Object.class));
        }
    }

    /**
     * With hasNext always true, the iterator would keep yielding services forever. The lookup must
     * therefore stop at the first one: secondService is never stubbed into the iterator and is
     * only used to show the result is not some other instance.
     */
    @Test
    public void testLookUpRuntimeToolingServiceWithMultipleServices() {
        // Given - Create a second service that should not be used
        RuntimeToolingService firstService = mock(RuntimeToolingService.class);
        RuntimeToolingService secondService = mock(RuntimeToolingService.class);
        
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            // Even repeated next calls would give firstService, so this test pins the result's
            // identity, not how many times next was called.
            when(mockIterator.hasNext()).thenReturn(true);
            when(mockIterator.next()).thenReturn(firstService);
            
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            // When
            RuntimeToolingService result = provider.lookUpRuntimeToolingService();
            
            // Then
            assertNotNull("Result should not be null", result);
            assertSame("Result should be the first service", firstService, result);
            assertNotSame("Result should not be the second service", secondService, result);
        }
    }

    /**
     * An empty iterator must not produce a null result. The lookup must throw
     * IllegalStateException whose message includes the quoted fully qualified interface name.
     */
    @Test
    public void testLookUpRuntimeToolingServiceNoServiceFound() {
        // Given
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            when(mockIterator.hasNext()).thenReturn(false);
            
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            // expectMessage checks that the actual message contains this text, not that it matches
            // exactly. The exact wording is pinned separately in testExceptionMessageFormat.
            expectedException.expect(IllegalStateException.class);
            expectedException.expectMessage("No service found for: '" + RuntimeToolingService.class.getName() + "'");
            
            // When
            provider.lookUpRuntimeToolingService();
        }
    }

    /**
     * Combines the empty case with debug logging to show the message is logged before the search,
     * and so also appears when the search then fails.
     */
    @Test
    public void testLookUpRuntimeToolingServiceNoServiceFoundWithLogging() throws Exception {
        // Given
        setMockLogger(provider);
        when(mockLogger.isDebugEnabled()).thenReturn(true);
        
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            when(mockIterator.hasNext()).thenReturn(false);
            
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            expectedException.expect(IllegalStateException.class);
            expectedException.expectMessage("No service found for: '" + RuntimeToolingService.class.getName() + "'");
            
            // The verifications sit in finally because the expected exception would otherwise skip
            // them. The finally block runs them before the exception reaches the ExpectedException
            // rule.
            try {
                // When
                provider.lookUpRuntimeToolingService();
            } finally {
                // Then - verify logging was attempted before exception
                verify(mockLogger).isDebugEnabled();
                verify(mockLogger).debug(eq("Using SPI mechanism to look for the implementation of {} to be used by the client"), 
                    eq(RuntimeToolingService.class.getName()));
            }
        }
    }

    /**
     * A failure inside ServiceLoader.load itself must reach the caller unchanged. The expected
     * type and message are those of the thrown RuntimeException, with no wrapping into
     * IllegalStateException.
     */
    @Test
    public void testLookUpRuntimeToolingServiceWithServiceLoaderException() {
        // Given
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            RuntimeException testException = new RuntimeException("ServiceLoader failed");
            // thenThrow makes the static mock raise this exception as soon as the provider calls
            // load, so the iterator stubs are never reached.
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenThrow(testException);
            
            expectedException.expect(RuntimeException.class);
            expectedException.expectMessage("ServiceLoader failed");
            
            // When
            provider.lookUpRuntimeToolingService();
        }
    }

    /**
     * A failure while checking for a next element must also reach the caller as is, not be turned
     * into the "No service found" error.
     */
    @Test
    public void testLookUpRuntimeToolingServiceWithIteratorException() {
        // Given
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            // Because hasNext throws, the error comes out at the first hasNext call, before next
            // is ever called.
            when(mockIterator.hasNext()).thenThrow(new RuntimeException("Iterator failed"));
            
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            expectedException.expect(RuntimeException.class);
            expectedException.expectMessage("Iterator failed");
            
            // When
            provider.lookUpRuntimeToolingService();
        }
    }

    /**
     * Covers a failure when the found service is taken from the iterator, the point where
     * ServiceLoader would report a provider it cannot instantiate. The lookup must let it through
     * unchanged.
     */
    @Test
    public void testLookUpRuntimeToolingServiceWithNextException() {
        // Given
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            when(mockIterator.hasNext()).thenReturn(true);
            when(mockIterator.next()).thenThrow(new RuntimeException("Next failed"));
            
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            expectedException.expect(RuntimeException.class);
            expectedException.expectMessage("Next failed");
            
            // When
            provider.lookUpRuntimeToolingService();
        }
    }

    /**
     * Shows the provider caches nothing between calls. Each lookup must call load again and return
     * whatever the new loader yields.
     */
    @Test
    public void testMultipleLookUpCallsReturnDifferentServices() {
        // Given - Create different services for different calls
        RuntimeToolingService firstService = mock(RuntimeToolingService.class);
        RuntimeToolingService secondService = mock(RuntimeToolingService.class);
        
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            // First call setup
            ServiceLoader<RuntimeToolingService> firstLoader = mock(ServiceLoader.class);
            ServiceLoader<RuntimeToolingService> secondLoader = mock(ServiceLoader.class);
            Iterator<RuntimeToolingService> firstIterator = mock(Iterator.class);
            Iterator<RuntimeToolingService> secondIterator = mock(Iterator.class);
            
            when(firstLoader.iterator()).thenReturn(firstIterator);
            when(firstIterator.hasNext()).thenReturn(true);
            when(firstIterator.next()).thenReturn(firstService);
            
            when(secondLoader.iterator()).thenReturn(secondIterator);
            when(secondIterator.hasNext()).thenReturn(true);
            when(secondIterator.next()).thenReturn(secondService);
            
            // Consecutive stubbing: the first load call returns firstLoader and the second returns
            // secondLoader; any later call would return secondLoader again. A caching provider
            // would return firstService twice and fail the assertions below.
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(firstLoader, secondLoader);
            
            // When
            RuntimeToolingService result1 = provider.lookUpRuntimeToolingService();
            RuntimeToolingService result2 = provider.lookUpRuntimeToolingService();
            
            // Then
            assertNotNull("First result should not be null", result1);
            assertNotNull("Second result should not be null", result2);
            assertSame("First result should be first service", firstService, result1);
            assertSame("Second result should be second service", secondService, result2);
            
            // times(2) confirms one load per lookup. With a cached loader the count would be 1.
            mockedServiceLoader.verify(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)), times(2));
        }
    }

    /**
     * A failed lookup must leave no state that blocks the next one. The first loader has no
     * service, the second has one, and the same provider instance must throw first and then
     * succeed.
     */
    @Test
    public void testProviderReusabilityAfterException() {
        // Given - First call throws exception, second succeeds
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            ServiceLoader<RuntimeToolingService> firstLoader = mock(ServiceLoader.class);
            ServiceLoader<RuntimeToolingService> secondLoader = mock(ServiceLoader.class);
            Iterator<RuntimeToolingService> firstIterator = mock(Iterator.class);
            Iterator<RuntimeToolingService> secondIterator = mock(Iterator.class);
            
            // First call - no service found (will throw exception)
            when(firstLoader.iterator()).thenReturn(firstIterator);
            when(firstIterator.hasNext()).thenReturn(false);
            
            // Second call - service found
            when(secondLoader.iterator()).thenReturn(secondIterator);
            when(secondIterator.hasNext()).thenReturn(true);
            when(secondIterator.next()).thenReturn(mockRuntimeToolingService);
            
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(firstLoader, secondLoader);
            
            // When & Then - First call throws exception
            try {
                // fail only runs if no exception was thrown. Its AssertionError is not an
                // IllegalStateException, so the catch below does not swallow it.
                provider.lookUpRuntimeToolingService();
                fail("First call should have thrown IllegalStateException");
            } catch (IllegalStateException e) {
                // Only the start of the message is checked here, so this assertion does not depend
                // on the exact quoting of the class name.
                assertTrue("Exception message should contain expected text", 
                    e.getMessage().contains("No service found for"));
            }
            
            // Second call should succeed
            RuntimeToolingService result = provider.lookUpRuntimeToolingService();
            assertNotNull("Second call result should not be null", result);
            assertSame("Second call result should be mock service", mockRuntimeToolingService, result);
        }
    }

    /**
     * Pins which class loader is searched. Stubbing accepts any loader, but the verification
     * requires exactly the loader that loaded SpiRuntimeToolingServiceProvider, so a switch to
     * another loader, such as the thread context loader, fails here.
     */
    @Test
    public void testClassLoaderUsage() {
        // Given
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            when(mockIterator.hasNext()).thenReturn(true);
            when(mockIterator.next()).thenReturn(mockRuntimeToolingService);
            
            // The stub matches any loader so the lookup succeeds whatever is passed. The exact
            // loader is then checked by the verify below rather than by the stub, so a wrong
            // loader shows up as a verification failure, not a null loader.
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            // When
            RuntimeToolingService result = provider.lookUpRuntimeToolingService();
            
            // Then
            assertNotNull("Result should not be null", result);
            
            // Verify ServiceLoader.load was called with the provider's class loader
            mockedServiceLoader.verify(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), 
                    eq(SpiRuntimeToolingServiceProvider.class.getClassLoader())));
        }
    }

    /**
     * Only requires toString to mention the simple class name, as Object's default does, since it
     * starts with the fully qualified class name.
     */
    @Test
    public void testToStringMethod() {
        // Given & When
        String providerString = provider.toString();
        
        // Then
        assertNotNull("toString should not return null", providerString);
        // contains rather than equals, so the identity hash appended by the default toString does
        // not matter.
        assertTrue("toString should contain class name", 
            providerString.contains("SpiRuntimeToolingServiceProvider"));
    }

    /**
     * Only checks that each instance reports the same hash code on repeated calls. The two hash
     * codes are never compared with each other, so equal values would not fail the test.
     */
    @Test
    public void testHashCodeMethod() {
        // Given
        SpiRuntimeToolingServiceProvider anotherProvider = new SpiRuntimeToolingServiceProvider();
        
        // When
        int hashCode1 = provider.hashCode();
        int hashCode2 = anotherProvider.hashCode();
        
        // Then - hashCode should be consistent for the same instance
        assertEquals("Hash code should be consistent", hashCode1, provider.hashCode());
        // The value read before is compared with a fresh call, which catches a hash code built
        // from something that changes between calls.
        assertEquals("Hash code should be consistent", hashCode2, anotherProvider.hashCode());
    }

    /**
     * Expects identity equality: a provider equals only itself. Two separately constructed
     * providers must not be equal, even though they hold nothing that tells them apart.
     */
    @Test
    public void testEqualsMethod() {
        // Given
        SpiRuntimeToolingServiceProvider sameProvider = provider;
        SpiRuntimeToolingServiceProvider differentProvider = new SpiRuntimeToolingServiceProvider();
        
        // When & Then
        assertEquals("Provider should equal itself", provider, sameProvider);
        // differentProvider comes from the same constructor as provider, so value-based equality
        // over their fields would make this assertion fail.
        assertNotEquals("Provider should not equal different instance", provider, differentProvider);
        // assertNotEquals takes the unexpected value first. This calls null.equals only in the
        // sense of comparing, so it checks that provider.equals(null) is false without throwing.
        assertNotEquals("Provider should not equal null", null, provider);
        assertNotEquals("Provider should not equal different type", "string", provider);
    }

    /**
     * Runs 50 lookups in a row against the same mocked loader. Each must return a non-null
     * service, all 50 must stay under five seconds, and load must be called exactly 50 times.
     */
    @Test
    public void testPerformanceWithMultipleCalls() {
        // Given
        final int callCount = 50;
        
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            when(mockIterator.hasNext()).thenReturn(true);
            when(mockIterator.next()).thenReturn(mockRuntimeToolingService);
            
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            // When
            long startTime = System.nanoTime();
            // Every pass goes through the full load, iterator, hasNext and next sequence. The same
            // mocks answer each time because their stubs do not run out.
            for (int i = 0; i < callCount; i++) {
                RuntimeToolingService result = provider.lookUpRuntimeToolingService();
                assertNotNull("Result " + i + " should not be null", result);
            }
            long endTime = System.nanoTime();
            
            // Then
            long durationMs = (endTime - startTime) / 1_000_000;
            // Nanoseconds are divided by 1,000,000 to get milliseconds. For example, 3,200,000,000
            // ns gives 3200 ms, which passes, while 5,000,000,000 ns gives 5000 ms and fails,
            // because the bound is strict.
            assertTrue("Performance test should complete quickly (took " + durationMs + "ms)", 
                durationMs < 5000); // Less than 5 seconds for 50 calls
            
            // times(callCount) rules out any caching of the loader across calls, matching
            // testMultipleLookUpCallsReturnDifferentServices.
            mockedServiceLoader.verify(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)), times(callCount));
        }
    }

    /**
     * Two independent providers served by the same mocked loader. Both get the same mock service,
     * and load is counted once per provider, so neither instance reuses the other's result.
     */
    @Test
    public void testMultipleProviderInstances() {
        // Given
        SpiRuntimeToolingServiceProvider provider1 = new SpiRuntimeToolingServiceProvider();
        SpiRuntimeToolingServiceProvider provider2 = new SpiRuntimeToolingServiceProvider();
        
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            when(mockIterator.hasNext()).thenReturn(true);
            when(mockIterator.next()).thenReturn(mockRuntimeToolingService);
            
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            // When
            RuntimeToolingService result1 = provider1.lookUpRuntimeToolingService();
            RuntimeToolingService result2 = provider2.lookUpRuntimeToolingService();
            
            // Then
            assertNotNull("First provider result should not be null", result1);
            assertNotNull("Second provider result should not be null", result2);
            // The results are the same object only because the single stubbed iterator returns the
            // same mock each time, not because the providers share anything.
            assertSame("Both results should be the same service", result1, result2);
            assertSame("Results should be the mock service", mockRuntimeToolingService, result1);
            
            // One load per provider shows there is no static cache shared between instances.
            mockedServiceLoader.verify(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)), times(2));
        }
    }

    /**
     * Swaps the given provider's logger for mockLogger so the debug checks can be verified. Only
     * that instance is affected, and the lookup must read this field rather than a static logger
     * for the swap to be seen.
     */
    private void setMockLogger(SpiRuntimeToolingServiceProvider provider) throws Exception {
        Field loggerField = SpiRuntimeToolingServiceProvider.class.getDeclaredField("logger");
        // Required because the field is private. Without it, Field.set throws
        // IllegalAccessException.
        loggerField.setAccessible(true);
        // Writing works although testLoggerFieldIsFinal expects the field to be final, because
        // reflection with setAccessible(true) may set a final instance field. If the field were
        // made static final, this set would throw.
        loggerField.set(provider, mockLogger);
    }

    /**
     * Pins the logger field as final. Together with setMockLogger, the tests need it to be a final
     * instance field.
     */
    @Test
    public void testLoggerFieldIsFinal() throws Exception {
        // Given & When
        Field loggerField = SpiRuntimeToolingServiceProvider.class.getDeclaredField("logger");
        
        // Then
        assertTrue("Logger field should be final", Modifier.isFinal(loggerField.getModifiers()));
    }

    /**
     * The test class can name SpiRuntimeToolingServiceProvider directly only because both share
     * the package. These checks fail if the class becomes public, protected or private.
     */
    @Test
    public void testClassIsPackagePrivate() {
        // Given & When
        int modifiers = SpiRuntimeToolingServiceProvider.class.getModifiers();
        
        // Then - Class should be package-private (no public/protected/private modifiers)
        assertFalse("Class should not be public", Modifier.isPublic(modifiers));
        // Private and protected can only apply to nested classes, so these two checks matter if
        // the provider is ever moved inside another type.
        assertFalse("Class should not be protected", Modifier.isProtected(modifiers));
        assertFalse("Class should not be private", Modifier.isPrivate(modifiers));
    }

    /**
     * getMethod only finds public methods, including inherited ones, so a non-public
     * lookUpRuntimeToolingService would already fail here with NoSuchMethodException before the
     * modifier check.
     */
    @Test
    public void testLookUpMethodIsPublic() throws Exception {
        // Given & When
        Method lookUpMethod = SpiRuntimeToolingServiceProvider.class.getMethod("lookUpRuntimeToolingService");
        
        // Then
        assertTrue("lookUpRuntimeToolingService method should be public", 
            Modifier.isPublic(lookUpMethod.getModifiers()));
        assertEquals("Method should return RuntimeToolingService", 
            RuntimeToolingService.class, lookUpMethod.getReturnType());
        // Pins the signature: no parameters and RuntimeToolingService as the declared return type,
        // not a subtype or a wrapper.
        assertEquals("Method should have no parameters", 0, lookUpMethod.getParameterCount());
    }

    /**
     * Unlike the contains-based checks elsewhere, this pins the full message exactly, including
     * the single quotes around the fully qualified interface name.
     */
    @Test
    public void testExceptionMessageFormat() {
        // Given
        try (MockedStatic<ServiceLoader> mockedServiceLoader = Mockito.mockStatic(ServiceLoader.class)) {
            when(mockServiceLoader.iterator()).thenReturn(mockIterator);
            when(mockIterator.hasNext()).thenReturn(false);
            
            mockedServiceLoader.when(() -> 
                ServiceLoader.load(eq(RuntimeToolingService.class), any(ClassLoader.class)))
                .thenReturn(mockServiceLoader);
            
            // When & Then
            try {
                provider.lookUpRuntimeToolingService();
                fail("Should have thrown IllegalStateException");
            } catch (IllegalStateException e) {
                String expectedMessage = "No service found for: '" + RuntimeToolingService.class.getName() + "'";
                // The expected message is built from getName(), so it follows the interface if it
                // moves. The literal name in the next assertion also ties the check to the
                // org.mule.tooling.agent package.
                assertEquals("Exception message should match expected format", expectedMessage, e.getMessage());
                assertTrue("Exception message should contain class name", 
                    e.getMessage().contains("org.mule.tooling.agent.RuntimeToolingService"));
            }
        }
    }
}
