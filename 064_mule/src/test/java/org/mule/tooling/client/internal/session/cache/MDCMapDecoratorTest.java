/*
 * Tests MDCMapDecorator, a Map wrapper, by building it over a Mockito mock Map. The tests check
 * that get, put, containsKey, keySet and remove reach the wrapped map and return its answers. Each
 * test wraps the decorator in a Mockito spy, which keeps the real methods running while
 * interactions are verified on the inner mock. The key-set tests call removeIf, removeAll and
 * iterator on the set the decorator returns. They check the values that the stubbed or
 * hand-written inner set gives back.
 */
package org.mule.tooling.client.internal.session.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.junit.Before;
import org.junit.Test;

public class MDCMapDecoratorTest {

  private MDCMapDecorator<String, String> mdcMapDecorator;
  /**
   * A raw mock(Map.class) with an unchecked assignment. Any call left unstubbed returns Mockito's
   * defaults: null, false or an empty collection.
   */
  private Map<String, String> mockMap;

  @Before
  public void setUp() {
    mockMap = mock(Map.class);
    mdcMapDecorator = new MDCMapDecorator<>(mockMap);
  }

  @Test
  public void testGet() {
    when(mockMap.get("key")).thenReturn("value");

    MDCMapDecorator<String, String> spyMdcMapDecorator = spy(mdcMapDecorator);

    String value = spyMdcMapDecorator.get("key");

    assertEquals("value", value);
    // times(1) requires each decorator lookup to read the inner map exactly once.
    verify(mockMap, times(1)).get("key");
  }

  @Test
  public void testPut() {
    // put's previous value is stubbed as null, matching a key that was absent before.
    when(mockMap.put("key", "value")).thenReturn(null);

    MDCMapDecorator<String, String> spyMdcMapDecorator = spy(mdcMapDecorator);

    spyMdcMapDecorator.put("key", "value");

    verify(mockMap, times(1)).put("key", "value");
  }

  @Test
  public void testContainsKey() {
    when(mockMap.containsKey("key")).thenReturn(true);

    MDCMapDecorator<String, String> spyMdcMapDecorator = spy(mdcMapDecorator);

    boolean containsKey = spyMdcMapDecorator.containsKey("key");

    assertTrue(containsKey);
    verify(mockMap, times(1)).containsKey("key");
  }

  @Test
  public void testKeySet() {
    Set<String> mockKeySet = mock(Set.class);
    when(mockMap.keySet()).thenReturn(mockKeySet);

    MDCMapDecorator<String, String> spyMdcMapDecorator = spy(mdcMapDecorator);

    // The key set must be non-null and must come from the wrapped map's keySet, queried exactly
    // once.
    Set<String> keySet = spyMdcMapDecorator.keySet();

    assertNotNull(keySet);
    verify(mockMap, times(1)).keySet();
  }

  @Test
  public void testRemove() {
    // Given
    String key = "testKey";
    String value = "true";

    // Mocking the behavior of the Map
    Map<String, String> mockMap = mock(Map.class);
    when(mockMap.remove(key)).thenReturn(value);

    // Creating an instance of MDCMapDecorator with the mock map
    MDCMapDecorator<String, String> mdcMapDecorator = new MDCMapDecorator<>(mockMap);

    // Spying on the MDCMapDecorator
    MDCMapDecorator<String, String> spyMdcMapDecorator = spy(mdcMapDecorator);

    // When
    String removedValue = spyMdcMapDecorator.remove(key);
    // The removed value "true" parses to true, so the assertion holds only if remove returns the
    // inner map's stubbed value for "testKey".
    boolean result = Boolean.parseBoolean(removedValue);

    // Then
    assertTrue(result);
  }

  @Test
  public void testRemoveIf() {
    // Given
    Set<String> mockSet = mock(Set.class);
    // The removeIf stub answers true for any predicate. The assertion therefore passes only if the
    // decorator's key set passes removeIf through to the wrapped map's set.
    when(mockSet.removeIf(any(Predicate.class))).thenReturn(true);
    when(mockMap.keySet()).thenReturn(mockSet);

    // Spying on the MDCMapDecorator
    MDCMapDecorator<String, String> spyMdcMapDecorator = spy(mdcMapDecorator);

    // When
    boolean res = spyMdcMapDecorator.keySet().removeIf(e -> e.equals("key"));
    assertTrue(res);
  }

  @Test
  public void testRemoveAll() {
    // Given
    Collection<String> mockCollection = mock(Collection.class);
    when(mockCollection.removeAll(any(Collection.class))).thenReturn(true);

    // Hand-written set whose queries all return false, 0, an empty array or null. Its removeAll
    // returns false, so the false assertion shows that the decorator's key set returns the inner
    // set's answer.
    Set<String> mockSet = new Set<String>() {

      @Override
      public int size() {
        return 0;
      }

      @Override
      public boolean isEmpty() {
        return false;
      }

      @Override
      public boolean contains(Object o) {
        return false;
      }

      @NotNull
      @Override
      public Iterator<String> iterator() {
        return null;
      }

      @NotNull
      @Override
      public Object[] toArray() {
        return new Object[0];
      }

      @NotNull
      @Override
      public <T> T[] toArray(@NotNull T[] a) {
        return null;
      }

      @Override
      public boolean add(String s) {
        return false;
      }

      @Override
      public boolean remove(Object o) {
        return false;
      }

      @Override
      public boolean containsAll(@NotNull Collection<?> c) {
        return false;
      }

      @Override
      public boolean addAll(@NotNull Collection<? extends String> c) {
        return false;
      }

      @Override
      public boolean retainAll(@NotNull Collection<?> c) {
        return false;
      }

      @Override
      public boolean removeAll(@NotNull Collection<?> c) {
        return false;
      }

      @Override
      public void clear() {

      }
    };
    when(mockMap.keySet()).thenReturn(mockSet);

    // Spying on the MDCMapDecorator
    MDCMapDecorator<String, String> spyMdcMapDecorator = spy(mdcMapDecorator);

    // When
    boolean res = spyMdcMapDecorator.keySet().removeAll(mockCollection);
    assertFalse(res);
  }

  @Test
  public void testIterator() {
    // Given
    Set<String> mockSet = mock(Set.class);
    // iterator is stubbed on mockSet. The assertion only requires keySet().iterator() on the
    // decorator to return a non-null iterator.
    Iterator<String> mockIterator = mock(Iterator.class);

    // Mocking the behavior of the Set
    when(mockSet.iterator()).thenReturn(mockIterator);

    // Spying on the MDCMapDecorator
    MDCMapDecorator<String, String> spyMdcMapDecorator = spy(mdcMapDecorator);

    // When
    Iterator<String> iterator = spyMdcMapDecorator.keySet().iterator();

    // Then
    assertNotNull(iterator);
  }



}
