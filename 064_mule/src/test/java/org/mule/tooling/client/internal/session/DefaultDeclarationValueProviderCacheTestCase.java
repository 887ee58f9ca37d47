/*
 * Checks that DefaultDeclarationValueProviderCache returns the stored ValueResult for a
 * declaration's key when there is one, and otherwise runs the supplier and stores its result. Each
 * test stubs the mocked id generator so the mocked declaration always maps to the same string key.
 * Each test then calls getValues and inspects the backing map, the supplier's call count, or both.
 * Some tests swap in a mocked map whose lookup throws or yields null, to show the cache falls back
 * to the supplier and writes the fresh result.
 */
package org.mule.tooling.client.internal.session;

import static java.util.Optional.of;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.core.internal.value.cache.ValueProviderCacheId;
import org.mule.tooling.client.internal.metadata.ToolingCacheIdGenerator;
import org.mule.tooling.client.internal.session.cache.DeclarationValueProviderCache;
import org.mule.tooling.client.internal.session.cache.DefaultDeclarationValueProviderCache;

public class DefaultDeclarationValueProviderCacheTestCase {

  private ValueResult valueResult;
  private ValueProviderCacheId cacheId;
  private ElementDeclaration elementDeclaration;
  private ToolingCacheIdGenerator<ElementDeclaration> cacheIdGenerator;

  /**
   * The cache is built over this very map, so tests read it directly to see what the cache stored.
   */
  private Map<String, ValueResult> storage;

  private DeclarationValueProviderCache cache;

  @Before
  public void setUp() {
    valueResult = mock(ValueResult.class);
    cacheId = mock(ValueProviderCacheId.class);
    cacheIdGenerator = mock(ToolingCacheIdGenerator.class);
    elementDeclaration = mock(ElementDeclaration.class);

    storage = new HashMap<>();
    // Runs before every test, so each test starts with an empty map and a new cache and no entry
    // leaks between tests.
    cache = new DefaultDeclarationValueProviderCache(cacheIdGenerator, storage);
  }

  @Test
  public void cacheCallsCallableIfKeyNotFound() {
    String key = "key";
    // A successful result is what makes the cache keep it; valuesNotStoredIfFailure covers the
    // false case.
    when(valueResult.isSuccess()).thenReturn(true);
    when(cacheId.getValue()).thenReturn(key);
    // Whatever second argument the cache passes is matched by any(), and the generator yields
    // "key" every time, so all calls in a test hit one entry.
    when(cacheIdGenerator.getIdForResolvedValues(eq(elementDeclaration), any())).thenReturn(of(key));

    AtomicBoolean called = new AtomicBoolean(false);
    ValueResult result = cache.getValues(elementDeclaration, "param", () -> {
      called.set(true);
      return valueResult;
    }, false);

    assertThat(result, equalTo(valueResult));
    assertThat(storage.entrySet(), hasSize(1));
    assertThat(storage.get(key), equalTo(valueResult));
    assertThat(called.get(), is(true));
  }

  @Test
  public void callableNotCalledIfKeyIsPresent() {
    String key = "key";
    // The entry is seeded before the call, and isSuccess is left unstubbed. The mock therefore
    // reports false, yet the stored value is still served without running the supplier.
    storage.put(key, valueResult);
    when(cacheId.getValue()).thenReturn(key);
    when(cacheIdGenerator.getIdForResolvedValues(eq(elementDeclaration), any())).thenReturn(of(key));

    AtomicBoolean called = new AtomicBoolean(false);
    ValueResult result = cache.getValues(elementDeclaration, "param", () -> {
      called.set(true);
      return valueResult;
    }, false);

    assertThat(result, equalTo(valueResult));
    assertThat(storage.entrySet(), hasSize(1));
    assertThat(storage.get(key), equalTo(valueResult));
    assertThat(called.get(), is(false));
  }

  @Test
  public void callableNotCalledIfKeyStored() {
    String key = "key";
    when(valueResult.isSuccess()).thenReturn(true);
    when(cacheId.getValue()).thenReturn(key);
    when(cacheIdGenerator.getIdForResolvedValues(eq(elementDeclaration), any())).thenReturn(of(key));

    AtomicInteger timesCalled = new AtomicInteger();
    // The first call misses, runs the supplier and stores the result under "key".
    ValueResult result1 = cache.getValues(elementDeclaration, "param", () -> {
      timesCalled.incrementAndGet();
      return valueResult;
    }, false);
    // The second call finds "key" stored and returns it, which is why the count asserted below is
    // 1 rather than 2.
    ValueResult result2 = cache.getValues(elementDeclaration, "param", () -> {
      timesCalled.incrementAndGet();
      return valueResult;
    }, false);

    assertThat(result1, equalTo(valueResult));
    assertThat(result2, equalTo(valueResult));
    assertThat(storage.entrySet(), hasSize(1));
    assertThat(storage.get(key), equalTo(valueResult));
    assertThat(timesCalled.get(), is(1));
  }

  @Test
  public void exceptionWhenGettingValueFromCache() {
    when(valueResult.isSuccess()).thenReturn(true);
    String key = "key";
    when(cacheId.getValue()).thenReturn(key);
    when(cacheIdGenerator.getIdForResolvedValues(eq(elementDeclaration), any())).thenReturn(of(key));

    AtomicInteger timesCalled = new AtomicInteger();
    // containsKey says the key exists but get throws. The cache must treat the failed read as a
    // miss rather than let the exception escape getValues.
    Map<String, ValueResult> mockStorage = mock(Map.class);
    when(mockStorage.containsKey(key)).thenReturn(true);
    when(mockStorage.get(key)).thenThrow(new RuntimeException("Expected exception"));
    DeclarationValueProviderCache cache = new DefaultDeclarationValueProviderCache(cacheIdGenerator, mockStorage);
    cache.getValues(elementDeclaration, "param", () -> {
      timesCalled.incrementAndGet();
      return valueResult;
    }, false);

    assertThat(timesCalled.get(), is(1));

    // Just checking if these methods are called is ok, specifically checking the exception or return values is not needed
    verify(mockStorage).containsKey(key);
    verify(mockStorage).get(key);
    // The put shows the value recomputed after the failed read is written back under the same key.
    verify(mockStorage).put(eq(key), any());
  }

  @Test
  public void nullValue() {
    when(valueResult.isSuccess()).thenReturn(true);
    String key = "key";
    when(cacheId.getValue()).thenReturn(key);
    when(cacheIdGenerator.getIdForResolvedValues(eq(elementDeclaration), any())).thenReturn(of(key));

    AtomicInteger timesCalled = new AtomicInteger();
    Map<String, ValueResult> mockStorage = mock(Map.class);
    when(mockStorage.containsKey(key)).thenReturn(true);
    // A key that is reported present but maps to null is handled like a miss, so the supplier runs
    // once.
    when(mockStorage.get(key)).thenReturn(null);
    DeclarationValueProviderCache cache = new DefaultDeclarationValueProviderCache(cacheIdGenerator, mockStorage);
    cache.getValues(elementDeclaration, "param", () -> {
      timesCalled.incrementAndGet();
      return valueResult;
    }, false);

    assertThat(timesCalled.get(), is(1));

    // Just checking if these methods are called is ok, specifically checking the exception or return values is not needed
    verify(mockStorage).containsKey(key);
    verify(mockStorage).get(key);
    verify(mockStorage).put(eq(key), any());
  }

  @Test
  public void valuesNotStoredIfFailure() {
    // isSuccess returns false, so neither call stores anything and each one has to run the
    // supplier.
    when(valueResult.isSuccess()).thenReturn(false);
    String key = "key";
    when(cacheId.getValue()).thenReturn(key);
    when(cacheIdGenerator.getIdForResolvedValues(eq(elementDeclaration), any())).thenReturn(of(key));

    AtomicInteger timesCalled = new AtomicInteger();
    cache.getValues(elementDeclaration, "param", () -> {
      timesCalled.incrementAndGet();
      return valueResult;
    }, false);
    cache.getValues(elementDeclaration, "param", () -> {
      timesCalled.incrementAndGet();
      return valueResult;
    }, false);

    // Two calls give a count of 2, because nothing was cached after the first call; a cached
    // failure would have given 1.
    assertThat(timesCalled.get(), is(2));
  }
}
