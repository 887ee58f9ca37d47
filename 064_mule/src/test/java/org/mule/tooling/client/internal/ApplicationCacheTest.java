package org.mule.tooling.client.internal;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.CoreMatchers.sameInstance;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.tooling.client.internal.application.Application;

/**
 * The Silent runner turns off Mockito's strict stubbing, so stubs a test never uses do not fail
 * it.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class ApplicationCacheTest {

  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  private static final String TEST_APP_ID = "test-app-id";
  private static final String ANOTHER_APP_ID = "another-app-id";
  /**
   * The cache reads this property when it is constructed, so each test sets or clears it before
   * calling new ApplicationCache().
   */
  private static final String CACHE_EXPIRE_PROPERTY = "tooling.client.ApplicationCache.expireAfterAccess";

  @Mock
  private Application mockApplication;

  @Mock
  private Application mockAnotherApplication;

  @Mock
  private Callable<Application> mockCallable;

  @Mock
  private Callable<Application> mockAnotherCallable;

  private ApplicationCache applicationCache;
  private String originalPropertyValue;


  /**
   * The value is saved before any test changes it, so tearDown can put back whatever was set
   * outside the test.
   */
  @Before
  public void setUp() {
    // Store original system property value
    originalPropertyValue = System.getProperty(CACHE_EXPIRE_PROPERTY);

    // Create cache instance with default configuration
    applicationCache = new ApplicationCache();
  }

  @After
  public void tearDown() {
    // Restore original system property value
    if (originalPropertyValue != null) {
      // System.setProperty rejects a null value, so a property that was absent beforehand is
      // cleared instead of being set back.
      System.setProperty(CACHE_EXPIRE_PROPERTY, originalPropertyValue);
    } else {
      System.clearProperty(CACHE_EXPIRE_PROPERTY);
    }

    // Clean up cache
    if (applicationCache != null) {
      // Several tests have already disposed this same instance, so dispose must tolerate a second
      // call without throwing.
      applicationCache.dispose();
    }
  }

  /**
   * setUp already builds one instance; this separate instance is disposed here because tearDown
   * disposes only the field.
   */
  @Test
  public void testConstructor() {
    // When creating an ApplicationCache using default constructor
    ApplicationCache newCache = new ApplicationCache();

    // Then the cache should be created successfully
    assertNotNull("Cache should be created successfully", newCache);

    // Clean up
    newCache.dispose();
  }

  @Test
  public void testGetApplication_CacheMiss() throws Exception {
    // Given a cache miss scenario (empty cache)
    when(mockCallable.call()).thenReturn(mockApplication);

    // When getting an application from the cache
    Application result = applicationCache.getApplication(TEST_APP_ID, mockCallable);

    // Then the callable should be called and the application returned
    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked application", result, is(sameInstance(mockApplication)));
    verify(mockCallable).call();
  }

  @Test
  public void testGetApplication_CacheHit() throws Exception {
    // Given a cache miss scenario (empty cache)
    when(mockCallable.call()).thenReturn(mockApplication);

    // When getting an application from the cache the first time (cache miss)
    Application firstResult = applicationCache.getApplication(TEST_APP_ID, mockCallable);

    // And getting the application again (cache hit)
    Application secondResult = applicationCache.getApplication(TEST_APP_ID, mockCallable);

    // Then both results should be the same instance
    assertThat("First result should not be null", firstResult, is(notNullValue()));
    assertThat("Second result should not be null", secondResult, is(notNullValue()));
    assertThat("Both results should be the same instance", firstResult, is(sameInstance(secondResult)));
    // times(1) on the second read is what separates a hit from a fresh load that happens to return
    // the same mock.
    verify(mockCallable, times(1)).call();
  }

  @Test
  public void testGetApplication_MultipleDifferentIds() throws Exception {
    // Given different application IDs with different applications
    when(mockCallable.call()).thenReturn(mockApplication);
    when(mockAnotherCallable.call()).thenReturn(mockAnotherApplication);

    // When getting applications with different IDs
    Application result1 = applicationCache.getApplication(TEST_APP_ID, mockCallable);
    Application result2 = applicationCache.getApplication(ANOTHER_APP_ID, mockAnotherCallable);

    // Then each ID should return its corresponding application
    assertThat("First result should be the first application", result1, is(sameInstance(mockApplication)));
    assertThat("Second result should be the second application", result2, is(sameInstance(mockAnotherApplication)));
    verify(mockCallable).call();
    // Each key uses its own loader, and neither loader is called for the other key.
    verify(mockAnotherCallable).call();
  }

  @Test
  public void testGetApplication_ExecutionExceptionWithRuntimeException() throws Exception {
    // Given a callable that throws a RuntimeException
    RuntimeException runtimeException = new RuntimeException("Test runtime exception");
    // The loader's exception has to reach the caller as the same instance, not wrapped in the
    // cache's own exception type.
    when(mockCallable.call()).thenThrow(runtimeException);

    // When getting an application, then the original RuntimeException should be thrown
    try {
      applicationCache.getApplication(TEST_APP_ID, mockCallable);
      // fail throws an AssertionError, which is not a RuntimeException, so the catch below cannot
      // swallow a missing exception.
      fail("Should have thrown RuntimeException");
    } catch (RuntimeException e) {
      // The original RuntimeException is expected, not a wrapper
      assertThat("Should throw the original runtime exception", e, is(sameInstance(runtimeException)));
    }
  }

  @Test
  public void testGetApplication_IllegalStateExceptionFromCallable() throws Exception {
    // Given a callable that throws an IllegalStateException
    IllegalStateException illegalStateException = new IllegalStateException("Illegal state from callable");
    when(mockCallable.call()).thenThrow(illegalStateException);

    // When getting an application, then the original IllegalStateException should be thrown
    try {
      applicationCache.getApplication(TEST_APP_ID, mockCallable);
      fail("Should have thrown RuntimeException");
    } catch (RuntimeException e) {
      // This is the expected behavior - the runtime exception should propagate
      assertThat("Should throw the exception", e, is(sameInstance(illegalStateException)));
    }
  }

  @Test
  public void testGetApplication_RuntimeExceptionFromCallable() throws Exception {
    // Given a callable that throws a RuntimeException
    RuntimeException runtimeException = new RuntimeException("Runtime exception from callable");
    when(mockCallable.call()).thenThrow(runtimeException);

    // When getting an application, then the original RuntimeException should be thrown
    try {
      applicationCache.getApplication(TEST_APP_ID, mockCallable);
      fail("Should have thrown RuntimeException");
    } catch (RuntimeException e) {
      // The original RuntimeException is expected, not a wrapper
      assertThat("Should throw runtime exception", e, is(sameInstance(runtimeException)));
    }
  }

  @Test
  public void testInvalidate() throws Exception {
    // Given an application in the cache
    when(mockCallable.call()).thenReturn(mockApplication);
    applicationCache.getApplication(TEST_APP_ID, mockCallable);

    // Verify it's cached (callable called once)
    verify(mockCallable, times(1)).call();

    // When invalidating the cached application
    applicationCache.invalidate(TEST_APP_ID);

    // And when getting the application again, it should load again (callable called again)
    Application result = applicationCache.getApplication(TEST_APP_ID, mockCallable);

    // Then the callable should have been called twice (once for initial load, once after invalidation)
    assertThat("Result should not be null", result, is(notNullValue()));
    // Two calls mean invalidate removed the entry, so the next read goes back to the loader.
    verify(mockCallable, times(2)).call();
  }

  @Test
  public void testInvalidate_NonExistentId() {
    // Given a non-existent application ID
    String nonExistentId = "non-existent-id";

    // When invalidating it, then this should work but not affect anything
    applicationCache.invalidate(nonExistentId);

    // And the cache should work with other operations
    assertThat("Cache should still be operational", applicationCache, is(notNullValue()));
  }

  @Test
  public void testDispose() throws Exception {
    // Given applications in the cache
    when(mockCallable.call()).thenReturn(mockApplication);
    when(mockAnotherCallable.call()).thenReturn(mockAnotherApplication);
    applicationCache.getApplication(TEST_APP_ID, mockCallable);
    applicationCache.getApplication(ANOTHER_APP_ID, mockAnotherCallable);

    // When disposing the cache
    applicationCache.dispose();

    // Then all applications should be disposed
    verify(mockApplication).dispose();
    verify(mockAnotherApplication).dispose();
  }

  @Test
  public void testDispose_EmptyCache() {
    // Given an empty cache

    // When disposing the cache
    applicationCache.dispose();

    // Then it should complete without error
    assertThat("Cache should not be null after dispose", applicationCache, is(notNullValue()));
  }

  @Test
  public void testCacheExpireAfterAccess_WithoutSystemProperty() throws Exception {
    // Given no system property is set
    System.clearProperty(CACHE_EXPIRE_PROPERTY);

    // When creating a new cache instance
    ApplicationCache cacheWithoutProperty = new ApplicationCache();
    when(mockCallable.call()).thenReturn(mockApplication);

    // try/finally disposes this second cache even when an assertion fails, since tearDown does not
    // know about it.
    try {
      // Then the cache should work normally with default configuration
      Application result = cacheWithoutProperty.getApplication(TEST_APP_ID, mockCallable);
      assertThat("Result should not be null", result, is(notNullValue()));
      verify(mockCallable).call();
    } finally {
      // Clean up
      cacheWithoutProperty.dispose();
    }
  }

  /**
   * 30 is a valid value; the test only checks that loading still works and does not wait for
   * expiry.
   */
  @Test
  public void testCacheExpireAfterAccess_WithValidSystemProperty() throws Exception {
    // Given a valid system property value
    System.setProperty(CACHE_EXPIRE_PROPERTY, "30");

    // When creating a new cache instance
    ApplicationCache cacheWithProperty = new ApplicationCache();
    when(mockCallable.call()).thenReturn(mockApplication);

    try {
      // Then the cache should work normally
      Application result = cacheWithProperty.getApplication(TEST_APP_ID, mockCallable);
      assertThat("Result should not be null", result, is(notNullValue()));
      verify(mockCallable).call();
    } finally {
      // Clean up
      cacheWithProperty.dispose();
    }
  }

  @Test
  public void testCacheExpireAfterAccess_WithInvalidSystemProperty() {
    // Given an invalid system property value (negative number)
    System.setProperty(CACHE_EXPIRE_PROPERTY, "-5");

    try {
      // When creating a new cache instance, then it should throw an IllegalArgumentException
      new ApplicationCache();
      // The message check below ties this test to the exact wording of the validation error.
      fail("Should have thrown IllegalArgumentException for negative expire time");
    } catch (IllegalArgumentException e) {
      // This is the expected behavior - the cache configuration with negative value throws
      assertThat("Should contain error message about negative value", e.getMessage().contains("cacheExpireAfterAccess cannot be less that zero"), is(true));
    }
  }

  /**
   * Zero is rejected with the same message as a negative value, so the smallest accepted value is
   * 1.
   */
  @Test
  public void testCacheExpireAfterAccess_WithZeroSystemProperty() {
    // Given system property set to zero
    System.setProperty(CACHE_EXPIRE_PROPERTY, "0");

    try {
      // When creating a new cache, then it should throw IllegalArgumentException
      new ApplicationCache();
      fail("Should have thrown IllegalArgumentException for zero expire time");
    } catch (IllegalArgumentException e) {
      // This is the expected behavior - zero expire time is invalid
      assertThat("Should contain error message about zero value", e.getMessage().contains("cacheExpireAfterAccess cannot be less that zero"), is(true));
    }
  }

  /**
   * A non-numeric value surfaces directly as NumberFormatException from the constructor, not as an
   * IllegalArgumentException carrying the message.
   */
  @Test
  public void testCacheExpireAfterAccess_WithNonNumericSystemProperty() {
    // Given system property set to non-numeric value
    System.setProperty(CACHE_EXPIRE_PROPERTY, "invalid-number");

    try {
      // When creating a new cache, then it should throw NumberFormatException
      new ApplicationCache();
      fail("Should have thrown NumberFormatException for non-numeric value");
    } catch (NumberFormatException e) {
      // This is the expected behavior - non-numeric values are invalid
      assertThat("Should throw NumberFormatException", e, is(notNullValue()));
    }
  }

  /**
   * The dispose is verified right after invalidate with no wait, so the removal listener must run
   * synchronously on invalidation.
   */
  @Test
  public void testRemovalListener_ApplicationDisposed() throws Exception {
    // Given an application in the cache
    when(mockCallable.call()).thenReturn(mockApplication);
    applicationCache.getApplication(TEST_APP_ID, mockCallable);

    // When invalidating the application (which should trigger disposal via RemovalListener)
    applicationCache.invalidate(TEST_APP_ID);

    // Then the application should be disposed
    verify(mockApplication).dispose();
  }

  @Test
  public void testRemovalListener_MultipleApplicationsDisposed() throws Exception {
    // Given multiple applications in the cache
    when(mockCallable.call()).thenReturn(mockApplication);
    when(mockAnotherCallable.call()).thenReturn(mockAnotherApplication);
    applicationCache.getApplication(TEST_APP_ID, mockCallable);
    applicationCache.getApplication(ANOTHER_APP_ID, mockAnotherCallable);

    // When disposing the cache (which should trigger disposal for all applications)
    applicationCache.dispose();

    // Then all applications should be disposed
    verify(mockApplication).dispose();
    verify(mockAnotherApplication).dispose();
  }

  @Test
  public void testApplicationDisposalException() throws Exception {
    // Given an application that throws an exception during disposal
    when(mockCallable.call()).thenReturn(mockApplication);
    RuntimeException disposalException = new RuntimeException("Disposal error");
    // dispose must contain a failure from one application's dispose, since this test passes only
    // if the call returns normally.
    doThrow(disposalException).when(mockApplication).dispose();

    // When getting the application to ensure it's cached, then disposing the cache
    applicationCache.getApplication(TEST_APP_ID, mockCallable);
    applicationCache.dispose();

    // Then the application's dispose should be called without the exception escaping the cache
    verify(mockApplication).dispose();
  }

  @Test
  public void testConcurrentAccess() throws Exception {
    // Sequential access to the same ID stands in for concurrent access
    when(mockCallable.call()).thenReturn(mockApplication);

    // When getting the same application multiple times
    Application result1 = applicationCache.getApplication(TEST_APP_ID, mockCallable);
    Application result2 = applicationCache.getApplication(TEST_APP_ID, mockCallable);
    Application result3 = applicationCache.getApplication(TEST_APP_ID, mockCallable);

    // Then all results should be consistent
    assertThat("First result should not be null", result1, is(notNullValue()));
    assertThat("All results should be the same instance", result1, is(sameInstance(result2)));
    assertThat("All results should be the same instance", result1, is(sameInstance(result3)));
    // One call across three reads shows that a cached key never reaches its loader again until it
    // is invalidated.
    verify(mockCallable, times(1)).call(); // Only called once due to caching
  }

  @Test
  public void testCacheAfterInvalidateAndRestore() throws Exception {
    // Given an application in the cache
    when(mockCallable.call()).thenReturn(mockApplication);
    Application firstResult = applicationCache.getApplication(TEST_APP_ID, mockCallable);
    
    // When invalidating the application
    applicationCache.invalidate(TEST_APP_ID);
    
    // And when getting the application again with the same callable
    Application secondResult = applicationCache.getApplication(TEST_APP_ID, mockCallable);
    
    // Then the application should be recreated (callable called twice)
    assertThat("First result should not be null", firstResult, is(notNullValue()));
    assertThat("Second result should not be null", secondResult, is(notNullValue()));
    // Both loads return the same mock, so identity holds even though the entry was rebuilt; the
    // reload is proven by times(2) below.
    assertThat("Results should be the same instance", firstResult, is(sameInstance(secondResult)));
    verify(mockCallable, times(2)).call();
    // invalidate disposes the evicted entry even though the callable hands back the same instance
    // on the next load.
    verify(mockApplication).dispose(); // First application should be disposed
  }

  @Test
  public void testCacheIntegrityAfterPartialInvalidation() throws Exception {
    // Given multiple applications in the cache
    when(mockCallable.call()).thenReturn(mockApplication);
    when(mockAnotherCallable.call()).thenReturn(mockAnotherApplication);
    
    applicationCache.getApplication(TEST_APP_ID, mockCallable);
    applicationCache.getApplication(ANOTHER_APP_ID, mockAnotherCallable);
    
    // When invalidating one application
    applicationCache.invalidate(TEST_APP_ID);
    
    // Then the other application should still be cached
    Application app1Again = applicationCache.getApplication(TEST_APP_ID, mockCallable);
    Application app2Again = applicationCache.getApplication(ANOTHER_APP_ID, mockAnotherCallable);
    
    assertThat("First app should be reloaded", app1Again, is(sameInstance(mockApplication)));
    assertThat("Second app should be cached", app2Again, is(sameInstance(mockAnotherApplication)));
    
    verify(mockCallable, times(2)).call(); // Called again after invalidation
    verify(mockAnotherCallable, times(1)).call(); // Called once, still cached
    verify(mockApplication).dispose(); // First application disposed during invalidation
    // Invalidation is per key: the other entry is neither disposed nor reloaded.
    verify(mockAnotherApplication, never()).dispose(); // Second application not disposed
  }

  @Test
  public void testNullIdHandling() {
    // Given a null application ID
    String nullId = null;
    
    // When trying to get an application with null ID, then it should throw NPE
    try {
      // A null key must fail with NullPointerException.
      applicationCache.getApplication(nullId, mockCallable);
      fail("Should have thrown NullPointerException for null key");
    } catch (NullPointerException e) {
      assertThat("Should throw NPE for null key", e, is(notNullValue()));
    }
  }

  /**
   * Long.MAX_VALUE must be accepted at construction, so the parse must not overflow and no
   * conversion may reject the value.
   */
  @Test
  public void testSystemPropertyEdgeCases() {
    // Given very large value
    System.setProperty(CACHE_EXPIRE_PROPERTY, String.valueOf(Long.MAX_VALUE));
    // Caches built inside a test are disposed here because tearDown disposes only the
    // applicationCache field.
    ApplicationCache cacheWithLargeValue = new ApplicationCache();
    assertThat("Cache with Long.MAX_VALUE should be created successfully", cacheWithLargeValue, is(notNullValue()));
    cacheWithLargeValue.dispose();

    // Given minimum valid value
    System.setProperty(CACHE_EXPIRE_PROPERTY, "1");
    ApplicationCache cacheWithMinValue = new ApplicationCache();
    assertThat("Cache with minimum value (1) should be created successfully", cacheWithMinValue, is(notNullValue()));
    cacheWithMinValue.dispose();

    // Given minimum valid value (1) and functional test
    System.setProperty(CACHE_EXPIRE_PROPERTY, "1");
    ApplicationCache functionalTestCache = new ApplicationCache();
    
    try {
      when(mockCallable.call()).thenReturn(mockApplication);
      
      // Then the cache should work functionally with edge case values
      Application result = functionalTestCache.getApplication(TEST_APP_ID, mockCallable);
      assertThat("Cache should work functionally with edge case values", result, is(notNullValue()));
      assertThat("Result should be the expected application", result, is(sameInstance(mockApplication)));
      verify(mockCallable).call();
    } catch (Exception e) {
      fail("Cache should work functionally with edge case system property values: " + e.getMessage());
    } finally {
      functionalTestCache.dispose();
    }
  }

}
