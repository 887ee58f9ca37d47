/*
 * Maps each class to one instance of it; putting the same class again replaces the earlier
 * instance.
 */
package org.mule.tooling.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class TypeContainer {

    private Map<Class<?>, Object> types = new HashMap<Class<?>, Object>();

    public <T> void putType(Class<T> type, T instance) {
        if (type == null) {
            throw new NullPointerException("Type is null");
        }
        types.put(type, instance);
    }

    public <T> Optional<T> getType(Class<T> type) {
        // Empty both when the class was never put and when null was stored for it.
        return Optional.ofNullable(type.cast(types.get(type)));
    }

    public Collection<Class<?>> getRegisteredTypes() {
        return types.keySet();
    }
}
