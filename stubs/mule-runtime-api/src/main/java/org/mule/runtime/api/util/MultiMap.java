// Stand-in for outside code: org.mule.runtime.api.util.MultiMap, with the members its callers use.
package org.mule.runtime.api.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A map that keeps every value put under a key; get answers the first one. */
public class MultiMap<K, V> extends AbstractMap<K, V> {

  private final Map<K, List<V>> values = new LinkedHashMap<>();

  public MultiMap() {
  }

  public MultiMap(Map<K, V> map) {
    map.forEach(this::put);
  }

  @Override
  public V get(Object key) {
    List<V> list = values.get(key);
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  public List<V> getAll(K key) {
    List<V> list = values.get(key);
    return list == null ? new ArrayList<>() : new ArrayList<>(list);
  }

  @Override
  public V put(K key, V value) {
    V previous = get(key);
    values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    return previous;
  }

  public void put(K key, java.util.Collection<V> more) {
    values.computeIfAbsent(key, k -> new ArrayList<>()).addAll(more);
  }

  @Override
  public V remove(Object key) {
    V previous = get(key);
    values.remove(key);
    return previous;
  }

  public List<Entry<K, V>> entryList() {
    List<Entry<K, V>> list = new ArrayList<>();
    values.forEach((k, vs) -> vs.forEach(v -> list.add(new SimpleImmutableEntry<>(k, v))));
    return list;
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return new AbstractSet<Entry<K, V>>() {

      @Override
      public Iterator<Entry<K, V>> iterator() {
        List<Entry<K, V>> firsts = new ArrayList<>();
        values.forEach((k, vs) -> {
          if (!vs.isEmpty()) {
            firsts.add(new SimpleImmutableEntry<>(k, vs.get(0)));
          }
        });
        return firsts.iterator();
      }

      @Override
      public int size() {
        return values.size();
      }
    };
  }
}
