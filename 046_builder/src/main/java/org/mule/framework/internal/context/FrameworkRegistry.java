/*
 * Holds a framework's objects under unique names in registration order, and the type lookups
 * follow that order; registering a name again replaces its object but keeps the name's first
 * position.
 */
package org.mule.framework.internal.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.artifact.Registry;

/**
 * The objects of a framework's context, by name.
 */
public class FrameworkRegistry implements Registry {

  private final Map<String, Object> objects = new LinkedHashMap<>();

  public void register(String name, Object object) {
    objects.put(name, object);
  }

  @Override
  public <T> Optional<T> lookupByType(Class<T> objectType) {
    // Returns the first object, in registration order, that is an instance of the type; empty when
    // none is, and a null value never matches.
    return objects.values().stream().filter(objectType::isInstance).map(objectType::cast).findFirst();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> Optional<T> lookupByName(String name) {
    // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller uses
    // the value.
    return Optional.ofNullable((T) objects.get(name));
  }

  @Override
  public <T> Collection<T> lookupAllByType(Class<T> serviceType) {
    List<T> found = new ArrayList<>();
    for (Object object : objects.values()) {
      if (serviceType.isInstance(object)) {
        found.add(serviceType.cast(object));
      }
    }
    return found;
  }
}
