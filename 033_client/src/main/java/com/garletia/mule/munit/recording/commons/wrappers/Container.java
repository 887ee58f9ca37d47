package com.garletia.mule.munit.recording.commons.wrappers;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * What recording client and server send each other: a type, an id that pairs a reply with its
 * request, and keyed entries.
 */
public class Container implements Serializable {

  private static final long serialVersionUID = 1L;

  public enum Type {
    /** The server asks whether the client wants an event; the client answers YES or NO. */
    CHECK, YES, NO,
    /** A processor is about to run, or has run. */
    BEFORE, AFTER,
    /** Acknowledgement, and failure. */
    OK, ERROR
  }

  public enum Key {
    MESSAGE, EVENT, FLOW, PROCESSOR, THROWABLE
  }

  public static class Entry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Key key;
    private final Object value;

    public Entry(Key key, Object value) {
      this.key = key;
      this.value = value;
    }
  }

  private final Type type;
  private final String id;
  private final Map<Key, Object> entries = new EnumMap<>(Key.class);

  /** A new request, with an id of its own. */
  public Container(Type type, Entry... entries) {
    this(type, UUID.randomUUID().toString(), entries);
  }

  /** A reply to the request with the given id. */
  public Container(Type type, String id, Entry... entries) {
    this.type = type;
    this.id = id;
    for (Entry entry : entries) {
      this.entries.put(entry.key, entry.value);
    }
  }

  public Type type() {
    return type;
  }

  public String id() {
    return id;
  }

  public Object get(Key key) {
    return entries.get(key);
  }

  @Override
  public String toString() {
    return "Container[" + type + ", " + id + ", " + entries + "]";
  }
}
