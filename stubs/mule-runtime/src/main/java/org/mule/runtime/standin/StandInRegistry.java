// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import org.mule.runtime.api.artifact.Registry;

import javax.inject.Inject;
import javax.inject.Named;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/**
 * An artifact's registry: objects by name. An object registered is given the objects its
 * {@link Inject} fields ask for: by {@link Named} name, else by type.
 */
public class StandInRegistry implements Registry {

  private final Map<String, Object> objects = new ConcurrentHashMap<>();

  public void register(String name, Object object) {
    injectFields(object, (named, type) -> named != null ? objects.get(named) : lookupByType(type).orElse(null));
    objects.put(name, object);
  }

  /**
   * Sets each {@link Inject} field of the object (its class's and its superclasses') that is still
   * null to what the source gives for its {@link Named} name (or null) and type, when it gives one.
   */
  static void injectFields(Object object, BiFunction<String, Class<?>, Object> source) {
    for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
      for (Field field : type.getDeclaredFields()) {
        if (!field.isAnnotationPresent(Inject.class)) {
          continue;
        }
        Named named = field.getAnnotation(Named.class);
        Object value = source.apply(named != null ? named.value() : null, field.getType());
        if (field.getType().isInstance(value)) {
          try {
            field.setAccessible(true);
            if (field.get(object) == null) {
              field.set(object, value);
            }
          } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not inject " + field, e);
          }
        }
      }
    }
  }

  @Override
  public <T> Optional<T> lookupByType(Class<T> objectType) {
    return objects.values().stream().filter(objectType::isInstance).map(objectType::cast).findFirst();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> Optional<T> lookupByName(String name) {
    return Optional.ofNullable((T) objects.get(name));
  }

  @Override
  public <T> Collection<T> lookupAllByType(Class<T> serviceType) {
    return objects.values().stream().filter(serviceType::isInstance).map(serviceType::cast).collect(Collectors.toList());
  }
}
