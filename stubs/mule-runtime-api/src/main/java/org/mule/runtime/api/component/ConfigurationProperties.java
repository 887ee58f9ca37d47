// Stand-in for outside code: the properties an artifact's configuration is resolved against.
package org.mule.runtime.api.component;

import java.util.Optional;

public interface ConfigurationProperties {

  Optional<String> resolveStringProperty(String property);

  /** The property's value, as the configuration holds it. */
  default <T> Optional<T> resolveProperty(String propertyKey) {
    return (Optional<T>) resolveStringProperty(propertyKey);
  }

  /** The property's value read as a boolean. */
  default Optional<Boolean> resolveBooleanProperty(String property) {
    return resolveStringProperty(property).map(Boolean::valueOf);
  }
}
