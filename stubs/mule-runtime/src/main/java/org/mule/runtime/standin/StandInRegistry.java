// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import org.mule.runtime.api.artifact.Registry;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * An artifact's registry: objects by name.
 */
public class StandInRegistry implements Registry {

  private final Map<String, Object> objects = new ConcurrentHashMap<>();

  public void register(String name, Object object) {
    objects.put(name, object);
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
