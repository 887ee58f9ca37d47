package org.mule.tooling.core.utils;

import java.net.URL;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URLs of a classpath in the order they were added, each once. URLs are told apart by their text, not by
 * URL.equals (which resolves host names).
 */
public class ClasspathCollection extends AbstractCollection<URL> {

  private final Map<String, URL> urls = new LinkedHashMap<>();

  @Override
  public boolean add(URL url) {
    return urls.putIfAbsent(url.toExternalForm(), url) == null;
  }

  @Override
  public boolean contains(Object o) {
    return o instanceof URL && urls.containsKey(((URL) o).toExternalForm());
  }

  @Override
  public boolean remove(Object o) {
    return o instanceof URL && urls.remove(((URL) o).toExternalForm()) != null;
  }

  @Override
  public Iterator<URL> iterator() {
    return urls.values().iterator();
  }

  @Override
  public int size() {
    return urls.size();
  }
}
