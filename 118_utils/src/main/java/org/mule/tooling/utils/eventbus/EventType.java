package org.mule.tooling.utils.eventbus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names a kind of event and the handler type its events are dispatched to. Types are interned by
 * id: every call to {@link #id(String)} with the same id returns the same instance, so constants
 * declared in different classes under one id address the same listeners.
 *
 * @param <T>
 *            the handler type of the events of this type
 */
public final class EventType<T extends IEventHandler> {

    private static final Map<String, EventType<?>> TYPES = new ConcurrentHashMap<>();

    private final String id;

    private EventType(String id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public static <T extends IEventHandler> EventType<T> id(String id) {
        if (id == null) {
            throw new IllegalArgumentException("An event type needs an id");
        }
        return (EventType<T>) TYPES.computeIfAbsent(id, EventType::new);
    }

    public String getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof EventType))
            return false;
        return id.equals(((EventType<?>) obj).id);
    }

    @Override
    public String toString() {
        return "EventType[" + id + "]";
    }
}
