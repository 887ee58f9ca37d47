/*
 * Calls the create(String, URL, Map) method of a cache storage factory object held only as Object,
 * by reflection, and wraps the map it returns. Before each call on that map, the wrapper copies
 * the calling thread's logging MDC into the MDC class that the target object's class loader loads.
 * That way, logging done inside the target's code sees the caller's context.
 */
package org.mule.tooling.client.internal.metadata;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.mule.tooling.client.api.exception.ToolingException;
import org.slf4j.MDC;

public class MetadataCacheStorageMapWrapperFactoryProxy implements MetadataCacheStorageMapWrapperFactory {

  private Object proxyTarget;

  public MetadataCacheStorageMapWrapperFactoryProxy(Object proxyTarget) {
    this.proxyTarget = proxyTarget;
  }

  @Override
  public Map<String, Object> create(String toolingApplicationId, URL applicationCacheFolder,
                                    Map<String, String> cacheTypeToPersistenceTypeMap) {
    try {
      // getMethod finds only public methods, inherited ones included, matched by these exact
      // parameter types. It is looked up again on every create call.
      Method method = proxyTarget.getClass().getMethod("create", String.class, URL.class, Map.class);
      method.setAccessible(true);

      // The result is cast without a check. The target's class loader is passed so that the
      // wrapper reaches the MDC as the target sees it.
      return new MDCAwareMap((Map<String, Object>) method.invoke(proxyTarget, toolingApplicationId, applicationCacheFolder,
                                                             cacheTypeToPersistenceTypeMap),
                             proxyTarget.getClass().getClassLoader());
    } catch (Exception e) {
      // This also covers the MDCAwareMap constructor failing to load MDC or to find setContextMap.
      throw new ToolingException("Error while calling proxy method con client code", e);
    }
  }

  private static class MDCAwareMap implements Map<String, Object> {

    private Method mdcSetContextMapMethod;
    private Map<String, Object> delegate;

    public MDCAwareMap(Map<String, Object> delegate, ClassLoader targetClassLoader)
        throws ClassNotFoundException, NoSuchMethodException {
      // Loading MDC by name through the target's loader can give a different class from the one
      // this code imports. The static method is resolved once per map.
      mdcSetContextMapMethod = targetClassLoader.loadClass(MDC.class.getName()).getMethod("setContextMap", Map.class);
      this.delegate = delegate;
    }

    private <T> T populatingMDC(Supplier<T> callable) {
      try {
        // The target is null because setContextMap is static. Before each delegate call, this
        // replaces that MDC's context for the current thread with this thread's current copy.
        mdcSetContextMapMethod.invoke(null, MDC.getCopyOfContextMap());
      } catch (IllegalAccessException | InvocationTargetException e) {
        throw new ToolingException("Could not populate logging MDC", e);
      }

      return callable.get();
    }

    /**
     * The Runnable overload serves the void methods putAll and clear.
     */
    private void populatingMDC(Runnable runnable) {
      try {
        mdcSetContextMapMethod.invoke(null, MDC.getCopyOfContextMap());
      } catch (IllegalAccessException | InvocationTargetException e) {
        throw new ToolingException("Could not populate logging MDC", e);
      }

      runnable.run();
    }

    @Override
    public int size() {
      return populatingMDC(() -> delegate.size());
    }

    @Override
    public boolean isEmpty() {
      return populatingMDC(() -> delegate.isEmpty());
    }

    @Override
    public boolean containsKey(Object key) {
      return populatingMDC(() -> delegate.containsKey(key));
    }

    @Override
    public boolean containsValue(Object value) {
      return populatingMDC(() -> delegate.containsValue(value));
    }

    @Override
    public Object get(Object key) {
      return populatingMDC(() -> delegate.get(key));
    }

    @Override
    public Object put(String key, Object value) {
      return populatingMDC(() -> delegate.put(key, value));
    }

    @Override
    public Object remove(Object key) {
      return populatingMDC(() -> delegate.remove(key));
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
      populatingMDC(() -> delegate.putAll(m));
    }

    @Override
    public void clear() {
      populatingMDC(() -> delegate.clear());
    }

    @Override
    public Set<String> keySet() {
      // The delegate's views are returned as they are, so later calls made on them do not populate
      // the MDC.
      return populatingMDC(() -> delegate.keySet());
    }

    @Override
    public Collection<Object> values() {
      return populatingMDC(() -> delegate.values());
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
      return populatingMDC(() -> delegate.entrySet());
    }
  }
}
