/*
 * Presents a per-thread set of properties through the Properties interface. Each overridden method
 * reads or writes the set the calling thread holds: either one given to set or the shared default
 * passed to the constructor. Code that expects plain Properties therefore sees whichever set
 * belongs to its thread. set, get and dispose switch, read and drop that set.
 */
package org.mule.tooling.utils.lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Properties that forward every call to the set held for the calling thread. Threads with none set
 * use the constructor's default.
 */
public class ThreadLocalProperties extends Properties {

  private static final long serialVersionUID = 1L;

  /**
   * Transient, so it is not written when the object is serialized.
   */
  private final transient ThreadLocal<Properties> properties;

  public ThreadLocalProperties(Properties defaultProperties) {
    // withInitial is a static method of ThreadLocal, so this is a plain ThreadLocal. A new thread
    // starts with the default even when the thread that started it called set.
    properties = InheritableThreadLocal.withInitial(() -> defaultProperties);
  }

  /**
   * Affects only the calling thread.
   */
  public void set(Properties threadProperties) {
    // The given object itself is held, so later changes to it show through this wrapper on that
    // thread.
    properties.set(threadProperties);
  }

  public Properties get() {
    return properties.get();
  }

  /**
   * Drops this thread's set; get() then returns the default again.
   */
  public void dispose() {
    // The default restored here is the single instance given to the constructor, not a fresh copy.
    properties.remove();
  }

  @Override
  public String getProperty(String key) {
    return properties.get().getProperty(key);
  }

  @Override
  public String getProperty(String key, String defaultValue) {
    return properties.get().getProperty(key, defaultValue);
  }

  @Override
  public synchronized Object setProperty(String key, String value) {
    // On a thread without its own set, this writes into the shared default, and every other such
    // thread sees the change. The synchronized methods all lock this wrapper, which is one lock
    // for all threads.
    return properties.get().setProperty(key, value);
  }

  @Override
  public Object get(Object key) {
    return properties.get().get(key);
  }

  @Override
  public synchronized Object put(Object key, Object value) {
    return properties.get().put(key, value);
  }

  @Override
  public synchronized void putAll(Map<?, ?> t) {
    properties.get().putAll(t);
  }

  @Override
  public synchronized Object remove(Object key) {
    return properties.get().remove(key);
  }

  @Override
  public synchronized void clear() {
    properties.get().clear();
  }

  @Override
  public boolean containsKey(Object key) {
    return properties.get().containsKey(key);
  }

  @Override
  public boolean containsValue(Object value) {
    return properties.get().containsValue(value);
  }

  @Override
  public boolean contains(Object value) {
    return properties.get().contains(value);
  }

  @Override
  public int size() {
    return properties.get().size();
  }

  @Override
  public boolean isEmpty() {
    return properties.get().isEmpty();
  }

  @Override
  public Enumeration<Object> keys() {
    return properties.get().keys();
  }

  @Override
  public Enumeration<Object> elements() {
    return properties.get().elements();
  }

  @Override
  public Set<Object> keySet() {
    // Views come from the set held at the time of the call, so they do not follow a later set on
    // this thread.
    return properties.get().keySet();
  }

  @Override
  public Collection<Object> values() {
    return properties.get().values();
  }

  @Override
  public Set<Map.Entry<Object, Object>> entrySet() {
    return properties.get().entrySet();
  }

  @Override
  public Enumeration<?> propertyNames() {
    return properties.get().propertyNames();
  }

  @Override
  public Set<String> stringPropertyNames() {
    return properties.get().stringPropertyNames();
  }

  @Override
  public void forEach(BiConsumer<? super Object, ? super Object> action) {
    properties.get().forEach(action);
  }

  @Override
  public synchronized void load(Reader reader) throws IOException {
    properties.get().load(reader);
  }

  @Override
  public synchronized void load(InputStream inStream) throws IOException {
    properties.get().load(inStream);
  }

  @Override
  public void store(Writer writer, String comments) throws IOException {
    properties.get().store(writer, comments);
  }

  @Override
  public void store(OutputStream out, String comments) throws IOException {
    properties.get().store(out, comments);
  }

  @Override
  public void list(PrintStream out) {
    properties.get().list(out);
  }

  @Override
  public void list(PrintWriter out) {
    properties.get().list(out);
  }

  @Override
  public synchronized Object clone() {
    // Returns a clone of the held set, not of this wrapper, so the copy no longer follows the
    // thread.
    return properties.get().clone();
  }

  @Override
  public synchronized String toString() {
    return properties.get().toString();
  }

  @Override
  public synchronized boolean equals(Object o) {
    // Equality and hash code are those of the current thread's set, so they can differ from one
    // thread to another.
    return properties.get().equals(o);
  }

  @Override
  public synchronized int hashCode() {
    return properties.get().hashCode();
  }
}
