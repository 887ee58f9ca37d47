// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.artifact;

import java.util.Collection;
import java.util.Optional;

public interface Registry {

  <T> Optional<T> lookupByType(Class<T> objectType);

  <T> Optional<T> lookupByName(String name);

  <T> Collection<T> lookupAllByType(Class<T> serviceType);
}
