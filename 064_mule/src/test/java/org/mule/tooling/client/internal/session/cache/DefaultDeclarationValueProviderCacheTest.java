/*
 * Tests DefaultDeclarationValueProviderCache over a plain HashMap handed to its constructor, so
 * each test can seed or inspect the stored entries directly. A mocked ToolingCacheIdGenerator
 * supplies the key for a declaration and parameter, with or without a target selector. A mocked
 * Callable stands in for the actual value resolution. The cases cover four situations. A cache hit
 * must skip the callable, and a miss must call it and store a successful result. An empty key must
 * raise IllegalArgumentException, and forced resolution runs with an entry already present.
 */
package org.mule.tooling.client.internal.session.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.tooling.client.internal.metadata.ToolingCacheIdGenerator;

public class DefaultDeclarationValueProviderCacheTest {

  @Mock
  private ToolingCacheIdGenerator<ElementDeclaration> cacheIdGenerator;
  @Mock
  private ElementDeclaration elementDeclaration;
  @Mock
  private Callable<ValueResult> callable;
  @Mock
  private ValueResult valueResult;

  private Map<String, ValueResult> storage;
  private DefaultDeclarationValueProviderCache cache;

  @Before
  public void setUp() {
    MockitoAnnotations.initMocks(this);
    // A new map for each test, so entries seeded in one test never reach another.
    storage = new HashMap<>();
    cache = new DefaultDeclarationValueProviderCache(cacheIdGenerator, storage);
  }

  @Test
  public void testGetValuesReturnsCachedResult() throws Exception {
    String cacheKey = "key";
    storage.put(cacheKey, valueResult);

    when(cacheIdGenerator.getIdForResolvedValues(elementDeclaration, "param"))
            .thenReturn(Optional.of(cacheKey));

    // The last argument false means no forced resolution, so the entry seeded under "key" must be
    // returned.
    ValueResult result = cache.getValues(elementDeclaration, "param", callable, false);

    assertEquals(valueResult, result);
    // never() confirms that a hit avoids resolution entirely.
    verify(callable, never()).call();
  }

  @Test
  public void testGetValuesComputesAndCachesResult() throws Exception {
    String cacheKey = "key";
    when(cacheIdGenerator.getIdForResolvedValues(elementDeclaration, "param"))
            .thenReturn(Optional.of(cacheKey));
    when(callable.call()).thenReturn(valueResult);
    // Marked successful, because the test requires a successful result to be written into storage
    // under the generated key.
    when(valueResult.isSuccess()).thenReturn(true);

    ValueResult result = cache.getValues(elementDeclaration, "param", callable, false);

    assertEquals(valueResult, result);
    assertEquals(valueResult, storage.get(cacheKey));
  }

  /**
   * An empty Optional from the id generator leaves no key to use, so the cache must reject the
   * request with IllegalArgumentException.
   */
  @Test(expected = IllegalArgumentException.class)
  public void testGetValuesThrowsWhenKeyIsEmpty() {
    when(cacheIdGenerator.getIdForResolvedValues(elementDeclaration, "param"))
            .thenReturn(Optional.empty());

    cache.getValues(elementDeclaration, "param", callable, false);
  }

  @Test
  public void testGetValuesForceResolutionRemovesCache() throws Exception {
    String cacheKey = "key";
    storage.put(cacheKey, valueResult);
    when(cacheIdGenerator.getIdForResolvedValues(elementDeclaration, "param"))
            .thenReturn(Optional.of(cacheKey));
    when(callable.call()).thenReturn(valueResult);
    when(valueResult.isSuccess()).thenReturn(true);


    // With force set to true, the callable is stubbed for the case where the cache recomputes.
    // Afterwards "key" must still map to the callable's result.
    ValueResult result = cache.getValues(elementDeclaration, "param", callable, true);

    assertEquals(valueResult, result);
    assertEquals(valueResult, storage.get(cacheKey));
  }

  @Test
  public void testGetValuesWithTargetSelectorReturnsCachedResult() throws Exception {
    String cacheKey = "key";

    storage.put(cacheKey, valueResult);
    when(cacheIdGenerator.getIdForResolvedValues(elementDeclaration, "param", "target"))
            .thenReturn(Optional.of(cacheKey));

    // The overload with a target selector asks the generator through its three-argument form, so
    // only that form is stubbed.
    ValueResult result = cache.getValues(elementDeclaration, "param", "target", callable, false);

    assertEquals(valueResult, result);
    verify(callable, never()).call();
  }

  @Test
  public void testGetValuesWithTargetSelectorComputesAndCachesResult() throws Exception {
    String cacheKey = "key";
    when(cacheIdGenerator.getIdForResolvedValues(elementDeclaration, "param", "target"))
            .thenReturn(Optional.of(cacheKey));
    when(callable.call()).thenReturn(valueResult);
    when(valueResult.isSuccess()).thenReturn(true);

    ValueResult result = cache.getValues(elementDeclaration, "param", "target", callable, false);

    assertEquals(valueResult, result);
    assertEquals(valueResult, storage.get(cacheKey));
  }

  @Test(expected = IllegalArgumentException.class)
  public void testGetValuesWithTargetSelectorThrowsWhenKeyIsEmpty() {
    when(elementDeclaration.getName()).thenReturn("elementName");
    when(elementDeclaration.getDeclaringExtension()).thenReturn("extensionName");
    when(cacheIdGenerator.getIdForResolvedValues(elementDeclaration, "param", "target"))
            .thenReturn(Optional.empty());

    cache.getValues(elementDeclaration, "param", "target", callable, false);
  }

  @Test
  public void testGetValuesWithTargetSelectorForceResolutionRemovesCache() throws Exception {
    String cacheKey = "key";
    storage.put(cacheKey, valueResult);
    when(cacheIdGenerator.getIdForResolvedValues(elementDeclaration, "param", "target"))
            .thenReturn(Optional.of(cacheKey));
    when(callable.call()).thenReturn(valueResult);
    when(valueResult.isSuccess()).thenReturn(true);

    ValueResult result = cache.getValues(elementDeclaration, "param", "target", callable, true);

    assertEquals(valueResult, result);
    assertEquals(valueResult, storage.get(cacheKey));
    // Also requires the key to be present in storage after forced resolution, beyond get returning
    // a matching value.
    assertTrue(storage.containsKey(cacheKey));
  }

}
