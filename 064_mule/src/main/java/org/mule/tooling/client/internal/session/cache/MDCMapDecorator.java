/*
 * Wraps another Map so that each call runs under the SLF4J MDC captured when the wrapper was
 * built, then puts the caller's own MDC back. Every method goes through withContext, which swaps
 * the context in, runs the delegate call and restores the previous context in a finally block, so
 * a throwing delegate still leaves the caller's context as it was.
 */
package org.mule.tooling.client.internal.session.cache;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.MDC;

/**
 * A cache storage handed by the client's host, whose every call runs with the logging context (MDC) of the thread that
 * made the session, so that what the host logs while serving the cache is told apart per session.
 */
public class MDCMapDecorator<K, V> implements Map<K, V> {

  private final Map<K, V> delegate;
  /**
   * Snapshot of the constructing thread's MDC; null when that thread had none, in which case calls
   * run under whatever context the calling thread already has.
   */
  private final Map<String, String> context;

  public MDCMapDecorator(Map<K, V> delegate) {
    this.delegate = delegate;
    this.context = MDC.getCopyOfContextMap();
  }

  private <T> T withContext(Supplier<T> call) {
    // Saved before any change so it can be put back afterwards; null when the calling thread has
    // no context.
    Map<String, String> previous = MDC.getCopyOfContextMap();
    if (context != null) {
      MDC.setContextMap(context);
    }
    try {
      return call.get();
    } finally {
      // A null snapshot means the caller had no context, so the map set for the call is cleared
      // rather than left on the thread.
      if (previous != null) {
        MDC.setContextMap(previous);
      } else {
        MDC.clear();
      }
    }
  }

  @Override
  public int size() {
    return withContext(delegate::size);
  }

  @Override
  public boolean isEmpty() {
    return withContext(delegate::isEmpty);
  }

  @Override
  public boolean containsKey(Object key) {
    return withContext(() -> delegate.containsKey(key));
  }

  @Override
  public boolean containsValue(Object value) {
    return withContext(() -> delegate.containsValue(value));
  }

  @Override
  public V get(Object key) {
    return withContext(() -> delegate.get(key));
  }

  @Override
  public V put(K key, V value) {
    return withContext(() -> delegate.put(key, value));
  }

  @Override
  public V remove(Object key) {
    return withContext(() -> delegate.remove(key));
  }

  @Override
  public void putAll(Map<? extends K, ? extends V> map) {
    // Methods without a result return null from the supplier only to fit withContext's Supplier
    // signature.
    withContext(() -> {
      delegate.putAll(map);
      return null;
    });
  }

  @Override
  public void clear() {
    withContext(() -> {
      delegate.clear();
      return null;
    });
  }

  @Override
  public Set<K> keySet() {
    // Only the call that returns the view runs under the captured context; reads or writes made
    // later through the returned collection do not pass through withContext.
    return withContext(delegate::keySet);
  }

  @Override
  public Collection<V> values() {
    return withContext(delegate::values);
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return withContext(delegate::entrySet);
  }
}
