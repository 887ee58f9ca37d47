/*
 * Exercises DomainCache directly with a real instance, pairing the loader-based getDomain, which
 * stores what the Callable returns, with the single-argument getDomain, which only reports whether
 * an entry exists. Invalidate and dispose are checked by reading entries back afterwards. Expiry
 * is set through a system property that the tests expect the constructor to read, so it is cleared
 * around every test to keep one test's value from reaching another.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import com.google.common.cache.Cache;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.tooling.client.internal.application.Domain;
import org.slf4j.Logger;

@RunWith(MockitoJUnitRunner.class)
public class DomainCacheTest {

  private DomainCache domainCache;

  @Mock
  private Domain mockDomain;

  @Mock
  private Callable<Domain> mockCallable;

  @Mock
  private Cache<String, Domain> mockCache;

  @Mock
  private Logger mockLogger;

  /**
   * Tests that need a value set it first and then construct a new DomainCache; setting it after
   * construction has no visible effect on that instance.
   */
  private static final String TOOLING_CLIENT_DOMAIN_CACHE_EXPIRE_AFTER_ACCESS = "tooling.client.DomainCache.expireAfterAccess";

  @Before
  public void setUp() {
    MockitoAnnotations.initMocks(this);
    domainCache = new DomainCache();
    // The instance built just above may have seen a value left by a previous run; tearDown clears
    // it too so no value leaks past a test.
    System.clearProperty(TOOLING_CLIENT_DOMAIN_CACHE_EXPIRE_AFTER_ACCESS);
  }

  @After
  public void tearDown() {
    System.clearProperty(TOOLING_CLIENT_DOMAIN_CACHE_EXPIRE_AFTER_ACCESS);
  }

  // Test Cache Retrieval: Not Present
  @Test
  public void testGetDomain_NotPresent() {
    assertFalse(domainCache.getDomain("nonexistent").isPresent());
    System.clearProperty(TOOLING_CLIENT_DOMAIN_CACHE_EXPIRE_AFTER_ACCESS);
  }

  // Test Cache Retrieval: Present
  @Test
  public void testGetDomain_Present() {
    // The loader-based call stores the returned domain under "test", which the single-argument
    // call then finds.
    domainCache.getDomain("test", () -> mockDomain);
    assertTrue(domainCache.getDomain("test").isPresent());
  }

  // Test Callable Retrieval: Success
  @Test
  public void testGetDomain_WithCallable_Success() throws Exception {
    when(mockCallable.call()).thenReturn(mockDomain);
    Domain domain = domainCache.getDomain("test", mockCallable);
    assertNotNull(domain);
    assertEquals(mockDomain, domain);
  }

  // Test Callable Retrieval: Exception
  @Test(expected = RuntimeException.class)
  public void testGetDomain_WithCallable_ExecutionException() throws Exception {
    // The Callable throws a checked exception; getDomain is expected to surface it as an unchecked
    // RuntimeException.
    when(mockCallable.call()).thenThrow(new ExecutionException(new Exception("Test Exception")));
    domainCache.getDomain("test", mockCallable);
  }

  // Test Cache Invalidation
  @Test
  public void testInvalidate() {
    domainCache.getDomain("test", () -> mockDomain);
    // Removes only the "test" key, so the read-only lookup afterwards reports absence.
    domainCache.invalidate("test");
    assertFalse(domainCache.getDomain("test").isPresent());
  }

  // Test Cache Disposal
  @Test
  public void testDispose() {
    domainCache.getDomain("test", () -> mockDomain);
    // After dispose, previously stored entries are no longer returned.
    domainCache.dispose();
    assertFalse(domainCache.getDomain("test").isPresent());
  }

  // Test Cache Expiry Time with Valid Value
  @Test
  public void testCacheExpireAfterAccess_ValidValue() {
    // "60" is accepted; the assertion only proves construction did not throw.
    System.setProperty(TOOLING_CLIENT_DOMAIN_CACHE_EXPIRE_AFTER_ACCESS, "60");
    domainCache = new DomainCache();
    assertNotNull(domainCache);
  }

  // Test Cache Expiry Time with Negative Value
  @Test(expected = IllegalArgumentException.class)
  public void testCacheExpireAfterAccess_InvalidValue() {
    // A negative expiry makes construction fail with IllegalArgumentException.
    System.setProperty(TOOLING_CLIENT_DOMAIN_CACHE_EXPIRE_AFTER_ACCESS, "-10");
    domainCache = new DomainCache();
  }

  // Test Cache Expiry Time when System Property Not Set
  @Test
  public void testCacheExpireAfterAccess_NoPropertySet() {
    domainCache = new DomainCache();
    assertNotNull(domainCache);
  }

}
