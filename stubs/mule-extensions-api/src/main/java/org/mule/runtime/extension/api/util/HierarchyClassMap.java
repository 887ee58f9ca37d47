// Stand-in for outside code: org.mule.runtime.extension.api.util.HierarchyClassMap, with the members its callers use.
package org.mule.runtime.extension.api.util;

import java.util.LinkedHashMap;

/**
 * A map keyed by classes where a lookup with a class that has no entry of its own finds the entry of its nearest
 * registered supertype.
 */
public class HierarchyClassMap<V> extends LinkedHashMap<Class<?>, V> {

  @Override
  public V get(Object key) {
    V value = super.get(key);
    if (value != null || !(key instanceof Class)) {
      return value;
    }
    for (Class<?> type = ((Class<?>) key).getSuperclass(); type != null; type = type.getSuperclass()) {
      if (containsKey(type)) {
        return super.get(type);
      }
    }
    return null;
  }
}
